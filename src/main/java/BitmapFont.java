/*
 * Draws text from a glyph frame array indexed by character code minus 32, summing the glyph widths
 * both to measure a string and to shift it for centre or right anchors.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A font drawn from glyph frames: glyph i is character 32 + i.
 */
public class BitmapFont {

    private Frame[] glyphs;

    public void setFrames(Frame[] glyphs) {
        this.glyphs = glyphs;
    }

    private Frame glyph(char c) {
        // Codes outside the array, such as a newline, fall back to the '?' glyph, so the array
        // needs at least 32 entries; 'A' (65) takes entry 33.
        return glyphs[c >= 32 && c < 32 + glyphs.length ? c - 32 : '?' - 32];
    }

    public int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += glyph(s.charAt(i)).getWidth(0);
        }
        return width;
    }

    /**
     * Anchors 20 (top-left), 17 (top-centre) and 24 (top-right).
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        for (int i = 0; i < s.length(); i++) {
            Frame f = glyph(s.charAt(i));
            f.draw(g, x, y, 0);
            x += f.getWidth(0);
        }
    }
}
