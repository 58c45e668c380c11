/*
 * Shows the character store: a horizontally draggable row of character cards built from
 * RemoteConfigManager.characterList, with a coin counter and Close, Items Store and Character tab
 * buttons on top. Each visible card gets either a Play Now button or an Owned label, or else a buy
 * button whose behaviour depends on the item type: coins, rewarded videos, or an in-app purchase
 * by sku. A successful purchase sets the item's status to 1, stores it under "status_" plus the
 * sku, and changeItemToOwnedUI finds the card through mapItemToRectangle and swaps its tag-1
 * button. The coin balance is read from PlayGamesPrefUtil under "coinsCollectedGP", cached in
 * coins, animated by updateCoins and handed to the game scene in closeScene.
 */
package com.priveno.scene;

import android.app.Activity;
import android.util.Log;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.InAppManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.Player;

import java.util.HashMap;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

import util.PlayGamesPrefUtil;
import util.UtilMethod;

/**
 * As a GameActivity.OnGameRewardListener, a successful reward adds the remote "reward_bonus_coin"
 * amount to the stored balance; failures are ignored.
 */
public class StoreCharacterScene extends Scene  implements GameActivity.OnGameRewardListener {

    /**
     * Called at most once: closeScene notifies it and then clears it.
     */
    private StoreScene.IStoreSceneListener storeSceneListener;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private BoundCamera camera;
    private Music music;
    private Scene parentScene;
    private Engine engine;
    /**
     * Holds every card, so its x is the scroll offset that onSceneTouchEvent moves between
     * entityEndX and entityInitX.
     */
    private Entity entity;

    private int[] tileIndexes = new int[] {0, 1, 2 , 4 , 9 , 5 , 6 , 7 , 8};
    private String sharedPrefsSuccess[] = new String[] {null, "power", "bomb" , "hidden_block", null, null, null, null, null};
    private int coinsPrice[] ;
    private int[] itemIndices ;
    private String[] SKUS ;
    Activity act = BinoResourcesManager.getInstance().activity;
    /**
     * Keyed by sku. Two items with the same sku leave only the later card here, so later lookups
     * find that card.
     */
    HashMap<String, Rectangle> mapItemToRectangle = new HashMap<>();
    /**
     * Finger x at the last action down; 0 means no drag is in progress.
     */
    private float pressX = 0.0f;
    /**
     * entityInitX is the rightmost allowed scroll offset, entityEndX the leftmost, and entityPos
     * the offset at the moment of the press.
     */
    private float entityInitX, entityPos, entityEndX;
    private final PlayGamesPrefUtil playGamesPrefUtil;
    /**
     * Cached balance shown by coinsTxt. It is decreased locally on coin purchases, re-read from
     * prefs by updateCoins, and given to the game scene on close.
     */
    private int coins;
    private boolean onlyFreeCoins;
    private Text coinsTxt;
    private int currentLevel;
    private float newPos;
    /**
     * Picks the background's horizontal offset in createScene.
     */
    private int moveX;
    long bDur = 30;
    long[] dur3 = new long[]{0, 30, 30, 30, 30, 30, 30, 30, 30};
    long[] dur4 = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 30, 30, 30, 30, 30, 30, 30};
    private Text timeCountDown;

    /**
     * Order matters: the balance must be read before createScene, because the counter text is
     * built from it. Binding touch areas on action down makes the button that got the down also
     * get the later move and up events.
     */
    public StoreCharacterScene(final BoundCamera camera, final BinoResourcesManager resourcesManager,
                      final VertexBufferObjectManager vbom,
                      final Scene parent, final Engine engine,
                      boolean restoreHud, int moveX, Music music, boolean onlyFreeCoins,
                      boolean defaultOrder) {

        this.restoreHud = restoreHud;
        this.camera = camera;
        this.resourcesManager = resourcesManager;
        this.vbom = vbom;
        this.parentScene = parent;
        this.engine = engine;
        this.moveX = moveX;
        this.music = music;
        resourcesManager.storeOpened = true;
        // defaultOrder keeps the natural item order; otherwise coin packs come first.
        itemIndices = defaultOrder ? DEFAULT_INDICES : ADD_COIN_INDICES;
        playGamesPrefUtil = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        // Read before createScene so the coin counter starts with the stored value.
        coins = playGamesPrefUtil.getInt("coinsCollectedGP", 0);
        this.onlyFreeCoins = onlyFreeCoins;
        Log.d(LOG_TAG, "StoreCharacterScene");
        initPriceTag();
        createScene();
        // With binding on, a buy button still receives the up even when the finger slides off it,
        // so its canBuy and buyInTime checks decide whether the purchase runs.
        setTouchAreaBindingOnActionDownEnabled(true);

        resourcesManager.activity.showBanner();
    }

    /**
     * Fills three parallel nine-entry arrays (coinsPrice, SKUS, price). Position n in each refers
     * to the same store entry, e.g. position 4 is the remove-ads sku with its store price.
     */
    private void initPriceTag(){
        coinsPrice = new int[]{0, 200, 300, 300, 0,0,0,0,0};

        SKUS = new String[]{"rewarded", null, null, null, "com.priveno1.removeads" , "coin_default_4",
                "coin_default_1", "coin_default_2", "coin_default_3"};


        // Entries 4 to 8 take the localized price string that InAppManager has stored for each
        // sku.
        price = new String[]{act.getString(R.string.store_free),
                "200 Coins",
                "300 Coins",
                "300 Coins",
                InAppManager.getInstance().mapSkuPrice.get("com.priveno1.removeads"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_4"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_1"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_2"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_3")};
    }

    private String[] price ;
    private String[] oldPrice;

    private String[] titles ;
    private final static String LOG_TAG = "SBG.StoreCharacterScene";
    /**
     * A reordering of the nine positions that puts the four coin-pack entries (positions 5 to 8)
     * first.
     */
    private final static int[] ADD_COIN_INDICES = {5 ,6 ,7 , 8 , 0,1,2,3, 4 };
    private final static int[] DEFAULT_INDICES = {0,1,2,3,4 , 5,6,7,8};
    /**
     * Shared by all buy buttons. It is set on each press and cleared by a 0.3 s timer, so a
     * purchase runs only when the finger lifts within 0.3 s of the press.
     */
    private boolean buyInTime = true;

    /**
     * Builds the whole view: background, coin counter, one card per character whose status is not
     * 6, then the three top buttons. Every button is registered as a touch area here, because the
     * scene only forwards touches to registered areas.
     */
    public void createScene()
    {
        // Built only once, so a repeated createScene keeps the first set of titles.
        if(titles == null) {
            titles = new String[]{act.getString(R.string.reward_coins, 50), act.getString(R.string.store_strawberry),
                    act.getString(R.string.store_lollipop), act.getString(R.string.store_show_hidden),
                    act.getString(R.string.store_remove_ads), act.getString(R.string.coin_default_4),
                    act.getString(R.string.coin_default_1), act.getString(R.string.coin_default_2), act.getString(R.string.coin_default_3)};
        }

        Log.d(LOG_TAG, "createScene 01");

        // Created before setPosition below, so entityInitX records the scene's x from before it is
        // moved.
        entity = new Entity(getX(), getY());

        entityInitX = entity.getX();

        Sprite background;
        // Puts the scene's origin 600 left of and 352 below the camera centre. For a camera
        // centred at (600, 352) the scene sits at (0, 0).
        setPosition(camera.getCenterX() - 600, camera.getCenterY() - 704 / 2);
        setBackgroundEnabled(false);

        // The 9600-wide background is centred at 4800, so by default it spans x 0 to 9600. The
        // moveX branches below shift it in steps of 1200.
        background = new Sprite(4800,  704 / 2, 9600, 704, resourcesManager.load_screen_region, vbom) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                // Dithering is switched on for this sprite's draw to soften colour banding in the
                // large gradient.
                pGLState.enableDither();
            }
        };

        attachChild(background);

        attachChild(entity);

        Sprite coinSprite = new Sprite(165 ,650, resourcesManager.coin_bar, vbom);

        // The long placeholder fixes the Text's character capacity, so updateCoins can later write
        // larger balances. It is then replaced by the real balance.
        coinsTxt = new Text( coinSprite.getWidth() / 2 + 10, coinSprite.getHeight() / 2,
                resourcesManager.fontBigStore, " XXXXXXXXXXXXXXXXX" +  coins,
                new TextOptions(HorizontalAlign.CENTER), resourcesManager.vbom);

        coinsTxt.setText(" " + coins);


        coinSprite.attachChild(coinsTxt);


        attachChild(coinSprite);

        // Background x is 4800 minus 1200 times moveX for moveX 0 to 6; any other value, negative
        // ones included, gives -3600. Example: moveX 2 gives 4800 - 2400 = 2400.
        if(moveX == 0){
            background.setX(4800);
        }else if(moveX == 1){
            background.setX(3600);
        }else if(moveX == 2){
            background.setX(2400);
        }else if(moveX == 3){
            background.setX(1200);
        }else if(moveX == 4){
            background.setX(0);

        }else if(moveX == 5){
            background.setX(-1200);

        }else if(moveX == 6){
            background.setX(-2400);

        }else {
            background.setX(-3600);

        }

        // cardSlot counts only visible cards, so skipped items leave no gap.
        // Card n sits at x 180 + n * 320, e.g. 820 for the third.
        int cardSlot = 0;
        float factor = 320;

        // Items with status 6 are hidden entirely and use no card slot.
        for(int index = 0; index < RemoteConfigManager.characterList.size(); index++) {
            CharacterItem e = RemoteConfigManager.characterList.get(index);
            if (e.status != 6) {

                Log.d(LOG_TAG, "createScene 03" + e.toString());

                // Cards are 280 by 420, centred vertically at y 360. Their children are placed
                // relative to the card's own size.
                Rectangle rectangle = new Rectangle(180 + cardSlot * factor, 360, 280, 420, vbom);
                cardSlot++;
                rectangle.setColor(Color.BLACK);
                rectangle.setAlpha(0.5f);
                entity.attachChild(rectangle);
                Text itemNameTitle = new Text(rectangle.getWidth() / 2, rectangle.getHeight() / 8 * 7 + 5,
                        resourcesManager.fontRegularStore, e.name, new TextOptions(HorizontalAlign.CENTER), vbom);

                itemNameTitle.setScale(1.2f);
                rectangle.attachChild(itemNameTitle);

                // Items with a positive discount get a glow sprite behind the character.
                if (e.discount > 0) {
                    Sprite glowItemSprite = new Sprite(rectangle.getWidth() / 2, rectangle.getHeight() / 6 * 3.5f, resourcesManager.glowItemIcon, vbom);
                    rectangle.attachChild(glowItemSprite);
                }
                // The skin comes from player_regions at the item's indexSkin, and the sprite runs
                // the player's powered-swim animation.
                AnimatedSprite playerSprite = new AnimatedSprite(rectangle.getWidth() / 2,
                        rectangle.getHeight() / 6 * 3.2f,
                        BinoResourcesManager.getInstance().player_regions.get(e.indexSkin), vbom);

                playerSprite.setScale(1.4f);
                playerSprite.animate(Player.poweredSwimDurations);
                rectangle.attachChild(playerSprite);

                // Owned items (status 1) and type-0 items both take this branch. That means the
                // sku purchase path below is reached only for types other than 0, 1 and 2.
                if (e.status == 1 || e.type == 0) {
                    // When the store was opened over a GameScene or PauseScene, owned cards show a
                    // static Owned mark instead of a button that starts a new level.
                    if (!(parentScene instanceof GameScene) && !(parentScene instanceof PauseScene)) {
                        ButtonSprite actionButton = new ButtonSprite(rectangle.getWidth() / 2, rectangle.getHeight() / 8, resourcesManager.sale_buy_region, vbom) {

                            // Set on press and cleared when the touch goes outside or is
                            // cancelled, so only a press released on the button starts a game.
                            boolean canBuy = false;

                            @Override
                            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                                if (pSceneTouchEvent.isActionDown()) {
                                    if (resourcesManager.bubble_sound != null)
                                        resourcesManager.bubble_sound.play();
                                    canBuy = true;
                                } else if (pSceneTouchEvent.isActionUp()) {

                                    if (canBuy) {
                                        TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                                        Log.d(LOG_TAG, "actionButton - click event: Try Playing: CHAR_STATUS_VIDEO_PLAYABLE");
                                        // Resets game state and selects this character before
                                        // loading level select. The byte cast wraps any index
                                        // above 127.
                                        resourcesManager.resetGameParam();
                                        resourcesManager.checkpointReached = false;
                                        resourcesManager.currentCharacterIndex = (byte) e.index;
                                        SceneManager.getInstance().loadLevelSelectScene(engine);

                                    }

                                } else if (pSceneTouchEvent.isActionOutside()) {
                                    canBuy = false;
                                } else if (pSceneTouchEvent.isActionCancel()) {
                                    canBuy = false;
                                }

                                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                            }
                        };

                        actionButton.attachChild(new Text(actionButton.getWidth() / 2, actionButton.getHeight() / 2,
                                resourcesManager.fontRegularStore, "Play Now", new TextOptions(HorizontalAlign.CENTER), vbom));

                        rectangle.attachChild(actionButton);

                        registerTouchArea(actionButton);
                    } else {
                        Sprite ok_sprite = new Sprite(rectangle.getWidth() / 2 - 60, rectangle.getHeight() / 8 + 10, resourcesManager.ok_icon, vbom);
                        rectangle.attachChild(ok_sprite);

                        Text ownedTxt = new Text(rectangle.getWidth() / 2 + 40, rectangle.getHeight() / 8 - 5,
                                resourcesManager.fontRegularStore, "Owned", new TextOptions(HorizontalAlign.CENTER), vbom);

                        ownedTxt.setScale(1.2f);
                        rectangle.attachChild(ownedTxt);

                    }
                } else {
                    // Chooses the button label and look by type. Type 2 shows the coin price, type
                    // 1 shows videos watched over videos needed (e.g. "2/5"), and other types show
                    // the store's formatted price.
                    ITiledTextureRegion actionRegion = null;
                    String actionPriceTxt = "";

                    if (e.type == 2) {
                        // %.0f rounds the price to a whole number, e.g. 199.6 becomes "200".
                        actionPriceTxt = String.format("%.0f", e.price);
                        actionRegion = resourcesManager.green_button_region;

                    } else if (e.type == 1) {
                        actionPriceTxt = e.extraData + "/" + String.format("%.0f", e.price);
                        actionRegion = resourcesManager.x2_coin_button_region;

                    } else {
                        actionPriceTxt = e.formatPrice;
                        actionRegion = resourcesManager.sale_buy_region;

                    }

                    ButtonSprite actionButton = new ButtonSprite(rectangle.getWidth() / 2, rectangle.getHeight() / 7, actionRegion, vbom) {

                        boolean canBuy = false;

                        @Override
                        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            if (pSceneTouchEvent.isActionDown()) {

                                canBuy = true;
                                // Each press restarts the window: buyInTime goes true and a new
                                // 0.3 s timer will clear it.
                                buyInTime = true;
                                registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
                                    @Override
                                    public void onTimePassed(final TimerHandler pTimerHandler) {
                                        // The timer removes itself, so it fires only once.
                                        unregisterUpdateHandler(pTimerHandler);
                                        buyInTime = false;
                                    }
                                }));

                            } else if (pSceneTouchEvent.isActionUp()) {

                                // Requires both a press on this button and a release within 0.3 s
                                // of the latest press on any buy button.
                                if (canBuy && buyInTime) {
                                    TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                                    if (resourcesManager.bubble_sound != null)
                                        resourcesManager.bubble_sound.play();

                                    if (e.type == 2) {
                                        buyCharacterByCoin(e);
                                    } else if (e.type == 1) {
                                        // Only a completed rewarded video counts. Failures show a
                                        // toast and leave the item unchanged.
                                        resourcesManager.activity.showRewardAd(new GameActivity.OnGameRewardListener() {
                                            @Override
                                            public void onRewardSuccess() {
                                                rewardedProcess(e);
                                            }

                                            @Override
                                            public void onRewardFailed() {
                                                UtilMethod.showToastMessage(act, "The video rewarded is not available");
                                            }

                                            @Override
                                            public void onRewardShowFailed(){
                                                UtilMethod.showToastMessage(act, "The video rewarded is not available");
                                            }
                                        }, AdsManager.RewardedPosition.R_Shop_Char.name());

                                    } else {
                                        // On success the item is marked owned in memory and in
                                        // prefs, and the card switches to its owned look.
                                        resourcesManager.activity.buyItem(e.sku, new InAppManager.IPurchaseCallback() {
                                            @Override
                                            public void onPurchaseSuccess() {
                                                e.status = 1;
                                                SharedPrefsManager.getInstance().putInt("status_" + e.sku, 1);


                                                changeItemToOwnedUI(e);
                                                UtilMethod.showToastMessage(act, "You have already own this character");
                                            }


                                        });
                                    }
                                }
                            } else if (pSceneTouchEvent.isActionOutside()) {
                                canBuy = false;
                            } else if (pSceneTouchEvent.isActionCancel()) {
                                canBuy = false;
                            }

                            return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        }
                    };
                    // Its character capacity is fixed by this first placeholder string, so the
                    // video count that rewardedProcess later writes with setText still fits.
                    Text itemPriceTxt = new Text(actionButton.getWidth() / 2, actionButton.getHeight() / 2,
                            resourcesManager.fontRegularStore, "0000000000", new TextOptions(HorizontalAlign.CENTER), vbom);
                    // Tag 2 lets rewardedProcess find this label through the button, which carries
                    // tag 1.
                    itemPriceTxt.setText(actionPriceTxt);
                    itemPriceTxt.setTag(2);

                    // Coin buttons are enlarged, and the price is shifted left and shrunk so it
                    // fits beside the coin icon.
                    if (e.type == 2) {
                        actionButton.setScale(1.6f);
                        itemPriceTxt.setX(actionButton.getWidth() / 2 - 10);
                        itemPriceTxt.setScale(0.65f);

                        Sprite coinSp = new Sprite(actionButton.getWidth() - 30, actionButton.getHeight() / 2, resourcesManager.store_coin_icon, vbom);
                        coinSp.setScale(0.7f);
                        actionButton.attachChild(coinSp);
                    }

                    // Video buttons are shrunk, and the count label is scaled up and moved right
                    // and down.
                    if (e.type == 1) {
                        actionButton.setScale(0.8f);
                        itemPriceTxt.setScale(1.2f);
                        itemPriceTxt.setPosition(actionButton.getWidth() / 2 + 18, actionButton.getHeight() / 2 - 8);
                    }

                    actionButton.attachChild(itemPriceTxt);

                    // buy_btn_glow_region
                    if (e.type != 2) {
                        AnimatedSprite actionGlow = new AnimatedSprite(actionButton.getWidth() / 2, actionButton.getHeight() / 2, resourcesManager.buy_btn_glow_region, vbom);
                        actionGlow.animate(90);
                        actionButton.attachChild(actionGlow);
                    }

                    registerTouchArea(actionButton);

                    rectangle.attachChild(actionButton);

                    // Tag 1 is how changeItemToOwnedUI and rewardedProcess find the buy button on
                    // a card.
                    actionButton.setTag(1);
                }

                mapItemToRectangle.put(e.sku, rectangle);

                // Recomputed for each card, so the last visible card sets the left scroll limit.
                // With nine cards the last sits at 180 + 8 * 320 = 2740, giving -(2740 - 1200 +
                // 150) = -1690. If no card is shown, the limit stays at 0.
                entityEndX = -(rectangle.getX() - 1200 + 300 / 2);

            }
        }

        Log.d(LOG_TAG, "createScene 04");

        // Closes the store on release and always reports the touch as handled.
        ButtonSprite cancelSkipButton = new ButtonSprite(1130, 650, resourcesManager.cancel_button_store_region, vbom)
        {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);

                if(pSceneTouchEvent.isActionUp()){

                    TrackingManager.logFirebaseOnClickButton("STORE", "CANCEL_BUTTON");
                    closeScene();
                }
                return true;        }
        };

        // Replaces this scene with the items StoreScene on the same parent. If the parent
        // implements the store listener, it is passed on to the new scene.
        ButtonSprite storeItemsButton = new ButtonSprite(480, 650, resourcesManager.sale_buy_region, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent e, float x, float y) {
                super.onAreaTouched(e,x,y);

                if(e.isActionUp()){
                    TrackingManager.logFirebaseOnClickButton("STORE", "ITEMS_BUTTON");
                    parentScene.clearChildScene();

                    // Over a GameScene the HUD must be restored when the next store closes, so the
                    // flag is forced on.
                    if(parentScene instanceof GameScene) {
                        restoreHud = true;
                    }

                    StoreScene storeScene = new StoreScene(camera, resourcesManager, vbom, parentScene, engine, restoreHud, 0 , null, false, false);

                    if(parentScene instanceof StoreScene.IStoreSceneListener){
                        storeScene.setStoreSceneListener((StoreScene.IStoreSceneListener) StoreCharacterScene.this.parentScene);
                    }

                    parentScene.setChildScene(storeScene, false, true, true);

                }
                return true;
            }
        };

        storeItemsButton.setScale(1.2f);
        Text storeItemsTxt = new Text(storeItemsButton.getWidth() / 2, storeItemsButton.getHeight() / 2,
                resourcesManager.fontRegularStore, "Items Store", new TextOptions(HorizontalAlign.CENTER), vbom);
        storeItemsTxt.setScale(0.9f);
        storeItemsButton.attachChild(storeItemsTxt);

        // This is the current tab. Its tile index is set to 1 below, so a tap only logs and sets
        // the tile if it was somehow back at 0.
        ButtonSprite storeCharButton = new ButtonSprite(720, 650, resourcesManager.sale_buy_region, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent e, float x, float y) {
                super.onAreaTouched(e,x,y);

                if(e.isActionUp()){
                    if(this.getCurrentTileIndex() == 0) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "CHARACTER_BUTTON");
                        this.setCurrentTileIndex(1);
                    }
                }
                return true;
            }
        };

        storeCharButton.setScale(1.2f);
        Text storeCharTxt = new Text(storeCharButton.getWidth() / 2, storeCharButton.getHeight() / 2,
                resourcesManager.fontRegularStore, "Character", new TextOptions(HorizontalAlign.CENTER), vbom);
        storeCharTxt.setScale(0.9f);
        storeCharButton.attachChild(storeCharTxt);
        storeCharButton.setCurrentTileIndex(1);

        attachChild(cancelSkipButton);
        attachChild(storeItemsButton);
        attachChild(storeCharButton);


        registerTouchArea(cancelSkipButton);
        registerTouchArea(storeItemsButton);
        registerTouchArea(storeCharButton);

    }

    /**
     * Increments the persisted video count for this sku and compares it with the price, which for
     * video items is the number of videos needed. Example: price 5 and a stored count of 2 give 3,
     * the label "3/5" and a toast saying 2 more are needed. Reaching the price marks the item
     * owned.
     */
    private void rewardedProcess(CharacterItem e) {
        int videoViewedTimes = SharedPrefsManager.getInstance().getInt("video_count_char_" + e.sku);

        videoViewedTimes++;

        Log.d(LOG_TAG, "rewardedProcess videoCount & extraData: "  + videoViewedTimes + " & " + e.extraData);

        // extraData is the watched count that the card label shows, so it is kept equal to the
        // stored count.
        e.extraData = String.valueOf(videoViewedTimes);

        SharedPrefsManager.getInstance().putInt("video_count_char_" + e.sku, videoViewedTimes);
        if(videoViewedTimes >= e.price){
            UtilMethod.showToastMessage(act, "You own this character");
            e.status = 1;
            SharedPrefsManager.getInstance().putInt("status_" + e.sku, 1);
            changeItemToOwnedUI(e);
            UtilMethod.showToastMessage(act, "You have already own this character");

        } else{
            // A missing card, button or label only logs, so the count is still saved even if the
            // label does not update.
            try{
                // Status 4 is stored while videos are still owed.
                e.status = 4;
                SharedPrefsManager.getInstance().putInt("status_" + e.sku, 4);
                Rectangle rectangle = mapItemToRectangle.get(e.sku);

                IEntity actionButton = rectangle.getChildByTag(1);

                Text priceTxt = (Text) actionButton.getChildByTag(2);

                int needWatchVideos = (int) e.price - videoViewedTimes;

                priceTxt.setText(e.extraData + "/" + String.format("%.0f", e.price));

                UtilMethod.showToastMessage(act, "You have need watch " + needWatchVideos + " videos more to own this character");
                Log.d(LOG_TAG, "rewardedProcess extraData & textPrice: "  + e.extraData + " & " + priceTxt.getText());
            }catch(Exception ex){
                Log.d(LOG_TAG, "rewardedProcess Exception: " + ex);
            }
        }

    }

    /**
     * Deducts the price only when the cached balance covers it. The new balance is written to
     * prefs before updateCoins, because updateCoins re-reads it from there. Example: 500 coins and
     * price 300 leave 200, and the counter counts down from 500.
     */
    public void buyCharacterByCoin(CharacterItem e){

        if(coins >= e.price) {

            e.status = 1;

            // Compound assignment narrows the result back to int, so a fractional price drops the
            // fraction, e.g. 500 - 299.5 gives 200.
            coins -= e.price;
            playGamesPrefUtil.edit().putInt("coinsCollectedGP", coins).apply();


            updateCoins((int) -e.price);

            SharedPrefsManager.getInstance().putInt("status_" + e.sku, 1);

            changeItemToOwnedUI(e);

            UtilMethod.showToastMessage(act, "You have already own this character");

        }else{
            UtilMethod.showToastMessage(act, "You don't have enough coins to buy this character :( ");
        }

    }

    /**
     * Removes the card's tag-1 buy button and its touch area, then adds either a Play Now button
     * or the Owned mark, following the same parent-scene rule as createScene. The card must have
     * been stored in mapItemToRectangle under the item's sku.
     */
    public void changeItemToOwnedUI(CharacterItem e){
        Rectangle rectangle = mapItemToRectangle.get(e.sku);

        IEntity actionButton = rectangle.getChildByTag(1);
        unregisterTouchArea((ITouchArea) actionButton);
        actionButton.detachSelf();

        if(!(parentScene instanceof GameScene) && !(parentScene instanceof PauseScene)){
            ButtonSprite playNowButton = new ButtonSprite(rectangle.getWidth() / 2, rectangle.getHeight() / 8, resourcesManager.sale_buy_region, vbom) {

                boolean canBuy = false;
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if(pSceneTouchEvent.isActionDown()) {
                        if(resourcesManager.bubble_sound != null)
                            resourcesManager.bubble_sound.play();
                        canBuy = true;
                    }
                    else if(pSceneTouchEvent.isActionUp()){

                        if(canBuy) {
                            TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                            Log.d(LOG_TAG, "actionButton - click event: Try Playing: CHAR_STATUS_VIDEO_PLAYABLE");

                            resourcesManager.resetGameParam();
                            resourcesManager.checkpointReached = false;
                            resourcesManager.currentCharacterIndex = (byte) e.index;
                            SceneManager.getInstance().loadLevelSelectScene(engine);

                        }

                    }else if(pSceneTouchEvent.isActionOutside()){
                        canBuy = false;
                    }else if(pSceneTouchEvent.isActionCancel()){
                        canBuy = false;
                    }

                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };

            playNowButton.attachChild(new Text(playNowButton.getWidth() / 2, playNowButton.getHeight() / 2,
                    resourcesManager.fontRegularStore, "Play Now", new TextOptions(HorizontalAlign.CENTER), vbom));

            rectangle.attachChild(playNowButton);

            registerTouchArea(playNowButton);

        }else {
            Sprite ok_sprite = new Sprite(rectangle.getWidth() / 2 - 60, rectangle.getHeight() / 8 + 10, resourcesManager.ok_icon, vbom);
            rectangle.attachChild(ok_sprite);

            Text ownedTxt = new Text(rectangle.getWidth() / 2 + 40, rectangle.getHeight() / 8 - 5,
                    resourcesManager.fontRegularStore, "Owned", new TextOptions(HorizontalAlign.CENTER), vbom);

            ownedTxt.setScale(1.2f);
            rectangle.attachChild(ownedTxt);
        }
    }

    @Override
    public boolean onSceneTouchEvent(final TouchEvent event) {

        // Any exception during the drag or the dispatch is swallowed, and the touch is reported as
        // not handled.
        try{

            if (event.isActionDown()) {
                // pressX holds the x where the finger went down, and 0 means no drag. A press at
                // x 0 or less therefore does not scroll.
                pressX = event.getX();
                // The drag is measured from where both the finger and the row were at the press,
                // not from the previous move.
                entityPos = entity.getX();
            } else if (event.isActionUp()) {
                pressX = 0;
            } else if (event.isActionMove()) {

                if (pressX > 0) {

                    // Moves the row by the finger's total travel. Example: pressed at x 800 with
                    // the row at 0, moving to x 600 gives -200.
                    newPos = entityPos - (pressX - event.getX());

                    // Moving left is clamped at entityEndX, and moving right is clamped at
                    // entityInitX.
                    if (newPos < entityPos) {

                        if(newPos > entityEndX){
                            entity.setX(newPos);
                        }else{
                            entity.setX(entityEndX);
                        }
                    } else {

                        if(newPos < entityInitX){
                            entity.setX(newPos);
                        }else{
                            entity.setX(entityInitX);
                        }
                    }
                }

            }

            // The base Scene dispatches the event to the registered buttons after scrolling.
            return super.onSceneTouchEvent(event);

        } catch (final Exception e){
            return false;
        }
    }

    /**
     * When true, closeScene moves the HUD back to y 0.
     */
    boolean restoreHud;

    /**
     * Animates the counter from the old balance to the stored one. amount must be nonzero, because
     * both step formulas divide by it. The step is amount / 100, or ±1 when |amount| is below 100.
     */
    public void updateCoins(final int amount){
        coins = playGamesPrefUtil.getInt("coinsCollectedGP", 0);


        // The scale pulse repeats with no end of its own; the onUpdate override removes it once
        // the target is reached.
        coinsTxt.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.9f, 1.2f, 1), new ScaleModifier(0.9f, 0.8f, 1))) {
            // Example with amount -300: sum starts at coins + 300 and addCoin is -3.
            int sum = coins - amount, addCoin = amount / 100 == 0  ? Math.abs(amount) / amount : amount / 100;

            Random random = new Random();

            @Override
            public float onUpdate(float pSecondsElapsed, IEntity pItem) {
                super.onUpdate(pSecondsElapsed, pItem);

                // base step plus a random extra coin in the direction of the change
                int increment = (Math.abs(amount) / amount) * random.nextInt(2) + addCoin;
                // Each frame adds addCoin plus 0 or 1 extra coin in the change's direction, e.g.
                // -3 or -4 for a loss of 300.
                sum += increment;

                // The stop test follows the sign of amount. Overshooting the target is harmless,
                // because the exact balance is written before stopping.
                if(amount > 0) {
                    if (sum >= coins) {
                        coinsTxt.setText( " " +  coins);
                        coinsTxt.unregisterEntityModifier(this);
                        return 0;
                    }
                }else{
                    if(sum <= coins) {
                        coinsTxt.setText( " " +  coins);
                        coinsTxt.unregisterEntityModifier(this);
                        return 0;
                    }
                }

                coinsTxt.setText( " " +  sum);
                Log.d(LOG_TAG, "updateCoins onUpdate: " + sum);

                return 0.0f;
            }
        });
    }


    public void setStoreSceneListener(StoreScene.IStoreSceneListener storeSceneListener) {
        this.storeSceneListener = storeSceneListener;
    }

    /**
     * Detaches from the parent, unloads store graphics, clears the store flags and resumes audio.
     * It then passes the balance to a running game unless that game already finished through an
     * in-app purchase, and finally notifies the listener.
     */
    void closeScene(){

        parentScene.clearChildScene();
        BinoResourcesManager.getInstance().unLoadStoreGraphics();

        unregisterUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));

        resourcesManager.storeOpened = false;


        if(resourcesManager.bubble_sound != null)
            resourcesManager.bubble_sound.play();

        resourcesManager.storeScene = null;

        if(music != null)
            music.resume();

        // The cached coins, including any spending here, become the game scene's count before it
        // refreshes its coin display and billing events.
        if(BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
            BinoResourcesManager.getInstance().gameScene.coinsCollected = coins;
            BinoResourcesManager.getInstance().gameScene.addToCoin();
            BinoResourcesManager.getInstance().gameScene.updateInAppBillingEvents();
        }

        if(restoreHud){
            camera.getHUD().setY(0);
        }

        // Boss music is resumed if a boss fight is in progress; a failure there is ignored.
        if(resourcesManager.isBossFight){
            try {
                resourcesManager.bossFightSound.resume();
            }catch (Exception e){

            }
        }


        // Clearing the listener after notifying means a second close cannot notify again.
        if(storeSceneListener != null) {
            storeSceneListener.onStoreSceneClosed();
            storeSceneListener = null;
        }

    }

    /**
     * Adds the remotely configured bonus to the stored balance. updateCoins then re-reads that
     * balance and animates the counter up by the bonus.
     */
    @Override
    public void onRewardSuccess() {
        int rewardCoins = (int) RemoteConfigManager.getLong("reward_bonus_coin");
        PlayGamesPrefUtil playGamesPrefUtil = PlayGamesPrefUtil.getInstance(act);
        int coins = playGamesPrefUtil.getInt("coinsCollectedGP", 0);
        playGamesPrefUtil.edit().putInt("coinsCollectedGP", coins + rewardCoins).apply();
        updateCoins(rewardCoins);

        resourcesManager.activity.showToastMessage(act.getString(R.string.msg_got_rewarded_coins, rewardCoins));
    }

    /**
     * Reward failures and show failures need no action in this scene.
     */
    @Override
    public void onRewardFailed() {

    }

    @Override
    public void onRewardShowFailed() {

    }
}
