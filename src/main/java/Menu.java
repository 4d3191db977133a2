/*
 * Keeps a resource id and loop count per slot and plays a slot by creating a fresh MMAPI player
 * for /id.wav, after closing whatever the channel held; while disabled, play only stops.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds /id.wav through MMAPI, one player per channel. A player that fails, as on a
 * machine without a sound device, is dropped.
 */
public class Menu extends MenuBase {

    private int[] resources, loops;

    /**
     * One entry, so channel 0 is the only index play and stop accept.
     */
    private Player[] players = new Player[1];

    private boolean enabled;

    public Menu(GameScreen screen, int slots) {
        resources = new int[slots];
        loops = new int[slots];
    }

    public void load(int slot, int resourceId, int loops, int channel) {
        resources[slot] = resourceId;
        this.loops[slot] = loops;
    }

    public void play(int channel, int slot) {
        // Stopping first means a play while disabled still silences the channel, and a failed
        // create leaves the channel empty rather than holding the old player.
        stop(channel);
        if (!enabled) {
            return;
        }
        try {
            Player p = Manager.createPlayer(getClass().getResourceAsStream("/" + resources[slot] + ".wav"),
                    "audio/x-wav");
            p.setLoopCount(loops[slot]);
            p.start();
            players[channel] = p;
        } catch (Exception e) {
            players[channel] = null;
        }
    }

    public void stop(int channel) {
        if (players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
