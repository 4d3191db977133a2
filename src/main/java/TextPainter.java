import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a text into lines no wider than a width and draws them downward.
 */
public class TextPainter {

    private BitmapFont font;

    private Vector lines = new Vector();

    private int width;

    /**
     * Lines are spaced by the screen's line height.
     */
    public TextPainter(GameScreen screen) {
    }

    public void layout(BitmapFont font, String s, int width) {
        this.font = font;
        lines.removeAllElements();
        // Tracks the widest laid-out line, not the width passed in.
        this.width = 0;
        String line = "";
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the width on its own still gets a line to itself; words are never
            // split.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                addLine(line);
                joined = word;
            }
            line = joined;
            // Repeated spaces give empty words, each joined with one more space.
            start = end + 1;
        }
        // Always adds the last line, so an empty string lays out as one empty line.
        addLine(line);
    }

    private void addLine(String line) {
        lines.addElement(line);
        width = Math.max(width, font.stringWidth(line));
    }

    public int getWidth() {
        return width;
    }

    /**
     * x is the block's left edge. Anchor 17 centres each line in the block.
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Anchor 17 centres each line within the widest one; any other anchor left-aligns.
            int lineX = anchor == 17 ? x + (width - font.stringWidth(line)) / 2 : x;
            font.drawString(g, line, lineX, y + i * GameScreen.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
