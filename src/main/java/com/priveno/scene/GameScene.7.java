package com.priveno.scene;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.badlogic.gdx.physics.box2d.Body;
import com.priveno.base.BaseScene;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.object.FlameBullet;
import com.priveno.object.Player;
import java.util.ArrayList;
import java.util.HashMap;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;
import util.PlayGamesPrefUtil;
import util.WorldPosition;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

    private ArrayList<FlameBullet> activeBullets;
    public float currentWidthMap = 0;
    private boolean isEnterHiddenMap = false;
    private boolean isExitHiddenMap = false;

    private float maxXBounds;
    private float maxXBounds2;
    private boolean pipeTypeDownArrowEnter;
    private float pipeEnterX;
    private float pipeExitX;
    private float pipeEndX;
    private float pipeEndY;

    public int coinShoot = 0;
    public int coinsCollected = 0;
    public int freeBomb = 0;

    public Player player;

    private boolean canEnterPipe = false;
    private boolean isWaterBonus = false;

    private PlayGamesPrefUtil playGamesPrefUtil;
    private boolean shootByCoinEnabled;

    private int bulletCount = 0;
    private TiledSprite leftArrow;
    private TiledSprite rightArrow;
    private TiledSprite jumpArrow;
    private TiledSprite shotArrow;
    private Text bulletPriceAmount;
    private Rectangle actionControls;

    private int bulletPrice;

    private ArrayList<WorldPosition> listGroundPosKeys;
    WorldPosition playerPos;
    private int currentGroundIndex = 0;
    /**
     * -1 means no ground column has been recorded yet.
     */
    private int maxPassedPosX = -1;

    /**
     * Maps a ground column's X to the highest key in that column that was not above the player
     * when scanned.
     */
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;

    Handler mHandler = new Handler(Looper.getMainLooper());

    private float finsihX;
    private HUD gameHUD;

    /**
     * 0 means no half is held. For areaLeftRight, 1 is left and 2 is right. For
     * areaActionControls, 1 is shoot and 2 is jump.
     */
    int areaLeftRight = 0;
    int areaActionControls = 0;
    int margin = 30;

    /**
     * Builds three HUD touch areas: a left/right pad, a crouch/pipe button, and a rotated area
     * split into a shoot half and a jump half.
     */
    private void createHUD() {
        gameHUD = new HUD();
        Rectangle leftRightArea = new Rectangle(180, 170, 450, 300, vbom) {
            boolean isMoveOutSide = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {

                // Only DOWN and MOVE go on to the direction logic. UP resets and returns at once,
                // and other actions are passed straight to the superclass.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        isMoveOutSide = false;
                        break;
                    }
                    case TouchEvent.ACTION_UP: {
                        isMoveOutSide = true;
                        areaLeftRight = 0;
                        player.cancelRun();
                        rightArrow.setCurrentTileIndex(0);
                        leftArrow.setCurrentTileIndex(0);
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                    case TouchEvent.ACTION_MOVE: {
                        break;
                    }
                    default: {
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                }
                rePaintProgressBar();

                // The player is only updated when the touched half changes, so repeated moves in
                // the same half do not restart the animation. The left half calls setRun(false)
                // and the right half calls setRun(true).
                if (touchAreaLocalX < this.getWidth() / 2.0f) {
                    if (areaLeftRight == 2 || areaLeftRight == 0) {
                        rightArrow.setCurrentTileIndex(0);
                        leftArrow.setCurrentTileIndex(1);
                        areaLeftRight = 1;

                        player.setRun(false);
                        player.startAnimation();
                    }
                } else {
                    if (areaLeftRight == 1 || areaLeftRight == 0) {
                        rightArrow.setCurrentTileIndex(1);
                        leftArrow.setCurrentTileIndex(0);
                        areaLeftRight = 2;
                        player.setRun(true);
                        player.startAnimation();
                    }
                }
                // A move within margin (30) of any edge is handled like lifting the finger: the
                // run stops and both arrows go back to idle.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && (touchAreaLocalX > this.getWidth() - margin ||
                        touchAreaLocalX < margin
                        || touchAreaLocalY > this.getHeight() - margin ||
                        touchAreaLocalY < margin
                )
                ) {
                    isMoveOutSide = true;
                    areaLeftRight = 0;
                    player.cancelRun();
                    rightArrow.setCurrentTileIndex(0);
                    leftArrow.setCurrentTileIndex(0);
                }

                // The ground scan is posted to the main looper, so it runs on the main thread and
                // not in the touch callback. Writes to maxPassedPosX are guarded by the player's
                // lock.
                if (player.isSwimming && !player.dead) {
                    // Process player position
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerPos = WorldPosition.create(player.getX(), player.getY());
                            int tmpGroundPosX = playerPos.getX();
                            int tmpGroundIndex = -1;
                            int tmpGroundPosY = 0;

                            // currentGroundIndex is never reset here, so each call resumes where
                            // the last scan stopped and each key is read once. The scan stops at
                            // the first key whose X is beyond the player, so keys are expected in
                            // ascending X order.
                            while(true) {
                                if(!(listGroundPosKeys.size() > currentGroundIndex && playerPos.getX() >= listGroundPosKeys.get(currentGroundIndex).getX())) break;
                                WorldPosition tmpWorldPosition = listGroundPosKeys.get(currentGroundIndex);
                                // Within one X column, keep the highest key whose Y is not above
                                // the player. Example: player at Y 50 with keys at Y 20 and 40
                                // keeps 40.
                                if(tmpWorldPosition.getX() == tmpGroundPosX){
                                    if(tmpWorldPosition.getY() <= playerPos.getY() && tmpWorldPosition.getY() >= tmpGroundPosY){
                                        tmpGroundIndex = currentGroundIndex;
                                        tmpGroundPosY = tmpWorldPosition.getY();
                                    }
                                }
                                else{
                                    // A key at a new, smaller X ends the current column: its best
                                    // key is stored first. The new key only starts the next column
                                    // if it is not above the player; otherwise the previous column
                                    // stays current.
                                    if(tmpWorldPosition.getX() < playerPos.getX()){
                                        synchronized (player) {
                                            if (tmpGroundIndex > -1) {
                                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                                // maxPassedPosX only ever grows, so it records the
                                                // furthest ground column seen.
                                                if (tmpGroundPosX >= maxPassedPosX) {
                                                    maxPassedPosX = tmpGroundPosX;
                                                }
                                            }
                                            if (tmpWorldPosition.getY() <= playerPos.getY()) {
                                                tmpGroundIndex = currentGroundIndex;
                                                tmpGroundPosX = tmpWorldPosition.getX();
                                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                                if (tmpGroundPosX >= maxPassedPosX) {
                                                    maxPassedPosX = tmpGroundPosX;
                                                }
                                                tmpGroundPosY = tmpWorldPosition.getY();
                                            }
                                        }
                                    }
                                }
                                currentGroundIndex++;
                            }
                            // Stores the last open column, which the loop leaves unsaved when it
                            // runs out of keys.
                            if(tmpGroundIndex >= 0){
                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                synchronized (player) {
                                    if (tmpGroundPosX >= maxPassedPosX) {
                                        maxPassedPosX = tmpGroundPosX;
                                    }
                                }
                            }
                        }
                    });
                }

                return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
            }
        };
        leftRightArea.setColor(Color.TRANSPARENT);
        Sprite ground = new Sprite(leftRightArea.getWidth() / 2, leftRightArea.getHeight() / 2, resourcesManager.dpad, vbom);
        rightArrow = new TiledSprite(ground.getWidth() - 35, ground.getHeight() / 2, resourcesManager.dpad_button, vbom);
        rightArrow.setAlpha(0.4f);
        leftArrow = new TiledSprite(35, ground.getHeight() / 2, resourcesManager.dpad_button, vbom);
        leftArrow.setFlippedHorizontal(true);
        leftArrow.setAlpha(0.4f);

        TiledSprite downArrow = new TiledSprite(ground.getWidth() / 2, 20, resourcesManager.down_button_region, vbom);
        downArrow.setAlpha(0.4f);

        int extraX = 0;
        int extraY = 20;
        Rectangle crouchArea = new Rectangle(ground.getWidth() / 2 + extraX, (ground.getHeight() * 1f / 6) - extraY, 160, 100, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
                // Any touch here cancels running and clears the left/right state. Returning true
                // consumes the event.
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                areaLeftRight = 0;
                player.cancelRun();
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        downArrow.setCurrentTileIndex(1);
                        player.setSquatTileIndex();
                        // Only acts when canEnterPipe is set. pipeTypeDownArrowEnter chooses
                        // between entering and leaving the hidden map.
                        if (canEnterPipe) {
                            if (pipeTypeDownArrowEnter) {
                                // enter
                                sortLayers();
                                isExitHiddenMap = false;
                                isEnterHiddenMap = true;
                                // Adds the horizontal gap between the pipe ends. Example: enter at
                                // 1000 and exit at 3000 adds 2000.
                                currentWidthMap += Math.abs(pipeExitX - pipeEnterX);
                                player.animateEnterPipe(pipeEnterX, maxXBounds, GameScene.this, maxXBounds2);
                                if (isWaterBonus) {
                                    player.isSwimming = true;
                                }
                            } else {
                                // exit
                                currentWidthMap = finsihX;
                                isExitHiddenMap = true;
                                isEnterHiddenMap = false;
                                player.animateExitPipe(pipeEndX, pipeEndY, maxXBounds, GameScene.this);
                                if (isWaterBonus) {
                                    player.isSwimming = false;
                                }
                            }
                        }
                        break;
                    }
                    case TouchEvent.ACTION_UP: {
                        downArrow.setCurrentTileIndex(0);
                        // Returns to the idle tile only when the player stands on something and is
                        // not in a pipe.
                        if (!player.isInPipe2 && player.footContacts > 0)
                            player.setIdleTileIndex();
                        break;
                    }

                }
                return true;
            }
        };
        crouchArea.setColor(Color.TRANSPARENT);
        // Jump and attack arrows
        actionControls = new Rectangle(1020, 110, 430, 250, vbom) {
            boolean touched = false;
            boolean canShot = true;
            boolean isMoveOutside = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {

                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        isMoveOutside = false;
                        break;
                    }
                    // ACTION_UP has no break and falls through into ACTION_OUTSIDE, so lifting the
                    // finger and leaving the area run the same reset.
                    case TouchEvent.ACTION_UP: {
                        isMoveOutside = true;
                        canShot = true;
                    }
                    case TouchEvent.ACTION_OUTSIDE: {
                        isMoveOutside = true;
                        canShot = true;
                        areaActionControls = 0;
                        jumpArrow.setCurrentTileIndex(0);
                        // Shot button tiles: 0 and 1 are idle and pressed while bombs are free or
                        // playerState is 2, and 2 and 3 when no free bombs remain. A negative
                        // freeBomb leaves the tile unchanged.
                        if (player.playerState != 2) {
                            if (freeBomb > 0) {
                                shotArrow.setCurrentTileIndex(0);
                            } else if (freeBomb == 0) {
                                shotArrow.setCurrentTileIndex(2);
                            }
                        } else {
                            shotArrow.setCurrentTileIndex(0);
                        }
                        // clearUpdateHandlers drops every handler on this rectangle, including the
                        // repeating 0.02 s addJump handler and any pending run timers. If no new
                        // press arrives within 3.5 s, setRunSlow is called once.
                        clearUpdateHandlers();
                        touched = false;
                        registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                if (!touched) {
                                    player.setRunSlow();
                                    touched = true;
                                }
                            }
                        }));
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                    case TouchEvent.ACTION_MOVE: {
                        break;
                    }
                    default: {
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                }
                if (touchAreaLocalX < this.getWidth() / 2.0f) {

                    if (areaActionControls == 2 || areaActionControls == 0) {
                        jumpArrow.setCurrentTileIndex(0);
                        if (player.playerState != 2) {
                            if (freeBomb > 0) {
                                shotArrow.setCurrentTileIndex(1);
                            } else if (freeBomb == 0) {
                                shotArrow.setCurrentTileIndex(3);
                            }
                        } else {
                            shotArrow.setCurrentTileIndex(1);
                        }
                        clearUpdateHandlers();
                        areaActionControls = 1;
                        touched = true;
                        // Holding the shoot half for 0.7 s switches to fast running unless the
                        // player is swimming. Release clears the timer first.
                        registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                if (touched) {
                                    if(!player.isSwimming) player.setRunFast();
                                }
                            }
                        }));

                        // canShot allows one shot per press. It is set again only on release,
                        // outside or an edge move.
                        if (canShot) {
                            // In playerState 2 shooting is free. Otherwise coin shooting must be
                            // enabled and coinsCollected must be at least bulletPrice.
                            if ((player.playerState == 2 || (shootByCoinEnabled && coinsCollected >= bulletPrice))) {
                                canShot = false;
                                // shot bomb
                                if (player.playerState != 2) {
                                    if (freeBomb == 1) {
                                        bulletPriceAmount.setPosition(shotArrow.getWidth() * 2.25f / 3.3f, player.getHeight() * 4.1f / 11);
                                        bulletPriceAmount.setText("-" + bulletPrice);
                                        playGamesPrefUtil.edit().putInt("bombBonus", 0).apply();
                                    }
                                    // Free bombs are spent before coins, and the remaining count
                                    // is persisted under "bombBonus".
                                    if (freeBomb > 0) {
                                        freeBomb--;
                                        if (freeBomb == 0) {
                                            bulletPriceAmount.setText("-" + bulletPrice);
                                        } else {
                                            bulletPriceAmount.setText(String.valueOf(freeBomb));
                                        }
                                        playGamesPrefUtil.edit().putInt("bombBonus", freeBomb).apply();
                                    } else {
                                        bulletPriceAmount.setPosition(shotArrow.getWidth() * 2.25f / 3.3f, player.getHeight() * 4.1f / 11);
                                        bulletPriceAmount.setText("-" + bulletPrice);
                                        // Paid shots lower coinsCollected, add the price to
                                        // coinShoot and count in bulletCount.
                                        coinsCollected -= bulletPrice;
                                        coinShoot += bulletPrice;
                                        bulletCount++;
                                        addToCoin();
                                    }
                                }
                                // fire the first inactive bullet
                                for (int i = 0; i < activeBullets.size(); ++i) {
                                    Body bulletBody = activeBullets.get(i).body;
                                    if (!bulletBody.isActive()) {
                                        player.startShotAnimation();
                                        if (resourcesManager.shot_sound != null) {
                                            resourcesManager.shot_sound.play();
                                        }
                                        activeBullets.get(i).setVisible(true);
                                        bulletBody.setActive(true);
                                        activeBullets.get(i).setScale(0.8f);
                                        activeBullets.get(i).setFlippedHorizontal(false);

                                        // The same 25 is both the spawn offset ahead of the player
                                        // in pixels and the horizontal speed. Its sign follows the
                                        // facing.
                                        float velX = 25;
                                        if (player.isFlippedHorizontal()) {
                                            velX = -25;
                                            activeBullets.get(i).setFlippedHorizontal(true);
                                        }
                                        // Body positions are in metres at 32 pixels each. Example:
                                        // player at X 640 facing right spawns the bullet at (640 +
                                        // 25) / 32 = 20.78.
                                        bulletBody.setTransform((player.getX() + velX) / 32.0f,
                                                player.getY() / 32.0f, 0);
                                        activeBullets.get(i).setCanUpdate();
                                        activeBullets.get(i).initVelocity = velX;
                                        activeBullets.get(i).stopAnimation();
                                        activeBullets.get(i).setCurrentTileIndex(0);

                                        bulletBody.setLinearVelocity(velX, 0);
                                        activeBullets.get(i).startRotation(velX);
                                        break;
                                    }
                                }
                            } else if (shootByCoinEnabled) {
                                resourcesManager.activity.showToastID(R.string.msg_not_enough_coin);
                            }
                        }
                    }
                } else {
                    // Jump
                    if (areaActionControls == 1 || areaActionControls == 0) {
                        // Jump presses are ignored while the player is resizing.
                        if (player != null && !player.resizing) {
                            jumpArrow.setCurrentTileIndex(1);
                            if (player.playerState != 2) {
                                if (freeBomb > 0) {
                                    shotArrow.setCurrentTileIndex(0);
                                } else if (freeBomb == 0) {
                                    shotArrow.setCurrentTileIndex(2);
                                }
                            } else {
                                shotArrow.setCurrentTileIndex(0);
                            }
                            areaActionControls = 2;
                            touched = false;
                            registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                                @Override
                                public void onTimePassed(TimerHandler pTimerHandler) {
                                    if (!touched) {
                                        player.setRunSlow();
                                        touched = true;
                                    }
                                }
                            }));
                            // Runs addJump every 0.02 s until clearUpdateHandlers is called on
                            // release, on an edge move or on a press of the shoot half. This
                            // branch does not clear first, so earlier timers stay registered.
                            registerUpdateHandler(new TimerHandler(0.02f, true, new ITimerCallback() {
                                @Override
                                public void onTimePassed(TimerHandler pTimerHandler) {
                                    player.addJump();
                                }
                            }));
                            player.jump(1);

                        }
                    }
                }
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && (touchAreaLocalX > this.getWidth() - margin ||
                        touchAreaLocalX < margin
                        || touchAreaLocalY > this.getHeight() - margin ||
                        touchAreaLocalY < margin
                )
                ) {
                    isMoveOutside = true;
                    canShot = true;
                    areaActionControls = 0;
                    jumpArrow.setCurrentTileIndex(0);
                    if (player.playerState != 2) {
                        if (freeBomb > 0) {
                            shotArrow.setCurrentTileIndex(0);
                        } else if (freeBomb == 0) {
                            shotArrow.setCurrentTileIndex(2);
                        }
                    } else {
                        shotArrow.setCurrentTileIndex(0);
                    }
                    clearUpdateHandlers();
                    touched = false;
                    registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler pTimerHandler) {
                            if (!touched) {
                                player.setRunSlow();
                                touched = true;
                            }
                        }
                    }));
                }
                return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
            }
        };
        // Moves the action area 50 up and 20 to the right of its starting position before it is
        // rotated.
        actionControls.setY(actionControls.getY() + 50);
        actionControls.setX(actionControls.getX() + 20);
        actionControls.setColor(Color.TRANSPARENT);

        jumpArrow = new TiledSprite(actionControls.getWidth()  * 3 / 4, actionControls.getHeight() / 2, resourcesManager.jump_arrow_button_region, vbom);
        jumpArrow.setAlpha(0.4f);
        // The whole action area is rotated by -45 degrees, and the jump arrow is turned back so it
        // stays upright. Local touch X follows the rotated frame, so the shoot/jump split runs
        // diagonally on screen.
        actionControls.setRotation(-45);
        jumpArrow.setRotation(-actionControls.getRotation());
        gameStatusSceneNoBanner();

        gameHUD.registerTouchArea(crouchArea);
        gameHUD.registerTouchArea(leftRightArea);
        gameHUD.registerTouchArea(actionControls);

        ground.attachChild(leftArrow);
        ground.attachChild(rightArrow);
        ground.attachChild(downArrow);

        ground.setAlpha(0.4f);

        leftRightArea.attachChild(ground);
        actionControls.attachChild(jumpArrow);

        gameHUD.attachChild(actionControls);
        gameHUD.attachChild(leftRightArea);
        gameHUD.attachChild(crouchArea);

        camera.setHUD(gameHUD);
    }

    public boolean isShowBannerAd(int level, int scene){
        int allowPlatformShowBanner = 0;
        Log.d("SBG.GameScene", "RC_ADS_BANNER_SHOW : "+RemoteConfigManager.mapLevelToPlatformGravity.toString());
        if(RemoteConfigManager.mapLevelToPlatformGravity.keySet() != null
                && RemoteConfigManager.mapLevelToPlatformGravity.keySet().contains(level)){
            String binaryGravity = RemoteConfigManager.mapLevelToPlatformGravity.get(level);
            Log.e("SBG.GameScene", "setVisibilityBannerGameScene level & stringGravity: "+level+" & "+binaryGravity);
            // The remote config value is read as an octal number. Example: "17" gives 15. Digits 8
            // or 9, or a null value, throw NumberFormatException.
            allowPlatformShowBanner = Integer.parseInt(binaryGravity, 8);
        }
        allowPlatformShowBanner = getAdPlatformShowBanner(scene, allowPlatformShowBanner);
        Log.d("SBG.GameScene", "setVisibleBanner allowPlatform: "+allowPlatformShowBanner);
        boolean isVisible = false;
        // A banner shows only for non-premium users whose adjusted platform value is above zero.
        if (!resourcesManager.activity.mIsPremium && allowPlatformShowBanner > 0){
            isVisible = true;
        }
        return isVisible;
    }
}
