/*
 * Builds a store screen that runs as a child scene over another scene. It shows product cards on a
 * strip that can be dragged sideways, with a coin balance bar, a close button and, outside the
 * game and pause scenes, tabs for switching stores. The constructor reads the coin balance and
 * fills the price tables in initPriceTag. It then runs createScene, which reads those tables, so
 * initPriceTag must run first. Each buy button starts a store purchase, a rewarded ad or a coin
 * purchase; coin changes are animated by updateCoins, and closeScene undoes the open-time state
 * and notifies an optional listener.
 */
package com.priveno.scene;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.InAppManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.TrackingManager;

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
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

import util.PlayGamesPrefUtil;

/**
 * Implements the reward listener so that it can pass itself to showRewardAd when the rewarded card
 * is tapped; onRewardSuccess then credits the coins.
 */
public class StoreScene extends Scene implements GameActivity.OnGameRewardListener {

    private static final String LOG_TAG = "SBG.StoreScene";
    /**
     * Read only in closeScene, where true puts the camera HUD back at y 0.
     */
    boolean restoreHud;
    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private Scene parentScene;
    private Engine engine;
    private IStoreSceneListener storeSceneListener;
    /**
     * Selects the background offset in createScene: 0 to 6 shift the background left by 1200 per
     * step, and any other value, negative ones included, gives -3600.
     */
    private int moveX;
    /**
     * Display order of the cards. Slot i shows product itemIndices[i], and every per-product array
     * below is indexed by that product number, not by the slot.
     */
    private int[] itemIndices;
    private static final int[] DEFAULT_INDICES = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
    };
    /**
     * Puts products 5 to 8 (the coin packs, going by titles) first, then products 0 to 4.
     */
    private static final int[] ADD_COIN_INDICES = new int[] {
            5, 6, 7, 8, 0, 1, 2, 3, 4
    };
    private Music music;
    /**
     * When true, the card loop skips every product whose SKU is null or missing from its list, so
     * products 1 to 3, which are priced in coins, are not shown.
     */
    private boolean onlyFreeCoins;
    /**
     * Shared by all buy buttons: a press sets it to true and a timer clears it 0.3 s later. A
     * release after that buys nothing, so a long press such as a drag of the strip does not count
     * as a purchase.
     */
    private boolean buyInTime = true;
    /**
     * Resolved from the singleton when the field is initialised, which happens before the
     * constructor body runs.
     */
    Activity act = BinoResourcesManager.getInstance().activity;

    // mapping icons to each product respectively (0 to 8)
    private int[] tileIndexes = new int[]{
            0, 1, 2, 4, 9, 5, 6, 7, 8
    };

    /**
     * Coin cost for each product. It is used only when that product's SKU is null; for example,
     * product 2 costs 300.
     */
    private int[] coinsPrice;

    // set later in initPriceTag() and createScene()
    private String[] price;
    private String[] titles;
    /**
     * A null entry marks a product bought with coins. "rewarded" opens an ad, and any other value
     * is passed to buyItem.
     */
    private String[] SKUS;
    private String[] oldPrice;

    private Text coinsTxt;
    private final PlayGamesPrefUtil playGamesPrefUtil;
    /**
     * In-memory copy of the balance stored under "coinsCollectedGP". A coin purchase lowers it,
     * updateCoins reloads it, and closeScene hands it to the game scene.
     */
    private int coins;

    // shared preferences to mark items purchase successful
    // (by coins). Make sure they matches with SKUS
    private String[] sharedPrefsSuccess = new String[]{
            null,   // 50 coins
            "power",  // strawberry
            "bomb",   // lollipop
            "hidden_block",      // show hidden block
            null,   // remove ads
            null,   // coin pack 4
            null, // coin pack 1
            null, // coin pack 2
            null, // coin pack 3
    };
    /**
     * Strip x at the moment of the last press. Each move is measured from this value, not added to
     * the previous move.
     */
    private float entityPos;
    /**
     * Right-hand drag limit: the strip's starting x, taken before the scene is repositioned.
     */
    private float entityInitX;
    private float newPos;
    /**
     * Left-hand drag limit. It is overwritten after each card is placed, so the last card placed
     * sets it.
     */
    private float entityEndX;
    private float pressX = 0;
    /**
     * Parent of all product cards; dragging moves only this entity, so the background, the coin
     * bar and the buttons stay where they are.
     */
    private Entity entity;
    /**
     * Created only when the sale card is built, that is, when isThirdPartyStoreVersion is false.
     */
    private Text timeCountDown;
    private int currentLevel;

    /**
     * The store flag and the storeScene reference set here are both cleared in closeScene.
     */
    public StoreScene(BoundCamera mCamera, BinoResourcesManager pResourcesManager, VertexBufferObjectManager pVertexBufferObjectManager, Scene pScene, Engine pEngine, boolean restoreHud, int moveX, Music mViewingMusic, boolean onlyFreeCoins, boolean defaultOrder) {
        this.restoreHud = restoreHud;
        this.camera = mCamera;
        this.resourcesManager = pResourcesManager;
        this.vbom = pVertexBufferObjectManager;
        this.parentScene = pScene;
        this.engine = pEngine;
        this.moveX = moveX;
        this.music = mViewingMusic;
        resourcesManager.storeOpened = true;

        // When defaultOrder is false, the coin packs come first.
        itemIndices = defaultOrder ? DEFAULT_INDICES : ADD_COIN_INDICES;

        playGamesPrefUtil = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        coins = playGamesPrefUtil.getInt("coinsCollectedGP", 0);
        this.onlyFreeCoins = onlyFreeCoins;
        // Must come before createScene, which reads SKUS, price and coinsPrice.
        initPriceTag();
        createScene();
        resourcesManager.storeScene = this;
        // With binding on action down, move and up events go to the touch area that received the
        // press, even after the finger leaves it; the buy buttons' canBuy flag depends on this.
        setTouchAreaBindingOnActionDownEnabled(true);
        resourcesManager.activity.showBanner();
    }

    /**
     * Fills three parallel arrays of nine entries each, indexed by product. Product 0 is labelled
     * free from a string resource, products 1 to 3 show fixed coin labels, and products 4 to 8
     * show the store prices that InAppManager keeps for their SKUs.
     */
    private void initPriceTag() {
        coinsPrice = new int[] { 0, 200, 300, 300,
                0, 0, 0, 0, 0 };
        SKUS = new String[] {
                "rewarded",
                null, null, null,
                "com.priveno1.removeads",
                "coin_default_4", "coin_default_1",
                "coin_default_2", "coin_default_3",
        };
        price = new String[] {
                act.getString(R.string.store_free),
                "200 Coins", "300 Coins", "300 Coins",
                InAppManager.getInstance().mapSkuPrice.get("com.priveno1.removeads"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_4"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_1"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_2"),
                InAppManager.getInstance().mapSkuPrice.get("coin_default_3")
        };
    }

    /**
     * Drags the card strip horizontally, then lets the base class send the event to touch areas.
     * Each move places the strip at entityPos + (current x - press x), clamped to entityInitX when
     * moving right and to entityEndX when moving left. For example, with entityPos -200, a press
     * at 600 and a move to 500 give -300, which is kept if entityEndX is -1000 or lower.
     */
    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        // Any exception thrown while handling the event makes the method report the event as
        // unhandled.
        try {
            if (pSceneTouchEvent.isActionDown()) {
                // pressX holds the press x, and 0 means no drag. A press at exactly x 0
                // therefore starts no drag.
                pressX = pSceneTouchEvent.getX();
                entityPos = entity.getX();
            } else if (pSceneTouchEvent.isActionUp()) {
                pressX = 0;
            } else if (pSceneTouchEvent.isActionMove() && pressX > 0) {
                // A move to the right makes newPos at least entityPos, so only the right-hand
                // limit is checked; a move to the left checks only the left-hand limit.
                newPos = entityPos - (pressX - pSceneTouchEvent.getX());
                if (newPos >= entityPos) {
                    if (newPos <= entityInitX) {
                        entity.setX(newPos);
                    } else {
                        entity.setX(entityInitX);
                    }
                } else {
                    if (newPos >= entityEndX) {
                        entity.setX(newPos);
                    } else {
                        entity.setX(entityEndX);
                    }
                }
            }
            return super.onSceneTouchEvent(pSceneTouchEvent);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the whole screen. The background, the strip and the coin bar come first. Next come an
     * optional sale card, one card per product that passes the filters, and an optional
     * subscription card, with each card 305 further right than the one before. The tabs and the
     * close button are added last. Titles are built only once, so calling the method again reuses
     * them.
     */
    public void createScene() {
        // get the strings in the xml
        if (titles == null) {
            titles = new String[]{
                    act.getString(R.string.reward_coins, 50),// 50 coins
                    act.getString(R.string.store_strawberry),    // strawberry
                    act.getString(R.string.store_lollipop),    // lollipop
                    act.getString(R.string.store_show_hidden),
                    act.getString(R.string.store_remove_ads),
                    act.getString(R.string.coin_default_4),
                    act.getString(R.string.coin_default_1),
                    act.getString(R.string.coin_default_2),
                    act.getString(R.string.coin_default_3)
            };
        }

        // Records which coin-bought items are owned; the coin purchase branch writes to it.
        SharedPreferences inAppBillingPrefs = resourcesManager.activity.getSharedPreferences("in_app_billing_prefs", Activity.MODE_PRIVATE);

        // The entity is created from the scene's position before setPosition moves the scene, and
        // that x becomes the right-hand drag limit.
        entity = new Entity(getX(), getY());
        entityInitX = entity.getX();
        // Offsets the scene so that its local 1200 by 704 area is centred on the camera; the later
        // coordinates assume that size.
        setPosition(camera.getCenterX() - 600, camera.getCenterY() - 352);
        setBackgroundEnabled(false);

        // A 9600-wide background centred at 4800, drawn with dithering enabled.
        Sprite background = new Sprite(4800, 352, 9600, 704, resourcesManager.load_screen_region, vbom) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };
        attachChild(background);

        // Attach order sets draw order: the strip is drawn over the background, and the coin bar,
        // attached next, is drawn over the strip.
        attachChild(entity);

        Sprite coinBar = new Sprite(165, 650, resourcesManager.coin_bar, this.vbom);
        // AndEngine sets a Text's character capacity from the string it is built with; the line
        // after this one sets the text that is shown.
        coinsTxt = new Text(coinBar.getWidth() / 2 + 10, coinBar.getHeight() / 2,
                resourcesManager.fontBigStore,
                " XXXXXXXXXXXXXXXXX" + String.valueOf(coins),
                new TextOptions(HorizontalAlign.CENTER), resourcesManager.vbom);
        coinsTxt.setText(" " + String.valueOf(coins));
        coinBar.attachChild(coinsTxt);
        attachChild(coinBar);

        if (moveX == 0) {
            background.setX(4800);
        } else if (moveX == 1) {
            background.setX(3600);
        } else if (moveX == 2) {
            background.setX(2400);
        } else if (moveX == 3) {
            background.setX(1200);

        } else if (moveX == 4) {
            background.setX(0);
        } else if (moveX == 5) {
            background.setX(-1200);
        } else if (moveX == 6) {
            background.setX(-2400);
        } else {
            background.setX(-3600);
        }

        // x of the first card's centre. With index counting the cards placed so far, card n sits
        // at n*305 + offSet; with offSet 180, the first two are at 180 and 485.
        int offSet = resourcesManager.isThirdPartyStoreVersion ? 210 :180;
        int index = 0;
        // The sale card for the "star" product exists only outside the third-party build. It uses
        // up slot 0 through index++.
        if (!resourcesManager.isThirdPartyStoreVersion) {
            Rectangle saleTagRect = new Rectangle(index++ * 305 + offSet, 360, 300, 420, vbom);
            saleTagRect.setColor(Color.BLACK);
            saleTagRect.setAlpha(0.5f);
            entity.attachChild(saleTagRect);

            Log.d(LOG_TAG, "" + InAppManager.getInstance().mapSkuPreSalePrice.toString());
            Text saleRectPrice = new Text(saleTagRect.getWidth() / 2, saleTagRect.getHeight() / 8 * 2.2f,
                    resourcesManager.fontBigStore,
                    InAppManager.getInstance().mapSkuPreSalePrice.get("star"),
                    new TextOptions(HorizontalAlign.CENTER), vbom);
            saleTagRect.attachChild(saleRectPrice);

            Sprite sale_tag = new Sprite(10, saleTagRect.getHeight() - 10,resourcesManager.sale_tag_region, vbom);
            /*Sale-tag will show the countdown time of the sale.*/
            Sprite clock_sale= new Sprite(saleTagRect.getWidth() / 2, -50,resourcesManager.clock_sale_region, vbom);
            //Count time down
            timeCountDown=new Text(clock_sale.getWidth() / 2 + 30,clock_sale.getHeight() / 2 - 8,
                    BinoResourcesManager.getInstance().fontRegularStore,
                    resourcesManager.activity.currentTime(),
                    BinoResourcesManager.getInstance().vbom);
            // Registers the update handler that the activity returns for the countdown text;
            // closeScene unregisters a handler obtained by the same call.
            registerUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));


            saleTagRect.attachChild(sale_tag);
            saleTagRect.attachChild(clock_sale);
            clock_sale.attachChild(timeCountDown);

            // Draws a strike-through over the pre-sale price.
            Sprite validateStrikethrough = new Sprite(saleRectPrice.getWidth() / 2, saleRectPrice.getHeight() / 2, resourcesManager.strike_through_region, vbom);
            validateStrikethrough.setScale(1.2f);
            saleRectPrice.attachChild(validateStrikethrough);

            Sprite mainIcon = new Sprite(saleTagRect.getWidth() / 2, saleTagRect.getHeight() / 6 * 3.5f, resourcesManager.bino_cart_main_icon, vbom);
            saleTagRect.attachChild(mainIcon);

            Text title2Text = new Text(saleTagRect.getWidth() / 2, (saleTagRect.getHeight() / 8 * 7) + 5, resourcesManager.fontRegularStore, InAppManager.getInstance().mapSkuToResource.get("star"), new TextOptions(HorizontalAlign.CENTER), vbom);
            saleTagRect.attachChild(title2Text);

            ITiledTextureRegion buyBtnTextureRegion = resourcesManager.sale_buy_region;
            // Buys only when the release follows a press on this button within 0.3 s. A move
            // outside the button or a cancel clears canBuy, so dragging off the button and letting
            // go buys nothing.
            ButtonSprite buyButton = new ButtonSprite(saleTagRect.getWidth() / 2, saleTagRect.getHeight() / 8 * 1, buyBtnTextureRegion, vbom) {
                boolean canBuy = false;

                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionDown()) {
                        canBuy = true;
                        buyInTime = true;
                        // The timer is registered on the button itself, so it ticks only while the
                        // button is attached and being updated.
                        TimerHandler coolDownTimer = new TimerHandler(0.3f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                buyInTime = false;
                            }
                        });
                        registerUpdateHandler(coolDownTimer);
                    } else if (pSceneTouchEvent.isActionUp() && canBuy && buyInTime) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                        if (resourcesManager.bubble_sound != null) resourcesManager.bubble_sound.play();
                        resourcesManager.activity.buyItem("star");
                    } else if (pSceneTouchEvent.isActionOutside()) {
                        canBuy = false;
                    } else if (pSceneTouchEvent.isActionCancel()) {
                        canBuy = false;
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };

            String price = InAppManager.getInstance().mapSkuPrice.get("star");
            Text priceTxt = new Text(buyButton.getWidth() / 2, buyButton.getHeight() / 2, resourcesManager.fontRegularStore, price, new TextOptions(HorizontalAlign.CENTER), this.vbom);
            priceTxt.setScale(0.8f);
            buyButton.attachChild(priceTxt);

            AnimatedSprite animatedSprite = new AnimatedSprite(buyButton.getWidth() / 2, buyButton.getHeight() / 2, resourcesManager.buy_btn_glow_region, vbom);
            animatedSprite.animate(90);
            buyButton.attachChild(animatedSprite);
            registerTouchArea(buyButton);
            saleTagRect.attachChild(buyButton);

            // Left limit worked example: for a card at x 2620 the limit is -(2620 - 1050) = -1570.
            // At that limit the card sits at x 1050, 150 inside the right edge of the 1200-wide
            // area.
            entityEndX = -(saleTagRect.getX() - 1200 +150);
        }

        // i is the display slot and currentItem is the product it shows. index advances only for
        // cards that are actually placed, so skipped products leave no gaps.
        for (int i = 0; i < SKUS.length; i++) {
            int currentItem = itemIndices[i];
            // With onlyFreeCoins, a product stays only if its SKU is one of the listed strings; a
            // null SKU means the product is skipped.
            if (onlyFreeCoins && (SKUS[currentItem] == null || (!SKUS[currentItem].equals("invite_friend") && !SKUS[currentItem].equals("rewarded") &&
                    !SKUS[currentItem].equals("coin_default_1") && !SKUS[currentItem].equals("com.priveno1.removeads") && !SKUS[currentItem].equals("coin_default_2")
                    && !SKUS[currentItem].equals("coin_default_3") && !SKUS[currentItem].equals("coin_default_4")))) {
                continue;
            }

            if (resourcesManager.isThirdPartyStoreVersion && SKUS[i] != null) {
                continue;
            }
            // The remove-ads card is hidden once the player is premium.
            if (SKUS[currentItem] != null && SKUS[currentItem].equals("com.priveno1.removeads") && GameActivity.self().mIsPremium)
            {
                continue;
            }

            // Cards are 260 wide at a spacing of 305, which leaves a 45 gap between them.
            Rectangle itemRectangle = new Rectangle(index++ * 305 + offSet, 360, 260, 420, vbom);
            itemRectangle.setColor(Color.BLACK);
            itemRectangle.setAlpha(0.5f);
            entity.attachChild(itemRectangle);

            // If InAppManager has a coefficient other than 1 for this SKU, the pre-sale price is
            // shown in its place. For coin pack 4, that price is then struck through below.
            String itemPrice = price[itemIndices[i]];
            if (InAppManager.getInstance().mapSkuCoefficient.containsKey(SKUS[currentItem])) {
                float coefficient = InAppManager.getInstance().mapSkuCoefficient.get(SKUS[currentItem]).floatValue();
                if (coefficient != 1) {
                    itemPrice = InAppManager.getInstance().mapSkuPreSalePrice.get(SKUS[currentItem]);
                }
            }
            Text priceRect = new Text(itemRectangle.getWidth() / 2, itemRectangle.getHeight() / 8 * 2.2f, resourcesManager.fontBigStore, itemPrice, new TextOptions(HorizontalAlign.CENTER), vbom);
            itemRectangle.attachChild(priceRect);

            // Decorations by SKU: every coin pack gets a glow behind its icon, pack 4 gets a sale
            // tag, a countdown and a strike-through, and pack 2 gets a best tag here and an
            // animated glow on its button later.
            if (SKUS[currentItem] != null) {
                if (SKUS[currentItem].equals("coin_default_1") || SKUS[currentItem].equals("coin_default_2") || SKUS[currentItem].equals("coin_default_3") || SKUS[currentItem].equals("coin_default_4")) {
                    Sprite glowIcon = new Sprite(itemRectangle.getWidth() / 2, itemRectangle.getHeight() / 6 * 3.5f, resourcesManager.glowItemIcon, vbom);
                    itemRectangle.attachChild(glowIcon);
                }
                if (SKUS[currentItem].equals("coin_default_4")) {
                    Sprite sale_tag = new Sprite(10, itemRectangle.getHeight() - 10,resourcesManager.sale_tag_region, vbom);
                    /*Sale tag will show countdown time.*/
                    registerUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));
                    itemRectangle.attachChild(sale_tag);

                }
                else if (SKUS[currentItem].equals("coin_default_2")){
                    Sprite best_tag = new Sprite(10, itemRectangle.getHeight() -10,resourcesManager.best_tag_region, vbom);
                    itemRectangle.attachChild(best_tag);
                }
                if (SKUS[currentItem].equals("coin_default_4")) {
                    Sprite validateStrikethrough = new Sprite(priceRect.getWidth() / 2, priceRect.getHeight() / 2, resourcesManager.strike_through_region, vbom);
                    validateStrikethrough.setScale(1.2f);
                    priceRect.attachChild(validateStrikethrough);
                }
            }

            TiledSprite sprite = new TiledSprite(itemRectangle.getWidth() / 2, itemRectangle.getHeight() / 6 * 3.5f, resourcesManager.storeItemIcon, vbom);
            sprite.setCurrentTileIndex(tileIndexes[itemIndices[i]]);
            int tileIndex = tileIndexes[itemIndices[i]];
            // Tiles 2, 4 and 9 are used by products 2, 3 and 4 and are drawn smaller than the
            // rest.
            if (tileIndex == 2 ||
                    tileIndex == 4 ||
                    tileIndex == 9) {
                sprite.setScale(1.2f);
            } else {
                sprite.setScale(1.4f);
            }
            itemRectangle.attachChild(sprite);

            Text titleText = new Text(itemRectangle.getWidth() / 2, (itemRectangle.getHeight() / 8 * 7) + 5, resourcesManager.fontRegularStore, titles[itemIndices[i]], new TextOptions(HorizontalAlign.CENTER), vbom);
            itemRectangle.attachChild(titleText);

            // Pack 4 uses the sale button, the rewarded product uses the watch-ad button, and
            // every other product uses the standard buy button.
            ITiledTextureRegion buyBtnTextureRegion;
            if (SKUS[currentItem] != null && SKUS[currentItem].equals("coin_default_4")){
                buyBtnTextureRegion = resourcesManager.sale_buy_region;
            }
            /*Watch-ad button for the 'Rewarded' product.*/
            else if (SKUS[currentItem] != null && SKUS[currentItem].equals("rewarded")) {
                buyBtnTextureRegion = resourcesManager.watchAdsStoreButton;
            } else {
                buyBtnTextureRegion = resourcesManager.buy_btn_region;
            }
            // currentItem is a new local in each pass, so each button keeps its own product. A
            // non-null SKU opens an ad or a store purchase, and "invite_friend" does nothing. A
            // null SKU spends coins. For example, with 250 coins, product 1 (200) leaves 50; the
            // new balance is saved, the label counts down, the item's pref key is set and a toast
            // appears.
            ButtonSprite buyButton = new ButtonSprite(itemRectangle.getWidth() / 2, itemRectangle.getHeight() / 8 * 1, buyBtnTextureRegion, vbom) {
                boolean canBuy = false;

                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionDown()) {
                        canBuy = true;
                        buyInTime = true;
                        TimerHandler coolDownTimer = new TimerHandler(0.3f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                buyInTime = false;
                            }
                        });
                        registerUpdateHandler(coolDownTimer);
                    } else if (pSceneTouchEvent.isActionUp() && canBuy && buyInTime) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                        if (resourcesManager.bubble_sound != null) resourcesManager.bubble_sound.play();
                        if (SKUS[currentItem] != null) {

                            if (!SKUS[currentItem].equals("invite_friend")) {
                                if (SKUS[currentItem].equals("rewarded")) {
                                    resourcesManager.activity.showRewardAd( StoreScene.this, "STORE_SCREEN");
                                } else {
                                    resourcesManager.activity.buyItem(SKUS[currentItem]);
                                }
                            }
                        } else {
                            if (coins >= coinsPrice[currentItem]) {
                                coins -= coinsPrice[currentItem];
                                // Saved before updateCoins is called, because updateCoins reloads
                                // the balance from this store and would otherwise count toward the
                                // old value.
                                playGamesPrefUtil.edit().putInt("coinsCollectedGP", coins).apply();
                                // reduce the coins
                                updateCoins(-coinsPrice[currentItem]);
                                // mark item as bought by coins
                                inAppBillingPrefs.edit().putBoolean(sharedPrefsSuccess[currentItem], true).apply();
                                TrackingManager.logFirebaseBuyItem(sharedPrefsSuccess[currentItem]);
                                resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.store_purchase_successfull));
                            } else {
                                // Not enough coins: nothing is deducted or marked, and only a
                                // message is shown.
                                resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.store_purchase_no_coins));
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

            // Only coin pack 4 shows its price on the button. Every other button, coin-priced ones
            // included, is drawn at scale 1.3.
            if (SKUS[currentItem] != null) {
                if (SKUS[currentItem].equals("coin_default_4") || SKUS[currentItem].equals("star")){
                    String price1 = InAppManager.getInstance().mapSkuPrice.get(SKUS[currentItem]);
                    Text priceTxt1 = new Text(buyButton.getWidth() / 2, buyButton.getHeight() / 2, resourcesManager.fontRegularStore, price1, new TextOptions(HorizontalAlign.CENTER), this.vbom);
                    priceTxt1.setScale(0.8f);
                    buyButton.attachChild(priceTxt1);
                }

                if (!SKUS[currentItem].equals("coin_default_4")) buyButton.setScale(1.3f);
                if (SKUS[currentItem].equals("coin_default_2")) {
                    AnimatedSprite animatedSprite = new AnimatedSprite(buyButton.getWidth() / 2, buyButton.getHeight() / 2, resourcesManager.buy_btn_glow_region, vbom);
                    animatedSprite.animate(90);
                    buyButton.attachChild(animatedSprite);
                }

            } else {
                buyButton.setScale(1.3f);
            }

            registerTouchArea(buyButton);
            itemRectangle.attachChild(buyButton);

            // Same left-limit rule as the sale card, now measured from this card's x.
            entityEndX = -(itemRectangle.getX() - 1200 +150);
        }
        // The subscription card appears only outside the third-party build and only for
        // non-premium players. It is 340 wide, and the extra 40 on its x keeps it clear of the
        // previous card. With six cards placed and offSet 180, its x is 6*305 + 40 + 180 = 2050.
        if (!resourcesManager.isThirdPartyStoreVersion && !GameActivity.self().mIsPremium) {
            Rectangle premiumRectangle = new Rectangle(index * 305 + 40 + offSet, 360, 340, 420, vbom);
            premiumRectangle.setColor(Color.BLACK);
            premiumRectangle.setAlpha(0.5f);
            entity.attachChild(premiumRectangle);

            Sprite mainIcon = new Sprite(premiumRectangle.getWidth() / 2, premiumRectangle.getHeight() / 6 * 3.3f, resourcesManager.glowItemIcon, vbom);
            premiumRectangle.attachChild(mainIcon);
            /*Show the countdown time*/
            registerUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));

            Sprite subIcon = new Sprite(premiumRectangle.getWidth() / 3 + 5, premiumRectangle.getHeight() / 6 * 3.3f, resourcesManager.no_ads_sub_icon, vbom);
            subIcon.setScale(0.45f);
            /*Line "30 days"*/
            Sprite daysIcon = new Sprite(premiumRectangle.getWidth() / 3 + subIcon.getWidth() / 2  -15, premiumRectangle.getHeight() / 6 * 3.3f + subIcon.getHeight() * 0.45f/2,resourcesManager.icon_30_days, vbom);
            daysIcon.setScale(0.4f);

            premiumRectangle.attachChild(subIcon);
            premiumRectangle.attachChild(daysIcon);

            Text title2Text = new Text(premiumRectangle.getWidth() / 2, (premiumRectangle.getHeight() / 8 * 7), resourcesManager.fontRegularStore, InAppManager.getInstance().mapSkuToResource.get("removeads_subs"), new TextOptions(HorizontalAlign.CENTER), vbom);
            premiumRectangle.attachChild(title2Text);

            Text titleText = new Text(premiumRectangle.getWidth() / 2, (premiumRectangle.getHeight() / 8 * 2.2f + 18), resourcesManager.fontBigStore, "This is monthly\n auto-renewable subscription", new TextOptions(HorizontalAlign.CENTER), vbom);
            titleText.setScale(0.6f);
            premiumRectangle.attachChild(titleText);


            ITiledTextureRegion buyBtnTextureRegion = resourcesManager.sale_buy_region;
            // Same press, 0.3 s and release rules as the other buy buttons, but it always buys the
            // "removeads_subs" subscription.
            ButtonSprite buyButton = new ButtonSprite(premiumRectangle.getWidth()  / 2, premiumRectangle.getHeight()/ 8 * 1, buyBtnTextureRegion, vbom) {
                boolean canBuy = false;

                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionDown()) {
                        canBuy = true;
                        buyInTime = true;
                        TimerHandler coolDownTimer = new TimerHandler(0.3f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                buyInTime = false;
                            }
                        });
                        registerUpdateHandler(coolDownTimer);
                    } else if (pSceneTouchEvent.isActionUp() && canBuy && buyInTime) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                        if (resourcesManager.bubble_sound != null) resourcesManager.bubble_sound.play();
                        resourcesManager.activity.buyItem("removeads_subs");
                    } else if (pSceneTouchEvent.isActionOutside()) {
                        canBuy = false;
                    } else if (pSceneTouchEvent.isActionCancel()) {
                        canBuy = false;
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };

            String price = InAppManager.getInstance().mapSkuPrice.get("removeads_subs");
            Text priceTxt = new Text(buyButton.getWidth() / 2, buyButton.getHeight() / 2, resourcesManager.fontRegularStore, price, new TextOptions(HorizontalAlign.CENTER), this.vbom);
            priceTxt.setScale(0.8f);
            buyButton.attachChild(priceTxt);

            registerTouchArea(buyButton);
            premiumRectangle.attachChild(buyButton);

            // Uses 200 rather than 150 because this card is wider. From x 2050 the limit is -(2050
            // - 1200 + 200) = -1050.
            entityEndX = -(premiumRectangle.getX() - 1200  + 200);
        }

        // Closes the store on any release and always reports the touch as consumed.
        ButtonSprite cancelButton = new ButtonSprite(1130, 650, resourcesManager.cancel_button_store_region, this.vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("STORE", "CANCEL_BUTTON");
                    closeScene();
                }
                return true;
            }
        };

        // The two store tabs are shown only when the store was not opened from the game or pause
        // scene.
        if (!(parentScene instanceof GameScene) && !(parentScene instanceof PauseScene)) {
            // items/character switch only outside the game and pause scenes
            ButtonSprite itemsButton = new ButtonSprite(480, 650, resourcesManager.sale_buy_region, vbom) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    if (pSceneTouchEvent.isActionUp()) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "ITEMS_BUTTON");
                        // this is the item button
                        setCurrentTileIndex(1);
                    }
                    return true;
                }
            };
            itemsButton.setScale(1.2f);
            Text itemsText = new Text(itemsButton.getWidth()/2,itemsButton.getHeight()/2,resourcesManager.fontRegularStore,"Items Store",new TextOptions(HorizontalAlign.CENTER),vbom);
            itemsText.setScale(0.9f);
            itemsButton.attachChild(itemsText);
            itemsButton.setCurrentTileIndex(1);

            ButtonSprite characterButton = new ButtonSprite(720, 650, resourcesManager.sale_buy_region, vbom) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    if (pSceneTouchEvent.isActionUp()) {
                        TrackingManager.logFirebaseOnClickButton("STORE", "CHARACTER_BUTTON");
                        // go to character shop
                        parentScene.clearChildScene();
                        boolean isRestoreHud = parentScene instanceof GameScene;
                        StoreCharacterScene characterStore = new StoreCharacterScene(camera, resourcesManager, vbom, parentScene, engine, isRestoreHud, 0, null, false, false);
                        // The parent is passed as the new store's listener only if it implements
                        // the interface.
                        if (parentScene instanceof IStoreSceneListener) {
                            characterStore.setStoreSceneListener((IStoreSceneListener) parentScene);
                        }
                        parentScene.setChildScene(characterStore, false, true, true);
                    }
                    return true;
                }
            };
            characterButton.setScale(1.2f);
            Text characterText = new Text(characterButton.getWidth()/2,characterButton.getHeight()/2,resourcesManager.fontRegularStore,"Character",new TextOptions(HorizontalAlign.CENTER),vbom);
            characterText.setScale(0.9f);
            characterButton.attachChild(characterText);

            attachChild(itemsButton);
            attachChild(characterButton);
            registerTouchArea(itemsButton);
            registerTouchArea(characterButton);
        }

        // add cancel button in the end
        attachChild(cancelButton);
        registerTouchArea(cancelButton);
    }

    /**
     * Reloads the balance, then counts the label from coins - deltaPrice toward coins, one step
     * per frame, while it pulses in scale. deltaPrice must not be zero, because
     * Math.abs(deltaPrice) / deltaPrice divides by it. The caller must already have saved the new
     * balance.
     */
    public void updateCoins(int deltaPrice) {
        coins = playGamesPrefUtil.getInt("coinsCollectedGP", 0);
        Log.d(LOG_TAG, "updateCoins: " + deltaPrice);
        coinsTxt.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new ScaleModifier(0.9f, 1.2f, 1f),
                new ScaleModifier(0.9f, 0.8f, 1f)
        )) {
            // These initialisers run when the modifier is created, after coins has been reloaded,
            // so they start from the balance before the change.
            int runningCoin = coins - deltaPrice;
            Random rand = new Random();
            // Step is one hundredth of the change, or ±1 when the change is under 100 in size. For
            // -200 the step is -2, and each frame also adds -1 with chance one half, so the count
            // moves 2 or 3 per frame.
            int step = deltaPrice / 100 == 0 ? Math.abs(deltaPrice) / deltaPrice : deltaPrice /100;

            @Override
            public float onUpdate(float pSecondsElapsed, IEntity pItem) {
                super.onUpdate(pSecondsElapsed, pItem);
                Log.d(LOG_TAG, "updateCoins onUpdate: " + runningCoin);
                runningCoin += step + Math.abs(deltaPrice) / deltaPrice * rand.nextInt(2);
                // The test depends on direction: counting up stops once the running value reaches
                // coins, counting down once it drops to coins. Either way the final value shown is
                // coins, and the modifier removes itself.
                if (deltaPrice > 0) {
                    if (runningCoin >= coins) {
                        coinsTxt.setText(" " + coins);
                        coinsTxt.unregisterEntityModifier(this);
                        return 0;
                    }
                } else if (runningCoin <= coins) {
                    coinsTxt.setText(" " + coins);
                    coinsTxt.unregisterEntityModifier(this);
                    return 0;
                }
                coinsTxt.setText(" " + String.valueOf(runningCoin));
                Log.d(LOG_TAG, "updateCoins onUpdate: " + runningCoin);
                return 0;
            }
        });
    }

    public void setStoreSceneListener(IStoreSceneListener storeSceneListener) {
        this.storeSceneListener = storeSceneListener;
    }

    /**
     * Order matters: the scene is detached and its graphics unloaded first, then the shared flags
     * and audio are reset, then the balance is pushed to a game scene that is still running, and
     * last the listener is notified. The listener is cleared after the call, so a second close
     * does not notify it again.
     */
    void closeScene() {
        parentScene.clearChildScene();
        BinoResourcesManager.getInstance().unLoadStoreGraphics();
        /*unregister the UpdateHandler //Count the time.*/
        unregisterUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));
        /*The store state is closed*/
        resourcesManager.storeOpened = false;
        if (resourcesManager.bubble_sound != null) resourcesManager.bubble_sound.play();
        resourcesManager.storeScene = null;
        if (music != null) music.resume();
        // The game scene gets the balance only if it exists and gameFinishedInApp is false.
        if (BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
            BinoResourcesManager.getInstance().gameScene.coinsCollected = coins;
            BinoResourcesManager.getInstance().gameScene.addToCoin();
            BinoResourcesManager.getInstance().gameScene.updateInAppBillingEvents();
        }
        // Set when opened from the game scene, which moves the HUD away. It is put back at y 0.
        if (restoreHud) {
            camera.getHUD().setY(0);
        }
        if (resourcesManager.isBossFight) {
            // An exception while resuming the boss music is caught and ignored, so closing
            // continues.
            try{
                resourcesManager.bossFightSound.resume();
            }catch (Exception e){}
        }

        if (storeSceneListener != null) {
            storeSceneListener.onStoreSceneClosed();
            storeSceneListener = null;
        }
    }

    /**
     * The bonus amount comes from remote config as a long and is cast to int. It is added to the
     * stored balance first, because updateCoins reads the balance back from that store.
     */
    @Override
    public void onRewardSuccess() {
        int coin = (int) RemoteConfigManager.getLong("reward_bonus_coin");
        PlayGamesPrefUtil pref = PlayGamesPrefUtil.getInstance(act);
        // This local shadows the coins field; the field is brought up to date inside updateCoins.
        int coins = pref.getInt("coinsCollectedGP", 0);
        pref.edit().putInt("coinsCollectedGP", coins + coin).apply();
        updateCoins(coin);
        // show message for the rewarded coins
        resourcesManager.activity.showToastMessage(act.getString(R.string.msg_got_rewarded_coins, coin));
    }

    @Override
    public void onRewardFailed() {

    }

    @Override
    public void onRewardShowFailed() {

    }

    /**
     * Called only from closeScene, at most once per listener that was set.
     */
    public interface IStoreSceneListener {
        void onStoreSceneClosed();
    }
}
