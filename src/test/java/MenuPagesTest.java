/*
 * Walks the options, about and exit pages in name order, and only the first test calls toMainMenu,
 * so each later test starts on the main menu (page 4) where the one before it left the game. The
 * options test toggles sound, then seeds best scores and takes the reset confirmation (page 20)
 * twice: backing out keeps the scores, confirming clears them. The about test scrolls one line.
 * The exit test backs out once, then confirms and waits for the display to be replaced and the
 * game loop to stop.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/**
 * Jobs 12, 13 and 14: options, about and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest extends GameHarness {

    @Test
    public void job12OptionsToggleSoundAndResetBestScoresAfterConfirm() {
        toMainMenu();
        openMenuRow(3, 6);
        boolean sound = GameScreen.soundOn;
        action(Canvas.FIRE);
        waitFor(() -> GameScreen.soundOn != sound);

        // Nonzero scores are seeded so that a reset shows up as zeros.
        GameScreen.bestScores[0] = 70;
        GameScreen.bestScores[1] = 80;
        action(Canvas.DOWN);
        waitFor(() -> GameScreen.selectedRow == 1);
        action(Canvas.FIRE);
        waitForPage(20);
        // The right soft key leaves page 20 without resetting, so the 70 seeded above is still
        // there.
        key(SOFT_RIGHT);
        waitForPage(6);
        assertEquals(70, GameScreen.bestScores[0]);

        action(Canvas.DOWN);
        waitFor(() -> GameScreen.selectedRow == 1);
        action(Canvas.FIRE);
        waitForPage(20);
        key(SOFT_LEFT);
        waitForPage(6);
        // Slot 1 is set to 80 again, yet it reads 0 after persistState(0), which shows that this
        // call brings back the stored, already reset scores in place of what is in memory.
        GameScreen.bestScores[1] = 80;
        screen.persistState((byte) 0);
        assertEquals(0, GameScreen.bestScores[0]);
        assertEquals(0, GameScreen.bestScores[1]);
        // Returning to page 4 leaves the main menu for the next test in name order.
        key(SOFT_RIGHT);
        waitForPage(4);
    }

    @Test
    public void job13AboutTextScrolls() {
        openMenuRow(4, 8);
        action(Canvas.DOWN);
        waitFor(() -> GameScreen.scrollOffset == 1);
        key(SOFT_RIGHT);
        waitForPage(4);
    }

    @Test
    public void job14ExitBackReturnsAndConfirmEndsTheProgram() {
        openMenuRow(5, 9);
        key(SOFT_RIGHT);
        waitForPage(4);
        openMenuRow(5, 9);
        DisplayAccess display = display();
        key(SOFT_LEFT);
        // The display object is captured first, so this wait ends only once a different one is
        // current.
        waitFor(() -> display() != display);
        waitFor(() -> !loopRunning());
    }
}
