package com.priveno.scene;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priveno.base.BaseScene;
import com.priveno.extras.LevelCompleteWindow;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.MovingPlatform;
import com.priveno.object.Platform_ZigZag;
import com.priveno.object.Player;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.util.GLState;

import util.LevelPrefUtil;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {
    // ---------------------------------------------
    // CONSTANTS
    // ---------------------------------------------
    private static final FixtureDef PHYSICS_PLATFORM_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 1, (short) 418, (short) 0);
    private static final FixtureDef PLAYER_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 1, false, (short) 2, (short) 1995, (short) 0);
    private static final FixtureDef LINE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 2, (short) 130, (short) 0);
    /**
     * The foot sensor only reports contacts with category 1 (platforms) and never pushes back.
     */
    private static final FixtureDef FOOT_SENSOR_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, true, (short) 128, (short) 1, (short) 0);
    // ---------------------------------------------
    // VARIABLES
    // ---------------------------------------------


    private PhysicsWorld physicsWorld;
    public Player player;

    private Text scoreText;


    public TMXTiledMap mTMXTiledMap;

    private LevelCompleteWindow levelCompleteWindow;

    public int coinShoot = 0;
    public int coinsCollected = 0;
    public int collectedCoinsInLevel = 0;

    public int enemiesKilled = 0;
    private int blockDestroyed = 0;
    private int hiddenBlocksFound = 0;
    private boolean collidedWithTrap = false;
    private int respawnedCount;
    private int bulletCount = 0;
    private float maxXBounds;

    public int score = 0;
    private int maximum_score = 1000;
    private int time = 400;
    public int currentLevel;
    private LevelPrefUtil levelPrefUtil;
    public Music music;

    private Platform_ZigZag createZigZagPlatform(float x, float y) {
        Platform_ZigZag platformZigZag = new Platform_ZigZag(x, y, resourcesManager.moving_tree_region, vbom, 1,  //
                this.physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 1, player, 0, currentLevel) {
            boolean col = false;
            float xx = getX();

            @Override
            public void Collided() {
                if (GameScene.this.player.collidesWith(this)) {
                    // The player counts as standing on top when its bottom edge is no more than 5
                    // px below the platform's top edge.
                    if (!GameScene.this.player.runEnabled() && GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2 + getHeight() / 2 + 5 > getY() && !GameScene.this.player.dead) {
                        // xx is the platform's x after its last managed update, so getX() - xx is
                        // how far it has moved since then; adding that carries a standing player
                        // along with it.
                        GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - xx));
                        // Box2D bodies work in metres at 32 px per metre, so pixel positions are
                        // divided by 32; a player at x 640 px becomes 20 m.
                        GameScene.this.player.getBody().setTransform(new Vector2(GameScene.this.player.getX() / 32, GameScene.this.player.getY() / 32), 0);
                    }
                }

                // col makes the downward push fire once per landing while the platform descends;
                // it resets when the player leaves, leaves the ground, or the platform rises.
                if (!goUp && GameScene.this.player.collidesWith(this) && GameScene.this.player.onGround && !GameScene.this.player.dead) {
                    if (!col && this.body.getLinearVelocity().y < 0) {
                        GameScene.this.player.getBody().setLinearVelocity(new Vector2(0, -6));
                        col = true;
                    }
                } else {
                    col = false;
                }
            }

            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                xx = getX();
            }
        };

        platformZigZag.setZIndex(2);

        attachChild(platformZigZag);

        return platformZigZag;
    }

    private MovingPlatform createMovingPlatform(float x, float y) {
        MovingPlatform movingPlatform = new MovingPlatform(x, y, resourcesManager.moving_tree_region, vbom, 1,  //
                this.physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 2, player, 0, currentLevel) {

            @Override
            public void collided() {
                if (GameScene.this.player.collidesWith(this)) {
                    // Only a player on top who is falling or at rest triggers the drop, so jumping
                    // up through the platform does not.
                    if (GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2 + getHeight() / 2 + 5 > getY() && GameScene.this.player.getBody().getLinearVelocity().y <= 0 && !GameScene.this.player.dead) {
                        // let the platform fall shortly after the player lands on it
                        registerUpdateHandler(new TimerHandler(0.05f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(final TimerHandler pTimerHandler) {
                                // Clearing the modifiers stops the scripted path; as a dynamic
                                // body it then falls under gravity.
                                clearEntityModifiers();
                                body.setType(BodyDef.BodyType.DynamicBody);
                            }
                        }));
                    }
                }
            }
        };
        movingPlatform.setZIndex(2);
        attachChild(movingPlatform);
        return movingPlatform;
    }

    private void createPlayer(float x, float y) {
        Log.d("SBG.GameScene", "createPlayer");
        int playerStateInLevel = levelPrefUtil.getInt("playerState", 0);
        // The "playerStateInLevel" key holds the level number the state was saved in, not a state.
        int lastLevelPlayed = levelPrefUtil.getInt("playerStateInLevel", 0);
        // the saved state only carries over to the level right after the one it was saved in
        if (lastLevelPlayed + 1 < currentLevel) {
            playerStateInLevel = 0;
        }
        CharacterItem item = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        Log.d("SBG.GameScene", "createPlayer: " + item+"");
        // The map y is mirrored against 704, so y 0 becomes 704 and 704 becomes 0. The category 2
        // and mask 1995 passed here match PLAYER_FIXTURE_DEF.
        player = new Player(x, 704 - y, resourcesManager.currentCharacterIndex, resourcesManager.player_regions.get(item.indexSkin), vbom, camera, physicsWorld, PLAYER_FIXTURE_DEF, LINE_FIXTURE_DEF, FOOT_SENSOR_FIXTURE_DEF, (short) 1995, (short) 2, playerStateInLevel) {
            @Override
            protected void preDraw(GLState pGLState, final Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }

            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                // This runs every frame while collidedWithTrap is set. setProtected after a hit
                // stops the following frames from taking another life.
                if (GameScene.this.collidedWithTrap) {
                    if (!GameScene.this.player.isProtected() && !GameScene.this.player.isProtectedByStar() && !GameScene.this.resourcesManager.isBoosterShield) {
                        int lifes = GameScene.this.player.decreaseLife();
                        if (lifes == 0) {
                            if (GameScene.this.music != null) {
                                GameScene.this.music.pause();
                            }
                            GameScene.this.playerDie(true, false);
                        } else {
                            GameScene.this.player.setProtected(8);
                            GameScene.this.changeLifes();
                        }
                    }
                }
            }

            @Override
            public void onDie() {
                // -12.5 m is -400 px, below the scene's zero line.
                GameScene.this.player.getBody().setTransform(GameScene.this.player.getBody().getPosition().x, -12.5f, 0);
                GameScene.this.playerDie(false, false);
            }
        };
        player.setOnLifeChangeListener(this);
        Log.d("SBG.GameScene", "createPlayer: finish init player");
        player.setProtectedNone();
        // The checkpoint applies only to the first spawn of this scene, not to later respawns.
        if (resourcesManager.checkpointReached && respawnedCount == 0) {
            SharedPrefsManager.getInstance().putBoolean("isCheckPoint", true);
            player.setLifeStart(2);
            player.getBody().setTransform(new Vector2(resourcesManager.checkpointPositionX, resourcesManager.checkpointPositionY), 0);
            // The sprite is synced from the body: metres times 32 give pixels.
            player.setPosition(player.getBody().getPosition().x * 32, player.getBody().getPosition().y * 32);
            // The camera's left bound starts 600 px behind the player, so earlier map parts cannot
            // be scrolled back to.
            camera.setBounds(player.getX() - 600, 0, maxXBounds, mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
            player.updateLineBody();

            // điều chỉnh điểm
            score = resourcesManager.score;
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n" + score);
        }

        if (respawnedCount == 0) {
            BinoResourcesManager.getInstance().countDownScene.setX(camera.getBoundsXMin());
        }
    }

    public void levelFinishPlayer() {
        player.cancelRun();

        CharacterItem ci = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
        // track consecutive plays with the same character
        int previousCharacter = SharedPrefsManager.getInstance().getInt("previous_character");
        // A run with a different character resets the streak to 0.
        if (resourcesManager.currentCharacterIndex == previousCharacter) {
            int consecutiveCount = SharedPrefsManager.getInstance().getInt("consecutive_play_count");
            consecutiveCount += 1;
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", consecutiveCount);
        } else {
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", 0);
        }
        //tracking nhan vat vua cap nhat
        if (ci.status == 4) {
            ci.status = 5;
            SharedPrefsManager.getInstance().putInt("status_" + ci.sku, 5);
        }
        FirebaseAnalytics.getInstance(resourcesManager.activity).setUserProperty("score", String.valueOf(resourcesManager.score));
        FirebaseAnalytics.getInstance(resourcesManager.activity).setUserProperty("coin", String.valueOf(coinsCollected));

        resourcesManager.loadScoreBoardScreen();
        //tracking
        if (!SharedPrefsManager.getInstance().getBoolean("level " + currentLevel)) {
            SharedPrefsManager.getInstance().putBoolean("level " + currentLevel, true);
            SharedPrefsManager.getInstance().putInt("countPlay" + currentLevel, 0);
            // first pass
            TrackingManager.logFirebaseStageFirstPass(currentLevel);
        }
        // time starts at 400, so 400 - time is the time used; time 325 gives 75.
        TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel,
                coinsCollected, bulletCount, enemiesKilled, 1.0, "win",
                (byte) respawnedCount, 400 - time, ci.indexSkin, ci.name, ci.status);
        levelCompleteWindow = new LevelCompleteWindow(vbom);

        levelCompleteWindow.display(this, camera, currentLevel, score, maximum_score, coinsCollected, collectedCoinsInLevel, enemiesKilled, blockDestroyed, hiddenBlocksFound);
        // This stores the state together with the level it was saved in, which createPlayer reads
        // to decide whether it carries over.
        levelPrefUtil.edit()
                .putInt("playerState", player.playerState)
                .putInt("playerStateInLevel", currentLevel)
                .putInt("bullets", bulletCount)
                .apply();
    }

}
