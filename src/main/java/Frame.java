import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One picture of a sheet: a region of an image, its offset from the sprite's position and its
 * balls (the swing timing zones it covers).
 */
public class Frame {

    private Image image;

    private int x, y, width, height, offsetX, offsetY;

    int[] zones;

    public Frame(Image image, int x, int y, int width, int height, int offsetX, int offsetY, int[] zones) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.zones = zones;
    }

    /**
     * Mirrored left-right (transform 2), the offset is mirrored about the sprite's position too.
     */
    public int getOffsetX(int transform) {
        // With offsetX 2 and width 20, the mirrored offset is -22: the region ends 2 pixels left
        // of the position instead of starting 2 to its right.
        return transform == 2 ? -offsetX - width : offsetX;
    }

    public int getOffsetY(int transform) {
        return offsetY;
    }

    public int getWidth(int transform) {
        return width;
    }

    public int getHeight(int transform) {
        return height;
    }

    public void draw(Graphics g, int x, int y, int transform) {
        // Anchored top-left, so the offset runs from the sprite's position to the region's
        // top-left corner.
        g.drawRegion(image, this.x, this.y, width, height, transform,
                x + getOffsetX(transform), y + getOffsetY(transform), Graphics.TOP | Graphics.LEFT);
    }
}
