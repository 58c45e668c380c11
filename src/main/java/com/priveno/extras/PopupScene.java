/*
 * Builds a popup scene over a parent scene. When the popup type is the character type, it shows
 * one character from RemoteConfigManager.characterList, picked by
 * resourcesManager.currentCharacterIndex: its name, an animated preview and an action button. What
 * the button says and does depends on the character's status and type: buy with coins, watch
 * rewarded videos, make an in-app purchase, or play. All visuals hang off one Entity that fades
 * in, while touch areas are registered on the scene itself. An unlock saves "status_"+sku as 1 and
 * changeItemToOwnedUI swaps in a play button; closing returns to the main menu by a route that
 * depends on the parent scene's type.
 */
package com.priveno.extras;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.InAppManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.Player;
import com.priveno.scene.GameScene;
import com.priveno.scene.MainMenuScene;
import com.priveno.scene.StoreCharacterScene;
import com.priveno.scene.StoreScene;

import org.andengine.audio.music.Music;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

import util.PlayGamesPrefUtil;
import util.UtilMethod;

public class PopupScene extends Scene {
    public static final String LOG_TAG = "SBG.PopupScene";


    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private Engine engine;
    private Activity activity;

    /**
     * Half the dialog rectangle's size, set in popupCharacter and used to place the close button
     * near the dialog's right edge.
     */
    private float centerX,centerY;
    private Music music;
    public static final byte POPUP_TYPE_CHARACTER=1;
    public static final byte POPUP_TYPE_REWARDED_ITEM=2;

    /**
     * Chosen once in the constructor; createScene reads it to decide which builder runs.
     */
    private byte popupType = 0;

    /**
     * The scene this popup sits on; the close and preview handlers check its runtime type to
     * decide how to leave.
     */
    private Scene parentScene;

    private int currentLevel;
    /**
     * Root container for every visual in the popup. Children are placed relative to it, and it
     * sits at the camera centre, so (0,0) is the middle of the screen.
     */
    final Entity entity = new Entity();
    Handler mHandler=new Handler(Looper.getMainLooper());


   public PopupScene(BoundCamera camera, BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom, Scene parentScene, Engine engine, byte popupType) {
        this.camera=camera;
        this.resourcesManager=resourcesManager;
        this.vbom=vbom;
        this.parentScene=parentScene;
        this.engine=engine;
        this.popupType=popupType;
        this.activity=resourcesManager.activity;
        // Content is built as soon as the fields are set, so every field above must be assigned
        // before this call.
        createScene();
    }

    public void createScene() {
        switch (popupType){
            case POPUP_TYPE_CHARACTER:
                popupCharacter();
                break;
            case POPUP_TYPE_REWARDED_ITEM:
                popupRewardedItems();
                break;
        }
    }

    public void popupCharacter() {
        setBackgroundEnabled(false);
        // The index must be a valid position in characterList; this lookup fails if it is not.
        final CharacterItem characterItem=RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);

        entity.setPosition(camera.getCenterX(), camera.getCenterY());
        // Starts transparent so the AlphaModifier registered at the end can fade it from 0 to 1.
        entity.setAlpha(0);

        Sprite background = new Sprite(0, 0, 1200, 704, resourcesManager.popup_background, vbom);
        entity.attachChild(background);
        centerX=resourcesManager.dialogRectWidth / 2f;
        centerY=resourcesManager.dialogRectHeight / 2f;
        // Attached after the background so this half-transparent black rectangle is drawn over it
        // and dims it.
        Rectangle r = new Rectangle(0, 0, resourcesManager.dialogRectWidth, resourcesManager.dialogRectHeight, vbom);
        r.setColor(Color.BLACK);
        r.setAlpha(0.5f);
        entity.attachChild(r);

        // Sits 285 units above the popup centre and is scaled by 1.3 to act as the title.
        Text titleText=new Text(0, 285, resourcesManager.fontRegularInGame, characterItem.name, new TextOptions(HorizontalAlign.CENTER), vbom);
        titleText.setColor(Color.WHITE);
        titleText.setScale(1.3f);
        entity.attachChild(titleText);



        ButtonSprite close_button=new ButtonSprite(centerX-50,300, resourcesManager.close_button, vbom){
            @Override
            public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // On release the popup is unloaded and the character index is reset to 0. A
                // MainMenuScene parent only drops this child and rebuilds its button. Any other
                // parent makes the menu scene load; a GameScene parent is unloaded first and its
                // game graphics are freed.
                if(pTouchEvent.isActionUp()){
                    try{
                        TrackingManager.logFirebaseOnClickButton("POPUP", "CLOSE");
                        resourcesManager.unloadScene(PopupScene.this);
                        resourcesManager.currentCharacterIndex=0;
                        if(parentScene instanceof MainMenuScene){
                            parentScene.clearChildScene();
                            ((MainMenuScene)parentScene).setActionButton();
                        }else {
                            if (parentScene instanceof GameScene) {
                                parentScene.clearChildScene();
                                ((GameScene) parentScene).unloadScene();
                                resourcesManager.unLoadGameGraphics();
                            }
                            SceneManager.getInstance().loadMenuSceneFromPopup(engine);
                        }
                    }catch (Exception e){}
                }else if(pTouchEvent.isActionDown()){
                    // Press only plays the click sound; every action waits for the release.
                    if(resourcesManager.bubble_sound!=null) resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        // Drawn before the info text and buttons are attached, so those are layered above the
        // preview.
        drawCharacter(characterItem);

        // Must exist before setActionButton runs, because that method rewrites this text for
        // characters that are already owned.
        infoText=new Text(0,-50, resourcesManager.fontRegularInGame,"Do you want to \nown this character", new TextOptions(HorizontalAlign.CENTER), vbom);

        setActionButton();

        entity.attachChild(infoText);
        entity.attachChild(close_button);


        registerTouchArea(close_button);
        // Binds each gesture to the area pressed at action-down, so the release reaches the same
        // button even if the finger moves.
        setTouchAreaBindingOnActionDownEnabled(true);

        attachChild(entity);

        // A one-second fade of the root entity from alpha 0 to 1.
        entity.registerEntityModifier(new AlphaModifier(1f, 0, 1f));
        resourcesManager.activity.showBanner();

    }

    AnimatedSprite character;
    Text infoText;
    ButtonSprite actionButton;
    Text actionText;

    /**
     * Builds the action button for the current character. The label comes from status and type: a
     * coin price for type 2, videos watched over videos needed for type 1, an empty label for
     * other types, and "Play Now" once the character is owned. The click handler follows the same
     * branches.
     */
    public void setActionButton() {
        Log.d(LOG_TAG, "setPlayButton: resourcesManager.currentCharacterIndex: "+resourcesManager.currentCharacterIndex);
        final CharacterItem characterItem=RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);

        ITiledTextureRegion actionButtonTextureRegion=resourcesManager.popup_action_button;
        Log.d(LOG_TAG, "setActionButton Pay Action: CHAR_STATUS_LOCK");
        String textPrice;
        ITextureRegion iconRegion=null;
        float iconWidth=1f,iconHeight=1f;
        // status 1: the character is already owned
        if(characterItem.status!=1){
            if(characterItem.type==2) {
                // Prints the price with no decimals; for example, a price of 250.0 shows as "250".
                textPrice = String.format("%.0f", characterItem.price);
                iconRegion=resourcesManager.coin_icon_region;
                iconWidth=0.8f;
                iconHeight=0.8f;
            }else if(characterItem.type==1) {
                // extraData holds the number of videos watched; with extraData "2" and price 5.0
                // the label reads "2/5".
                textPrice = characterItem.extraData+"/"+ String.format("%.0f", characterItem.price);
                iconRegion=resourcesManager.rewarded_icon;
                iconWidth=0.5f;
                iconHeight=0.6f;
            }else {
                textPrice = "";
            }
        }else{
            // Writes to infoText, so popupCharacter has to create it before calling this method.
            infoText.setText("You've own \nthis character");
            textPrice = "Play Now";
        }


        actionButton=new ButtonSprite(0, -180, actionButtonTextureRegion, vbom){
            @Override
            public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pTouchEvent.isActionUp()){
                    Log.d(LOG_TAG, "setPlayButton: Click Action Button");
                    if(characterItem.status!=1){
                        if(characterItem.type==2) {
                            buyCharacterByCoin(characterItem);
                        }
                        else if(characterItem.type==1) {
                            // Only a completed reward moves progress forward; both failure
                            // callbacks just show a toast.
                            resourcesManager.activity.showRewardAd(new GameActivity.OnGameRewardListener() {
                                @Override
                                public void onRewardSuccess() {
                                    rewardedProcess(characterItem);
                                }

                                @Override
                                public void onRewardFailed() {
                                    UtilMethod.showToastMessage(activity,"The video rewarded is not available");
                                }

                                @Override
                                public void onRewardShowFailed() {
                                    UtilMethod.showToastMessage(activity,"The video rewarded is not available");
                                }
                            }, AdsManager.RewardedPosition.R_Shop_Char.name());

                        }
                        else{
                            // Types other than 1 and 2 go through an in-app purchase keyed by sku.
                            // Success marks the character owned in memory and in prefs, then swaps
                            // the button.
                            GameActivity.self().buyItem(characterItem.sku, new InAppManager.IPurchaseCallback() {
                                @Override
                                public void onPurchaseSuccess() {
                                    characterItem.status=1;
                                    SharedPrefsManager.getInstance().putInt ("status_" + characterItem.sku, 1);
                                    changeItemToOwnedUI(characterItem);
                                    UtilMethod.showToastMessage(activity,"You now own this character");
                                }
                            });
                        }
                    }else{
                        // An owned character becomes the active one, stored as a byte, and level
                        // select opens.
                        resourcesManager.currentCharacterIndex=(byte) characterItem.index;
                        SceneManager.getInstance().loadLevelSelectScene(engine);
                    }

                }else if(pTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound!=null) resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        // Stretches the button unevenly; the label below is scaled by the inverse of this.
        actionButton.setScale(1.5f,1.8f);

        // The placeholder sets the label's character capacity, so a video count that gains a digit
        // still fits when rewardedProcess rewrites it.
        actionText=new Text(actionButton.getWidth()/2, actionButton.getHeight()/2, resourcesManager.fontRegularInGame,"0000000000", new TextOptions(HorizontalAlign.CENTER), vbom);
        actionText.setText(textPrice);
        // 1/1.5 and 1/1.8 cancel the parent button's scale, so the label keeps the font's own
        // size.
        actionText.setScale(0.6666667f, 0.5555556f);

        if(iconRegion!=null) {
            // The icon sits 40 units in from the button's right edge, and the label moves 20 units
            // left to make room for it.
            Sprite icon = new Sprite(actionButton.getWidth() - 40,
                    actionButton.getHeight() / 2, iconRegion, vbom);
            icon.setScale(iconWidth, iconHeight);

            actionButton.attachChild(icon);
            actionText.setX(actionButton.getWidth()/2-20);
        }

        actionButton.attachChild(actionText);

        entity.attachChild(actionButton);
        // The button is its own touch area; changeItemToOwnedUI has to unregister it before it
        // replaces the button.
        registerTouchArea(actionButton);
    }

    /**
     * Adds one rewarded view to a counter saved per sku. For example, with price 5 and a stored
     * count of 3, the count becomes 4, the label reads "4/5" and the toast asks for 1 more video;
     * the fifth view unlocks the character.
     */
    private void rewardedProcess(CharacterItem characterItem){
        int videoCount= SharedPrefsManager.getInstance().getInt ("video_count_char_" + characterItem.sku)+1;
        Log.d(LOG_TAG, "rewardedProcess videoCount & extraData: "+videoCount+" & "+characterItem.extraData);
        // Kept in step with the saved count so the label built below uses the new number.
        characterItem.extraData=String.valueOf(videoCount);

        SharedPrefsManager.getInstance().putInt ("video_count_char_" + characterItem.sku,videoCount);

        // The int count is compared with the float price, so a price of 5.0 unlocks on the fifth
        // view.
        if(videoCount>=characterItem.price){
            UtilMethod.showToastMessage(activity,"You own this character");
            characterItem.status=1;
            SharedPrefsManager.getInstance().putInt ("status_" + characterItem.sku, 1);
            changeItemToOwnedUI(characterItem);

            UtilMethod.showToastMessage(activity,"You have already own this character");
        }else{
            try {
                // Statuses 3 and 4 go up by one in memory, while the status written to prefs here
                // is 4 for any status.
                if(characterItem.status==3||characterItem.status==4)
                    characterItem.status++;
                SharedPrefsManager.getInstance().putInt ("status_" + characterItem.sku, 4);

                // The price is cast to int, so any fraction is dropped before the remaining count
                // is worked out.
                int vNeedWatch=(int) characterItem.price-videoCount;
                String textPrice = characterItem.extraData+"/"+ String.format("%.0f", characterItem.price);

                actionText.setText(textPrice);

                UtilMethod.showToastMessage(activity,"You have need watch "+vNeedWatch+
                        " videos more to own this character");
                Log.d(LOG_TAG, "rewardedProcess extraData & textPrice: "+
                        characterItem.extraData+" & "+actionText.getText());

            }catch (Exception ex){
                Log.d(LOG_TAG, "rewardedProcess Exception: "+ex);
            }

        }

    }

    /**
     * The coin balance comes from the "coinsCollectedGP" pref, which is 0 when missing. For
     * example, 300 coins and a price of 250 leave 50, and the result is cast back to int for
     * saving. A shortfall changes nothing and only shows a toast.
     */
    public void buyCharacterByCoin(CharacterItem characterItem) {
        float myCoins=PlayGamesPrefUtil.getInstance(activity).getInt ("coinsCollectedGP",0);
        if(myCoins>=characterItem.price){// mua character
            characterItem.status=1;
            myCoins=myCoins-characterItem.price;
            PlayGamesPrefUtil.getInstance(activity).edit().putInt("coinsCollectedGP", (int)myCoins).apply();
            SharedPrefsManager.getInstance().putInt ("status_" + characterItem.sku, 1);

            changeItemToOwnedUI(characterItem);
            UtilMethod.showToastMessage(activity,"You have already own this character");
        }else{// k du coin
            UtilMethod.showToastMessage(activity,"You don't have enough coins to buy this character :( ");
        }
    }

    /**
     * Replaces the current action button with a play button. The old button is unregistered and
     * detached first, so it no longer gets touches or draws under the new one.
     */
    public void changeItemToOwnedUI(final CharacterItem characterItem){
        if(actionButton!=null){
            unregisterTouchArea(actionButton);
            entity.detachChild(actionButton);
        }
        actionButton=new ButtonSprite(0, -180, resourcesManager.popup_action_button, vbom){
            // Set only by a press on this button and cleared by outside or cancel events, so a
            // release fires only after a press that started here.
            boolean canBuy=false;
            @Override
            public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound!=null) resourcesManager.bubble_sound.play();
                    canBuy=true;
                }else if(pTouchEvent.isActionUp()&&canBuy){
                    TrackingManager.logFirebaseOnClickButton("STORE", "BUY_BUTTON");
                    Log.d(LOG_TAG, "actionButton - click event: Try Playing: CHAR_STATUS_VIDEO_PLAYABLE");
                    resourcesManager.currentCharacterIndex=(byte) characterItem.index;
                    SceneManager.getInstance().loadLevelSelectScene(engine);

                }else if(pTouchEvent.isActionOutside()){
                    canBuy=false;
                }else if(pTouchEvent.isActionCancel()){
                    canBuy=false;
                }
                return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        actionButton.setScale(1.5f,1.8f);

        actionText=new Text(actionButton.getWidth()/2, actionButton.getHeight()/2,
                resourcesManager.fontRegularInGame, "Play Now", new TextOptions(HorizontalAlign.CENTER), vbom);
        actionText.setScale(0.6666667f, 0.5555556f);
        // Both paths to ownership, coins and rewarded videos, update the info text here.
        infoText.setText("You've already \nown this character");

        actionButton.attachChild(actionText);
        entity.attachChild(actionButton);
        registerTouchArea(actionButton);
    }



    /**
     * Only one preview exists at a time; any earlier sprite is detached before the new one is
     * made. The position is the entity's own size halved plus 125 upward, which puts it above the
     * info text at -50 and the button at -180.
     */
    private void drawCharacter(CharacterItem characterItem){
        float posX=entity.getWidth()/2;
        float posY=entity.getHeight()/2+125;
        if(character!=null) entity.detachChild(character);
        character=new AnimatedSprite(posX,posY, resourcesManager.player_regions.get(characterItem.indexSkin), vbom){
            @Override
            public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Release unloads the popup and swaps booster graphics for store graphics. It then
                // opens a character store as a child of this popup, passing along the parent as
                // listener when the parent implements IStoreSceneListener.
                if(pTouchEvent.isActionUp()){
                    TrackingManager.logFirebaseOnClickButton("STORE", "CHARACTER_BUTTON");
                    resourcesManager.unloadScene(PopupScene.this);
                    resourcesManager.unLoadBoosterGraphics();
                    resourcesManager.loadStoreGraphics();
                    StoreCharacterScene storeCharacterScene=new StoreCharacterScene(camera, resourcesManager, vbom, parentScene, engine,false, 0,null, false,false);
                    if(parentScene instanceof  StoreScene.IStoreSceneListener){
                        storeCharacterScene.setStoreSceneListener((StoreScene.IStoreSceneListener) parentScene);
                    }
                    setChildScene(storeCharacterScene);
                }else if(pTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound!=null) resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        // Enlarged 1.8 times so the preview fills the top of the dialog.
        character.setScale(1.8f);

        // Loops the animation using Player.poweredSwimDurations as the frame durations.
        character.animate(Player.poweredSwimDurations);
        registerTouchArea(character);
        entity.attachChild(character);
    }

    private void createBackground(){
        try{
            // (600, 352) is the centre of the 1200 by 704 sprite, so its corner lines up with the
            // entity origin.
            entity.attachChild(new Sprite(600, 352, 1200, 704, resourcesManager.popup_background, vbom){
                @Override
                protected void preDraw(GLState pGLState, Camera pCamera) {
                    super.preDraw(pGLState, pCamera);
                    // Alpha is reset to 1 on every draw, so fades or other alpha changes never
                    // leave this sprite see-through.
                    setAlpha(1f);
                    pGLState.enableDither();
                }
            });
        }catch (Exception e){
            System.exit(0);
        }
    }

    private void popupRewardedItems(){
    }
}
