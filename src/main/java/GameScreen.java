/*
 * Runs a paged menu and game shell on a 360x640 canvas. A static pageId chooses which branch of
 * setupPage, handleInput and paintPage applies, and most page state lives in static fields those
 * branches share. Most page changes set pageId and then call setupPage, which resets the shared
 * title, list and soft-key fields, fills them for the new page and rebuilds the touch buttons
 * through buildButtons. Each update that is not paused polls keys and runs handleInput for the
 * current page; on the loading page it also steps a GameScreen2 scene until it is ready.
 * onStateChange with state 0 has to run first, because it creates the sound bank, fonts, images,
 * saved state and random generator that the other methods read. persistState keeps coins, diamond
 * balls, owned items, level and best scores in record 0, and the high-score methods use record 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameCanvas implements GameConstants {

    /**
     * Diamond-ball count shown at x 36 in the HUD and raised by pack purchases on page 19. The
     * starting value of 100 is overwritten during start-up, because persistState(0) either reads
     * it from record 0 or sets it to 0.
     */
    public static int diamondBalls = 100;

    /**
     * Sound bank created in onStateChange(0), with one slot per sound constant. The static
     * playSound and stopSound use it, so neither may run before that start-up step.
     */
    private static MenuBase sounds;

    /**
     * Slot indices 0 to 12 into the sound bank, passed to playSound. onStateChange loads each slot
     * with its own resource id.
     */
    public static int sound0 = 0;

    public static int sound1 = 1;

    public static int sound2 = 2;

    public static int sound3 = 3;

    public static int sound4 = 4;

    public static int sound5 = 5;

    public static int sound6 = 6;

    public static int sound7 = 7;

    public static int sound8 = 8;

    public static int sound9 = 9;

    public static int sound10 = 10;

    public static int sound11 = 11;

    public static int sound12 = 12;

    /**
     * Shared bitmap font used by drawText. selectFont swaps its frame set, so text is drawn in
     * whichever set the last selectFont call chose, and each painter picks one before it draws.
     */
    public static BitmapFont font;

    private BitmapFont altFont;

    /**
     * Frame sets that selectFont installs into font: type 0 takes fontSetZero, 1 fontSetOne, 2
     * fontSetTwo and 3 fontSetThree. All four are loaded once in onStateChange(0).
     */
    private static Frame[] fontSetOne;

    private static Frame[] fontSetZero;

    private static Frame[] fontSetThree;

    private static Frame[] fontSetTwo;

    /**
     * Game scene. setupPage creates it on the loading page (11), update steps it until loading
     * reaches 100, and on page 12 it is painted and receives input. It is released and set to null
     * when the pause list quits, when the score board is left, and when page 4 is set up.
     */
    public GameScreen2 scene;

    /**
     * Set when a touch hold on a list row runs out. The same handleInput call then carries out
     * that row's action as if select had been pressed, and clears the flag.
     */
    private boolean selectArmed = false;

    /**
     * Gate for playSound. The page 2 prompt sets it, and the option list and pause list toggle it.
     * persistState saves soundEnabled, not this flag.
     */
    public static boolean soundOn;

    public static int slotCount;

    /**
     * Third field of record 0, saved and restored by persistState together with bestRound, the
     * fourth field.
     */
    public static int sessionTotal = 0;

    public static int[] slotValues;

    public static int bestRound = 0;

    public static int counterC = 0;

    public static int counterD = 0;

    public Image loadImage;

    public Image splashImage;

    public Image backgroundImage;

    public static Image topImage;

    public static Image midImage;

    public static Image bottomImage;

    int tickA = 0;

    int tickB = 0;

    Animator titleAnim;

    /**
     * Shared generator used by randomRange. It is created in onStateChange(0), so randomRange must
     * not be called before that.
     */
    static Random RAND;

    Storage storage;

    public static int upgradeLevelOne = 0;

    public static int upgradeLevelTwo = 0;

    public static int upgradeLevelThree = 0;

    public static int upgradeLevelFour = 0;

    /**
     * Four entries, one per row of the upgrade list (page 16). Each entry mirrors the upgradeLevel
     * field that its row raises.
     */
    int[] upgradeLevels;

    private TextPainter textPainter;

    /**
     * Index of the sound that is currently playing
     */
    static int playingSound = -1;

    /**
     * Page Number
     */
    public static int pageId = 1;

    /**
     * Number of frames until the next transition
     */
    public static int transitionTimer;

    /**
     * Text ids of the soft-key labels for the current page. setupPage resets both to -1, meaning
     * no label, before the page's case fills them in.
     */
    public static int leftSoftId, rightSoftId;

    /**
     * Ids of the title's text and Y position
     */
    public static int titleText, titleY;

    /**
     * Ids of the subtitle's text and Y position
     */
    public static int subtitleText, subtitleY;

    public static int pressCount;

    /**
     * Text ids of the first and last list item
     */
    public static int firstItem, lastItem;

    /**
     * Layout of the list pages. Row i is drawn at listY + i * rowHeight, and selectedRow is
     * zero-based, so the selected item's text id is firstItem + selectedRow. The row count is
     * lastItem - firstItem + 1; for main-menu items 18 to 23 that gives six rows.
     */
    public static int listY, rowHeight, selectedRow;

    /**
     * Scrollable variables
     */
    static Image scrollUpImage;

    static Image scrollDownImage;

    /**
     * Positions of the scroll arrows, rewritten by each drawWrappedText call that needs arrows.
     */
    static int arrowX = 0;

    static int arrowY = 0;

    /**
     * First visible line of wrapped text. handleInput moves it by one per key press with no
     * bounds, and the next drawWrappedText call clamps it into range. setupPage sets it back to 0.
     */
    static int scrollOffset = 0;

    /**
     * Scratch values that drawWrappedText sets for each row. Anchors use the MIDP Graphics bits,
     * where 20 is LEFT|TOP, 17 is HCENTER|TOP and 24 is RIGHT|TOP.
     */
    static int textAnchor = 20;

    static int textX = 10;

    /**
     * Vertical step in pixels between wrapped rows.
     */
    static int lineHeight = 18;

    static int alignFlag = 0;

    /**
     * Time step given to the animators and to the scene's tick. update replaces the measured frame
     * time with 80, so every step has the same size.
     */
    int frameTime;

    int stateTimer = 20;

    boolean hasLoaded = true;

    boolean animDone = true;

    /**
     * animActive starts the sound-prompt animation on page 2 once a choice is made. animDone holds
     * that animation's last update result, and when it turns false the screen moves to page 3.
     */
    boolean animActive = false;

    /**
     * Set by paintPage while the canvas is wider than 360 pixels, and cleared by the next paint at
     * a supported width. While it is set, update returns before handling any input.
     */
    public static boolean paused = false;

    /**
     * Message of the last exception caught in paintPage (lastError) or handleInput (lastErrorAlt).
     * Each message gets a different suffix, so the two can be told apart.
     */
    public String lastError = "";

    public String lastErrorAlt = "";

    /**
     * Counts the loading page's steps from 0 to 100. update calls scene.loadStep once per step and
     * switches to page 12 when the count reaches 100.
     */
    public static short loadingProgress;

    /**
     * Paint counter for the loading page. Its value mod 4 sets how many dots follow the caption.
     */
    int loadingDots = 0;

    /**
     * Nine-character buffer and its cursor. setupPage replaces the buffer with a fresh array and
     * sets the cursor to 0 on each page change.
     */
    public static char[] inputBuffer = new char[9];

    public static byte inputCursor = 0;

    private static byte btnId0 = 0;

    private static byte btnId1 = 1;

    private static byte btnId2 = 2;

    private static byte btnId3 = 3;

    private static byte btnId4 = 4;

    private static byte btnId5 = 5;

    private static byte btnId6 = 6;

    private static byte btnId7 = 7;

    private static byte btnId8 = 8;

    public int lastItemIndex = 0;

    /**
     * Selection delay. selectHeld marks a press in progress and holdTimer counts the remaining
     * updates down from 20. On the main menu, selectFired marks that the count is over and the
     * action is due. While a hold lasts, the painters draw the pressed frame on the selected row.
     */
    boolean selectHeld = false;

    int holdTimer;

    boolean selectFired = false;

    int extraA = 0;

    int extraB = 0;

    /**
     * Flag written and read by persistState as the second field of record 0; playback itself
     * checks soundOn.
     */
    public static boolean soundEnabled = false;

    /**
     * Coin balance shown at x 280 in the HUD. It is spent on unlocks (page 15) and packs (page
     * 19), raised by the scene's coinTotal when play is quit from the pause list, and saved by
     * persistState.
     */
    public static int coins = 0;

    /**
     * Best score for each of the two modes offered on page 21, indexed by that page's selectedRow.
     * paintModes shows it and page 20 clears it.
     */
    public static int[] bestScores = new int[2];

    public static int sessionCap = 100;

    public String playerName = "Anon";

    /**
     * Five name and score pairs kept in record 1 by loadHighScores and saveHighScores. Entry i of
     * one array belongs with entry i of the other.
     */
    String[] highScoreNames = {"xxxx", "xxxx", "xxxx", "xxxx", "xxxx"};

    int[] highScores = new int[5];

    public static byte gameMode = 0;

    boolean hasHighScores = false;

    public static int shakeOffset = 0;

    public static int zoneHeight = 300;

    public static int zoneWidth = 90;

    public static int rowSpacing = 18;

    public static int counterE = 0;

    public static int counterF = 0;

    public static int counterG = 0;

    public static int counterH = 0;

    public static int counterI = 0;

    public static int counterJ = 0;

    public static int counterK = 0;

    public static int counterL = 0;

    public static boolean helpEnabled = true;

    public static boolean hintsEnabled = true;

    public static boolean effectsEnabled = true;

    int maxLives = 4;

    int livesUsed = 0;

    Animator endingAnim;

    int panelX = 10;

    int panelY = 10;

    int panelWidth = 300;

    int panelHeight = 10;

    int scoreValue = 0;

    int bestValue = 0;

    int coinsEarned = 0;

    /**
     * One description per row of the pack shop (page 19). That page has six rows, firstItem 0 to
     * lastItem 5, and is indexed by selectedRow together with the two PACK_OFFERS rows.
     */
    public String[] itemDescriptions = {"Set of diamond balls.", "Box of diamond balls.", "Cartload of diamond balls.", "Lorry of diamond balls.", "Mountain of diamond balls.", "Planet of diamond balls."};

    /**
     * Ownership of the five unlockable items on page 15 (text ids 98 to 102), indexed by
     * selectedRow. All five flags are saved in record 0.
     */
    public boolean[] ownedItems = {true, false, false, false, false};

    Animator hudAnim;

    Animator buttonAnim;

    Animator pauseAnim;

    /**
     * Sprite sheets loaded by loadMenuSheets and dropped by releaseMenuSheets once loading
     * finishes. The menu painters draw numbered frames from them, so the sheets must be loaded
     * again before any menu page paints.
     */
    SpriteSheet objectSheet;

    SpriteSheet backgroundSheet;

    SpriteSheet iconSheet;

    SpriteSheet pauseSheet;

    /**
     * Direction and a count of 10, set whenever a carousel page moves its selection; setupPage
     * clears both.
     */
    boolean scrollingUp = false;

    int scrollTimer = 0;

    /**
     * Snapshot of the touch buttons registered for the current page. buildButtons replaces it on
     * each call.
     */
    Button[] buttons;

    /**
     * Creates the screen for the given MIDlet.
     *
     * @param midlet the owning MIDlet
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
    }

    /**
     * State 0 builds what the screen needs, in order: sound bank, fonts, title animation, images,
     * page setup, saved state and random generator. State 1 stops sound and swaps the scene page
     * for the pause list. State 5 restarts the first sound on the backdrop page. The superclass
     * then receives every state.
     */
    public void onStateChange(int state) {
        if (state == 0) {
            storage = new Storage();
            upgradeLevels = new int[4];
            // The sound bank has 13 slots, one per sound constant from 0 to 12. Slot 0 is loaded
            // with -1 and the others with 1.
            sounds = new Menu(this, 13);
            sounds.load(sound0, 3075, -1, 0);
            sounds.load(sound1, 3076, 1, 0);
            sounds.load(sound2, 3072, 1, 0);
            sounds.load(sound3, 3083, 1, 0);
            sounds.load(sound4, 3080, 1, 0);
            sounds.load(sound5, 3078, 1, 0);
            sounds.load(sound6, 3084, 1, 0);
            sounds.load(sound7, 3073, 1, 0);
            sounds.load(sound8, 3079, 1, 0);
            sounds.load(sound9, 3082, 1, 0);
            sounds.load(sound10, 3077, 1, 0);
            sounds.load(sound11, 3081, 1, 0);
            sounds.load(sound12, 3074, 1, 0);
            sounds.setEnabled(true);
            setFrameRate(60);
            setIdleTime(600);

            textPainter = new TextPainter(this);
            splashImage = ResourceLoader.getImage(1032);
            altFont = new BitmapFont();
            fontSetOne = ResourceLoader.loadFrames(1026);
            fontSetThree = ResourceLoader.loadFrames(1027);
            fontSetZero = ResourceLoader.loadFrames(7168);
            fontSetTwo = ResourceLoader.loadFrames(1028);

            font = new BitmapFont();
            // Needs both the font created on the line above and fontSetOne loaded earlier in this
            // branch; putting it before either of them would leave nothing to draw with.
            selectFont(1);
            Frame[] titleScreenFrames = ResourceLoader.loadFrames(6145);
            SpriteSheet sheet = ResourceLoader.loadSheet(6144);
            ResourceLoader.finishLoad();
            sheet.setFrames(titleScreenFrames);
            // The title animation is built only when none exists, so running this branch again
            // keeps the current one.
            if (titleAnim == null) {
                titleAnim = new Animator();
                titleAnim.setSheet(sheet);
                titleAnim.setAnimation(0);
            }

            loadBackground(1036);
            loadScrollImages();
            // pageId is still 1 at this point, and no case in setupPage matches 1. This call
            // therefore only resets the shared page fields and registers no page buttons.
            setupPage();
            // Loads record 0 before any page paints, so the HUD and shop pages start with the
            // saved coins, items, level and best scores.
            persistState((byte) 0);
            RAND = new Random();
            slotCount = 4;
            slotValues = new int[slotCount];
            int i = 0;
            // Each loop pass writes four entries, so slotCount must be a multiple of four for the
            // pass to stay inside the array. With four slots the values are 39, 40, 41 and 42.
            while (i < slotCount) {
                slotValues[i++] = 39;
                slotValues[i++] = 40;
                slotValues[i++] = 41;
                slotValues[i++] = 42;
            }
        } else if (state == 1) {
            stopSound();
            // Going to the pause list through setupPage keeps the scene object, so choosing resume
            // on page 10 returns to the same scene.
            if (pageId == 12) {
                pageId = 10;
                setupPage();
            }
        } else if (state == 2) {
        } else if (state == 5) {
            if (pageId == 3) {
                playSound(sound0);
            }
        }
        super.onStateChange(state);
    }

    public static void playSound(int slot) {
        // No sound is started on the pause page (10). A sound starts only when sound is on
        // and the index differs from the one already playing.
        if (pageId == 10) {
            return;
        }
        if (soundOn && playingSound != slot) {
            // Stopping first means at most one sound plays on index 0. Recording the slot lets a
            // repeated request for the same slot return without restarting it.
            stopSound();
            sounds.setEnabled(true);
            sounds.play(0, slot);
            playingSound = slot;
        }
    }

    public static void stopSound() {
        // playingSound is reset to -1 so that the next playSound call always starts playback.
        sounds.stop(0);
        playingSound = -1;
    }

    /**
     * Any type other than 0 to 3 leaves the font's frames as they were.
     */
    public static void selectFont(int type) {
        switch (type) {
            case 0:
                font.setFrames(fontSetZero);
                return;
            case 1:
                font.setFrames(fontSetOne);
                return;
            case 2:
                font.setFrames(fontSetTwo);
                return;
            case 3:
                font.setFrames(fontSetThree);
                break;
            default:
                break;
        }
    }

    /**
     * Draws text wrapped to the given width. '^' forces a line break and a
     * line starting with '~' is centred when the anchor is -1.
     */
    public static void drawWrappedText(Graphics g, String text,
                                       int width, int lineCount, int x, int y, int anchor) {
        int lastLine = -1;

        char[] charArray = text.toCharArray();
        int stringLength = text.length();
        // Each visible character counts as 8 pixels and each gap between words on a line as 7.
        // These fixed widths, not the font's own glyph widths, decide where lines wrap.
        int wordWidth = 8;
        int charWidth = 7;
        int wordBreaks[] = new int[(stringLength * charWidth) / width + 50];
        int lineLengths[] = new int[wordBreaks.length - 1];
        wordBreaks[0] = -1;

        // The width of the word being scanned, in pixels.
        int wordPixels = 0;

        for (int j = 0; j < stringLength; j++) {

            if (charArray[j] != ' ' && charArray[j] != '^') {
                wordPixels += wordWidth;
            }
            if (j == stringLength - 1 || charArray[j] == ' ' || charArray[j] == '^') {
                // lastLine is the index of the current last line, with -1 meaning none yet.
                // A new line is opened for the first word, or when adding this word and one more
                // character would pass the width.
                if (lastLine == -1 || lineLengths[lastLine] + wordPixels + wordWidth > width) {
                    lastLine++;
                } else {
                    lineLengths[lastLine] += charWidth;
                }
                lineLengths[lastLine] += wordPixels;
                // At the last character the break is one past it, so the final substring includes
                // that character. At a space or '^' the break is the separator itself, and the
                // next line's substring starts just after it.
                wordBreaks[lastLine + 1] = j == stringLength - 1 ? j + 1 : j;
                wordPixels = 0;
                // A '^' moves lastLine on, so the next word starts a fresh line whose start break
                // is the '^'. Only the char copy is changed; drawing takes substrings of the
                // original text, and those begin after the '^'.
                if (charArray[j] == '^') {
                    charArray[j] = ' ';
                    lastLine++;
                }
            }
        }

        // From here on lastLine holds the number of lines minus one.
        StringBuffer stringbuffer = new StringBuffer(0);

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // With more lines than fit, the offset is held at lastLine - lineCount at most. For
        // 20 lines (index 19) and lineCount 15 the offset stays within 0..4. Otherwise scrolling
        // is reset to the top.
        if (lastLine >= lineCount) {
            if (scrollOffset >= lastLine - lineCount) scrollOffset = lastLine - lineCount;
        } else {
            scrollOffset = 0;
        }

        alignFlag = 0;
        textAnchor = anchor;
        textX = x;

        // Visits up to lineCount + 1 rows starting at scrollOffset, each placed lineHeight pixels
        // below the one before. The range check below skips rows past the last line.
        for (int row = scrollOffset; row <= scrollOffset + lineCount; row++) {
            // Anchors 17 and 1001 centre the row on x; -1, 15 and 20 draw it left-aligned at x.
            // Anchors -1 and 1001 also set alignFlag to 1.
            if (anchor == -1) {
                alignFlag = 1;
                textAnchor = 20;
                textX = x;
            }
            if (anchor == 17) {
                textAnchor = 17;
                textX = x;
            }
            if (anchor == 20) {
                textAnchor = 20;
                textX = x;
            }
            if (anchor == 15) {
                textAnchor = 20;
                textX = x;
            }
            if (anchor == 1001) {
                alignFlag = 1;
                textAnchor = 17;
                textX = x;
            }

            if (row < lastLine + 1 && row >= 0) {
                int previousEnd = wordBreaks[row];
                int lineEnd = wordBreaks[row + 1];

                stringbuffer.setLength(0);
                stringbuffer.insert(0, text.substring(previousEnd + 1, lineEnd));
                // A leading '~' matters only when the anchor is -1: the '~' is removed and the row
                // is centred at x 180, the middle of the 360-pixel screen. With the other anchors
                // the '~' stays in the drawn text.
                if (stringbuffer.length() > 0 && stringbuffer.charAt(0) == '~') {
                    if (anchor == -1) {
                        stringbuffer = stringbuffer.deleteCharAt(0);
                        alignFlag = 0;
                        textAnchor = 17;
                        textX = 180;
                    }
                    if (anchor == 17) {
                        textAnchor = 17;
                        textX = x;
                    }
                    if (anchor == 20) {
                        textAnchor = 20;
                        textX = x;
                    }
                    if (anchor == 1001) {
                        textAnchor = 17;
                        textX = x;
                    }
                }

                g.setColor(0xffffff);

                drawText(g, stringbuffer.toString(),
                        textX, y + (row - scrollOffset) * lineHeight, textAnchor);
            }

            // Arrows appear only when there are more lines than rows shown. The down arrow, at
            // fixed y 620, shows while lines remain below the view; the up arrow, 15 pixels above
            // the first row, shows once the text has scrolled. The clip is widened to the whole
            // screen first, so both arrows can draw outside the caller's clip.
            if (lastLine > lineCount) {
                g.setClip(0, 0, 360, 640);
                g.setColor(255, 255, 255);

                arrowX = 180;
                arrowY = y - 15;
                if (scrollOffset < lastLine - lineCount) {
                    g.drawImage(scrollDownImage, arrowX, 620, 17);
                }
                if (scrollOffset > 0) {
                    g.drawImage(scrollUpImage, arrowX, arrowY, 17);
                }
            }
        }
    }

    public void loadBackground(int id) {
        backgroundImage = ResourceLoader.getImage(id);
    }

    public void loadScrollImages() {
        scrollUpImage = ResourceLoader.getImage(1029);
        scrollDownImage = ResourceLoader.getImage(1031);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        font.drawString(g, s, x, y, anchor);
    }

    /**
     * Lays the text out at the given width. For anchor 17 it moves x left by half the measured
     * width, so x is the centre of the text. Example: a layout 100 pixels wide at x 142 is drawn
     * from x 92.
     */
    public void drawTextAligned(Graphics g, String s,
                                int width, int x, int y, int anchor) {
        textPainter.layout(font, s, width);
        textPainter.draw(g, anchor == 17 ? x - textPainter.getWidth() / 2 : x, y, anchor);
    }

    /**
     * Page changes go through here, except the moves to page 12 made by update and by the pause
     * list. Shared fields are first reset to their empty values (-1, null or 0), then the case for
     * pageId fills in only what that page uses, and finally the buttons are rebuilt for the new
     * layout. Pages with no case, such as 1 and 22, keep just the reset values. Several cases use
     * hudAnim or buttonAnim, which loadMenuSheets creates.
     */
    public void setupPage() {
        stateTimer = 15;
        iconSheet = null;
        selectArmed = false;
        selectHeld = false;
        topImage = null;
        midImage = null;
        bottomImage = null;
        inputBuffer = new char[9];
        inputCursor = 0;
        scrollOffset = 0;
        leftSoftId = -1;
        rightSoftId = -1;
        titleText = -1;
        titleY = -1;
        subtitleText = -1;
        subtitleY = -1;
        pressCount = 0;
        firstItem = -1;
        lastItem = -1;
        listY = -1;
        rowHeight = -1;
        scrollingUp = false;
        scrollTimer = 0;

        switch (pageId) {

            case 2:
                leftSoftId = 14;
                rightSoftId = 15;
                titleText = 1;
                titleY = 310;
                animDone = true;
                animActive = false;
                hudAnim.setAnimation(8);
                break;

            case 3:
                leftSoftId = 8;
                rightSoftId = -1;
                break;

            case 4:
                stateTimer = 0;
                // The main menu releases any scene left from play and reloads the menu sheets,
                // which were dropped when play started, before hudAnim is used below.
                if (scene != null) {
                    scene.releaseResources();
                    scene = null;
                }
                loadMenuSheets();
                leftSoftId = 5;
                rightSoftId = -1;
                firstItem = 18;
                lastItem = 23;
                listY = 248;
                rowHeight = 30;
                selectedRow = 0;
                hudAnim.setAnimation(2);
                break;

            case 5:
                leftSoftId = -1;
                rightSoftId = 6;
                titleY = 40;
                selectedRow = 0;
                break;

            case 6:
                leftSoftId = 5;
                rightSoftId = 12;
                firstItem = 35;
                lastItem = 36;
                listY = 290;
                rowHeight = 75;
                selectedRow = 0;
                buttonAnim.setAnimation(5);
                holdTimer = 20;
                break;

            case 7:
                leftSoftId = -1;
                rightSoftId = 12;
                subtitleText = 85;
                titleY = 40;
                selectedRow = 0;
                subtitleY = 118;
                break;

            case 8:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 22;
                subtitleText = 84;
                titleY = 90;
                selectedRow = 0;
                subtitleY = 245;
                break;

            case 9:
                leftSoftId = 14;
                rightSoftId = 15;
                titleText = 23;
                subtitleText = 3;
                titleY = 40;
                selectedRow = 0;
                subtitleY = 310;
                break;

            case 10:
                leftSoftId = 5;
                rightSoftId = -1;
                firstItem = 32;
                lastItem = 34;
                listY = 210;
                rowHeight = 75;
                selectedRow = 0;
                pauseAnim.setAnimation(0);
                holdTimer = 20;
                break;

            case 11:
                leftSoftId = -1;
                rightSoftId = -1;
                listY = 20;
                rowHeight = 25;
                selectedRow = 0;
                loadingProgress = 0;
                loadingDots = 0;
                // A new scene is created each time loading starts, and update steps it from here
                // on.
                scene = new GameScreen2(this);
                break;

            case 12:
                initEndScene();
                leftSoftId = -1;
                rightSoftId = 7;
                break;

            case 13:
                titleText = 20;
                titleY = 85;
                leftSoftId = 5;
                rightSoftId = 12;
                firstItem = 108;
                lastItem = 112;
                listY = 210;
                rowHeight = 70;
                selectedRow = 0;
                buttonAnim.setAnimation(5);
                holdTimer = 20;
                break;

            case 14:
                leftSoftId = 5;
                rightSoftId = 12;
                firstItem = 96;
                lastItem = 97;
                listY = 255;
                rowHeight = 75;
                selectedRow = 0;
                buttonAnim.setAnimation(5);
                holdTimer = 20;
                break;

            case 15:
                leftSoftId = 16;
                rightSoftId = 12;
                firstItem = 98;
                lastItem = 102;
                listY = 50;
                rowHeight = 30;
                selectedRow = 0;
                hudAnim.setAnimation(3);
                break;

            case 16:
                leftSoftId = 16;
                rightSoftId = 12;
                firstItem = 91;
                lastItem = 94;
                listY = 50;
                rowHeight = 30;
                selectedRow = 0;
                break;

            case 17:
                leftSoftId = -1;
                rightSoftId = 12;
                subtitleText = 85;
                titleY = 40;
                selectedRow = 0;
                subtitleY = 118;
                break;

            case 18:
                leftSoftId = -1;
                rightSoftId = 12;
                subtitleText = 85;
                titleY = 40;
                selectedRow = 0;
                subtitleY = 118;
                break;

            case 19: {
                Frame[] iconFrames = ResourceLoader.loadFrames(4098);
                // The shop icons are loaded only for this page. The next setupPage sets iconSheet
                // back to null, which drops them.
                iconSheet = ResourceLoader.loadSheet(4096);
                iconSheet.setFrames(iconFrames);
                leftSoftId = 16;
                rightSoftId = 12;
                firstItem = 0;
                lastItem = 5;
                listY = 50;
                rowHeight = 30;
                selectedRow = 0;
                selectFont(0);
                hudAnim.setAnimation(4);
                break;
            }

            case 20:
                leftSoftId = 14;
                rightSoftId = 15;
                subtitleText = 4;
                subtitleY = 310;
                break;

            case 21:
                leftSoftId = 5;
                rightSoftId = 12;
                firstItem = 0;
                lastItem = 1;
                listY = 236;
                rowHeight = 45;
                selectedRow = 0;
                hudAnim.setAnimation(6);
                break;

            case 23:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 108;
                subtitleText = 75;
                titleY = 90;
                selectedRow = 0;
                subtitleY = 180;
                break;

            case 24:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 109;
                subtitleText = 76;
                titleY = 65;
                selectedRow = 0;
                subtitleY = 360;
                break;

            case 25:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 110;
                subtitleText = 77;
                titleY = 50;
                selectedRow = 0;
                subtitleY = 385;
                firstItem = 91;
                lastItem = 94;
                selectedRow = 0;
                hudAnim.setAnimation(11);
                break;

            case 26:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 111;
                subtitleText = 82;
                titleY = 60;
                selectedRow = 0;
                subtitleY = 250;
                break;

            case 27:
                leftSoftId = -1;
                rightSoftId = 12;
                titleText = 112;
                subtitleText = 83;
                titleY = 65;
                selectedRow = 0;
                subtitleY = 260;
                break;

            default:
                break;
        }

        ResourceLoader.finishLoad();
        buildButtons();
    }

    public void initEndScene() {
        loadEndScene();
    }

    public void update() {
        // pollInput runs even while paused; handleInput and the loading step do not.
        frameTime = getFrameTime();
        frameTime = 80;
        pollInput();

        if (paused) {
            return;
        }

        handleInput();

        if (pageId != 12) {
            onTick();
        }
        // setupPage starts progress at 0, so loadStep runs on 100 updates (progress 0 to 99) and
        // the switch to page 12 happens on the 101st. setupPage is not called for that switch, so
        // the menu sheets are released and the buttons rebuilt here instead.
        if (pageId == 11) {
            if (loadingProgress == 100) {
                pageId = 12;
                releaseMenuSheets();
                buildButtons();
                return;
            }
            scene.loadStep();
            if (loadingProgress < 100) {
                loadingProgress++;
            }
        }
    }

    /**
     * Base layer for the menu pages: it clears to black, draws the page background and, on most
     * pages, the HUD. Each page painter that calls it draws on top afterwards.
     */
    public final void paintFrame(Graphics g) {
        ResourceLoader.finishLoad();

        g.setColor(0);
        g.fillRect(0, 0, 360, 640);

        // The pause page draws on the pause sheet and the other pages on the menu background. The
        // HUD is left off on pages 2, 9, 10 and 20.
        if (pageId == 10) {
            pauseSheet.drawFrame(g, 0, 0, 0, 0);
        } else {
            backgroundSheet.drawFrame(g, 15, 0, 0, 0);
        }

        if (pageId != 2 && pageId != 9 && pageId != 20 && pageId != 10) {
            paintHud(g);
        }
    }

    /**
     * transitionTimer counts paints, and the splash is still drawn on the paint that leaves it.
     * From 0, paints 1 to 51 raise the timer to 51, and the 52nd paint frees the image, loads the
     * menu sheets and opens the sound prompt (page 2).
     */
    public void paintSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);

        g.drawImage(splashImage, 180, 320, 3);
        if (transitionTimer > 50) {
            splashImage = null;
            transitionTimer = 0;
            loadMenuSheets();
            pageId = 2;
            setupPage();
        } else {
            transitionTimer++;
        }
    }

    /**
     * The level frame is chosen by GameScreen2.level, and frame 34 overlays it while a selection
     * is held. The selected item's text is centred at y 248 + 50 + 170 = 468 for this page's
     * listY.
     */
    public void paintMainMenu(Graphics g) {
        paintFrame(g);

        selectFont(0);

        objectSheet.drawFrame(g, GameScreen2.level, 0, 0, 0);

        if (selectHeld) {
            objectSheet.drawFrame(g, 34, 0, 0, 0);
        }

        hudAnim.update(frameTime);
        hudAnim.paint(g);

        drawText(g, getText(selectedRow + firstItem), 180, listY + 50 + 170, 17);
    }

    /**
     * The backdrop image is reloaded on demand, because leaving this page sets it to null. Like
     * several painters here, this one draws a sheet frame after translate(0, 200) and undoes the
     * shift afterwards, so that frame sits 200 pixels below its stored offsets.
     */
    public void paintBackdrop(Graphics g) {
        selectFont(1);

        g.setColor(0);
        g.fillRect(0, 0, 360, 640);

        if (backgroundImage == null) {
            backgroundImage = ResourceLoader.getImage(8192);
        }

        g.drawImage(backgroundImage, 0, 0, 20);

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 20, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * The row whose index equals lastItem - 33 gets the on/off word (text 37 or 38) appended. With
     * items 32 to 34 that is row 1, item 33, the sound toggle in handleInput.
     */
    public void paintPauseList(Graphics g) {
        paintFrame(g);

        selectFont(0);

        for (int i = 0; i <= lastItem - firstItem; i++) {
            pauseSheet.drawFrame(g, 1, 180, listY + i * rowHeight, 0);

            if (i == selectedRow && selectHeld) {
                pauseSheet.drawFrame(g, 4, 180, listY + i * rowHeight, 0);
            }

            if (i == lastItem - 33) {
                drawText(g, new StringBuffer(String.valueOf(getText(i + firstItem))).append(" ")
                        .append(getText(soundOn ? 37 : 38)).toString(), 180, listY + i * rowHeight + 10 + 3, 17);
            } else {
                drawText(g, getText(i + firstItem), 180, listY + i * rowHeight + 10 + 3, 17);
            }
        }
    }

    /**
     * The title is upper-cased and drawn in font set 3. The subtitle is upper-cased and wrapped to
     * 260 pixels, with at most 15 lines scrolled into view.
     */
    public void paintSoundPrompt(Graphics g) {
        paintFrame(g);

        g.setColor(0xffffff);

        selectFont(3);

        if (titleText != -1) {
            drawText(g, getText(titleText).toUpperCase(), 180, titleY, 17);
        }

        if (subtitleText != -1) {
            drawWrappedText(g, getText(subtitleText).toUpperCase(), 260, 15, 180, subtitleY, 17);
        }

        // Once the sound-prompt animation is playing, update returns false at its end. That moves
        // the screen to the backdrop page.
        if (animActive) {
            animDone = hudAnim.update(frameTime);
            hudAnim.paint(g);

            if (!animDone) {
                pageId = 3;
                setupPage();
            }
        }

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 21, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Pages 9 and 20 wrap both title and subtitle and use background frame 21. The other info
     * pages use frame 18, draw the title on one line and wrap the subtitle to 230 pixels.
     */
    public void paintInfoPage(Graphics g) {
        paintFrame(g);

        g.setColor(0xffffff);

        if (pageId == 9 || pageId == 20) {
            if (titleText != -1) {
                selectFont(0);
                drawWrappedText(g, getText(titleText), 260, 10, 180, titleY, 17);
            }

            if (subtitleText != -1) {
                selectFont(3);
                drawWrappedText(g, getText(subtitleText), 230, 10, 180, subtitleY, 17);
            }

            g.translate(0, 200);
            backgroundSheet.drawFrame(g, 21, 0, 0, 0);
            g.translate(0, -200);
        } else {
            g.translate(0, 200);
            backgroundSheet.drawFrame(g, 18, 0, 0, 0);
            g.translate(0, -200);

            if (titleText != -1) {
                selectFont(0);
                drawText(g, getText(titleText), 180, titleY, 17);
            }

            if (subtitleText != -1) {
                selectFont(3);
                drawWrappedText(g, getText(subtitleText), 230, 12, 180, subtitleY, 17);
            }
        }
    }

    public void paintDetail(Graphics g) {
        paintFrame(g);

        g.setColor(0xffffff);

        selectFont(1);

        if (titleText != -1) {
            drawText(g, getText(titleText), 180, titleY, 17);
        }

        g.setColor(0xec07c4);
    }

    /**
     * The on/off suffix goes on the row whose index equals firstItem - 35. On page 6 (items 35 and
     * 36) that is row 0, the sound toggle. On page 13 (items 108 to 112) it works out to 73, past
     * the five rows, so no row there gets the suffix. The list is drawn 50 pixels higher than
     * listY, which page 13's touch buttons match with their -50 offset.
     */
    public void paintOptionList(Graphics g) {
        paintFrame(g);

        g.translate(0, -50);

        selectFont(0);

        if (titleText != -1) {
            drawText(g, getText(titleText).toUpperCase(), 180, titleY, 17);
        }

        for (int i = 0; i <= lastItem - firstItem; i++) {
            objectSheet.drawFrame(g, 18, 180, listY + i * rowHeight, 0);

            if (i == selectedRow && selectHeld) {
                objectSheet.drawFrame(g, 19, 180, listY + i * rowHeight, 0);
            }

            if (i == firstItem - 35) {
                drawText(g, new StringBuffer(String.valueOf(getText(i + firstItem))).append(" ")
                        .append(getText(soundOn ? 37 : 38)).toString(), 180, listY + i * rowHeight + 10 + 3, 17);
            } else {
                drawText(g, getText(i + firstItem), 180, listY + i * rowHeight + 10 + 3, 17);
            }
        }

        g.translate(0, 50);

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Uses the same 52-paint count as the splash page. It then moves to page 1, loading the splash
     * image, the scroll arrows and the high scores first.
     */
    public void paintLogo(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 360, 640);

        g.drawImage(null, 180, 160, 17);

        if (transitionTimer > 50) {
            loadImage = null;
            transitionTimer = 0;
            pageId = 1;
            splashImage = ResourceLoader.getImage(1032);
            loadScrollImages();
            loadHighScores();
            setupPage();
        } else {
            transitionTimer++;
        }
    }

    /**
     * Drawing entry point. If the canvas is wider than 360 pixels it shows a not-supported message
     * instead, stops sound and, if the scene is showing, switches to the pause list; paused also
     * stops update from handling input. Otherwise pageId picks the painter, with several pages
     * sharing one. Any exception is caught and its message kept in lastError, so a failing painter
     * leaves the frame partly drawn instead of propagating.
     */
    public void paintPage(Graphics g) {
        try {
            if (getWidth() > 360) {
                selectFont(1);
                paused = true;
                playingSound = -1;
                stopSound();

                if (pageId == 12) {
                    pageId = 10;
                    setupPage();
                }

                g.setColor(0);
                g.fillRect(0, 0, 320, 320);
                g.setClip(0, 0, 500, 500);
                g.translate(80, 0);
                g.setColor(0);
                g.fillRect(0, 0, 500, 500);

                drawText(g, "The game does not support", 5, 105, 20);
                drawText(g, "this mode.", 55, 120, 20);
                return;
            }

            // On the backdrop page the first menu sound is started again on every paint.
            // playSound only restarts it when the index changes.
            if (pageId == 3) {
                playSound(sound0);
            }

            paused = false;

            System.out.println(new StringBuffer("Page is ").append(pageId).toString());

            switch (pageId) {
                case 0:
                    paintLogo(g);
                    return;
                case 1:
                    paintSplash(g);
                    return;
                case 2:
                    paintSoundPrompt(g);
                    return;
                case 3:
                    paintBackdrop(g);
                    return;
                case 4:
                    paintMainMenu(g);
                    return;
                case 5:
                    paintDetail(g);
                    return;
                case 6:
                case 13:
                    paintOptionList(g);
                    return;
                case 7:
                case 8:
                case 9:
                case 18:
                case 20:
                case 23:
                case 26:
                    paintInfoPage(g);
                    return;
                case 10:
                    paintPauseList(g);
                    return;
                case 11:
                    paintLoading(g);
                    return;
                case 12:
                    paintScene(g);
                    return;
                case 14:
                case 16:
                    paintList(g);
                    return;
                case 15:
                    paintUnlocks(g);
                    return;
                case 19:
                    paintShopItem(g);
                    break;
                case 21:
                    paintModes(g);
                    return;
                case 22:
                    paintScoreBoard(g);
                    return;
                case 24:
                case 27:
                    paintHitCheck(g);
                    return;
                case 25:
                    paintHelpItems(g);
                    return;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            lastError = new StringBuffer(String.valueOf(e.getMessage())).append(" sss").toString();
            e.printStackTrace();
        }
    }

    /**
     * loadingDots mod 4 picks the suffix: 0 gives none, 1 " .", 2 " . ." and 3 " . . .". For
     * example, a counter of 6 gives 6 % 4 = 2, so two dots. A garbage collection is requested on
     * every loading paint.
     */
    public void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);

        loadingDots++;

        g.setColor(0xffffff);

        drawWrappedText(g, new StringBuffer("Celsius").append(loadingDots % 4 == 0 ? ""
                : loadingDots % 4 == 1 ? " ." : loadingDots % 4 == 2 ? " . ." : " . . .").toString(), 320, 1,
                180 - font.stringWidth("Loading.") / 2, 370, 20);

        System.gc();
    }

    /**
     * The scene is drawn 40 pixels higher than its own coordinates, and the shift is undone
     * afterwards.
     */
    public void paintScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);

        g.translate(0, -40);
        scene.paint(g);
        g.translate(0, 40);
    }

    /**
     * nextInt % n lies in -(n-1)..(n-1), with n = end + 1 - start. Taking the absolute value gives
     * 0..n-1, and adding start gives start..end inclusive. Example: (3, 5) gives n 3, remainders
     * -2..2, absolute values 0..2, results 3..5.
     */
    public static int randomRange(int start, int end) {
        return Math.abs(RAND.nextInt() % (end + 1 - start)) + start;
    }

    /**
     * Has no body, so the calls from update and handleInput change nothing.
     */
    public void onTick() {
        return;
    }

    /**
     * Key codes tested here: 1 up, 6 down, 2 left, 5 right, 29 back, and 27 or 8 select.
     * buildButtons registers its touch areas under these same codes.
     */
    public boolean isUpPressed() {
        return isKeyPressed((byte) 1);
    }

    public boolean isDownPressed() {
        return isKeyPressed((byte) 6);
    }

    public boolean isLeftPressed() {
        return isKeyPressed((byte) 2);
    }

    public boolean isRightPressed() {
        return isKeyPressed((byte) 5);
    }

    /**
     * Code 8 also counts as select, so a fire press triggers every select action.
     */
    public boolean isSelectPressed() {
        return isKeyPressed((byte) 27) || isKeyPressed((byte) 8);
    }

    public boolean isBackPressed() {
        return isKeyPressed((byte) 29);
    }

    public boolean isFirePressed() {
        return isKeyPressed((byte) 8);
    }

    // <editor-fold defaultstate="collapsed" desc="Handle Input">

    public void handleInput() {
        try {
            boolean select = isSelectPressed();

            boolean back = isBackPressed();

            boolean upPressed = isUpPressed();

            boolean downPressed = isDownPressed();

            boolean leftPressed = isLeftPressed();

            boolean rightPressed = isRightPressed();

            switch (pageId) {

                case 2:
                    // Select turns sound on and plays animation 7; back turns it off and plays
                    // animation 8. Clearing titleText hides the question while paintSoundPrompt
                    // runs the animation to its end and moves on to page 3.
                    if (select) {
                        soundOn = true;
                        animActive = true;
                        hudAnim.setAnimation(7);
                        titleText = -1;
                        return;
                    } else if (back) {
                        animActive = true;
                        soundOn = false;
                        hudAnim.setAnimation(8);
                        titleText = -1;
                        return;
                    }
                    break;

                case 3:
                    // Any press leaves the backdrop for the main menu and drops the backdrop image
                    // and the title animation.
                    if (isFirePressed() || select) {
                        stopSound();
                        backgroundImage = null;
                        titleAnim = null;
                        stopSound();
                        playSound(sound1);
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 4:
                    // While a selection is held or pending, left and right are ignored. The row
                    // cannot change between the press and its action.
                    if (selectHeld || selectFired) {
                    } else {
                        if (leftPressed) {
                            if (selectedRow > 0) {
                                selectedRow--;
                            }
                            // Left stops at row 0 and right at the last row, with no wrapping. The
                            // HUD shows animation 2 on the first row, 1 on the last and 0 in
                            // between.
                            scrollingUp = true;
                            scrollTimer = 10;
                            if (selectedRow == 0) {
                                hudAnim.setAnimation(2);
                            } else if (selectedRow == lastItem - firstItem) {
                                hudAnim.setAnimation(1);
                            } else {
                                hudAnim.setAnimation(0);
                            }
                        } else if (rightPressed) {
                            if (selectedRow < lastItem - firstItem) {
                                selectedRow++;
                            }
                            scrollingUp = false;
                            scrollTimer = 10;
                            if (selectedRow == 0) {
                                hudAnim.setAnimation(2);
                            } else if (selectedRow == lastItem - firstItem) {
                                hudAnim.setAnimation(1);
                            } else {
                                hudAnim.setAnimation(0);
                            }
                        } else if (select) {
                            selectHeld = true;
                            holdTimer = 20;
                        }
                    }

                    // A press fires 20 updates later, counting the press itself. holdTimer is set
                    // to 20 and decremented in the same update, so it reaches 0 on the 20th
                    // update, and the block below runs the action straight away.
                    if (selectHeld) {
                        holdTimer--;
                        if (holdTimer == 0) {
                            selectHeld = false;
                            selectFired = true;
                        }
                    }

                    if (selectFired) {
                        selectFired = false;
                        // Items 18 to 23 open pages 21, 14, 13, 6, 8 and 9 in that order. Item 17
                        // lies outside this page's range of 18 to 23.
                        switch (selectedRow + firstItem) {
                            case 17:
                                pageId = 11;
                                setupPage();
                                break;
                            case 18:
                                pageId = 21;
                                setupPage();
                                break;
                            case 19:
                                pageId = 14;
                                setupPage();
                                break;
                            case 20:
                                pageId = 13;
                                setupPage();
                                break;
                            case 21:
                                pageId = 6;
                                setupPage();
                                break;
                            case 22:
                                pageId = 8;
                                setupPage();
                                break;
                            case 23:
                                pageId = 9;
                                setupPage();
                                break;
                            default:
                                break;
                        }
                        stopSound();
                        playSound(sound1);
                        return;
                    }
                    break;

                case 6:
                    // Touch rows use button codes 17 + row. Touching a row selects it and starts a
                    // hold. When holdTimer runs out, the hold ends, the timer goes back to 20 and
                    // selectArmed makes the choice take effect in this same call. Up and down
                    // wrap: up from row 0 goes to the last row, and down from the last row goes to
                    // row 0.
                    for (int i = 0; i <= lastItem - firstItem; i++) {
                        if (isButtonTouched((byte) (17 + i)) && !selectHeld) {
                            selectedRow = i;
                            selectHeld = true;
                        }
                    }
                    if (selectHeld) {
                        holdTimer--;
                    }
                    if (holdTimer == 0) {
                        selectHeld = false;
                        holdTimer = 20;
                        selectArmed = true;
                    }

                    if (upPressed && !selectHeld) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        return;
                    }
                    if (downPressed && !selectHeld) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        return;
                    }
                    if ((select || selectArmed) && !selectHeld) {
                        selectArmed = false;

                        // Row 0 is item 35, the sound toggle, and row 1 is item 36, which opens
                        // the reset confirmation on page 20. Turning sound back on calls
                        // setupPage, which resets this page and selects row 0 again.
                        switch (selectedRow + 35) {
                            case 35:
                                soundOn = !soundOn;
                                if (!soundOn) {
                                    stopSound();
                                } else {
                                    setupPage();
                                }
                                break;
                            case 36:
                                pageId = 20;
                                setupPage();
                                break;
                            default:
                                break;
                        }

                        if (soundOn) {
                            stopSound();
                            playSound(sound1);
                        }
                        return;
                    }
                    if (back) {
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 8:
                case 23:
                case 24:
                case 26:
                case 27:
                    if (upPressed) {
                        scrollOffset--;
                    } else if (downPressed) {
                        scrollOffset++;
                    }
                    if (back) {
                        // Page 8 was opened from the main menu. Pages 23, 24, 26 and 27 were
                        // opened from the help list (page 13), so back returns there.
                        pageId = pageId == 8 ? 4 : 13;
                        setupPage();
                        onTick();
                        return;
                    }
                    break;

                case 9:
                    if (select) {
                        stopSound();
                        playSound(sound1);
                        runCommand(3);
                        return;
                    }
                    if (back) {
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 10:
                    // Same touch-hold scheme as page 6. Here, though, a select key acts even while
                    // a touch hold is running, because the hold test applies only to selectArmed.
                    for (int i = 0; i <= lastItem - firstItem; i++) {
                        if (isButtonTouched((byte) (17 + i)) && !selectHeld) {
                            selectedRow = i;
                            selectHeld = true;
                        }
                    }
                    if (selectHeld) {
                        holdTimer--;
                    }
                    if (holdTimer == 0) {
                        selectHeld = false;
                        holdTimer = 20;
                        selectArmed = true;
                    }

                    if (upPressed && !selectHeld) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        return;
                    }
                    if (downPressed && !selectHeld) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        return;
                    }
                    if (select || (selectArmed && !selectHeld)) {
                        stopSound();
                        playSound(sound1);

                        selectArmed = false;

                        switch (selectedRow + 32) {
                            // Resuming returns to the scene without calling setupPage, so the
                            // scene's state is unchanged. Only the buttons and soft keys for page
                            // 12 are restored.
                            case 32:
                                pageId = 12;
                                buildButtons();
                                onTick();
                                leftSoftId = -1;
                                rightSoftId = 7;
                                return;

                            case 33:
                                soundOn = !soundOn;
                                if (!soundOn) {
                                    stopSound();
                                }
                                return;

                            case 34:
                                // Quitting adds the scene's coinTotal to coins and saves before
                                // the scene is released. The menu sheets are reloaded because they
                                // were dropped when play started.
                                coins = coins + GameScreen2.coinTotal;
                                persistState((byte) 1);
                                scene.releaseResources();
                                scene = null;
                                pageId = 4;
                                loadMenuSheets();
                                setupPage();
                                break;

                            default:
                                break;
                        }
                        return;
                    }
                    break;

                case 11:
                    // Input is ignored while the loading page runs.
                    return;

                case 12:
                    // Back opens the pause list unless the scene state is 4 or 6.
                    if (back && GameScreen2.state != 4 && GameScreen2.state != 6) {
                        pageId = 10;
                        stopSound();
                        setupPage();
                        return;
                    }

                    scene.handleInput();

                    // The scene handles its input first. The tick is skipped if pageId has left 12
                    // during that handling.
                    if (pageId == 12) {
                        scene.tick(frameTime);
                    }
                    onTick();
                    return;

                case 13:
                    for (int i = 0; i <= lastItem - firstItem; i++) {
                        if (isButtonTouched((byte) (17 + i)) && !selectHeld) {
                            selectedRow = i;
                            selectHeld = true;
                        }
                    }
                    if (selectHeld) {
                        holdTimer--;
                    }
                    if (holdTimer == 0) {
                        selectHeld = false;
                        holdTimer = 20;
                        selectArmed = true;
                    }

                    if (upPressed && !selectHeld) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        return;
                    }
                    if (downPressed && !selectHeld) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        return;
                    }
                    if (select || (selectArmed && !selectHeld)) {
                        // Items 108 to 112 open the detail pages 23 to 27 in order.
                        switch (selectedRow + firstItem) {
                            case 108:
                                pageId = 23;
                                setupPage();
                                break;
                            case 109:
                                pageId = 24;
                                setupPage();
                                break;
                            case 110:
                                pageId = 25;
                                setupPage();
                                break;
                            case 111:
                                pageId = 26;
                                setupPage();
                                break;
                            case 112:
                                pageId = 27;
                                setupPage();
                                break;
                            default:
                                break;
                        }

                        if (soundOn) {
                            stopSound();
                            playSound(sound1);
                        }
                        return;
                    }
                    if (back) {
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 14:
                    for (int i = 0; i <= lastItem - firstItem; i++) {
                        if (isButtonTouched((byte) (17 + i)) && !selectHeld) {
                            selectedRow = i;
                            selectHeld = true;
                        }
                    }
                    if (selectHeld) {
                        holdTimer--;
                    }
                    if (holdTimer == 0) {
                        selectHeld = false;
                        holdTimer = 20;
                        selectArmed = true;
                    }

                    if (upPressed && !selectHeld) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        return;
                    }
                    if (downPressed && !selectHeld) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        return;
                    }
                    if ((select || selectArmed) && !selectHeld) {
                        selectArmed = false;
                        stopSound();
                        playSound(sound1);

                        // Row 0 opens the unlocks page (15) and row 1 the pack shop (19).
                        switch (selectedRow) {
                            case 0:
                                pageId = 15;
                                setupPage();
                                return;
                            case 1:
                                pageId = 19;
                                setupPage();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (back) {
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 15:
                    // Left and right wrap around the five unlockable items. The scroll fields
                    // record the direction of the move.
                    if (leftPressed) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        scrollingUp = true;
                        scrollTimer = 10;
                        return;
                    }
                    if (rightPressed) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        scrollingUp = false;
                        scrollTimer = 10;
                        return;
                    }
                    if (select) {
                        // buy the item first if it is not owned yet and affordable
                        if (!ownedItems[selectedRow] && coins >= GameConstants.UNLOCK_PRICES[selectedRow]) {
                            coins -= GameConstants.UNLOCK_PRICES[selectedRow];
                            stopSound();
                            playSound(sound7);
                            ownedItems[selectedRow] = true;
                        }
                        // An owned item, whether bought now or earlier, becomes the current level:
                        // text ids 98 to 102 give levels 0 to 4. The state is saved on every
                        // select, even when nothing was bought. Example: with 1200 coins and a
                        // price of 1000 on an unowned row, coins drop to 200 and the item becomes
                        // owned and selected.
                        if (ownedItems[selectedRow]) {
                            stopSound();
                            playSound(sound1);
                            switch (selectedRow + firstItem) {
                                case 98:
                                    GameScreen2.level = 0;
                                    break;
                                case 99:
                                    GameScreen2.level = 1;
                                    break;
                                case 100:
                                    GameScreen2.level = 2;
                                    break;
                                case 101:
                                    GameScreen2.level = 3;
                                    break;
                                case 102:
                                    GameScreen2.level = 4;
                                    break;
                                default:
                                    break;
                            }
                        }
                        persistState((byte) 1);
                        return;
                    }
                    if (back) {
                        pageId = 14;
                        setupPage();
                        return;
                    }
                    break;

                case 16:
                    if (upPressed) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        return;
                    }
                    if (downPressed) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        return;
                    }
                    if (select) {
                        stopSound();
                        playSound(sound1);
                        // Each select adds 3 to the row's upgrade level and copies the new value
                        // into upgradeLevels. Rows 91 to 94 raise levels three, two, one and four,
                        // in that order. persistState does not save these values.
                        switch (selectedRow + firstItem) {
                            case 91:
                                upgradeLevelThree += 3;
                                upgradeLevels[selectedRow] = upgradeLevelThree;
                                return;
                            case 92:
                                upgradeLevelTwo += 3;
                                upgradeLevels[selectedRow] = upgradeLevelTwo;
                                return;
                            case 93:
                                upgradeLevelOne += 3;
                                upgradeLevels[selectedRow] = upgradeLevelOne;
                                return;
                            case 94:
                                upgradeLevelFour += 3;
                                upgradeLevels[selectedRow] = upgradeLevelFour;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (back) {
                        pageId = 14;
                        setupPage();
                        return;
                    }
                    break;

                case 19:
                    if (leftPressed) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        } else {
                            selectedRow = lastItem - firstItem;
                        }
                        scrollingUp = true;
                        scrollTimer = 10;
                        return;
                    }
                    if (rightPressed) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        } else {
                            selectedRow = 0;
                        }
                        scrollingUp = false;
                        scrollTimer = 10;
                        return;
                    }
                    // Row N costs PACK_OFFERS[1][N] coins and gives PACK_OFFERS[0][N] diamond balls.
                    // Nothing happens when coins fall short.
                    if (select && coins >= GameConstants.PACK_OFFERS[1][selectedRow]) {
                        stopSound();
                        playSound(sound7);
                        diamondBalls += GameConstants.PACK_OFFERS[0][selectedRow];
                        coins -= GameConstants.PACK_OFFERS[1][selectedRow];
                        persistState((byte) 1);
                        return;
                    }
                    if (back) {
                        pageId = 14;
                        setupPage();
                        return;
                    }
                    break;

                case 20:
                    // Confirming clears both best scores and saves them. Either key returns to the
                    // option list.
                    if (select) {
                        bestScores[0] = 0;
                        bestScores[1] = 0;
                        persistState((byte) 1);
                        pageId = 6;
                        playSound(sound1);
                        setupPage();
                        return;
                    }
                    if (back) {
                        pageId = 6;
                        setupPage();
                        return;
                    }
                    break;

                case 21:
                    // Left and right do not wrap. Animation 6 marks row 0 and animation 5 the last
                    // row. With two modes every move hits one of these cases and returns.
                    if (leftPressed) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        }
                        if (selectedRow == 0) {
                            hudAnim.setAnimation(6);
                            return;
                        }
                        if (selectedRow == lastItem - firstItem) {
                            hudAnim.setAnimation(5);
                            return;
                        }
                        break;
                    }
                    if (rightPressed) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        }
                        if (selectedRow == 0) {
                            hudAnim.setAnimation(6);
                            return;
                        }
                        if (selectedRow == lastItem - firstItem) {
                            hudAnim.setAnimation(5);
                            return;
                        }
                        break;
                    }
                    if (select) {
                        // The chosen row becomes GameScreen2.mode, and loading starts at once.
                        stopSound();
                        playSound(sound1);
                        switch (selectedRow) {
                            case 0:
                                GameScreen2.mode = 0;
                                break;
                            case 1:
                                GameScreen2.mode = 1;
                                break;
                            default:
                                break;
                        }
                        pageId = 11;
                        setupPage();
                        return;
                    }
                    if (back) {
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 22:
                    // Leaving the score board clears the scene's coin total and score before
                    // releasing the scene. setupPage for page 4 then reloads the menu sheets.
                    if (select) {
                        stopSound();
                        playSound(sound1);
                        GameScreen2.coinTotal = 0;
                        scene.score = 0;
                        scene.releaseResources();
                        scene = null;
                        pageId = 4;
                        setupPage();
                        return;
                    }
                    break;

                case 25:
                    // On this page up and down scroll the text, and left and right move the
                    // selected row.
                    if (upPressed) {
                        scrollOffset--;
                        return;
                    }
                    if (downPressed) {
                        scrollOffset++;
                        return;
                    }
                    if (leftPressed) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        }
                        if (selectedRow == 0) {
                            hudAnim.setAnimation(11);
                        } else if (selectedRow == lastItem - firstItem) {
                            hudAnim.setAnimation(10);
                        } else {
                            hudAnim.setAnimation(9);
                        }
                        onTick();
                        return;
                    }
                    if (rightPressed) {
                        if (selectedRow < lastItem - firstItem) {
                            selectedRow++;
                        }
                        if (selectedRow == 0) {
                            hudAnim.setAnimation(11);
                        } else if (selectedRow == lastItem - firstItem) {
                            hudAnim.setAnimation(10);
                        } else {
                            hudAnim.setAnimation(9);
                        }
                        onTick();
                        return;
                    }
                    if (back) {
                        pageId = 13;
                        setupPage();
                        onTick();
                        return;
                    }
                    break;

                default:
                    return;
            }
        } catch (Exception e) {
            lastErrorAlt = new StringBuffer(String.valueOf(e.getMessage())).append(" ssss ").toString();
            e.printStackTrace();
        }
    }

// </editor-fold>

    public void persistState(byte saveOrLoad) {
        // 0 reads the saved state, 1 writes it
        if (saveOrLoad == 0) {
            // Read and write must use the same field order: name, sound flag, three ints, coins,
            // diamond balls, five owned flags and two best scores. Changing one side alone corrupts
            // every field after it.
            readBuffer = loadRecord(0);
            readPos = 0;
            if (readBuffer != null) {
                playerName = readString();
                soundEnabled = readBoolean();
                sessionTotal = readInt();
                bestRound = readInt();
                GameScreen2.level = readInt();
                coins = readInt();
                diamondBalls = readInt();
                ownedItems[0] = readBoolean();
                ownedItems[1] = readBoolean();
                ownedItems[2] = readBoolean();
                ownedItems[3] = readBoolean();
                ownedItems[4] = readBoolean();
                bestScores[0] = readInt();
                bestScores[1] = readInt();
            } else {
                // With no saved record, defaults are used. Only the first item is owned, and the
                // level, diamond balls and best scores start at zero.
                GameScreen2.level = 0;
                coins = 1000000;
                diamondBalls = 0;
                ownedItems[0] = true;
                ownedItems[1] = false;
                ownedItems[2] = false;
                ownedItems[3] = false;
                ownedItems[4] = false;
                bestScores[0] = 0;
                bestScores[1] = 0;
            }

            readBuffer = null;
            return;
        } else if (saveOrLoad == 1) {
            writeBuffer = new byte[512];
            writePos = 0;
            writeString(playerName);
            writeBoolean(soundEnabled);
            writeInt(sessionTotal);
            writeInt(bestRound);
            writeInt(GameScreen2.level);
            writeInt(coins);
            writeInt(diamondBalls);
            writeBoolean(ownedItems[0]);
            writeBoolean(ownedItems[1]);
            writeBoolean(ownedItems[2]);
            writeBoolean(ownedItems[3]);
            writeBoolean(ownedItems[4]);
            writeInt(bestScores[0]);
            writeInt(bestScores[1]);
            // Saved under index 0, the same record persistState(0) reads. The buffer is dropped
            // after the write.
            saveRecord(0, writeBuffer);
            writeBuffer = null;
        }
    }

    /**
     * Reads five name and score pairs from record 1, in the order saveHighScores writes them. If
     * there is no record, it fills in defaults and writes them straight away, so record 1 exists
     * on the next start.
     */
    public void loadHighScores() {
        readBuffer = loadRecord(1);
        readPos = 0;
        if (readBuffer != null) {
            for (int index = 0; index < 5; index++) {
                highScoreNames[index] = readString();
                highScores[index] = readInt();
            }
        } else {
            hasHighScores = false;
            highScoreNames[0] = "XXXX";
            highScores[0] = 0;
            highScoreNames[1] = "XXXX";
            highScores[1] = 0;
            highScoreNames[2] = "XXXX";
            highScores[2] = 0;
            highScoreNames[3] = "XXXX";
            highScores[3] = 0;
            highScoreNames[4] = "XXXX";
            highScores[4] = 0;
            saveHighScores();
        }
        readBuffer = null;
    }

    public void saveHighScores() {
        writeBuffer = new byte[512];
        writePos = 0;
        for (int i = 0; i < 5; i++) {
            writeString(highScoreNames[i]);
            writeInt(highScores[i]);
        }
        saveRecord(1, writeBuffer);
        writeBuffer = null;
    }

    /**
     * Builds a new ending animation from its frames and sheet each time it is called, and places
     * it at (500, 500).
     */
    public void loadEndScene() {
        Frame[] endFrames = ResourceLoader.loadFrames(2049);
        SpriteSheet sheet = ResourceLoader.loadSheet(2048);
        sheet.setFrames(endFrames);
        endingAnim = new Animator();
        endingAnim.setSheet(sheet);
        endingAnim.setAnimation(0);
        endingAnim.setX(500);
        endingAnim.setY(500);
    }

    /**
     * Draws one plate per row, with frame 19 over the selected row while a touch hold runs. Each
     * row's text sits 13 pixels below its plate.
     */
    void paintList(Graphics g) {
        paintFrame(g);

        selectFont(0);

        for (int i = 0; i <= lastItem - firstItem; i++) {
            objectSheet.drawFrame(g, 18, 180, listY + i * rowHeight, 0);
            if (i == selectedRow && selectHeld) {
                objectSheet.drawFrame(g, 19, 180, listY + i * rowHeight, 0);
            }
            drawText(g, getText(i + firstItem), 180, listY + i * rowHeight + 10 + 3, 17);
        }

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Shows the mode in selectedRow: picture frame 10 + row, name text 103 + row, description 105
     * + row and bestScores[row]. The description and best score are drawn with the origin moved by
     * (38, 150), so the description's centre x 142 lands at 180 on screen.
     */
    void paintModes(Graphics g) {
        paintFrame(g);

        selectFont(0);

        drawText(g, getText(107), 180, 150, 17);

        objectSheet.drawFrame(g, 10 + selectedRow, 0, 0, 0);

        drawText(g, getText(selectedRow + 103), 180, listY + 25, 17);

        hudAnim.update(frameTime);
        hudAnim.paintAt(g, 0, -55, 0);

        selectFont(3);
        g.translate(38, 150);

        drawTextAligned(g, getText(105 + selectedRow), 220, 142, 215, 17);

        selectFont(1);

        drawText(g, "Best :", 91, 313, 20);
        drawText(g, new StringBuffer().append(bestScores[selectedRow]).toString(), 129, 314, 20);

        g.translate(-38, -150);

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Draws the scene first, then the dialog frames from its dialogSheet. Each label is
     * right-aligned at x 175 (anchor 24) and its value left-aligned at x 185, leaving a 10-pixel
     * gap around the centre line. After the 110-pixel shift the values sit at y 220, 265 and 311.
     */
    void paintScoreBoard(Graphics g) {
        paintScene(g);

        selectFont(1);

        scene.dialogSheet.drawFrame(g, 60, 0, 0, 0);

        drawText(g, new StringBuffer().append(diamondBalls).toString(), 36, 10, 20);
        drawText(g, new StringBuffer().append(coins).toString(), 280, 10, 20);

        scene.dialogSheet.drawFrame(g, 58, 0, 90, 0);

        selectFont(0);

        g.translate(0, 110);

        drawText(g, new StringBuffer().append(scoreValue).toString(), 185, 110, 20);
        drawText(g, new StringBuffer().append(bestValue).toString(), 185, 155, 20);
        drawText(g, new StringBuffer().append(coinsEarned).toString(), 185, 201, 20);

        selectFont(1);
        drawText(g, "SCORE ", 175, 109, 24);
        drawText(g, "BEST ", 175, 154, 24);
        drawText(g, "COINS EARNED ", 175, 200, 24);

        g.translate(0, -110);

        g.translate(0, 200);
        scene.dialogSheet.drawFrame(g, 59, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * The icon frame equals selectedRow and is drawn with the origin moved to (40, 100). Frame 16
     * is added over the price area when coins are below the pack's price.
     */
    public void paintShopItem(Graphics g) {
        paintFrame(g);

        g.translate(40, 100);
        iconSheet.drawFrame(g, selectedRow, 0, 0, 0);
        g.translate(-40, -100);

        hudAnim.update(frameTime);
        hudAnim.paint(g);

        selectFont(3);

        drawText(g, itemDescriptions[selectedRow], 180, 320, 17);

        drawText(g, new StringBuffer("X ").append(GameConstants.PACK_OFFERS[0][selectedRow]).toString(), 133, 378, 20);
        drawText(g, new StringBuffer().append(GameConstants.PACK_OFFERS[1][selectedRow]).toString(), 230, 375, 17);

        g.translate(0, 200);

        backgroundSheet.drawFrame(g, 26, 0, 0, 0);

        if (coins < GameConstants.PACK_OFFERS[1][selectedRow]) {
            backgroundSheet.drawFrame(g, 16, 0, 0, 0);
        }

        backgroundSheet.drawFrame(g, 18, 0, 0, 0);

        g.translate(0, -200);
    }

    /**
     * The picture is frame 14 + row and the title text is firstItem + row (91 to 94 on page 25).
     * The body text 78 + row is centred at x 180 and wrapped to 220 pixels.
     */
    public void paintHelpItems(Graphics g) {
        paintFrame(g);

        g.translate(0, 20);
        g.translate(40, 60);

        objectSheet.drawFrame(g, 14 + selectedRow, 0, 0, 0);

        g.translate(-40, -60);

        hudAnim.update(frameTime);
        hudAnim.paint(g);

        if (titleText != -1) {
            selectFont(0);
            drawText(g, getText(firstItem + selectedRow), 180, titleY - 5, 17);
        }

        if (subtitleText != -1) {
            selectFont(3);
            drawWrappedText(g, getText(subtitleText), 255, 2, 180, subtitleY, 17);
        }

        drawTextAligned(g, getText(78 + selectedRow), 220, 180, 340, 17);

        g.translate(0, -20);

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Page 24 draws frame 13 with "Hit" and "Don't Hit" labels under the title. The other page
     * draws frame 33, shifted back by (-40, -80) so that it ignores most of the origin move.
     */
    public void paintHitCheck(Graphics g) {
        paintFrame(g);

        g.translate(0, 10);
        g.translate(40, 100);

        if (pageId == 24) {
            objectSheet.drawFrame(g, 13, 0, 0, 0);
        } else {
            objectSheet.drawFrame(g, 33, -40, -80, 0);
        }

        g.translate(-40, -100);

        if (titleText != -1) {
            selectFont(0);

            drawText(g, getText(titleText), 180, titleY, 17);

            if (pageId == 24) {
                drawText(g, "Hit", 125, 320, 17);
                drawText(g, "Don't Hit", 240, 320, 17);
            }
        }

        g.translate(0, -10);

        if (subtitleText != -1) {
            selectFont(3);
            drawWrappedText(g, getText(subtitleText), 240, 10, 180, subtitleY + 10, 17);
        }

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Frame 21 marks the item that is the current level. An unowned item shows its price, with
     * frame 16 added when coins fall short. An owned item that is not the current level gets frame
     * 20 instead.
     */
    public void paintUnlocks(Graphics g) {
        paintFrame(g);

        objectSheet.drawFrame(g, 5 + selectedRow, 0, 0, 0);

        hudAnim.update(frameTime);
        hudAnim.paint(g);

        if (selectedRow == GameScreen2.level) {
            objectSheet.drawFrame(g, 21, 0, 0, 0);
        }

        selectFont(0);

        drawText(g, getText(selectedRow + firstItem), 180, 468, 17);

        if (!ownedItems[selectedRow]) {
            selectFont(1);

            g.translate(0, 200);

            backgroundSheet.drawFrame(g, 19, 0, 0, 0);

            drawText(g, new StringBuffer().append(GameConstants.UNLOCK_PRICES[selectedRow]).toString(), 273, 183, 17);

            if (coins < GameConstants.UNLOCK_PRICES[selectedRow]) {
                backgroundSheet.drawFrame(g, 16, 0, 0, 0);
            }

            g.translate(0, -200);
        } else if (selectedRow != GameScreen2.level) {
            g.translate(0, 200);
            backgroundSheet.drawFrame(g, 20, 0, 0, 0);
            g.translate(0, -200);
        }

        g.translate(0, 200);
        backgroundSheet.drawFrame(g, 18, 0, 0, 0);
        g.translate(0, -200);
    }

    /**
     * Draws the HUD bar (frame 17) with diamond balls on the left at x 36 and coins on the right
     * at x 280.
     */
    public void paintHud(Graphics g) {
        selectFont(1);

        backgroundSheet.drawFrame(g, 17, 0, 0, 0);

        drawText(g, new StringBuffer().append(diamondBalls).toString(), 36, 11, 20);
        drawText(g, new StringBuffer().append(coins).toString(), 280, 11, 20);
    }

    /**
     * Also creates new hudAnim and buttonAnim on the fresh sheets, so any animation in progress
     * starts again.
     */
    void loadMenuSheets() {
        Frame[] objectFrames = ResourceLoader.loadFrames(15361);
        objectSheet = ResourceLoader.loadSheet(15360);
        objectSheet.setFrames(objectFrames);

        Frame[] backgroundFrames = ResourceLoader.loadFrames(4099);
        backgroundSheet = ResourceLoader.loadSheet(4097);
        backgroundSheet.setFrames(backgroundFrames);

        hudAnim = new Animator(backgroundSheet);

        buttonAnim = new Animator(objectSheet);
    }

    void loadPauseSheet() {
        Frame[] pauseFrames = ResourceLoader.loadFrames(18433);
        pauseSheet = ResourceLoader.loadSheet(18432);
        pauseSheet.setFrames(pauseFrames);

        pauseAnim = new Animator(pauseSheet);
    }

    /**
     * Called when loading finishes, so the menu sheets are not held during play. Any path back to
     * a menu page has to call loadMenuSheets, as setupPage for page 4 does.
     */
    void releaseMenuSheets() {
        objectSheet = null;
        backgroundSheet = null;
        iconSheet = null;
        hudAnim = null;
    }

    void releasePauseSheet() {
        pauseSheet = null;
        pauseAnim = null;
    }

    /**
     * Clears button group 0, registers this page's touch areas under the same key codes the
     * is…Pressed methods test, and then copies the group into a new array sized by its count. Row
     * buttons are placed at listY - (rowHeight - rowHeight / 3) + i * rowHeight + 25. On page 14
     * (listY 255, rowHeight 75) that gives 255 - 50 + 25 = 230 for row 0 and 305 for row 1.
     */
    public void buildButtons() {
        clearButtons();

        buttons = null;

        switch (pageId) {

            case 2:
                addButton((byte) 27, 1, 580, 60, 60);
                addButton((byte) 29, 300, 580, 60, 60);

            case 9:
                addButton((byte) 27, 1, 580, 60, 60);
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 3:
                addButton((byte) 8, 1, 1, 360, 640);
                break;

            case 4:
                addButton((byte) 2, 1, 440, 80, 60);
                addButton((byte) 5, 280, 440, 70, 60);
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) 8, 93, 440, 175, 60);
                }
                break;

            case 6:
                addButton((byte) 29, 300, 580, 60, 60);
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) (17 + i), 0, listY - (rowHeight - rowHeight / 3) + i * rowHeight + 25 - 40,
                            360, rowHeight);
                }
                break;

            case 8:
                addButton((byte) 29, 300, 600, 60, 60);
                addButton((byte) 1, 0, 0, 360, 320);
                addButton((byte) 6, 0, 320, 360, 320);
                break;

            case 10:
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) (17 + i), 0, listY - (rowHeight - rowHeight / 3) + i * rowHeight + 25,
                            360, rowHeight);
                }
                break;

            case 12:
                // The scene's state at the moment of building decides between the two-button and
                // full-screen layouts, so a later state change keeps the old buttons until this
                // method runs again.
                if (GameScreen2.state == 4) {
                    addButton((byte) 27, 1, 580, 60, 60);
                    addButton((byte) 29, 300, 580, 60, 60);
                    break;
                }
                addButton((byte) 8, 1, 1, 360, 640);
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 13:
                addButton((byte) 29, 300, 580, 60, 60);
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) (17 + i), 0, listY - (rowHeight - rowHeight / 3) + i * rowHeight + 25 - 50,
                            360, rowHeight);
                }
                break;

            case 14:
                addButton((byte) 29, 300, 580, 60, 60);
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) (17 + i), 0, listY - (rowHeight - rowHeight / 3) + i * rowHeight + 25,
                            360, rowHeight);
                }
                break;

            case 15:
                addButton((byte) 27, 1, 580, 80, 60);
                addButton((byte) 29, 300, 580, 60, 60);
                addButton((byte) 2, 0, 130, 60, 60);
                addButton((byte) 5, 300, 130, 60, 60);
                break;

            case 19:
                addButton((byte) 27, 1, 580, 80, 60);
                addButton((byte) 29, 300, 580, 60, 60);
                addButton((byte) 2, 30, 190, 60, 60);
                addButton((byte) 5, 280, 190, 60, 60);
                break;

            case 20:
                addButton((byte) 27, 1, 580, 60, 60);
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 21:
                addButton((byte) 29, 300, 580, 60, 60);
                addButton((byte) 2, 30, 250, 60, 60);
                addButton((byte) 5, 270, 250, 60, 60);
                for (int i = 0; i <= lastItem - firstItem; i++) {
                    addButton((byte) 8, 98, 250, 160, 65);
                }
                break;

            case 22:
                addButton((byte) 27, 1, 580, 60, 60);
                break;

            case 23:
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 24:
                addButton((byte) 6, 1, 590, 360, 50);
                addButton((byte) 1, 1, subtitleY - 25, 360, 50);
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 25:
                addButton((byte) 29, 300, 580, 60, 60);
                addButton((byte) 2, 30, 200, 60, 60);
                addButton((byte) 5, 270, 200, 60, 60);
                break;

            case 26:
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            case 27:
                addButton((byte) 29, 300, 580, 60, 60);
                break;

            default:
                break;
        }

        buttons = new Button[ObjectManager.count((byte) 0)];

        ObjectManager.copyTo(buttons, (byte) 0);
    }

    public void clearButtons() {
        ObjectManager.clear((byte) 0);
    }

    public void addButton(byte id, int x, int y, int w, int h) {
        ObjectManager.add(Button.create(id, x, y, w, h));
    }
}
