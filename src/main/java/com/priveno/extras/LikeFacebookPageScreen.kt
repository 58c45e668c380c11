/*
 * Builds a modal dialog scene that invites the player to like a Facebook page and can open that
 * page. The constructor reads layout sizes from the shared BinoResourcesManager, draws a
 * translucent black panel with a title chosen by a stored reward flag, adds an animated glow and
 * sparkle group, wires two buttons, then positions itself at the camera centre. The parent scene
 * and menu scene passed in are kept so that either button can set the parent's child scene back to
 * the menu. Opening the page chooses an app link or a web URL, pauses the game, and starts a view
 * intent through the companion helper.
 */
package com.priveno.extras

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import com.priveno.jungleboyadventure.GameActivity
import com.priveno.jungleboyadventure.R
import com.priveno.manager.BinoResourcesManager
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

class LikeFacebookPageScreen(
    var pSpriteVertexBufferObject: VertexBufferObjectManager,
    var scene: Scene,
    var menuScene: MenuScene
) : Scene() {
    val FANPAGE_ID = "YOUR_FACEBOOK_PAGE_ID"
    /**
     * Used when the Facebook app is missing or disabled.
     */
    val FANPAGE_URL_WEB = "https://www.facebook.com/examplefanpage"
    private val resourcesManager: BinoResourcesManager
    private val rectwidth: Float
    private val rectheight: Float
    private val centerX: Float
    private val centerY: Float
    private val rect: Rectangle

    init {
        resourcesManager = BinoResourcesManager.getInstance()
        rectwidth = resourcesManager.dialogRectWidth
        rectheight = resourcesManager.dialogRectHeight
        // Children of rect are placed in rect coordinates, so the horizontal centre is half the
        // width, while the vertical anchor is fixed at 400 whatever the height.
        centerX = rectwidth / 2
        centerY = 400f
        rect = Rectangle(0f, 0f, rectwidth, rectheight, pSpriteVertexBufferObject)
        setBackgroundEnabled(false)
        setTouchAreaBindingOnActionDownEnabled(true)
        rect.setColor(Color.BLACK)
        rect.setAlpha(0.7f)
        // Attached before the glow and sparkle sprites, so they draw over the dimmed panel.
        attachChild(rect)
        // The title depends on whether this flag is already true; nothing in this class sets it.
        val hasReceivedReward = PlayGamesPrefUtil.getInstance(resourcesManager.activity).getBoolean("has_receive_fanpage_reward", false)
        val likeFbPageDialogTitle: String = if (!hasReceivedReward) {
            BinoResourcesManager.getInstance().activity.getString(R.string.like_pagefb_dialog_title)
        } else {
            BinoResourcesManager.getInstance().activity.getString(R.string.like_pagefb_dialog_title_no_reward)
        }
        // With rectheight 800, the title sits at y = 400 + 224 = 624.
        val txtTitle = Text(
            centerX, centerY + rectheight * 0.28f,
            resourcesManager.fontRegularOption,
            likeFbPageDialogTitle,
            TextOptions(HorizontalAlign.CENTER),
            pSpriteVertexBufferObject
        )
        txtTitle.color = Color(1f, 1f, 0.375f)
        rect.attachChild(txtTitle)


        attachMarie()
        attachButtons()
        // Must run last, after every child exists; the camera must be non-null here or the !!
        // throws.
        display(scene, resourcesManager.camera!!, menuScene)
    }

    private fun attachMarie() {
        // Attached to this scene rather than to rect, so its offsets are relative to the dialog's
        // own position.
        val glowEffectSprite = AnimatedSprite(
            0f, -20f, 300f, 300f,
            resourcesManager.glow_effect_1,
            pSpriteVertexBufferObject
        )
        run {
            val random = Random()
            // Rotates continuously: every 0.06 s it turns by a random amount fixed once in [1, 3)
            // degrees, because nextInt(2) gives 0 or 1, plus 1, plus a fraction in [0, 1).
            glowEffectSprite.registerEntityModifier(
                LoopEntityModifier(
                    RotationByModifier(
                        0.06f, (random.nextInt(2) + 1 + random.nextFloat())
                    )
                )
            )
        }
        attachChild(glowEffectSprite)
        val marioWithGiftSprite = Sprite(
            0f, -20f, 256f, 256f,
            resourcesManager.mario_with_gift,
            pSpriteVertexBufferObject
        )
        attachChild(marioWithGiftSprite)
        //Begin - Mario effects
        val marioEffectX = floatArrayOf(100f, 0f, -180f, 150f, -103f, 50f)
        val marioEffectY = floatArrayOf(100f, 0f, 30f, -120f, -75f, 70f)
        for (i in 0..5) {
            val MarioEffectsSprite = AnimatedSprite(
                marioEffectX[i],
                marioEffectY[i],
                resourcesManager.menu_big_effects_region,
                pSpriteVertexBufferObject
            )
            // Starting at scale 0 keeps each sparkle hidden until its first delay ends.
            MarioEffectsSprite.setScale(0f)
            val random = Random()
            // This listener has empty callbacks, so the final scale-down step triggers no action.
            val listener = object : IEntityModifier.IEntityModifierListener {
                override fun onModifierStarted(pModifier: IModifier<IEntity>?, pItem: IEntity?) {
                }

                override fun onModifierFinished(pModifier: IModifier<IEntity>?, pItem: IEntity?) {
                }
            }
            // Each loop waits a random delay, then grows the sparkle from 0 to 0.9 in 0.6 s and
            // shrinks it back in 0.6 s. The delay is (1 or 2) × [1, 2), so it falls in [1, 4)
            // seconds and is fixed when the modifier is built.
            MarioEffectsSprite.registerEntityModifier(
                LoopEntityModifier(
                    SequenceEntityModifier(
                        DelayModifier(
                            (random.nextInt(2) + 1).toFloat() * (random.nextFloat() + 1)
                        ),
                        ScaleModifier(0.6f, 0f, 0.9f),
                        ScaleModifier(0.6f, 0.9f, 0f, listener)
                    )
                )
            )
            attachChild(MarioEffectsSprite)
        }
        //End - Mario effects
    }

    private fun attachButtons() {
        // With rectwidth 480, x = 240 + 180 = 420, near the panel's right edge; y is 130 below the
        // panel's top half-height.
        val button_close = object : ButtonSprite(
            centerX + rectwidth / 8 * 3,
            centerY + rectheight / 2 - 130,
            resourcesManager.cancel_button_option_region,
            pSpriteVertexBufferObject
        ) {
            override fun onAreaTouched(
                pSceneTouchEvent: TouchEvent,
                pTouchAreaLocalX: Float,
                pTouchAreaLocalY: Float
            ): Boolean {
                // Calling super first lets ButtonSprite update its pressed state before this code
                // handles the event.
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)
                if (pSceneTouchEvent.isActionUp) {
                    TrackingManager.logFirebaseOnClickButton(
                        "LIKE_FACEBOOK",
                        "CLOSE_BUTTON"
                    )
                    // The option graphics are unloaded before the dialog is replaced by the menu,
                    // so this dialog should not be shown again without reloading them.
                    resourcesManager.unLoadOptionGraphics()
                    scene.childScene = menuScene
                    return true
                } else if (pSceneTouchEvent.isActionDown) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null) BinoResourcesManager.getInstance().bubble_sound.play()
                    return true
                }
                // Every touch event, including move and cancel, is consumed so that it does not
                // reach anything under the dialog.
                return true
            }
        }
        rect.attachChild(button_close)
        // Touch areas are registered on this scene, because only registered areas get
        // onAreaTouched calls.
        registerTouchArea(button_close)
        val buttonLikeFacebook = object : ButtonSprite(
            centerX, centerY - 120, resourcesManager.button_like_fb, pSpriteVertexBufferObject
        ) {
            override fun onAreaTouched(
                pSceneTouchEvent: TouchEvent,
                pTouchAreaLocalX: Float,
                pTouchAreaLocalY: Float
            ): Boolean {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)
                // Logs the tap, opens the page, and sets the menu as the parent's child scene,
                // which closes this dialog.
                if (pSceneTouchEvent.isActionUp) {
                    TrackingManager.logFirebaseOnClickButton(
                        "LIKE_FACEBOOK",
                        "OPEN_FAN_PAGE_BUTTON"
                    )
                    TrackingManager.logFirebaseLikeFacebook("DIRECT_FANPAGE")
                    openFanPage()
                    scene.childScene = menuScene
                    setScale(1f)
                    return true
                } else if (pSceneTouchEvent.isActionDown) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null) BinoResourcesManager.getInstance().bubble_sound.play()
                    // Grows slightly on press and returns to 1 on release, as pressed feedback.
                    setScale(1.05f)
                    return true
                }
                return true
            }
        }
        rect.attachChild(buttonLikeFacebook)
        registerTouchArea(buttonLikeFacebook)
    }

    /**
     * The scene parameter here shadows the property of the same name; only the argument passed in
     * is used.
     */
    fun display(
        scene: Scene,
        camera: Camera,
        menuScene: MenuScene
    ) {
        scene.setTouchAreaBindingOnActionDownEnabled(true)
        // The HUD and chase entity are cleared so that the camera stays fixed behind the modal.
        camera.hud = null
        camera.chaseEntity = null
        // Centres the dialog on the camera, lifted 20 units.
        setPosition(camera.centerX, camera.centerY + 20)
    }

    fun openFanPage() {
        try {
            // The scene is passed as MainMenuScene only when it is one; otherwise null is passed.
            resourcesManager.activity!!.callActionPauseGame(
                232518,
                scene as? MainMenuScene
            )
            startActivityWithBrandSafety(
                resourcesManager.activity!!,
                Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(resourcesManager.activity!!)))
            ) //opens the page in the Facebook app or the browser
        } catch (e: ActivityNotFoundException) {
            Log.e("Open Facebook Error", ": $e")
        }
    }

    private fun getFacebookPageURL(context: Context): String {
        val packageManager = context.packageManager
        return try {
            // Throws NameNotFoundException when the Facebook app is not installed, which the catch
            // turns into the web URL.
            val applicationInformation = packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInformation.enabled) {
                "fb://page/$FANPAGE_ID"
            } else FANPAGE_URL_WEB
        } catch (ignored: PackageManager.NameNotFoundException) {
            FANPAGE_URL_WEB
        }
    }

    companion object {
        @JvmStatic
        fun startActivityWithBrandSafety(activity: GameActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/priveno/jungleboyadventure/GameActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // The intent is checked before it launches, with "org.andengine" as the second
            // argument.
            BrandSafetyUtils.detectAdClick(intent, "org.andengine")
            activity.startActivity(intent)
        }
    }
}
