import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and plays it as the host does: key
 * codes and pointer presses go through the display's event queue, and the test waits, bounded,
 * for the page or value to change.
 */
public abstract class GameHarness {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameScreen screen;

    interface Condition {
        boolean holds();
    }

    static void start(int width) {
        // A resizable 360 by 640 device; the system class loader lets the test read the same
        // GameScreen statics the game writes.
        start("--usesystemclassloader", "--resizableDevice", "" + width, "640", "GameMIDlet");
    }

    /** Starts the MIDlet in the headless host with the host's arguments. */
    static void start(String... args) {
        Headless.main(args);
        // Headless.main can return before the canvas is current.
        waitFor(() -> display() != null && display().getCurrent() instanceof GameScreen);
        screen = (GameScreen) display().getCurrent();
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** The device's key code for a game action such as Canvas.FIRE. */
    static void action(int gameAction) {
        // The host's key code for the action, which the game's getGameAction maps back.
        key(screen.getKeyCode(gameAction));
    }

    static void touch(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    static void waitFor(Condition c) {
        // Each wait gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(5);
        }
    }

    static void waitForPage(final int page) {
        waitFor(() -> GameScreen.pageId == page);
        // setupPage runs after pageId is set: wait till the loop and the host rest.
        waitFor(() -> !busy() && !busy());
    }

    /**
     * Whether the game is at work: the loop's thread anywhere but its sleep or its wait for the
     * paint, or the host painting the canvas.
     */
    static boolean busy() {
        // At rest, the frame above run is a java.lang one, such as Thread.sleep or Object.wait.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            int run = find(stack, "GameCanvas.run");
            if (find(stack, "GameCanvas.paint") >= 0
                    || run > 0 && !stack[run - 1].getClassName().startsWith("java.lang.")) {
                return true;
            }
        }
        return false;
    }

    static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            if (find(stack, "GameCanvas.run") >= 0) {
                return true;
            }
        }
        return false;
    }

    /** The index of a Class.method frame in a stack, or -1. */
    static int find(StackTraceElement[] stack, String method) {
        for (int i = 0; i < stack.length; i++) {
            if ((stack[i].getClassName() + "." + stack[i].getMethodName()).equals(method)) {
                return i;
            }
        }
        return -1;
    }

    /** Lets the loop run the given number of ms. */
    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** From the start through the sound prompt (sound off) and the title page to the main menu. */
    static void toMainMenu() {
        start(360);
        waitForPage(2);
        // The soft right key answers the sound prompt with sound off.
        key(SOFT_RIGHT);
        waitForPage(3);
        action(Canvas.FIRE);
        waitForPage(4);
    }

    /** Stops the aim, then swings as the cursor shows the perfect zone (frame 4). */
    static void swingPerfect() {
        waitFor(() -> GameScreen2.state == 0);
        action(Canvas.FIRE);
        waitFor(() -> GameScreen2.state == 1);
        // Cursor frame 4 shows the perfect zone.
        waitFor(() -> screen.scene.cursorSprite.getFrame() == 4);
        action(Canvas.FIRE);
        waitFor(() -> GameScreen2.state == 5 || GameScreen2.state == 2);
        waitFor(() -> GameScreen2.state == 0);
    }

    /** Moves a list to a row with the given game actions, then selects it and waits for the page. */
    static void openRow(int row, int prev, int next, int page) {
        while (GameScreen.selectedRow != row) {
            int before = GameScreen.selectedRow;
            // One step at a time, waiting for each move so presses don't pile up.
            action(before < row ? next : prev);
            waitFor(() -> GameScreen.selectedRow != before);
        }
        action(Canvas.FIRE);
        waitForPage(page);
    }

    /** Moves the main menu to a row (0 play .. 5 exit) and selects it. */
    static void openMenuRow(int row, int page) {
        openRow(row, Canvas.LEFT, Canvas.RIGHT, page);
    }
}
