/*
 * Reads jar resources by numeric id: PNG images through a cache kept for one load group, .frm
 * lines turned into Frames over that image, .ani lines into a SpriteSheet's frame, time and loop
 * tables, and plain text lines. readLines splits a resource into lines, and numbers pulls the
 * integers out of each line for the two parsers.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the images, frame sets (.frm), animation sheets (.ani) and text lines of the jar.
 */
public class ResourceLoader {

    /**
     * Images decoded while a group of resources loads, dropped by finishLoad.
     */
    private static Hashtable cache = new Hashtable();

    public static Image getImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) cache.get(key);
        // A failed decode is not cached, so null comes back and the next call tries again.
        if (image == null) {
            try {
                image = Image.createImage("/" + id + ".png");
                cache.put(key, image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Each line is a frame: x y w h offsetX offsetY, then the frame's ball zones.
     */
    public static Frame[] loadFrames(int id) {
        Image image = getImage(id);
        Vector lines = readLines("/" + id + ".frm");
        Frame[] frames = new Frame[lines.size()];
        for (int i = 0; i < frames.length; i++) {
            int[] n = numbers((String) lines.elementAt(i));
            // A line needs at least six numbers; '0 0 16 16 -8 -16 2 3' gives a 16x16 region at
            // 0,0 drawn 8 left of and 16 above the position, with zones {2, 3}.
            int[] zones = new int[n.length - 6];
            System.arraycopy(n, 6, zones, 0, zones.length);
            frames[i] = new Frame(image, n[0], n[1], n[2], n[3], n[4], n[5], zones);
        }
        return frames;
    }

    /**
     * Each line is an animation: loop or once, then frame:ms pairs.
     */
    public static SpriteSheet loadSheet(int id) {
        Vector lines = readLines("/" + id + ".ani");
        SpriteSheet sheet = new SpriteSheet(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int[] n = numbers(line);
            // 'loop 0:100 1:80' gives numbers {0, 100, 1, 80}, so frames {0, 1} shown 100 and 80
            // ms; an odd last number is dropped.
            sheet.animFrames[i] = new int[n.length / 2];
            sheet.animTimes[i] = new int[n.length / 2];
            for (int j = 0; j < n.length / 2; j++) {
                sheet.animFrames[i][j] = n[2 * j];
                sheet.animTimes[i][j] = n[2 * j + 1];
            }
            sheet.animLoops[i] = line.startsWith("loop");
        }
        return sheet;
    }

    public static void finishLoad() {
        cache.clear();
    }

    /**
     * The UTF-8 lines of a resource, empty when it is missing.
     */
    static Vector readLines(String name) {
        Vector lines = new Vector();
        InputStream in = ResourceLoader.class.getResourceAsStream(name);
        if (in == null) {
            return lines;
        }
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            // Only '\n' splits, so a '\r' before it stays on the line; text after the last '\n'
            // becomes a final line, and an empty tail adds none.
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * The whole numbers in a line, any other character parting them.
     */
    private static int[] numbers(String line) {
        // Each number takes at least one character, so the line's length bounds the count.
        int[] found = new int[line.length()];
        int count = 0;
        int i = 0;
        while (i < line.length()) {
            int start = i;
            if (line.charAt(i) == '-') {
                i++;
            }
            int digits = i;
            while (i < line.length() && Character.isDigit(line.charAt(i))) {
                i++;
            }
            if (i > digits) {
                found[count++] = Integer.parseInt(line.substring(start, i));
            } else {
                // A '-' or other character that does not start digits is skipped alone: 'a-12b3'
                // gives {-12, 3}, 'x-y' gives none.
                i = start + 1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
