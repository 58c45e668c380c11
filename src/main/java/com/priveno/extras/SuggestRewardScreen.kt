/*
 * Builds and runs a popup that offers coins for watching a rewarded video: a translucent black
 * panel holding a title, a coin image, optional event decorations, two buttons and looping star
 * effects. The constructor does everything. It builds the children, attaches the buttons, then
 * calls display, which grows the panel in after a delay and centres the popup on the camera. The
 * claim button passes this object to the activity's showRewardAd as the reward listener, so the
 * result comes back through onRewardSuccess, onRewardFailed or onRewardShowFailed. The close path
 * and the success path both clear "isNewDay", unload the suggest graphics and ask the main menu
 * scene to show its sale popup.
 */
package com.priveno.extras

import com.priveno.base.PopupScene
import com.priveno.jungleboyadventure.GameActivity
import com.priveno.jungleboyadventure.R
import com.priveno.manager.RemoteConfigManager
import com.priveno.manager.BinoResourcesManager
import com.priveno.manager.SceneManager
import com.priveno.manager.SharedPrefsManager
import com.priveno.manager.TrackingManager
import com.priveno.scene.MainMenuScene
import java.util.Random
import org.andengine.engine.camera.Camera
import org.andengine.entity.IEntity
import org.andengine.entity.modifier.DelayModifier
import org.andengine.entity.modifier.IEntityModifier
import org.andengine.entity.modifier.LoopEntityModifier
import org.andengine.entity.modifier.RotationByModifier
import org.andengine.entity.modifier.ScaleModifier
import org.andengine.entity.modifier.SequenceEntityModifier
import org.andengine.entity.primitive.Rectangle
import org.andengine.entity.scene.Scene
import org.andengine.entity.scene.menu.MenuScene
import org.andengine.entity.sprite.AnimatedSprite
import org.andengine.entity.sprite.ButtonSprite
import org.andengine.entity.sprite.Sprite
import org.andengine.entity.text.Text
import org.andengine.entity.text.TextOptions
import org.andengine.input.touch.TouchEvent
import org.andengine.opengl.vbo.VertexBufferObjectManager
import org.andengine.util.adt.align.HorizontalAlign
import org.andengine.util.adt.color.Color
import org.andengine.util.modifier.IModifier
import util.PlayGamesPrefUtil

/*
Popup offering the user bonus coins for watching a rewarded video ad
 */
class SuggestRewardScreen(
    var pSpriteVertexBufferObject: VertexBufferObjectManager,
    var scene: Scene,
    var menuScene: MenuScene
) : PopupScene(scene),
    GameActivity.OnGameRewardListener {
    /**
     * Vertical anchor for the panel's contents; the title, coin image and buttons are all placed
     * at offsets from it.
     */
    private var centerY = 430f
    private val resourcesManager = BinoResourcesManager.getInstance()
    /**
     * Assigned first thing in init and parent of the panel content, so the scale-in in display
     * animates all of it except the stars.
     */
    private lateinit var rect : Rectangle

    private val rectwidth = resourcesManager.dialogRectWidth
    private val rectheight = resourcesManager.dialogRectHeight

    /**
     * Horizontal middle of the panel, used as the x anchor for children attached to rect.
     */
    private val centerX = rectwidth/2

    init {

        setBackgroundEnabled(false)

        // Keeps a press that starts on a button bound to that button until release.
        setTouchAreaBindingOnActionDownEnabled(true)

        rect = Rectangle(
            0f,
            0f,
            rectwidth,
            rectheight,
            pSpriteVertexBufferObject
        )
        rect.setColor(Color.BLACK)
        // Partly transparent, so the scene behind stays visible around the panel content.
        rect.alpha = 0.7f
        attachChild(rect)

        // Event decorations appear only when the remote flag is true and both textures are loaded;
        // if either is null, neither is drawn.
        if (RemoteConfigManager.getBoolean("is_event")) {

            if (BinoResourcesManager.getInstance().webLayoutSuggest1 != null && BinoResourcesManager.getInstance().webLayoutSuggest2 != null) {
                Sprite(
                    centerX - 182,
                    centerY + 305,
                    BinoResourcesManager.getInstance().webLayoutSuggest1,
                    pSpriteVertexBufferObject
                ).run {
                    setScale(0.5f)
                    setAlpha(0.5f)
                    rect.attachChild(this)
                }
                Sprite(
                    centerX + 270,
                    centerY - 238,
                    BinoResourcesManager.getInstance().webLayoutSuggest2,
                    pSpriteVertexBufferObject
                ).run {
                    setScale(0.5f)
                    setAlpha(0.5f)
                    rect.attachChild(this)
                }
            }
        }

        // Six star positions, relative to the popup's origin. The loop walks starX's indices, so
        // starY must be at least as long.
        val starX = floatArrayOf(100f, 0f, -180f, 150f, -103f, 50f)
        // Example: star 2 sits at (-180, 30) from the popup's own origin, not from rect.
        val starY = floatArrayOf(100f, 0f, 30f, -120f, -75f, 70f)

        val title  = BinoResourcesManager.getInstance().activity.getString(R.string.suggest_dialog_title)
        // Placed a quarter of the dialog height above centerY.
        Text(
            centerX,
            centerY + rectheight/4,
            resourcesManager.fontRegularMain,
            title,
            TextOptions(HorizontalAlign.CENTER),
            pSpriteVertexBufferObject
        ).run {
            color = Color(1f, 1f, 0.375f)
            rect.attachChild(this)
        }

        // The explicit 191 by 125 size overrides the texture region's own size.
        val coinSprite = Sprite(centerX,(centerY + 50f),  191f, 125f, resourcesManager.coins_fifty,pSpriteVertexBufferObject)
        rect.attachChild(coinSprite)

        // Star animation
        for (i in starX.indices) {
            val star =
                AnimatedSprite(
                    starX[i],
                    starY[i],
                    resourcesManager.menu_big_effects_region,
                    pSpriteVertexBufferObject
                )
            // Starts invisible; the pulse below is what makes each star appear.
            star.setScale(0f)
            val r = Random()
            // Random values are drawn once, so each star repeats the same delay on every loop. The
            // delay is (1 or 2) times a value in [1, 2), e.g. nextInt 1 and nextFloat 0.5 give 2 ×
            // 1.5 = 3 s. The star then grows to 0.9 and shrinks back to 0, 0.6 s each way.
            val pulse = SequenceEntityModifier(
                DelayModifier(((r.nextInt(2) + 1).toFloat() * (1f + r.nextFloat()))),
                ScaleModifier(0.6f, 0f, 0.9f),
                ScaleModifier(0.6f, 0.9f, 0f,
                    object : IEntityModifier.IEntityModifierListener {
                        override fun onModifierStarted(pModifier: IModifier<IEntity>?, pItem: IEntity?) {
                        }

                        override fun onModifierFinished(pModifier: IModifier<IEntity>?, pItem: IEntity?) {
                        }
                    }
                )
            )
            // Turns by 1 to just under 3 degrees every 0.06 s. Looped, e.g. 2.5 degrees gives
            // about 41.7 degrees per second.
            val spin = RotationByModifier(0.06f, (1 + r.nextInt(2)).toFloat() + r.nextFloat())
            star.registerEntityModifier(LoopEntityModifier(spin))
            star.registerEntityModifier(LoopEntityModifier(pulse))
            // Attached to the popup rather than rect, so stars skip the panel's delayed scale-in
            // and show even while rect is still at scale 0.
            attachChild(star)
        }

        // Must run after rect exists, because both buttons are attached to it.
        attachButtons(resourcesManager, scene)
        display(scene, resourcesManager.camera,menuScene)
    }


    private fun attachButtons(rmanager: BinoResourcesManager, scene: Scene) {

        // Three eighths of the width right of centre, e.g. width 800 gives 400 + 300 = 700.
        val btnX =  centerX + rectwidth / 8 * 3

        // Half the height above centerY, pulled back 160 so the button stays inside the panel.
        val btnY = centerY +  rectheight / 2 - 160

        val btnClose =
            object : ButtonSprite(
                btnX,
                btnY,
                rmanager.cancel_button_suggest_region,
                pSpriteVertexBufferObject
            ) {
                override fun onAreaTouched(
                    pSceneTouchEvent: TouchEvent,
                    pTouchAreaLocalX: Float,
                    pTouchAreaLocalY: Float
                ): Boolean {
                    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)
                    // Only a release closes the popup. Every other event is consumed, with a sound
                    // on press.
                    return if (pSceneTouchEvent.isActionUp()) {
                        SharedPrefsManager.getInstance().putBoolean("isNewDay",false)
                        TrackingManager.logFirebaseOnClickButton("SUGGEST_REWARD","CLOSE_BUTTON")
                        resourcesManager.unLoadSuggestGraphics()
                        // Removes the child scene from the main menu before the sale popup is
                        // requested.
                        resourcesManager.mainMenuScene.clearChildScene()
                        resourcesManager.mainMenuScene.showPopupSale()
                        true
                    } else {
                        if (pSceneTouchEvent.isActionDown()) {
                            if (BinoResourcesManager.getInstance().bubble_sound != null) {
                                BinoResourcesManager.getInstance().bubble_sound.play()
                            }
                        }
                        // Returning true for moves as well keeps those events from reaching
                        // anything behind the button.
                        true
                    }
                }
            }
        rect.attachChild(btnClose)
        registerTouchArea(btnClose)

        val playBtn = object : ButtonSprite(
            centerX,
            centerY - 100,
            rmanager.claim_video_button_region,
            pSpriteVertexBufferObject
        ) {
            override fun onAreaTouched(
                pSceneTouchEvent: TouchEvent,
                pTouchAreaLocalX: Float,
                pTouchAreaLocalY: Float
            ): Boolean {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)
                // The release starts the ad and restores the normal size that was enlarged on
                // press.
                return if (pSceneTouchEvent.isActionUp()) {
                    showRewardVideo()
                    TrackingManager.logFirebaseOnClickButton("SUGGEST_REWARD","CLAIM_BUTTON")
                    setScale(1f)
                    true
                } else {
                    if (pSceneTouchEvent.isActionDown()) {
                        if (BinoResourcesManager.getInstance().bubble_sound != null) {
                            BinoResourcesManager.getInstance().bubble_sound.play()
                        }
                        // Press feedback; the scale returns to 1 on release.
                        setScale(1.1f)
                    }
                    true
                }
            }
        }
        rect.attachChild(playBtn)
        registerTouchArea(playBtn)
    }

    fun display(scene: Scene, camera: Camera, menuScene: MenuScene) {
        scene.setTouchAreaBindingOnActionDownEnabled(true)
        // Removes the camera's HUD and stops it following any entity while the popup is shown.
        camera.setHUD(null)
        camera.setChaseEntity(null)
        // The panel starts collapsed, waits 1 s, then grows to full size over 0.5 s.
        rect.setScale(0f)
        val se = SequenceEntityModifier(
            DelayModifier(1f),
            ScaleModifier(0.5f, 0f, 1f)
        )
        rect.registerEntityModifier(se)
        // Offset 20 units from the camera centre on the y axis.
        this.setPosition(camera.centerX, camera.centerY + 20)

    }

    // Show ad for reward
    private fun showRewardVideo(){
        // Passing this registers the popup as the listener that receives one of the three reward
        // callbacks.
        resourcesManager.activity.showRewardAd(this,"SUGGEST_REWARD_SCREEN")
    }

    //on reward success
    override fun onRewardSuccess() {

        // The amount comes from remote config as a Long and is narrowed to Int.
        val rewardCoin = RemoteConfigManager.getLong("reward_bonus_coin").toInt()

        val pref: PlayGamesPrefUtil = PlayGamesPrefUtil.getInstance(resourcesManager.activity)
        // Read-modify-write with a default of 0, e.g. a stored 120 plus a reward of 50 stores 170.
        val coinsCollectedGP = pref.getInt("coinsCollectedGP", 0)
        pref.edit().putInt("coinsCollectedGP", coinsCollectedGP + rewardCoin).apply()
        // Runs after the new total is written, so a refreshed display can show it.
        updateCoins()

        resourcesManager.activity.showToastMessage(
            resourcesManager.activity.getString(
                R.string.msg_got_rewarded_coins,
                rewardCoin
            )
        )

        // Same cleanup as the close button, except the main menu's child scene is not cleared
        // here; updateCoins has just set menuScene as the child scene.
        SharedPrefsManager.getInstance().putBoolean("isNewDay",false)
        resourcesManager.unLoadSuggestGraphics()
        resourcesManager.mainMenuScene.showPopupSale()
    }

    //on reward failed
    override fun onRewardFailed() {
        // Only a message is shown; the popup stays open, so the claim button can be pressed again.
        resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_rewarded_video_not_available))
    }

    //on reward show failed
    override fun onRewardShowFailed() {
        // A failure to show the ad gives the same message as a failed reward.
        resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_rewarded_video_not_available))
    }

    //update Coins
    private fun updateCoins(){
        // The coin display is refreshed only when the host scene is a MainMenuScene; other scene
        // types skip it.
        if (scene is MainMenuScene) {
            (scene as MainMenuScene).updateCoins()
        }
        // Sets menuScene as the child scene of scene, replacing whatever child scene it had.
        scene.setChildScene(menuScene)
    }

    /**
     * Reports POPUP_SUGGEST_REWARD as this popup's type to SceneManager.
     */
    override fun getPopupType(): SceneManager.PopupType {
        return SceneManager.PopupType.POPUP_SUGGEST_REWARD
    }

}
