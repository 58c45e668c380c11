package com.priveno.scene;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.google.gson.Gson;
import com.priveno.base.BaseScene;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.DestroyableBlock;
import com.priveno.object.MovingPlatform;
import com.priveno.object.Platform_ZigZag;
import com.priveno.object.Player;
import com.priveno.object.StandDestroyableBlock;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.BossBone;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityMatcher;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.extension.tmx.TMXTiledMap;
import util.WorldPosition;
import util.WorldSize;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

    private float positionPlayerEnter = 0;
    private float scaleProgressEnter = 0;
    private float pipeEnterX;
    private float spawnPlayerX = 0;
    private float originalPositionXHead = 0;
    public float currentWidthMap = 0;
    public float percentLevelComplete = 0;
    private float enterPositionXPlayer = 0;
    private boolean isEnterHiddenMap = false, isExitHiddenMap = false;

    private int maxPassedPosX=-1;
    private float halfPlayerWidth;
    private float halfPlayerHeight;
    private TiledSprite progress_bar, bino1_head;
    private HashMap<String, WorldSize> posPassedTrapMap;
    private HashMap<WorldPosition, DestroyableBlock> destroyableBlockMap;
    private StandDestroyableBlock[] standDestroyableBlocks;
    private MovingPlatform[] movingPlatforms;
    private Platform_ZigZag[] zigzagPlatforms;
    private List<BirdVertical> birdVerticals;

    private float stablePlayerPosition;
    private boolean oldUnderground;private boolean oldSwimming;
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;
    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;
    private Deque<WorldPosition> passedGrounds;

    enum COLLISION_STATE {
        PLAYER_DIE, ENEMY_DIE, NO_COLLISION, DEFAULT
    }


    private int respawnedCount;
    private float maxXBounds, maxXBounds2;
    public TMXTiledMap mTMXTiledMap;
    public Music music;
    public Player player;
    int areaLeftRight = 0;
    int areaActionControls = 0;
    public int beginBeforeEnd = 0;


    Gson gsonHelper = new Gson();

    @Override
    public void createScene() {
    }


    @Override
    public void onBackKeyPressed() {
        return;
    }

    public void changeLifes() {

    }


    /**
     * Picks the lowest set bit of numberAd among bits 0 to 5 and returns the matching 3-bit field
     * of platformShowBanner. For example, numberAd 4 (bit 2) returns (platformShowBanner >> 6) &
     * 7. If none of bits 0 to 5 is set, such as 0 or 64, it returns 0.
     */
    public int getAdPlatformShowBanner(int numberAd, int platformShowBanner) {
        int i = 0;
        for (i = 0; ((numberAd >> i) & 1) == 0 && i <= 5; i++) {
        }
        if (i <= 5) {
            return ((platformShowBanner >> (3 * i)) & 0x07);
        } else {
            return 0;
        }

    }

    /**
     * Resets level objects, then picks a revive point and rebuilds the player there. When not
     * swimming, the point comes from the last usable passed ground. When swimming, it comes from
     * the ground recorded at maxPassedPosX.
     */
    public void respawn() {

        try {
            {
                restoreStandDestroyableBlocks();
                restoreBirdVerticals();
                restoreZigZagPlatform();
                restoreMovingPlatforms();
                detachChildren(new IEntityMatcher() {
                    @Override
                    public boolean matches(IEntity iEntity) {
                        return iEntity instanceof BossBone;
                    }
                });

                WorldPosition lastWorldPos = null;
                WorldSize lastSize = null;
                float revivePositionX = 0;
                float reviveY;
                if (!oldSwimming) {

                    // Walk back through the passed grounds until a usable one is found
                    while (!passedGrounds.isEmpty()) {
                        // Grounds taken off the end that fail the checks below are dropped for
                        // good, so later respawns go further back.
                        lastWorldPos = passedGrounds.pollLast();
                        // A ground that is a destroyable block is only usable while the block is
                        // still visible.
                        if (!destroyableBlockMap.containsKey(lastWorldPos) || (destroyableBlockMap.containsKey(lastWorldPos) && destroyableBlockMap.get(lastWorldPos).isVisible())) {
                            if (lastWorldPos == null || (lastWorldPos.getY() <= 700 - halfPlayerHeight - 50)) {
                                lastSize = getPosSize(lastWorldPos);
                                if ((lastSize != null) && (lastWorldPos != null)) {
                                    // Puts the chosen ground back so the next respawn can use it
                                    // again.
                                    passedGrounds.push(lastWorldPos);
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    oldUnderground = true;
                    Log.d("SBG.GameScene", "respawn in water mapGroundPosXToWorldPos: " + gsonHelper.toJson(mapGroundPosXToWorldPos)+" & maxPassedPosX:"+maxPassedPosX);
                    Log.d("SBG.GameScene", "respawn in water maxXBounds: " + maxXBounds);
                    // In water, only a ground past maxXBounds is used, so the player is not
                    // revived behind the current camera limit.
                    lastWorldPos = mapGroundPosXToWorldPos.get(maxPassedPosX);
                    if (lastWorldPos != null && mapGroundPosToSize.containsKey(lastWorldPos)) {
                        if(lastWorldPos.getX()>maxXBounds){
                            lastSize = mapGroundPosToSize.get(lastWorldPos);
                        }
                    }
                }
                if (lastSize != null) {
                    Log.d("SBG.GameScene", "respawn 1 size: " + lastSize.getWidth() + " & " + lastSize.getHeight());
                    // start and end are inset by half the player width so the player fits on the
                    // ground. With ground centre 1000, width 200 and half width 16, the range is
                    // 916 to 1084, and a stable position of 1200 becomes 1084.
                    float start = lastWorldPos.getX() - lastSize.getWidth() / 2 + halfPlayerWidth;
                    float end = lastWorldPos.getX() + lastSize.getWidth() / 2 - halfPlayerWidth;
                    float middle = stablePlayerPosition > 0 ? stablePlayerPosition : lastWorldPos.getX();


                    if (middle <= start) {
                        revivePositionX = start;
                    } else if (middle <= end) {
                        revivePositionX = middle;
                    } else {
                        revivePositionX = end;
                    }
                    Log.d("SBG.GameScene", "respawn size & stablePlayerPosition: " + lastSize.getWidth() + " & " + stablePlayerPosition);
                    reviveY = 700 + 4 - lastWorldPos.getY() - lastSize.getHeight() / 2 - halfPlayerHeight - 50;
                    if (posPassedTrapMap != null && posPassedTrapMap.containsKey("fblock")) {
                        WorldSize size = posPassedTrapMap.get("fblock");
                        // An "fblock" entry lifts the revive point by that trap's full height plus
                        // another 50. The map is cleared, so this applies to one respawn only.
                        reviveY = 700 + 4 - lastWorldPos.getY() - size.getHeight() - halfPlayerHeight - 50 - 50;
                        posPassedTrapMap.clear();
                        Log.d("SBG.GameScene", "respawn 3 reviveY & Height: " + reviveY + " & " + size.getHeight());
                    }
                } else {
                    if (oldUnderground) {
                        float middle =this.stablePlayerPosition > 0 ?this.stablePlayerPosition : lastWorldPos.getX();
                        revivePositionX=middle;
                        // The current Y is kept only while the player lies fully inside the 0 to
                        // 704 height. Otherwise the fixed height 352 is used.
                        if(player.getY()>halfPlayerHeight && player.getY()<(700+4-halfPlayerHeight)){
                            reviveY = player.getY();
                        }else{
                            reviveY = 352;
                        }
                        Log.d("SBG.GameScene", "respawn  stablePlayerPosition: " + stablePlayerPosition);

                    } else {
                        if (lastWorldPos != null && lastWorldPos.getX() > 600) {
                            revivePositionX = lastWorldPos.getX() + 50;
                            reviveY = 704 - lastWorldPos.getY() - halfPlayerHeight - 50;
                        } else {
                            // This fallback is used when no passed ground lies past x 600.
                            revivePositionX = 620;
                            reviveY = 234;
                        }

                        Log.d("SBG.GameScene", "WorldSize stablePlayerPosition: " + stablePlayerPosition);
                    }
                }
                // Bounds stay off while the player is rebuilt, and the range below is set again
                // before they are turned back on.
                camera.setBoundsEnabled(false);
                camera.setBounds(0, 0, camera.getBoundsXMax(),
                        mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                respawnedCount++;
                if (music != null) {

                    music.resume();
                }
                if (resourcesManager.isBossFight) {
                    if (resourcesManager.bossFightSound != null) {
                        resourcesManager.bossFightSound.resume();
                    }
                }
                respawnedCount++;
                if (music != null) {

                    music.resume();
                }
                if (resourcesManager.isBossFight) {
                    if (resourcesManager.bossFightSound != null) {
                        resourcesManager.bossFightSound.resume();
                    }
                }
                // The line body is removed before the old player is detached and is updated again
                // only after the new one is attached.
                player.removeLineBody();
                detachChild(player);
                // Make a new player
                createPlayer(revivePositionX, reviveY);
                if (camera != null && camera.getHUD() != null) {
                    camera.getHUD().setY(0);
                }
                if (oldUnderground) {
                    Log.d("SBG.GameScene", "setBounds oldUnderground: maxXBounds & maxXBounds2 & x: " + maxXBounds + " & " + maxXBounds2 + " & " + Math.max(maxXBounds + 64, player.getX() - 600));
                    player.isSwimming=oldSwimming;
                    // The left bound never goes below maxXBounds + 64, which keeps the camera from
                    // scrolling back past it.
                    camera.setBounds(Math.max(maxXBounds + 64, player.getX() - 600),
                            0,
                            maxXBounds2,
                            camera.getBoundsYMax());
                } else {
                    float x = player.getX() - 600;
                    if (player.getX() > camera.getBoundsXMax() - 600) {
                        Log.d("SBG.GameScene", "respawn X & camera.getBoundsXMax() " + player.getX() + " & " + camera.getBoundsXMax());
                        // Near the right bound, the left bound is taken from maxXBounds less 1200
                        // instead of from the player. Either value is clamped to 0 below.
                        x = maxXBounds - 2400 / 2;
                    }

                    Log.e("SBG.GameScene", "2. Set Camera Bound: " + camera);

                    camera.setBounds(x > 0 ? x : 0,
                            0,
                            camera.getBoundsXMax(),
                            mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                    Log.d("SBG.GameScene", "respawn setBounds X & getBoundsXMax: " + player.getX() + " & " + camera.getBoundsXMax());

                }

                camera.setBoundsEnabled(true);
                player.setZIndex(3);
                attachChild(player);
                beginBeforeEnd = 0;
                // This gives the new player protection right after it appears.
                player.setProtected(24);
                player.updateLineBody();
                areaLeftRight = 0;
                areaActionControls = 0;
                resourcesManager.gameFinishedInApp = false;
                updateShootButton();
                SharedPrefsManager.getInstance().putInt("timeRevive", SharedPrefsManager.getInstance().getInt("timeRevive") + 1);
            }
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * Only platforms that have started moving are rebuilt. Each one keeps its slot in the array.
     */
    private void restoreZigZagPlatform() {
        if (zigzagPlatforms != null) {
            for (int i = 0; i < zigzagPlatforms.length; i++) {
                Platform_ZigZag platform = zigzagPlatforms[i];
                if (platform.started) {
                    detachChild(platform);
                    zigzagPlatforms[i] = createZigZagPlatform(platform.getXInit() + 65, platform.getYInit());

                }

            }
        }
    }

    private void restoreMovingPlatforms() {
        if (movingPlatforms != null) {
            for (int i = 0; i < movingPlatforms.length; i++) {
                MovingPlatform platform = movingPlatforms[i];
                if (platform.isStarted()) {
                    detachChild(platform);
                    movingPlatforms[i] = createMovingPlatform(platform.getXInit(), platform.getYInit());
                }
            }
        }

    }

    /**
     * Dead or hidden birds are rebuilt at their original position in the same list slot.
     */
    private void restoreBirdVerticals() {
        for (int i = 0; i < birdVerticals.size(); i++) {
            BirdVertical b = birdVerticals.get(i);
            if (b.isDead() || !b.isVisible()) {
                Vector2 pos = b.getOriginalPosition();
                detachChild(b);
                BirdVertical newBird = createBirdVertical(pos.x, pos.y);
                birdVerticals.set(i, newBird);
            }
        }

    }


    private void restoreStandDestroyableBlocks() {
        if (standDestroyableBlocks != null) {
            for (int i = 0; i < standDestroyableBlocks.length; i++) {
                StandDestroyableBlock block = standDestroyableBlocks[i];
                block.restore();
            }
        }
    }

    /**
     * Converts the ground body position to pixels at 32 per Box2D unit. Only a repeat of the last
     * entry is skipped, so the same ground can appear more than once when not consecutive.
     */
    private void addToPosSizeMap(Body groundBody) {
        // The player's underground state is recorded on each ground contact for use in respawn.
        oldUnderground = player.isUnderground();

        Vector2 groundVector = groundBody.getPosition();
        WorldPosition pos = WorldPosition.create(groundVector.x * 32, groundVector.y * 32);
        if (!pos.equals(passedGrounds.peekLast())) {
            passedGrounds.addLast(pos);
        }

    }

    private void rePaintProgressBar() {
        // Progress is measured from the spawn point. Inside a hidden map it is offset from the
        // pipe entry, and after leaving one it uses the raw X.
        float pos_x = player.getX() - spawnPlayerX;
        if (isEnterHiddenMap) {
            pos_x = player.getX() - (pipeEnterX - enterPositionXPlayer);
        }
        if (isExitHiddenMap) pos_x = player.getX();
        // Values outside 0 to currentWidthMap leave the bar and percentLevelComplete unchanged.
        if (pos_x < 0 || pos_x > currentWidthMap) {
            return;
        }
        percentLevelComplete = pos_x / currentWidthMap;

        float scaleX, pos_BargetX;
        // For example, width 6400 and pos_x 1600 give 25%, so the bar scales to 0.25 and the head
        // moves a quarter of the bar width.
        scaleX = (pos_x * progress_bar.getWidth()) / currentWidthMap;
        if (isEnterHiddenMap) {

            scaleX = scaleProgressEnter + scaleX / progress_bar.getWidth();
            pos_BargetX = positionPlayerEnter + originalPositionXHead + ((pos_x * progress_bar.getWidth()) / currentWidthMap);
        } else {

            scaleX = scaleX / progress_bar.getWidth();
            // The scale and head position stored outside a hidden map are the base that hidden-map
            // progress adds to.
            scaleProgressEnter = scaleX;
            pos_BargetX = originalPositionXHead + ((pos_x * progress_bar.getWidth()) / currentWidthMap);
            positionPlayerEnter = pos_BargetX;
        }
        bino1_head.setPosition(pos_BargetX, bino1_head.getY());
        progress_bar.setScaleX(scaleX);

    }


}
