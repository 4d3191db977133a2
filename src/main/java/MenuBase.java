/**
 * The sound bank the pages and the scene play through.
 */
public abstract class MenuBase {

    public abstract void load(int slot, int resourceId, int loops, int channel);

    /**
     * Plays a loaded slot on a channel; Menu first stops whatever that channel played.
     */
    public abstract void play(int channel, int slot);

    public abstract void stop(int channel);

    public abstract void setEnabled(boolean enabled);
}
