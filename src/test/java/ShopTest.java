/*
 * Runs in name order, and job10 starts on the unlock page (15) that job09 leaves open. Rows wrap:
 * left from row 0 reaches row 4, and right from row 4 reaches row 0. Each purchase is checked
 * through coins, ownership, level or balls, then persistState(0) brings back the stored state to
 * show that the result was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9 and 10: buying unlocks and packs with coins, refused when the coins fall short.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameHarness {

    static void browse(int gameAction, int row) {
        action(gameAction);
        waitFor(() -> GameScreen.selectedRow == row);
    }

    /** Selects, then gives the loop time to act on it or refuse it. */
    static void buy() {
        action(Canvas.FIRE);
        // A refused buy changes nothing there is to wait for, so a fixed pause is used instead.
        pause(300);
    }

    @Test
    public void job09UnlocksBuyRefuseAndPickLevel() {
        toMainMenu();
        openMenuRow(1, 14);
        action(Canvas.FIRE);
        waitForPage(15);
        GameScreen.coins = 200000;

        browse(Canvas.LEFT, 4);
        // Row 4 is refused even with 200000 coins, and coins and level stay as they were.
        buy();
        assertFalse(screen.ownedItems[4]);
        assertEquals(200000, GameScreen.coins);
        assertEquals(0, GameScreen2.level);

        browse(Canvas.RIGHT, 0);
        browse(Canvas.RIGHT, 1);
        // Unlock 1 costs 100000 (200000 down to 100000) and selects level 1.
        buy();
        assertTrue(screen.ownedItems[1]);
        assertEquals(100000, GameScreen.coins);
        assertEquals(1, GameScreen2.level);

        browse(Canvas.LEFT, 0);
        // Selecting row 0, which is already owned, switches the level back to 0 without spending
        // coins.
        buy();
        assertEquals(0, GameScreen2.level);
        screen.persistState((byte) 0);
        assertTrue(screen.ownedItems[1]);
        assertEquals(100000, GameScreen.coins);
    }

    @Test
    public void job10PacksBuyDiamondBallsAndRefuseWhenShort() {
        key(SOFT_RIGHT);
        waitForPage(14);
        action(Canvas.DOWN);
        waitFor(() -> GameScreen.selectedRow == 1);
        action(Canvas.FIRE);
        waitForPage(19);
        GameScreen.coins = 30000;
        int balls = GameScreen.diamondBalls;

        browse(Canvas.RIGHT, 1);
        // Pack 1 adds 3 balls for 25000 coins (30000 down to 5000). Pack 0 is then refused with
        // the 5000 left.
        buy();
        assertEquals(balls + 3, GameScreen.diamondBalls);
        assertEquals(5000, GameScreen.coins);

        browse(Canvas.LEFT, 0);
        buy();
        assertEquals(balls + 3, GameScreen.diamondBalls);
        assertEquals(5000, GameScreen.coins);
        screen.persistState((byte) 0);
        assertEquals(balls + 3, GameScreen.diamondBalls);
    }
}
