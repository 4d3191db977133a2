import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the first start creates the screen, a later one brings it back to the
 * foreground.
 */
public class GameMIDlet extends MIDlet {

    private GameScreen screen;

    protected void startApp() {
        // startApp also runs after a pause; the screen is kept so the loop and its state carry on.
        if (screen == null) {
            screen = new GameScreen(this);
            screen.onStateChange(0);
            Display.getDisplay(this).setCurrent(screen);
        } else {
            screen.onStateChange(5);
        }
    }

    protected void pauseApp() {
        // State 1 keeps the loop running, only slower.
        screen.onStateChange(1);
    }

    protected void destroyApp(boolean unconditional) {
        screen.onStateChange(2);
    }
}
