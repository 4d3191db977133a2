/*
 * Points user.home at target/rms-home, then starts the game with a file record store and sets
 * coins, balls, level, one owned item and best scores. persistState(1) writes them out, and the
 * MIDlet is destroyed. A second Headless start loads target/classes through a new class loader,
 * and the test waits until the current displayable comes from that loader. The restarted values
 * are then read by reflection, since the restarted classes are not the ones this test compiles
 * against.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Job 15: the progress saved in the record store is back after the MIDlet is restarted. The
 * record store is kept in files, and the second start loads the game's classes anew, as a phone
 * does.
 */
public class SavedProgressTest extends GameHarness {

    /**
     * Reads a public field by name; pass null as the owner for a static field.
     */
    static Object get(Class<?> c, String field, Object owner) throws Exception {
        return c.getField(field).get(owner);
    }

    @Test
    public void job15ProgressIsBackAfterRestart() throws Exception {
        File home = new File("target/rms-home");
        // Set before the first start so that both runs use the same file store under target.
        System.setProperty("user.home", home.getAbsolutePath());
        start("--usesystemclassloader", "--rms", "file", "--resizableDevice", "360", "640", "GameMIDlet");
        waitForPage(2);
        GameScreen.coins = 4321;
        GameScreen.diamondBalls = 12;
        GameScreen2.level = 2;
        screen.ownedItems[2] = true;
        GameScreen.bestScores[0] = 150;
        GameScreen.bestScores[1] = 90;
        screen.persistState((byte) 1);
        MIDletBridge.getMIDletAccess().destroyApp(true);

        Headless.main(new String[] {"--appclasspath", "target/classes", "--rms", "file", "--resizableDevice",
                "360", "640", "GameMIDlet"});
        // Waits until the current displayable comes from a new class loader, which shows it is the
        // restarted game and not the first run.
        waitFor(() -> display() != null && display().getCurrent() != null
                && display().getCurrent().getClass().getClassLoader() != GameScreen.class.getClassLoader());
        Object restarted = display().getCurrent();
        Class<?> page = restarted.getClass();
        Class<?> scene = page.getClassLoader().loadClass("GameScreen2");
        assertEquals(4321, get(page, "coins", null));
        assertEquals(12, get(page, "diamondBalls", null));
        assertEquals(2, get(scene, "level", null));
        // ownedItems belongs to the restarted object, so it is read from it. Only index 2 is set
        // here, and index 0 is expected true as well.
        assertArrayEquals(new boolean[] {true, false, true, false, false}, (boolean[]) get(page, "ownedItems", restarted));
        assertArrayEquals(new int[] {150, 90}, (int[]) get(page, "bestScores", null));
    }
}
