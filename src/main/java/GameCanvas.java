import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The engine under the pages: the game loop, the key and touch input, the text table and the
 * saved records.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    public byte[] readBuffer;

    public int readPos;

    public byte[] writeBuffer;

    public int writePos;

    private MIDlet midlet;

    private Storage records = new Storage();

    private Vector texts;

    /**
     * The last state passed to onStateChange: 1 makes the loop idle, 2 stops it.
     */
    private volatile int loopState = -1;

    private Object paintLock = new Object();

    /**
     * Guarded by paintLock: cleared by the loop before repaint, set by paint.
     */
    private boolean painted;

    private int passTime = 60;

    private int idleTime;

    private int frameTime;

    /**
     * Key and button ids as bits: pressed since the last poll, and latched for this update.
     */
    private int arrived, touchArrived, latched, touchLatched;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void update();

    public abstract void paintPage(Graphics g);

    /**
     * Tells the loop that the repaint it asked for is done.
     */
    public void paint(Graphics g) {
        paintPage(g);
        synchronized (paintLock) {
            painted = true;
            paintLock.notifyAll();
        }
    }

    /**
     * 0 starts the loop, 1 makes it sleep idleTime ms per pass, 5 restores its pace and 2 stops it.
     */
    public void onStateChange(int state) {
        loopState = state;
        if (state == 0) {
            // Each state 0 starts another loop thread.
            new Thread(this).start();
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (loopState != 2) {
            long start = System.currentTimeMillis();
            // Counts the whole previous pass, its sleep included.
            frameTime = (int) (start - last);
            last = start;
            update();
            // The pass waits for its paint, then sleeps what is left of its time.
            try {
                synchronized (paintLock) {
                    // Cleared under the lock before repaint, so a paint that finishes before the
                    // wait begins is not missed.
                    painted = false;
                    repaint();
                    // The wait is bounded by what is left of the pass, so a paint that never comes
                    // holds the loop at most passTime ms.
                    long wait = start + passTime - System.currentTimeMillis();
                    if (!painted && wait > 0) {
                        paintLock.wait(wait);
                    }
                }
                // At least 1 ms, so the loop yields even after an overrun. With passTime 60 and a
                // pass of 45 ms it sleeps 15.
                Thread.sleep(Math.max(1, start + (loopState == 1 ? idleTime : passTime)
                        - System.currentTimeMillis()));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The length of one pass in ms while the game is in front.
     */
    public void setFrameRate(int ms) {
        passTime = ms;
    }

    public void setIdleTime(int ms) {
        idleTime = ms;
    }

    public int getFrameTime() {
        return frameTime;
    }

    public void runCommand(int cmd) {
        if (cmd == 3) {
            // Set before notifyDestroyed, so the loop ends after its current pass.
            loopState = 2;
            midlet.notifyDestroyed();
        }
    }

    // Input

    protected synchronized void keyPressed(int keyCode) {
        // Ids: digit keys 0..9 become 16..25, the soft keys 27 and 29, any other key its game
        // action; getGameAction gives 0 for none, so those keys set bit 0.
        int id;
        if (keyCode == -6) {
            id = 27;
        } else if (keyCode == -7) {
            id = 29;
        } else if (keyCode >= 48 && keyCode <= 57) {
            id = 16 + keyCode - 48;
        } else {
            id = getGameAction(keyCode);
        }
        arrived |= 1 << id;
    }

    protected synchronized void pointerPressed(int x, int y) {
        // Group 0 holds the current page's buttons. A touch sets both masks, so isKeyPressed also
        // sees touched buttons.
        Object[] buttons = new Object[ObjectManager.count((byte) 0)];
        ObjectManager.copyTo(buttons, (byte) 0);
        for (int i = 0; i < buttons.length; i++) {
            Button b = (Button) buttons[i];
            if (x >= b.x && x < b.x + b.w && y >= b.y && y < b.y + b.h) {
                arrived |= 1 << b.id;
                touchArrived |= 1 << b.id;
            }
        }
    }

    public synchronized void pollInput() {
        // Replaces the latched bits, while beginInput adds to them, so presses latched earlier
        // survive there until endInput.
        latched = arrived;
        touchLatched = touchArrived;
        arrived = 0;
        touchArrived = 0;
    }

    public synchronized void beginInput() {
        latched |= arrived;
        touchLatched |= touchArrived;
        arrived = 0;
        touchArrived = 0;
    }

    public synchronized void endInput() {
        latched = 0;
        touchLatched = 0;
    }

    public boolean isKeyPressed(byte id) {
        return (latched & 1 << id) != 0;
    }

    public boolean isButtonTouched(byte id) {
        return (touchLatched & 1 << id) != 0;
    }

    // Texts

    public String getText(int id) {
        if (texts == null) {
            texts = ResourceLoader.readLines("/text.txt");
        }
        // Loaded once, on first use. Ids past the end of the file give "".
        return id < texts.size() ? (String) texts.elementAt(id) : "";
    }

    // Saved data, in the layout of DataOutputStream

    public byte[] loadRecord(int n) {
        return records.load(n);
    }

    public void saveRecord(int n, byte[] data) {
        records.save(n, data);
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian, as DataInputStream.readInt; & 0xff keeps a byte's sign out of the higher
            // bits.
            v = v << 8 | readBuffer[readPos++] & 0xff;
        }
        return v;
    }

    public boolean readBoolean() {
        return readBuffer[readPos++] != 0;
    }

    public String readString() {
        try {
            String s = new DataInputStream(new ByteArrayInputStream(readBuffer, readPos,
                    readBuffer.length - readPos)).readUTF();
            // readUTF read a 2-byte length and that many bytes, so "ab" advances readPos by 4.
            readPos += 2 + ((readBuffer[readPos] & 0xff) << 8 | readBuffer[readPos + 1] & 0xff);
            return s;
        } catch (IOException e) {
            // On failure readPos stays where it was.
            return null;
        }
    }

    public void writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writePos++] = (byte) (v >> shift);
        }
    }

    public void writeBoolean(boolean b) {
        writeBuffer[writePos++] = (byte) (b ? 1 : 0);
    }

    public void writeString(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new DataOutputStream(out).writeUTF(s);
        } catch (IOException e) {
        }
        byte[] bytes = out.toByteArray();
        // writeBuffer needs room from writePos for the 2-byte length and the modified UTF-8 bytes.
        System.arraycopy(bytes, 0, writeBuffer, writePos, bytes.length);
        writePos += bytes.length;
    }

    /**
     * The aim wedge: steps lines from (x1, y1) to points spread evenly from (x2, y2) to (x3, y3).
     */
    public void drawTrajectory(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int steps) {
        // A divisor of 1 for one step draws only to (x2, y2). From x2 0 to x3 10, 3 steps end at
        // 0, 5 and 10.
        int d = steps > 1 ? steps - 1 : 1;
        for (int i = 0; i < steps; i++) {
            g.drawLine(x1, y1, x2 + (x3 - x2) * i / d, y2 + (y3 - y2) * i / d);
        }
    }
}
