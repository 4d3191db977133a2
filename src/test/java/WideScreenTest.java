import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17: a screen wider than 360 shows only the "does not support this mode" page.
 */
public class WideScreenTest extends GameHarness {

    @Test
    public void job17WideScreenGoesNoFurther() {
        // A width of 480, above 360, must leave the game paused on page 1, still there after 1.5
        // s.
        start(480);
        waitFor(() -> GameScreen.paused);
        pause(1500);
        assertEquals(1, GameScreen.pageId);
        assertTrue(GameScreen.paused);
    }
}
