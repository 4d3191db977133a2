/*
 * Starts the game at width 360, waits for the sound prompt and has the screen stop its loop, so
 * that each test can call the screen and scene methods directly, with no loop racing them. Scenes
 * come from loadScene, which repeats the loading steps with the progress values the game steps
 * through. Key codes and touches go in through keyPressed and pointerPressed and take effect on
 * the next pollInput. Tests share the static game state and set the fields they depend on, such as
 * level, coinTotal, bonus timers and diamondBalls, before checking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine and scene rules the jobs rest on. The game is started, then its loop is stopped so
 * that the test drives the screen's input and a scene loaded by the game's own loading steps.
 */
public class RulesTest extends GameHarness {

    @BeforeClass
    public static void startAndStopTheLoop() {
        start(360);
        waitForPage(2);
        // The loop is asked to stop here; waiting for it keeps later direct calls from running
        // alongside a loop update.
        screen.onStateChange(2);
        waitFor(() -> !loopRunning());
    }

    /**
     * The mode is static and is set before the scene is built. Progress then goes 10, 20, up to
     * 80, with one loadStep call for each value, eight in all.
     */
    static GameScreen2 loadScene(int mode) {
        GameScreen2.mode = mode;
        GameScreen2 scene = new GameScreen2(screen);
        for (int step = 10; step <= 80; step += 10) {
            GameScreen.loadingProgress = (short) step;
            scene.loadStep();
        }
        return scene;
    }

    /**
     * Only queues the raw key code; nothing counts as pressed until the next pollInput.
     */
    static void press(int keyCode) {
        screen.keyPressed(keyCode);
    }

    @Test
    public void animationThatPlaysOnceReportsItsEndAndLoopsDoNot() {
        // After the last pass the animation holds its final frame, index 3, and further updates
        // keep returning false.
        Animator once = new Animator(ResourceLoader.loadSheet(14336));
        once.setAnimation(0);
        int passes = 0;
        while (once.update(80)) {
            passes++;
        }
        // Four frames of 160 ms: the 8th pass of 80 ms ends it.
        assertEquals(7, passes);
        assertEquals(3, once.getFrame());
        assertFalse(once.update(80));
        assertEquals(3, once.getFrame());

        // Eight 80 ms updates all return true, and the looping animation comes back to frame 0.
        Animator loop = new Animator(ResourceLoader.loadSheet(4097));
        loop.setAnimation(0);
        for (int i = 0; i < 8; i++) {
            assertTrue(loop.update(80));
        }
        assertEquals(0, loop.getFrame());
    }

    @Test
    public void mirroredFrameMirrorsItsOffset() {
        // Width 30 and offset (5, -3): mirrored with flag 2, x becomes -(5 + 30) = -35, while y
        // stays -3.
        Frame frame = new Frame(null, 0, 0, 30, 10, 5, -3, new int[0]);
        assertEquals(5, frame.getOffsetX(0));
        assertEquals(-35, frame.getOffsetX(2));
        assertEquals(-3, frame.getOffsetY(2));
    }

    @Test
    public void touchOnButtonCountsAsItsKeyForOneUpdate() {
        // The button spans x 280..350 and y 440..500, so (300, 460) hits it and (10, 10) misses. A
        // touch counts for one poll only, and the second poll clears it.
        screen.clearButtons();
        screen.addButton((byte) 5, 280, 440, 70, 60);
        screen.pointerPressed(300, 460);
        screen.pointerPressed(10, 10);
        screen.pollInput();
        assertTrue(screen.isKeyPressed((byte) 5));
        assertTrue(screen.isButtonTouched((byte) 5));
        assertFalse(screen.isKeyPressed((byte) 8));
        screen.pollInput();
        assertFalse(screen.isKeyPressed((byte) 5));

        // Key codes -7 and 53 show up as keys 29 and 21, and a key press does not count as a
        // button touch.
        press(-7);
        press(53);
        screen.pollInput();
        assertTrue(screen.isKeyPressed((byte) 29));
        assertTrue(screen.isKeyPressed((byte) 21));
        assertFalse(screen.isButtonTouched((byte) 29));
    }

    @Test
    public void recordIsReadBackFieldByField() {
        // Fields are read back in the order they were written, each from a shared position that
        // advances as it goes. Record 9 is written by no test here, and loading it gives null.
        screen.writeBuffer = new byte[64];
        screen.writePos = 0;
        screen.writeString("Anon");
        screen.writeBoolean(true);
        screen.writeInt(-123456);
        screen.saveRecord(3, screen.writeBuffer);
        screen.readBuffer = screen.loadRecord(3);
        screen.readPos = 0;
        assertEquals("Anon", screen.readString());
        assertTrue(screen.readBoolean());
        assertEquals(-123456, screen.readInt());
        assertNull(screen.loadRecord(9));
    }

    @Test
    public void judgementFollowsTheCursorZones() {
        GameScreen2 scene = loadScene(0);
        scene.cursorSprite.setAnimation(1);
        // Frame 0 and the two last have no zone; frames 1..7 cover zones 0..6.
        int[][] allowed = {{-1}, {-1}, {0, -1}, {1, -1}, {2}, {3, -2}, {4, -2}, {-2}, {-1}, {-1}};
        for (int frame = 0; frame < allowed.length; frame++) {
            scene.cursorSprite.setFrame(frame);
            scene.rollJudgement();
            boolean ok = false;
            for (int i = 0; i < allowed[frame].length; i++) {
                ok |= scene.judgement == allowed[frame][i];
            }
            assertTrue("frame " + frame + " gave " + scene.judgement, ok);
        }
    }

    /**
     * Clears the round down to a single target that is already hit, then scores the given shot
     * against it.
     */
    static void scoreHit(GameScreen2 scene, int shotIndex, int targetType) {
        scene.resetRound();
        scene.targets.removeAllElements();
        Target target = new Target(targetType, 0, 0, scene.targetSheet);
        target.onHit();
        scene.targets.addElement(target);
        scene.shotIndex = shotIndex;
        scene.scoreShot();
    }

    @Test
    public void scoringFollowsShotBaseTargetsAndBonuses() {
        // Shot 1 at level 0 against type 0 gives 20 + 40 = 60 points and 4 + 4 = 8 coins.
        GameScreen2 scene = loadScene(0);
        GameScreen2.level = 0;
        GameScreen2.coinTotal = 0;
        scoreHit(scene, 1, 0);
        assertEquals(20 + 40, scene.score);
        assertEquals(4 + 4, GameScreen2.coinTotal);

        // The "don't hit" target costs points, and the score stops at 0.
        scene.score = 0;
        scoreHit(scene, 1, 1);
        assertEquals(0, scene.score);

        // Bonus D doubles the shot's and the targets' coins.
        scene.score = 0;
        GameScreen2.coinTotal = 0;
        GameScreen2.bonusTimerD = 1;
        scoreHit(scene, 0, 0);
        assertEquals(50 + 60, scene.score);
        assertEquals(20 + 12, GameScreen2.coinTotal);
        GameScreen2.bonusTimerD = 0;

        // A type 4 target grants bonus B from the next round: the shot counts three times.
        new Target(4, 2, 0, scene.targetSheet).onHit();
        scene.applyBonusTimers();
        scene.score = 0;
        GameScreen2.coinTotal = 0;
        scoreHit(scene, 1, 0);
        assertEquals(3 * 20 + 40, scene.score);
        assertEquals(3 * 4 + 4, GameScreen2.coinTotal);

        // A second grant while B runs extends it in the popup it holds, which goes when B ends.
        new Target(4, 2, 0, scene.targetSheet).onHit();
        scene.applyBonusTimers();
        assertFalse(scene.popupBOn);
        for (int round = 0; round < 5; round++) {
            scene.applyBonusTimers();
        }
        assertFalse(scene.popupAOn);
    }

    @Test
    public void continuePriceDoublesAndTooFewBallsShowsTheNotice() {
        GameScreen2 scene = loadScene(1);
        GameScreen.diamondBalls = 2;
        scene.setState(4);
        press(-6);
        scene.handleInput();
        assertEquals(0, GameScreen2.state);
        assertEquals(1, GameScreen.diamondBalls);

        scene.setState(4);
        press(-6);
        scene.handleInput();
        assertEquals(6, GameScreen2.state);
        assertEquals(1, GameScreen.diamondBalls);
        Graphics g = Image.createImage(360, 640).getGraphics();
        while (GameScreen2.state == 6) {
            scene.paintNoBallsDialog(g);
        }
        assertEquals(4, GameScreen2.state);
    }

    @Test
    public void everyTargetHitPlaysTheOutcomeAgain() {
        GameScreen2 scene = loadScene(0);
        int[] ticks = new int[2];
        for (int hit = 0; hit < 2; hit++) {
            scene.setState(3);
            while (GameScreen2.state == 3) {
                scene.frameTime = 80;
                scene.updateTargetHitState();
                ticks[hit]++;
            }
        }
        assertEquals(ticks[0], ticks[1]);
    }

    /**
     * Each miss restarts the batter state and steps it at 80 ms until it ends. The count stops
     * once the scene reaches state 4, and it loops for as long as that never happens.
     */
    static int missesUntilTheEnd(GameScreen2 scene) {
        int misses = 0;
        while (GameScreen2.state != 4) {
            scene.setState(1);
            while (GameScreen2.state == 1) {
                scene.frameTime = 80;
                scene.updateBatterState();
            }
            misses++;
        }
        return misses;
    }

    @Test
    public void modeZeroEndsAfterItsRoundsAndModeOneAfterItsWickets() {
        // Mode 0 takes 30 misses to end, and mode 1 takes 5.
        assertEquals(30, missesUntilTheEnd(loadScene(0)));
        assertEquals(5, missesUntilTheEnd(loadScene(1)));
    }
}
