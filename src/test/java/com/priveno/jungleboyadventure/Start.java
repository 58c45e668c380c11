/*
 * Prints a readable snapshot of the screen for two launches. First it maps each public field value
 * of BinoResourcesManager to the field's name, so sprites can be labelled by the texture region
 * they draw. It then walks the scene and its chain of child scenes, writing texts, buttons, the
 * banner state, open dialogs and the latest toast into one buffer, which is printed at the end.
 * Between the launches it closes the open dialogs, destroys the first activity and moves
 * last_open_date to yesterday, so the second launch begins a new day.
 */
package com.priveno.jungleboyadventure;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: launches the game as Android would, lets the engine run a few seconds and prints
 * what the screen holds; then launches it again on the next day. Run with
 * {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Keyed by reference, so two equal regions held in different fields stay apart and each lookup
     * finds the exact object a sprite holds.
     */
    private final Map<Object, String> regionNames = new IdentityHashMap<>();
    private final StringBuilder out = new StringBuilder();
    /**
     * Refilled on every show from the touch-area lists of all scenes in the chain. describe treats
     * any entity found here as a button, even if it is not a ButtonSprite.
     */
    private final List<Object> touchAreas = new ArrayList<>();

    @Test
    public void start() throws Exception {
        GameRun firstLaunch = new GameRun();
        show("First launch", firstLaunch);

        // The player closes the cookie notice and leaves; the game is started again the next day.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every showing dialog is taken to be an AlertDialog; its neutral button closes it.
            if (dialog.isShowing()) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        }
        // An idle of zero runs the tasks already due, such as the click's, without moving the
        // clock.
        GameRun.idle(0);
        firstLaunch.controller.pause().stop().destroy();
        GameRun.lastOpenedYesterday();
        show("Next day", new GameRun());
        System.out.print(out);
    }

    private void show(String title, GameRun game) throws Exception {
        for (Field field : BinoResourcesManager.class.getFields()) {
            Object value = field.get(BinoResourcesManager.getInstance());
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                // A list field gives one name per element, as the field name followed by "[0]",
                // "[1]" and so on. Later fields overwrite earlier names for the same object.
                for (int i = 0; i < list.size(); i++) regionNames.put(list.get(i), field.getName() + "[" + i + "]");
            } else if (value != null) {
                regionNames.put(value, field.getName());
            }
        }
        Scene scene = game.engine.getScene();
        touchAreas.clear();
        // Touch areas from every level of the child-scene chain are gathered before any
        // describing, so a button inside a child scene is recognised too.
        for (Scene s = scene; s != null; s = s.getChildScene()) touchAreas.addAll(touchAreas(s));
        out.append("== ").append(title).append(" ==\n");
        out.append("Screen: ").append(name(SceneManager.getInstance().getCurrentScene())).append('\n');
        describeScene(scene, "  ");
        out.append("Banner shown: ").append(game.bannerShown()).append('\n');
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            TextView message = dialog.findViewById(android.R.id.message);
            CharSequence dialogTitle = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "";
            out.append("Dialog: ").append(dialogTitle).append(": ").append(message == null ? "" : message.getText()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("Latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
    }

    private void describeScene(Scene scene, String indent) throws Exception {
        for (int i = 0; i < scene.getChildCount(); i++) describe(scene.getChildByIndex(i), indent);
        if (scene.getChildScene() != null) {
            out.append(indent).append("child scene ").append(name(scene.getChildScene())).append('\n');
            describeScene(scene.getChildScene(), indent + "  ");
        }
    }

    private void describe(IEntity entity, String indent) throws Exception {
        if (!entity.isVisible()) return;
        String childIndent = indent;
        // A menu item wrapped in another menu item was already printed through its decorator, so
        // it prints nothing here; its children are still visited.
        if (entity instanceof IMenuItem && entity.getParent() instanceof IMenuItem) {
            // the item inside its decorator: already shown
        } else if (entity instanceof Text) {
            out.append(indent).append("text \"").append(((Text) entity).getText()).append("\"\n");
        } else if (entity instanceof IMenuItem || entity instanceof ButtonSprite || touchAreas.contains(entity)) {
            out.append(indent).append("button ").append(region(entity));
            if (entity instanceof IMenuItem) out.append(" (").append(menuItemName(((IMenuItem) entity).getID())).append(')');
            out.append('\n');
            // Children of a button are indented one level further; other entities pass their own
            // indent down unchanged.
            childIndent = indent + "  ";
        }
        for (int i = 0; i < entity.getChildCount(); i++) describe(entity.getChildByIndex(i), childIndent);
    }

    private String region(IEntity entity) throws Exception {
        IEntity sprite = entity;
        while (!(sprite instanceof Sprite) && sprite.getChildCount() > 0) sprite = sprite.getChildByIndex(0);
        if (!(sprite instanceof Sprite)) return name(entity);
        String region = regionNames.get(valueOfType(sprite, ITextureRegion.class));
        return region != null ? region : name(entity);
    }

    /** The scene's constant named for a menu item id (e.g. MENU_PLAY), if it has one. */
    private static String menuItemName(int id) throws Exception {
        Object screen = SceneManager.getInstance().getCurrentScene();
        for (Field field : screen.getClass().getDeclaredFields()) {
            // Only int fields of the current screen's class whose names start with MENU_ are
            // compared, and the first match wins; with no match the raw id is printed.
            if (field.getType() != int.class || !field.getName().startsWith("MENU_")) continue;
            field.setAccessible(true);
            if (field.getInt(screen) == id) return field.getName();
        }
        return "menu item " + id;
    }

    private static List<?> touchAreas(Scene scene) throws Exception {
        // Takes the first List-typed field the search finds, which may be null.
        return (List<?>) valueOfType(scene, List.class);
    }

    /** Stand-in entities keep their texture region and touch areas in fields without getters. */
    private static Object valueOfType(Object object, Class<?> type) throws Exception {
        // Searches from the runtime class up through its superclasses and returns the first field
        // whose type can be assigned to type; if no class declares one, it returns null.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!type.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                return field.get(object);
            }
        }
        return null;
    }

    private static String name(Object object) {
        Class<?> type = object.getClass();
        while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
        return type.getSimpleName();
    }
}
