/**
 * A touch area that stands for a key or list row id.
 */
public class Button {

    /**
     * The bit position in GameCanvas's input masks, so it stays within 0..31.
     */
    byte id;

    int x, y, w, h;

    public static Button create(byte id, int x, int y, int w, int h) {
        Button b = new Button();
        b.id = id;
        b.x = x;
        b.y = y;
        b.w = w;
        b.h = h;
        return b;
    }
}
