import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 11: the five help topics, their scrolling texts and the third topic's four items.
 */
public class HelpTest extends GameHarness {

    @Test
    public void job11TopicsScrollAndItemsBrowse() {
        toMainMenu();
        openMenuRow(2, 13);
        // Topic rows 0 to 4 open pages 23 to 27 in this order, and each back press returns to the
        // help menu on page 13.
        int[] pages = {23, 24, 25, 26, 27};
        for (int row = 0; row < pages.length; row++) {
            openRow(row, Canvas.UP, Canvas.DOWN, pages[row]);
            if (row == 2) {
                // Right steps the third topic through items 1 to 3. The index is copied to a final
                // local because the lambda may only capture an effectively final value.
                for (int item = 1; item < 4; item++) {
                    final int next = item;
                    action(Canvas.RIGHT);
                    waitFor(() -> GameScreen.selectedRow == next);
                }
                action(Canvas.RIGHT);
                // Nothing changes to wait for, so a fixed pause gives the loop time to act. Row 3
                // must hold: the items stop at the last one and do not wrap.
                pause(300);
                assertEquals(3, GameScreen.selectedRow);
            }
            key(SOFT_RIGHT);
            waitForPage(13);
        }

        // The first topic's text is longer than its ten lines: down scrolls it, and the offset
        // is held at its last line.
        action(Canvas.FIRE);
        waitForPage(23);
        for (int i = 0; i < 30; i++) {
            action(Canvas.DOWN);
            pause(50);
        }
        // Thirty down presses are more than the text's lines, so the offset has reached its end
        // here.
        int last = GameScreen.scrollOffset;
        assertTrue(last > 0);
        action(Canvas.DOWN);
        pause(300);
        assertEquals(last, GameScreen.scrollOffset);
        action(Canvas.UP);
        waitFor(() -> GameScreen.scrollOffset == last - 1);
    }
}
