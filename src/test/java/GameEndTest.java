import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 7: the end of a wickets game, its continue dialog and the score board.
 */
public class GameEndTest extends GameHarness {

    /** Lets the cursor run out without a swing: a missed ball. */
    static void missBall() {
        // State 4 is the continue dialog; reaching it leaves nothing to do.
        waitFor(() -> GameScreen2.state == 0 || GameScreen2.state == 4);
        if (GameScreen2.state == 0) {
            action(Canvas.FIRE);
            waitFor(() -> GameScreen2.state == 1);
            waitFor(() -> GameScreen2.state != 1);
        }
    }

    @Test
    public void job7ContinueDoublesItsPriceThenScoreBoardSaves() {
        toMainMenu();
        // Two diamond balls pay the first continue (1) but not the second (2).
        GameScreen.diamondBalls = 2;
        openMenuRow(0, 21);
        action(Canvas.RIGHT);
        waitFor(() -> GameScreen.selectedRow == 1);
        action(Canvas.FIRE);
        waitForPage(12);
        assertEquals(1, GameScreen2.mode);
        int coins = GameScreen.coins;
        swingPerfect();
        int score = screen.scene.score;

        while (GameScreen2.state != 4) {
            missBall();
        }
        key(SOFT_LEFT);
        waitFor(() -> GameScreen2.state == 0);
        assertEquals(1, GameScreen.diamondBalls);

        missBall();
        waitFor(() -> GameScreen2.state == 4);
        // The second continue costs 2 diamond balls: too few shows the notice.
        key(SOFT_LEFT);
        waitFor(() -> GameScreen2.state == 6);
        waitFor(() -> GameScreen2.state == 4);
        assertEquals(1, GameScreen.diamondBalls);

        key(SOFT_RIGHT);
        waitForPage(22);
        assertEquals(coins + GameScreen2.coinTotal, GameScreen.coins);
        // Zeroing the best score shows persistState writes the game's score back; coins left
        // unchanged show it does not add them twice.
        GameScreen.bestScores[1] = 0;
        screen.persistState((byte) 0);
        assertEquals(coins + GameScreen2.coinTotal, GameScreen.coins);
        assertEquals(score, GameScreen.bestScores[1]);
        key(SOFT_LEFT);
        waitForPage(4);
    }
}
