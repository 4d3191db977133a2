/*
 * Drives one game through the mode page, a batting round and the pause page with keys sent through
 * the emulator host, checking the static game fields after each step. The three tests share the
 * screen and scene left by the one before, so their name order is their run order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 5, 6 and 8: the mode page, a batting round and the pause page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattingTest extends GameHarness {

    @Test
    public void job5ModePageSwitchesModesAndLoadsTheGame() {
        toMainMenu();
        // Row 0 of the main menu opens page 21, where LEFT and RIGHT move between the two mode
        // rows.
        openMenuRow(0, 21);
        action(Canvas.RIGHT);
        waitFor(() -> GameScreen.selectedRow == 1);
        action(Canvas.LEFT);
        waitFor(() -> GameScreen.selectedRow == 0);
        action(Canvas.FIRE);
        waitForPage(11);
        // Page 11 comes before page 12, and mode 0 follows from selecting row 0.
        waitForPage(12);
        assertEquals(0, GameScreen2.mode);
        assertEquals(0, GameScreen2.state);
    }

    @Test
    public void job6AimStopsThenTimedSwingScores() {
        GameScreen2 scene = screen.scene;
        int lane = GameScreen2.aimLane;
        // The aim lane changing shows the aim is moving before FIRE stops it.
        waitFor(() -> GameScreen2.aimLane != lane);
        action(Canvas.FIRE);
        waitFor(() -> GameScreen2.state == 1);
        int stopped = GameScreen2.aimLane;
        pause(300);
        assertEquals(stopped, GameScreen2.aimLane);
        waitFor(() -> scene.cursorSprite.getFrame() == 4);
        action(Canvas.FIRE);
        waitFor(() -> GameScreen2.state == 5 || GameScreen2.state == 2);
        waitFor(() -> GameScreen2.state == 0);
        assertTrue(scene.score > 0);
        assertTrue(GameScreen2.coinTotal > 0);
    }

    @Test
    public void job8PauseResumesTogglesSoundAndLeavesWithCoins() throws Exception {
        GameScreen2 scene = screen.scene;
        key(SOFT_RIGHT);
        waitForPage(10);
        action(Canvas.FIRE);
        waitForPage(12);
        // Resuming from page 10 keeps the same scene object rather than starting a new round.
        assertSame(scene, screen.scene);

        MIDletBridge.getMIDletAccess().pauseApp();
        waitForPage(10);
        MIDletBridge.getMIDletAccess().startApp();
        action(Canvas.DOWN);
        waitFor(() -> GameScreen.selectedRow == 1);
        boolean sound = GameScreen.soundOn;
        action(Canvas.FIRE);
        waitFor(() -> GameScreen.soundOn != sound);

        // Leaving adds the round's coins to the total and writes record 0.
        int coins = GameScreen.coins + GameScreen2.coinTotal;
        action(Canvas.DOWN);
        waitFor(() -> GameScreen.selectedRow == 2);
        action(Canvas.FIRE);
        waitForPage(4);
        assertEquals(coins, GameScreen.coins);
        assertNotNull(screen.loadRecord(0));
    }
}
