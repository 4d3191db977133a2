import javax.microedition.lcdui.Graphics;

/**
 * The frames of a sprite and its animations: for each, its frame indices, the ms each shows and
 * whether it loops or plays once.
 */
public class SpriteSheet {

    private Frame[] frames;

    int[][] animFrames;

    int[][] animTimes;

    boolean[] animLoops;

    /**
     * The three arrays share one index per animation; ResourceLoader.loadSheet fills them.
     */
    public SpriteSheet(int animations) {
        animFrames = new int[animations][];
        animTimes = new int[animations][];
        animLoops = new boolean[animations];
    }

    public void setFrames(Frame[] frames) {
        // animFrames values index this array, so it must be set before frames are drawn or
        // measured.
        this.frames = frames;
    }

    public Frame getFrame(int index) {
        return frames[index];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        frames[frame].draw(g, x, y, transform);
    }
}
