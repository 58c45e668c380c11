package com.priveno.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.base.BaseScene;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.FlameBullet;
import com.priveno.object.Player;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.EnemyBase;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;
import util.WorldPosition;
import util.WorldSize;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

    //Variables
    public Player player;
    private HUD gameHUD;
    private PhysicsWorld physicsWorld;
    private boolean oldSwimming;
    private float stablePlayerPosition;
    private List<BirdVertical> birdVerticals;

    /**
     * Density, elasticity and friction are 0 and the fixture is not a sensor. It uses category 64,
     * mask 395 and group 0.
     */
    private static final FixtureDef ENEMY_BIRD_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0.0f, 0.0f, false,
            (short) 64,
            (short) 395,
            (short) 0);

    public float percentLevelComplete = 0.0f;
    public int coinShoot = 0, coinsCollected = 0;
    public int collectedCoinsInLevel = 0;
    public int enemiesKilled = 0;
    public boolean levelFinished = false;
    private boolean collidedWithEnemy = false;
    private int bulletCount = 0, respawnedCount;

    private ArrayList<FlameBullet> activeBullets;

    public int score = 0;
    /**
     * Game-over tracking reports 400 minus this value as the time used.
     */
    private int time = 400;
    public int currentLevel, currentMapLevel;//current map level
    private Deque<WorldPosition> passedGrounds;
    private HashMap<WorldPosition, WorldSize> posSizeMap;//pos to size
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;
    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;
    private HashMap<String, WorldSize> posPassedTrapMap;
    private PlayGamesPrefUtil playGamesPrefUtil;
    private LevelPrefUtil levelPrefUtil;//For the specific variables for each level
    public Music music;
    private ArrayList<WorldPosition> listGroundPosKeys;

    /**
     * DEFAULT means the two overlapped but no kill or damage happened.
     */
    enum COLLISION_STATE {
        PLAYER_DIE,
        ENEMY_DIE,
        NO_COLLISION,
        DEFAULT,
    }

    private BirdVertical createBirdVertical(float pX, float pY) {
        // A kinematic body moves only by its set velocity and ignores gravity and forces.
        final BirdVertical birdVertical = new BirdVertical(pX, pY, resourcesManager.vbird_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera) {
            boolean collided = false;

            @Override
            public void collided() {
                // PLAYER_DIE clears collided, while ENEMY_DIE and NO_COLLISION set it. DEFAULT
                // leaves it unchanged. While it is set, this bird skips the kill branches in
                // enemyCollisionDetection.
                switch (enemyCollisionDetection(GameScene.this.player, this, collided, true)) {
                    case PLAYER_DIE:
                        collided = false;
                        break;
                    case ENEMY_DIE:
                        collided = true;
                        break;
                    case NO_COLLISION:
                        collided = true;
                        break;
                }

                //Flame Collided
                for (int i = 0; i < activeBullets.size(); i++) {
                    // The isDead check stops a second overlapping bullet from killing the bird
                    // again in the same call.
                    if(!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))){
                        // The sign of this player-minus-bird X offset tells which side the player
                        // is on.
                        setKilledByBullet((int) (GameScene.this.player.getX() - this.getX()));
                        ManageCollision();
                        activeBullets.get(i).deactivateBullet();
                    }
                }

            }
        };
        birdVertical.setZIndex(2);
        attachChild(birdVertical);
        return birdVertical;
    }

    /**
     * Resolves one player-enemy contact. Stomp, star or booster shield kills the enemy, and a kick
     * starts a sliding enemy. Otherwise the player takes damage.
     */
    private COLLISION_STATE enemyCollisionDetection(final Player pPlayer, final EnemyBase pEnemy, boolean collided, boolean checkAbove) {
        if (pEnemy != null && pPlayer != null && pPlayer.collidesWith(pEnemy) && !pEnemy.isProtected) {
            if (!pEnemy.isProtected) {
                // Player kills the enemy when stomping from above, star style or booster shield
                if (collidedWithEnemy && !collided && !pEnemy.isDead() && !pPlayer.dead) {
                    // True only when checkAbove is set, the player's Y minus half its height plus
                    // half the enemy's height plus 5 exceeds the enemy's Y, and the vertical
                    // velocity is below -8.
                    boolean playerBelowEnemy = checkAbove && pPlayer.getY() - pPlayer.getHeight() / 2
                            + pEnemy.getHeight() / 2 + 5 > pEnemy.getY() && pPlayer.getBody().getLinearVelocity().y < -8;
                    if (pPlayer.isProtectedByStar() || playerBelowEnemy || resourcesManager.isBoosterShield) {
                        if (playerBelowEnemy) {
                            pPlayer.enemyBounce();
                            collidedWithEnemy = false;
                        }
                        if (pEnemy.canSlide) {
                            if (pPlayer.getX() < pEnemy.getX())
                                pEnemy.slideDirection = -1;
                            else
                                pEnemy.slideDirection = 1;
                        }

                        // play anim, sfx... and die
                        if (pPlayer.isProtectedByStar()) {
                            // A star kill uses a different death routine, but scores the same 100
                            // points.
                            pEnemy.FinishCollidedFromDestroyableBlock(-1);
                        } else
                            pEnemy.ManageCollision();
                        addToScore(100);

                        // Both results mark the bird as collided. Only isKillable enemies report
                        // ENEMY_DIE.
                        if (pEnemy.isKillable)
                            return COLLISION_STATE.ENEMY_DIE;
                        else
                            return COLLISION_STATE.NO_COLLISION;

                    } else if (pEnemy.canSlide && pEnemy.getCurrentTileIndex() == pEnemy.getTileCount() - 1
                            && !pEnemy.isSliding) {
                        if (pPlayer.getX() < pEnemy.getX())
                            pEnemy.slideDirection = -1;
                        else
                            pEnemy.slideDirection = 1;

                        pEnemy.ManageCollision();
                        return COLLISION_STATE.ENEMY_DIE;
                    }

                    // is player protected ?
                    if (!pEnemy.isSuspended() && !pPlayer.isProtected()) {
                        if (pEnemy.enemyName.equals("fblock") && pPlayer.playerState > 0) {
                            pPlayer.setX(pPlayer.getX() - pEnemy.getWidth() / 2);
                            // Moves the body to match the shifted sprite, dividing pixels by 32 to
                            // get physics units.
                            pPlayer.getBody()
                                    .setTransform(
                                            new Vector2(player.getX() / 32.0f, player.getY()
                                                    / 32.0f), 0);
                        }

                        // A result of 0 ends the level. Any other result only updates the life
                        // display and grants temporary protection.
                        if (pPlayer.decreaseLife() == 0) {
                            // level over
                            if (music != null) music.pause();
                            if (pEnemy.enemyName.equals("fblock")) {
                                WorldSize worldSize = new WorldSize(pEnemy.getWidth(), pEnemy.getHeight());
                                // Records the size of the trap that caused the final death under
                                // the "fblock" key.
                                posPassedTrapMap.put("fblock", worldSize);
                            }
                            playerDie(true, false);// ! Level Over
                        } else {
                            changeLifes();
                            // make player become protected
                            pPlayer.setProtected(8);
                        }
                        return COLLISION_STATE.PLAYER_DIE;

                    }
                }
            } else {
                pPlayer.enemyBounce();
            }
            return COLLISION_STATE.DEFAULT;
        }
        return COLLISION_STATE.NO_COLLISION;
    }

    private void playerDie(final boolean bounce, boolean timeIsOver) {
        // Repeated calls while already dead, or after the level is finished, do nothing.
        if ((!player.dead) && !levelFinished) {
            if (resourcesManager.bossFightSound != null)
                resourcesManager.bossFightSound.pause();

            oldSwimming = player.isSwimming;
            player.isSwimming = false;
            player.setDead();
            resourcesManager.camera.setChaseEntity(null);// stop cam movements

            if (music != null)
                music.pause();

            if (resourcesManager.gameover_sound != null) {
                resourcesManager.gameover_sound.play();
            }

            gameHUD.setY(-1000);

            // Stored bullets and playerState reset to 0, so the next attempt starts without them.
            levelPrefUtil.edit()
                    .putInt("bullets", 0)
                    .putInt("playerState", 0)
                    .apply();
            player.getBody().setLinearVelocity(0, 0);
            final int direction = player.isFlippedHorizontal() ? -1 : 1;

            player.setProtectedInfinite(true);

            // Turning every fixture into a sensor lets the dying player fall through the level.
            // The body stays inactive until the 0.8s timer reactivates it.
            for (int i = 0; i < player.getBody().getFixtureList().size(); i++) {
                player.getBody().getFixtureList().get(i).setSensor(true);// removes collisions
            }
            player.getBody().setActive(false);

            if (player.playerState == 2) {
                player.stopAnimation(23);
            } else
                player.stopAnimation(22);

            // Captured now, before the delayed callbacks run.
            stablePlayerPosition = player.getStablePositionX();
            int respawnLimit;
            int respawned;
            int playCount = SharedPrefsManager.getInstance().getInt("play_count_stage_" + currentLevel);
            int winCount = SharedPrefsManager.getInstance().getInt("win_count_stage_" + currentLevel);

            // Worked example: level 5 with no win yet and 7 plays gives respawned = 3 + 3 = 6, so
            // respawnLimit = 7. A won level 45 gives 0 + 1, limit 2. From level 60 on, a won level
            // gets a limit of 1.
            if (winCount == 0) {
                respawned = 0 + (playCount > 3 ? 3 : playCount);
            } else {
                respawned = 0;
            }

            if (currentLevel < 10) {
                respawned += 3;
            } else if (currentLevel < 40) {
                respawned += 2;
            } else if (currentLevel < 60) {
                respawned += 1;
            }
            respawnLimit = 1 + respawned;

            if (bounce) {
                registerUpdateHandler(new TimerHandler(0.8f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        player.getBody().setActive(true);
                        // Pushes the body up and opposite to the direction it faced.
                        player.getBody().applyLinearImpulse(new Vector2(direction * -30, 40),
                                player.getBody().getWorldCenter());
                    }
                }));

                registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        String gameOverStr = resourcesManager.activity.getString(R.string.gameover);

                        String text = timeIsOver ? resourcesManager.activity.getString(R.string.timeout) : gameOverStr;
                        playGamesPrefUtil
                                .edit()
                                .putInt("coinsCollectedGP", coinsCollected)
                                .apply();
                        resourcesManager.loadScoreBoardScreen();

                        // Respawn is offered only while respawnedCount is below respawnLimit. A
                        // timeout always leads to game over.
                        if (respawnedCount < respawnLimit && !timeIsOver) {
                            gameHUD.setY(-1000);
                            setChildScene(new RespawnScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                        } else {
                            // Without a respawn, the ground and trap tracking is discarded before
                            // game over.
                            posSizeMap.clear();
                            passedGrounds.clear();
                            mapGroundPosToSize.clear();
                            listGroundPosKeys.clear();
                            mapGroundPosXToWorldPos.clear();
                            posPassedTrapMap.clear();
                            showGameOverScene(text, true);
                        }
                    }
                }));
            } else {
                registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        String gameOverStr = resourcesManager.activity.getString(R.string.gameover);
                        String text = timeIsOver ? resourcesManager.activity.getString(R.string.timeout) : gameOverStr;
                        playGamesPrefUtil
                                .edit()
                                .putInt("coinsCollectedGP", coinsCollected)
                                .apply();
                        resourcesManager.loadScoreBoardScreen();
                        // This path clears only posSizeMap and passedGrounds before game over.
                        if (respawnedCount < respawnLimit && !timeIsOver) {
                            gameHUD.setY(-1000);
                            setChildScene(new RespawnScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                        } else {
                            posSizeMap.clear();
                            passedGrounds.clear();
                            showGameOverScene(text, true);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Clears the stored ground and trap data and shows the game over screen without respawning.
     */
    public void skipRespawn() {
        mapGroundPosXToWorldPos.clear();
        posPassedTrapMap.clear();
        listGroundPosKeys.clear();
        posSizeMap.clear();
        passedGrounds.clear();
        birdVerticals.clear();

        String text = "GAME OVER!";
        showGameOverScene(text, true);
    }


    public void showGameOverScene(String text, boolean isShowInterstitialAds) {
        CharacterItem currentCharacter = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        int previousCharacterIndex = SharedPrefsManager.getInstance().getInt("previous_character");
        // The count increases only when the same character as previous_character is used again.
        // Otherwise it resets to 0.
        if (resourcesManager.currentCharacterIndex == previousCharacterIndex) {
            int count = SharedPrefsManager.getInstance().getInt("consecutive_play_count");
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", ++count);
        } else {
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", 0);
        }
        // Status 4 becomes 5, persisted under "status_" plus the sku.
        if (currentCharacter.status == 4) {
            currentCharacter.status = 5;
            SharedPrefsManager.getInstance().putInt("status_" + currentCharacter.sku, 5);
        }

        //FIREBASE
        TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel, coinsCollected, bulletCount,
                enemiesKilled, percentLevelComplete, "lose", (byte) respawnedCount,
                400 - time, currentCharacter.indexSkin, currentCharacter.name, currentCharacter.status);

        if (isShowInterstitialAds) {
            // Clearing the child scene also hides the banner, through the override below.
            clearChildScene();
            // Both callbacks open the same game over scene, so it appears whether the ad shows or
            // fails.
            resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                @Override
                public void onGameInterstitialClosed() {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }

                @Override
                public void onGameInterstitialShowFailed() {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }

            }, AdsManager.InterstitialPosition.I_Gameplay_Timeout.name());
        } else {
            // Without an ad, the game over scene opens after a 0.3s delay.
            registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }
            }));
        }
    }


    /**
     * Any cleared child scene also hides the banner.
     */
    @Override
    public void clearChildScene() {
        super.clearChildScene();
        resourcesManager.activity.hideBanner();
    }

    public void setShowHideBanner() {
        // Banner visibility follows isShowBannerAd for the current map level.
        if (isShowBannerAd(currentMapLevel, 2)) {
            resourcesManager.activity.showBanner();
        } else {
            resourcesManager.activity.hideBanner();
        }
    }

    @Override
    public void setChildScene(Scene pChildScene) {
        super.setChildScene(pChildScene);

    }

    @Override
    public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
        super.setChildScene(pChildScene, pModalDraw, pModalUpdate, pModalTouch);

    }

}
