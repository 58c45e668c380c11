/*
 * Plays levels end to end through the LevelPlay helpers. Most tests call play to get past loading
 * and the countdown, move the player with HUD presses or place, let physics run with idle, then
 * assert on the player, score, coins, music and child scenes. Map spots are pixel positions tied
 * to each level's layout, so editing a map can move the places these tests jump from. Preferences
 * written through lvp, pgp or SharedPrefsManager before play choose the starting state, such as a
 * big player, coins or a skip count. shootBoss, buyStar and stompFirstEnemy are shared steps for
 * several tests.
 */
package com.priveno.scene;

import static com.priveno.jungleboyadventure.GameRun.idle;
import static com.priveno.jungleboyadventure.GameRun.lvp;
import static com.priveno.jungleboyadventure.GameRun.pgp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.priveno.extras.GameCompleteWindow;
import com.priveno.extras.LevelCompleteWindow;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.BlockBonus;
import com.priveno.object.enemies.Bird;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.EnemyBase;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Playing a level: start, moves, shots, blocks, bonus area, checkpoint, flag, boss, death. */
@RunWith(RobolectricTestRunner.class)
public class GameSceneTest extends LevelPlay {
    /** J41 */
    @Test
    public void levelLoadsCountsDownAndStarts() {
        // Four skips keep the booster offer away, so the only child scenes are the loading scene,
        // then the countdown.
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 4);
        load(1);
        assertSame(SceneManager.getInstance().loadingScene, game.getChildScene());
        // After 1 s the loading scene has given way to the countdown, and the music waits for the
        // countdown to end.
        idle(1000);
        assertSame(rm.countDownScene, game.getChildScene());
        assertFalse(game.music.isPlaying());

        // 3.5 s more covers the countdown; the first start records stage 1 as max_stage and counts
        // one play of it.
        idle(3500);

        assertNull(game.getChildScene());
        assertEquals(0, camera.getHUD().getY(), 0);
        assertTrue(game.music.isPlaying());
        assertSame(game, rm.gameScene);
        assertEquals(1, SharedPrefsManager.getInstance().getInt("max_stage"));
        assertEquals(1, SharedPrefsManager.getInstance().getInt("play_count_stage_1"));
    }

    /** J42 */
    @Test
    public void hudRunsJumpsAndCrouches() {
        play(1, false);
        // Y grows upward here: the jump is detected as y rising by more than 60 px.
        float x = game.player.getX(), y = game.player.getY();

        press(RIGHT_X, PAD_Y, 500);
        assertTrue(game.player.getX() > x + 100);
        x = game.player.getX();
        // Running left must also flip the sprite horizontally.
        press(LEFT_X, PAD_Y, 300);
        assertTrue(game.player.getX() < x - 50);
        assertTrue(game.player.isFlippedHorizontal());

        touch(JUMP_X, JUMP_Y, TouchEvent.ACTION_DOWN);
        idle(200);
        assertTrue(game.player.getY() > y + 60);
        touch(JUMP_X, JUMP_Y, TouchEvent.ACTION_UP);
        // 1.5 s lets the player land back at the starting height, within 1 px.
        idle(1500);
        assertEquals(y, game.player.getY(), 1);

        touch(CROUCH_X, CROUCH_Y, TouchEvent.ACTION_DOWN);
        idle(100);
        assertEquals(32, game.player.getCurrentTileIndex());
        touch(CROUCH_X, CROUCH_Y, TouchEvent.ACTION_UP);
    }

    /** J43: the free bomb goes first, whatever the coins, then coins pay; too few coins leave a toast and no shot. */
    @Test
    public void shootingSpendsFreeBombThenCoins() {
        // 10 coins and one free bomb: the first shot must use the bomb and leave all 10 coins.
        pgp().edit().putInt("coinsCollectedGP", 10).putInt("bombBonus", 1).apply();
        play(1, false);

        press(SHOOT_X, SHOOT_Y, 100);
        assertEquals(0, pgp().getInt("bombBonus", -1));
        assertEquals(10, game.coinsCollected);

        // Adding 30 makes 40; the next shot costs 30, bringing the total back to 10, and coinShoot
        // records the 30 spent.
        game.coinsCollected += 30;
        press(SHOOT_X, SHOOT_Y, 100);
        assertEquals(10, game.coinsCollected);
        assertEquals(30, game.coinShoot);

        // 10 coins are less than the 30 a shot costs, so the third press only shows the toast.
        press(SHOOT_X, SHOOT_Y, 100);
        assertEquals(10, game.coinsCollected);
        assertEquals(30, game.coinShoot);
        assertEquals(activity.getString(R.string.msg_not_enough_coin), ShadowToast.getTextOfLatestToast());
    }

    /** J44: a mush block lets out a mushroom that makes the small player big. */
    @Test
    public void mushBlockMakesThePlayerBig() {
        play(1, false);
        // Stands the player on the ground below the block, so the jump hits it from underneath.
        place(704, GROUND_Y);
        int score = game.score;
        press(JUMP_X, JUMP_Y, 300);
        // on top of the block, where the mushroom slides
        place(768, 320);
        idle(2000);
        assertEquals(1, game.player.playerState);
        // The mushroom is worth 100 points on top of the growth.
        assertEquals(score + 100, game.score);
    }

    /** J44: a coin block pays 50 points and a coin on every hit for 3 s, then one last coin, then nothing. */
    @Test
    public void coinBlockPaysForThreeSecondsThenOnce() {
        play(1, false);
        place(640, GROUND_Y);
        int coins = game.coinsCollected, score = game.score;
        press(JUMP_X, JUMP_Y, 300);
        // First hit: 50 points for the block.
        idle(1000);
        assertEquals(score + 50, game.score);
        press(JUMP_X, JUMP_Y, 300);
        // Both hits fall inside the 3 s window, so each pays one coin, for 2 in all.
        idle(2500);
        assertEquals(coins + 2, game.coinsCollected);

        // Now past the 3 s window: this hit pays the last coin and the next pays nothing, so the
        // total rises by one, not two.
        press(JUMP_X, JUMP_Y, 300);
        idle(1000);
        press(JUMP_X, JUMP_Y, 300);
        idle(1000);
        assertEquals(coins + 3, game.coinsCollected);
    }

    /** J44: a hidden block hit from below shows itself and pays its content. */
    @Test
    public void hiddenBlockAppearsWhenHit() {
        play(3, false);
        place(896, GROUND_Y);
        int coins = game.coinsCollected;
        BlockBonus hidden = null;
        // Picks the block at x 896; the loop keeps the last match, so if two blocks stood there
        // the later child would be used.
        for (int i = 0; i < game.getChildCount(); i++) {
            IEntity child = game.getChildByIndex(i);
            if (child instanceof BlockBonus && child.getX() == 896) hidden = (BlockBonus) child;
        }
        assertFalse(hidden.isVisible());

        press(JUMP_X, JUMP_Y, 300);
        idle(1000);

        assertTrue(hidden.isVisible());
        assertEquals(coins + 1, game.coinsCollected);
    }

    /** J44: a big player breaks a plain block for 10 points. */
    @Test
    public void bigPlayerBreaksPlainBlock() {
        lvp().edit().putInt("playerState", 1).putInt("playerStateInLevel", 0).apply();
        play(1, false);
        assertEquals(1, game.player.playerState);
        // Just below the plain block, so the big player's jump reaches it.
        place(576, 140);
        int score = game.score;

        press(JUMP_X, JUMP_Y, 300);
        idle(1000);

        assertEquals(score + 10, game.score);
    }

    /** J45: crouching on the pipe leads into the underground bonus strip and out again. */
    @Test
    public void pipeLeadsIntoUndergroundBonusAndBack() {
        // On level 13, the pipe at x 640 leads into the underground strip, which starts near x
        // 2600.
        play(13, false);
        place(640, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(2000);
        assertEquals(2600, game.player.getX(), 1);
        assertSame(rm.underground_music, game.music);
        assertTrue(game.music.isPlaying());

        // The exit pipe at x 3520 brings the player back to x 1100 with the level music and sets
        // bonusExit.
        place(3520, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(3500);
        assertEquals(1100, game.player.getX(), 1);
        assertSame(rm.world1_music, game.music);
        assertTrue(game.music.isPlaying());
        assertTrue(game.player.bonusExit);
    }

    /** J45: the water area is entered by the same pipe, but the player swims there to its own music. */
    @Test
    public void pipeLeadsIntoWaterBonusToSwimAndBack() {
        // Level 15 has its pipes at the same places as level 13, but its bonus area sets the
        // player swimming.
        play(15, false);
        place(640, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(2000);
        assertEquals(2600, game.player.getX(), 1);
        assertTrue(game.player.isSwimming);
        assertSame(rm.water_music, game.music);

        place(3520, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(3500);
        assertEquals(1100, game.player.getX(), 1);
        assertFalse(game.player.isSwimming);
        assertSame(rm.world1_music, game.music);
    }

    /** J45: the balloon from the bonus block lifts the player into the cloud area; its exit drops him back. */
    @Test
    public void balloonLeadsIntoCloudBonusAndBack() {
        // On level 14 the bonus block at x 704 lets out a balloon; 2.2 s lets it rise before the
        // player is put into it.
        play(14, false);
        place(704, GROUND_Y);
        press(JUMP_X, JUMP_Y, 300);
        idle(2200);
        // into the balloon, resting 160 px above the block
        place(704, 400);
        idle(2500);
        assertEquals(2600, game.player.getX(), 1);
        assertSame(rm.clouds_music, game.music);
        assertTrue(game.music.isPlaying());

        // Reaching x 3488 in the cloud area is enough to leave it; no crouch is needed, unlike the
        // pipe areas.
        place(3488, GROUND_Y);
        idle(1000);
        assertEquals(1100, game.player.getX(), 1);
        assertSame(rm.world1_music, game.music);
    }

    /** J46: passing the checkpoint saves it; a level built again starts there with no offer. */
    @Test
    public void checkpointSavesAndRestartStartsThere() {
        // Starting at x 380, one second of running reaches level 2's checkpoint and picks up three
        // coins worth 50 each.
        play(2, false);
        place(380, GROUND_Y);
        press(RIGHT_X, PAD_Y, 1000);
        assertTrue(rm.checkpointReached);
        // 22 is in physics units: 22 × 32 = 704 px, the x the restarted player is checked at
        // below.
        assertEquals(22, rm.checkpointPositionX, 0);
        assertEquals(150, rm.score); // the three coins on the way

        // Resetting the skips to 0 would bring the offer back, but a restart from the checkpoint
        // must still show none.
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 0);
        SceneManager.getInstance().restartGameScene(engine, 2);
        game = (GameScene) engine.getScene();
        idle(4500);

        assertEquals(704, game.player.getX(), 1);
        assertEquals(104, rm.camera.getBoundsXMin(), 1);
        assertEquals(150, game.score);
        assertEquals(2, game.player.getLifes());
        assertTrue(SharedPrefsManager.getInstance().getBoolean("isCheckPoint"));
        assertNull(game.getChildScene());
    }

    /** J46: a checkpoint left through the character offer does not start another level there. */
    @Test
    public void checkpointLeftThroughTheOfferStaysInItsLevel() {
        // Character 1 chosen with status 5 sets up the character offer that the fall then leads
        // through.
        SharedPrefsManager.getInstance().putInt("status_sku_1", 5);
        rm.currentCharacterIndex = 1;
        play(2, false);
        place(380, GROUND_Y);
        press(RIGHT_X, PAD_Y, 1000);
        assertTrue(rm.checkpointReached);
        // Falling out ends the life; the three dialog taps go through the offer to the main menu.
        GameRun.fallOut(game);
        run.tapDialog(120, -150);
        run.tapDialog(0, 40);
        run.tapDialog(260, 300);
        assertTrue(run.screen() instanceof MainMenuScene);

        // A different level after that checkpoint must start fresh: no score carried over and the
        // checkpoint flag cleared.
        game = run.play(3, false);

        assertEquals(0, game.score);
        assertFalse(SharedPrefsManager.getInstance().getBoolean("isCheckPoint"));
    }

    /** J47 */
    @Test
    public void flagFinishesLevel() {
        play(1, false);
        place(1200, GROUND_Y);
        // Running while jumping carries the player from x 1200 onto the flag.
        touch(RIGHT_X, PAD_Y, TouchEvent.ACTION_DOWN);
        idle(200);
        press(JUMP_X, JUMP_Y, 300);
        touch(RIGHT_X, PAD_Y, TouchEvent.ACTION_UP);
        assertTrue(game.levelFinished);
        // two lives of 500 and at least the lowest flag bonus
        assertTrue(game.score >= 1500);

        // 5 s lets the finish sequence play out before the level-complete window is checked.
        idle(5000);

        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);
        assertTrue(SharedPrefsManager.getInstance().getBoolean("level 1"));
        assertEquals(1, lvp().getInt("playerStateInLevel", 0));
    }

    /**
     * Funds exactly 30 coins per shot, starts the level with the player at x 800, fires the given
     * number of shots and waits 1 s for the boss to die.
     */
    void shootBoss(int level, int shots) {
        pgp().edit().putInt("coinsCollectedGP", 30 * shots).apply();
        play(level, false);
        place(800, GROUND_Y);
        for (int i = 0; i < shots; i++) press(SHOOT_X, SHOOT_Y, 100);
        idle(1000);
    }

    /** J48: the level 20 boss opens world 2; J58: 8000 of the level's 10750 maximum (the boss's 7000 counts in both) is 2 stars. */
    @Test
    public void bossDeathUnlocksNextWorld() {
        shootBoss(20, 3);
        assertTrue(lvp().getBoolean("world_unlocked1", false));
        assertTrue(game.score >= 7000);
        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);
        // points0 stores score,stars; for each level in order; with 8000 of the 10750 maximum,
        // level 20 gets 2 stars.
        assertEquals(game.score + ",2;", lvp().getString("points0", ""));
    }

    /** J48: the final boss of level 145 ends the game. */
    @Test
    public void finalBossCompletesGame() {
        // Ten shots, funded at 30 coins each, for the final boss.
        shootBoss(145, 10);
        assertTrue(lvp().getBoolean("world_unlocked7", false));
        boolean shown = false;
        // The game-complete window is a child entity, not a child scene, so the children are
        // searched for it.
        for (int i = 0; i < game.getChildCount(); i++) shown |= game.getChildByIndex(i) instanceof GameCompleteWindow;
        assertTrue(shown);
    }

    /** J57: "Select Level" on the game-complete window returns to the map. */
    @Test
    public void gameCompleteSelectLevelReturnsToTheMap() {
        shootBoss(145, 10);
        // the window's centre sits 80 px above the camera's; the button 20 px below its bottom edge
        run.tap(camera.getCenterX(), camera.getCenterY() + 80 - rm.dialogRectWidth / 2 - 20);

        assertTrue(run.screen() instanceof LevelSelectScene);
        // The map must be both the screen GameRun tracks and the engine's current scene.
        assertSame(engine.getScene(), run.screen());
    }

    /** J49: landing on an enemy from above kills it instead of hurting the player. */
    @Test
    public void stompKillsEnemy() {
        play(1, false);
        EnemyBase worm = null;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildByIndex(i) instanceof EnemyBase) worm = (EnemyBase) game.getChildByIndex(i);
        }
        int score = game.score;

        // 200 px above the worm, so the player falls onto it from above.
        place(worm.getX(), worm.getY() + 200);
        idle(1000);

        assertTrue(worm.isDead());
        // A stomp counts one kill and is worth 100 points.
        assertEquals(1, game.enemiesKilled);
        assertEquals(score + 100, game.score);
        assertFalse(game.player.dead);
    }

    /** J49: the vertical bird hurts the small player it meets, who dies. */
    @Test
    public void verticalBirdHurtsThePlayer() {
        play(11, false);
        IEntity bird = null;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildByIndex(i) instanceof BirdVertical) bird = game.getChildByIndex(i);
        }

        // No idle is needed afterwards, because place already waits 300 ms for the contact.
        place(bird.getX(), bird.getY());

        assertTrue(game.player.dead);
    }

    /** J49: a trap shrinks a big player, then kills the small one; a revive is offered. */
    @Test
    public void trapShrinksThenKillsAndOffersRevive() {
        // Saved as a big player with 2 bullets; after the death, both stored values must drop to
        // 0.
        lvp().edit().putInt("playerState", 1).putInt("playerStateInLevel", 4).putInt("bullets", 2).apply();
        play(5, false);
        // The trap at this spot on level 5 shrinks the player at once; 6 s more on it kills the
        // now small player.
        place(672, 160);
        assertEquals(0, game.player.playerState);
        assertFalse(game.player.dead);

        idle(6000);

        assertTrue(game.player.dead);
        assertTrue(game.getChildScene() instanceof RespawnScene);
        assertEquals(0, lvp().getInt("bullets", -1));
        assertEquals(0, lvp().getInt("playerState", -1));
    }

    /** J49: running out of time (400 ticks of 0.5 s) is game over at once, with no revive. */
    @Test
    public void timeoutIsGameOver() {
        play(1, false);

        // 400 ticks of 0.5 s make 200 s; 204 s leaves 4 s for the game-over scene to appear.
        idle(204_000);

        assertTrue(game.player.dead);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    /** A bird starts at the centre of its map object (x 1400, y 352, 64 x 64 on level 9). */
    @Test
    public void birdStartsWhereTheMapPutsIt() {
        load(9);
        IEntity bird = null;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildByIndex(i) instanceof Bird) bird = game.getChildByIndex(i);
        }

        // x is 1400 + 64 / 2 = 1432; for y, the map's 352 measured from the top flips on the 704
        // px height and drops by half of 64: 704 - 352 - 32 = 320.
        assertEquals(1432, bird.getX(), 1);
        assertEquals(704 - 352 - 32, bird.getY(), 1);
    }

    /** A player who took the pipe without running and dies in the water is revived swimming there. */
    @Test
    public void swimmerWhoNeverRanIsRevivedInTheWater() {
        play(15, false);
        place(640, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(2000);
        assertTrue(game.player.isSwimming);
        // Falls out while swimming; the revive tap must bring the player back in the water, near x
        // 2600.
        GameRun.fallOut(game);
        assertTrue(game.getChildScene() instanceof RespawnScene);

        run.tapDialog(-120, -150);

        assertNull(game.getChildScene());
        assertFalse(game.player.dead);
        assertTrue(game.player.isSwimming);
        assertEquals(2600, game.player.getX(), 50);
    }

    // Star protection and the music: the track the star replaced comes back when it ends.

    /** A star bought in the level's store applies as the store closes. */
    void buyStar() {
        // Writes the purchase flag, then has the scene apply it at once, as closing the store
        // does.
        GameRun.inAppBilling().edit().putBoolean("star", true).apply();
        game.updateInAppBillingEvents();
    }

    /** Stomps the level's first enemy, so that none is left to hurt the player once the star ends. */
    void stompFirstEnemy() {
        int i = 0;
        while (!(game.getChildByIndex(i) instanceof EnemyBase)) i++;
        place(game.getChildByIndex(i).getX(), game.getChildByIndex(i).getY() + 200);
        idle(1000);
    }

    /** J45 with a star: a star taken in the bonus area ends at the exit pipe, and the level music stays. */
    @Test
    public void starTakenInTheBonusAreaEndsAtItsExit() {
        play(13, false);
        stompFirstEnemy();
        place(640, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        idle(2000);
        buyStar();
        assertTrue(game.player.isProtectedByStar());

        place(3520, GROUND_Y);
        press(CROUCH_X, CROUCH_Y, 100);
        // 16 s outlasts the star, and the exit pipe must not leave the underground track playing.
        idle(16000);

        assertSame(rm.world1_music, game.music);
        assertTrue(game.music.isPlaying());
        assertFalse(rm.underground_music.isPlaying());
    }

    /** A second star taken while the first protects still brings the level music back at the end. */
    @Test
    public void secondStarStillRestoresTheLevelMusic() {
        play(1, false);
        stompFirstEnemy();
        buyStar();
        // The second star comes 2 s into the first, and the check comes 16 s later, after both
        // have ended.
        idle(2000);
        buyStar();

        idle(16000);

        assertSame(rm.world1_music, game.music);
        assertTrue(game.music.isPlaying());
    }
}
