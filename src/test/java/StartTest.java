/*
 * Runs in name order as one session: only job1 starts the game at width 360, and each later test
 * goes on from the page the one before it reached. The splash (page 1) leads to the sound prompt
 * (page 2), that to the title (page 3), and the title to the main menu (page 4), whose six rows
 * open pages 21, 14, 13, 6, 8 and 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1 to 4: the splash, the sound prompt, the title page and the main menu, in the order a
 * player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

    @Test
    public void job1SplashThenSoundPrompt() {
        start(360);
        assertEquals(1, GameScreen.pageId);
        waitForPage(2);
        assertEquals("Play with sound?", screen.getText(GameScreen.titleText));
    }

    @Test
    public void job2SoundPromptYesThenNoEndsOnTitlePage() {
        // The left soft key turns sound on and the right turns it off, and the title page opens
        // only after the second choice.
        key(SOFT_LEFT);
        waitFor(() -> GameScreen.soundOn);
        key(SOFT_RIGHT);
        waitFor(() -> !GameScreen.soundOn);
        waitForPage(3);
        assertFalse(GameScreen.soundOn);
    }

    @Test
    public void job3TitlePageOpensMainMenu() {
        action(Canvas.FIRE);
        waitForPage(4);
    }

    @Test
    public void job4MainMenuWalksAndOpensEachPage() {
        int[] pages = {21, 14, 13, 6, 8, 9};
        for (int row = 0; row < pages.length; row++) {
            openMenuRow(row, pages[row]);
            key(SOFT_RIGHT);
            waitForPage(4);
            // Going back to the menu resets the selection to row 0.
            assertEquals(0, GameScreen.selectedRow);
        }
    }
}
