package com.priveno.scene;
import android.util.Log;
import com.priveno.base.BaseScene;
import com.priveno.extras.BoosterScene;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.Player;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.align.HorizontalAlign;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

    public TMXTiledMap mTMXTiledMap;

    private HUD gameHUD;
    private Text scoreText;
    private Text timeText;
    private Text coinText;
    public Player player;
    private TiledSprite bino1_head;
    ButtonSprite pauseButton;
    ButtonSprite storeButton;

    private TiledSprite progress_bar_controller;
    private TiledSprite progress_bar;
    private float originalPositionXHead = 0f;

    public int coinsCollected = 0;
    public boolean levelFinished = false;
    public int score = 0;
    private int time = 400;

    public Music music;
    float textScale = 0.75f;
    float buttonScale = 0.8f;
    private int gameBarType = 0;//0-> with banner, 1-> without banner
    private PlayGamesPrefUtil playGamesPrefUtil;
    private LevelPrefUtil levelPrefUtil;

    public int currentLevel;

    /**
     * Unregisters and detaches whatever widgets the fields point to now, so it must run before a
     * layout builder replaces them. Calling it before any layout has been built throws, because
     * the fields are still null.
     */
    public synchronized void detachGameUI() {

        // Touch areas are removed first so detached buttons stop receiving input; detaching alone
        // leaves them registered on the HUD.
        gameHUD.unregisterTouchArea(storeButton);
        gameHUD.unregisterTouchArea(pauseButton);

        progress_bar_controller.detachChild(progress_bar);
        progress_bar_controller.detachChild(bino1_head);

        gameHUD.detachChild(timeText);
        gameHUD.detachChild(scoreText);
        gameHUD.detachChild(coinText);
        gameHUD.detachChild(progress_bar_controller);
        gameHUD.detachChild(storeButton);
        gameHUD.detachChild(pauseButton);

    }

    public synchronized void redrawGameStatus(int bannerHeight) {
        // rebuild the status bar only when the banner state changed
        if(isShowBannerAd(bannerHeight, 8)){
            // gameBarType is what the last builder set, so repeated calls with the same banner
            // state leave the existing widgets in place.
            if(gameBarType != 0) {
                // Detach must come before the rebuild: the builders overwrite the fields, and
                // without this the old widgets would stay on the HUD with no reference left to
                // remove them.
                detachGameUI();
                gameStatusSceneForBanner();
            }
        }
        else {
            if(gameBarType != 1) {
                detachGameUI();
                gameStatusSceneNoBanner();
            }
        }
    }
    /**
     * Builds the widgets with fixed coordinates and no scaling, and attaches them to gameHUD. It
     * does not set gameBarType.
     */
    public void originStatusBar(){
        pauseButton = new ButtonSprite(80, 650,resourcesManager.pause_button_region, vbom)
        {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
                // The sound plays on touch down and the pause happens on touch up, so one tap
                // gives immediate feedback and a single action.
                if(pSceneTouchEvent.isActionUp()) {
                    // Moves the HUD off screen rather than detaching it, so the widgets are hidden
                    // while the pause scene is shown.
                    gameHUD.setY(-1000);
                    if (resourcesManager.isBossFight) {
                        // Any failure pausing the boss music is ignored so the game still pauses.
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    resourcesManager.loadPauseGraphics();
                    pauseScene();
                    if (music != null ) {
                        music.pause();
                    }
                }
                else if(pSceneTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        pauseButton.setScale(0.9f);

        storeButton = new ButtonSprite(1120, 650, resourcesManager.store_in_game_button_region, vbom)
        {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
                if(pSceneTouchEvent.isActionUp()) {

                    camera.getHUD().setY(-5000);
                    if(resourcesManager.isBossFight){
                        try{
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored){}
                    }
                    // Stops the pulse loop and fixes the button at the scale the loop ends on.
                    clearEntityModifiers();
                    setScale(0.9f);

                    // Once set, later builds skip registering the pulse animation on the store
                    // button.
                    levelPrefUtil.edit().putBoolean("storeClicked", true).apply();
                    // Saves the current coin count before the store opens.
                    playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                    if (music != null) {
                        music.pause();
                    }
                    resourcesManager.loadStoreGraphics();

                    // Integer division groups levels in twenties: levels 1 to 20 give 0, level 21
                    // gives 1, level 45 gives 2.
                    StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true, (currentLevel-1)/20, music,false,  true);
                    childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                        @Override
                        public void onStoreSceneClosed() {
                            resourcesManager.activity.hideBanner();
                        }
                    });
                    // AndEngine modal flags: the game keeps drawing behind the store, but its
                    // updates and touches stop until the child scene is cleared.
                    setChildScene(childScene, false, true, true);
                }
                else if(pSceneTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        storeButton.setScale(0.9f);
        // The pulse scales from 0.9 to 1 and back, one second each way, forever, until the first
        // store click.
        if(!levelPrefUtil.getBoolean("storeClicked", false)) {
            storeButton.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 0.9f, 1), new ScaleModifier(1, 1, 0.9f))));
        }

        // AndEngine sizes a Text's vertex buffer from its initial string, so the longer
        // placeholder reserves room for the later score updates. setText then shows the real
        // label.
        scoreText = new Text(150, 605, resourcesManager.fontRegularInGame, "Score:\n0123456789", new TextOptions(HorizontalAlign.LEFT), vbom);
        // Anchor (0, 0) makes the given position the bottom-left corner, so each next text starts
        // at the previous X plus a fixed gap.
        scoreText.setAnchorCenter(0, 0);
        scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");

        timeText = new Text(scoreText.getX() + 160, 605, resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
        timeText.setAnchorCenter(0, 0);

        // The run of X characters only reserves capacity for long coin strings and is replaced at
        // once by setText.
        coinText = new Text(timeText.getX()+150, 605, resourcesManager.fontRegularInGame, "Coins:\nXXXXXXXXXXXXXXXXXXXX" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
        coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
        coinText.setAnchorCenter(0, 0);

        progress_bar_controller = new TiledSprite(coinText.getX()+380, 650, resourcesManager.progress_bar_container_region, vbom);
        progress_bar_controller.setAlpha(1);

        // The bar and the head are children of the container, so their positions are relative to
        // it. Half its height centres them vertically.
        progress_bar = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
        progress_bar.setAlpha(1);
        // Starts empty. With the anchor at the left edge, increasing scaleX grows the bar to the
        // right from X = 4.
        progress_bar.setScaleX(0);
        progress_bar.setPosition(4, progress_bar.getY());
        progress_bar.setAnchorCenter(0, 0.49f);

        bino1_head = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.player_head_region, vbom);
        bino1_head.setWidth(50);
        bino1_head.setHeight(50);
        bino1_head.setAlpha(1);

        // Starting X of the head inside the container, kept for later moves of the head along the
        // bar.
        originalPositionXHead = bino1_head.getX();

        progress_bar_controller.attachChild(progress_bar);
        progress_bar_controller.attachChild(bino1_head);

        // Binds later move and up events to the area touched on down, so a finger that slides off
        // a button still delivers its up event to it.
        gameHUD.setTouchAreaBindingOnActionDownEnabled(true);
        gameHUD.registerTouchArea(pauseButton);
        gameHUD.registerTouchArea(storeButton);

        gameHUD.attachChild(storeButton);
        gameHUD.attachChild(pauseButton);
        gameHUD.attachChild(progress_bar_controller);

        gameHUD.attachChild(scoreText);
        gameHUD.attachChild(coinText);
        gameHUD.attachChild(timeText);
    }
    /**
     * Compact layout used while a banner is shown: smaller scales, both buttons on the left, and
     * the texts laid out from measured widths.
     */
    public void gameStatusSceneForBanner(){
        gameBarType = 0;
        textScale = 0.75f;
        buttonScale = 0.8f;

        pauseButton = new ButtonSprite(60, 650, resourcesManager.pause_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    gameHUD.setY(-1000);
                    if (resourcesManager.isBossFight) {
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    resourcesManager.loadPauseGraphics();
                    pauseScene();
                    if (music != null) {
                        music.pause();
                    }
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        pauseButton.setScale(buttonScale);
        // Places the store button below the pause button using unscaled height. For example, a
        // height of 100 gives 650 - 50 - 50 = 550.
        int y = (int) (pauseButton.getY() - pauseButton.getHeight() / 2 - 50);
        storeButton = new ButtonSprite(60, y, resourcesManager.store_in_game_button_region, vbom) {
            @Override
            public synchronized boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    camera.getHUD().setY(-5000);
                    if (resourcesManager.isBossFight) {
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    clearEntityModifiers();
                    setScale(0.9f);

                    levelPrefUtil.edit().putBoolean("storeClicked", true).apply();

                    playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                    if (music != null) {
                        music.pause();
                    }
                    resourcesManager.loadStoreGraphics();
                    StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true,  (currentLevel-1)/20, music,false, true);
                    childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                        @Override
                        public void onStoreSceneClosed() {
                            resourcesManager.activity.hideBanner();
                        }
                    });
                    setChildScene(childScene, false, true, true);


                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        storeButton.setScale(buttonScale);
        try {
            // X is the pause button's right side at textScale plus a net 10 px gap. The Y offset
            // puts the text baseline 15 px above the pause button's bottom edge.
            scoreText = new Text((int) (pauseButton.getX() + pauseButton.getWidth() * textScale + 30 - 20), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, "Score\n012345" + score, new TextOptions(HorizontalAlign.LEFT), vbom);
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");
            scoreText.setAnchorCenter(0, 0);
            scoreText.setScale(textScale);
            gameHUD.attachChild(scoreText);

            // Each text's X comes from the previous text's width times textScale plus 30, so a
            // longer localized label shifts everything after it.
            coinText = new Text((int) (scoreText.getX() + scoreText.getWidth() * textScale + 30), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, "Coins\n01234" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
            coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
            coinText.setAnchorCenter(0, 0);
            coinText.setScale(textScale);
            gameHUD.attachChild(coinText);

            timeText = new Text((int) (coinText.getX() + coinText.getWidth() * textScale + 30), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
            timeText.setAnchorCenter(0, 0);
            timeText.setScale(textScale);
            gameHUD.attachChild(timeText);

        } catch (Exception exception) {
            // Any failure while building the texts is logged and the rest of the bar is still
            // built.
            Log.e("SBG.GameScene", "Error: " + exception.toString());
        }

        int y_pb = (int) (scoreText.getY() - 30);
        // The container keeps its default centre anchor and is scaled to 0.7, so adding half its
        // scaled width puts its left edge 10 px right of scoreText. For a 300 px wide region this
        // is scoreText X + 105 + 10.
        int x_pb = (int) (scoreText.getX() + (resourcesManager.progress_bar_container_region.getWidth()*0.7f / 2) + 10);
        progress_bar_controller = new TiledSprite(x_pb, y_pb, resourcesManager.progress_bar_container_region, vbom);
        progress_bar_controller.setAlpha(1);
        progress_bar_controller.setScale(0.7f);

        progress_bar = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
        progress_bar.setAlpha(1);
        // Unlike the other layouts, the bar starts at scaleX 0.7 here, not 0.
        progress_bar.setScaleX(0.7f);
        progress_bar.setPosition(4, progress_bar.getY());
        progress_bar.setAnchorCenter(0, 0.49f);


        bino1_head = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.player_head_region, vbom);
        bino1_head.setWidth(50);
        bino1_head.setHeight(50);
        bino1_head.setAlpha(1);

        originalPositionXHead = bino1_head.getX();


        progress_bar_controller.attachChild(progress_bar);
        progress_bar_controller.attachChild(bino1_head);

        gameHUD.registerTouchArea(storeButton);
        gameHUD.registerTouchArea(pauseButton);
        gameHUD.attachChild(progress_bar_controller);

        gameHUD.attachChild(storeButton);
        gameHUD.attachChild(pauseButton);


    }
    /**
     * Full layout used without a banner. It matches originStatusBar except for the text scale, the
     * button scale and gameBarType = 1.
     */
    public void gameStatusSceneNoBanner(){
        gameBarType = 1;
        textScale = 0.9f;
        buttonScale = 0.9f;
        Log.d("SBG.GameScene", "gameStatusSceneNoBanner 01");
        try {
            pauseButton = new ButtonSprite(80, 650, resourcesManager.pause_button_region, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                             final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        gameHUD.setY(-1000);
                        if (resourcesManager.isBossFight) {
                            try {
                                resourcesManager.bossFightSound.pause();
                            } catch (Exception ignored) {
                            }
                        }
                        resourcesManager.loadPauseGraphics();
                        pauseScene();
                        if (music != null) {
                            music.pause();
                        }
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            pauseButton.setScale(buttonScale);

            storeButton = new ButtonSprite(1120, 650, resourcesManager.store_in_game_button_region, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                             final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {

                        camera.getHUD().setY(-5000);
                        if (resourcesManager.isBossFight) {
                            try {
                                resourcesManager.bossFightSound.pause();
                            } catch (Exception ignored) {
                            }
                        }
                        clearEntityModifiers();
                        setScale(0.9f);

                        levelPrefUtil.edit().putBoolean("storeClicked", true).apply();
                        playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                        if (music != null) {
                            music.pause();
                        }
                        resourcesManager.loadStoreGraphics();

                        StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true, (currentLevel-1)/20, music,false,  true);
                        childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                            @Override
                            public void onStoreSceneClosed() {
                                resourcesManager.activity.hideBanner();
                            }
                        });
                        setChildScene(childScene, false, true, true);

                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            storeButton.setScale(buttonScale);
            if(!levelPrefUtil.getBoolean("storeClicked", false)) {
                storeButton.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 0.9f, 1), new ScaleModifier(1, 1, 0.9f))));
            }

            scoreText = new Text(150, 605, resourcesManager.fontRegularInGame, "Score:\n0123456789", new TextOptions(HorizontalAlign.LEFT), vbom);
            scoreText.setAnchorCenter(0, 0);
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");
            scoreText.setScale(textScale);
            gameHUD.attachChild(scoreText);

            timeText = new Text(scoreText.getX() + 160, 605, resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
            timeText.setAnchorCenter(0, 0);
            timeText.setScale(textScale);
            gameHUD.attachChild(timeText);

            coinText = new Text(timeText.getX()+150, 605, resourcesManager.fontRegularInGame, "Coins:\nXXXXXXXXXXXXXXXXXXXX" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
            coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
            coinText.setAnchorCenter(0, 0);
            coinText.setScale(textScale);
            gameHUD.attachChild(coinText);

            progress_bar_controller = new TiledSprite(coinText.getX()+380, 650, resourcesManager.progress_bar_container_region, vbom);
            progress_bar_controller.setAlpha(1);

            progress_bar = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
            progress_bar.setAlpha(1);
            progress_bar.setScaleX(0);
            progress_bar.setPosition(4, progress_bar.getY());
            progress_bar.setAnchorCenter(0, 0.49f);

            bino1_head = new TiledSprite(0, progress_bar_controller.getHeight() / 2, resourcesManager.player_head_region, vbom);
            bino1_head.setWidth(50);
            bino1_head.setHeight(50);
            bino1_head.setAlpha(1);

            originalPositionXHead = bino1_head.getX();

            progress_bar_controller.attachChild(progress_bar);
            progress_bar_controller.attachChild(bino1_head);

            gameHUD.registerTouchArea(storeButton);
            gameHUD.registerTouchArea(pauseButton);
            gameHUD.attachChild(progress_bar_controller);

            gameHUD.attachChild(storeButton);
            gameHUD.attachChild(pauseButton);

        } catch (Exception exception){
            Log.e("SBG.GameScene", "Error No Banner" + exception.getMessage());
        }


    }
    public void pauseScene()
    {
        // No pause scene once the level is finished.
        if(!levelFinished) {
            gameHUD.setY(-1000);
            resourcesManager.loadPauseGraphics();
            // Records that game sound is no longer playing while paused.
            SharedPrefsManager.getInstance().putBoolean("isSoundGamePlaying", false);

            setChildScene(new PauseScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, music), false, true, true);
        }
    }
    public void boosterScene(){
        resourcesManager.loadBoosterGraphics();
        gameHUD.setY(-1000);
        // The banner is hidden for the booster scene, and the player's current state is passed
        // into it.
        resourcesManager.activity.hideBanner();
        setChildScene(new BoosterScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, music, player.playerState), false, true, true);

    }
    public void sortLayersBack() {
        // setZIndex alone does not reorder; sortChildren applies it. Here the player (3) draws
        // over the map (0).
        mTMXTiledMap.setZIndex(0);
        player.setZIndex(3);
        sortChildren();
    }

    public void sortLayers() {
        // Swaps the order so the map (1) draws over the player (0). sortLayersBack restores it.
        mTMXTiledMap.setZIndex(1);
        player.setZIndex(0);
        sortChildren();
    }

}
