import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that also drives the frame loop through run(). All game state lives in static fields, so
 * every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int frameCount = 0;


    private static int[] colorBars = {
        0x192CE7, 0, 0xFF0A04, 0xFF0F00, 0xFFFE00, 0x3DD503};
    private static int[] keyBuffer = {
        0xFFEE00, 0x0A73D3, 0x3DD503, 0xFF0A04};
    private static int labelX = 0;
    public static int activeTab = 107;
    private static int coinCount = 197;
    public static int frameTicks = 4;
    public static int currentLevel2 = 304 + 872;
    public static int maxLevel = 401;
    /**
     * The finals below use the unproject formula on fixed screen points, e.g. keyLeft is the world
     * y of screen point (830, 810). They read currentLevel2 and maxLevel while static fields are
     * being set up, so those two must stay declared above; moved below, they would read 0. Later
     * changes to them are not picked up.
     */
    public static final int keyLeft = (-108 * (830 - currentLevel2) - 325 * (810 - maxLevel)) * 256 / -66955;
    public static final int canvasSize = (310 * (810 - maxLevel) - 103 * (830 - currentLevel2)) * 256 / -66955;
    public static final int MAX_CARDS = (310 * (319 - maxLevel) - 103 * (2302 - currentLevel2)) * 256 / -66955;
    public static final int displayHeight = (310 * (256 - maxLevel) - 103 * (2303 - currentLevel2)) * 256 / -66955;
    public static final int keyFire = (-108 * (1537 - currentLevel2) - 325 * (0 - maxLevel)) * 256 / -66955;
    public static final int keySoftLeft = (-108 * (2303 - currentLevel2) - 325 * (256 - maxLevel)) * 256 / -66955;
    public static final int keySoftRight = (-108 * (1438 - currentLevel2) - 325 * (0 - maxLevel)) * 256 / -66955;
    public static final int keyStar = (310 * (480 - maxLevel) - 103 * (0 - currentLevel2)) * 256 / -66955;
    public static final int keyHash = (310 * (0 - maxLevel) - 103 * (1438 - currentLevel2)) * 256 / -66955;
    public static final int keyNum0 = (310 * (532 - maxLevel) - 103 * (0 - currentLevel2)) * 256 / -66955;
    public static final int keyNum1 = (-108 * (0 - currentLevel2) - 325 * (532 - maxLevel)) * 256 / -66955;
    public static final int keyNum2 = (-108 * (830 - currentLevel2) - 325 * (810 - maxLevel)) * 256 / -66955;
    private static boolean isAnimating = true;
    public static long elapsedTicks = 0L;
    private static long startTime = 0L;
    public static int state = 1;
    private static int stateTimer2 = 0;
    private static boolean isPaused2 = true;
    private static int bonusTimer = 0;
    private static boolean clipBlocked = false;
    private static int historySize = 10;
    /**
     * Both arrays are sized from historySize once, at class setup; changing historySize afterwards
     * does not resize them.
     */
    private static int[] animFrames = new int[historySize];
    private static int[] animDelays = new int[historySize];
    private static Sprite hudSprite = new Sprite();
    private static Sprite currentTarget = new Sprite();
    private static Sprite menuSprite = new Sprite();
    private static int[] lineBuffer = {
        14,
        152, 153, 154, 155, 156, 157, 158, 159, 160, 210, 279, 280, 81,
        443, 444, 445, 442, 454, 455, 460, 451, 457, 461, 458, 392, 395, 396, 394, 393, 388, 387, 380, 389, 390, 391,
        403, 404, 405, 407, 408,
        197, 198, 281, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293, 294, 183, 180, 345, 346, 347,
        176, 304, 327, 328, 329, 330, 331, 332, 333, 334, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 7, 306,
        308, 175, 176, 177, 178, 179, 181, 182, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 149, 150, 151, 122,
        123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 16, 17, 18, 19, 20, 11, 13,
        143, 144, 145, 146, 147, 148, 424, 35, 70, 71, 72, 73, 74, 75, 76, 211, 212,
        184, 185, 186, 187, 145, 309, 310, 311, 312, 313, 314,
        214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 377, 315, 316, 317, 318,
        188, 189, 190, 191, 192, 193, 194, 195, 196, 385, 386, 399, 296, 352, 353, 354, 355, 356, 357, 358, 359,
        360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 82, 301, 302, 297, 100,
        101, 102, 300, 299, 652, 653, 654, 655, 656, 303, 305, 325, 307, 323, 8, 427, 426, 728};
    private static byte[][] cellGridInitial = {{1, 5, 10, 0, 6, 8, 7, 21}, {14, 16, 2, 19, 11, 29, 30, 31}, {32, 33, 34, 35, 36, 37, 38, 39}, {40, 41, 42, 24, 25, 26, 27, 28}};
    private static int[] colorPalette = new int[4];
    private static boolean dirty3 = false;

    public static int nextState = 101;

    private static int dragY = 0;

    private static Image[] images = new Image[4];

    private static Sprite cursorSprite = new Sprite();
    private static Sprite buttonB = new Sprite();
    private static Sprite bossSprite = new Sprite();
    public static int fontSize = 0;
    private static boolean flagB = true;

    private static boolean flagC = false;
    private static int introTimer = 101;

    private static int hoverIndex = -1;
    private static String currentText = null;
    private static int[] highScores = new int[16];
    public static boolean isNetworkReady = false;

    public static int handCount = 3;
    public static int prevHandCount = 3;
    public static int handSize = 3;
    private static int[] removedIds = new int[3];
    private static Unit activeUnit = new Unit();
    private static int selectedItem = 0;
    private static int cursorY = 0;
    private static int totalPages = 0;

    private static boolean flagE = false;

    private static int cursorPosition = -1;
    private static int selectionStart = 0;

    private static boolean clipEnabled = false;

    private static int bottomY = 0;
    private static int lockCount = 0;

    private static String[] menuItems = null;

    private static String[] menuItems2 = null;
    private static boolean isFlagH = true;
    private static boolean dirtyMenu = false;
    private static boolean hasSaved = false;
    private static int[] scoreTable2 = new int[1];

    public static int animTick = 0;

    private static int bonusPoints = 0;
    private static int bonusMultiplier = 0;
    public static int menuId = 0;
    private static int[][] paths = new int[3][6];
    private static int[][] pathCosts = new int[3][6];
    private static byte direction = 0;
    private static int gapWidth = 128;
    private static int cosScale = 222;
    private static int bulletCount = 0;
    private static int bulletSpeed = 0;
    public static int lastScore = 5;
    private static boolean confirmPending2 = false;
    private static boolean flagL = false;

    private static String cachedText = null;
    private static boolean gameRunning = true;

    private static int iconX = 0;
    private static int lineY = 0;
    private static int dayCount = 1;
    private static boolean dirty = false;
    private static boolean active = false;
    private static int itemCount2 = 0;

    private static boolean exitPending = false;

    private static int gold = 0;
    private static boolean hasPendingInput = false;

    private static byte[] compressedData = new byte[5];

    private static boolean flagT2 = false;
    private static boolean flagU = false;

    private static boolean headerDirty = false;
    private static boolean frameDirty = true;
    private static boolean isPaused = false;

    private static int currentLevel = 1;

    private static int entityWidth = 1;

    private static int scrollX = 0;
    private static int[] iconIndices = new int[2];

    static boolean bossActive = false;

    private static int borderInset = 1;

    private static int bulletY = -4;
    private static int bulletAngle = 8;
    private static int bulletLife = 0;

    private static int[] columnOffsets = new int[2];
    private static int[] scrollOffsets = new int[2];
    private static byte[][] paletteMaps = new byte[4][];

    private static int currentMap = 0;
    private static int gridCols = 0;

    private static int gridCellWidth = 4;
    private static int[] alphaTable = new int[20];
    private static byte[] maskBytes = new byte[768];
    private static short[] mapIndexTable = new short[768];
    private static int coinCount2 = 2;
    private static int coinMode = 3;
    static int bonusFlag = 3;
    static int bonusLevel = 5;
    private static int cameraTarget = 0;

    public static boolean isSoundEnabled = false;
    public static boolean debugMode = false;

    private static boolean drawHud = true;
    public static String title = null;

    static boolean clipDirty = true;
    private static int barWidth2 = 56;
    private static StringBuffer textBuffer = new StringBuffer();
    private static boolean flagAi = true;
    public static boolean isCheatEnabled = true;
    private static boolean flagAj = false;
    static String hostAddress = null;
    private static int hpMax = 0;

    public static int sliderX = 0;

    private static boolean isPlayerDead = true;
    private static boolean cinematic = false;

    private static byte[] glyphHeights = new byte[3];
    private static byte[] glyphOffsets = new byte[3];
    // Positions of '0' and 'A' in the font's character table
    private static int cameraShakeX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
            .indexOf(48);
    private static int cameraShakeY = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
            .indexOf(65);

    private static short[] commandBuffer = new short[228];

    private static boolean isWaiting = true;

    private static int comboMultiplier = 0;
    /**
     * 3 * 6 = 18 entries.
     */
    private static long[] frameTimes = new long[3 * 6];

    public static int heldMask = 0;
    public static int keysReleased = 0;
    private static int releasedMask = 0;

    private static int[] inputQueue = new int[6];
    private static long[] lapTimes = new long[6];

    private static int colorNormal = 0;
    private static int colorSelected = 0;
    private static int colorNormalIdx = 0;
    private static int colorSelIdx = 0;

    private static Random random = new Random();

    private static int dataCount2 = 0;

    public static short[][] scoreTable = new short[2][12];
    private static byte[] dictBytes = new byte[30 * 20];

    private static String[] menuHelp = new String[2];
    static String[] itemNames = new String[2];
    public static String[][] cardNames = new String[2][16];

    public static String[] dialogSpeakers = new String[11];

    public static byte[][] costBars = new byte[2][8];

    public static byte[] attributeData = new byte[384];

    private static byte[] iconBytes = new byte[2];

    private static int[] iconOffsets = new int[55];

    private static boolean musicOn = true;

    private static boolean flagAp = true;
    public static int scrollY = 0;

    private static int levelTimeLimit = 300000;

    /**
     * 3 * 3 * 77 = 693 bytes.
     */
    public static final byte[] keyTable = new byte[3 * 3 * 77];

    private static byte[][] cardStats = new byte[32][8];
    private static byte[] frameBytesA = new byte[32];
    private static byte[] boardTiles = new byte[32];

    private static byte[] bonusFlags = new byte[10];
    private static short[] killsPerRow = new short[16];
    private static short[] altRanks = new short[16];
    private static short[] extraRanks = new short[11];

    private static int moveCount = 0;
    private static int animLoops = 0;
    private static int animSpeed = 0;
    private static int animPhase = 0;
    private static byte[] cellPairs = new byte[64];

    private static int charIndex = 0;

    private static byte charWidthByte = 0;
    private static int boardSize = 0;
    public static int difficulty = 0;
    private static boolean isCursorVisible = false;

    private static boolean flagAu = false;
    private static boolean flagAv = false;

    private static int autoCounter = 0;

    /**
     * Evaluates to 3 * 1 * 2 + 0 = 6.
     */
    private static int enemyCount2 = 3 * (0 - 0 + 1) * 2 + 0;

    private static int freeCount = 0;
    private static int boardVariant = 0;
    private static int unlockMask = 511;
    public static boolean isAudioEnabled = true;

    private static final byte[] checksumBytes = {
        25, 2, 31, 35, 19, 11, 26, 39, 27, 8, 37, 41, 32, 28, 5, 10, 21, 29, 6, 30, 24, 1, 40, 38, 7, 14, 36, 33, 0, 34, 16, 42
    };

    private static RecordStore recordStore = null;
    private static int levelId = 0;
    public static int alphaLevel = 0;
    private static byte[] saveData = new byte[306];
    private static byte[] rankCounters = new byte[306];
    private static int extraIndex = 0;

    static {
        extraBytes = new byte[10];
        extraEnabled = false;
        extraVisible = false;
        extraCounter = 0;
    }

    /**
     * Full-screen mode makes the whole display available to paint.
     */
    public GameCanvas() {
        setFullScreenMode(true);
    }

    // Projects world coordinates (x, y, height) to screen coordinates in projX/projY
    public static void project(int x, int y, int z) {
        projX = currentLevel2 + ((y * 310 >> 8) + (x * 325 >> 8) >> 8);
        projY = maxLevel + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
    }

    // Inverse of project at ground level: screen coordinates back to world coordinates in projX/projY
    public static void unproject(int screenX, int screenY) {
        projX = ((screenY - maxLevel) * 310 - (screenX - currentLevel2) * 103 << 8) / -66955;
        projY = ((screenX - currentLevel2) * -108 - (screenY - maxLevel) * 325 << 8) / -66955;
    }

    /**
     * Frame loop. It repaints and waits for each paint to finish, aiming for one frame about every
     * 10 ms. It ends only when isAnimating is cleared, and then destroys the app.
     */
    public final void run() {
        while (isAnimating) {
            // While suspended, the thread keeps spinning with yield rather than sleeping, so it
            // picks up the resume at once.
            if (suspended) {
                Thread.yield();
                continue;
            }
            // startTime counts frames here, so the collector is asked to run every 16th frame.
            if ((startTime & 0xfL) == 0L) {
                System.gc();
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Clamps lastFrameTime when the clock has moved backwards, so the elapsed time below
            // is never negative.
            lastFrameTime = Math.min(lastFrameTime, currentTimeMillis);
            try {
                // lastFrameTime was taken right after the previous sleep, so the difference is the
                // time spent painting. A 4 ms paint gives a 6 ms sleep. The 1 ms floor still
                // yields the CPU when painting takes 10 ms or more.
                Thread.sleep(Math.max(1L, 10L - (currentTimeMillis - lastFrameTime)));
            } catch (Exception e) {}
            lastFrameTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            startTime += 1L;
        }
        // The instance is cleared after destroyApp, so nothing can reach the midlet once the loop
        // has ended.
        GloftRF15.instance.destroyApp(true);
        GloftRF15.instance = null;
    }

    /**
     * Blocks the calling thread for half a second before stopping the loop. The loop only notices
     * at its next check, so it may finish one more frame.
     */
    private static void quit() {
        try {
            Thread.sleep(500L);
        } catch (Exception e) {}
        isAnimating = false;
    }

    /**
     * Any code that depends on the previous state must read prevState; stateTimer2 always restarts
     * at 0.
     */
    public static void setState(int newState) {
        // Only the move from state 2 to 4 resets the three sprites: index -1 and new texts.
        // prepareGame is skipped for sub-states 6 and 2 and for game mode 8.
        if (state == 2 && newState == 4) {
            cursorSprite.index = -1;
            cursorSprite.setText(getString(460));
            bossSprite.index = -1;
            bossSprite.setText(getString(454));
            buttonB.index = -1;
            buttonB.setText(getString(455));
            if (subState != 6 && subState != 2 && Game.mode != 8) {
                prepareGame();
            }
        }
        prevState = state;
        state = newState;
        stateTimer2 = 0;
        // Entering state 6 picks a new bonus timer and a score value.
        if (newState == 6) {
            bonusTimer = randomRange(281, 294);
            // scoreTable2 holds a single entry, so this loop runs once.
            for (int i = 0; i < 1; i++) {
                int value;
                // 13 is never picked
                while ((value = randomRange(0, 21)) == 13) {}
                scoreTable2[0] = value;
            }
        }
    }

    private static final void clearScreen(int color) {
        // The clip is reset first so that a clip left over from earlier drawing cannot limit the
        // fill.
        graphics.setClip(0, 0, 176, 221);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 220);
    }
}
