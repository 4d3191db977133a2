/*
 * Goes from a fresh start at width 360 through the sound prompt, the menu, the pack shop and into
 * play, using touches only. A touch on a row that is not selected moves the selection, and a touch
 * on the selected row opens it. Touches at the bottom corners act as the soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16: the on-screen buttons of each page act as its keys and rows.
 */
public class TouchTest extends GameHarness {

    /**
     * Touch points for the left and right soft keys, near the bottom corners.
     */
    static final int SOFT_Y = 610, LEFT_SOFT_X = 30, RIGHT_SOFT_X = 330;

    @Test
    public void job16TouchesActAsKeysAndRows() {
        start(360);
        waitForPage(2);
        touch(LEFT_SOFT_X, SOFT_Y);
        waitForPage(3);
        assertTrue(GameScreen.soundOn);
        touch(180, 300);
        waitForPage(4);

        // This touch only selects row 1, and the one after it on the selected row opens page 14.
        touch(310, 470);
        waitFor(() -> GameScreen.selectedRow == 1);
        touch(180, 470);
        waitForPage(14);
        touch(180, 340);
        waitForPage(19);
        int balls = GameScreen.diamondBalls;
        touch(310, 220);
        waitFor(() -> GameScreen.selectedRow == 1);
        touch(LEFT_SOFT_X, SOFT_Y);
        waitFor(() -> GameScreen.diamondBalls == balls + 3);
        touch(RIGHT_SOFT_X, SOFT_Y);
        waitForPage(14);
        touch(RIGHT_SOFT_X, SOFT_Y);
        waitForPage(4);

        // Back on the menu the selection is row 0 again, so the same centre touch now opens page
        // 21.
        touch(180, 470);
        waitForPage(21);
        touch(180, 280);
        waitForPage(12);
        touch(180, 300);
        waitFor(() -> GameScreen2.state == 1);
        // The right soft key leaves play for page 10; touching (180, 220) there returns to page 12
        // with state 1 unchanged.
        touch(RIGHT_SOFT_X, SOFT_Y);
        waitForPage(10);
        touch(180, 220);
        waitForPage(12);
        assertEquals(1, GameScreen2.state);
    }
}
