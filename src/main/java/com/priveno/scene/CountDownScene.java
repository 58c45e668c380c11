/*
 * A translucent overlay shown as a child scene over the game. It labels the checkpoint number,
 * holds for 2.5 seconds, then slides two black bars off screen and hands control back. The
 * constructor builds the backdrop, bars and text once, and start resets them for each use. start
 * also arms a one-shot timer whose bar animation ends by restarting the music, clearing the
 * parent's child scene and marking the game started. parent and music hold the values from the
 * latest start call and are read only in that final callback.
 */
package com.priveno.scene;

import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SharedPrefsManager;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

public class CountDownScene extends Scene {
    private Scene parent;
    private Music music;

    private int x = 3;
    private Rectangle topBar, bottomBar;
    private Text text;
    private CountDownScene thisScene = this;

    public CountDownScene(final BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom, final Scene parentScene, Music music) {
        BinoResourcesManager.getInstance().activity.setAdVisible(true);
        setBackgroundEnabled(false);
        // Covers a 1200 by 800 area centered on 600,350 with a 30% white wash; the scene behind
        // stays visible because this scene's background is disabled.
        Rectangle back = new Rectangle(600f, 350, 1200, 800, vbom);
        back.setColor(Color.WHITE);
        back.setAlpha(0.3f);
        attachChild(back);
        // Each bar is 200 tall and centered on its y, so the top one spans y 504 to 704 and the
        // bottom one spans 0 to 200.
        topBar = new Rectangle(600f, 604, 1200, 200, vbom);
        topBar.setColor(Color.BLACK);
        bottomBar = new Rectangle(600f, 100, 1200, 200, vbom);
        bottomBar.setColor(Color.BLACK);
        attachChild(topBar);
        attachChild(bottomBar);

        // The long placeholder sets the Text's character capacity, since AndEngine Text cannot
        // later show more characters than it was built with; start replaces it with the real
        // number.
        text = new Text(600f, 352f, resourcesManager.fontRegularCountDown, resourcesManager.activity.getString(R.string.count_down_scene_text) + " 99999999", new TextOptions( HorizontalAlign.CENTER), vbom);
        attachChild(text);

    }

    public void start(Scene parentScene, Music pMusic, int checkpointNumber) {
        parent = parentScene;
        music = pMusic;
        // Shown again on each run, because the previous run hid it when it finished.
        BinoResourcesManager.getInstance().activity.setAdVisible(true);

        text.setText(BinoResourcesManager.getInstance().activity.getString(R.string.count_down_scene_text) + " " + checkpointNumber);
        // A previous run left the bars 200 pixels off screen, so they are put back before the new
        // countdown.
        topBar.setY(604);
        bottomBar.setY(100);

        // After a short pause, slide the black bars off screen and resume the game
        TimerHandler slideTimer = new TimerHandler(2.5f, new ITimerCallback() {

            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // Each bar moves by its own height over one second, the top one to 804 and the
                // bottom one to -100, which clears the 0 to 704 view.
                topBar.registerEntityModifier(new MoveYModifier(1.0f, topBar.getY(), topBar.getY() + topBar.getHeight()));
                // Only the bottom bar has a listener; both slides last the same second, so its
                // finish marks the end of the whole slide.
                bottomBar.registerEntityModifier(new MoveYModifier(1.0f, bottomBar.getY(), bottomBar.getY() - bottomBar.getHeight(), new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (music != null) {
                            music.seekTo(0);
                            music.play();
                        }
                        // Removes this overlay from the parent scene before gameplay is flagged as
                        // started.
                        parent.clearChildScene();
                        BinoResourcesManager.getInstance().gameScene.gameStarted = true;
                        if (BinoResourcesManager.getInstance().camera != null && BinoResourcesManager.getInstance().camera.getHUD() != null)
                            BinoResourcesManager.getInstance().camera.getHUD().setY(0);
                        // The booster scene is offered only while the saved skipNewBooster count
                        // is 3 or less and no checkpoint has been reached.
                        if (SharedPrefsManager.getInstance().getInt("skipNewBooster") <= 3 && !BinoResourcesManager.getInstance().checkpointReached) {
                            BinoResourcesManager.getInstance().gameScene.boosterScene();
                        }
                        BinoResourcesManager.getInstance().activity.setAdVisible(false);
                    }
                }));
            }
        });

        // Without auto-reset this TimerHandler fires once, so each start call arms exactly one
        // slide.
        registerUpdateHandler(slideTimer);
    }

}
