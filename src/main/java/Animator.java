/*
 * Plays one animation of a SpriteSheet at a position: update steps the current frame through the
 * sheet's per-frame times, and painting, sizes and ball zones all read the frame index the sheet
 * lists at that step. A sheet must be set before any other call, since each reads the sheet's
 * arrays.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A sprite playing one animation of a sheet.
 */
public class Animator {

    private SpriteSheet sheet;

    /**
     * animation indexes the sheet's tables, frame is the step within that animation, and elapsed
     * is the ms already spent on that step.
     */
    private int animation, frame, elapsed, x, y, transform;

    public Animator() {
    }

    public Animator(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public void setSheet(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public void setAnimation(int n) {
        animation = n;
        frame = 0;
        elapsed = 0;
    }

    public int getAnimation() {
        return animation;
    }

    /**
     * Advances by ms of game time. Returns false once an animation that plays once has shown its
     * last frame, which it then stays on.
     */
    public boolean update(int ms) {
        // With times {100, 50}, elapsed 0 and update(120): 120 passes step 0, leaving 20 on frame
        // 1, which is under 50, so it returns true; one call can pass several steps.
        int[] times = sheet.animTimes[animation];
        elapsed += ms;
        while (elapsed >= times[frame]) {
            if (frame + 1 < times.length) {
                elapsed -= times[frame++];
            } else if (sheet.animLoops[animation]) {
                elapsed -= times[frame];
                frame = 0;
            } else {
                // Pinning elapsed at the last step's time keeps the loop condition true, so each
                // later call returns false again without moving.
                elapsed = times[frame];
                return false;
            }
        }
        return true;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        elapsed = 0;
    }

    public int getFrameCount() {
        return sheet.animFrames[animation].length;
    }

    public int getFrameId() {
        return sheet.animFrames[animation][frame];
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void paint(Graphics g) {
        paintAt(g, x, y, transform);
    }

    public void paintAt(Graphics g, int x, int y, int transform) {
        sheet.drawFrame(g, getFrameId(), x, y, transform);
    }

    public int getWidth(int transform) {
        return sheet.getFrame(getFrameId()).getWidth(transform);
    }

    public int getHeight(int transform) {
        return sheet.getFrame(getFrameId()).getHeight(transform);
    }

    public int getBallCount() {
        return sheet.getFrame(getFrameId()).zones.length;
    }

    public void getBalls(Ball[] out) {
        int[] zones = sheet.getFrame(getFrameId()).zones;
        for (int i = 0; i < out.length && i < zones.length; i++) {
            out[i].zone = zones[i];
        }
    }
}
