/*
 * Opens the gift-code window from the main menu twice and claims it each time with a dialog tap,
 * then checks that the reward lands only once. The bomb count is read before the first claim, so
 * the final check adds 5 to whatever the install already held rather than assuming a starting
 * value.
 */
package com.priveno.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.priveno.jungleboyadventure.GameRun;
import com.priveno.scene.MainMenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupGiftCodeWindowTest {

    @Test
    public void claimGrantsTheDefaultCodeOnce() {
        GameRun.freshInstall();
        GameRun run = new GameRun();
        MainMenuScene menu = (MainMenuScene) run.screen();
        int bombs = GameRun.pgp().getInt("bombBonus", 0);

        // "bino100, 500, 5, true" by default: 500 coins and 5 bombs.
        for (int i = 0; i < 2; i++) {
            menu.showPopupGiftCode(500, 0);
            assertTrue(menu.getChildScene() instanceof PopupGiftCodeWindow);
            run.tapDialog(0, -200);
            // After each claim the menu's own child scene is back in front, so the second pass
            // reopens the window from the same state as the first.
            assertSame(menu.menuChildScene, menu.getChildScene());
        }

        assertEquals(500, run.coins());
        assertEquals(bombs + 5, GameRun.pgp().getInt("bombBonus", 0));
    }
}
