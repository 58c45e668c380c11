package com.priveno.scene;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.priveno.base.BaseScene;
import com.priveno.extras.LevelCompleteWindow;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.BlockBase;
import com.priveno.object.BlockBonus;
import com.priveno.object.DestroyableBlock;
import com.priveno.object.FlameBullet;
import com.priveno.object.MovingPlatform;
import com.priveno.object.Player;
import com.priveno.object.StandDestroyableBlock;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.BossBone;
import com.priveno.object.enemies.IceFallingBlock;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityMatcher;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import util.WorldPosition;
import util.WorldSize;

/**
 * Main gameplay scene class for PriveNo game
 * This scene handles all game logic, physics, player interactions, collisions, and game state
 */
public class GameScene extends BaseScene implements Player.OnLifeChangeListener {
    private boolean showHiddenBlocks = false;
    private int bulletCount = 0;

    /**
     * The map representing the block layout of the current level
     * Each BlockBase object represents a specific tile in the game world
     */
    private BlockBase[][] blocksArray;

    // Pooled debris pieces thrown out when a block is destroyed
    private ArrayList<Body[]> destroyElements = new ArrayList<>();

    // Arrays for tracking hidden blocks that can be revealed by power-ups
    private ArrayList<BlockBonus> hiddenBlocksArray = new ArrayList<>();
    /**
     * These lists run parallel to hiddenBlocksArray: index i holds the top-left row and column of
     * block i.
     */
    private ArrayList<Integer> hiddenBlocksRows = new ArrayList<>();
    private ArrayList<Integer> hiddenBlocksCols = new ArrayList<>();
    private ArrayList<FlameBullet> activeBullets;

private ArrayList<IceFallingBlock> iceFallingBlocks = new ArrayList<>();

    // Stores positions where ground platforms are located
    private Deque<WorldPosition> passedGrounds;

    // Cache to store the size of ground blocks at specific positions
    private HashMap<WorldPosition, WorldSize> posSizeMap;

    // Tracks the maximum X position the player has reached
    private int maxPassedPosX = -1;

    // Handler for delayed execution of game events
    Handler mHandler = new Handler(Looper.getMainLooper());

    // Background music
    public Music music;

    public TMXTiledMap mTMXTiledMap;
    // SharedPreferences for storing in-app purchase states
    SharedPreferences inAppBillingPreferences = resourcesManager.activity.getSharedPreferences("in_app_billing_prefs",
            0);

    // JSON helper for data serialization
    Gson gsonHelper = new Gson();

    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;
    private HashMap<String, WorldSize> posPassedTrapMap;
    private ArrayList<WorldPosition> listGroundPosKeys;
    private HashMap<WorldPosition, DestroyableBlock> destroyableBlockMap;
    /**
     * A value of 0 or below means no stable X has been recorded.
     */
    private float stablePlayerPosition;
    // Player character
    public Player player;

    /**
     * List of bird enemies that patrol vertically
     */
    private List<BirdVertical> birdVerticals;
    private int destroyableCounter = 0;
    // Level completion UI window
    private LevelCompleteWindow levelCompleteWindow;

    private float maxXBounds;
    private float maxXBounds2;
    private boolean oldUnderground = false;
    private boolean oldSwimming = false;

    /**
     * Referenced elements to destroy them when need to load a new game
     */
    private MovingPlatform[] movingPlatforms;
    private StandDestroyableBlock[] standDestroyableBlocks;
    private PhysicsWorld physicsWorld;

private int respawnedCount;

    /**
     * Half of the player's size, used when respawning
     */
    private float halfPlayerWidth;
    private float halfPlayerHeight;


    public int beginBeforeEnd = 0;

    /**
     * Unload the Game Scene from the memory after exiting this screen
     * Clean up all references and resources to prevent memory leaks
     */
    public void unloadScene() {
        // The first failing step, for example a field that is still null, silently skips every
        // cleanup step after it.
        try {
            mapGroundPosToSize.clear();
            mapGroundPosXToWorldPos.clear();
            posPassedTrapMap.clear();
            listGroundPosKeys.clear();
            posSizeMap.clear();
            passedGrounds.clear();
            birdVerticals.clear();
            destroyableBlockMap.clear();
            movingPlatforms = null;
            standDestroyableBlocks = null;
            resourcesManager.unloadTMXMap(mTMXTiledMap);
            resourcesManager.unloadScene(this);
            resourcesManager.unloadPhysics(physicsWorld);
            levelCompleteWindow.detachChildren();
            levelCompleteWindow.detachSelf();
            levelCompleteWindow = null;
            iceFallingBlocks.clear();
            activeBullets.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onKeyPressed(final int pKeyCode, final KeyEvent pEvent) {
        if ((pKeyCode == KeyEvent.KEYCODE_A)) {
            if (pEvent.isCanceled()) {
                player.cancelRun();
            }
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    player.setRun(false);
                    player.startAnimation();
                    break;
                default:
                    player.cancelRun();
            }
        } else if ((pKeyCode == KeyEvent.KEYCODE_D)) {
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    player.setRun(true);
                    player.startAnimation();
                    break;
                case KeyEvent.ACTION_CANCEL:
                    player.cancelRun();
                    break;
            }
        } else if ((pKeyCode == KeyEvent.KEYCODE_C)) {} else if ((pKeyCode == KeyEvent.KEYCODE_Z)) {
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (bulletCount > 0) {
                        Body bullet_body;

                        // The first inactive bullet is reused. If every bullet is in flight, the
                        // key press is consumed and nothing is fired.
                        for (int i = 0; i < activeBullets.size(); i++) {
                            bullet_body = activeBullets.get(i).body;
                            if (!bullet_body.isActive()) {
                                if (resourcesManager.shot_sound != null) resourcesManager.shot_sound.play();
                                activeBullets.get(i).setVisible(true);
                                bullet_body.setActive(true);
                                activeBullets.get(i).setFlippedHorizontal(false);
                                float tmpX = 15;
                                if (player.isFlippedHorizontal()) {
                                    tmpX *= -1;
                                }
                                // The same 15 is used as the pixel offset in front of the player
                                // and as the horizontal speed. For example, a player at x=400
                                // facing left puts the bullet at 385/32 with velocity (-15, 3).
                                bullet_body.setTransform((player.getX() + tmpX) / 32.0F, (player.getY()) / 32.0F, 0);
                                activeBullets.get(i).setCanUpdate();
                                activeBullets.get(i).initVelocity = tmpX;
                                activeBullets.get(i).stopAnimation();
                                activeBullets.get(i).setCurrentTileIndex(0);
                                bullet_body.setLinearVelocity(tmpX, 3);
                                return true;
                            }
                        }
                        return true;
                    }
                    break;
            }
        }
        // Every key is reported as handled, including the keys not matched above.
        return true;
    }

    private void initDestroyElements() {

        TiledSprite destroyElement;
        FixtureDef FIXTURE_DEF;
        Body destroyElementBody;
        // Builds 4 sets of 4 debris pieces. They start off-screen at (-100, -100) until a block is
        // destroyed.
        for (int i = 0; i < 4; i++) {
            Body[] bodies = new Body[4];
            for (int j = 0; j < 4; j++) {
                destroyElement = new TiledSprite(-100, -100, resourcesManager.destroy_block_region, vbom);
                destroyElement.setCurrentTileIndex(2);
                destroyElement.setZIndex(3);
                destroyElement.setScale(0.3f);
                attachChild(destroyElement);
                // Category and mask bits of 0 make the debris collide with nothing, so it falls
                // through the level.
                FIXTURE_DEF = PhysicsFactory.createFixtureDef(0f, 0f, 0f, false, (short) 0, (short) 0, (short) 0);
                destroyElementBody = PhysicsFactory.createBoxBody(this.physicsWorld, destroyElement, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
                this.physicsWorld.registerPhysicsConnector(new PhysicsConnector(destroyElement, destroyElementBody));
                destroyElementBody.setUserData(destroyElement);
                bodies[j] = destroyElementBody;
            }
            destroyElements.add(bodies);
        }
    }

    private void animateDestroyElements(float _x, float _y, int contactTo) {
        // Pieces are placed in a 2x2 pattern around the block, then converted from pixels to
        // physics units at 32 per unit. For example, _x=320 and _y=160 put the pieces at (9.5,
        // 5.5), (10.5, 5.5), (9.5, 4.5) and (10.5, 4.5). The upper pair flies higher, at 17
        // against 14.
        float posY = _y + 16;
        Body[] bodies = destroyElements.get(destroyableCounter);
        // Debris sets are reused round-robin. With 4 sets the counter runs 0,1,2,3,0. If a fifth
        // block breaks before the first set has landed, that set is yanked back to the new block.
        destroyableCounter = (destroyableCounter + 1) % destroyElements.size();

        TiledSprite userData;
        for (int i = 0; i < bodies.length; i++) {
            Body body = bodies[i];
            userData = ((TiledSprite) body.getUserData());
            // The tile index depends on contactTo: 0 gives tile 2, which matches the initial tile,
            // and 1 gives tile 5.
            userData.setCurrentTileIndex((contactTo + 1) * 3 - 1);
            if (i == 0) {
                body.setTransform((_x - 16) / 32.0F, (posY) / 32.0F, 0);
                body.setLinearVelocity(-2, 17);
                body.setAngularVelocity(7);

            } else if (i == 1) {
                body.setTransform((_x + 16) / 32.0F, (posY) / 32.0F, 0);
                body.setLinearVelocity(2, 17);
                body.setAngularVelocity(-7);

            } else if (i == 2) {
                body.setTransform((_x - 16) / 32.0F, (posY - 32) / 32.0F, 0);
                body.setLinearVelocity(-2, 14);
                body.setAngularVelocity(7);

            } else {
                body.setTransform((_x + 16) / 32.0F, (posY - 32) / 32.0F, 0);
                body.setLinearVelocity(2, 14);
                body.setAngularVelocity(-7);

            }

        }
    }

    private void showHiddenBlocks() {
        for (int i = 0; i < hiddenBlocksArray.size(); i++) {

            hiddenBlocksArray.get(i).setVisible(true);
            hiddenBlocksArray.get(i).body2.setActive(true);

            // Each hidden block fills a 2x2 cell group, so row+1 and col+1 must lie inside
            // blocksArray.
            blocksArray[hiddenBlocksRows.get(i)][hiddenBlocksCols.get(i)] = hiddenBlocksArray.get(i);
            blocksArray[hiddenBlocksRows.get(i)][hiddenBlocksCols.get(i) + 1] = hiddenBlocksArray.get(i);

            blocksArray[hiddenBlocksRows.get(i) + 1][hiddenBlocksCols.get(i)] = hiddenBlocksArray.get(i);
            blocksArray[hiddenBlocksRows.get(i) + 1][hiddenBlocksCols.get(i) + 1] = hiddenBlocksArray.get(i);

            editLineBodies(hiddenBlocksArray.get(i), true);
        }

    }

    public void updateInAppBillingEvents() {
        if (this.inAppBillingPreferences != null) {
            try {

                if (this.inAppBillingPreferences.getBoolean("power", false)) {
                    player.increasePlayerState(1);
                    // Each flag is cleared after its reward is applied, so one purchase is applied
                    // once. If an exception occurs before the commit, the remaining flags stay set
                    // and are applied on a later call.
                    this.inAppBillingPreferences.edit().putBoolean("power", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("bomb", false)) {
                    // "bomb" raises the player state twice, first with 1 and then with 2.
                    player.increasePlayerState(1);
                    player.increasePlayerState(2);
                    this.inAppBillingPreferences.edit().putBoolean("bomb", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("star", false)) {
                    player.setProtectedByStar(50);
                    this.inAppBillingPreferences.edit().putBoolean("star", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("hidden_block", false)) {
                    this.showHiddenBlocks = true;
                    showHiddenBlocks();
                    this.inAppBillingPreferences.edit().putBoolean("hidden_block", false).commit();
                }
            } catch (Exception e) {
            }
        }
    }

    public WorldSize getPosSize(WorldPosition worldPosition) {
        if (mapGroundPosToSize.containsKey(worldPosition)) {
            return mapGroundPosToSize.get(worldPosition);
        } else {
            // Returns null when no size is recorded for this position. Callers treat that as "not
            // standable".
            return null;
        }
    }

    public void respawnOld() {
        try {
            TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - Begin");
            // Boss projectiles are removed so they cannot hit the newly placed player.
            this.detachChildren(new IEntityMatcher() {
                @Override
                public boolean matches(IEntity pEntity) {
                    if (pEntity instanceof BossBone) {
                        return true;
                    }
                    return false;
                }

            });
            float playerRespawnX;
            float playerRespawnY;
            WorldSize worldSize = null;
            WorldPosition worldPositionResult = null;
            // Walk the passed grounds from the newest entry backwards. Entries that are skipped,
            // or whose size is unknown, are removed for good. The first usable entry is pushed
            // back so a later respawn can find it again.
            if (!oldSwimming) {
                while (!passedGrounds.isEmpty()) {
                    worldPositionResult = passedGrounds.pollLast();
                    // Skip destroyed blocks and grounds too low to stand on
                    if ((destroyableBlockMap.containsKey(worldPositionResult) && !destroyableBlockMap.get(worldPositionResult).isVisible()) || (worldPositionResult != null && worldPositionResult.getY() > 700.0F - halfPlayerHeight - 50)) {
                        continue;
                    }
                    worldSize = getPosSize(worldPositionResult);
                    if (worldSize != null && worldPositionResult != null) {
                        this.passedGrounds.push(worldPositionResult);
                        break;
                    }
                }
            } else {
                oldUnderground = true;
                Log.d("SBG.GameScene", "respawn in water mapGroundPosXToWorldPos: " + this.gsonHelper.toJson(mapGroundPosXToWorldPos) + " & maxPassedPosX:" + maxPassedPosX);
                Log.d("SBG.GameScene", "respawn in water maxXBounds: " + maxXBounds);

                // In water, only the ground recorded at exactly the furthest X reached is tried.
                // It is used only if it lies past maxXBounds.
                worldPositionResult = mapGroundPosXToWorldPos.get(maxPassedPosX);
                if (worldPositionResult != null && mapGroundPosToSize.containsKey(worldPositionResult) && worldPositionResult.getX() > maxXBounds) {
                    worldSize = mapGroundPosToSize.get(worldPositionResult);
                }
            }
            if (worldSize != null) {
                // Keep the respawn X within the ground's top, from its left edge plus half the
                // player to its right edge minus half the player. For example, ground at x=500
                // with width 200 and halfPlayerWidth 16 gives the range 416..584. A stable
                // position of 700 is clamped to 584. A stable position of 0 or below counts as
                // unset, so the ground's centre, 500, is used instead.
                playerRespawnX = worldPositionResult.getX() - worldSize.getWidth() / 2 + halfPlayerWidth;
                float minX = worldPositionResult.getX() + worldSize.getWidth() / 2 - halfPlayerWidth;
                float tempX = stablePlayerPosition > 0 ? stablePlayerPosition : worldPositionResult.getX();
                if (tempX > playerRespawnX) {
                    if (tempX > minX) {
                        tempX = minX;
                    }
                    playerRespawnX = tempX;
                }
                Log.d("SBG.GameScene", "respawn size & stablePlayerPosition: " + worldSize.getWidth() + " & " + stablePlayerPosition);
                // Ground Y grows downward from the top, so it is flipped against 704. For example,
                // y=400, height 64 and halfPlayerHeight 16 give 704-400-32-16-50=206.
                playerRespawnY = 704.0F - worldPositionResult.getY() - worldSize.getHeight() / 2 - halfPlayerHeight - 50;
                // A recorded "fblock" trap lifts the spawn point by the trap's full height plus
                // 100. The record is cleared, so it affects only one respawn.
                if (this.posPassedTrapMap != null && this.posPassedTrapMap.containsKey("fblock")) {
                    WorldSize fBlockSize = this.posPassedTrapMap.get("fblock");
                    playerRespawnY = 704.0F - worldPositionResult.getY() - fBlockSize.getHeight() - halfPlayerHeight - 100;
                    this.posPassedTrapMap.clear();
                    Log.d("SBG.GameScene", "respawn 3 reviveY & Height: " + playerRespawnY + " & " + fBlockSize.getHeight());
                }
            } else {
                if (oldUnderground) {
                    float tempX = stablePlayerPosition > 0 ? stablePlayerPosition : worldPositionResult.getX();
                    playerRespawnX = tempX;
                    // Keep the current height if the player is fully inside the 704-high view.
                    // Otherwise use 352, half of that height.
                    if (player.getY() > halfPlayerHeight && player.getY() < 704.0F - halfPlayerHeight) {
                        playerRespawnY = player.getY();
                    } else {
                        playerRespawnY = 352;
                    }

                    Log.d("SBG.GameScene", "respawn  stablePlayerPosition: " + stablePlayerPosition);
                } else {
                    if (worldPositionResult != null && worldPositionResult.getX() > 600) {
                        playerRespawnX = worldPositionResult.getX() + 50;
                        playerRespawnY = 704.0F - worldPositionResult.getY() - halfPlayerHeight - 50;
                    } else {
                        // This fixed spot is used when no suitable ground is known.
                        playerRespawnX = 620;
                        playerRespawnY = 234;
                    }
                    Log.d("SBG.GameScene", "WorldSize stablePlayerPosition: " + stablePlayerPosition);
                }
            }
            // Bounds stay disabled while the player is detached. The posted task enables them
            // again.
            camera.setBoundsEnabled(false);
            camera.setBounds(0, 0, camera.getBoundsXMax(), mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
            player.updateLineBody();
            player.detachSelf();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                Log.e("SBG.GameScene", "Thread Sleep Exception");
            }
            // Final copies are needed so the delayed task can capture the computed position.
            final float finalReviveX = playerRespawnX;
            final float finalReviveY = playerRespawnY;

            Log.d("SBG.GameScene", "Respawn createPlayer X&Y: " + playerRespawnX + "&" + playerRespawnY);
            TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - Start Create Player");
            respawnedCount++;
            // The player is recreated 400 ms later on the main looper, after the 200 ms sleep
            // above. Everything inside works on the newly created player.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createPlayer(finalReviveX, finalReviveY);
                    player.setZIndex(3);
                    player.setProtected(24);
                    restoreStandDestroyableBlocks();
                    restoreBirdVerticals();
                    restoreMovingPlatforms();
                    restoreZigZagPlatform();
                    if (camera != null && camera.getHUD() != null) {
                        camera.getHUD().setY(0);
                    }
                    if (oldUnderground) {
                        Log.d("SBG.GameScene", "setBounds oldUnderground: maxXBounds & maxXBounds2 & x: " + maxXBounds + " & " + maxXBounds2 + " & " + Math.max(maxXBounds + 64, player.getX() - 600));
                        player.isSwimming = oldSwimming;
                        // The left bound never goes below maxXBounds+64, so the camera cannot
                        // scroll back behind the underwater section.
                        camera.setBounds(Math.max(maxXBounds + 64, player.getX() - 600), 0, maxXBounds2, camera.getBoundsYMax());
                    } else {
                        float restoreCameraX = 0;
                        float playerX = player.getX() - 600;
                        // Near the right end of the level, the left bound is tied to maxXBounds
                        // minus 1200. Negative results fall back to 0.
                        if (player.getX() > camera.getBoundsXMax() - 600) {
                            Log.d("SBG.GameScene", "respawn X & camera.getBoundsXMax() " + player.getX() + " & " + camera.getBoundsXMax());
                            playerX = maxXBounds - 1200;
                        }

                        Log.e("SBG.GameScene", "2. Set Camera Bound: " + camera);
                        camera.setBounds(playerX > 0 ? playerX : restoreCameraX, 0, camera.getBoundsXMax(), mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                        Log.d("SBG.GameScene", "respawn setBounds X & getBoundsXMax: " + player.getX() + " & " + camera.getBoundsXMax());
                    }
                    camera.setBoundsEnabled(true);
                    beginBeforeEnd = 0;
                    synchronized (player) {
                        if (music != null) {
                            music.resume();
                        }
                        if (resourcesManager.isBossFight && resourcesManager.bossFightSound != null) {
                            resourcesManager.bossFightSound.resume();
                        }
                        Log.d("SBG.GameScene", "Respawn updateLineBody");
                        player.updateLineBody();
                        Log.d("SBG.GameScene", "Respawn attachChild");
                        attachChild(player);
                        Log.d("SBG.GameScene", String.format("3. Camera Bounds XMin: %.2f, XMax: %.2f, Width: %.2f", camera.getBoundsXMin(), camera.getBoundsXMax(), camera.getBoundsWidth()));
                    }
                    resourcesManager.gameFinishedInApp = false;
                    updateShootButton();
                    TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - End Create Player in Thread");
                }
            }, 400);
            // The revive counter is increased when the respawn is scheduled, before the player
            // exists again.
            SharedPrefsManager.getInstance().putInt("timeRevive", SharedPrefsManager.getInstance().getInt("timeRevive") + 1);
            Log.d("SBG.GameScene", "Respawn End");
        } catch (Exception e) {
            Log.e("SBG.GameScene", "Exception Respawn: " + e.getMessage());
FirebaseCrashlytics.getInstance().recordException(e);
            // After the exception is recorded, any failure during respawn ends the process.
            System.exit(0);
        }
    }
}
