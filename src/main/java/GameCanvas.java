import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Every field below is static, so all GameCanvas instances share one copy of each. Whatever runs
 * the Runnable entry point works on that same shared state.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] letterSpacing = {-1, 0, 0};
    private static int replayBarX = 26;
    private static int extraTimeSetting = 0;
    private static int kitCombo;
    private static int tacticPreset = 2;
    /**
     * These public static fields can be written directly by other classes. The values given here
     * are only their starting values at class load.
     */
    public static int attackLevel = 5;
    public static int defenseLevel = 5;
    /**
     * Both slots start as null and stay null until assigned.
     */
    public static String[] formationNames = new String[2];
    private static boolean matchPaused = false;
    private static int listHeight = 145;
    private static int scrollSpeed = 2;
    private static int quitQuestion = 0;
    public static int playerFormation = 0;
    public static int opponentFormation = 0;
    private static boolean needsRedraw = false;
    /**
     * A field with no initializer starts at the Java default of 0, false or null. Arrays such as
     * this one stay null until assigned, so indexing one before that throws NullPointerException.
     */
    private static int[] menuItems;
    private static int scorerLabelOffsetY = 58;
    private static int hexSideLabelInset = -5;
    private static int hexSideLabelDx = -4;
    private static int hexSideLabelInsetElsewhere = 2;
    private static int hexUpperLabelDy = 5;
    private static int hexUpperLabelDyElsewhere = 5;
    private static int hexLowerLabelDy = -5;
    private static int hexLowerLabelDyElsewhere = -3;
    private static int slideBarHeight;
    private static boolean quitConfirmed = false;
    private static boolean isLoaded = false;
    private static int teamGridOffsetY = 12;
    private static int formationPitchDy = -8;
    /**
     * loadingBarWidth below reads this value during static initialization, so this declaration must stay
     * above it.
     */
    private static int loadingBarX = 30;
    private static int loadingBarY = 180;
    /**
     * Static initializers run in declaration order, so this is computed once at class load: 176 -
     * (30 << 1) = 176 - 60 = 116. Later changes to loadingBarX do not update it. If loadingBarX were
     * declared after this line it would still read 0 here, and loadingBarWidth would become 176.
     */
    private static int loadingBarWidth = 176 - (loadingBarX << 1);
    private static int teamPanelOffsetY = 3;
    private static int messageTextDy = 6;
    private static int clockFrameX = 95;
    private static int extraClockFrameX = 144;
    private static int[] colorBars = {
        0x192CE7, 0, 0xFF0A04, 0xFF0F00, 0xFFFE00, 0x3DD503};
    private static int[] positionColors = {
        0xFFEE00, 0x0A73D3, 0x3DD503, 0xFF0A04};
    private static int goalLabelX = 0;
    public static int powerGaugeX = 107;
    private static int powerGaugeY = 197;
    public static int frameTicks = 4;
    private static boolean advanceActors;
    private static boolean showFeatureItem;
    private static boolean showExtraFeatureItem;
    private static String supportUrl;
    public static int currentLevel2 = 304 + 872;
    public static int maxLevel = 401;
    /**
     * Each of these finals is computed once, at class load, from currentLevel2 and maxLevel,
     * which are declared above them; a later change to those two fields does not reach them.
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
    public static int projectedX;
    public static int projectedY;
    private static boolean isAnimating = true;
    public static long matchTicks = 0L;
    private static long loopCount = 0L;
    public static long elapsedMillis;
    private static long lastFrameTime;
    private static long frameStamp;
    public static int state = 1;
    private static int stateFrames = 0;
    private static boolean menuMusicPending = true;
    private static int loadingTextId = 0;
    private static boolean topBarPending = false;
    private static int previousState;
    private static Graphics graphics;
    private static boolean inPaint;
    private static int streakCount = 10;
    private static int[] streakX = new int[streakCount];
    private static int[] streakY = new int[streakCount];
    private static Sprite loaderSprite = new Sprite();
    private static Sprite crestSprite = new Sprite();
    private static Sprite menuSprite = new Sprite();
    private static int[] keptStringIds = {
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
    private static byte[][] keptStrings;
    static int cursor;
    private static boolean useTileImages;
    static Sprite matchAnimSprite;
    static Actor matchAnimActor;
    static boolean introPanDone;
    private static byte[][] cupPixelData;
    private static int[][] cupPalettes;
    private static int[] cupColorCounts;
    private static int[] cupRunShifts;
    private static int[] imagePixels;
    private static int[][] imagePalettes;
    private static int[] stringOffsets;
    private static byte[] stringData;
    private static byte[][] cellGrid;
    private static byte[][] cellGridSaved;
    private static byte[][] cellGridInitial = {{1, 5, 10, 0, 6, 8, 7, 21}, {14, 16, 2, 19, 11, 29, 30, 31}, {32, 33, 34, 35, 36, 37, 38, 39}, {40, 41, 42, 24, 25, 26, 27, 28}};
    private static int cursorRow;
    private static int cursorCol;
    private static int pageStartCol;
    private static int pageStartRow;
    private static int colMin;
    private static int colMax;
    private static int[] pickedCells = new int[4];
    private static byte[] pauseMenuScreens;
    private static boolean quickMatch = false;
    public static int screenState;
    private static int previousScreen;
    public static int nextState = 101;
    private static int bannerTextOffset;
    private static boolean newLeagueStarted;
    private static int competitionChoice;
    private static int menuFirstRow = 0;
    private static Image[] images = new Image[4];
    private static Image logoImage;
    private static Sprite barSprite;
    private static Image matchCrests;
    private static Image nameLabelImage;
    private static Image bgImage;
    private static Sprite cursorSprite = new Sprite();
    private static Sprite goalLabelSprite = new Sprite();
    private static Sprite announcementSprite = new Sprite();
    private static Image iconImage;
    private static Graphics nameLabelGraphics;
    private static Graphics matchCrestsGraphics;
    public static int matchEntry = 0;
    private static boolean lineupCursorHidden = true;
    private static boolean newCompetition = false;
    private static int backScreen = 101;
    private static int markedRow = -1;
    private static String currentText = null;
    private static int lineupFirstRow;
    private static boolean confirmPending;
    private static int playerInfoPage;
    private static int[] slotFitness = new int[16];
    public static boolean substitutionQueued = false;
    public static byte[] lineupLinks;
    public static byte[] substitutionPairs;
    public static int substitutionsLeft = 3;
    public static int substitutionAllowance = 3;
    public static int substitutionBaseline = 3;
    private static int[] substitutedFieldSlots = new int[3];
    private static Unit unitSwapTemp = new Unit();
    private static byte[] rowOfSquadSlot;
    private static int listedFixtures = 0;
    private static int listScrollY = 0;
    private static int fixtureRowY = 0;
    private static boolean knockoutStage = false;
    private static String goalCaption;
    private static int goalCaptionSide = -1;
    private static int tickerTextWidth = 0;
    private static boolean clipEnabled = false;
    private static int clipLeft;
    private static int clipRight;
    private static int tickerX = 0;
    private static int helpIndex;
    private static boolean teamPagingUsed;
    private static int rowWindowTop = 0;
    private static String version;
    private static String[] labels = null;
    private static String[] helpLines = null;
    private static boolean firstMenuLoad = true;
    private static boolean clearOnResume = false;
    private static boolean resumeClearDone = false;
    private static int[] scoreTable2 = new int[1];
    public static int animTick = 0;
    private static int bannerInsetY = 0;
    private static int bannerLineX = 0;
    public static int infoTextId = 0;
    public static boolean showSubstitutionList;
    private static int[][] hexVertexX = new int[3][6];
    private static int[][] hexVertexY = new int[3][6];
    private static byte hexComparisonMask = 0;
    private static int sinScale = 128;
    private static int cosScale = 222;
    private static int pitchScreenX = 0;
    private static int pitchScreenY = 0;
    public static int lastScore = 5;
    private static int bannerTick;
    private static int purchaseTextId;
    private static boolean hideContinueText = false;
    private static boolean trophyMusicPending = false;
    private static String cachedText = null;
    private static boolean redrawBackground = true;
    private static int tacticIconShiftY = 0;
    private static int lineY = 0;
    private static int savedMatchLength = 1;
    private static int savedDifficulty;
    private static boolean redrawMenuItems = false;
    private static boolean redrawTitleAndKeys = false;
    private static int mainMenuRowCount = 0;
    private static int[] achievements;
    private static boolean replayMenuMusic = false;
    private static int gold = 0;
    private static int savedUnlockMask;
    private static boolean jumpToPlayerGroup;
    private static boolean suspendedStarterNotice;
    private static boolean resultPending = false;
    private static byte[] benchSuspended = new byte[5];
    private static boolean rewrapBannerText = false;
    private static boolean skipContinuePaint = false;
    private static boolean reloadScrollText = false;
    private static boolean matchPlayedOut = true;
    private static boolean skipPaint;
    private static int lastActionFrame;
    private static int nameScrollX;
    private static int titleScrollX;
    private static int tickCount;
    private static boolean quitDeclined = false;
    private static int screenTicks;
    private static int cellY;
    private static int bracketPick;
    private static int groupPosition;
    private static int purchaseIndex;
    private static boolean noFundsNotice;
    private static int firstVisibleSlot;
    private static int matchLengthIndex = 1;
    private static int defaultMatchLength = 1;
    private static int pickingSide = 0;
    private static int[] iconIndices = new int[2];
    private static int matchCoinReward;
    static boolean shootOutMode = false;
    private static int borderInset = 1;
    private static int defaultDefenseBias = -4;
    private static int trainingPickY = 8;
    private static int winStreak = 0;
    public static int matchPeriod;
    private static long matchElapsedMillis;
    private static long clockLastMillis;
    private static int clockMinute;
    private static int clockSecond;
    private static int drawnClockSecond;
    private static int periodEndMinute;
    private static int addedMinutes;
    private static int addedSeconds;
    private static boolean inAddedTime;
    private static boolean clockStopped;
    private static int cameraMaxX;
    private static int cameraMaxY;
    protected static int cameraX;
    protected static int cameraY;
    private static int lastStepX;
    private static int lastStepY;
    private static int scrollMode;
    private static boolean focusHold;
    private static boolean snapCamera;
    private static Actor followedActor;
    private static boolean followingUnit;
    private static int cameraGoalX;
    private static int cameraGoalY;
    private static int scrollSpeedX;
    private static int scrollSpeedY;
    private static int scrollMillis;
    private static int scrollStartX;
    private static int scrollStartY;
    public static boolean atTarget;
    private static int focusHoldCount;
    private static boolean goalClamped;
    private static Image mapImage;
    private static Graphics mapGraphics;
    private static Sprite[] mapLayers;
    private static int bufferFirstCol;
    private static int bufferFirstRow;
    private static int bufferLastCol;
    private static int bufferLastRow;
    private static boolean redrawAllTiles;
    private static String dataName;
    private static InputStream resourceStream;
    private static int bytesRead;
    /**
     * Short fields hold only -32768 to 32767. A value assigned from an int outside that range is
     * truncated to its low 16 bits.
     */
    private static short totalRecords;
    private static int[] recordOffsets = new int[2];
    private static short segmentCount;
    private static short[] segmentStarts;
    private static int currentSegment;
    private static byte[] skipBuffer;
    private static byte[][] layerTiles;
    private static byte[][] layerFlips;
    private static int[] layerImageBase = new int[2];
    private static int[] columnOffsets;
    private static byte[][] paletteMaps = new byte[4][];
    private static int currentMap = 0;
    private static int crestRangeStart = 0;
    private static int crestRangeCount = 4;
    private static int crestWidth;
    private static int crestHeight;
    private static int[] crestPalette = new int[20];
    private static byte[] crestCells = new byte[768];
    private static short[] mapIndexTable = new short[768];
    private static int mapCellCount;
    private static int[] pixelPaletteIndices;
    private static int[] paletteGreenLevels;
    static int weatherSetting;
    private static int pitchStyle = 2;
    private static int matchSettingRow3 = 3;
    static int netSpriteFrame = 3;
    static int matchSettingRow7 = 5;
    private static int frameSkip;
    static boolean overlayPlaying;
    private static int lockedKnobX = 0;
    public static boolean hudAnimationPlaying = false;
    public static boolean tutorialOff = false;
    private static boolean drawMatchHud = true;
    public static String infoText = null;
    static boolean clipResetPending = true;
    private static int powerBarWidth = 56;
    private static StringBuffer textBuffer = new StringBuffer();
    private static boolean flagAi = true;
    public static boolean showFocusHighlight = true;
    private static boolean showMinimap = false;
    static String nameLabelText = null;
    private static int arrowsDrawnFrame = 0;
    private static int arrowsCallIndex;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int pitchTopX;
    private static int pitchTopY;
    private static int pitchTopWidth;
    private static int pitchBottomX;
    private static int pitchBottomY;
    private static int pitchBottomWidth;
    private static int animStep2;
    public static int gaugeKnobX = 0;
    private static boolean knobMovingRight = true;
    private static int gaugeLength;
    private static boolean gaugeShown = false;
    private static byte[] fontLineHeights = new byte[3];
    private static byte[] fontLineGaps = new byte[3];
    private static int digitGlyphBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
            .indexOf(48);
    private static int letterGlyphBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3"
            .indexOf(65);
    private static int lastTextWidth;
    private static short[] replayBuffer;
    public static int replayStart;
    public static int replayEnd;
    private static int replayPosition;
    public static boolean replayFull;
    private static short[] commandBuffer = new short[228];
    private static int chunkLen;
    private static boolean replayPlaying = true;
    public static boolean isSafeMode;
    private static int replayStepsForward = 0;
    private static long[] keyPressTimes = new long[3 * 6];
    public static int heldMask = 0;
    public static int keysPressed = 0;
    private static int releasedMask = 0;
    private static int framesSinceTap;
    private static int lastTappedKey;
    static int doubleTap;
    private static int keyState;
    private static int[] inputQueue = new int[6];
    private static long[] lapTimes = new long[6];
    /**
     * queueHead and queueTail are bytes, limited to -128 to 127. Incrementing either one past 127
     * wraps it to -128, so any array index derived from them must stay within that range.
     */
    private static byte queueHead;
    private static byte queueTail;
    public static int gameMode;
    private static int playerDotColor = 0;
    private static int opponentDotColor = 0;
    private static int playerDotDimColor = 0;
    private static int opponentDotDimColor = 0;
    private static boolean blinkPhase;
    private static Random random = new Random();
    private static int formationCount = 0;
    public static byte[] formationData;
    public static short[][] matchStats = new short[2][12];
    private static int goalEventCount;
    private static byte[] goalEvents = new byte[30 * 20];
    private static byte[] teamData;
    private static byte[] teamHexOrder;
    private static byte[] playerHexOrder;
    private static String[] teamCodes;
    private static String[] sideTeamCodes = new String[2];
    private static String[] slotTeamNames;
    static String[] sideTeamNames = new String[2];
    public static String[][] squadNames = new String[2][16];
    public static String[] unitNames = new String[11];
    public static byte[][] teamRatings = new byte[2][8];
    public static byte[] playerAttributes = new byte[384];
    private static byte[] kitColors = new byte[2];
    private static int[] redCardStates = new int[55];
    private static String winMessage;
    private static boolean musicOn = true;
    private static boolean soundEffectsOn = true;
    public static Player[] audioPlayers;
    private static byte[][] soundClips;
    private static String[] clipTypes;
    public static int audioIndex;
    public static int difficulty = 0;
    private static byte[] matchLengths;
    private static int levelTimeLimit = 300000;
    private static boolean extraTimeAllowed;
    private static boolean shootOutAllowed;
    /**
     * As a final array only the reference is fixed once assigned. Its elements can still be
     * overwritten, and because the field is public that can happen from other classes.
     */
    public static final byte[] keyTable = new byte[3 * 3 * 77];
    private static byte[][] teamStandings = new byte[32][8];
    private static byte[] bracketSlots = new byte[32];
    private static byte[] roundStarts;
    private static short[] bracketSizes;
    private static byte[] slotTeams = new byte[32];
    private static byte[] rivalRatingOffsets = new byte[10];
    private static short[][][] rankingTables;
    private static short[] squadGoals = new short[16];
    private static short[] squadAssists = new short[16];
    private static short[] squadRatings = new short[11];
    private static byte playerGoalTally;
    private static byte opponentGoalTally;
    private static int currentRound = 0;
    private static int tableView = 0;
    private static int playerSlot = 0;
    private static int opponentSlot = 0;
    private static byte[] roundFixtures = new byte[64];
    private static int fixtureCount = 0;
    private static byte playerResult = 0;
    private static boolean playerEliminated;
    private static int teamCount = 0;
    public static int competitionType = 0;
    private static boolean showSlotTable = false;
    private static boolean bracketSlotPicked = false;
    private static boolean showPlayerRatings = false;
    private static int ratingsSide = 0;
    private static int subRating = 3 * (0 - 0 + 1) * 2 + 0;
    private static int placedCount = 0;
    private static int sixteenTeamCup = 0;
    private static int competitionVariant;
    private static boolean secondLeg;
    private static int previousLegPlayerGoals;
    private static int previousLegOpponentGoals;
    private static int unlockMask = 511;
    public static boolean playerAtHome = true;
    /**
     * The reference is final but the array contents are not. Writing to an element changes what
     * every reader of this field sees.
     */
    private static final byte[] defaultSlotTeams = {
        25, 2, 31, 35, 19, 11, 26, 39, 27, 8, 37, 41, 32, 28, 5, 10, 21, 29, 6, 30, 24, 1, 40, 38, 7, 14, 36, 33, 0, 34, 16, 42
    };
    private static RecordStore recordStore = null;
    private static byte[] recordBuffer;
    private static boolean competitionSaveLoaded;
    private static byte[][] pairTable;
    private static byte[] rankedSlots;
    private static int playerRank = 0;
    private static boolean linkStoppedMusic;
    public static int matchesPlayed = 0;
    private static byte[] saveData = new byte[306];
    private static byte[] rankCounters = new byte[306];
    private static int lastTrophy = 0;
    private static byte[] wonTrophies;
    private static boolean isHidden;
    private static boolean hiddenInReplay;
    private static boolean flagAB;
    private static boolean wasHidden;
    private static int savedMatchSettingRow7;
    static boolean brandEnabled;
    static String baseUrl = "";
    static String downloadUrl;
    private static final int SW = 176;
    private static final int WORLD_H = 204;
    private static final int TILE = 16;

    static {
        wonTrophies = new byte[10];
        hiddenInReplay = false;
        flagAB = false;
        savedMatchSettingRow7 = 0;
    }

    /**
     * Full-screen mode makes the whole display available to paint.
     */
    public GameCanvas() {
        setFullScreenMode(true);
    }

    // Projects world coordinates (x, y, height) to screen coordinates in projectedX/projectedY
    public static void project(int x, int y, int z) {
        projectedX = currentLevel2 + ((y * 310 >> 8) + (x * 325 >> 8) >> 8);
        projectedY = maxLevel + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
    }

    // Inverse of project at ground level: screen coordinates back to world coordinates in projectedX/projectedY
    public static void unproject(int screenX, int screenY) {
        projectedX = ((screenY - maxLevel) * 310 - (screenX - currentLevel2) * 103 << 8) / -66955;
        projectedY = ((screenX - currentLevel2) * -108 - (screenY - maxLevel) * 325 << 8) / -66955;
    }

    /**
     * Frame loop. It repaints and waits for each paint to finish, aiming for one frame about every
     * 10 ms. It ends only when isAnimating is cleared, and then destroys the app.
     */
    public final void run() {
        while (isAnimating) {
            // While suspended, the thread keeps spinning with yield rather than sleeping, so it
            // picks up the resume at once.
            if (isHidden) {
                Thread.yield();
                continue;
            }
            // loopCount counts frames here, so the collector is asked to run every 16th frame.
            if ((loopCount & 0xfL) == 0L) {
                System.gc();
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Clamps frameStamp when the clock has moved backwards, so the elapsed time below
            // is never negative.
            frameStamp = Math.min(frameStamp, currentTimeMillis);
            try {
                // frameStamp was taken right after the previous sleep, so the difference is the
                // time spent painting. A 4 ms paint gives a 6 ms sleep. The 1 ms floor still
                // yields the CPU when painting takes 10 ms or more.
                Thread.sleep(Math.max(1L, 10L - (currentTimeMillis - frameStamp)));
            } catch (Exception e) {}
            frameStamp = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            loopCount += 1L;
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
     * Any code that depends on the previous state must read previousState; stateFrames always restarts
     * at 0.
     */
    public static void setState(int newState) {
        // Only the move from state 2 to 4 resets the three sprites: index -1 and new texts.
        // applySubstitutions is skipped for sub-states 6 and 2 and for game mode 8.
        if (state == 2 && newState == 4) {
            cursorSprite.id = -1;
            cursorSprite.load(getString(460));
            announcementSprite.id = -1;
            announcementSprite.load(getString(454));
            goalLabelSprite.id = -1;
            goalLabelSprite.load(getString(455));
            if (gameMode != 6 && gameMode != 2 && GameState.stage != 8) {
                applySubstitutions();
            }
        }
        previousState = state;
        state = newState;
        stateFrames = 0;
        // Entering state 6 picks a new loading text and a scoreTable2 value.
        if (newState == 6) {
            loadingTextId = randomRange(281, 294);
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

    protected final void paint(Graphics screenGraphics) {
        if (wasHidden && state == 2) {
            wasHidden = false;
            try {
                // If the current track is missing or not playing, playback
                // is stopped, which closes its player, and the player table is rebuilt with 17 empty
                // slots.
                if (audioPlayers[audioIndex] == null || audioPlayers[audioIndex].getState() != Player.STARTED) {
                    GameCanvas.stopTrack();
                    GameCanvas.audioPlayers = null;
                    GameCanvas.audioPlayers = new Player[17];
                }
            }
            catch (Exception ignored) {
                // empty catch block
            }
        }
        // inPaint guards against re-entering paint while a frame is still being drawn. It is
        // set here and cleared at the end, and every early return must clear it first.
        if (inPaint) {
            return;
        }
        inPaint = true;
        long now = System.currentTimeMillis();
        // The frame delta is capped at 100 ms, so a stall or the very first frame (lastFrameTime
        // still 0) never hands Actor.tick a huge step.
        GameCanvas.elapsedMillis = now - GameCanvas.lastFrameTime;
        if (GameCanvas.elapsedMillis > 100) {
            GameCanvas.elapsedMillis = 100;
        }
        lastFrameTime = now;
        Actor.tick((int)GameCanvas.elapsedMillis);
        graphics = screenGraphics;
        // take the next queued key state, or the live one when the queue is empty
        int queuedKeys;
        if (queueHead == queueTail) {
            queuedKeys = keyState;
        } else {
            queuedKeys = inputQueue[queueTail];
            // inputQueue is a six-slot ring. Head equal to tail means empty, and the tail wraps 5
            // -> 0.
            queueTail = (byte)((queueTail + 1) % 6);
        }
        int keys = queuedKeys;
        // keysPressed holds the bits set now that were not held last frame. releasedMask holds
        // the bits held last frame and gone now. Example: held 0b0101, keys 0b0110 gives
        // keysPressed 0b0010 and releasedMask 0b0001.
        keysPressed = keys & ~heldMask;
        releasedMask = heldMask & ~keys;
        heldMask = keys;
        // framesSinceTap counts frames since the last single press was recorded. The double-tap window is
        // under 8 frames for key 256 and under 5 for every other key.
        ++framesSinceTap;
        if (keysPressed != 0) {
            // the same key pressed again within a few frames counts as a double tap
            if (lastTappedKey != 0 && (keysPressed == 256 && framesSinceTap < 8 || framesSinceTap < 5) && lastTappedKey == keysPressed) {
                doubleTap = keysPressed;
                // lastTappedKey is cleared so a third press starts a new sequence instead of chaining
                // into another double tap.
                lastTappedKey = 0;
            } else {
                framesSinceTap = 0;
                doubleTap = 0;
                lastTappedKey = keysPressed;
            }
        } else if (doubleTap != 0) {
            // doubleTap is only reported for the one frame in which the second press arrives.
            doubleTap = 0;
        }
        switch (state) {
            case 2: {
                GameCanvas.paintScreen();
                break;
            }
            case 3: {
                GameCanvas.startGame();
                GameCanvas.setState(4);
                break;
            }
            case 1: {
                GameCanvas.clearScreen(0);
                // State 1 spreads loading over frames. stateFrames is the step number and goes up
                // by one at the end of each paint. Step 0 loads the logo, 1 reads device data, 3
                // builds sprites, 7 loads tables and audio, and 9 moves on. Every other step just
                // collects garbage and waits.
                if (stateFrames == 0) {
                    try {
                        logoImage = Image.createImage("/logo.png");
                        screenGraphics.drawImage(logoImage, 14, 58, 0);
                        System.gc();
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                } else {
                    screenGraphics.drawImage(logoImage, 14, 58, 0);
                    try {
                        DataInputStream dataInputStream;
                        switch (stateFrames) {
                            case 1: {
                                showFeatureItem = Platform.checkFeature();
                                showExtraFeatureItem = Platform.checkExtraFeature();
                                GameCanvas.supportUrl = GloftRF15.instance.getAppProperty("URL-SUPPORT");
                                try {
                                    // The "/f" stream starts with a record count, then count * 67
                                    // bytes. A count of 3 reads 201 bytes. A negative count or a
                                    // short file throws inside this try, which leaves formationData
                                    // unfilled. The path is absolute, so the String class used to
                                    // find it does not change the lookup.
                                    formationData = new byte[(formationCount = (dataInputStream = new DataInputStream("/f".getClass().getResourceAsStream("/f"))).readByte()) * 67];
                                    dataInputStream.readFully(formationData);
                                    dataInputStream.close();
                                }
                                catch (Exception ignored) {}
                                break;
                            }
                            case 9: {
                                GameCanvas.setState(11);
                                logoImage = null;
                                System.gc();
                                break;
                            }
                            case 7: {
                                byte[] resourceData = new byte[900];
                                loadResource("/a", resourceData);
                                GameCanvas.readSection(resourceData, 2);
                                GameCanvas.readSection(resourceData, 3);
                                GameCanvas.readSection(resourceData, 4);
                                GameCanvas.readSection(resourceData, 5);
                                GameCanvas.readSection(resourceData, 6);
                                GameCanvas.readSection(resourceData, 7);
                                GameCanvas.readSection(resourceData, 8);
                                GameCanvas.lineupLinks = new byte[16];
                                GameCanvas.rowOfSquadSlot = new byte[16];
                                GameCanvas.substitutionPairs = new byte[6];
                                // both tables start as identity mappings
                                for (byte index = 0; index < 16; index++) {
                                    GameCanvas.rowOfSquadSlot[index] = index;
                                    GameCanvas.lineupLinks[index] = index;
                                }
                                for (byte index = 0; index < 6; index++) {
                                    // Every substitutionPairs slot starts at -1.
                                    GameCanvas.substitutionPairs[index] = -1;
                                }
                                GameCanvas.loadAudio();
                                break;
                            }
                            case 3: {
                                GameCanvas.initSprites();
                                break;
                            }
                            default: {
                                System.gc();
                                Thread.sleep(200);
                            }
                        }
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                }
                // Each loading frame also sleeps 150 ms, so the logo stays up for at least about
                // 1.5 s over ten steps.
                try {
                    Thread.sleep(150);
                    break;
                }
                catch (Exception ignored) {
                    break;
                }
            }
            case 11: {
                GameCanvas.setState(5);
                break;
            }
            case 5: {
                GameCanvas.unloadStage();
                if (stateFrames == 0) break;
                if (stateFrames == 1) {
                    // The loader sprite is built only on the frame where the timer reads 1.
                    GameCanvas.initLoader();
                }
                graphics.setClip(0, 0, 176, 220);
                if (firstMenuLoad) {
                    loaderSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
                    if (stateFrames != 0) {
                        drawGradientBar(0, 201, 176, stateFrames, 30);
                    }
                    break;
                }
                if (clearOnResume) {
                    if (!resumeClearDone) {
                        GameCanvas.clearScreen(29238);
                        resumeClearDone = !resumeClearDone;
                    }
                    clearOnResume = false;
                }
                if (bgImage == null) {
                    try {
                        imagePixels = new int[352];
                        bgImage = GameCanvas.loadImage(GameCanvas.getString(458), 0);
                        imagePixels = null;
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                }
                if (bgImage == null || previousScreen == 132) {
                    graphics.setClip(0, 0, 176, 220);
                    GameCanvas.clearScreen(15394538);
                }
                quitConfirmed = false;
                GameCanvas.clearScreen(13488317);
                drawLocalized(graphics, 279, 88, 171, 9, 0);
                if (stateFrames == 0) break;
                // loading bar: framed box with a fill proportional to the timer (30 steps)
                int barX = loadingBarX;
                int barY = loadingBarY;
                int barW = loadingBarWidth;
                int progress = stateFrames;
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(8158075);
                graphics.fillRect(barX - 2, barY - 1, barW + 4, 18);
                graphics.setColor(16777215);
                graphics.drawLine(barX - 1, barY, barX - 1, barY + 15);
                graphics.setColor(16777215);
                graphics.drawLine(barX + barW, barY, barX + barW, barY + 15);
                graphics.setColor(16777215);
                graphics.fillRect(barX, barY, barW, 16);
                graphics.setColor(9342606);
                graphics.fillRect(barX, barY + 1, barW, 14);
                graphics.setColor(1743071);
                // The fill is progress * barW / 30. barW is 116, so progress 15 fills 58 px, half
                // the bar.
                graphics.fillRect(barX, barY + 1, progress * barW / 30, 14);
                break;
            }
            case 6: {
                GameCanvas.loadStage();
                GameCanvas.drawLoadingBar();
                break;
            }
            case 8: {
                if (labels == null) {
                    // The wrapped string must split into at least five labels, because labels[4]
                    // is read and extended here outside any try.
                    GameCanvas.labels = GameCanvas.splitText(GameCanvas.wrapText(GameCanvas.getString(278), 148));
                    if (version == null) {
                        GameCanvas.version = GloftRF15.instance.getAppProperty("MIDlet-Version");
                    }
                    // The version text is appended to labels[4] only once, when labels is first
                    // built.
                    GameCanvas.labels[4] = new StringBuffer().append(GameCanvas.labels[4]).append(GameCanvas.version).toString();
                }
                if (stateFrames == 1 && !GameCanvas.musicOn) {
                    stateFrames = 92;
                }
                logoImage = null;
                GameCanvas.setState(2);
                GameCanvas.changeState(nextState);
                redrawTitleAndKeys = true;
                redrawMenuItems = true;
                images[3] = null;
                images[2] = null;
                images[1] = null;
                images[0] = null;
                try {
                    images[0] = null;
                    images[1] = null;
                    images[2] = null;
                    images[3] = null;
                    Sprite.freeCache(100);
                    System.gc();
                    Thread.sleep(200);
                    System.gc();
                    System.gc();
                    break;
                }
                catch (Exception ignored) {
                    break;
                }
            }
            case 9: {
                if (GameCanvas.isPressed(8192)) {
                    GameCanvas.cellY = 0;
                    GameCanvas.skipPaint = true;
                    GameCanvas.needsRedraw = true;
                    // cellY was just zeroed, so this comparison is true and both music and sound
                    // are switched on.
                    GameCanvas.soundEffectsOn = GameCanvas.musicOn = GameCanvas.cellY == 0;
                    GameCanvas.setState(2);
                    GameCanvas.playTrack(9);
                } else if (GameCanvas.isPressed(4096)) {
                    GameCanvas.cellY = 0;
                    GameCanvas.skipPaint = true;
                    GameCanvas.needsRedraw = true;
                    GameCanvas.musicOn = false;
                    GameCanvas.soundEffectsOn = false;
                    GameCanvas.cellY = 0;
                    GameCanvas.setState(2);
                }
                // The frame on which a choice is made draws nothing. The next state paints from
                // the following frame.
                if (GameCanvas.skipPaint) {
                    GameCanvas.skipPaint = false;
                    break;
                }
                // The sound prompt is drawn once and stays on screen until needsRedraw is set
                // again.
                if (GameCanvas.needsRedraw) {
                    GameCanvas.clearScreen(13553360);
                    GameCanvas.drawFramedRect(20, 56, 136, 96, 15394538, true);
                    GameCanvas.drawLocalized(screenGraphics, 349 + (GameCanvas.screenState == 16 ? 1 : 0), 88, 100, 1, 0);
                    GameCanvas.drawScreenBars(21);
                    GameCanvas.needsRedraw = false;
                    break;
                }
                break;
            }
            case 10: {
                if (GameCanvas.isPressed(256)) {
                    GameCanvas.setState(3);
                    if (GameCanvas.screenState != 131 && !shootOutMode) {
                        // topBarPending asks the first in-game frame to draw the top bar once (see
                        // the end of state 4).
                        topBarPending = true;
                    }
                    if (GameCanvas.shootOutMode && !matchPaused) {
                        GameCanvas.playTrack(10);
                        try {
                            Thread.sleep(500);
                        }
                        catch (Exception ignored) {}
                    } else {
                        GameCanvas.playTrack(10);
                    }
                }
                GameCanvas.drawLoadingBar();
                clearOnResume = false;
                screenGraphics.setColor(5133);
                screenGraphics.fillRect(0, 206, 176, 220);
                // Blinks the prompt: visible for 5 of every 10 frames.
                if (stateFrames % 10 < 5) {
                    drawLocalized(screenGraphics, 296, 88, 208, 1, 0);
                }
                break;
            }
            case 4: {
                GameCanvas.trophyMusicPending = true;
                // 12544 is 8192 | 4096 | 256, so any of those three keys marks the clip dirty.
                if (GameCanvas.isPressed(12544)) {
                    GameCanvas.overlayPlaying = true;
                }
                ++GameCanvas.matchTicks;
                if (gameMode == 6 && GameState.phase != 41) {
                    if (GameCanvas.isPressed(8192)) {
                        GameCanvas.playTrack(9);
                        GameCanvas.replayMenuMusic = true;
                        GameState.showingMessage = false;
                        if (GameCanvas.matchEntry < 2) {
                            gameMode = 0;
                            GameCanvas.setState(3);
                        } else {
                            GameCanvas.endMatch();
                            GameCanvas.nextState = 131;
                            GameState.showingMessage = true;
                        }
                    }
                } else if (GameCanvas.isPressed(8192)) {
                    GameCanvas.setState(2);
                    GameCanvas.changeState(3);
                    GameCanvas.menuFirstRow = 0;
                    matchPaused = true;
                    // The lock has to be released here, because the return below skips the end of
                    // paint. That frame also does not advance stateFrames.
                    inPaint = false;
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    try {
                        GameCanvas.stopTrack();
                        GameCanvas.playTrack(9);
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                    GameCanvas.clearKeyMasks();
                    try {
                        Thread.sleep(180);
                        return;
                    }
                    catch (Exception ignored) {
                        return;
                    }
                }
                if (gameMode == 6 && !GameState.showingMessage && GameCanvas.isPressed(8192) && GameState.stage == 0) {
                    GameCanvas.playTrack(9);
                    GameCanvas.setState(2);
                    GameCanvas.changeState(3);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    GameCanvas.menuFirstRow = 0;
                    matchPaused = true;
                    inPaint = false;
                    break;
                }
                if (!GameState.showingMessage && gameMode == 6 && (GameState.stage == 0 || GameState.stage == 2 && GameState.subState == 5 || GameState.stage == 1 || GameState.stage == 10)) {
                    GameState.advanceTraining();
                }
                if (GameState.showingMessage && state != 5) {
                    if (GameCanvas.matchTicks > GameState.messageDelay && GameCanvas.isPressed(256) || GameCanvas.isPressed(8192) && GameState.messageId != 363 && GameState.messageId != 352 || GameCanvas.isPressed(256) || GameCanvas.isPressed(8192) && gameMode == 6 && (GameState.messageId == 363 || GameState.messageId == 352)) {
                        // While the message is up, pressing 8192 ends the frame here without
                        // redrawing the message box.
                        if (GameCanvas.isPressed(8192)) break;
                        GameCanvas.playTrack(10);
                        GameState.showingMessage = false;
                        GameState.messageClosedAt = GameCanvas.matchTicks;
                        GameCanvas.resetKeyInput();
                    }
                    GameCanvas.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
                    GameCanvas.updateView();
                    GameCanvas.drawStatusBar();
                    GameCanvas.drawScreenBars(matchEntry < 2 ? 81 : 82);
                    // arrowsDrawnFrame cycles 0..15.
                    if (++GameCanvas.arrowsDrawnFrame > 15) {
                        GameCanvas.arrowsDrawnFrame = 0;
                    }
                    String message;
                    GameCanvas.countLines(message = wrapText(getString(GameState.messageId), 124));
                    // The box is 13 px per line plus 9 px of padding. Three lines give 48, which
                    // puts the box top at 154 and the text at 161.
                    int boxHeight = GameCanvas.countLines(message) * 13 + 5 + 4;
                    animTick = 43;
                    GameCanvas.drawSlideBar(180 - boxHeight + 22, boxHeight, 50, 16777215);
                    GameCanvas.drawWrapped(message, 50, 190 - boxHeight + 23 - 4, 13, 0, -1);
                    GameCanvas.drawCursor(0, 161);
                    break;
                }
                GameCanvas.updateTimer();
                GameCanvas.updateWorld();
                GameCanvas.updateCamera(false);
                GameCanvas.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
                GameCanvas.advanceActors = true;
                GameCanvas.updateView();
                if (GameCanvas.weatherSetting == 1) {
                    GameCanvas.drawRain();
                }
                if (GameCanvas.shootOutMode || GameState.stage == 8) {
                    if (GameCanvas.gaugeShown) {
                        if (GameState.flashPending) {
                            GameState.flashPending = false;
                        }
                        // Bit 64 of the clock flips every 64 ms, so the two frames alternate at
                        // that rate.
                        if ((System.currentTimeMillis() & 64) != 0) {
                            Sprite.sprites[4].drawAnimFrame(screenGraphics, 55, 0, 88, 110, 0, 0, 0);
                        } else {
                            Sprite.sprites[4].drawAnimFrame(screenGraphics, 55, 1, 88, 110, 0, 0, 0);
                        }
                    }
                    if (GameState.subState == 5 && GameState.step == 1 && !GameState.flashPending) {
                        if (GameState.playerSeat.hasBall) {
                            if ((System.currentTimeMillis() & 64) != 0) {
                                Sprite.sprites[4].drawAnimFrame(screenGraphics, 56, 0, 88, 110, 0, 0, 0);
                            } else {
                                Sprite.sprites[4].drawAnimFrame(screenGraphics, 56, 1, 88, 110, 0, 0, 0);
                            }
                        } else if ((System.currentTimeMillis() & 64) != 0) {
                            Sprite.sprites[4].drawAnimFrame(screenGraphics, 56, 0, 88, 110, 0, 0, 0);
                        } else {
                            Sprite.sprites[4].drawAnimFrame(screenGraphics, 56, 1, 88, 110, 0, 0, 0);
                        }
                    }
                }
                GameCanvas.advanceActors = false;
                try {
                    if (introPanDone && matchAnimActor != null) {
                        matchAnimActor.draw(screenGraphics, 3, -135);
                        matchAnimActor.update();
                    }
                }
                catch (Exception ignored) {
                    // empty catch block
                }
                if (showMinimap && matchPeriod != 99 && (GameState.stage == 0 && gameMode != 5 || GameState.stage <= 7 && GameState.stage > 0 || GameState.stage == 8 && GameState.subState == 9) && gameMode != 2 && gameMode != 6) {
                    GameCanvas.drawMinimap();
                }
                if ((gameMode == 6 || gameMode == 2) && state != 5) {
                    if (GameState.stage == 2 && stateFrames % 10 < 5) {
                        drawLocalized(screenGraphics, 296, 88, 193, 1, 0);
                    }
                    if (GameState.stage == 0 || GameState.stage == 1 || GameState.stage == 2 || GameState.subState > 5 || GameState.eventCode >= 10010) {
                        Actor.markers.renderAt(screenGraphics, GameCanvas.cameraX, GameCanvas.cameraY, Unit.selected);
                        if (GameCanvas.showFocusHighlight && GameState.stage != 8) {
                            Actor.highlights.renderAt(screenGraphics, GameCanvas.cameraX, GameCanvas.cameraY, GameState.focusTarget);
                        }
                    }
                }
                if (GameCanvas.state == 4) {
                    GameCanvas.paintFrame();
                }
                if ((gameMode != 6 || state == 5) && (GameState.stage == 0 || GameState.stage == 1 || GameState.stage == 2 || GameState.subState > 5 || GameState.eventCode >= 10010)) {
                    Actor.markers.renderAt(screenGraphics, GameCanvas.cameraX, GameCanvas.cameraY, Unit.selected);
                    if (GameCanvas.showFocusHighlight && GameState.stage != 8) {
                        Actor.highlights.renderAt(screenGraphics, GameCanvas.cameraX, GameCanvas.cameraY, GameState.focusTarget);
                    }
                }
                // The power gauge is shown only when a selected, active unit has a non-empty range
                // and nothing is moving a carrier. In mode 6 it is further limited to phases 11
                // and 29.
                gaugeShown = (GameState.stage == 0 && matchPeriod != 99 || GameState.replayActive) && (Unit.ballHolder == null || Unit.ballHolder.team.mode == 0) && Unit.selected != null && Unit.selected.isActive() && Unit.rangeStart != Unit.rangeEnd;
                if (gameMode == 6 && GameState.phase != 11 && GameState.phase != 29) {
                    gaugeShown = false;
                }
                if (!GameCanvas.gaugeShown) {
                    if (GameState.stage == 0) {
                        GameCanvas.knobMovingRight = true;
                        // When the gauge is hidden, the knob is reset to the middle of the 66 px
                        // gauge and will move right first.
                        GameCanvas.gaugeKnobX = GameCanvas.powerGaugeX + 33;
                    }
                } else {
                    // power gauge with a knob swinging back and forth
                    int barHeight = barSprite.moduleHeights[1] - 2;
                    // gaugeLength holds the gauge length, 66 px.
                    GameCanvas.gaugeLength = 66;
                    int range = Unit.rangeEnd - Unit.rangeStart;
                    if (range == 0) {
                        // A zero range becomes 1 so the division below cannot divide by zero.
                        range = 1;
                    }
                    int fillEnd = GameCanvas.powerGaugeX + (-9472 - Unit.rangeStart) * GameCanvas.gaugeLength / range;
                    // fillEnd is clamped to cursor..cursor + 66, so the covering strips never
                    // exceed the gauge.
                    if (fillEnd < GameCanvas.powerGaugeX) {
                        fillEnd = GameCanvas.powerGaugeX;
                    }
                    if (fillEnd - GameCanvas.powerGaugeX > 66) {
                        fillEnd = 66 + GameCanvas.powerGaugeX;
                    }
                    int barY = powerGaugeY;
                    if (gameMode == 6) {
                        barY -= 10;
                    }
                    graphics.setClip(GameCanvas.powerGaugeX, barY, barSprite.moduleWidths[1], barSprite.moduleHeights[1]);
                    barSprite.drawModule(graphics, 1, GameCanvas.powerGaugeX, barY, 0);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0);
                    int gap = fillEnd - GameCanvas.powerGaugeX;
                    // Black strips of equal width are drawn in from both ends of the gauge,
                    // narrowing the visible band toward the middle.
                    graphics.fillRect(GameCanvas.powerGaugeX + 1, barY + 1, gap, barHeight);
                    graphics.fillRect(GameCanvas.powerGaugeX + 1 + barSprite.moduleWidths[1] - gap, barY + 1, gap, barHeight);
                    byte knobWidth = barSprite.moduleWidths[2];
                    barSprite.drawModule(graphics, 2, GameCanvas.gaugeKnobX - (knobWidth + 1) / 2, barY, 0);
                    if (Unit.controlMode != 3 && (Unit.selected == null || Unit.selected.action != 4) || GameState.stage != 0 && GameState.subState != 10) {
                        // knobMovingRight acts as the knob's direction here: true moves it 6 px
                        // right, false moves it 6 px left.
                        GameCanvas.gaugeKnobX += GameCanvas.knobMovingRight ? 6 : -6;
                        // The knob bounces between cursor + 10 and cursor + 56. With cursor 0 it
                        // sweeps 10..56 and reverses at each end.
                        if (GameCanvas.gaugeKnobX >= GameCanvas.powerGaugeX + 66 - 10) {
                            GameCanvas.gaugeKnobX = GameCanvas.powerGaugeX + 66 - 10;
                            GameCanvas.knobMovingRight = false;
                        } else if (GameCanvas.gaugeKnobX <= GameCanvas.powerGaugeX + 10) {
                            GameCanvas.gaugeKnobX = GameCanvas.powerGaugeX + 10;
                            GameCanvas.knobMovingRight = true;
                        }
                    }
                }
                GameCanvas.drawFade();
                if (GameCanvas.state == 4 && (gameMode == 0 || gameMode == 2) && GameState.jinglePending) {
                    try {
                        // The 300 ms pause comes before the jingle replaces the current track.
                        // jinglePending is cleared even if playback throws.
                        Thread.sleep(300);
                        GameCanvas.stopTrack();
                        GameCanvas.playTrack(16);
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                    GameState.jinglePending = false;
                }
                // The top bar is drawn on one frame only, after which the request is consumed.
                if (!topBarPending) break;
                GameCanvas.drawTopBar();
                topBarPending = false;
                break;
            }
        }
        screenGraphics.setColor(16777215);
        // stateFrames counts painted frames. It drives both the loading steps and every blink in
        // this method.
        ++GameCanvas.stateFrames;
        if (matchPaused) {
            // Both squads must hold at least 11 entries, because every frame in matchPaused ticks
            // players 0..10 on each side.
            for (int i = 0; i < 11; ++i) {
                GameState.playerSeat.units[i].ticks = GameState.playerSeat.units[i].ticks + 1L;
                GameState.opponentSeat.units[i].ticks = GameState.opponentSeat.units[i].ticks + 1L;
            }
        }
        screenGraphics.setClip(0, TILE, SW, WORLD_H);
        screenGraphics.fillRect(-1, 224, 178, 2);
        inPaint = false;
        if (GameState.stage == 8 && GameCanvas.screenState != 51 && GameCanvas.screenState != 3) {
            graphics.setColor(0);
        }
    }

    // diagonal streaks that wrap around the visible camera area
    private static void drawRain() {
        graphics.setColor(-2368549);
        int count = streakCount;
        for (int i = 0; i < count; ++i) {
            // Each streak moves 9 px left and 15 px down per frame.
            streakX[i] -= 9;
            streakY[i] += 15;
            // The while loops wrap positions back into one 176 x 220 screen around the camera,
            // even after a camera jump of several screens.
            while (streakY[i] < cameraY) {
                streakY[i] += 220;
            }
            while (streakY[i] > cameraY + 220) {
                streakY[i] -= 220;
            }
            while (streakX[i] > cameraX + 176) {
                streakX[i] -= 176;
            }
            while (streakX[i] < cameraX) {
                streakX[i] += 176;
            }
            // Each streak is drawn as a short segment 3 px left and 8 px down from its point, in
            // screen coordinates.
            graphics.drawLine(streakX[i] - cameraX, streakY[i] - cameraY, streakX[i] - cameraX - 3, streakY[i] - cameraY + 8);
        }
    }

    private static void initLoader() {
        GameCanvas.loaderSprite = null;
        // A fresh Sprite replaces any previous loader sprite on each call. The palette is set
        // before load is called.
        GameCanvas.loaderSprite = new Sprite();
        GameCanvas.loaderSprite.palette = -10;
        GameCanvas.loaderSprite.load(GameCanvas.getString(463));
    }

    // Runs one step of tearing down the current session, selected by stateFrames.
    private static void unloadStage() {
        try {
            // Every exception is swallowed, so a failed step leaves its fields partly set and the run
            // continues.
            switch (stateFrames) {
                case 1:
                    introPanDone = false;
                    if (firstMenuLoad) {
                        // freeResources releases both mapLayers, so they must exist here. These id-100
                        // placeholders stand in for them.
                        mapLayers = new Sprite[2];
                        for (int i = 0; i < 2; i++) {
                            mapLayers[i] = new Sprite();
                            mapLayers[i].id = 100;
                        }
                    }
                    freeResources();
                    if (!firstMenuLoad) {
                        // keptStrings is cleared before the table reloads, because getString checks keptStrings
                        // first.
                        keptStrings = null;
                        System.gc();
                        loadStringTable();
                        return;
                    }
                    break;
                case 2:
                    loadTeamData();
                    return;
                case 3:
                    imagePalettes = new int[4][256];
                    cupPixelData = new byte[7][];
                    cupPalettes = new int[7][];
                    cupRunShifts = new int[7];
                    cupColorCounts = new int[7];
                    menuFirstRow = 0;
                    crestSprite = null;
                    (crestSprite = new Sprite()).id = -9;
                    crestSprite.load(getString(456));
                    menuSprite = null;
                    (menuSprite = new Sprite()).id = 50;
                    menuSprite.load("/mg");
                    return;
                case 5:
                    if (previousState == 11 && !firstMenuLoad) {
                        loadTables();
                    }
                    syncAchievements(false);
                    syncCash(false);
                    syncRedCards(false, competitionType, competitionVariant);
                    return;
                case 7:
                    return;
                case 9:
                    return;
                case 11:
                    if (firstMenuLoad) {
                        syncGameSave(false);
                        isLoaded = flagAi;
                        lockShopTeams();
                        syncLockInfo(false);
                        return;
                    }
                    break;
                case 13:
                    return;
                case 15:
                    return;
                case 17:
                    return;
                case 19:
                    Sprite.shared.looping = false;
                    Sprite.setSpeed(100);
                    return;
                case 23:
                    imagePixels = new int[400];
                    return;
                case 25:
                    imagePalettes = null;
                    imagePixels = null;
                    return;
                case 27:
                    {
                        byte[] data = new byte[900];
                        // The section reader trusts offsets inside this fixed 900-byte buffer.
                        loadResource("/a", data);
                        readSection(data, 0);
                        readSection(data, 1);
                        return;
                    }
                case 29:
                    gameMode = 0;
                    GameState.stage = 11;
                    GameState.showHud = false;
                    GameState.showMenu = false;
                    GameState.showBoard = true;
                    GameState.paused = false;
                    GameState.soundOff = false;
                    initMatch();
                    return;
                case 31:
                    matchPaused = false;
                    // An active session ends here by moving to state 8 instead of starting the pending mode.
                    if (firstMenuLoad) {
                        setState(8);
                        replayMenuMusic = true;
                        menuMusicPending = true;
                        needsRedraw = true;
                        firstMenuLoad = false;
                        return;
                    }
                    // Only the player seat is checked, so the opponent seat must hold 11 units whenever the
                    // player seat does.
                    if (GameState.playerSeat != null && GameState.playerSeat.units[0] != null) {
                        for (int i = 0; i < 11; i++) {
                            GameState.opponentSeat.units[i].spent = 0;
                            GameState.playerSeat.units[i].spent = 0;
                        }
                    }
                    setState(2);
                    changeState(nextState);
                    // Mode 106 picks one of two tracks at random.
                    if (nextState == 106) {
                        switch (randomRange(0, 1)) {
                            case 0:
                                playTrack(4);
                                break;
                            case 1:
                                playTrack(5);
                                break;
                            default:
                                break;
                        }
                    }
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    skipPaint = false;
                    lastActionFrame = 1;
                    return;
                default:
                    // Phases with no work only collect garbage and pause for 200 ms.
                    System.gc();
                    Thread.sleep(200L);
                    break;
            }
        } catch (Exception exception) {
        }
    }

    private static void freeResources() {
        try {
            if (state == 6 || screenState == 101) {
                images[3] = null;
                images[2] = null;
                images[1] = null;
                images[0] = null;
            }
            iconImage = null;
            cupPixelData = null;
            cupPalettes = null;
            cupColorCounts = null;
            cupRunShifts = null;
            if (Sprite.sprites[1] != null) {
                Sprite.sprites[1].release();
            }
            if (Sprite.sprites[3] != null) {
                Sprite.sprites[3].release();
            }
            if (Sprite.sprites[2] != null) {
                Sprite.sprites[2].release();
            }
            if (Sprite.sprites[4] != null) {
                Sprite.sprites[4].release();
            }
            cellGrid = null;
            cellGridSaved = null;
            layerFlips = null;
            layerTiles = null;
            if (barSprite != null) {
                barSprite.release();
            }
            // These three sprites are made with the class and never cleared, so they are released
            // without a null check.
            cursorSprite.release();
            goalLabelSprite.release();
            announcementSprite.release();
            matchCrestsGraphics = null;
            nameLabelImage = null;
            imagePixels = null;
            mapImage = null;
            mapGraphics = null;
            for (int i = 0; i < 2; i++) {
                mapLayers[i].release();
            }
            nameLabelGraphics = null;
            teamData = null;
            Sprite.freeAll();
            replayBuffer = null;
            nameLabelText = null;
            infoText = null;
            matchAnimSprite = null;
            matchAnimActor = null;
            for (int i = 0; i < 4; i++) {
                paletteMaps[i] = null;
            }
            Thread.sleep(200L);
        } catch (Exception exception) {
        }
    }

    // Runs one step of building up a session, selected by stateFrames.
    private static void loadStage() {
        try {
            System.gc();
            switch (stateFrames) {
                case 1:
                    {
                        if (audioPlayers[0] != null) {
                            try {
                                // Stop, deallocate and close follow the player life cycle. The reference is
                                // dropped even if one of them fails.
                                audioPlayers[0].stop();
                                audioPlayers[0].deallocate();
                                audioPlayers[0].close();
                            } catch (Exception exception) {
                            }
                            audioPlayers[0] = null;
                            System.gc();
                        }
                        images[3] = null;
                        images[2] = null;
                        images[1] = null;
                        images[0] = null;
                        buildIcons();
                        if (competitionType == 0) {
                            // The help text is taken before teamCodes is cleared below. A nonzero competitionType
                            // maps the row through slotTeams first.
                            sideTeamCodes[0] = teamCodes[iconIndices[0]];
                            sideTeamCodes[1] = teamCodes[iconIndices[1]];
                        } else {
                            sideTeamCodes[0] = teamCodes[slotTeams[iconIndices[0]]];
                            sideTeamCodes[1] = teamCodes[slotTeams[iconIndices[1]]];
                        }
                        for (int i = 0; i < teamCodes.length; i++) {
                            teamCodes[i] = null;
                        }
                        freeResources();
                        crestSprite.release();
                        crestSprite = null;
                        try {
                            Thread.sleep(500L);
                        } catch (Exception exception) {
                        }
                        stopTrack();
                        return;
                    }
                case 2:
                    try {
                        // Copies only the preloaded strings, then drops the full table. After this step
                        // getString serves nothing else, and every id must be below 729.
                        keptStrings = new byte[729][];
                        for (int i = 0; i < keptStringIds.length; i++) {
                            int id = keptStringIds[i];
                            int length = stringOffsets[id + 1] - stringOffsets[id];
                            keptStrings[id] = new byte[length];
                            System.arraycopy(stringData, stringOffsets[id], keptStrings[id], 0, length);
                        }
                        stringData = null;
                        stringOffsets = null;
                        System.gc();
                        return;
                    } catch (Exception exception) {
                        return;
                    }
                case 3:
                    // A style of 3 or more is replaced by a random one, and cursor then mirrors it.
                    if (pitchStyle >= 3) {
                        pitchStyle = randomRange(0, 2);
                    }
                    cursor = pitchStyle;
                    useTileImages = true;
                    mapGraphics = (mapImage = Image.createImage(192, 224)).getGraphics();
                    return;
                case 5:
                    Sprite.imagesUsed[2] = 0;
                    for (int i = 0; i < 2; i++) {
                        mapLayers[i].looping = false;
                    }
                    // The archive stays open across phases 5 to 8: entries are read at 6 and 8 and the
                    // stream is closed at 8, so those phases must run in order.
                    loadDataFile("/2");
                    return;
                case 6:
                    mapLayers[0].loadTiles(readRecord(0), 0);
                    mapLayers[0].startFrame = (weatherSetting == 1 ? 3 : 0) + pitchStyle;
                    layerImageBase[0] = 8;
                    return;
                case 7:
                    Sprite.sprites[1].load(getString(442));
                    Actor.actors[1].setAnimation(Actor.actors[1].currentAnim, true);
                    return;
                case 8:
                    mapLayers[1].loadTiles(readRecord(1), 0);
                    mapLayers[1].startFrame = pitchStyle;
                    layerImageBase[1] = 16;
                    closeStream();
                    return;
                case 9:
                    Sprite.sprites[2].load(getString(443));
                    return;
                case 11:
                    Sprite.sprites[4].load(getString(445));
                    Actor.actors[4].setAnimation(Actor.actors[4].currentAnim, true);
                    return;
                case 13:
                    layerTiles = new byte[2][];
                    layerFlips = new byte[2][];
                    loadDataFile("/1");
                    layerTiles[0] = readRecord(0);
                    layerFlips[0] = readRecord(2);
                    layerTiles[1] = readRecord(3);
                    layerFlips[1] = readRecord(5);
                    closeStream();
                    cameraMaxX = 2127;
                    cameraMaxY = 595;
                    return;
                case 15:
                    if (netSpriteFrame == 3) {
                        netSpriteFrame = randomRange(0, 3);
                    }
                    if (matchSettingRow7 == 5) {
                        while ((matchSettingRow7 = randomRange(0, 4)) != 0) {
                        }
                        return;
                    }
                    break;
                case 17:
                    Sprite.sprites[3].load(getString(444));
                    Sprite.sprites[3].startFrame = netSpriteFrame;
                    Actor.actors[3].setAnimation(Actor.actors[3].currentAnim, true);
                    return;
                case 19:
                    if (barSprite == null) {
                        barSprite = new Sprite();
                    }
                    barSprite.id = 50;
                    barSprite.load(getString(457));
                    return;
                case 21:
                    if (gameMode == 2 && gameMode == 6) {
                        break;
                    }
                    replayBuffer = new short[1290];
                    return;
                case 23:
                    {
                        if (gameMode != 0 && gameMode != 3 && gameMode != 6) {
                            break;
                        }
                        String path = "/t";
                        DataInputStream stream;
                        (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
                        int width = readLeShort(stream);
                        int height = readLeShort(stream);
                        stream.skipBytes(10);
                        stream.readUnsignedByte();
                        int colorCount;
                        int bits = (colorCount = stream.readUnsignedByte()) - 1;
                        int mask = 1;
                        int shift = 0;
                        // derive the bit width and mask of a palette index
                        while (bits != 0) {
                            bits >>= 1;
                            mask <<= 1;
                            shift++;
                        }
                        mask--;
                        int[] levels = new int[colorCount];
                        int maxLevel = 0;
                        for (int i = 0; i < colorCount; i++) {
                            int color;
                            int level;
                            // An all-zero top byte marks a transparent entry, which gets level -1 and is never
                            // scaled.
                            if (((color = readLeInt(stream)) & ~0xffffff) == 0) {
                                level = -1;
                            } else {
                                level = color >> 8 & 0xff;
                                if (maxLevel < level) {
                                    maxLevel = level;
                                }
                            }
                            levels[i] = level;
                        }
                        paletteGreenLevels = new int[colorCount];
                        for (int i = 0; i < colorCount; i++) {
                            if (levels[i] == -1) {
                                paletteGreenLevels[i] = -1;
                            } else {
                                // Scales the green channel so that maxLevel maps to 256: level 128 with maxLevel
                                // 255 gives 32768 / 255 = 128. If every opaque entry has green 0, maxLevel stays 0
                                // and this divides by zero.
                                paletteGreenLevels[i] = (levels[i] << 8) / maxLevel;
                            }
                        }
                        stream.skipBytes(4);
                        int pos = 0;
                        int total;
                        pixelPaletteIndices = new int[total = width * height];
                        // run-length encoded indices: high bits hold the run length, low bits the index
                        while (pos < total) {
                            int packed;
                            // With shift 4, packed 0x23 gives run 2 and index 3, and the inner loop writes run +
                            // 1 = 3 pixels. A run that passes total throws, and the catch in loadStage swallows
                            // it.
                            int run = (packed = stream.readUnsignedByte() & 0xff) >> shift;
                            while (run-- >= 0) {
                                pixelPaletteIndices[pos++] = packed & mask;
                            }
                        }
                        stream.close();
                        int[][] frames;
                        (frames = new int[4][])[0] = new int[3];
                        frames[0][0] = 0;
                        frames[0][1] = 0;
                        frames[0][2] = 1;
                        frames[1] = new int[195];
                        frames[1][192] = 16;
                        frames[1][193] = 12;
                        frames[1][194] = 1;
                        // Each 195-int frame is 16 x 12 = 192 pixels followed by width, height and 1. This one
                        // takes the top 12 rows, and frames[3] takes rows 12 to 23.
                        matchCrests.getRGB(frames[1], 0, 16, 0, 0, 16, 12);
                        frames[1] = scale2x(frames[1], 2);
                        frames[2] = new int[3];
                        frames[2][0] = 0;
                        frames[2][1] = 0;
                        frames[2][2] = 1;
                        frames[3] = new int[195];
                        frames[3][192] = 16;
                        frames[3][193] = 12;
                        frames[3][194] = 1;
                        matchCrests.getRGB(frames[3], 0, 16, 0, 12, 16, 12);
                        frames[3] = scale2x(frames[3], 2);
                        buildPalette(frames);
                        loadIsoCrest(0, 2);
                        return;
                    }
                case 25:
                    if (gameMode == 2 && gameMode == 6) {
                        break;
                    }
                    goalLabelSprite.id = -1;
                    goalLabelSprite.load(getString(455));
                    return;
                case 27:
                    if (gameMode == 2 && gameMode == 6) {
                        break;
                    }
                    imagePixels = new int[486];
                    iconImage = loadImage(getString(461), 0);
                    imagePixels = null;
                    return;
                case 29:
                    if (gameMode == 2 && gameMode == 6) {
                        break;
                    }
                    (matchAnimSprite = new Sprite()).id = -1;
                    matchAnimSprite.load(getString(451));
                    (matchAnimActor = new Actor()).sprite = matchAnimSprite;
                    matchAnimActor.setAnimation(0, true);
                    matchAnimActor.type = 9;
                    matchAnimActor.visible = false;
                    return;
                case 31:
                    cursorSprite.id = -1;
                    cursorSprite.load(getString(460));
                    return;
                case 33:
                    if (gameMode == 2 && gameMode == 6) {
                        break;
                    }
                    announcementSprite.id = -1;
                    announcementSprite.load(getString(454));
                    return;
                case 35:
                    Sprite.shared.looping = true;
                    Sprite.setSpeed(10);
                    Sprite.frameSpeeds[1] = 10;
                    if (useTileImages) {
                        for (int i = 0; i < 2; i++) {
                            mapLayers[i].reset();
                        }
                        return;
                    }
                    break;
                case 37:
                    return;
                case 39:
                    return;
                case 41:
                    (nameLabelGraphics = (nameLabelImage = Image.createImage(67, 14)).getGraphics()).setClip(0, 0, 67, 14);
                    nameLabelGraphics.setColor(211447);
                    // drawRect covers width + 1 pixels, so 66 x 13 fills the 67 x 14 image exactly.
                    nameLabelGraphics.drawRect(0, 0, 66, 13);
                    nameLabelGraphics.drawLine(0, 5, 67, 5);
                    return;
                case 43:
                    playerFormation = GameState.playerSeat.formation;
                    opponentFormation = GameState.opponentSeat.formation;
                    GameState.playerSeat.setFormation(playerFormation);
                    GameState.opponentSeat.setFormation(opponentFormation);
                    // A qualifying first match switches to mode 6 and stage 2, carrying matchesPlayed over as
                    // the hint level.
                    if (matchesPlayed <= 1 && matchEntry == 1 && gameMode == 0 && !tutorialOff) {
                        GameState.stage = 2;
                        gameMode = 6;
                        GameState.hintLevel = matchesPlayed;
                        if (competitionType == 0) {
                            matchEntry = 0;
                        }
                    }
                    if (quickMatch) {
                        gameMode = 0;
                        setState(3);
                    } else {
                        setState(10);
                    }
                    // Jumps the phase counter, so the phases between here and 38 are not run again.
                    stateFrames = 38;
                    System.gc();
                    return;
                default:
                    System.gc();
                    Thread.sleep(200L);
                    break;
            }
        } catch (Exception exception) {
        }
    }

    // Reads a paletted, run-length encoded image; "cup" resources only keep their palette and raw data.
    private static Image loadImage(String resourceName, int mode) {
        try {
            DataInputStream stream;
            (stream = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName))).skipBytes(8);
            int width = readLeShort(stream);
            int height = readLeShort(stream);
            stream.skipBytes(10);
            int paletteCount = stream.readUnsignedByte();
            int colorCount;
            int bits = (colorCount = stream.readUnsignedByte()) - 1;
            int mask = 1;
            int shift = 0;
            while (bits != 0) {
                bits >>= 1;
                mask <<= 1;
                shift++;
            }
            mask--;
            // In state 5 the existing palettes are reused, so they must already have paletteCount rows
            // of colorCount entries each.
            if (state != 5) {
                imagePalettes = new int[paletteCount][];
            }
            if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
                // Subtracting 49 maps '1'..'7' to slots 0..6 of the seven-entry cup arrays.
                int cup = resourceName.charAt(4) - 49;
                cupPalettes[cup] = new int[paletteCount * colorCount];
                cupColorCounts[cup] = colorCount;
            }
            for (int p = 0; p < paletteCount; p++) {
                if (state != 5) {
                    imagePalettes[p] = new int[colorCount];
                }
                for (int c = 0; c < colorCount; c++) {
                    int color;
                    if (((color = readLeInt(stream)) & ~0xffffff) == 0) {
                        color = 0;
                    }
                    imagePalettes[p][c] = color;
                    if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
                        cupPalettes[resourceName.charAt(4) - 49][p * colorCount + c] = color;
                    }
                }
            }
            int format = readLeShort(stream);
            int dataLength = readLeShort(stream);
            // Cup resources keep only their palette and the packed bytes, and return null without
            // building an image.
            if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
                int cup = resourceName.charAt(4) - 49;
                cupRunShifts[cup] = shift;
                cupPixelData[cup] = new byte[dataLength];
                stream.readFully(cupPixelData[cup]);
                stream.close();
                return null;
            }
            int pos = 0;
            int total = width * height;
            // Only format 25840 is decoded. Otherwise imagePixels keeps whatever it held, and that is
            // what the image is built from.
            if (format == 25840) {
                while (pos < total) {
                    int packed = stream.readUnsignedByte() & 0xff;
                    int color = imagePalettes[0][packed & mask];
                    int run = packed >> shift;
                    while (run-- >= 0) {
                        // imagePixels must already hold width * height ints. Callers allocate it just before
                        // loading and drop it afterwards.
                        imagePixels[pos++] = color;
                    }
                }
            }
            if (state != 5 && state != 6) {
                imagePalettes = null;
            }
            stream.close();
            return Image.createRGBImage(imagePixels, width, height, true);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static void initSprites() {
        try {
            loadStringTable();
            Actor.reset();
            Sprite.sprites = new Sprite[10];
            for (int i = 0; i < 10; i++) {
                Sprite.sprites[i] = new Sprite();
                Sprite.sprites[i].id = i;
                // Ids 442 to 445 and 450 are skipped here and loaded by their own load phases, and slot 6
                // is never loaded.
                if (i + 441 != 444 && i + 441 != 442 && i + 441 != 443 && i + 441 != 445 && i + 441 != 450) {
                    if (i != 6) {
                        Sprite.sprites[i].load(getString(i + 441));
                    }
                    if (i >= 8) {
                        // Line height is four thirds of the first sprite value: 12 gives 16, with an offset of
                        // 4. Values above 95 wrap when cast to byte.
                        fontLineHeights[i - 10 + 2] = (byte) ((Sprite.sprites[i].values[0] << 2) / 3);
                        fontLineGaps[i - 10 + 2] = (byte) (fontLineHeights[i - 10 + 2] - Sprite.sprites[i].values[0]);
                    }
                }
            }
            for (int i = 0; i < Actor.count; i++) {
                Actor.actors[i].sprite = Sprite.sprites[Actor.actors[i].type];
                // Actors of types 1 to 4 start playing only after their sprites load in loadStage.
                if (Actor.actors[i].type != 3 && Actor.actors[i].type != 1 && Actor.actors[i].type != 2 && Actor.actors[i].type != 4) {
                    Actor.actors[i].setAnimation(Actor.actors[i].currentAnim, true);
                }
            }
            // A line height of 16 gives a bar height of 51.
            slideBarHeight = fontLineHeights[0] * 3 + 3;
        } catch (Exception exception) {
        }
    }

    // The settings, the trophies and the records of game_sav, and the bought teams.
    private static void loadTables() {
        syncGameSave(false);
        isLoaded = flagAi;
        syncLockInfo(false);
    }

    // Every shop team starts locked; lockinfo then clears the bits of the bought ones.
    private static void lockShopTeams() {
        unlockMask = 511;
    }

    // Clears what the last match left for the next one.
    private static void initMatch() {
        GameState.reset();
    }

    private static RuntimeException rethrow(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        return new RuntimeException(throwable.toString());
    }

    // Reads the string table: an offset list followed by the packed UTF-8 data.
    private static void loadStringTable() throws IOException {
        DataInputStream tableStream;
        (tableStream = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readByte();
        int count;
        // stringOffsets[0] stays 0, and string i spans offsets[i] up to offsets[i + 1], so the data
        // length is the last offset.
        stringOffsets = new int[(count = readLeInt(tableStream)) + 1];
        for (int i = 1; i < count + 1; i++) {
            stringOffsets[i] = readLeInt(tableStream);
        }
        stringData = new byte[stringOffsets[count]];
        tableStream.readFully(stringData, 0, stringData.length);
        tableStream.close();
    }

    public static String getString(int index) {
        try {
            // Once keptStrings exists, only preloaded ids resolve. Any other id gives "MIS:" plus the
            // index rather than null, and those strings also pass through TextUtil.decode.
            if (keptStrings != null) {
                if (keptStrings[index] != null) {
                    return TextUtil.decode(new String(keptStrings[index], "UTF-8"));
                }
                return new StringBuffer().append("MIS:").append(index).toString();
            }
            int length;
            // An empty entry reads as null, the same as a failed lookup.
            if ((length = stringOffsets[index + 1] - stringOffsets[index]) == 0) {
                return null;
            }
            return new String(stringData, stringOffsets[index], length, "UTF-8");
        } catch (Exception exception) {
            return null;
        }
    }

    private static void readSection(byte[] data, int section) {
        // The header is a short count followed by one short offset per section. With count 9, data
        // begins at 2 + 18 = 20, and section s > 0 adds the offset stored at 2 + (s - 1) * 2.
        int pos = 2 + (readShort(data, 0) << 1);
        if (section != 0) {
            pos += readShort(data, 2 + (section - 1 << 1));
        }
        if (section == 1) {
            byte count;
            // Counts and lengths are signed bytes, so a stored value of 128 or more becomes negative and
            // the allocation throws.
            cellGrid = new byte[count = data[pos++]][];
            for (int i = 0; i < count; i++) {
                byte length = data[pos++];
                cellGrid[i] = new byte[length];
                System.arraycopy(data, pos, cellGrid[i], 0, length);
                pos += length;
            }
            return;
        }
        if (section >= 2 && section <= 7) {
            byte length;
            byte[] bytes = new byte[length = data[pos++]];
            System.arraycopy(data, pos, bytes, 0, length);
            if (section == 2) {
                teamHexOrder = bytes;
                return;
            }
            if (section == 3) {
                playerHexOrder = bytes;
                return;
            }
            if (section == 4) {
                matchLengths = bytes;
                return;
            }
            if (section == 5) {
                roundStarts = bytes;
                return;
            }
            if (section == 6) {
                pauseMenuScreens = bytes;
                return;
            }
            // Section 7 is read but not stored. Sections above 8 leave every table unchanged.
            return;
        }
        if (section == 8) {
            byte count;
            bracketSizes = new short[count = data[pos++]];
            for (int i = 0; i < count; i++) {
                bracketSizes[i] = readShort(data, pos);
                pos += 2;
            }
        }
    }

    // little-endian 16-bit value
    private static int readLeShort(DataInputStream stream) throws IOException {
        return stream.readByte() & 0xFF | (stream.readByte() & 0xFF) << 8;
    }

    // little-endian 32-bit value
    private static int readLeInt(DataInputStream stream) throws IOException {
        return stream.readByte() & 0xFF | (stream.readByte() & 0xFF) << 8 | (stream.readByte() & 0xFF) << 16 | (stream.readByte() & 0xFF) << 24;
    }

    /**
     * Valid for value down to -count: -1 with count 5 gives 4.
     */
    private static int wrapIndex(int value, int count) {
        return (value + count) % count;
    }

    private static int moveCursor(int left, int right, int index, int count, boolean redraw) {
        if ((isPressed(left)) || (isPressed(right))) {
            playTrack(10);
            // Screens 101 and 3 stop at the first and last item; other screens wrap, so with count 4
            // moving right from 3 gives 0.
            if ((screenState == 101) || (screenState == 3)) {
                if (isPressed(left)) {
                     index--;
                } else {
                     index++;
                }
                if (index > count - 1) {
                    index--;
                }
                if (index < 0) {
                    index++;
                }
            } else {
                if (isPressed(left)) {
                     index--;
                } else {
                     index++;
                }
                index = (index + count) % count;
            }
            if (redraw) {
                needsRedraw = true;
            }
        }
        return index;
    }

    private static void drawScrollingText(String text) {
        graphics.setClip(0, 0, 176, 220);
        if ((screenState != 113) && (screenState != 123) && (screenState != 500)) {
            drawFramedRect(5, 40, 165, listHeight + 4, 16777215, true);
        }
        graphics.setColor(16777215);
        int lineCount;
        if (screenState == 121) {
            int y = listScrollY;
            if (helpLines == null) {
                if ((screenState == 119) || (screenState == 113)) {
                    helpLines = splitText(wrapText(text, 144 + 4));
                    if (version == null) {
                        version = GloftRF15.instance.getAppProperty("MIDlet-Version");
                    }
                    helpLines[4] = (helpLines[4] + version);
                } else {
                    helpLines = splitText(wrapText(text, 148));
                }
            }
            for (int line = 0; line < helpLines.length; line++) {
                // Each line advances y by 15 before drawing; lines above y 52 are skipped and drawing
                // stops past 44 + listHeight - 29, which is 160 with the default height.
                if ((y += 15) >= 40 + 12) {
                    if (y > 44 + listHeight - 29) {
                        break;
                    }
                    // A leading '-' is stripped before drawing.
                    if (helpLines[line].indexOf('-') == 0) {
                        drawText(graphics, helpLines[line].substring(1, helpLines[line].length()), screenState == 121 ? 6 : 88, y, 0, screenState == 121 ? 0 : 1, 1);
                    } else if ((screenState == 123) || (screenState == 500)) {
                        drawText(graphics, helpLines[line], 5, y, 0, 0, 0);
                    } else {
                        drawText(graphics, helpLines[line], 88, y, 0, 1, 0);
                    }
                }
            }
            lineCount = helpLines.length;
        } else {
            lineCount = drawParagraphLines(text, listScrollY);
        }
        // scroll upwards and restart from the bottom once the text has left the list
        if ((listScrollY -= scrollSpeed) + lineCount * 15 < 40 - 6) {
            listScrollY = 44 + listHeight;
        }
    }

    /**
     * Text is fetched only while reloadScrollText is set; otherwise the previous text is drawn again.
     */
    private static void drawScrollingTextFor(int textId) {
        if (reloadScrollText) {
            currentText = getString(textId);
            reloadScrollText = false;
        }
        drawScrollingText(currentText);
    }

    private static void drawMainPanel() {
        // Titles wider than 95 pixels scroll inside a clip instead of being drawn at a fixed x.
        boolean scrollTitle = measureString(sideTeamNames[0], 0) > 121 - 26;
        int y = 53;
        if (needsRedraw) {
            graphics.setColor(13553599);
            graphics.fillRect(0, 0, 176, 220);
            drawFramedRect(1, 20, 103, 184, 16777215, true);
            drawFramedRect(1, 20, 103, 20, 16777215, true);
            if ((screenState == 51) && (previousScreen == 3)) {
                drawCrest(graphics, 0, 6 + 1, 20 + 5, 0, true, true);
            } else {
                drawCrest(graphics, competitionType == 0 ? iconIndices[0] : slotTeams[iconIndices[0]], 6 + 1, 20 + 5, 0, false, true);
            }
            if (scrollTitle) {
                clipLeft = 6 + 25;
                clipRight = clipLeft + 91;
                clipEnabled = true;
            } else {
                titleScrollX = 6 + 26;
            }
            int width = drawText(graphics, sideTeamNames[0], titleScrollX, 26 + 1, 0, 0, 0);
            if (scrollTitle) {
                // The title only moves during a full redraw, one pixel each time, and restarts at
                // clipRight when its right end passes x 30.
                if (--titleScrollX + width < 6 + 24) {
                    titleScrollX = clipRight;
                }
                clipEnabled = false;
            }
        }
        measureString("99%", 0);
        for (int row = lineupFirstRow; row < lineupFirstRow + 10; row++) {
            int slot = lineupLinks[row] % 16;
            boolean scrollName;
            // Only the selected row with a name wider than 55 pixels is redrawn between full redraws, so
            // its name can scroll.
            if ((scrollName = (row == cellY) && ((!skipPaint) || (matchPaused)) && (measureString(squadNames[0][slot], 0) > 55)) || (needsRedraw)) {
                graphics.setClip(0, 0, 176, 220);
                if (row > 10) {
                    graphics.setColor(7701924);
                    graphics.fillRect(3, y + 4, 98, 13);
                    if (lineupLinks[row] >= 16) {
                        graphics.setColor(0);
                        graphics.fillRect(3, y + 4, 98, 13);
                    }
                } else if (GameState.playerSeat.units[row].blocked == 1) {
                    graphics.setColor(7701924);
                    graphics.fillRect(3, y + 1 + 3, 98, 13);
                }
                if (screenState == 51) {
                    int highlight = 0;
                    if (row == markedRow) {
                        highlight = 7243826;
                    } else if ((row == cellY) && ((!skipPaint) || (matchPaused))) {
                        highlight = 15639816;
                    }
                    if (highlight != 0) {
                        graphics.setColor(highlight);
                        graphics.fillRect(3, y + 3, 98, 14);
                    }
                }
                int labelId = 0;
                int position = 0;
                if (row >= 11) {
                    for (int bit = 0; bit < 4; bit++) {
                        // All three low position bits clear means position 0 and label 184.
                        if (((playerAttributes[(0 + row * 12 + 7)] & 0x7) == 0) && (bit == 0)) {
                            labelId = 184;
                            position = 0;
                            break;
                        }
                        // Java masks a shift count to five bits, so at bit 0 the mask 1 << -1 is the sign bit;
                        // for bits 1 to 3 a set bit bit-1 in the low three bits of record byte 7 gives
                        // position bit.
                        if ((playerAttributes[(0 + row * 12 + 7)] & 1 << bit - 1) != 0) {
                            labelId = 184 + bit;
                            position = bit;
                            break;
                        }
                    }
                } else {
                    labelId = 184 + GameState.teams[0].units[row].position;
                    position = GameState.teams[0].units[row].position;
                }
                graphics.setColor(positionColors[position]);
                graphics.fillRect(5, y + 6, 2, 7);
                drawLocalized(graphics, labelId, 8, y + 5, 0, 0);
                clipLeft = 19;
                clipRight = 78;
                clipEnabled = true;
                if (scrollName) {
                    int width = drawText(graphics, squadNames[0][slot], nameScrollX, y + 5, 0, 0, 0);
                    // Once the name's right end passes x 30 it restarts from the right clip edge.
                    if (--nameScrollX + width < 30) {
                        nameScrollX = clipRight;
                    }
                } else {
                    drawText(graphics, squadNames[0][slot], 25, y + 5, 0, 0, 0);
                }
                clipEnabled = false;
                int fitness;
                if (row < 11) {
                    // Fatigue is clamped to 0..99 and halved: fatigue 40 gives 99 - 20 = 79.
                    fitness = 99 - (clamp(GameState.playerSeat.units[row].fatigue, 0, 99) >> 1);
                    if (rowOfSquadSlot[row] < 11) {
                        slotFitness[row] = fitness;
                    } else {
                        // A field slot whose key points to the bench adds the deficit stored for that slot.
                        fitness += 99 - slotFitness[row];
                    }
                    if (fitness > 99) {
                        fitness = 99;
                    }
                    // Values below 10 are shown as 0.
                    if (fitness < 10) {
                        fitness = 0;
                    }
                } else if (rowOfSquadSlot[row] < 11) {
                    fitness = slotFitness[rowOfSquadSlot[row]];
                } else {
                    fitness = 99;
                }
                int barY = y + 5;
                graphics.setColor(colorBars[0]);
                graphics.fillRect(93, barY, 5, 10);
                int[] emptyHeights = { 0, 2, 4, 6, 8 };
                // Level runs 0 to 4; the coloured part of the bar is 2 * level pixels high, so 65 gives
                // level 3 and 6 coloured pixels.
                int level = fitness / 20;
                graphics.setColor(colorBars[(level + 1)]);
                graphics.fillRect(94, barY + 1, 3, 8);
                graphics.setColor(colorBars[1]);
                graphics.fillRect(94, barY + 1, 3, 8 - emptyHeights[level]);
                y--;
                // The 9 by 9 clip shows one 9-pixel row of the icon strip, picked by the vertical offset
                // of the image.
                graphics.setClip(81, y + 4 - 1 + 3, 9, 9);
                byte iconRow = playerAttributes[(0 + slot * 12 + 4)];
                if ((row < 11) && (lineupLinks[row] < 11) && (GameState.playerSeat.units[row].cardState > 0)) {
                    graphics.drawImage(iconImage, 81, y + 4 - 9 * (GameState.playerSeat.units[row].cardState + 3) - 1 + 3, Graphics.TOP | Graphics.LEFT);
                } else if ((row - 11 > -1) && (benchSuspended[(row - 11)] == 1)) {
                    // 45 pixels selects strip row 5.
                    graphics.drawImage(iconImage, 81, y + 4 - 45 - 1 + 3, Graphics.TOP | Graphics.LEFT);
                } else if (iconRow >= 0) {
                    graphics.drawImage(iconImage, 81, y + 4 - iconRow * 9 - 1 + 3, Graphics.TOP | Graphics.LEFT);
                }
                y++;
            }
            y += 13;
        }
        if (needsRedraw) {
            drawFramedRect(103, 20, 72, 184, 16777215, true);
            drawFramedRect(103, 20, 72, 20, 16777215, true);
        }
        setViewport(113, 164, 52 + 4, 12 + 23, false);
        Actor.uiActor.sprite.drawAnimFrame(graphics, 56, 0, 107, 159);
        drawUnitList(false);
        graphics.setColor(16777215);
        graphics.fillRect(107, 25, 15, 11);
        graphics.fillRect(151 + 8, 25, 13, 11);
        drawArrows(130 + 8, 27, 24, 1, 1);
        drawLocalized(graphics, 136 + playerInfoPage, 136 + 2, 27, 1, 0);
        // The low four bits of an entry give the record index, so bench entries marked by applySubstitutions
        // still reach their record.
        int selected = 0xF & lineupLinks[cellY];
        int base = selected * 12;
        // seed for the same linear congruential generator as java.util.Random
        long seed = (iconIndices[0] + selected ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
        if (needsRedraw) {
            if (playerInfoPage == 0) {
                // Rows 6 and 7 are added only for entry 0 or a record whose position bits are all clear.
                int fullList = ((cellY != 0) && ((playerAttributes[(0 + cellY * 12 + 7)] & 0x7) != 0)) ? 0 : 1;
                for (int stat = 0; stat < (fullList != 0 ? 8 : 6); stat++) {
                    if (stat > 5) {
                        drawLocalized(graphics, stat + 128 - 6, 103 + 5, 38 + 5 + stat * 14, 0, 0);
                    } else {
                        drawLocalized(graphics, stat + 130, 103 + 5, 38 + 5 + stat * 14, 0, 0);
                    }
                    // Maps stat row to record byte: rows 0 to 7 read bytes 2, 3, 0, 1, 10, 11, 9, 3.
                    int offset = 0;
                    if (stat == 0) {
                        offset += 2;
                    } else if (stat == 1) {
                        offset += 3;
                    } else if (stat != 2) {
                        if (stat == 3) {
                            offset++;
                        } else if (stat == 4) {
                            offset += 10;
                        } else if (stat == 5) {
                            offset += 11;
                        } else if (stat == 6) {
                            offset += 9;
                        } else if (stat == 7) {
                            offset += 3;
                        }
                    }
                    // One step of the java.util.Random generator; seeded from iconIndices[0] and the
                    // selected record, so a row shows the same ratings on every redraw.
                    seed = 25214903917L * seed + 11L & 0xFFFFFFFFFFFFL;
                    int random = (int)(seed >>> 16);
                    if (random <= 0) {
                        random = -random;
                    }
                    // Record bytes hold 0 to 9, lower is better: byte 2 with random 7 gives (9 - 2) * 10 + 7
                    // = 77, capped at 99.
                    int rating = (9 - playerAttributes[(base + offset)]) * 10 + random % 10;
                    rating = rating > 99 ? 99 : rating;
                    // 80 and above use colour 1, 70 to 79 colour 2, the rest colour 0.
                    int color = rating >= 80 ? 1 : rating >= 70 ? 2 : 0;
                    drawText(graphics, "" + rating, 170 + 4 - 5, 43 + stat * 14, 0, 2, color);
                }
            } else if (playerInfoPage == 1) {
                int line = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if ((playerAttributes[(base + 6)] & 1 << bit) != 0) {
                        drawLocalized(graphics, bit + 189, 103 + 5, 38 + 5 + line++ * 12, 0, 0);
                    }
                }
            } else if (playerInfoPage == 2) {
                drawLocalized(graphics, 399, 108, 42, 0, 0);
                String positionText = "";
                for (int bit = 0; bit < 4; bit++) {
                    if (((playerAttributes[(0 + selected * 12 + 7)] & 0x7) == 0) && (bit == 0)) {
                        positionText = positionText + ' ' + getString(184);
                    } else if ((playerAttributes[(0 + selected * 12 + 7)] & 1 << bit - 1) != 0) {
                        if (positionText != getString(399)) {
                            positionText = positionText + ' ';
                        }
                        positionText = positionText + getString(184 + bit);
                    }
                }
                drawText(graphics, positionText, 169, 42, 0, 2, 2);
                int shapeOffset = 0 + selected * 12;
                int shapeY = 88;
                drawHexFrame(140, shapeY);
                // The hovered record's shape is drawn first and the selected one is overlaid in a second
                // colour when they differ.
                drawShape(140, shapeY, 5, playerAttributes, shapeOffset, 1, 197631);
                if (markedRow != -1) {
                    int markedOffset = 0 + (0xF & lineupLinks[markedRow]) * 12;
                    boolean sameEntry = cellY == markedRow;
                    drawShape(140, shapeY, 5, playerAttributes, markedOffset, 1, 197631);
                    if (!sameEntry) {
                        drawShape(140, shapeY, 5, playerAttributes, shapeOffset, 1, 14745636);
                    }
                }
            }
        }
        graphics.setColor(16777215);
        graphics.fillRect(50, 43, 13, 10);
        graphics.fillRect(50, 191, 13, 10);
        drawVerticalArrows(49, 53 + 69, 70);
    }

    static void swapSlots(int first, int second) {
        int firstBase = 0 + first * 12;
        int secondBase = 0 + second * 12;
        for (int k = 0; k < 12; k++) {
            byte firstByte = playerAttributes[firstBase + k];
            playerAttributes[firstBase + k] = playerAttributes[secondBase + k];
            playerAttributes[secondBase + k] = firstByte;
        }
        String firstName = squadNames[0][first];
        squadNames[0][first] = squadNames[0][second];
        squadNames[0][second] = firstName;
        if (first < 11) {
            Unit firstUnit = GameState.playerSeat.units[first];
            if (second < 11) {
                Unit secondUnit = GameState.playerSeat.units[second];
                unitSwapTemp = new Unit();
                unitSwapTemp = secondUnit;
                GameState.playerSeat.units[second] = firstUnit;
                GameState.playerSeat.units[first] = unitSwapTemp;
                GameState.playerSeat.units[second].index = second;
                GameState.playerSeat.units[first].index = first;
                GameState.swapUnits(firstUnit, secondUnit);
                // Slot 0 holds the keeper, so whichever unit lands there gets keeper action, flag and
                // sprite 1, and the other gets sprite 0.
                if (first == 0) {
                    GameState.playerSeat.keeper = GameState.playerSeat.units[0];
                    GameState.playerSeat.keeper.action = 14;
                    GameState.playerSeat.keeper.actionTime = 1728;
                    GameState.playerSeat.units[first].keeperFlag = 1;
                    GameState.playerSeat.units[first].sprite = Sprite.sprites[1];
                    GameState.playerSeat.units[second].keeperFlag = 0;
                    GameState.playerSeat.units[second].sprite = Sprite.sprites[0];
                }
                if (matchPaused) {
                    secondUnit.lastMinute = (clockMinute - 1);
                    secondUnit.minuteUpdate(clockMinute);
                    byte firstKey = -1;
                    byte secondKey = -1;
                    // Both indices must appear among the 16 rowOfSquadSlot entries; a key left at -1 would
                    // throw ArrayIndexOutOfBoundsException.
                    for (byte k = 0; k < 16; k = (byte)(k + 1)) {
                        if (rowOfSquadSlot[k] == first) {
                            firstKey = k;
                        }
                        if (rowOfSquadSlot[k] == second) {
                            secondKey = k;
                        }
                    }
                    byte firstEntry = rowOfSquadSlot[firstKey];
                    rowOfSquadSlot[firstKey] = rowOfSquadSlot[secondKey];
                    rowOfSquadSlot[secondKey] = firstEntry;
                }
            } else {
                byte firstKey = -1;
                byte secondKey = -1;
                // In state 2 outside edit mode the key table is left unchanged.
                if ((state != 2) || (matchPaused)) {
                    for (byte k = 0; k < 16; k = (byte)(k + 1)) {
                        if (rowOfSquadSlot[k] == first) {
                            firstKey = k;
                        }
                        if (rowOfSquadSlot[k] == second) {
                            secondKey = k;
                        }
                    }
                    byte firstEntry = rowOfSquadSlot[firstKey];
                    rowOfSquadSlot[firstKey] = rowOfSquadSlot[secondKey];
                    rowOfSquadSlot[secondKey] = firstEntry;
                }
            }
            if (matchPaused) {
                firstUnit.lastMinute = (clockMinute - 1);
                firstUnit.minuteUpdate(clockMinute);
            }
        }
    }

    private static void trySwapSlots(int left, int right) {
        if ((left != right) && ((left < 11) || (right < 11))) {
            if (left > right) {
                int k = left;
                left = right;
                right = k;
            }
            // After the sort left is always a field slot; moving onto the bench is refused with
            // substitutionsLeft 0, a bench entry already marked 16 or more, or a blocked field unit.
            if (right >= 11 && (substitutionsLeft == 0 || lineupLinks[right] >= 16 || GameState.playerSeat.units[left].blocked != 0)) {
                return;
            }
            boolean leftIsKeeper;
            boolean rightIsOutfield;
            if (matchPaused) {
                if (left < 11) {
                    leftIsKeeper = GameState.teams[0].units[left].position == 0;
                } else {
                    leftIsKeeper = (playerAttributes[(0 + left * 12 + 7)] & 0x7) == 0;
                }
                rightIsOutfield = true;
                if (right >= 11) {
                    rightIsOutfield = (playerAttributes[(0 + right * 12 + 7)] & 0x7) != 0;
                }
                // The swap goes ahead only when both sides are position 0 or both are not; for two field
                // slots rightIsOutfield stays true, so the left one must not be position 0.
                if (leftIsKeeper) {
                    if (rightIsOutfield) {
                        return;
                    }
                } else if (!rightIsOutfield) {
                    return;
                }
                if (right >= 11) {
                    int occupied = 0;
                    // Counts bench entries already in use, stopping at three.
                    for (int m = 0; m < 5; m++) {
                        if ((lineupLinks[(m + 11)] < 11) || (lineupLinks[(m + 11)] >= 16)) {
                            occupied++;
                        }
                        if (occupied > 2) break;
                    }
                    // With three bench entries in use, a field slot still on its own entry cannot take an
                    // unused bench entry.
                    if (occupied > 2 && lineupLinks[left] < 11 && lineupLinks[right] > 10) {
                        return;
                    }
                    byte previous = lineupLinks[left];
                    // A field slot already linked to another bench entry releases it first, restoring that
                    // entry to its own index.
                    if (previous > 10 && previous != right) {
                        lineupLinks[left] = lineupLinks[previous];
                        lineupLinks[previous] = previous;
                    }
                    if (previous != right && lineupLinks[right] < 11) {
                        swapSlots(lineupLinks[left], lineupLinks[right]);
                    } else {
                        byte leftLink = lineupLinks[left];
                        lineupLinks[left] = lineupLinks[right];
                        lineupLinks[right] = leftLink;
                        rowOfSquadSlot[left] = lineupLinks[left];
                        rowOfSquadSlot[right] = lineupLinks[right];
                    }
                    substitutionQueued = true;
                    return;
                }
                byte leftValue = lineupLinks[left];
                byte rightValue = lineupLinks[right];
                swapSlots(left, right);
                // After swapping records, bench entries linked to either field slot are repointed so the
                // links follow the moved records.
                if (leftValue >= 11) {
                    lineupLinks[leftValue] = ((byte)right);
                    lineupLinks[right] = leftValue;
                    lineupLinks[left] = (rightValue >= 11 ? rightValue : (byte)left);
                }
                if (rightValue >= 11) {
                    lineupLinks[rightValue] = ((byte)left);
                    lineupLinks[left] = rightValue;
                    lineupLinks[right] = (leftValue >= 11 ? leftValue : (byte)right);
                }
                GameState.playerSeat.units[left].refresh();
                GameState.playerSeat.units[right].refresh();
                return;
            }
            if (left < 11) {
                leftIsKeeper = GameState.teams[0].units[left].position == 0;
            } else {
                leftIsKeeper = (playerAttributes[(0 + left * 12 + 7)] & 0x7) == 0;
            }
            rightIsOutfield = true;
            if (right >= 11) {
                rightIsOutfield = (playerAttributes[(0 + right * 12 + 7)] & 0x7) != 0;
            }
            if (leftIsKeeper) {
                if (rightIsOutfield) {
                    return;
                }
            } else if (!rightIsOutfield) {
                return;
            }
            swapSlots(left, right);
        }
    }

    public static void applySubstitutions() {
        int remaining = substitutionsLeft;
        for (int i = 0; i < 5; i++) {
            if (lineupLinks[(i + 11)] < 11) {
                // Entries are written from the front as substitutionsLeft counts down; starting from 3, the first
                // bench entry holding a field index goes to substitutedFieldSlots[0] and substitutionPairs[3].
                substitutedFieldSlots[(3 - substitutionsLeft)] = lineupLinks[(i + 11)];
                substitutionPairs[(6 - substitutionsLeft)] = lineupLinks[(i + 11)];
                substitutionsLeft -= 1;
                // i + 27 keeps the low four bits equal to i + 11 (27 = 16 + 11), so masking with 0xF or %
                // 16 still finds this bench slot, while the value of 16 or more marks the entry as used.
                lineupLinks[(i + 11)] = ((byte)(i + 27));
            }
            else if (lineupLinks[(i + 11)] < 16) {
                // Bench entries 11 to 15 that were not used go back to pointing at their own slot.
                lineupLinks[(i + 11)] = ((byte)(i + 11));
            }
        }
        for (int i = 0; i < 11; i++) {
            if (lineupLinks[i] > 10) {
                // Uses the count taken before the bench loop, so with remaining 3 these land in
                // substitutionPairs[0..2], ahead of the bench entries written at substitutionPairs[3..5].
                substitutionPairs[(3 - remaining)] = lineupLinks[i];
                remaining--;
            }
            // Every field entry is reset to point at its own slot.
            lineupLinks[i] = ((byte)i);
        }
    }

    private static void drawFixtures() {
        String heading;
        graphics.setClip(0, 0, 176, 220);
        drawFramedRect(5, 51, 169, 125, 16777215, true);
        if (competitionType == 1) {
            int primaryCount = (screenState == 115) && ((competitionVariant != 2) || !secondLeg) ? 4 : 3;
            if (!knockoutStage) {
                heading = getString(170);
            } else {
                // Picks the heading by move; for example, currentRound 5 with primaryCount 4 gives
                // string 172.
                heading = getString((171 + currentRound) - primaryCount);
            }
        } else {
            heading = getString(32);
        }
        drawTitledPanel(88, 61, heading, false);
        listedFixtures = 0;
        // Rows are the 4-byte records of roundFixtures (two tile indices, then two scores); counting
        // stops at the first record whose first byte is -1 or after teamCount / 2 records.
        while ((listedFixtures < (teamCount >> 1)) && (roundFixtures[listedFixtures << 2] != -1)) {
            listedFixtures++;
        }
        // long lists scroll, short ones start at a fixed position
        boolean listScrolls = listedFixtures > 4;
        if (listScrolls) {
            fixtureRowY = listScrollY;
        } else {
            fixtureRowY = 72;
        }
        for (int i = 0; i < listedFixtures; i++) {
            if (((i % 2) == 0) && !knockoutStage && (competitionType == 1)) {
                fixtureRowY += 28;
                if ((((fixtureRowY > (72 + fontLineHeights[0])) && (fixtureRowY < (151 - fontLineHeights[0]))) && listScrolls) || !listScrolls) {
                    // Row letters advance every two rows: rows 0 and 1 get 'A', rows 2 and 3 get
                    // 'B'.
                    drawText(graphics, getString(169) + " " + (char)(65 + (i >> 1)), 19, fixtureRowY + 3, 0, 0, 0);
                }
                fixtureRowY += 4;
            }
            fixtureRowY += 19;
            // While scrolling, a row is drawn only when its y falls strictly between 84 and 151.
            if (((fixtureRowY > 84) && (fixtureRowY < 151)) && listScrolls || !listScrolls) {
                int primaryIdx = 0;
                if (competitionVariant == 2) {
                    if (screenState == 115) {
                        // primaryIdx picks which half of the record goes in the left column; the
                        // right column and the score order use the other half.
                        primaryIdx = (secondLeg && (currentRound >= 3)) || ((currentRound == 1) && !secondLeg) || ((currentRound == 2) || (currentRound == 7)) ? 0 : 1;
                    } else {
                        primaryIdx = secondLeg && (currentRound < 6) ? 1 : 0;
                    }
                }
                // The tile equal to iconIndices[0] blinks: it is drawn only while screenTicks % 10 is
                // below 5, half of every ten-step cycle.
                if (roundFixtures[(i << 2) + primaryIdx] != iconIndices[0] || ((screenTicks % 10) < 5)) {
                    drawCrest(graphics, slotTeams[roundFixtures[(i << 2) + primaryIdx]], 19, fixtureRowY + 3, 0, false, true);
                }
                drawText(graphics, teamCodes[slotTeams[roundFixtures[(i << 2) + primaryIdx]]], 38, fixtureRowY + 3, 0, 0, 0);
                if (roundFixtures[(i << 2) + (1 - primaryIdx)] != iconIndices[0] || ((screenTicks % 10) < 5)) {
                    drawCrest(graphics, slotTeams[roundFixtures[(i << 2) + (1 - primaryIdx)]], 141, fixtureRowY + 3, 0, false, true);
                }
                drawText(graphics, teamCodes[slotTeams[roundFixtures[(i << 2) + (1 - primaryIdx)]]], 136, fixtureRowY + 3, 0, 2, 0);
                if (screenState == 115) {
                    // Scores are read at offsets 2 + primaryIdx and 3 - primaryIdx, so they swap
                    // along with the columns.
                    drawText(graphics, roundFixtures[(i << 2) + 2 + primaryIdx] + getString(395) + roundFixtures[(i << 2) + 3 - primaryIdx], 89, fixtureRowY + 3, 0, 1, 0);
                } else {
                    drawLocalized(graphics, 396, 88, fixtureRowY + 3, 1, 0);
                }
            }
        }
        listScrollY--;
        // Restarts the scroll at 133 once the bottom of the list passes above y 48; for example, 6
        // rows at 2 units of 22 px give 132, so the reset comes when listScrollY drops below -84.
        if (((listScrollY + (((listedFixtures * (((!knockoutStage && (competitionType == 1)) ? 3 : 2))) * 22) / 2)) < 48)) {
            listScrollY = 133;
        }
    }

    public static void buildGoalCaption() {
        // Expects at least one goal across both seats; the index is then clamped to 99, so
        // goalEvents needs 100 records of 6 bytes (600 bytes).
        int goalIndex = (GameState.playerSeat.goals + GameState.opponentSeat.goals) - 1;
        if (goalIndex > 99) {
            goalIndex = 99;
        }
        // When bytes 0 and 2 of the record differ, the name is chosen by byte 2 and string 377 is
        // appended; otherwise byte 0 chooses.
        if (goalEvents[goalIndex * 6] != goalEvents[(goalIndex * 6) + 2]) {
            if (goalEvents[(goalIndex * 6) + 2] == 0) {
                goalCaptionSide = 0;
                goalCaption = goalScorerName(goalIndex, goalCaptionSide);
            } else {
                goalCaptionSide = 1;
                goalCaption = squadNames[goalCaptionSide][goalEvents[(goalIndex * 6) + 1]];
            }
            goalCaption += getString(377);
        } else if (goalEvents[goalIndex * 6] == 0) {
            goalCaptionSide = 0;
            goalCaption = goalScorerName(goalIndex, goalCaptionSide);
        } else {
            goalCaptionSide = 1;
            goalCaption = squadNames[goalCaptionSide][goalEvents[(goalIndex * 6) + 1]];
        }
        // Values up to 8 get a leading zero ("07"); 9 and above get a space.
        if (goalEvents[(goalIndex * 6) + 3]+1 < 10) {
            goalCaption += "0" + goalEvents[(goalIndex * 6) + 3];
        } else {
            goalCaption += " " + goalEvents[(goalIndex * 6) + 3];
        }
        goalCaption += " '";
    }

    private static String goalScorerName(int recordIndex, int teamSide) {
        // Looks through 16 records of 12 bytes in playerAttributes, matching byte 8 against the scorer
        // id; if none matches, the result is "" with no trailing space.
        for (int i = 0; i < 16; i++) {
            if (goalEvents[(recordIndex * 6) + 1] == playerAttributes[(0 + (i * 12)) + 8]) {
                return squadNames[teamSide][i] + " ";
            }
        }
        return "";
    }

    private static void drawCursor(int posX, int posY) {
        cursorSprite.drawFrame(graphics, 0, posX, posY + 8, 0, 0, 0);
    }

    private static void prepareScreen(boolean shadeMatch) {
        redrawBackground = false;
        needsRedraw = true;
        graphics.setClip(0, 0, 176, 220);
        // The image loads only once; a failed load is ignored, leaves bgImage null, skips the
        // background and is tried again on the next call.
        if (shadeMatch && bgImage == null) {
            try {
                imagePixels = new int[176 * 2];
                bgImage = loadImage(getString(458), 0);
                imagePixels = null;
            } catch (Exception e) {
            }
        }
        if (shadeMatch && bgImage != null) {
            int i = 0;
            graphics.setClip(0, 0, 176, 220);
            if (screenState == 51) {
                graphics.setColor(13553360);
                graphics.fillRect(0, 0, 176, 220);
            } else {
                // Draws the image at every second row, 110 times from y 0 to 218; state 51 gets a
                // flat fill instead.
                while (i < 220) {
                    graphics.drawImage(bgImage, 0, i, 0);
                    i += 2;
                }
            }
        }
    }

    private static void drawTitleAndSoftKeys(int textId, boolean showBackKey, boolean showOkKey) {
        // A textId of -100 means neither the header nor the title is drawn.
        if (textId != -100) {
            drawHeader();
        }
        if (textId != -100) {
            drawLocalized(graphics, textId, 88, 8, 9, 0);
        }
        graphics.setColor(14082020);
        int keyAnim = 0;
        if (showBackKey) {
            graphics.setColor(14026503);
            if (screenState == 101) {
                keyAnim = 14;
                Actor.uiActor.sprite.drawAnimFrame(graphics, keyAnim, 0, 176, 219);
            } else if (screenState != 124) {
                keyAnim = 9;
                Actor.uiActor.sprite.drawAnimFrame(graphics, keyAnim, 0, 178, 219);
            }
        }
        if (showOkKey) {
            graphics.setColor(3504403);
            keyAnim = 7;
            Actor.uiActor.sprite.drawAnimFrame(graphics, keyAnim, 0, -2, 219);
        } else {
            // redrawBackground ends up true only when showOkKey is false.
            redrawBackground = true;
        }
    }

    private static void drawCenteredMessage(String text) {
        if (text != null) {
            drawHeader();
        }
        if (text != null) {
            drawText(graphics, text, 88, 2+messageTextDy, 0, 1, 0);
        }
        graphics.setColor(14082020);
        Actor.uiActor.sprite.drawAnimFrame(graphics, 7, 0, -2, 219);
    }

    private static void drawHeader() {
        graphics.setClip(0, 0, 176, 25);
        graphics.setClip(0, 0, 176, 220);
        Actor.uiActor.sprite.drawAnimFrame(graphics, 78, 0, 0, 2);
    }

    private static void fillBottomBar() {
        graphics.setColor(14082020);
        graphics.fillRect(0, 206, 176, 14);
    }

    private static void drawTextPanel(String text, int x, int y, int fillColor) {
        clipLeft = x;
        clipRight = (x + 176) - 2;
        if ((screenState != 232) && (fillColor != 999)) {
            drawFramedRect(x, y, 176, 14, fillColor, false);
        }
        // clipEnabled is on only for this one drawText call, and its result is used as the text
        // width for the wrap test.
        clipEnabled = true;
        tickerTextWidth = drawText(graphics, text, tickerX, screenState == 232 ? y : y + 7, 0, 8, 0);
        clipEnabled = false;
        // scrolls the text one pixel to the left and wraps around once it has left the panel
        tickerX--;
        // The text restarts at x 176, or 155 in state 232, once its right end has passed the
        // panel's left edge.
        if ((tickerX + tickerTextWidth) < x) {
            if (screenState == 232) {
                tickerX = 155;
            } else {
                tickerX = 176;
            }
        }
    }

    private static void drawLocalizedTextPanel(int textId, int x, int y, int panelColor) {
        drawTextPanel(getString(textId), x, y, panelColor);
    }

    // draws text whose lines are separated by '^', one row per line; returns the number of lines
    private static int drawWrappedText(String text, int lineStartX, int startY, int rowHeight, int textAnchor, int unused, int rowWindow) {
        String source = text;
        String subStr = "";
        int snippetStart = 0;
        int snippetEnd = 0;
        int textLen = source.length();
        int currentIndex = 0;
        int rowCount = 0;
        if (source.indexOf(94) == -1) {
            subStr = source;
            measureString(subStr, 0);
        } else {
            for (int idx = 0; idx < source.length(); idx++) {
                if ((source.charAt(idx) == '^') || (idx == (source.length() - 1))) {
                    subStr = "";
                    if (snippetEnd < idx) {
                        subStr = source.substring(snippetEnd, idx);
                    }
                    measureString(subStr, 0);
                    snippetEnd = idx + 1;
                }
            }
        }
        while (currentIndex < textLen) {
            snippetStart = currentIndex;
            snippetEnd = text.indexOf(94, snippetStart);
            if (snippetEnd == -1) {
                snippetEnd = textLen;
            }
            // Lines outside 0..220 are skipped, and states 119, 121 and -1 also keep lines between
            // 50 and 160 (with listHeight 145); skipped lines still count in the result.
            if (((startY > 0) && (startY < 220)) && ((((screenState == 119) || (screenState == 121)) || (screenState == -1)) ? (startY >= 50) && (startY <= ((44 + listHeight) - 29)) : true)) {
                String renderStr = text.substring(snippetStart, snippetEnd);
                if (rowWindow == -1) {
                    drawText(graphics, renderStr, lineStartX, startY, 0, textAnchor, 0);
                } else if ((startY >= rowWindowTop) && (startY <= (rowWindowTop + (rowHeight * (rowWindow - 1))))) {
                    drawText(graphics, renderStr, lineStartX, startY, 0, textAnchor, 0);
                }
            }
            startY += rowHeight;
            currentIndex = snippetEnd + 1;
            rowCount++;
        }
        return rowCount;
    }

    /**
     * The last argument becomes the row window of drawWrappedText; pass -1 to draw all rows.
     */
    private static int drawWrapped(String text, int lineStartX, int startY, int stepY, int lineAnchor, int rowWindow) {
        return drawWrappedText(text, lineStartX, startY, stepY, lineAnchor, 0, rowWindow);
    }

    private static int drawParagraphLines(String text, int y) {
        int lineCount = 0;
        // Labels are split only while the array is null, so later calls reuse them whatever text
        // they get.
        if (labels == null) {
            if ((screenState != 119) && (screenState != 113)) {
                labels = splitText(wrapText(text, 148));
            } else {
                labels = splitText(wrapText(text, 148));
                if (version == null) {
                    version = GloftRF15.instance.getAppProperty("MIDlet-Version");
                }
                labels[4] = new StringBuffer().append(labels[4]).append(version).toString();
            }
        }
        if (screenState == 123) {
            String[] freshLines = null;
            // State 123 re-splits the text on every call and does not use the cached labels.
            freshLines = splitText(wrapText(text, 148));
            for (int line = 0; line < freshLines.length; line++) {
                y += 15;
                if (y >= 52) {
                    if (y > ((44 + listHeight) - 29)) {
                        break;
                    }

                    // A line starting with '-' is drawn without the dash in the highlighted style.
                    if (freshLines[line].indexOf(45) == 0) {
                        drawText(graphics, freshLines[line].substring(1, freshLines[line].length()), screenState == 121 ? 6 : 88, y, 0, screenState == 121 ? 0 : 1, 1);
                    } else {
                        if ((screenState == 123) || (screenState == 500)) {
                            drawText(graphics, freshLines[line], 5, y, 0, 0, 0);
                        } else {
                            drawText(graphics, freshLines[line], 88, y, 0, 1, 0);
                        }

                    }
                }
            }
            lineCount = freshLines.length;
        } else {
            for (int line = 0; line < labels.length; line++) {
                y += 15;
                if (y >= 52) {
                    if (y > ((44 + listHeight) - 29)) {
                        break;
                    }

                    if (labels[line].indexOf(45) == 0) {
                        drawText(graphics, labels[line].substring(1, labels[line].length()), screenState == 121 ? 6 : 88, y, 0, screenState == 121 ? 0 : 1, 1);
                    } else {
                        if ((screenState == 123) || (screenState == 500)) {
                            drawText(graphics, labels[line], 5, y, 0, 0, 0);
                        } else {
                            drawText(graphics, labels[line], 88, y, 0, 1, 0);
                        }

                    }
                }
            }
            lineCount = labels.length;
        }

        return lineCount;
    }

    // splits the text at each '^'
    private static String[] splitText(String text) {
        int caretCount = 0;
        int textLen = text.length();
        for (int idx = 0; idx < textLen; idx++) {
            idx = text.indexOf(94, idx);
            caretCount++;
            if (idx == -1) {
                break;
            }
        }
        String[] lines = new String[caretCount];
        int start = 0;
        int end = 0;
        int i = 0;
        while (end < textLen) {
            end = text.indexOf(94, end);
            if (end < start) {
                end = textLen;
            }
            lines[i] = text.substring(start, end);
            start = end + 1;
            end = start;
            i++;
        }
        return lines;
    }

    // inserts '^' breaks, preferably at spaces, so that each line stays narrower than maxWidth
    private static String wrapText(String text, int maxWidth) {
        int head = 0;
        int tail = 1;
        String result = "";
        do {
            if ((measureString(text.substring(head, tail), 0) < maxWidth) && (text.charAt(tail) != '^')) {
                tail++;
                continue;
            } else {
                if (text.charAt(tail) != '^') {
                    if (text.charAt(tail) == ' ') {
                        tail--;
                    }
                    while ((tail >= 0) && (text.charAt(tail) != ' ') && (text.substring(head, tail).indexOf(32) != -1)) {
                        tail--;
                    }
                }
                // When the break falls on a space, that space is dropped because head moves past
                // it.
                result = result + text.substring(head, tail) + "^";
                head = tail + 1;
                tail = head + 1;
            }
        } while (tail < text.length());
        return result + text.substring(head, text.length());
    }

    private static void drawLoadingBar() {
        // At timer 38 nothing is drawn at all, not even the panel.
        if (stateFrames != 38) {
            clearScreen(13488317);
            drawFramedRect(13, 21, 150, 180, 16777215, true);
            drawText(graphics, getString(280), 88, 27, 0, 1, 0);
            drawWrapped(wrapText(getString(loadingTextId), 128), 88, 67, 11, 1, -1);
            if ((stateFrames < 38) && (stateFrames > 0)) {
                int x = loadingBarX;
                int y = loadingBarY;
                int w = loadingBarWidth;
                // The bar fills over 43 steps but is drawn only for timer values 1 to 37; at 37 it
                // fills 37 * 116 / 43 = 99, minus 2, so 97 px.
                int dw = (stateFrames * w) / 43;
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(8158075);
                graphics.fillRect(x - 2, y - 1, w + 4, 18);
                graphics.setColor(16777215);
                graphics.drawLine(x - 1, y, x - 1, y + 15);
                graphics.setColor(16777215);
                graphics.drawLine(x + w, y, x + w, y + 15);
                graphics.setColor(16777215);
                graphics.fillRect(x, y, w, 16);
                graphics.setColor(9342606);
                graphics.fillRect(x, y + 1, w, 14);
                graphics.setColor(1743071);
                graphics.fillRect(x, y + 1, dw - 2, 14);
            }
        }
    }

    private static void drawGradientBar(int barLeft, int yPos, int barSpan, int progress, int progressMax) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(-2, yPos - 1, 180, 18);
        graphics.setColor(16777215);
        graphics.drawLine(-1, yPos, -1, yPos + 15);
        graphics.setColor(16777215);
        graphics.drawLine(176, yPos, 176, yPos + 15);
        graphics.setColor(0);
        graphics.fillRect(0, yPos, 176, 16);
        graphics.setColor(0);
        graphics.fillRect(0, yPos + 1, 176, 14);
        if (progress > 30) {
            progress = 30;
        }
        // progress is capped at 30 and the clip shows progress / 30 of the width; for example, 15
        // shows 88 px.
        graphics.setClip(0, yPos + 1, (progress * 176) / 30, 14);
        Graphics g = graphics;
        int yTop = yPos;
        for (int xPosition = 0; xPosition < 176; xPosition++) {
            // Over x 0 to 175 the colour steps from (226, 30, 12) down to (131, 14, 6) through
            // integer division.
            g.setColor(226 + ((xPosition * -96) / 176), 30 + ((xPosition * -17) / 176), 12 + ((xPosition * -7) / 176));
            g.drawLine(xPosition, yTop, xPosition, yTop + 15);
        }
    }

    private static void drawTitledPanel(int x, int y, String title, boolean withSideMarkers) {
        byte bRects = 1;
        graphics.setClip(0, 0, 176, 220);
        drawText(graphics, title, x, y + 2, 0, bRects, 0);
        if (withSideMarkers) {
            drawArrows(x, y + bRects, 29, 1, bRects);
        }
    }

    private static void drawAnnouncement(int textId) {
        String actionText = getString(textId);
        graphics.setClip(0, 64, 176, 34);
        // Before tick 23 the two lines grow 100 px per tick from opposite sides; afterwards a
        // single line shrinks as bannerLineX grows.
        if (animTick < 23) {
            graphics.setColor(14209992);
            graphics.drawLine(0, 64 + bannerInsetY, animTick * 100, 64 + bannerInsetY);
            graphics.drawLine((176 - (animTick * 100)), 95 - bannerInsetY, 176, 95 - bannerInsetY);
        } else {
            graphics.setColor(161751);
            graphics.drawLine(bannerLineX, 64 + bannerInsetY, 176, 64 + bannerInsetY);
        }
        if (animTick > 1) {
            boolean instantSound = (GameState.subState == 0) && ((GameState.stage >= 3) && ((GameState.stage <= 8) && (matchPeriod != 99)));
            // The sound plays once, on tick 2 only.
            if (instantSound && (animTick == 2)) {
                playTrack(16);
            }
            graphics.setColor(16777215);
            graphics.fillRect(0, 65 + bannerInsetY, 176, 30 - (bannerInsetY << 1));
            graphics.setClip(0, 42, 176, 220);
            if (animTick < 17) {
                announcementSprite.drawFrame(graphics, 0, 128, 61, 0, 0, 0);
            }
            if (animTick < 18) {
                drawText(graphics, actionText, 65, 76, 0, 1, 0);
            }
            if ((animTick > 17) && (animTick < 23)) {
                // Ticks 18 to 22 add 15 in total, which closes the white band of height 30 - 2 *
                // bannerInsetY down to 0.
                bannerInsetY += 3;
            }
            if (animTick > 22) {
                bannerLineX += 88;
            }
        }
        animTick++;
    }

    private static void drawScoreboard() {
        if (GameState.stage != 1) {
            // Shrinks the height left over from the previous call; with glyph height 10 it is
            // reset to 33 below, so each frame draws with 33 * 3 / 4 = 24.
            slideBarHeight = (slideBarHeight * 3) / 4;
        }
        if (gameMode != 2) {
            graphics.setClip(0, 0, 176, 220);
            drawSlideBar(150, slideBarHeight, 50, 16777215);
            if ((animTick > 1) && (animTick < 45)) {
                lineY = 165 + (slideBarHeight >> 1);
                lineY -= GameState.stage == 1 ? 3 : 0;
                drawCrest(graphics, GameState.homeSide, 46, (lineY - 6) - 14, 0, true, true);
                drawCrest(graphics, GameState.awaySide, 114, (lineY - 6) - 14, 0, true, true);
                drawText(graphics, sideTeamCodes[GameState.homeSide], 39, lineY - 14, 0, 10, 0);
                drawText(graphics, sideTeamCodes[GameState.awaySide], 137, lineY - 14, 0, 8, 0);
                // In stage 1, the score that is not steadyScoreSide blinks: it shows on 3 of
                // every 6 frames.
                if ((GameState.stage != 1) || (GameState.steadyScoreSide == GameState.homeSide) || ((GameState.stateTimer % 6) < 3)) {
                    // playerAtHome decides which seat's count goes on the left.
                    GameState homeSeat = playerAtHome ? GameState.playerSeat : GameState.opponentSeat;
                    drawText(graphics, "" +homeSeat.goals, 80, lineY - 14, 0, 10, 0);
                }
                if ((GameState.stage != 1) || (GameState.steadyScoreSide == GameState.awaySide) || ((GameState.stateTimer % 6) < 3)) {
                    GameState awaySeat = playerAtHome ? GameState.opponentSeat : GameState.playerSeat;
                    drawText(graphics, "" +awaySeat.goals, 97, lineY - 14, 0, 8, 0);
                }
                drawText(graphics, "-", 88, lineY - 14, 0, 9, 0);
                if (GameState.stage == 1) {
                    lineY += fontLineHeights[0];
                    drawText(graphics, goalCaption, 88, (lineY - 2) - 14, 0, 1, 0);
                }

            }
            slideBarHeight = fontLineHeights[0] * 3;
            slideBarHeight += 3;
        }
    }

    private static void drawMessageBox() {
        byte bRects = 1;
        int boxHeight = 0;
        drawStatusBar();
        countLines(infoText);
        int titleLines = countLines(infoText);
        // Up to 3 title lines use slideBarHeight + 3; longer titles use 10 px per line.
        boxHeight = titleLines <= 3 ? slideBarHeight + 3 : titleLines * 10;
        drawSlideBar(122, boxHeight, 35, 16777215);
        if ((animTick > 1) && (animTick < 30)) {
            // Reads substitutionPairs at 6 - substitutionBaseline and 3 - substitutionBaseline, so substitutionBaseline must stay between
            // 1 and 3 here.
            if ((substitutionBaseline > 0) && (substitutionPairs[6 - substitutionBaseline] == -1) && (substitutionPairs[6 - substitutionBaseline - 3] == -1) && showSubstitutionList) {
                showSubstitutionList = false;
            }
            if (showSubstitutionList) {
                // Up to tick 16 the entries are read 3 further on and the arrows point one way in
                // one colour; from tick 17 both change.
                int pairOffset = animTick < 17 ? bRects + 2 : 0;
                drawCrest(graphics, 0, 38, 136, 0, true, false);
                graphics.setColor(13421772);
                for (int row = 0; row < substitutionBaseline - substitutionsLeft; row++) {
                    graphics.setClip(38, 123, 138, slideBarHeight + 5);
                    graphics.setColor(pairOffset == 3 ? 39168 : 16737792);
                    // Centres the rows around y 143; for example, 2 rows give 139 and 147, and the
                    // 5 px added per row spreads them to 139 and 152.
                    int slotOffset = (((((row << 1) - (substitutionBaseline - substitutionsLeft)) + bRects) << 3) / 2) + (19 * bRects) + 124;
                    graphics.fillTriangle(131, (slotOffset - (pairOffset == 3 ? 0 : 5)) + (row * 5), 141, (slotOffset - (pairOffset == 3 ? 0 : 5)) + (row * 5), 136, (slotOffset - (pairOffset == 3 ? 5 : 0)) + (row * 5));
                    drawText(graphics, squadNames[0][substitutionPairs[row + pairOffset + 3 - substitutionBaseline]], 58, (136 + (((((row << 1) - (substitutionBaseline - substitutionsLeft)) + 1) << 3) / 2)) + (row * 5), 0, 0, 0);
                }
                // Tick 29 ends the save-data display and resets substitutionBaseline to substitutionAllowance.
                if (animTick == 29) {
                    showSubstitutionList = false;
                    substitutionBaseline = substitutionAllowance;
                }
            } else {
                drawWrapped(wrapText(infoText, 130), 38, 126, 11, 0, -1);
            }
            drawCursor(5, (129 + slideBarHeight) - 45);
        }
    }

    private static void drawMessageFor(int id) {
        infoText = getString(id);
        drawMessageBox();
    }

    private static void drawMenuItems(Graphics g, int x, int y, int count, int selected, int[] labels) {
        g.setClip(0, 0, 176, 220);
        int first = menuFirstRow;
        int end = count;
        // While paused on screen 101 the visible window may grow by one row, capped at four, and
        // scrolls back to show a selection above it.
        if(showFeatureItem && !showExtraFeatureItem && screenState == 101) {
            if(4 > first && 4 < count) {
                end++;
                if(end - first > 4) {
                    end--;
                }
            }

            if(first > selected && first < 4) {
                first = selected;
                end = selected + 3;
            }
        }

        int start = 0;
        // Only screens 101 and 3 honor the scroll offset; the others always list from the first
        // item.
        if(screenState == 101 || screenState == 3) {
            start = first;
        }

        for(int item = start; item < end; ++item) {
            // Label 36 shows only when showFeatureItem is set and label 47 only when showExtraFeatureItem is set; hidden
            // labels take no row, so later items move up 25 pixels.
            if(showFeatureItem || labels[item] != 36) {
                if(showExtraFeatureItem || labels[item] != 47) {
                    int textY = y + 11;
                    int frame;
                    if(screenState != 101 && screenState != 137) {
                        frame = (item == selected?2:0);
                    } else {
                        frame = 0;
                        if(item == selected) {
                            frame = 75;
                        }
                    }

                    Actor.uiActor.sprite.drawAnimFrame(g, frame, 0, 16, y);

                    int style = 0;
                    if(item != 3 && item != 4 || screenState != 101) {
                        style = 0;
                    } else {
                        style = 1;
                    }

                    drawLocalized(g, labels[item], x, textY, 9, style);
                    y += 25;
                }
            }
        }

        bracketPick = cellY;
    }

    private static void drawStatBar(int x, int y, int percent, int style) {
        // Maps 0..100 onto 0..11 half steps, e.g. 50 gives 5: two full icons, one half icon and two
        // empty ones.
        int filled = percent * 11 / 100;
        --y;

        // five icons, each covering two half steps: empty, full or half
        for(int i = 0; i < 5; ++i) {
            if(filled <= i << 1) {
                Actor.uiActor.sprite.drawFlipped(graphics, x + i * 11, y, false, false, 52, 0);
            } else if(filled >= i + 1 << 1) {
                Actor.uiActor.sprite.drawFlipped(graphics, x + i * 11, y, false, false, 50, 0);
            } else {
                Actor.uiActor.sprite.drawFlipped(graphics, x + i * 11, y, false, false, 51, 0);
            }
        }

    }

    private static int getStatPercent(int index) {
        // Before clamping the value is (12 - sum) * 100 / 8, so a sum of 4 gives 100, 8 gives 50 and
        // 12 or more gives 0 or less.
        return clamp((24 - (teamRatings[index][0] + teamRatings[index][1] + teamRatings[index][2] + teamRatings[index][3] + teamRatings[index][4] + teamRatings[index][5]) - 12) * 100 / 8, 10, 100);
    }

    private static void drawHexFrame(int x, int y) {
        Actor.uiActor.sprite.drawAnimFrame(graphics, 58, 0, x, y);
        // hexVertexX holds x and hexVertexY holds y of the six vertices, clockwise from the top; sideways
        // offsets are 8-bit fixed point, e.g. a factor of 128 gives 27 * 128 >> 8 = 13.
        hexVertexX[0][3] = hexVertexX[0][0] = x;
        hexVertexY[0][0] = y - 27;
        hexVertexX[0][2] = hexVertexX[0][1] = x + (27 * cosScale >> 8);
        hexVertexY[0][5] = hexVertexY[0][1] = y - (27 * sinScale >> 8);
        hexVertexY[0][4] = hexVertexY[0][2] = y + (27 * sinScale >> 8);
        hexVertexY[0][3] = y + 27;
        hexVertexX[0][5] = hexVertexX[0][4] = x - (27 * cosScale >> 8);
        if(screenState != 103) {
            // These fields are static, so outside screen 103 the overwrite also changes every later
            // call, including those on screen 103.
            hexSideLabelInset = hexSideLabelInsetElsewhere;
            hexUpperLabelDy = hexUpperLabelDyElsewhere;
            hexLowerLabelDy = hexLowerLabelDyElsewhere;
        }

        drawLocalized(graphics, 124, hexVertexX[0][0], hexVertexY[0][0] - fontLineHeights[0] + fontLineGaps[0] + (screenState == 103?5:4), 1, 0);
        drawLocalized(graphics, 122, hexVertexX[0][0] + (36 - hexSideLabelInset) - (screenState == 103?2:4) - hexSideLabelDx, hexVertexY[0][1] - fontLineHeights[0] + 4 + hexUpperLabelDy, 2, 0);
        drawLocalized(graphics, 385, hexVertexX[0][0] + (36 - hexSideLabelInset) - (screenState == 103?2:4) - hexSideLabelDx, hexVertexY[0][2] + (fontLineHeights[0] >> 1) - (screenState == 103?3:4) + hexLowerLabelDy, 2, 0);
        drawLocalized(graphics, 125, hexVertexX[0][3], hexVertexY[0][3] - 3 - (screenState == 103?5:4), 1, 0);
        drawLocalized(graphics, 386, hexVertexX[0][0] - (36 - hexSideLabelInset) + (screenState == 103?2:4) + hexSideLabelDx, hexVertexY[0][4] + (fontLineHeights[0] >> 1) - 4 + hexLowerLabelDy, 0, 0);
        drawLocalized(graphics, 127, hexVertexX[0][0] - (36 - hexSideLabelInset) + (screenState == 103?2:4) + hexSideLabelDx - 3, hexVertexY[0][5] - fontLineHeights[0] + 4 + hexUpperLabelDy, 0, 0);
    }

    // Draws a hexagon whose vertex distances from the center shrink with the given values.
    private static void drawShape(int x, int y, int step, byte[] values, int offset, int shape, int color) {
        int stepSize = step;
        int centerY = y;
        int centerX = x;
        byte[] order;
        // The vertex order is chosen by array identity, so only the teamRatings[0] and teamRatings[1]
        // arrays themselves select teamHexOrder, not equal copies.
        if(values != teamRatings[0] && values != teamRatings[1]) {
            order = playerHexOrder;
        } else {
            order = teamHexOrder;
        }

        // Each vertex lies (4 - value) * step from the center, so a value of 4 collapses it onto the
        // center and values above 4 flip it to the other side.
        byte top = values[order[0] + offset];
        byte bottom = values[order[1] + offset];
        byte upperLeft = values[order[2] + offset];
        byte upperRight = values[order[3] + offset];
        byte lowerRight = values[order[4] + offset];
        byte lowerLeft = values[order[5] + offset];
        hexVertexX[shape][0] = centerX;
        hexVertexY[shape][0] = centerY - (4 - top) * stepSize;
        hexVertexX[shape][1] = centerX + ((4 - upperRight) * stepSize * cosScale >> 8);
        hexVertexY[shape][1] = centerY - ((4 - upperRight) * stepSize * sinScale >> 8);
        hexVertexX[shape][2] = centerX + ((4 - lowerRight) * stepSize * cosScale >> 8);
        hexVertexY[shape][2] = centerY + ((4 - lowerRight) * stepSize * sinScale >> 8);
        hexVertexX[shape][3] = centerX;
        hexVertexY[shape][3] = centerY + (4 - bottom) * stepSize;
        hexVertexX[shape][4] = centerX - ((4 - lowerLeft) * stepSize * cosScale >> 8);
        hexVertexY[shape][4] = centerY + ((4 - lowerLeft) * stepSize * sinScale >> 8);
        hexVertexX[shape][5] = centerX - ((4 - upperLeft) * stepSize * cosScale >> 8);
        hexVertexY[shape][5] = centerY - ((4 - upperLeft) * stepSize * sinScale >> 8);
        graphics.setColor(color);

        // Every row must have as many entries as hexVertexX[0]; the modulo joins the last vertex back to
        // the first, and each edge is drawn a second time one pixel higher to make it two pixels
        // thick.
        for(int i = 0; i < hexVertexX[0].length; ++i) {
            graphics.drawLine(hexVertexX[shape][i % hexVertexX[0].length], hexVertexY[shape][i % hexVertexX[0].length], hexVertexX[shape][(i + 1) % hexVertexX[0].length], hexVertexY[shape][(i + 1) % hexVertexX[0].length]);
            graphics.drawLine(hexVertexX[shape][i % hexVertexX[0].length], hexVertexY[shape][i % hexVertexX[0].length] - 1, hexVertexX[shape][(i + 1) % hexVertexX[0].length], hexVertexY[shape][(i + 1) % hexVertexX[0].length] - 1);
        }

    }

    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return value < 0?-value:value;
    }

    private static void updateSlideBanner() {
        // Ticks 0..3 slide a 70-pixel line in from the right by 69 per tick, tick 5 pins it at 38,
        // and ticks 255..258 slide it out; other ticks only count.
        if(animTick < 4 && animTick >= 0) {
            graphics.setClip(0, 165, 176, 2);
            graphics.setColor(16777215);
            graphics.drawLine(176 - bannerLineX, 166, 176 - bannerLineX + 70, 166);
            if(176 - bannerLineX - 1 > 38) {
                bannerLineX += 69;
            }
        } else if(animTick > 4 && animTick < 6) {
            bannerLineX = 38;
        } else if(animTick < 259 && animTick >= 255) {
            graphics.setClip(0, 165, 176, 2);
            graphics.setColor(16777215);
            graphics.drawLine(bannerLineX, 166, bannerLineX + 70, 166);
            if(bannerLineX < 176) {
                bannerLineX += 69;
            }
        }

        ++animTick;
    }

    private static void drawSlideBar(int top, int height, int duration, int color) {
        if(animTick <= duration + 20) {
            // With height 40 the step is 5; bannerInsetY grows only during the five ticks before duration
            // and narrows the fill from both sides.
            int step = (height >> 1) / 4;
            graphics.setClip(0, top, 176, height + 2);
            graphics.setColor(14209992);
            if(animTick < duration) {
                graphics.drawLine(0, top + bannerInsetY, animTick * 100, top + bannerInsetY);
                graphics.drawLine(0, top + height - bannerInsetY, 176, top + height - bannerInsetY);
            } else {
                graphics.setColor(0);
                graphics.drawLine(bannerLineX, top + height / 2, 176, top + height / 2);
            }

            graphics.setColor(color);
            // Skips the fill once the edges have met, so fillRect never gets a negative height.
            if(height - 1 - (bannerInsetY << 1) > 1) {
                graphics.fillRect(0, top + 1 + bannerInsetY, 176, height - 1 - (bannerInsetY << 1));
            }

            if(animTick > duration - 6 && animTick < duration) {
                bannerInsetY += step;
            }

            if(animTick > duration) {
                bannerLineX += 88;
            }

            ++animTick;
        }

    }

    private static void drawRotatedUnitList() {
        drawUnitList(true);
    }

    private static void drawUnitList(boolean rotated) {
        for(int index = 0; index < 11; ++index) {
            // The team must hold at least 11 units; stance 1 shifts the unit two columns along x.
            Unit unit = GameState.teams[0].units[index];
            int stance;
            if((stance = unit.position) == 1) {
                centerViewOn(unit.posX + 2, unit.posY, rotated);
            } else {
                centerViewOn(unit.posX, unit.posY, rotated);
            }

            if(GameState.playerSeat.units[index].blocked == 0) {
                // The unit at cellY is highlighted unless lineupCursorHidden is set outside edit mode.
                drawIcon(pitchScreenX, pitchScreenY, stance, index == cellY && (!lineupCursorHidden || matchPaused));
            }
        }

    }

    // Maps a field position to screen coordinates on the perspective view.
    private static void computeViewOffset(int side, int row, int fieldY) {
        int acrossY = fieldY;
        int position = row;
        // The row is mirrored as 528 - row when scroll is 4; rows 0..528 span pitchTopY to pitchBottomY,
        // so pitchBottomY must differ from pitchTopY to avoid division by zero.
        int offsetY = ((state != 4?position:528 - position) * (pitchBottomY - pitchTopY) << 1) / 1056;
        // The row width is interpolated between pitchTopWidth at the top and pitchBottomWidth at the bottom.
        pitchScreenX = ((acrossY * ((pitchBottomWidth * offsetY + pitchTopWidth * (pitchBottomY - pitchTopY - offsetY)) / (pitchBottomY - pitchTopY)) << 1) / 672 >> 1) + (viewWidth >> 1) + viewX;
        pitchScreenY = pitchTopY + offsetY;
    }

    private static void setViewport(int x, int y, int width, int height, boolean rotated) {
        if(rotated) {
            // In rotated mode the extents are swapped and viewX holds the bottom edge, so
            // centerViewOn measures x upward from it.
            viewX = y + height;
            viewY = x;
            viewHeight = width;
            viewWidth = height;
        } else {
            viewX = x;
            viewY = y;
            viewWidth = width;
            viewHeight = height;
        }

    }

    private static void centerViewOn(int x, int y, boolean rotated) {
        // Shifting by 5 scales positions by 32 into the 1056 by 672 field units, e.g. x = 33 gives
        // 1056, one full view width past the center.
        int scaledX = x << 5;
        int scaledY = y << 5;
        if(rotated) {
            pitchScreenX = scaledY * viewWidth / 1056 + (viewHeight >> 1) + viewY;
            pitchScreenY = -scaledX * viewHeight / 672 - (viewWidth >> 1) + viewX;
        } else {
            pitchScreenX = scaledX * viewWidth / 1056 + (viewWidth >> 1) + viewX;
            pitchScreenY = scaledY * viewHeight / 672 + (viewHeight >> 1) + viewY;
        }

    }

    private static void drawBackground() {
        // Set before painting so drawCornerImages skips its quadrants afterwards.
        needsRedraw = true;
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 176, 220);
        graphics.setClip(0, 0, 176, 220);
        if(screenState == 119) {
            graphics.setColor(13488317);
            graphics.fillRect(0, 0, 176, 220);
        } else {
            menuSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
        }

    }

    private static void drawCornerImages() {
        if(!needsRedraw) {
            graphics.setColor(16777215);
            graphics.setClip(4, 66, 132, 51);
            if(images[0] != null) {
                // The four images tile the screen in quadrants at half its width and height.
                graphics.drawImage(images[0], 0, 0, 0);
                graphics.drawImage(images[1], 88, 0, 0);
                graphics.drawImage(images[2], 0, 110, 0);
                graphics.drawImage(images[3], 88, 110, 0);
            }
        }

    }

    private static void drawWinnerScreen() {
        graphics.setClip(0, 0, 176, 220);
        drawFramedRect(5, 40, 165, listHeight + 4, 16777215, true);
        byte[] wave = new byte[]{0, 1, 2, 1, 0, -1, -2, -1};
        if(bannerTick < 44 && bannerTick >= 9) {
            Actor.uiActor.sprite.drawAnimFrame(graphics, 91, 0, 90, 155);
            drawWrapped((new StringBuffer()).append(getString(64 + competitionVariant)).append(getString(405)).toString(), 88, 95, 12, 1, -1);
            drawWrapped(getString(715), 88, 60, 12, 1, -1);
        } else {
            ++bannerTick;
        }

        if(bannerTick > 55) {
            drawScrollingTextFor(278);
            drawArrows(88, 115, 68, 0, 0);
            drawLocalizedTextPanel(728, 0, 205, 14476778);
        }

    }

    public static void resetAnimation() {
        bannerInsetY = 0;
        bannerLineX = 0;
        animTick = 0;
    }

    // Replaces the first occurrence of the marker character with the replacement text.
    public static String replaceChar(String source, char marker, String replacement) {
        // Only the first marker is replaced; a source without it is returned as is.
        StringBuffer buffer = new StringBuffer(source);
        int index;
        if((index = source.indexOf(marker)) != -1) {
            buffer.deleteCharAt(index);
            return buffer.insert(index, replacement).toString();
        } else {
            return source;
        }
    }

    public static String replaceCharById(int textId, char marker, String replacement) {
        return replaceChar(getString(textId), marker, replacement);
    }

    public static String replaceTildeWith(String source, int textId) {
        return replaceChar(source, '~', getString(textId));
    }

    public static String formatWithHash(int textId) {
        return replaceChar(getString(301), '#', getString(textId));
    }

    private static void drawFramedRect(int x, int y, int width, int height, int color, boolean framed) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        if(framed) {
            // The frame is drawn one pixel outside the filled area.
            x = x - 1;
            y = y - 1;
            width = width + 2;
            height = height + 2;
            graphics.setColor(11053224);
            graphics.drawRect(x, y, width, 0);
            graphics.drawRect(x, y, 0, height);
            graphics.drawRect(x, y + height, width, 0);
            graphics.drawRect(x + width, y, 0, height);
            int left = x + borderInset;
            int top = y + borderInset;
            int right = x + width - borderInset * 2;
            int innerLeft = x + borderInset;
            int bottom = y + height - borderInset * 2;
            graphics.setColor(14209992);
            graphics.drawLine(left, top, right, top);
            graphics.drawLine(left, top, innerLeft, bottom);
            graphics.drawLine(right, top, right, bottom);
            graphics.drawLine(innerLeft, bottom, right, bottom);
        }

    }

    private static void drawBackdrop() {
        if(images[0] != null) {
            graphics.drawImage(images[0], 0, 0, 0);
            graphics.drawImage(images[1], 88, 0, 0);
            graphics.drawImage(images[2], 0, 110, 0);
            graphics.drawImage(images[3], 88, 110, 0);
        }

    }

    private static boolean allAchievementsEarned() {
        // Only the first seven entries count, so achievements must hold at least seven.
        for(int i = 0; i < 7; ++i) {
            if(achievements[i] == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Handles the keys and paints the screen for the current screenState in a single pass. tickCount
     * counts every call.
     */
    private static void paintScreen() {
        tickCount++;
        switch(screenState) {
            case 3: {
                // Since the last clause is only evaluated when GameState.phase is 0, this reduces to one
                // rule: reducedMenu is true when matchPeriod is 99, GameState.phase is nonzero, or
                // gameMode is 2 or 6.
                boolean reducedMenu = !(matchPeriod != 99 && GameState.phase == 0 && gameMode != 2 && gameMode != 6
                        && (GameState.phase != 9 || !isMatchOver()));
                boolean drillMode = gameMode == 2 || gameMode == 6;
                int extraRow = 0;
                if (supportUrl != null && !supportUrl.equals("0")) {
                    extraRow = 1;
                    if (reducedMenu) {
                        menuItems = new int[]{159, 156, drillMode ? 160 : 157, 158};
                    } else {
                        menuItems = new int[]{159, 154, 155, 153, 156, 157, 158};
                    }
                } else if (reducedMenu) {
                    menuItems = new int[]{156, drillMode ? 160 : 157, 158};
                } else {
                    menuItems = new int[]{154, 155, 153, 156, 157, 158};
                }

                int visibleCount = menuItems.length;
                // Key 16 on the last row wraps to the top. Key 1 on the top row wraps to the bottom
                // only while the list is not scrolled (menuFirstRow 0).
                if (cellY == visibleCount - 1 && isPressed(16)) {
                    cellY = 0;
                } else if (menuFirstRow == 0 && cellY == 0 && isPressed(1)) {
                    cellY = menuItems.length - 1;
                    if (matchPaused) {
                        playTrack(10);
                    }
                } else if (reducedMenu && isPressed(16) && cellY == menuItems.length - 1) {
                    cellY = 0;
                    if (matchPaused) {
                        playTrack(10);
                    }
                } else {
                    cellY = moveCursor(1, 16, cellY, visibleCount, true);
                }

                // In the shorter reducedMenu lists every row after the first is shifted by 3 to line up
                // with the seven-entry list. With a code shown, row 1 (item 156) maps to 4, which is
                // where 156 sits in the full list.
                int mappedRow = cellY;
                if (reducedMenu && mappedRow > 0) {
                    mappedRow += 3;
                }

                if (isPressed(16)) {
                    redrawMenuItems = true;
                    // Lists longer than four rows show a four-row window offset by menuFirstRow. These resets
                    // return the window to the top when the cursor wraps or when the window would pass
                    // visibleCount - 4.
                    if (visibleCount > 4) {
                        needsRedraw = true;
                        if ((reducedMenu ? mappedRow - 3 : mappedRow) == visibleCount) {
                            menuFirstRow = 0;
                        }

                        if (menuFirstRow >= visibleCount - 4 && mappedRow == 0) {
                            menuFirstRow = 0;
                        }

                        if (menuFirstRow > visibleCount - 4) {
                            menuFirstRow = 0;
                            cellY = 0;
                        }
                    }
                } else if (isPressed(1)) {
                    redrawMenuItems = true;
                    if (visibleCount > 4) {
                        needsRedraw = true;
                    }
                } else if (isPressed(8448)) {
                    playTrack(9);
                    redrawBackground = true;
                    skipPaint = true;
                    // After this increment any nonzero row is at least 2, so the mappedRow == extraRow
                    // branch is reached only from row 0 while extraRow is 0.
                    if (mappedRow != 0) {
                        ++mappedRow;
                    }

                    if (mappedRow == 0 && extraRow == 1) {
                        changeState(139);
                    } else if (mappedRow == extraRow) {
                        matchPaused = false;
                        if (linkStoppedMusic) {
                            linkStoppedMusic = false;
                            playTrack(2);
                        }
                        bgImage = null;
                    } else {
                        // The index is mappedRow + 1 - extraRow. Without a code, cursor row 2 becomes
                        // mappedRow 3 and reads pauseMenuScreens[4]; with a code, cursor row 1 becomes 2 and
                        // reads pauseMenuScreens[2]. The read happens before the check below, so pauseMenuScreens must
                        // cover the index even when that check returns.
                        byte targetState = pauseMenuScreens[mappedRow - (extraRow - 1)];
                        if (reducedMenu && extraRow == 1 && mappedRow == 4) {
                            setState(4);
                            matchPaused = false;
                            if (linkStoppedMusic) {
                                linkStoppedMusic = false;
                                playTrack(2);
                            }
                            return;
                        }

                        changeState(targetState);
                        // The last two rows of the list, 5 and 6 without a code or 6 and 7 with one, set
                        // quitQuestion to 0 and 1. State 124 uses quitQuestion to pick its question string.
                        if (mappedRow == 6 - (1 - extraRow) || mappedRow == 7 - (1 - extraRow)) {
                            quitQuestion = mappedRow - (6 - (1 - extraRow));
                        }
                    }
                } else if (isPressed(4096)) {
                    playTrack(9);
                    overlayPlaying = true;
                    redrawBackground = true;
                    skipPaint = true;
                    setState(4);
                    if (gameMode != 2 && gameMode != 6 && !shootOutMode) {
                        topBarPending = true;
                    }
                    matchPaused = false;
                    if (gameMode != 6 && gameMode != 2 && !shootOutMode) {
                        drawTopBar();
                    } else {
                        // Inside a match the key handling is left as it is, and only the top 176 by 16
                        // strip is blanked.
                        graphics.setClip(0, 0, 176, 16);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 16);
                    }
                }

                // Forcing all three flags here means every paint not skipped by skipPaint redraws the
                // background, menu and soft keys, whatever the key handling above set.
                needsRedraw = true;
                redrawMenuItems = true;
                redrawTitleAndKeys = true;
                // skipPaint suppresses drawing for exactly one paint and is cleared on that paint. Most
                // states below follow the same pattern.
                if (!skipPaint) {
                    if (needsRedraw && redrawBackground && redrawTitleAndKeys) {
                        drawBackground();
                    }

                    if (redrawMenuItems) {
                        if (reducedMenu) {
                            drawMenuItems(graphics, 87, 67, visibleCount, cellY, menuItems);
                        } else {
                            drawMenuItems(graphics, 87, 27, visibleCount, cellY, menuItems);
                        }

                        redrawMenuItems = false;
                    }

                    if (visibleCount > 4 && screenState != 3) {
                        graphics.setClip(0, 0, 176, 220);
                        int cy = 119;
                        int ch = 51;
                        if (state == 2) {
                            cy = 120;
                            ch = 53;
                        }

                        drawArrows(88, cy, ch, 0, 0);
                    }

                    if (redrawTitleAndKeys) {
                        drawTitleAndSoftKeys(210, true, true);
                        redrawTitleAndKeys = false;
                    }

                    needsRedraw = false;
                } else {
                    skipPaint = false;
                }

                if (stateFrames - lastActionFrame <= 2) {
                    redrawBackground = true;
                }
                break;
            }
            case 50: {
                playQueuedEvents();
                if (isPressed(64) || isPressed(4)) {
                    playTrack(10);
                }
                int showControls = 1;

                if (isPressed(256)) {
                    if (replayPosition != replayEnd) {
                        playTrack(10);
                    }
                    showControls = 1;
                    redrawBackground = true;
                    replayPlaying = !replayPlaying;
                    overlayPlaying = true;
                }

                if (isPressed(4096)) {
                    playTrack(9);
                    showControls = 0;
                    redrawBackground = true;
                    replayPlaying = true;
                    redrawAllTiles = true;
                    GameState.interrupted = true;
                    if (!matchPaused) {
                        setState(4);
                    } else {
                        setState(2);
                        changeState(3);
                        menuFirstRow = 0;
                        matchPaused = true;
                        inPaint = false;
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                    }

                    drawTopBar();
                    overlayPlaying = true;
                }

                // showControls is cleared only when key 4096 has just left this screen, so nothing of state
                // 50 is drawn on that paint.
                if (showControls != 0) {
                    redrawBackground = true;
                    drawScreenBars(183);
                    // screenTicks % 10 < 5 shows the element for 5 of every 10 paints. The other blink
                    // tests below use the same counter.
                    if (screenTicks % 10 < 5) {
                        drawText(graphics, getString(388), 5, 3, 0, 0, 0);
                    }

                    for (int i = 0; i < 2; ++i) {
                        int rightArrowFrame;
                        int leftArrowFrame;
                        // Holding key 64 or key 4 swaps one of the two arrow frames for another frame
                        // and clears replayPlaying.
                        if (!isPressed(64) && !isHeld(64)) {
                            if (!isPressed(4) && !isHeld(4)) {
                                rightArrowFrame = 84;
                                leftArrowFrame = 85;
                            } else {
                                rightArrowFrame = 89;
                                leftArrowFrame = 85;
                                replayPlaying = false;
                            }
                        } else {
                            rightArrowFrame = 84;
                            leftArrowFrame = 90;
                            replayPlaying = false;
                        }

                        drawText(graphics, i == 0 ? "4" : "6", i == 0 ? 31 : 108, 207, 0, 0, 0);
                        graphics.setClip(0, 0, 176, 220);
                        Actor.uiActor.sprite.drawAnimFrame(graphics, rightArrowFrame, 0, 94, 207);
                        Actor.uiActor.sprite.drawAnimFrame(graphics, leftArrowFrame, 0, 41, 207);
                    }

                    graphics.setColor(16777215);
                    graphics.drawRect(55, 209, 36, 5);

                    graphics.setColor(228, 140, 6);

                    // Both values wrap around after 1290.
                    int barWidthNow = replayPosition - replayStart;
                    int barMax = replayEnd - replayStart;
                    // When replayPosition has wrapped past 1290 and replayStart has not, one lap is added back.
                    // For example, replayPosition 30 with replayStart 1200 gives 120.
                    if (barWidthNow < 0) {
                        barWidthNow = replayPosition + 1290 - replayStart;
                    }

                    // The test is <= rather than <, so when replayEnd equals replayStart the span is one
                    // full lap of 1290 instead of zero, and the division below never divides by zero.
                    if (barMax <= 0) {
                        barMax = replayEnd + 1290 - replayStart;
                    }

                    // Worked example: replayStart 1200, replayPosition 30 and replayEnd 100 give barWidthNow 120
                    // and barMax 190, so the fill is 120 * 35 / 190 = 22 pixels. With replayBarX at 26 the
                    // fill starts at x 56, one pixel inside the outline drawn at 55, and it reaches its
                    // full 35 pixels when replayPosition equals replayEnd.
                    graphics.fillRect(replayBarX + 30, 210, barWidthNow * 35 / barMax, 4);
                    if (replayPosition != replayEnd && screenTicks % 10 < 5) {
                        if (replayPlaying) {
                            Actor.uiActor.sprite.drawAnimFrame(graphics, 82, 0, 123, 209);
                        } else {
                            Actor.uiActor.sprite.drawAnimFrame(graphics, 81, 0, 123, 208);
                        }
                    }

                    if (replayPosition != replayEnd) {
                        drawText(graphics, "5", 137, 207, 0, 0, 0);
                    }
                }
                break;
            }
            case 51:
                needsRedraw = true;
                drawCornerImages();
                hexComparisonMask = 0;
                if (markedRow != -1) {
                    // Each record in data is 12 bytes long.
                    int cursorOffset = 0 + cellY * 12;
                    int markedOffset = 0 + markedRow * 12;

                    // Bit statAxis of hexComparisonMask is set when field playerHexOrder[statAxis] of the record under the cursor
                    // is lower than the same field of record markedRow, so the six fields fill the low
                    // six bits. The offsets in playerHexOrder must stay below 12 to remain inside one
                    // record. With markedRow at -1 the mask stays 0.
                    for (int statAxis = 0; statAxis < 6; ++statAxis) {
                        if (playerAttributes[cursorOffset + playerHexOrder[statAxis]] < playerAttributes[markedOffset + playerHexOrder[statAxis]]) {
                            hexComparisonMask = (byte) (hexComparisonMask | 1 << statAxis);
                        }
                    }
                }

                if (!matchPaused) {
                    drawBackground();
                }
                if (iconImage == null) {
                    try {
                        // A failed load is swallowed and leaves iconImage null, so the load is attempted
                        // again on the next paint.
                        imagePixels = new int[486];
                        iconImage = loadImage(getString(461), 0);
                        imagePixels = null;
                    } catch (Exception e) {}
                }

                drawMainPanel();
                drawLocalizedTextPanel(20, 0, 205, 14082020);
                drawTitleAndSoftKeys(150, true, !matchPaused && !suspendedStarterNotice);
                needsRedraw = false;
                if ((competitionType == 1 || competitionType == 2) && suspendedStarterNotice) {
                    drawFramedRect(1, 81, 174, 55, 16777215, true);
                    drawWrapped(getString(718), 88, 96, 11, 1, -1);
                }
                handleMenuInput();
                break;
            case 101:
                redrawMenuItems = true;
                redrawTitleAndKeys = true;
                quickMatch = false;
                handleMenuInput();
                if (!skipPaint && redrawTitleAndKeys) {
                    if (screenTicks == 1 && menuMusicPending) {
                        if (previousState == 5 && previousScreen != 137) {
                            playTrack(6);
                        }

                        if (musicOn) {
                            menuMusicPending = false;
                        }
                    }

                    drawBackground();
                    Actor.uiActor.sprite.drawFrame(graphics, 61, 0, 7, 0, 0, 0);
                    menuItems = new int[]{28, 41, 35, 36, 47};
                    mainMenuRowCount = 0;
                    int countedRows = 0;
                    int j = 0;
                    // The loop scans rows until four of them pass the filter, and it stops after at
                    // most six rows. Row 3 (counting menuFirstRow) counts only when paused is set, and row 4
                    // only when showExtraFeatureItem is set. With menuFirstRow 0 and both flags false, rows 3 and 4 are
                    // skipped and mainMenuRowCount ends at 6; with both flags true it ends at 4.
                    while (countedRows < 4) {
                        if ((showFeatureItem || j + menuFirstRow != 3) && (showExtraFeatureItem || j + menuFirstRow != 4)) {
                            ++countedRows;
                        }

                        ++mainMenuRowCount;
                        ++j;
                    }

                    // mainMenuRowCount is at least 4, so this branch runs only when no row was skipped.
                    if (mainMenuRowCount < 5) {
                        if (images[0] != null) {
                            graphics.drawImage(images[0], 0, 0, 0);
                            graphics.drawImage(images[1], 88, 0, 0);
                        }

                        if (images[0] != null) {
                            graphics.drawImage(images[2], 0, 110, 0);
                            graphics.drawImage(images[3], 88, 110, 0);
                        }
                    }

                    drawTitleAndSoftKeys(-100, true, true);
                    needsRedraw = false;
                    redrawTitleAndKeys = false;
                } else {
                    skipPaint = false;
                }

                if (showFeatureItem && showExtraFeatureItem) {
                    drawArrows(88, 119, 53, 0, 0);
                }

                if (redrawMenuItems) {
                    // When the scan went past five rows the menu is capped at five entries; otherwise
                    // menuFirstRow is added to the count.
                    drawMenuItems(graphics, 88, 71, mainMenuRowCount > 5 ? 5 : mainMenuRowCount + menuFirstRow, cellY, menuItems);
                    mainMenuRowCount = 0;
                    redrawMenuItems = false;
                }

                if (replayMenuMusic) {
                    playTrack(6);
                    replayMenuMusic = false;
                }
                break;
            case 102: {
                // All eight setting rows are offered only when competitionType is 0 and backScreen is not
                // 120; otherwise just the first two rows are shown.
                int maxRows = competitionType == 0 ? 8 : 2;
                if (backScreen == 120) {
                    maxRows = 2;
                }

                if ((cellY = moveCursor(1, 16, cellY, maxRows, true)) == 0) {
                    matchLengthIndex = moveCursor(64, 4, matchLengthIndex, 5, false);
                    // Each matchLengths entry is scaled by 60 * 1000, so an entry of 5 gives 300000.
                    // moveCursor is given a range of 5 here, so matchLengths needs at least five entries.
                    levelTimeLimit = matchLengths[matchLengthIndex] * 60 * 1000;
                } else if (cellY == 1) {
                    difficulty = moveCursor(64, 4, difficulty, 6, false);
                } else if (cellY == 2) {
                    extraTimeSetting = moveCursor(64, 4, extraTimeSetting, 2, false);
                } else if (cellY == 3) {
                    matchSettingRow3 = moveCursor(64, 4, matchSettingRow3, 4, false);
                } else if (cellY == 4) {
                    weatherSetting = moveCursor(64, 4, weatherSetting, 3, false);
                } else if (cellY == 5) {
                    pitchStyle = moveCursor(64, 4, pitchStyle, 3, false);
                } else if (cellY == 6) {
                    netSpriteFrame = moveCursor(64, 4, netSpriteFrame, 4, false);
                } else if (cellY == 7) {
                    matchSettingRow7 = moveCursor(64, 4, matchSettingRow7, 6, false);
                }

                savedMatchLength = matchLengthIndex;
                savedDifficulty = difficulty;
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    menuItems = new int[]{92, 93, 94, 95, 96, 97, 98, 681};
                    // The panel moves up 8 pixels for each row. 8 rows give startY 35 and a panel 156
                    // high; 2 rows give startY 83 and a panel 48 high.
                    int startY = 99 - (maxRows << 3);
                    if (needsRedraw) {
                        drawFramedRect(2, startY, 172, maxRows * 18 + 6 + 6, 16777215, true);
                    }

                    for (int i = 0; i < maxRows; ++i) {
                        lineY = startY + 7 + i * 18;
                        // The selected row gets the highlight and the arrow pair; other even rows get a
                        // tinted stripe, and odd rows keep the panel colour.
                        if (i == cellY) {
                            graphics.setColor(15639816);
                            graphics.fillRect(5, lineY - 1, 166, 15);
                            drawArrows(119, lineY + 2, 27, 1, 1);
                        } else if (i % 2 < 1) {
                            graphics.setColor(13553358);
                            graphics.fillRect(5, lineY - 1, 166, 16);
                        }

                        // Outside a full redraw, only the selected row's text is redrawn.
                        if (needsRedraw || i == cellY) {
                            drawText(graphics, getString(menuItems[i]), 6, startY + 9 + i * 18, 0, 0, 0);
                            String settingText = "";
                            int settingTextId;
                            switch (i) {
                                case 0:
                                    settingText = "" + matchLengths[matchLengthIndex] + ' ' + getString(439);
                                    break;
                                case 1:
                                    settingTextId = 106 + difficulty;
                                    settingText = getString(settingTextId);
                                    break;
                                case 2:
                                    settingTextId = 197 + extraTimeSetting;
                                    settingText = getString(settingTextId);
                                    break;
                                case 3:
                                    // For rows 3 to 7 the highest value shows string 99, and lower values
                                    // index a consecutive block of their own. For example, matchSettingRow3 3 shows
                                    // 99 and matchSettingRow3 1 shows 101.
                                    settingText = getString(matchSettingRow3 == 3 ? 99 : 100 + matchSettingRow3);
                                    break;
                                case 4:
                                    settingText = getString(weatherSetting == 2 ? 99 : 112 + weatherSetting);
                                    break;
                                case 5:
                                    settingText = getString(pitchStyle == 2 ? 99 : 114 + pitchStyle);
                                    break;
                                case 6:
                                    settingText = getString(netSpriteFrame == 3 ? 99 : 116 + netSpriteFrame);
                                    break;
                                case 7:
                                    settingTextId = matchSettingRow7 == 5 ? 99 : 682 + matchSettingRow7;
                                    settingText = getString(settingTextId);
                                    break;
                            }

                            drawText(graphics, settingText, 118, startY + 9 + i * 18, 0, 1, 0);
                        }
                    }

                    drawLocalizedTextPanel(245, 0, 205, 14476778);
                    drawTitleAndSoftKeys(1, true, backScreen != 120);

                    needsRedraw = false;
                } else {
                    skipPaint = false;
                }

                handleMenuInput();
                break;
            }
            case 103:
                if (isPressed(2) || isPressed(128)) {
                    playTrack(10);
                }
                if (jumpToPlayerGroup) {
                    jumpToPlayerGroup = false;
                    // groupSize is the group size: 4 while competitionVariant is 2 or less, otherwise half of
                    // teamCount. cellY becomes the group that holds playerSlot; with groupSize 16 and playerSlot 22
                    // it is 1.
                    cellY = playerSlot / (competitionVariant <= 2 ? 4 : teamCount >> 1);
                    if (competitionType == 1) {
                        firstVisibleSlot = cellY << 2;
                    }
                    if (competitionType == 2) {
                        // For competitionType 2 the offset moves to the start of group cellY but keeps the
                        // position inside the group, and that position also becomes groupPosition. With groupSize
                        // 6, cellY 2 and firstVisibleSlot 9 the result is 15, with groupPosition 3.
                        firstVisibleSlot = cellY * (teamCount >> 1) + firstVisibleSlot % (teamCount >> 1);
                        groupPosition = firstVisibleSlot % (teamCount >> 1);
                    }
                }

                handleMenuInput();
                if (!skipPaint) {
                    String text = "";
                    prepareScreen(false);
                    drawBackground();
                    hexComparisonMask = 0;
                    helpIndex = competitionType == 0 ? -1 : 261;
                    if (pickingSide > 0 && competitionType == 0) {
                        // Bit ratingAxis is added when team 0's cost bar at teamHexOrder[ratingAxis] exceeds team 1's.
                        // The bits are all distinct, so += acts as a bitwise OR.
                        for (int ratingAxis = 0; ratingAxis < 6; ++ratingAxis) {
                            if (teamRatings[0][teamHexOrder[ratingAxis]] > teamRatings[1][teamHexOrder[ratingAxis]]) {
                                hexComparisonMask += 1 << ratingAxis;
                            }
                        }
                    }

                    if (showSlotTable) {
                        helpIndex = 260;
                        drawFramedRect(5, 71, 166, 97, 16777215, true);
                        drawFramedRect(5, 71, 166, 18, 16777215, true);
                        Actor.uiActor.sprite.drawAnimFrame(graphics, 16, 0, 37, 51);
                        // 65 + cellY turns the group number into a capital letter, so group 2 is
                        // labelled C.
                        drawTitledPanel(88, 53, new StringBuffer().append(getString(competitionVariant > 2 ? 32 : 169)).append(" ")
                                .append((char) (65 + cellY)).toString(), false);
                        drawLocalized(graphics, 202, 76, 75, 1, 0);
                        drawLocalized(graphics, 382, 136, 75, 1, 0);
                        int groupSize = competitionVariant <= 2 ? 4 : teamCount >> 1;

                        // Shift binds looser than minus, so each row's y is 97 + (listIndex - firstVisibleSlot) * 16,
                        // which places the four rows 16 pixels apart. slot wraps listIndex inside the current
                        // group: with groupSize 4 and cellY 1, listIndex from 2 to 5 gives entries 6, 7, 4, 5.
                        for (int listIndex = firstVisibleSlot; listIndex < 4 + firstVisibleSlot; ++listIndex) {
                            int slot;
                            if ((slot = listIndex % groupSize + groupSize * cellY) % groupSize != groupPosition && (slot != bracketPick || !bracketSlotPicked)) {
                                if (listIndex % 2 < 1) {
                                    graphics.setColor(13553358);
                                    graphics.fillRect(8, 97 + (listIndex - firstVisibleSlot << 4) + 1, 160, 14);
                                }
                            } else {
                                graphics.setColor(slot % groupSize == groupPosition ? 15639816 : 5123203);
                                graphics.fillRect(8, 97 + (listIndex - firstVisibleSlot << 4) + 1, 160, 14);
                            }

                            // The entry equal to playerSlot blinks, hidden on 5 of every 10 paints.
                            if (slot != playerSlot || screenTicks % 10 < 5) {
                                // A slotTeams of -1 draws a filled box instead of an icon.
                                if (slotTeams[slot] != -1) {
                                    drawCrest(graphics, slotTeams[slot], 24, 99 + (listIndex - firstVisibleSlot << 4), 0, false, true);
                                } else {
                                    graphics.setClip(0, 0, 176, 220);
                                    graphics.setColor(3618872);
                                    graphics.fillRect(24, 99 + (listIndex - firstVisibleSlot << 4), 16, 12);
                                }
                                graphics.setColor(0);
                                graphics.drawRect(23, 99 + (listIndex - firstVisibleSlot << 4) - 1, 17, 13);
                            }
                            drawText(graphics, new StringBuffer().append("")
                                    .append(slotTeams[slot] != -1 ? slotTeamNames[slot] : getString(401)).toString(), 76,
                                    99 + (listIndex - firstVisibleSlot << 4), 0, 1, 0);
                            drawText(graphics, new StringBuffer().append("")
                                    .append(slot == playerSlot ? getString(383) : getString(384)).toString(), 136,
                                    99 + (listIndex - firstVisibleSlot << 4), 0, 1, 0);
                        }
                        if (groupSize != 4) {
                            drawVerticalArrows(7, 128, 25);
                        }
                        drawArrows(88, 55, 51, 1, 1);
                    } else {
                        if (needsRedraw) {
                            drawFramedRect(2, 21 + teamPanelOffsetY, 172, 95, 16777215, true);
                            if (competitionType != 1 && competitionType != 2) {
                                Actor.uiActor.sprite.drawAnimFrame(graphics, 65, 0, 77, 31 + teamPanelOffsetY);
                            }

                            for (int teamSide = 0; teamSide < (competitionType == 0 ? 2 : 1); ++teamSide) {
                                if (pickingSide == 0 && teamSide == 1) {
                                    drawCrest(graphics, 2, teamSide == 0 ? 20 : 143, 81 + teamPanelOffsetY, 0, false, true);
                                } else {
                                    drawCrest(graphics, !isTeamLocked(iconIndices[teamSide]) ? iconIndices[teamSide] : -1, teamSide == 0 ? 20 : 143,
                                            81 + teamPanelOffsetY, 0, false, true);
                                }
                                graphics.setClip(0, 0, 176, 220);
                                drawText(graphics, (pickingSide == 0 && teamSide == 1 || isTeamLocked(iconIndices[teamSide])) && teamSide != 1
                                        ? getString(402) : sideTeamNames[teamSide], teamSide == 0 ? 41 : 129, 24 + teamPanelOffsetY, 0, 1, 0);
                                drawText(graphics, (pickingSide == 0 && teamSide == 1 || isTeamLocked(iconIndices[teamSide])) && teamSide != 1
                                        ? getString(400) : formationNames[teamSide], teamSide == 0 ? 22 : 110, 36 + teamPanelOffsetY, 0, 0, 0);
                                // Unlocked entries, and the absent second entry when pickingSide is 0,
                                // show an empty stat bar.
                                drawStatBar(16 + teamSide * 88, 47 + teamPanelOffsetY, pickingSide == 0 && teamSide == 1 || isTeamLocked(iconIndices[teamSide]) ? 0 : getStatPercent(teamSide), 5);
                            }

                            drawHexFrame(86, 83 + teamPanelOffsetY + (teamPanelOffsetY - 8));

                            if (!isTeamLocked(iconIndices[0])) {
                                drawShape(86, 75 + teamPanelOffsetY + 2, 4, teamRatings[0], 0, 1, 197631);
                            }

                            if (pickingSide > 0 && competitionType != 1 && competitionType != 2 && !isTeamLocked(iconIndices[1])) {
                                drawShape(86, 75 + teamPanelOffsetY + 2, 4, teamRatings[1], 0, 2, 14745636);
                            }

                            drawFramedRect(2, 115 + teamPanelOffsetY, 172, 88 - teamPanelOffsetY, 16777215, true);
                            graphics.setColor(5921370);
                            graphics.fillRect(2, 17 + teamPanelOffsetY + 92, 172, 17);
                            Actor.uiActor.sprite.drawAnimFrame(graphics, 16, 0, 37, 108 + teamPanelOffsetY);
                            // gridPage is the page of eight columns that holds the cursor, and cellGrid columns
                            // (gridPage << 3) to (gridPage << 3) + 7 are drawn. Pages 5 and above reuse the labels of
                            // pages 0 to 4, so cursorCol 43 (page 5) shows string 428.
                            int gridPage = cursorCol / 8;

                            if (colMax - colMin > 7) {
                                drawText(graphics, getString(428 + (gridPage > 4 ? gridPage - 5 : gridPage)), 87, 113 + teamPanelOffsetY, 0, 1, 0);
                                drawText(graphics, "1", 21, 113 + teamPanelOffsetY, 0, 1, 0);
                                drawText(graphics, "3", 153, 113 + teamPanelOffsetY, 0, 1, 0);

                                drawArrows(88, 94 + fontLineHeights[1] + 20 - 1 + teamPanelOffsetY, 71, 1, 1);
                            } else {
                                String gridLabel;
                                if (competitionVariant == 0) {
                                    gridLabel = getString(729);
                                } else {
                                    gridLabel = getString(428 + (gridPage > 4 ? gridPage - 5 : gridPage));
                                }
                                drawText(graphics, gridLabel, 87, 115, 0, 1, 0);
                            }

                            for (int gridRow = 0; gridRow < 4; ++gridRow) {
                                for (int gridCol = 0; gridCol < 8; ++gridCol) {
                                    byte gridTeam;
                                    if ((gridTeam = cellGrid[gridRow][(gridPage << 3) + gridCol]) != -1) {
                                        drawCrest(graphics, !isTeamLocked(gridTeam) ? (int) gridTeam : -1, 6 + gridCol * 21,
                                                122 + gridRow * 17 + teamGridOffsetY, 0, false, true);
                                    }
                                }
                            }
                        }

                        // The cursor frame is hidden on one paint in every seven and switches between
                        // its two colours every two paints. The colour pair differs between pickingSide
                        // 0 and 1.
                        if (pickingSide < 2 && screenTicks % 7 < 6) {
                            if (pickingSide == 0) {
                                graphics.setColor(screenTicks % 4 < 2 ? 16711680 : 16776960);
                            } else {
                                graphics.setColor(screenTicks % 4 < 2 ? 65535 : 16737792);
                            }
                            graphics.setClip(0, 0, 176, 220);
                            // Both rectangles sit on the 21 by 17 cell grid, with the second one pixel
                            // larger on every side.
                            graphics.drawRect(4 + cursorCol % 8 * 21, 120 + cursorRow * 17 + teamGridOffsetY, 19, 15);
                            graphics.drawRect(3 + cursorCol % 8 * 21, 120 + cursorRow * 17 + teamGridOffsetY - 1, 21, 17);
                        }
                    }

                    byte cursorTeam = cellGrid[cursorRow][cursorCol];
                    getString(255);
                    if (teamPagingUsed) {
                        text = new StringBuffer().append(text)
                                .append(getString(!showSlotTable && competitionVariant != 1 ? 244 : 243)).toString();
                    } else {
                        text = new StringBuffer().append(text).append(!showSlotTable && competitionType == 0 ? "" : getString(255))
                                .append("  ")
                                .append(showSlotTable ? "" : getString(competitionVariant == 1 ? 243 : colMax - colMin > 7 ? 244 : 389))
                                .append("   ").append(helpIndex != -1 ? getString(helpIndex) : "").append(text).toString();
                    }

                    if (isTeamLocked(cursorTeam)) {
                        text = new StringBuffer().append(text).append("   ").append(getString(350)).toString();
                    }
                    drawTextPanel(text, 0, 206, 14082020);

                    // The right soft key is enabled when neither row entry is unlocked, or for
                    // competitionVariant 0 or 3 while shootOutMode is false.
                    if (!isTeamLocked(iconIndices[0]) && !isTeamLocked(iconIndices[1])) {
                        if (showSlotTable) {
                            drawTitleAndSoftKeys(435, true, true);
                        } else {
                            drawTitleAndSoftKeys(2, true, true);
                        }
                    } else if ((competitionVariant == 0 || competitionVariant == 3) && !shootOutMode) {
                        drawTitleAndSoftKeys(2, true, true);
                    } else {
                        drawTitleAndSoftKeys(2, true, false);
                    }

                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 104:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    lineY = 97;
                    if (needsRedraw) {
                        drawFramedRect(2, 40, 172, 52, 16777215, true);
                        Actor.uiActor.sprite.drawAnimFrame(graphics, 65, 0, 80, 58);
                        drawText(graphics, sideTeamNames[GameState.homeSide], 43, 63, 0, 1, 0);
                        drawText(graphics, sideTeamNames[1 - GameState.homeSide], 131, 63, 0, 1, 0);
                        drawCrest(graphics, competitionType == 0 ? iconIndices[GameState.homeSide] : (int) slotTeams[iconIndices[GameState.homeSide]],
                                36, 46, 0, false, true);
                        drawCrest(graphics,
                                competitionType == 0 ? iconIndices[1 - GameState.homeSide] : (int) slotTeams[iconIndices[1 - GameState.homeSide]],
                                125, 46, 0, false, true);
                        for (int i = 0; i < 2; i++) {
                            drawStatBar(16 + i * 88, 47 + teamPanelOffsetY + 25, getStatPercent((i + GameState.homeSide) % 2), 5);
                        }
                    }
                    drawFramedRect(2, 124, 172, 57, 16777215, true);
                    graphics.setColor(11053224);
                    graphics.fillRect(87, 124, 1, 56);
                    graphics.setColor(14209992);
                    graphics.setColor(7380258);
                    graphics.fillRect(14, 129, 59, 47);
                    graphics.fillRect(100, 129, 59, 47);
                    Actor.uiActor.sprite.drawAnimFrame(graphics, 16, 0, 37, 103);
                    lineY = 94 + fontLineHeights[1] + 5;
                    drawArrows(88, lineY + 9, 69, 1, 1);
                    lineY += 6;
                    // Each side shows one bit of kitCombo. With playerAtHome the left side takes
                    // kitCombo / 2 and the right takes kitCombo % 2, and the two are swapped
                    // otherwise; kitCombo 2 then gives 140 on the left and 139 on the right.
                    drawLocalized(graphics, 139 + (playerAtHome ? kitCombo / 2 : kitCombo % 2), 45, lineY + 8, 9, 0);
                    drawLocalized(graphics, 139 + (playerAtHome ? kitCombo % 2 : kitCombo / 2), 130, lineY + 8, 9, 0);
                    Actor.player.visible = true;
                    Actor.player.update();
                    int frame;
                    // frame runs 0 to 7 over a 400-paint cycle, one step per 50 paints. Steps above 4
                    // fold back to 3, 2, 1 and set mirroring, so the animation swings out and back.
                    // screenTicks 0 starts at step 4.
                    if ((frame = (screenTicks + 200) % 400 / 50) > 4) {
                        frame = 8 - frame;
                        Actor.player.mirrored = true;
                    } else {
                        Actor.player.mirrored = false;
                    }
                    Actor.player.setAnimation(frame + 64, false);
                    Actor.player.sprite.drawAnim(graphics, 45, 166, Actor.player.mirrored, Actor.player.currentAnim,
                            Actor.player.frameTime, GameState.homeSide);
                    // The away side is always drawn facing the opposite way to the home side.
                    Actor.player.sprite.drawAnim(graphics, 131, 166, !Actor.player.mirrored, Actor.player.currentAnim,
                            Actor.player.frameTime, GameState.awaySide);
                    drawTextPanel(getString(423), 0, 205, 14082020);
                    drawTitleAndSoftKeys(3, true, true);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 105:
                handleMenuInput();
                if (!skipPaint) {
                    if (previousScreen == 102 && needsRedraw) {
                        packGameSave();
                    }
                    if (redrawBackground || previousScreen != 3) {
                        prepareScreen(matchPaused);
                        drawBackground();
                    }
                    if (needsRedraw) {
                        setViewport(67, 80, 43, 125, true);
                        Actor.uiActor.sprite.drawAnimFrame(graphics, 57, 0, 88, 182);
                        // The index is 3 + ((attackLevel - 5) >> 1), and the arithmetic shift rounds down:
                        // attackLevel 5 gives 0, 4 gives 2, and 10 gives -4. Only attackLevel from -1 to 10
                        // stays inside the six entries.
                        tacticIconShiftY = (new int[]{4, 0, 2, 0, -2, -4})[3 + (attackLevel - 5 >> 1)];
                        drawRotatedUnitList();
                        drawFramedRect(14, 33, 148, 43, 16777215, true);
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(15, 34, 146, 41);
                    }
                    for (int i = 0; i < 2; i++) {
                        lineY = 36 + i * 20;
                        if (i == cellY) {
                            graphics.setColor(15639816);
                            graphics.fillRect(18, lineY, 140, 17);
                            drawTitledPanel(116, lineY + 2, i == 0 ? formationNames[0] : getString(143 + tacticPreset), true);
                        } else {
                            drawTitledPanel(117, lineY + 2, i == 0 ? formationNames[0] : getString(143 + tacticPreset), true);
                        }
                        drawLocalized(graphics, i == 0 ? 11 : 13, 20, lineY + 3, 0, 0);
                    }
                    drawTextPanel(getString(424), 0, 205, 14082020);
                    drawTitleAndSoftKeys(151, true, !matchPaused);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 106:
                helpIndex = -1;
                prepareScreen(matchPeriod == 1);
                drawBackground();
                drawFramedRect(2, 31, 172, 34, 16777215, true);
                drawFramedRect(2, 76, 172, 114, 16777215, true);
                if (!shootOutMode && matchCrests != null) {
                    helpIndex = 259;
                }
                if (showPlayerRatings && matchCrests != null) {
                    drawTitledPanel(88, 42, sideTeamNames[ratingsSide], false);
                    drawCrest(graphics, ratingsSide, 20, 43, 0, true, true);
                    drawArrows(108, 43, 51, 4, 1);
                    listScrollY--;
                    // Team 0 gets 3 - substitutionsLeft extra rows after the first eleven. Those rows are
                    // labelled with string 397 and take their names through substitutionPairs[i - 11].
                    int rows = 11 + (ratingsSide == 0 ? 3 - substitutionsLeft : 0);
                    // listScrollY moves up one pixel per paint. Once the last row has passed above y 78,
                    // the list restarts from the bottom of the panel.
                    if (listScrollY + rows * 13 < 78) {
                        listScrollY = 186 - fontLineHeights[0] - 2;
                    }
                    // order is a permutation of the 16 names. Each substitutionPairs pair (i, i + 3) whose
                    // first entry is not -1 swaps two entries, and only for team 0.
                    byte[] order = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        order[i] = (byte) i;
                    }
                    for (int i = 0; i < 3; i++) {
                        if (substitutionPairs[i] != -1 && ratingsSide == 0) {
                            byte swap = order[substitutionPairs[i]];
                            order[substitutionPairs[i]] = order[substitutionPairs[i + 3]];
                            order[substitutionPairs[i + 3]] = swap;
                        }
                    }
                    for (int i = 0; i < rows; i++) {
                        // Only rows inside the band from y 86 down to the panel bottom are drawn.
                        if (listScrollY + i * 13 >= 86 && listScrollY + i * 13 <= 176 - fontLineHeights[0] - 2) {
                            drawText(graphics, new StringBuffer().append("").append(i + 1).toString(), 13, listScrollY + i * 13 + 3,
                                    0, 0, 0);
                            drawText(graphics, i < 11 ? getString(184 + GameState.teams[ratingsSide].units[i].position)
                                    : getString(397), 33, listScrollY + i * 13 + 3, 0, 0, 0);
                            drawText(graphics, squadNames[ratingsSide][order[i < 11 ? i : (int) substitutionPairs[i - 11]]], 88,
                                    listScrollY + i * 13 + 3, 0, 1, 0);
                            drawText(graphics, new StringBuffer().append("")
                                    .append(i < 11 ? GameState.teams[ratingsSide].units[i].rating : subRating)
                                    .append(getString(398)).toString(), 163, listScrollY + i * 13 + 3, 0, 2, 0);
                        }
                    }
                } else {
                    int homeIcon = competitionType == 0 ? iconIndices[GameState.homeSide] : (int) slotTeams[iconIndices[GameState.homeSide]];
                    Actor.crests.sprite.drawAnimFrame(graphics, 19, 0, 88, 43);
                    if (matchPeriod == 1) {
                        drawTeamBadge(GameState.homeSide, 39);
                        drawText(graphics, sideTeamCodes[GameState.homeSide], 21, 49 + fontLineGaps[0] - 3 - 2, 0, 1, 0);
                    } else {
                        drawCrest(graphics, homeIcon, 39, 48, 0, false, true);
                        drawText(graphics, teamCodes[homeIcon], 20, 49 + fontLineGaps[0] - 3 - 1, 0, 1, 0);
                    }
                    int awayIcon = competitionType == 0 ? iconIndices[GameState.awaySide] : (int) slotTeams[iconIndices[GameState.awaySide]];
                    if (matchPeriod == 1) {
                        drawTeamBadge(1 - GameState.homeSide, 121);
                        drawText(graphics, sideTeamCodes[1 - GameState.homeSide], 154, 49 + fontLineGaps[0] - 3 - 2, 0, 1, 0);
                    } else {
                        drawCrest(graphics, awayIcon, 121, 48, 0, false, true);
                        drawText(graphics, teamCodes[awayIcon], 154, 49 + fontLineGaps[0] - 3 - 1, 0, 1, 0);
                    }
                    drawText(graphics, new StringBuffer().append("")
                            .append(playerAtHome ? GameState.playerSeat.goals : GameState.opponentSeat.goals).append(" ").append(getString(392))
                            .append(" ").append(playerAtHome ? GameState.opponentSeat.goals : GameState.playerSeat.goals).toString(), 88, 48, 0, 1,
                            0);
                    int rows;
                    // Event rows come first and statistic rows follow them; shootOutMode removes ten rows
                    // from the total.
                    if (matchPeriod == 100) {
                        rows = 10;
                    } else if (GameState.playerSeat.goals + GameState.opponentSeat.goals > 100) {
                        rows = 110;
                    } else {
                        rows = 10 + goalEventCount;
                    }
                    if (shootOutMode) {
                        rows -= 10;
                    }
                    int events = goalEventCount;
                    if (--listScrollY + rows * 13 < 78) {
                        listScrollY = 176 - fontLineHeights[0] - 2;
                    }
                    // Event rows come first, then one row per statistic.
                    for (int i = 0; i < rows; i++) {
                        int stat = i - events;
                        if (listScrollY + i * 13 >= 86 && listScrollY + i * 13 <= 176 - fontLineHeights[0] - 2) {
                            // For event rows stat is negative, and this label is replaced below.
                            String line = getString(stat + 225);
                            // Each event takes six bytes of goalEvents. Byte 1 selects the name, byte 2
                            // the side and byte 3 the time, and byte 0 is compared with byte 2.
                            byte side = goalEvents[i * 6 + 2];
                            if (i < events) {
                                line = "";
                                if (goalEvents[i * 6 + 2] == 0) {
                                    for (int k = 0; k < 16; k++) {
                                        // For side 0 the name is found by matching byte 1 against byte 8 of
                                        // each 12-byte data record. When none of the 16 records match, the
                                        // name stays empty.
                                        if (goalEvents[i * 6 + 1] == playerAttributes[0 + k * 12 + 8]) {
                                            line = new StringBuffer().append(line).append(squadNames[0][k]).append(" ").toString();
                                            break;
                                        }
                                    }
                                } else {
                                    line = new StringBuffer().append(line).append(squadNames[1][goalEvents[i * 6 + 1]]).append(" ")
                                            .toString();
                                }
                                // When bytes 0 and 2 differ, string 377 is appended and the line moves to
                                // the away side if playerAtHome is set, or to the home side otherwise.
                                if (goalEvents[i * 6] != goalEvents[i * 6 + 2]) {
                                    if (playerAtHome) {
                                        side = (byte) GameState.awaySide;
                                    } else {
                                        side = (byte) GameState.homeSide;
                                    }
                                    line = new StringBuffer().append(line).append(getString(377)).toString();
                                }
                                // A byte 3 value of -1 prints 120' followed by string 179, -2 prints no
                                // time, and any other value prints as a number followed by an apostrophe.
                                if (goalEvents[i * 6 + 3] == -1) {
                                    line = new StringBuffer().append(line).append(" 120' ").append(getString(179)).toString();
                                } else if (goalEvents[i * 6 + 3] != -2) {
                                    line = new StringBuffer().append(line).append(" ").append(goalEvents[i * 6 + 3]).append("'")
                                            .toString();
                                }
                            }
                            if (i > events - 1) {
                                int homeValue = matchStats[GameState.homeSide][stat];
                                int awayValue = matchStats[GameState.awaySide][stat];
                                // Statistic 1 is never shown below the team's score.
                                if (stat == 1) {
                                    if (homeValue < GameState.teams[GameState.homeSide].goals) {
                                        homeValue = GameState.teams[GameState.homeSide].goals;
                                    }
                                    if (awayValue < GameState.teams[1 - GameState.homeSide].goals) {
                                        awayValue = GameState.teams[1 - GameState.homeSide].goals;
                                    }
                                }
                                // Statistics 8 and 9 become percentages of the statistic two places later.
                                // The result is 0 when that divisor is 0 and is capped at 100; 7 of 10
                                // shows 70%.
                                if (stat == 8 || stat == 9) {
                                    homeValue = matchStats[GameState.homeSide][stat + 2] == 0 ? 0
                                            : 100 * matchStats[GameState.homeSide][stat] / matchStats[GameState.homeSide][stat + 2];
                                    awayValue = matchStats[GameState.awaySide][stat + 2] == 0 ? 0
                                            : 100 * matchStats[GameState.awaySide][stat] / matchStats[GameState.awaySide][stat + 2];
                                    if (homeValue > 100) {
                                        homeValue = 100;
                                    }
                                    if (awayValue > 100) {
                                        awayValue = 100;
                                    }
                                }
                                // The larger of the two values is drawn with style 2, and statistics above
                                // 7 get a percent sign.
                                drawText(graphics, new StringBuffer().append("").append(homeValue).append(stat > 7 ? '%' : ' ')
                                        .toString(), 13, listScrollY + i * 13, 0, 0, homeValue > awayValue ? 2 : 0);
                                drawText(graphics, new StringBuffer().append("").append(awayValue).append(stat > 7 ? '%' : ' ')
                                        .toString(), 163, listScrollY + i * 13, 0, 2, homeValue < awayValue ? 2 : 0);
                            }
                            if (i < events) {
                                drawText(graphics, line, side == GameState.homeSide ? 13 : 163, listScrollY + i * 13, 0,
                                        side == GameState.homeSide ? 0 : 2, 0);
                            } else {
                                drawText(graphics, line, 88, listScrollY + i * 13, 0, 1, 0);
                            }
                        }
                    }
                }
                if (matchPeriod != 1) {
                    drawLocalizedTextPanel(helpIndex != -1 ? helpIndex : 14, 0, 205, 14082020);
                    if (competitionType == 1 || competitionType == 2 || competitionType == 0 && !shootOutMode && gameMode == 0) {
                        drawText(graphics, new StringBuffer().append(getString(717)).append(" ").append(matchCoinReward).append(" ")
                                .append(getString(716)).toString(), 88, 192, 0, 1, 0);
                    }
                }
                drawTitleAndSoftKeys(8, false, true);
                needsRedraw = false;
                handleMenuInput();
                break;
            case 107:
                redrawAllTiles = true;
                // Starting replayPosition at replayStart makes the state 50 bar begin empty, because barWidthNow
                // is then 0.
                replayPosition = replayStart;
                changeState(50);
                break;
            case 110:
                handleMenuInput();
                // skipContinuePaint drops the drawing for one paint, after handleMenuInput has already run.
                if (skipContinuePaint) {
                    skipContinuePaint = false;
                    break;
                }
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    if (needsRedraw) {
                        drawFramedRect(7, 110, 162, 83, 16777215, true);
                        // Without a result, or with a negative currentRound, the screen offers one item and
                        // the cursor is held at row 0.
                        if (!competitionSaveLoaded || currentRound < 0) {
                            cellY = 0;
                        }
                        if (cellY == 0 && !hideContinueText) {
                            if (competitionSaveLoaded && currentRound >= 0) {
                                // competitionVariant below 3 picks 214, otherwise 216; the odd ids 215 and 217
                                // are used in the branch below.
                                drawLocalized(graphics, 214 + ((competitionVariant < 3 ? 0 : 1) << 1), 88, 120, 1, 0);
                                drawLocalized(graphics, 218, 88, 138, 1, 0);
                                drawWrapped(wrapText(getString(219), 142), 88, 156, 11, 1, -1);
                            } else {
                                drawLocalized(graphics, 214 + ((competitionVariant < 3 ? 0 : 1) << 1), 88, 138, 1, 0);
                            }
                        } else if (!hideContinueText) {
                            if (competitionSaveLoaded && currentRound >= 0) {
                                drawCrest(graphics, slotTeams[iconIndices[0]], 80, 129 + fontLineHeights[0] - fontLineGaps[0] - 12 + 11, 0,
                                        false, true);
                                loadTeam(0, slotTeams[iconIndices[0]], 0);
                                drawText(graphics, sideTeamNames[0], 88, 160, 0, 1, 0);
                            } else {
                                drawWrapped(wrapText(getString(215 + ((competitionVariant < 3 ? 0 : 1) << 1)), 142), 88, 138, 11, 1,
                                        -1);
                            }
                        } else {
                            hideContinueText = false;
                        }
                    }
                    if (competitionSaveLoaded && currentRound >= 0) {
                        menuItems = new int[]{161, 162};
                    } else {
                        menuItems = new int[]{161};
                    }
                    drawMenuItems(graphics, 88, 50, competitionSaveLoaded && currentRound >= 0 ? 2 : 1, cellY, menuItems);
                    drawTitleAndSoftKeys(64 + competitionVariant, true, currentRound != -1 && competitionSaveLoaded || cellY == 0);
                    break;
                }
                skipPaint = false;
                break;
            case 111:
            case 122:
                handleMenuInput();
                break;
            case 112:
                drawBackground();
                drawFramedRect(5, 51, 166, 113, 16777215, true);
                bannerTick++;
                fillBottomBar();
                drawTitleAndSoftKeys(200, false, true);
                drawWrapped(wrapText(new StringBuffer().append(getString(403)).append(getString(64 + competitionVariant))
                        .append(getString(404)).toString(), 166), 88, 70, 20, 1, -1);
                handleMenuInput();
                break;
            case 113:
                prepareScreen(false);
                drawBackground();
                drawWinnerScreen();
                if (bannerTick < 55) {
                    drawTitleAndSoftKeys(438, false, true);
                } else {
                    // trophyMusicPending is cleared only once audioIndex reads 6 after the call, so track 6
                    // is requested again on every paint until then.
                    if (trophyMusicPending) {
                        playTrack(6);
                        if (audioIndex == 6) {
                            trophyMusicPending = false;
                        }
                    }
                    drawTitleAndSoftKeys(38, false, true);
                }
                needsRedraw = false;
                handleMenuInput();
                break;
            case 114:
            case 126:
                prepareScreen(false);
                drawBackground();
                helpIndex = -1;
                if (tableView > 0 && (currentRound > 0 || secondLeg)) {
                    drawRankingTable();
                } else if (currentRound >= 3 && competitionType != 2 && screenState != 126) {
                    drawBracket();
                } else {
                    drawStandings();
                    if (isPressed(8448)) {
                        playTrack(9);
                    }
                }
                if (currentRound > 0 || secondLeg) {
                    drawTextPanel(new StringBuffer().append(getString(259)).append(" - ").append(getString(14)).append(" ")
                            .append(helpIndex != -1 ? getString(helpIndex) : "").toString(), 0, 205, 14082020);
                }
                drawTitleAndSoftKeys(5 + (competitionVariant <= 2 ? 0 : 1), screenState != 126, true);
                needsRedraw = false;
                handleMenuInput();
                break;
            case 115:
                prepareScreen(false);
                drawBackground();
                drawFixtures();
                drawTitleAndSoftKeys(8, false, true);
                needsRedraw = false;
                handleMenuInput();
                break;
            case 116:
                prepareScreen(false);
                drawBackground();
                drawFixtures();
                drawTitleAndSoftKeys(5 + (competitionVariant <= 2 ? 0 : 1), true, true);
                needsRedraw = false;
                handleMenuInput();
                break;
            case 119:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    drawScrollingTextFor(278);
                    drawLocalizedTextPanel(728, 0, 205, 14476778);
                    drawTitleAndSoftKeys(38, true, false);
                    drawArrows(88, 115, 68, 0, 0);
                    needsRedraw = false;
                } else {
                    skipPaint = false;
                }
                if (screenState != 124 && stateFrames - lastActionFrame <= 2) {
                    needsRedraw = true;
                    redrawBackground = true;
                }
                break;
            case 120:
                flagAi = isLoaded;
                if (previousScreen == 101 && needsRedraw) {
                    packGameSave();
                }
                handleMenuInput();
                if (!skipPaint) {
                    if (redrawBackground) {
                        prepareScreen(matchPaused);
                        drawCornerImages();
                        drawBackground();
                        redrawBackground = false;
                    }
                    boolean inMatch = !(gameMode != 2 && gameMode != 6 && !shootOutMode);
                    int count;
                    // count is 8 when matchPaused is false; otherwise it is 5, or 3 inside a match.
                    // Ids start at 70, or at 72 inside a match.
                    menuItems = new int[count = matchPaused ? inMatch ? 3 : 5 : 8];
                    for (int i = 0; i < count; i++) {
                        menuItems[i] = i + 70 + (inMatch ? 2 : 0);
                    }
                    // With 8 rows the panel top is 36; with 3 rows it is 76.
                    int top = 110 - (count << 3) - 10;
                    drawFramedRect(2, top, 172, count * 18 + 6, 16777215, true);
                    for (int i = 0; i < count; i++) {
                        lineY = top + 7 + i * 18;
                        if (i == cellY) {
                            graphics.setColor(15639816);
                            graphics.fillRect(5, lineY - 2, 166, 16);
                        } else if (i % 2 < 1) {
                            graphics.setColor(13553358);
                            graphics.fillRect(5, lineY - 2, 166, 16);
                        }
                        if (i < (inMatch ? 2 : 4) && i == cellY) {
                            drawArrows(119, lineY + 1, 27, 1, 1);
                        }
                        lineY += 6;
                        drawLocalized(graphics, menuItems[i], 6, lineY, 8, 0);
                        if (i < (inMatch ? 2 : 4)) {
                            // Inside a match the first two rows map to musicOn and soundEffectsOn. Outside a
                            // match, rows 0 to 3 map to flagAi, showMinimap, musicOn and
                            // soundEffectsOn. String 211 shows a set option and 212 an unset one.
                            boolean enabled = i == 0 && (inMatch ? musicOn : flagAi)
                                    || i == 1 && (inMatch ? soundEffectsOn : showMinimap) || i == 2 && musicOn
                                    || i == 3 && soundEffectsOn;
                            drawLocalized(graphics, 211 + (enabled ? 0 : 1), 118, lineY, 9, 0);
                        }
                    }
                    if (needsRedraw) {
                        // The right soft key is enabled only on rows below the toggles.
                        drawTitleAndSoftKeys(35, true, cellY >= (inMatch ? 2 : 4));
                    }
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 121:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(matchPaused);
                    drawBackground();
                    drawHeading(getString(297));
                    drawLocalizedTextPanel(728, 0, 205, 14476778);
                    drawScrollingTextFor(297);
                    drawTitleAndSoftKeys(74, true, false);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 123:
                scrollSpeed = 2;
                prepareScreen(false);
                drawBackground();
                if (needsRedraw) {
                    drawFramedRect(2, 29, 172, (!newLeagueStarted && !newCompetition ? 140 : 144) + 22, 16777215, true);
                    if (!newLeagueStarted && !newCompetition) {
                        drawWrappedText(wrapText(getString(268 + bannerTextOffset), 168), 89, 72, fontLineHeights[0], 1, 0, -1);
                    } else {
                        // The wrapped text is built once while rewrapBannerText is set and reused on later
                        // paints. competitionVariant 4 uses the same offset as 3.
                        if (rewrapBannerText) {
                            cachedText = wrapText(getString(268 + bannerTextOffset + (competitionVariant == 4 ? competitionVariant - 1 : competitionVariant)),
                                    163);
                            rewrapBannerText = false;
                        }
                        drawScrollingText(cachedText);
                    }
                }
                drawTitleAndSoftKeys(265 + (!newLeagueStarted && !newCompetition ? 0 : 1), true, true);
                needsRedraw = false;
                if (isPressed(8448)) {
                    playTrack(9);
                    changeState(!newLeagueStarted && !newCompetition ? 122 : 102);
                    break;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    // backScreen is passed on as a state id.
                    changeState(backScreen);
                }
                break;
            case 124:
                needsRedraw = true;
                redrawBackground = true;
                handleMenuInput();
                if (quitDeclined) {
                    quitDeclined = false;
                    redrawBackground = true;
                    break;
                }
                if (!skipPaint) {
                    if (needsRedraw && (previousScreen != 3 || redrawBackground)) {
                        drawCornerImages();
                        drawBackground();
                    }
                    menuItems = new int[]{197, 198};
                    if (quitConfirmed && quitQuestion == 0) {
                        // bgImage is drawn at every second row of the 220-pixel screen, which makes 110
                        // draws.
                        for (int y = 0; y < 220; y += 2) {
                            graphics.drawImage(bgImage, 0, y, 0);
                        }
                        drawFramedRect(18, 92, 139, 36, 16777215, true);
                        drawLocalized(graphics, 279, 88, 136, 9, 0);
                        drawGradientBar(0, 115, 176, 0, 30);
                    } else {
                        drawMenuItems(graphics, 88, 80, 2, cellY, menuItems);
                        // String 160 replaces 157 + quitQuestion only inside a match with quitQuestion 0.
                        drawCenteredMessage(gameMode != 2 && gameMode != 6 || quitQuestion != 0
                                ? new StringBuffer().append(getString(157 + quitQuestion)).append("?").toString()
                                : new StringBuffer().append(getString(160)).append("?").toString());
                    }
                } else {
                    skipPaint = false;
                }
                needsRedraw = false;
                if (screenState != 124 && stateFrames - lastActionFrame <= 2) {
                    needsRedraw = true;
                    redrawBackground = true;
                }
                break;
            case 129:
                handleMenuInput();
                if (!skipPaint) {
                    // A competitionChoice other than 0 or 1 keeps the previous menuItems.
                    switch (competitionChoice) {
                        case 0:
                            menuItems = new int[]{64, 66};
                            break;
                        case 1:
                            menuItems = new int[]{67, 68};
                            break;
                    }
                    prepareScreen(false);
                    drawBackground();
                    drawMenuItems(graphics, 88, 73, menuItems.length, cellY, menuItems);
                    drawTitleAndSoftKeys(31 + competitionChoice, true, true);
                    break;
                }
                skipPaint = false;
                break;
            case 131:
                handleMenuInput();
                cellY = moveCursor(1, 16, cellY, 3, true);
                if (!skipPaint) {
                    prepareScreen(matchPaused);
                    drawBackground();
                    menuItems = new int[]{78, 79, 80};
                    drawMenuItems(graphics, 88, 73, 3, cellY, menuItems);
                    drawTitleAndSoftKeys(34, true, true);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 132:
            case 133: {
                // Keys are translated to KeyScreen codes in priority order, one per paint, with 0 when
                // none is pressed. A true result from handleKey returns to state 101.
                int key = 0;
                if (isPressed(8448)) {
                    key = 25;
                } else if (isPressed(1)) {
                    key = 21;
                } else if (isPressed(16)) {
                    key = 32;
                } else if (isPressed(64)) {
                    key = 23;
                } else if (isPressed(4)) {
                    key = 24;
                } else if (isPressed(4096)) {
                    key = 26;
                    menuMusicPending = true;
                }
                if (KeyScreen.handleKey(key)) {
                    skipPaint = false;
                    nextState = 101;
                    setState(5);
                    changeState(101);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                }
                KeyScreen.paint(graphics);
                break;
            }
            case 139:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    drawBackdrop();
                    menuItems = new int[]{197, 198};
                    drawMenuItems(graphics, 88, 80, 2, cellY, menuItems);
                    int softKey = 427;
                    if (previousScreen == 231) {
                        softKey = purchaseTextId;
                    }
                    drawTitleAndSoftKeys(softKey, false, true);
                    drawFramedRect(7, 138, 162, 55, 16777215, true);
                    if (backScreen == 110 && previousScreen != 3) {
                        drawWrapped(wrapText(getString(219), 142), 88, 158, 11, 1, -1);
                    } else if (previousScreen == 231) {
                        drawWrapped(wrapText(getString(703), 142), 88, 158, 11, 1, -1);
                    } else if (previousScreen == 3) {
                        drawWrapped(wrapText(getString(426), 142), 88, 158, 11, 1, -1);
                    } else {
                        drawWrapped(wrapText(getString(425), 142), 88, 158, 11, 1, -1);
                    }
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 230:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    menuItems = new int[]{700, 701};
                    drawMenuItems(graphics, 88, 68, menuItems.length, cellY, menuItems);
                    drawTitleAndSoftKeys(75, true, true);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
            case 231:
                if (noFundsNotice) {
                    drawFramedRect(1, 81, 174, 55, 16777215, true);
                    drawWrapped(getString(704), 88, 96, 11, 1, -1);
                    handleMenuInput();
                }
                // While the notice is shown, the rest of the screen is drawn only on a paint where
                // redrawTitleAndKeys was set, and that flag is then consumed.
                if (noFundsNotice && !redrawTitleAndKeys) {
                    break;
                }
                if (redrawTitleAndKeys) {
                    redrawTitleAndKeys = false;
                }
                flagAi = isLoaded;
                if (previousScreen == 101 && needsRedraw) {
                    packGameSave();
                }
                handleMenuInput();
                if (!skipPaint) {
                    if (redrawBackground || previousScreen != 3) {
                        prepareScreen(matchPaused);
                        drawCornerImages();
                        drawBackground();
                    }
                    fillBottomBar();
                    // The nine shop rows use ids 43 to 51 both for names and for icons.
                    menuItems = new int[9];
                    for (int i = 0; i < 9; i++) {
                        menuItems[i] = i + 43;
                    }
                    drawFramedRect(2, 29, 172, 172, 16777215, true);
                    for (int i = 0; i < 9; i++) {
                        lineY = 36 + i * 18;
                        if (i == cellY) {
                            graphics.setColor(15639816);
                            graphics.fillRect(5, lineY - 2, 166, 16);
                        } else if (i % 2 < 1) {
                            graphics.setColor(13553358);
                            graphics.setClip(0, 0, 176, 220);
                            graphics.fillRect(5, lineY - 2, 166, 16);
                        }
                        lineY += 6;
                        drawText(graphics, teamCodes[menuItems[i]], 36, lineY, 0, 8, 0);
                        drawCrest(graphics, menuItems[i], 6, lineY - 5, 0, false, true);
                        // Bit i of unlockMask decides whether row i shows the price text or string 702.
                        // The right soft key follows the bit of the selected row.
                        if ((unlockMask & 1 << i) != 0) {
                            Actor.uiActor.sprite.drawAnimFrame(graphics, 74, 0, 66, lineY - 6);
                            drawText(graphics, new StringBuffer().append("3000 ").append(getString(716)).toString(), 82, lineY, 0,
                                    8, 0);
                        } else {
                            drawLocalized(graphics, 702, 86, lineY, 8, 0);
                        }
                    }
                    drawCounter();
                    if (!noFundsNotice && (unlockMask & 1 << cellY) != 0) {
                        drawTitleAndSoftKeys(701, true, true);
                    } else {
                        drawTitleAndSoftKeys(701, true, false);
                    }
                    needsRedraw = false;
                    drawText(graphics, new StringBuffer().append(getString(716)).append(" : ").toString(), 50, 213, 0, 8, 0);
                    break;
                }
                skipPaint = false;
                break;
            case 232:
                if (redrawBackground || previousScreen != 3) {
                    prepareScreen(matchPaused);
                    drawCornerImages();
                    drawBackground();
                }
                menuItems = new int[8];
                for (int i = 0; i < 8; i++) {
                    menuItems[i] = i + 706;
                }
                drawFramedRect(2, 44, 172, 148, 16777215, true);
                for (int i = 0; i < 8; i++) {
                    lineY = 51 + i * 18;
                    if (i == cellY) {
                        graphics.setColor(15639816);
                        graphics.setClip(0, 0, 176, 220);
                        graphics.fillRect(5, lineY - 2, 166, 16);
                    } else if (i % 2 < 1) {
                        graphics.setColor(13553358);
                        graphics.setClip(0, 0, 176, 220);
                        graphics.fillRect(5, lineY - 2, 166, 16);
                    }
                    lineY += 6;
                    // Frame 74 is drawn on rows whose achievements entry is not 1.
                    if (achievements[i] != 1) {
                        Actor.uiActor.sprite.drawAnimFrame(graphics, 74, 0, 6, lineY - 6);
                    }
                    // Long titles of the selected row scroll inside the row.
                    if (i == cellY && stringLength(getString(menuItems[i])) > 30) {
                        // The clip keeps the scrolling title inside its row band.
                        graphics.setClip(5, lineY - 2 - 8, 166, 16);
                        drawLocalizedTextPanel(menuItems[i], 19, lineY, 0);
                    } else {
                        graphics.setClip(5, lineY - 2 - 8, 166, 16);
                        drawLocalized(graphics, menuItems[i], 20, lineY, 8, 0);
                    }
                }
                drawTitleAndSoftKeys(700, true, false);
                needsRedraw = false;
                handleMenuInput();
                break;
            case 2012:
                handleMenuInput();
                if (!skipPaint) {
                    prepareScreen(false);
                    drawBackground();
                    menuItems = new int[]{31, 32, 34, 33};
                    drawMenuItems(graphics, 88, 50, menuItems.length, cellY, menuItems);
                    drawTitleAndSoftKeys(41, true, true);
                    needsRedraw = false;
                    break;
                }
                skipPaint = false;
                break;
        }

        // screenTicks drives all the blink and animation timing and advances once per paint. The
        // early return in state 3 skips this increment.
        ++screenTicks;
    }

    /**
     * Draws gold, preceded by a space, at x 103, y 207.
     */
    private static void drawCounter() {
        drawText(graphics, " " + gold, 103, 207, 0, 0, 0);
    }

    // Handles key input for the current menu screen.
    private static void handleMenuInput() {
        switch (screenState) {
            case 15:
                if (isPressed(8448)) {
                    // Row 0 turns both music and sound on, and any other row turns both off.
                    soundEffectsOn = musicOn = cellY == 0;
                    changeState(101);
                    return;
                }
                break;
            case 51:
                if (isPressed(4096)) {
                    playTrack(9);
                    if (suspendedStarterNotice) {
                        suspendedStarterNotice = false;
                    } else {
                        skipPaint = true;
                        redrawBackground = true;
                        changeState(matchPaused ? 3 : 105);
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        markedRow = -1;
                        lineupFirstRow = 0;
                        lineupCursorHidden = false;
                        playerInfoPage = 0;
                    }
                } else if (hasPressed() && !isPressed(256) && lineupCursorHidden && !matchPaused) {
                    lineupCursorHidden = false;
                    cellY = 0;
                    needsRedraw = true;
                } else if (isPressed(16) && !suspendedStarterNotice) {
                    playTrack(10);
                    // The lineup has 16 rows with 10 visible, so lineupFirstRow runs 0..6. For
                    // example, at cursor 9 with scroll 0 the view moves to 1 and the cursor to 10.
                    // At cursor 15 with scroll 6 both wrap to 0.
                    if (cellY == lineupFirstRow + 10 - 1) {
                        if (lineupFirstRow == 6) {
                            lineupFirstRow = 0;
                        } else {
                            lineupFirstRow++;
                        }
                    }
                    cellY = wrapIndex(++cellY, 16);
                    nameScrollX = 64;
                    needsRedraw = true;
                } else if (isPressed(1) && !suspendedStarterNotice) {
                    playTrack(10);
                    // This mirrors the downward move. At the top visible row with scroll 0, the
                    // view jumps to 6 while the cursor wraps to 15.
                    if (cellY == lineupFirstRow) {
                        if (lineupFirstRow == 0) {
                            lineupFirstRow = 6;
                        } else {
                            lineupFirstRow--;
                        }
                    }
                    cellY = wrapIndex(--cellY, 16);
                    nameScrollX = 64;
                    needsRedraw = true;
                } else if (isPressed(64) && !suspendedStarterNotice) {
                    playTrack(10);
                    // Adding 2 modulo 3 steps back one view without a negative remainder, for
                    // example 0 to 2 and 2 to 1.
                    playerInfoPage = (playerInfoPage + 2) % 3;
                    needsRedraw = true;
                } else if (isPressed(4) && !suspendedStarterNotice) {
                    playTrack(10);
                    playerInfoPage = (playerInfoPage + 1) % 3;
                    needsRedraw = true;
                }
                // && binds before ||. Mask 8192 counts only outside the in-game menu, and mask 256
                // only while no swap warning is shown.
                if (isPressed(8192) && !matchPaused || isPressed(256) && !suspendedStarterNotice) {
                    if (!suspendedStarterNotice) {
                        playTrack(9);
                    }
                    if (isPressed(256) && (!lineupCursorHidden || matchPaused)) {
                        // && binds before ||. Entries whose lineup value is 16 or more can never
                        // be picked. In the in-game menu, bench rows (cursor 11 and up) with
                        // benchSuspended 1 are refused too. The break leaves the switch, so the mask
                        // 512 check at the end is skipped as well.
                        if (matchPaused && cellY >= 11 && benchSuspended[cellY - 11] == 1 || lineupLinks[cellY] >= 16) {
                            break;
                        }
                        if (markedRow == -1) {
                            markedRow = cellY;
                        } else if (markedRow != cellY) {
                            trySwapSlots(markedRow, cellY);
                            int firstIsKeeper;
                            if (markedRow < 11) {
                                firstIsKeeper = GameState.teams[0].units[markedRow].position == 0 ? 1 : 0;
                            } else {
                                firstIsKeeper = (playerAttributes[0 + markedRow * 12 + 7] & 7) == 0 ? 1 : 0;
                            }
                            int secondIsOutfield = 1;
                            if (cellY >= 11) {
                                secondIsOutfield = (playerAttributes[0 + cellY * 12 + 7] & 7) != 0 ? 1 : 0;
                            }
                            // The swap has already happened here. Card bookkeeping and clearing
                            // markedRow go on only when both slots are role 0, or neither is.
                            // Otherwise the method returns with markedRow still set. Bench
                            // roles come from byte 7 of each 12-byte playerAttributes record, low 3
                            // bits.
                            if (firstIsKeeper != 0) {
                                if (secondIsOutfield != 0) {
                                    return;
                                }
                            } else if (secondIsOutfield == 0) {
                                return;
                            }
                            // Outside the in-game menu in competitions 1 and 2, the card mark
                            // follows the player across the swap. A starter with cardState 2 hands
                            // it to the bench slot as benchSuspended 1. A marked bench slot hands it
                            // back to the starter as cardState 2.
                            if ((competitionType == 1 || competitionType == 2) && !matchPaused) {
                                if (markedRow < 11) {
                                    if (cellY >= 11) {
                                        if (GameState.playerSeat.units[markedRow].cardState == 2) {
                                            benchSuspended[cellY - 11] = 1;
                                            GameState.playerSeat.units[markedRow].cardState = 0;
                                        } else if (benchSuspended[cellY - 11] == 1) {
                                            benchSuspended[cellY - 11] = 0;
                                            GameState.playerSeat.units[markedRow].cardState = 2;
                                        }
                                    }
                                } else if (markedRow >= 11 && cellY < 11) {
                                    if (GameState.playerSeat.units[cellY].cardState == 2) {
                                        benchSuspended[markedRow - 11] = 1;
                                        GameState.playerSeat.units[cellY].cardState = 0;
                                    } else if (benchSuspended[markedRow - 11] == 1) {
                                        benchSuspended[markedRow - 11] = 0;
                                        GameState.playerSeat.units[cellY].cardState = 2;
                                    }
                                }
                            }
                            markedRow = -1;
                        } else if (markedRow == cellY) {
                            markedRow = -1;
                            needsRedraw = true;
                        }
                        needsRedraw = true;
                    } else if (!(suspendedStarterNotice = hasSuspendedStarter() && !matchPaused && (competitionType == 1 || competitionType == 2))) {
                        gameMode = 0;
                        markedRow = -1;
                        lineupFirstRow = 0;
                        if (competitionVariant == 2 && currentRound >= 3 && !secondLeg) {
                            for (int row = 0; row < teamCount / 4; row++) {
                                for (int col = 0; col < 4; col++) {
                                    // Columns 5 and 6 of teamStandings are cleared for every team, in
                                    // teamCount / 4 blocks of four, for example 32 rows for 32
                                    // teams.
                                    teamStandings[(row << 2) + col][5] = 0;
                                    teamStandings[(row << 2) + col][6] = 0;
                                }
                            }
                        }
                        setState(6);
                        playerInfoPage = 0;
                    }
                }
                if (isPressed(512) && markedRow > 0) {
                    markedRow = -1;
                    needsRedraw = true;
                    return;
                }
                break;
            case 101:
                backScreen = 101;
                if (isPressed(16) && !skipPaint) {
                    if (showExtraFeatureItem) {
                        if (cellY < 4) {
                            playTrack(10);
                        }
                    } else if (showFeatureItem) {
                        if (cellY < 3) {
                            playTrack(10);
                        }
                    } else if (cellY < 2) {
                        playTrack(10);
                    }
                    redrawMenuItems = true;
                    int visible = 0;
                    int scrollEnd = menuFirstRow;
                    int offset = 0;
                    // This counts forward from menuFirstRow over the five items, skipping item 3
                    // unless showFeatureItem and item 4 unless showExtraFeatureItem. It stops after four
                    // visible ones, so scrollEnd is one past the last visible row. With all items
                    // shown and menuFirstRow 0, scrollEnd is 4.
                    while (visible < 4) {
                        if ((showFeatureItem || offset + menuFirstRow != 3) && (showExtraFeatureItem || offset + menuFirstRow != 4)) {
                            visible++;
                        }
                        scrollEnd++;
                        offset++;
                    }
                    needsRedraw = true;
                    // Leaving the last item (4 with the portal item, otherwise 3) wraps to the
                    // top, so the scroll resets there.
                    if (cellY == 5 - (showExtraFeatureItem ? 1 : 2)) {
                        menuFirstRow = 0;
                    } else if (scrollEnd == cellY + 1) {
                        menuFirstRow++;
                    }
                    // There are 5 items with both extras, 4 with only showFeatureItem, and 3
                    // otherwise. The checks below step off hidden indexes 3 and 4.
                    cellY = wrapIndex(++cellY, 5 - (showFeatureItem ? showExtraFeatureItem ? 0 : 1 : 2));
                    if (!showFeatureItem && cellY == 3) {
                        cellY--;
                        menuFirstRow = 0;
                    }
                    if (!showExtraFeatureItem && cellY == 4) {
                        cellY--;
                        menuFirstRow = 0;
                    }
                    return;
                }
                if (isPressed(1) && !skipPaint) {
                    if (cellY > 0) {
                        playTrack(10);
                    }
                    redrawMenuItems = true;
                    int visible = 4;
                    int scrollStart = 5;
                    int offset = 4;
                    while (visible > 0) {
                        if ((showFeatureItem || offset + menuFirstRow != 3) && (showExtraFeatureItem || offset + menuFirstRow != 4)) {
                            visible--;
                        }
                        scrollStart--;
                        offset--;
                    }
                    needsRedraw = true;
                    if (cellY == 0 && scrollStart > 0) {
                        menuFirstRow = scrollStart;
                    } else if (menuFirstRow > 0 && cellY < (!showExtraFeatureItem ? !showFeatureItem ? 2 : 3 : 4)) {
                        menuFirstRow--;
                    }
                    // The wrap covers all five items, then steps off hidden index 4 before index
                    // 3. When both are hidden, 4 therefore falls through 3 to 2.
                    cellY = wrapIndex(--cellY, 5);
                    if (!showExtraFeatureItem && cellY == 4) {
                        cellY--;
                    }
                    if (!showFeatureItem && cellY == 3) {
                        cellY--;
                    }
                    return;
                }
                // quitQuestion 1 makes state 124 call quit() on confirm instead of resetting to
                // defaults.
                if (isPressed(4096) && !skipPaint) {
                    playTrack(9);
                    quitQuestion = 1;
                    changeState(124);
                    skipPaint = false;
                    menuFirstRow = 0;
                    return;
                }
                if (isPressed(8448) && !skipPaint) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    playerAtHome = true;
                    needsRedraw = true;
                    if (cellY == 0) {
                        cursorCol = 15;
                        pageStartCol = 8;
                        cursorRow = 1;
                        changeState(103);
                        competitionType = 0;
                        matchEntry = 1;
                        competitionVariant = -1;
                        return;
                    }
                    if (cellY == 1) {
                        changeState(2012);
                        return;
                    }
                    if (cellY == 2) {
                        changeState(120);
                        menuFirstRow = 0;
                        return;
                    }
                    if (cellY == 3) {
                        // Resources and music are released before the external launch. Exceptions
                        // are ignored, so the launch and state change happen even if the release
                        // fails.
                        try {
                            freeResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            stopTrack();
                        } catch (Exception e1) {}
                        linkStoppedMusic = true;
                        syncGameSave(true);
                        changeState(132);
                        Launcher.start(getString(279));
                        menuFirstRow = 0;
                        return;
                    }
                    if (cellY == 4) {
                        try {
                            freeResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            stopTrack();
                        } catch (Exception e1) {}
                        changeState(133);
                        Launcher.startDefault();
                        menuFirstRow = 0;
                        cellY = 0;
                        return;
                    }
                }
                break;
            case 102:
                // The confirm key depends on the entry path. From state 120 (backScreen 120),
                // mask 4096 saves and returns there. Otherwise mask 8448 (bits 8192 and 256)
                // confirms.
                if (backScreen != 120 && isPressed(8448) || backScreen == 120 && isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    needsRedraw = true;
                    syncGameSave(true);
                    // Each option's top value stands for a random choice. Before play, ground 2,
                    // weather 3, light 2, crowd 3 and ball 5 are replaced by a random value from
                    // the lower range.
                    if (pitchStyle == 2) {
                        pitchStyle = randomRange(0, 1);
                    }
                    if (matchSettingRow3 == 3) {
                        matchSettingRow3 = randomRange(0, 2);
                    }
                    if (weatherSetting == 2 && (weatherSetting = randomRange(0, 1)) != 0 && pitchStyle == 2) {
                        pitchStyle = 1;
                    }
                    if (pitchStyle == 2) {
                        pitchStyle = randomRange(0, 1);
                    }
                    // kitCombo packs two kit flags in 0..3. Divided by 2 it gives the home kit,
                    // and modulo 2 the away kit. For example 3 puts both sides in kit 1, and 1
                    // changes only the away side.
                    loadTeam(0, iconIndices[0], kitCombo / 2);
                    loadTeam(1, iconIndices[1], kitCombo % 2);
                    if (backScreen == 120) {
                        defaultMatchLength = matchLengthIndex;
                        changeState(backScreen);
                        syncGameSave(true);
                        return;
                    }
                    if (competitionType == 0) {
                        tacticPreset = 2;
                        attackLevel = 5;
                        defenseLevel = 5;
                        changeState(105);
                    } else {
                        changeState(103);
                    }
                    if (netSpriteFrame == 3) {
                        netSpriteFrame = randomRange(0, 3);
                    }
                    if (matchSettingRow7 == 5) {
                        while ((matchSettingRow7 = randomRange(0, 4)) != 0) {}
                    }
                    // durations holds minutes, and this turns them into milliseconds. For example
                    // 5 gives 5 * 60 * 1000 = 300000.
                    levelTimeLimit = matchLengths[matchLengthIndex] * 60 * 1000;
                    if (competitionType == 0) {
                        shootOutAllowed = extraTimeAllowed = extraTimeSetting == 0;
                        return;
                    }
                    break;
                }
                if (isPressed(8192) && previousScreen == 120) {
                    break;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    needsRedraw = true;
                    if (backScreen == 120) {
                        defaultMatchLength = matchLengthIndex;
                        changeState(backScreen);
                        return;
                    }
                    changeState(competitionType == 0 ? 104 : 2012);
                    return;
                }
                if (isPressed(16)) {
                    return;
                }
                break;
            case 103:
                if (competitionType == 1 || competitionType == 2) {
                    if (isPressed(2048)) {
                        if (competitionVariant == 0) {
                            placeDefaultTeams(cellGrid[cursorRow][cursorCol], teamCount);
                        }
                        playTrack(9);
                        showSlotTable = !showSlotTable;
                        needsRedraw = true;
                        if (showSlotTable) {
                            bracketSlotPicked = false;
                            bracketPick = -1;
                            cellY = 0;
                            firstVisibleSlot = 0;
                            groupPosition = 0;
                        }
                    } else if (isPressed(8192) || isPressed(256) && competitionVariant == 0) {
                        playTrack(9);
                        skipPaint = true;
                        needsRedraw = true;
                        // The bracket is ready when every team is placed and the bracket is shown.
                        // With competitionVariant 0, a chosen player slot in bracket view is enough.
                        if (placedCount == teamCount && showSlotTable || playerSlot > -1 && competitionVariant == 0 && showSlotTable) {
                            iconIndices[0] = playerSlot;
                            changeState(competitionVariant > 2 ? 122 : 111);
                        } else {
                            jumpToPlayerGroup = true;
                            // The first confirm on an empty bracket drops the picked team into a
                            // random slot from 0 to teamCount - 1. That slot becomes the player's
                            // slot.
                            if (placedCount == 0 && showSlotTable && !bracketSlotPicked) {
                                playerSlot = randomRange(0, teamCount - 1);
                                slotTeams[playerSlot] = (byte) bracketPick;
                                placedCount++;
                            }
                            if (competitionVariant == 0) {
                                if (showSlotTable) {
                                    placeDefaultTeams(slotTeams[groupPosition + firstVisibleSlot], teamCount);
                                } else {
                                    placeDefaultTeams(cellGrid[cursorRow][cursorCol], teamCount);
                                }
                            } else {
                                fillEmptySlots(true, teamCount);
                            }
                            bracketPick = -1;
                            if (!showSlotTable) {
                                showSlotTable = true;
                                firstVisibleSlot = playerSlot;
                            }
                        }
                    }
                }
                // The navigation block below runs unless this is a pick press. A pick needs
                // competitionVariant other than 0, plus either mask 256 or mask 8192 in competition 0. Only
                // then does control fall through to the selection code after this block.
                if (!isPressed(256) && (!isPressed(8192) || competitionType != 0) || competitionVariant == 0) {
                    if (isPressed(4096)) {
                        playTrack(9);
                        skipPaint = true;
                        showSlotTable = false;
                        needsRedraw = true;
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        skipPaint = false;
                        if (quickMatch) {
                            changeState(101);
                            return;
                        }
                        if (pickingSide > 0) {
                            pickingSide--;
                            cursorRow = pickedCells[pickingSide << 1];
                            cursorCol = pickedCells[(pickingSide << 1) + 1];
                            loadTeam(pickingSide, cellGrid[cursorRow][cursorCol], 0);
                            return;
                        }
                        changeState(competitionType == 0 ? shootOutMode ? 2012 : 101 : 102);
                        return;
                    }
                    if (isPressed(85)) {
                        playTrack(10);
                        if (showSlotTable) {
                            if (competitionVariant <= 2) {
                                // When competitionVariant is 2 or less, the bracket is laid out in rows of
                                // four. firstVisibleSlot is the first cell of the selected row, for
                                // example row 3 gives cell 12.
                                firstVisibleSlot = (cellY = moveCursor(64, 4, cellY, teamCount >> 2, false)) << 2;
                                groupPosition = moveCursor(1, 16, groupPosition, 4, true);
                                return;
                            }
                            cellY = moveCursor(64, 4, cellY, 2, true);
                            if (isPressed(68)) {
                                // For competitionVariant above 2 there are two rows of teamCount / 2 cells.
                                // Changing rows keeps the column. For example, with 32 teams cell
                                // 5 in row 0 becomes cell 21 in row 1.
                                firstVisibleSlot = cellY * (teamCount >> 1) + firstVisibleSlot % (teamCount >> 1);
                            }
                            if (isPressed(1) && firstVisibleSlot == groupPosition + cellY * (teamCount >> 1)) {
                                if (--firstVisibleSlot < cellY * (teamCount >> 1)) {
                                    firstVisibleSlot = (cellY + 1) * (teamCount >> 1) - 1;
                                }
                            } else if (isPressed(16) && (firstVisibleSlot == groupPosition + cellY * (teamCount >> 1) - 3 || firstVisibleSlot == groupPosition + cellY * (teamCount >> 1) + 13)
                                    && ++firstVisibleSlot > (cellY + 1) * (teamCount >> 1) - 1) {
                                firstVisibleSlot = cellY * (teamCount >> 1);
                            }
                            groupPosition = moveCursor(1, 16, groupPosition, teamCount >> 1, true);
                            return;
                        }
                        if (pickingSide < 2) {
                            needsRedraw = true;
                            if (isPressed(16)) {
                                int filledRows = 0;
                                for (int i = 0; i < 4; i++) {
                                    if (cellGrid[pageStartRow + i][cursorCol] != -1) {
                                        filledRows++;
                                    }
                                }
                                // filledRows counts non-empty cells in this column within the
                                // four-row group. The cursor wraps inside them. With three filled,
                                // row group+2 steps to group+0.
                                if (++cursorRow - pageStartRow > filledRows - 1) {
                                    cursorRow = pageStartRow;
                                }
                                // Vertical moves inside columns 24 to 31 do not refresh the
                                // preview.
                                if (cellGrid[cursorRow][cursorCol] != -1 && (cursorCol < 24 || cursorCol > 31)) {
                                    pickRandomOpponent();
                                }
                            } else if (isPressed(1)) {
                                int filledRows = 0;
                                for (int i = 0; i < 4; i++) {
                                    if (cellGrid[pageStartRow + i][cursorCol] != -1) {
                                        filledRows++;
                                    }
                                }
                                if (--cursorRow - pageStartRow < 0) {
                                    cursorRow = pageStartRow + filledRows - 1;
                                }
                                if (cellGrid[cursorRow][cursorCol] != -1 && (cursorCol < 24 || cursorCol > 31)) {
                                    pickRandomOpponent();
                                }
                            } else if (isPressed(4)) {
                                // Moving right onto an empty cell in the page jumps to the next
                                // page, wrapping to colMin at or past colMax. The walk then
                                // goes left, and up a row at each page start, until it lands on a
                                // filled cell.
                                if (++cursorCol < pageStartCol + 8 && cellGrid[cursorRow][cursorCol] == -1) {
                                    if ((cursorCol = pageStartCol + 8) >= colMax) {
                                        cursorCol = colMin;
                                    }
                                    pageStartCol = cursorCol;
                                    while (cellGrid[cursorRow][cursorCol] == -1) {
                                        if ((--cursorCol + 1) % 8 == 0) {
                                            cursorCol++;
                                            cursorRow--;
                                        }
                                    }
                                } else if (cursorCol % 8 == 0) {
                                    if ((pageStartCol = cursorCol) > colMax) {
                                        pageStartCol = colMin;
                                        cursorCol = colMin;
                                    }
                                    while (cellGrid[cursorRow][cursorCol] == -1) {
                                        if ((--cursorCol + 1) % 8 == 0) {
                                            cursorCol++;
                                            cursorRow--;
                                        }
                                    }
                                }
                                if (cellGrid[cursorRow][cursorCol] != -1) {
                                    pickRandomOpponent();
                                }
                            } else if (isPressed(64)) {
                                // After the decrement, a column of the form 8k + 7 means the
                                // cursor crossed into the previous page. Below colMin the page
                                // wraps to the last one. The walk left then jumps to the page's
                                // last column (+8) and up a row at each page start.
                                if ((--cursorCol + 1) % 8 == 0) {
                                    if ((pageStartCol -= 8) < colMin) {
                                        pageStartCol = colMax - 8 + 1;
                                        cursorCol = colMax;
                                    }
                                    if (pageStartCol < 0) {
                                        pageStartCol = colMax - 8 + 1;
                                        cursorCol = colMax;
                                        while (cellGrid[cursorRow][cursorCol] == -1) {
                                            if ((--cursorCol + 1) % 8 == 0) {
                                                cursorCol += 8;
                                                cursorRow--;
                                            }
                                        }
                                    } else if (pageStartCol >= 0) {
                                        while (cellGrid[cursorRow][cursorCol] == -1) {
                                            if ((--cursorCol + 1) % 8 == 0) {
                                                cursorCol += 8;
                                                cursorRow--;
                                            }
                                        }
                                    }
                                }
                                // As a last resort, this scans left up to eight columns before the
                                // page, moving up a row and restarting from the same column each
                                // time.
                                if (cellGrid[cursorRow][cursorCol] == -1) {
                                    int startCol = cursorCol;
                                    while (cellGrid[cursorRow][cursorCol] == -1) {
                                        if (--cursorCol < pageStartCol - 8) {
                                            cursorCol = startCol;
                                            cursorRow--;
                                        }
                                    }
                                }
                                if (cellGrid[cursorRow][cursorCol] != -1) {
                                    pickRandomOpponent();
                                }
                            }
                            if (quickMatch) {
                                loadTeam(0, cellGrid[cursorRow][cursorCol], 0);
                                iconIndices[0] = cellGrid[cursorRow][cursorCol];
                                return;
                            }
                            loadTeam(pickingSide, cellGrid[cursorRow][cursorCol], 0);
                            iconIndices[pickingSide] = cellGrid[cursorRow][cursorCol];
                            return;
                        }
                        break;
                    }
                    if (isPressed(130)) {
                        if (competitionType == 0) {
                            tickerX = clipRight;
                            teamPagingUsed = true;
                        }
                        // Mask 130 covers bits 2 and 128. Paging needs more than 8 columns. Each
                        // page jump starts at row 0 and skips pages whose row-0 cell is empty or
                        // locked.
                        if (pickingSide < 2 && colMax - colMin > 7) {
                            needsRedraw = true;
                            if (isPressed(2)) {
                                if ((cursorCol = pageStartCol + 8) > colMax) {
                                    cursorCol = colMin;
                                }
                                cursorRow = 0;
                                while (cellGrid[cursorRow][cursorCol] == -1 || isTeamLocked(cellGrid[cursorRow][cursorCol])) {
                                    if ((cursorCol += 8) > colMax) {
                                        cursorCol = colMin;
                                    }
                                }
                            } else if (isPressed(128)) {
                                if ((cursorCol = pageStartCol - 8) < colMin) {
                                    cursorCol = colMax - 8 + 1;
                                }
                                cursorRow = 0;
                                while (cellGrid[cursorRow][cursorCol] == -1 || isTeamLocked(cellGrid[cursorRow][cursorCol])) {
                                    if ((cursorCol -= 8) < colMin) {
                                        cursorCol = colMax - 8;
                                    }
                                }
                            }
                            pageStartRow = cursorRow;
                            pageStartCol = cursorCol;
                            pickRandomOpponent();
                            if (quickMatch) {
                                loadTeam(0, cellGrid[cursorRow][cursorCol], 0);
                                iconIndices[0] = cellGrid[cursorRow][cursorCol];
                                return;
                            }
                            loadTeam(pickingSide, cellGrid[cursorRow][cursorCol], 0);
                            iconIndices[pickingSide] = cellGrid[cursorRow][cursorCol];
                            return;
                        }
                    }
                    break;
                }
                playTrack(9);
                skipPaint = true;
                if (!isTeamLocked(cellGrid[cursorRow][cursorCol])) {
                    needsRedraw = true;
                    if (quickMatch) {
                        quickMatch = true;
                        resetOptions();
                        gameMode = 0;
                        matchLengthIndex = defaultMatchLength;
                        levelTimeLimit = matchLengths[matchLengthIndex] * 60 * 1000;
                        extraTimeSetting = 1;
                        extraTimeAllowed = true;
                        shootOutAllowed = true;
                        pitchStyle = 0;
                        netSpriteFrame = 0;
                        matchSettingRow3 = 3;
                        weatherSetting = 0;
                        setState(6);
                        if (!allowsKitChoice(iconIndices[0], iconIndices[1])) {
                            kitCombo = 0;
                        }
                        loadTeam(0, competitionType == 0 ? iconIndices[0] : (int) slotTeams[iconIndices[0]], kitCombo / 2);
                        loadTeam(1, competitionType == 0 ? iconIndices[1] : (int) slotTeams[iconIndices[1]], kitCombo % 2);
                        return;
                    }
                    if (competitionType != 1 && competitionType != 2) {
                        if (!isTeamLocked(cellGrid[cursorRow][cursorCol])) {
                            // pickedCells keeps a row, column pair per side at 2s and 2s + 1.
                            // Stepping back with mask 4096 restores the previous side's cell from
                            // it.
                            pickedCells[pickingSide << 1] = cursorRow;
                            pickedCells[(pickingSide << 1) + 1] = cursorCol;
                            iconIndices[pickingSide] = cellGrid[cursorRow][cursorCol];
                            if (pickingSide == 0) {
                                if (gameMode != 2 && gameMode != 2) {
                                    pickingSide++;
                                    pageStartCol = cursorCol / 8 << 3;
                                    cursorRow = 2;
                                    cursorCol = 2;
                                    pageStartCol = 0;
                                    pickedCells[2] = cursorRow;
                                    pickedCells[3] = cursorCol;
                                    iconIndices[1] = cellGrid[cursorRow][cursorCol];
                                    loadTeam(pickingSide, iconIndices[1], 0);
                                    return;
                                }
                                break;
                            }
                            kitCombo = 1;
                            loadTeam(0, iconIndices[0], kitCombo / 2);
                            loadTeam(1, iconIndices[1], kitCombo % 2);
                            // Identical kitColors entries for both sides force the away side to
                            // kit 1 with the home side on kit 0. Here kitCombo is 1 either way.
                            if (kitColors[0] == kitColors[1]) {
                                kitCombo = 1;
                                loadTeam(1, iconIndices[1], 1);
                            }
                            changeState(104);
                            return;
                        }
                        break;
                    }
                    // Bracket cells are addressed as row * rowLength + column. For example, with
                    // rowLength 16, cursor 1 and groupPosition 3 give cell 19.
                    int rowLength = competitionVariant <= 2 ? 4 : teamCount >> 1;
                    if (showSlotTable) {
                        if (bracketPick == -1) {
                            bracketPick = cellY * rowLength + groupPosition;
                            bracketSlotPicked = true;
                        } else if (competitionType == 1) {
                            moveTeamToSlot((byte) bracketPick, (byte) (cellY * rowLength + groupPosition));
                        } else if (cellY == 0) {
                            moveTeamToSlot((byte) bracketPick, (byte) (cellY * rowLength + groupPosition));
                        }
                    } else {
                        showSlotTable = true;
                        bracketPick = cellGrid[cursorRow][cursorCol];
                        cellY = 0;
                        bracketSlotPicked = false;
                        int freeSlot;
                        // freeSlot ends at the first -1 entry, or at teamCount when the bracket is
                        // full, in which case nothing is placed.
                        for (freeSlot = 0; freeSlot < teamCount && slotTeams[freeSlot] != -1; freeSlot++) {}
                        if (freeSlot != teamCount) {
                            moveTeamToSlot((byte) bracketPick, (byte) freeSlot);
                            cellY = freeSlot / rowLength;
                            groupPosition = freeSlot % rowLength;
                            if (rowLength > 4) {
                                firstVisibleSlot = groupPosition;
                            }
                        }
                    }
                    decodeNames();
                    return;
                }
                break;
            case 104:
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    resetOptions();
                    if (shootOutMode) {
                        gameMode = 0;
                        cursor = randomRange(0, 1);
                        setState(6);
                    } else if (competitionType == 0) {
                        changeState(102);
                    } else {
                        tacticPreset = 2;
                        attackLevel = 5;
                        defenseLevel = 5;
                        changeState(105);
                    }
                    return;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    if (competitionType == 0) {
                        changeState(103);
                        return;
                    }
                    if (competitionType != 1 && competitionType != 2) {
                        break;
                    }
                    changeState(116);
                    return;
                }
                if (isPressed(68)) {
                    playTrack(10);
                    int nextKit;
                    if (isPressed(64)) {
                        nextKit = kitCombo - 1;
                        kitCombo = nextKit;
                    } else {
                        nextKit = kitCombo + 1;
                        kitCombo = nextKit;
                    }
                    // kitCombo cycles through 0..3 in either direction, and both teams are
                    // reloaded with the new flags.
                    kitCombo = wrapIndex(nextKit, 4);
                    loadTeam(0, competitionType == 0 ? iconIndices[0] : (int) slotTeams[iconIndices[0]], kitCombo / 2);
                    loadTeam(1, competitionType == 0 ? iconIndices[1] : (int) slotTeams[iconIndices[1]], kitCombo % 2);
                    return;
                }
                break;
            case 105:
                if (isPressed(2048)) {
                    confirmPending = !confirmPending;
                } else if (isPressed(12544)) {
                    if (!isPressed(8448) || !matchPaused) {
                        playTrack(9);
                    }
                    lastActionFrame = stateFrames;
                    skipPaint = true;
                    redrawBackground = true;
                    if (tacticPreset == 2) {
                        GameState.playerSeat.attackBias = borderInset;
                        GameState.playerSeat.defenseBias = defaultDefenseBias;
                    } else {
                        // Shifts bind after subtraction. For example, attackLevel 8 gives (5 - 8)
                        // << 1 = -6, and defenseLevel 2 gives (2 - 5) << 1 = -6. Preset 2 restores
                        // the team's defaults instead.
                        GameState.playerSeat.attackBias = 5 - attackLevel << 1;
                        GameState.playerSeat.defenseBias = defenseLevel - 5 << 1;
                    }
                    if (isPressed(8448) && !matchPaused) {
                        changeState(matchPaused ? 3 : 51);
                        playerInfoPage = 0;
                        if (!matchPaused) {
                            lineupCursorHidden = false;
                        }
                    } else if (isPressed(4096)) {
                        backScreen = 105;
                        changeState(matchPaused ? 3 : competitionType == 0 ? 102 : 139);
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                    }
                }
                if (cellY == 0 && isPressed(68)) {
                    playTrack(10);
                    int nextFormation;
                    if (isPressed(4)) {
                        nextFormation = playerFormation + 1;
                        playerFormation = nextFormation;
                    } else {
                        nextFormation = playerFormation - 1;
                        playerFormation = nextFormation;
                    }
                    playerFormation = wrapIndex(nextFormation, formationCount);
                    GameState.playerSeat.setFormation(playerFormation);
                    needsRedraw = true;
                }
                if (cellY == 1) {
                    // The five presets set fixed attack/defense pairs that always sum to 10: 0/10,
                    // 3/7, 5/5, 7/3, 10/0.
                    if ((tacticPreset = moveCursor(64, 4, tacticPreset, 5, true)) == 4) {
                        defenseLevel = 0;
                        attackLevel = 10;
                    } else if (tacticPreset == 3) {
                        defenseLevel = 3;
                        attackLevel = 7;
                    } else if (tacticPreset == 2) {
                        attackLevel = 5;
                        defenseLevel = 5;
                    } else if (tacticPreset == 1) {
                        defenseLevel = 7;
                        attackLevel = 3;
                    } else if (tacticPreset == 0) {
                        defenseLevel = 10;
                        attackLevel = 0;
                    }
                }
                if (cellY == 2) {
                    if (isPressed(4) && attackLevel < 10) {
                        attackLevel++;
                    } else if (isPressed(64) && attackLevel > 0) {
                        attackLevel--;
                    }
                    // Editing either level keeps the pair summing to 10, with each level held
                    // within 0..10.
                    defenseLevel = 10 - attackLevel;
                } else if (cellY == 3) {
                    if (isPressed(4) && defenseLevel < 10) {
                        defenseLevel++;
                    } else if (isPressed(64) && defenseLevel > 0) {
                        defenseLevel--;
                    }
                    attackLevel = 10 - defenseLevel;
                }
                cellY = moveCursor(1, 16, cellY, 2, true);
                return;
            case 106:
                if (resultPending && matchPeriod != 1) {
                    resultPending = false;
                    overlayPlaying = true;
                    showPlayerRatings = false;
                    ratingsSide = 0;
                    // On confirm after the first half, kickoff side and attack directions flip
                    // before the second half resumes.
                    if (matchPeriod == 1) {
                        GameState.kickoffSide = 1 - GameState.kickoffSide;
                        GameState.playerSeat.attacksLeft = !GameState.playerSeat.attacksLeft;
                        GameState.opponentSeat.attacksLeft = !GameState.opponentSeat.attacksLeft;
                        setState(4);
                        GameState.startStage(2, GameState.kickoffSide, 0, 1536);
                        startNextPeriod();
                        return;
                    }
                    if (competitionType == 0) {
                        // rankCounters holds three counters per team at 3t, 3t+1 and 3t+2, for a win, a
                        // draw and otherwise. In competition 0 iconIndices[0] is the team id
                        // itself. In competitions it is a bracket slot, hence slotTeams[...]
                        // below.
                        if (GameState.playerSeat.goals > GameState.opponentSeat.goals && rankCounters[3 * iconIndices[0]] < 255) {
                            rankCounters[3 * iconIndices[0]]++;
                        } else if (GameState.playerSeat.goals == GameState.opponentSeat.goals && rankCounters[3 * iconIndices[0] + 1] < 255) {
                            rankCounters[3 * iconIndices[0] + 1]++;
                        } else if (rankCounters[3 * iconIndices[0] + 2] < 255) {
                            rankCounters[3 * iconIndices[0] + 2]++;
                        }
                    } else {
                        // playerResult is 3 for a win, 2 for a draw and 1 for a loss. 3 - playerResult
                        // then gives the counter offset 0, 1 or 2 in records.
                        if (GameState.playerSeat.goals > GameState.opponentSeat.goals) {
                            playerResult = 3;
                        } else if (GameState.playerSeat.goals == GameState.opponentSeat.goals) {
                            playerResult = 2;
                        } else {
                            playerResult = 1;
                        }
                        if (rivalRatingOffsets == null) {
                            rivalRatingOffsets = new byte[10];
                        }
                        // Each rivalRatingOffsets entry is a running mean of -100, 0 or 100 over rounds. For
                        // example, a stored 100 at round 1 with change -1 gives (-100 + 100*1) / 2
                        // = 0. Round 0 reseeds all ten entries.
                        for (int i = 0; i < 10; i++) {
                            if (currentRound == 0) {
                                rivalRatingOffsets[i] = (byte) (randomRange(-1, 1) * 100);
                            } else {
                                rivalRatingOffsets[i] = (byte) (((byte) randomRange(-1, 1) * 100 + rivalRatingOffsets[i] * currentRound) / (currentRound + 1));
                            }
                        }
                        if (rankCounters[3 * slotTeams[iconIndices[0]] + 3 - playerResult] < 255) {
                            rankCounters[3 * slotTeams[iconIndices[0]] + 3 - playerResult]++;
                        }
                        if (competitionType == 1) {
                            playTournamentRound();
                            // The competitionVariant 2 schedule runs out and back. First legs go through
                            // rounds 0, 1 and 2. Second legs then run 2, 1 and 0. Round 0's second
                            // leg jumps to round 3. Rounds 3 to 5 each get a first and second leg,
                            // then 6, then 7. Worked path: 0,1,2,2',1',0',3,3',4,4',5,5',6,7.
                            if (competitionVariant == 2) {
                                if (currentRound == 0 && secondLeg) {
                                    currentRound += 3;
                                    secondLeg = false;
                                } else if (currentRound != 2 && (currentRound >= 2 || currentRound < 0 || !secondLeg)) {
                                    if (currentRound > 2 && currentRound < 6 && !secondLeg) {
                                        secondLeg = true;
                                    } else {
                                        currentRound++;
                                        secondLeg = false;
                                    }
                                } else {
                                    if (secondLeg) {
                                        currentRound--;
                                    }
                                    secondLeg = true;
                                }
                            } else {
                                currentRound++;
                            }
                            // With sixteenTeamCup 1, round 3 is never played; the counter steps
                            // straight from 3 to 4.
                            if (currentRound == 3 && sixteenTeamCup == 1) {
                                currentRound++;
                            }
                        } else {
                            currentRound++;
                            playLeagueRound();
                        }
                    }
                    if (competitionType == 1) {
                        // Career saves are keyed by cup type, for example "cl_sav2".
                        syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                    } else if (competitionType == 2) {
                        changeState(122);
                    }
                    syncGameSave(true);
                }
                if (isPressed(2048) && !shootOutMode && matchPeriod != 1) {
                    playTrack(10);
                    showPlayerRatings = !showPlayerRatings;
                    needsRedraw = true;
                }
                if (isPressed(8448)) {
                    if (competitionType != 1) {
                        try {
                            stopTrack();
                        } catch (Exception e1) {}
                    }
                    playTrack(9);
                    if (matchPeriod == 1) {
                        GameState.kickoffSide = 1 - GameState.kickoffSide;
                        GameState.playerSeat.attacksLeft = !GameState.playerSeat.attacksLeft;
                        GameState.opponentSeat.attacksLeft = !GameState.opponentSeat.attacksLeft;
                        setState(4);
                        GameState.startStage(2, GameState.kickoffSide, 0, 1536);
                        startNextPeriod();
                        return;
                    }
                    if (competitionType != 0 && competitionType == 1) {
                        changeState(115);
                    } else {
                        changeState(101);
                    }
                }
                if (showPlayerRatings) {
                    // The stats view has two pages that wrap.
                    ratingsSide = moveCursor(4, 4, ratingsSide, 2, true);
                }
                if (showPlayerRatings && isPressed(4) || isPressed(2048) && matchPeriod != 1 && !shootOutMode) {
                    listedFixtures = 161;
                    return;
                }
                break;
            case 110:
                {
                    cellY = moveCursor(1, 16, cellY, 2, true);
                    // ?: binds last. autoContinue is 1 only when arriving from state 2012 or 129
                    // without a usable save (competitionSaveLoaded && round >= 0). The screen then acts as if
                    // the first item were confirmed, with no key and no sound.
                    int autoContinue = previousScreen != 2012 && previousScreen != 129 || competitionSaveLoaded && currentRound >= 0 ? 0 : 1;
                    // autoBack is 1 when arriving from state 123 without a usable save. The screen
                    // then leaves as if mask 4096 were pressed, without the click sound.
                    int autoBack = previousScreen == 123 && (!competitionSaveLoaded || currentRound < 0) ? 1 : 0;
                    if (autoContinue != 0 || autoBack != 0) {
                        skipContinuePaint = true;
                        if (autoContinue != 0) {
                            cellY = 0;
                        }
                    }
                    if (!isPressed(4096) && autoBack == 0) {
                        if (!isPressed(8448) && autoContinue == 0) {
                            break;
                        }
                        hideContinueText = true;
                        if (autoContinue == 0) {
                            playTrack(9);
                        }
                        if (cellY == 0) {
                            if (autoContinue == 0) {
                                // Card states are cleared and stored only on a real key press, not
                                // on the automatic continue.
                                for (int i = 0; i < 11; i++) {
                                    GameState.playerSeat.units[i].cardState = 0;
                                }
                                syncRedCards(true, competitionType, competitionVariant);
                            }
                            if (competitionVariant <= 2) {
                                if (competitionSaveLoaded && currentRound >= 0) {
                                    changeState(139);
                                } else {
                                    // Competition team counts are 16 for competitionVariant 1 and 32
                                    // otherwise. At 1166 they are 32 - sixteenTeamCup * 16, so 32 or
                                    // 16.
                                    teamCount = competitionVariant == 1 ? 16 : 32;
                                    resetTournament();
                                    knockoutStage = false;
                                    secondLeg = false;
                                    rewrapBannerText = true;
                                    changeState(123);
                                }
                            } else if (competitionSaveLoaded && currentRound >= 0) {
                                changeState(139);
                            } else {
                                newLeagueStarted = true;
                                bannerTextOffset = 3;
                                teamCount = 32 - (sixteenTeamCup << 4);
                                allocGrid();
                                buildPairTable();
                                resetCounts();
                                clearSlotTeams();
                                rewrapBannerText = true;
                                changeState(123);
                            }
                            backScreen = 110;
                            newCompetition = true;
                            bannerTextOffset = 3;
                            resetScoreData();
                            return;
                        }
                        if (competitionSaveLoaded && currentRound >= 0) {
                            changeState(114);
                            loadTeam(0, slotTeams[playerSlot], 0);
                            if (competitionType != 1 && competitionType != 2) {
                                break;
                            }
                            syncRedCards(false, competitionType, competitionVariant);
                            for (int i = 0; i < 11; i++) {
                                GameState.playerSeat.units[i].cardState = getRedCards(i, competitionType, competitionVariant);
                            }
                            return;
                        }
                        break;
                    }
                    if (autoBack == 0) {
                        playTrack(9);
                    }
                    skipContinuePaint = true;
                    if (competitionVariant == 1) {
                        changeState(2012);
                        return;
                    }
                    changeState(129);
                    return;
                }
            case 111:
                // Round 0 pairs neighbouring slots: even slots meet slot + 1, odd slots meet slot
                // - 1. For example 5 meets 4.
                if (currentRound == 0) {
                    opponentSlot = playerSlot + (playerSlot % 2 == 0 ? 1 : -1);
                } else if (currentRound == 1) {
                    // Round 1 swaps halves inside each block of four. Slots at position 0 or 1 add
                    // 2, the others subtract 2. For example 5 (position 1) meets 7.
                    if (playerSlot % 4 / 2 == 0) {
                        opponentSlot = (byte) (playerSlot + 2);
                    } else {
                        opponentSlot = (byte) (playerSlot - 2);
                    }
                } else if (currentRound == 2) {
                    // Round 2 mirrors inside the block of four: base + 3 - position. For example 5
                    // gives 4 + 3 - 1 = 6. Over rounds 0 to 2, every slot meets the other three in
                    // its block once.
                    opponentSlot = (byte) ((playerSlot >> 2 << 2) + 3 - playerSlot % 4);
                } else if (currentRound < 7) {
                    if (playerEliminated && (competitionVariant != 2 || competitionVariant == 2 && !secondLeg)) {
                        changeState(112);
                        return;
                    }
                    int pairIndex;
                    // From round 3 on, opponents come from the pairings table. The run for the
                    // round starts at roundStarts[round - 3] and has bracketSizes[7 - round]
                    // entries. The opponent is the other member of the player's pair, at the next
                    // index if even and the previous if odd.
                    for (pairIndex = 0; pairIndex < bracketSizes[7 - currentRound] && bracketSlots[roundStarts[currentRound - 3] + pairIndex] != playerSlot; pairIndex++) {}
                    opponentSlot = bracketSlots[roundStarts[currentRound - 3] + pairIndex + (pairIndex % 2 == 0 ? 1 : -1)];
                } else if (currentRound == 7) {
                    if (playerResult == 1) {
                        changeState(112);
                        return;
                    }
                    // round -1 marks the competition as finished. Later checks of competitionSaveLoaded && round
                    // >= 0 then treat the save as unusable, so the menu starts a new one.
                    currentRound = -1;
                    savedUnlockMask = unlockMask;
                    changeState(113);
                    reloadScrollText = true;
                    recordTrophy();
                    syncGameSave(true);
                    switch (randomRange(0, 1)) {
                        case 0:
                            playTrack(2);
                            return;
                        case 1:
                            playTrack(5);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                iconIndices[1] = opponentSlot;
                loadTeam(1, slotTeams[iconIndices[1]], 0);
                try {
                    if (audioIndex != 6) {
                        stopTrack();
                    }
                } catch (Exception e1) {}
                changeState(114);
                return;
            case 112:
                if (isPressed(8448)) {
                    changeState(101);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    skipPaint = false;
                    return;
                }
                break;
            case 113:
                if (isPressed(8192)) {
                    // The first press only fast-forwards bannerTick to 44. A later press
                    // records the trophy and leaves.
                    if (bannerTick < 44) {
                        bannerTick = 44;
                    } else {
                        int wonCup = competitionVariant;
                        // trophies stores two bytes per cup type: a won flag at 2c and the winning
                        // team id at 2c + 1.
                        wonTrophies[wonCup << 1] = 1;
                        wonTrophies[(wonCup << 1) + 1] = slotTeams[iconIndices[0]];
                        lastTrophy = wonCup;
                        changeState(competitionVariant <= 2 ? 101 : 123);
                        skipPaint = false;
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                    }
                    needsRedraw = true;
                    // Music is stopped unless track 0 is
                    // current and not playing.
                    if (audioIndex != 0 || audioPlayers[audioIndex] != null && audioPlayers[audioIndex].getState() != Player.STARTED) {
                        trophyMusicPending = true;
                        try {
                            stopTrack();
                        } catch (Exception e1) {}
                    }
                }
                if (competitionType == 1) {
                    syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                }
                // unlockMask is put back from the copy taken when this screen was entered (at 1230
                // or 1519).
                unlockMask = savedUnlockMask;
                if (isPressed(1)) {
                    // Mask 1 raises scrollSpeed by one up to 4, and mask 16 halves it down to 1.
                    // From 4 that gives 2, then 1.
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                        return;
                    }
                    break;
                }
                if (isPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                    return;
                }
                break;
            case 114:
            case 126:
                // tableView cycles 0..3. It is available only after round 0 or during a second
                // leg, and each change resets the column.
                if (isPressed(2048) && (currentRound > 0 || secondLeg)) {
                    playTrack(10);
                    tableView = ++tableView % 4;
                    groupPosition = 0;
                    needsRedraw = true;
                }
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    if (screenState == 114) {
                        if (competitionType == 1) {
                            extraTimeAllowed = shootOutAllowed = currentRound > 2 && (competitionVariant != 2 || secondLeg || currentRound == 6);
                            if (currentRound == 7) {
                                currentRound++;
                                changeState(111);
                            } else {
                                changeState(116);
                                buildTournamentFixtures();
                                knockoutStage = currentRound >= 3;
                            }
                        } else if (currentRound == (teamCount >> 1) - 1) {
                            currentRound++;
                            changeState(122);
                        } else {
                            changeState(116);
                            buildLeagueFixtures();
                        }
                        GameState.humanSide = playerAtHome ? 0 : 1;
                        GameState.cpuSide = 1 - GameState.humanSide;
                    } else {
                        tableView = 0;
                        changeState(playerEliminated ? 112 : 111);
                    }
                } else if (isPressed(4096) && screenState == 114) {
                    playTrack(9);
                    skipPaint = true;
                    changeState(110);
                }
                if (tableView > 0) {
                    if (isPressed(1)) {
                        playTrack(10);
                        // In views above 0 the column runs 0..6 and wraps at both ends.
                        groupPosition = groupPosition <= 0 ? 6 : --groupPosition;
                        return;
                    }
                    if (isPressed(16)) {
                        playTrack(10);
                        groupPosition = groupPosition >= 6 ? 0 : ++groupPosition;
                        return;
                    }
                    break;
                }
                if (competitionType == 1) {
                    // In competition 1, columns are stepped over teamCount / 4 blocks without
                    // wrapping. Other competitions use two rows and (teamCount / 2) - 3 columns.
                    cellY = moveCursor(64, 4, cellY, teamCount >> 2, false);
                    return;
                }
                cellY = moveCursor(64, 4, cellY, 2, true);
                groupPosition = moveCursor(1, 16, groupPosition, (teamCount >> 1) - 3, true);
                return;
            case 115:
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    cellY = 0;
                    // The state after the result depends on the round. Round 3 + sixteenTeamCup % 2
                    // (3 or 4) in competition 1, on a first leg, goes to 126. Other competition 1
                    // rounds go to 111, and everything else to 114.
                    changeState(currentRound == 3 + sixteenTeamCup % 2 && competitionType == 1 && !secondLeg ? 126 : competitionType == 1 ? 111 : 114);
                    needsRedraw = true;
                    if (competitionType == 2) {
                        try {
                            stopTrack();
                            playTrack(9);
                        } catch (Exception e1) {}
                    }
                    replayMenuMusic = true;
                    return;
                }
                break;
            case 116:
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    changeState(114);
                    return;
                }
                if (isPressed(8448)) {
                    playTrack(9);
                    netSpriteFrame = 0;
                    matchSettingRow3 = randomRange(0, 2);
                    // Light is drawn as 0 or 1, and ground simply copies it.
                    pitchStyle = (weatherSetting = randomRange(0, 1)) > 0 ? 1 : 0;
                    changeState(104);
                    return;
                }
                break;
            case 119:
                if (isPressed(1)) {
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                    }
                } else if (isPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    currentText = null;
                    changeState(120);
                    scrollSpeed = 2;
                    return;
                }
                break;
            case 120:
                {
                    int shortMenu = gameMode != 2 && gameMode != 6 && !shootOutMode ? 0 : 1;
                    // Row count is 8 outside a match, 5 in the in-game menu, and 3 there for
                    // gameMode 2, gameMode 6 or friendly play. menuItems maps each row to an
                    // item id from 70 to 77.
                    int item = cellY = moveCursor(1, 16, cellY, matchPaused ? shortMenu != 0 ? 3 : 5 : 8, true);
                    if (isPressed(68)) {
                        if (menuItems[item] == 70) {
                            playTrack(10);
                            isLoaded = flagAi = !flagAi;
                        } else if (menuItems[item] == 71) {
                            playTrack(10);
                            showMinimap = !showMinimap;
                            syncGameSave(true);
                        } else if (menuItems[item] == 72) {
                            if (!(musicOn = !musicOn)) {
                                try {
                                    stopTrack();
                                } catch (Exception e1) {}
                            } else if (matchPaused) {
                                playTrack(1);
                            } else {
                                playTrack(6);
                            }
                        } else if (menuItems[item] == 73 && (soundEffectsOn = !soundEffectsOn)) {
                            try {
                                stopTrack();
                                playTrack(9);
                                try {
                                    Thread.sleep(180L);
                                } catch (Exception e1) {}
                            } catch (Exception e1) {}
                        }
                    }
                    if (isPressed(8448) && menuItems[item] == 77 && (audioIndex != 0 || audioPlayers[audioIndex] != null && audioPlayers[audioIndex].getState() != Player.STARTED)) {
                        playTrack(6);
                    }
                    if (isPressed(8448)) {
                        skipPaint = true;
                        redrawBackground = true;
                        syncGameSave(true);
                        if (menuItems[item] == 74) {
                            playTrack(9);
                            changeState(121);
                            scrollSpeed = 2;
                            reloadScrollText = true;
                        } else if (menuItems[item] == 75) {
                            playTrack(9);
                            changeState(230);
                            backScreen = 120;
                            reloadScrollText = true;
                        } else if (menuItems[item] == 76) {
                            playTrack(9);
                            changeState(102);
                            backScreen = 120;
                        } else if (menuItems[item] == 77) {
                            if (!musicOn) {
                                playTrack(9);
                            }
                            changeState(119);
                            reloadScrollText = true;
                        }
                    }
                    if (isPressed(4096)) {
                        if (previousScreen == 3) {
                            try {
                                stopTrack();
                            } catch (Exception e1) {}
                        }
                        playTrack(9);
                        skipPaint = true;
                        redrawBackground = true;
                        syncGameSave(true);
                        if (matchPaused) {
                            changeState(3);
                        } else {
                            changeState(101);
                            skipPaint = false;
                        }
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        return;
                    }
                    break;
                }
            case 121:
                if (isPressed(1)) {
                    // A speed of 0 is first raised to 1, so the first press gives 2.
                    if (scrollSpeed == 0) {
                        scrollSpeed = 1;
                    }
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                    }
                } else if (isPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    redrawBackground = true;
                    changeState(120);
                    currentText = null;
                    return;
                }
                break;
            case 122:
                savedUnlockMask = unlockMask;
                // round equals teamCount / 2 only after the step at 1327, for example 16 with 32
                // teams. This path runs the final cup step and reseeds instead of playing another
                // round.
                if (currentRound == teamCount >> 1) {
                    rankLeague();
                    byte relegatedFirst = slotTeams[rankedSlots[14]];
                    byte relegatedSecond = slotTeams[rankedSlots[15]];
                    byte ownTeam = slotTeams[playerSlot];
                    // Bracket entries at rankedSlots 14 and 17 trade places, and so do 15 and 16.
                    // The player's team may move, so its slot is found again below by team id.
                    slotTeams[rankedSlots[14]] = slotTeams[rankedSlots[17]];
                    slotTeams[rankedSlots[15]] = slotTeams[rankedSlots[16]];
                    slotTeams[rankedSlots[17]] = relegatedFirst;
                    slotTeams[rankedSlots[16]] = relegatedSecond;
                    for (int i = 0; i < teamCount; i++) {
                        if (ownTeam == slotTeams[i]) {
                            iconIndices[0] = i;
                            playerSlot = i;
                            break;
                        }
                    }
                    resetScoreData();
                    resetCounts();
                    currentRound = 0;
                    bannerTextOffset = 0;
                    newLeagueStarted = false;
                    newCompetition = false;
                    // playerRank picks the banner. 0 goes to the trophy screen. 14 or 15 gives
                    // bannerTextOffset -1, and 16 or 17 gives 2. Any other value keeps 0.
                    if (playerRank == 0) {
                        bannerTextOffset = 1;
                        reloadScrollText = true;
                        changeState(113);
                        switch (randomRange(0, 1)) {
                            case 0:
                                playTrack(2);
                                break;
                            case 1:
                                playTrack(5);
                                break;
                            default:
                                break;
                        }
                        recordTrophy();
                        return;
                    }
                    if (playerRank == 14 || playerRank == 15) {
                        bannerTextOffset = -1;
                    }
                    if (playerRank == 16 || playerRank == 17) {
                        bannerTextOffset = 2;
                    }
                    rewrapBannerText = true;
                    changeState(123);
                    syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                    return;
                }
                if (currentRound == 0) {
                    buildLeagueFixtures();
                    changeState(114);
                    return;
                }
                rankLeague();
                changeState(115);
                syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                return;
            case 124:
                if (isPressed(8448) && !skipPaint) {
                    playTrack(9);
                    if (cellY == 0) {
                        lastActionFrame = stateFrames;
                        skipPaint = true;
                        quitConfirmed = true;
                    } else {
                        changeState(matchPaused ? 3 : 101);
                        if (!matchPaused) {
                            skipPaint = false;
                        }
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        lastActionFrame = stateFrames;
                        needsRedraw = true;
                        quitDeclined = true;
                    }
                }
                // This runs on the same call that confirmed at cursor 0, because skipPaint was
                // just set, and on any call made while skipPaint is already set.
                if (skipPaint) {
                    if (quitQuestion == 0) {
                        matchPlayedOut = false;
                        endMatch();
                        matchPlayedOut = true;
                        for (int i = 0; i < 16; i++) {
                            lineupLinks[i] = (byte) i;
                            if (substitutionsLeft != 3 && i < substitutionPairs.length) {
                                substitutionPairs[i] = -1;
                            }
                        }
                        // After a reset, gameMode 2 leads to state 131 and everything else to
                        // 101. Coming from state 3 always leads to 101.
                        nextState = gameMode == 2 ? 131 : 101;
                        if (previousScreen == 3) {
                            nextState = 101;
                        }
                        matchPaused = false;
                    } else {
                        quit();
                    }
                }
                cellY = moveCursor(1, 16, cellY, 2, true);
                break;
            case 129:
                cellY = moveCursor(1, 16, cellY, menuItems.length, true);
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    currentRound = 0;
                    backScreen = 129;
                    if (competitionChoice == 0) {
                        competitionType = 1;
                        // cursor 1 maps to competitionVariant 2 and other rows keep their index. sixteenTeamCup
                        // is 1 only when the result is 1.
                        sixteenTeamCup = (competitionVariant = cellY == 1 ? 2 : cellY) == 1 ? 1 : 0;
                    } else {
                        sixteenTeamCup = 0;
                        // Second-kind competitions use competitionVariant 3 and up (cursor + 3), always with
                        // 32 teams.
                        competitionVariant = cellY + 3;
                        competitionType = 2;
                        teamCount = 32;
                        playerRank = 0;
                        allocGrid();
                    }
                    competitionSaveLoaded = false;
                    changeState(110);
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    changeState(2012);
                    return;
                }
                break;
            case 131:
                if (isPressed(8448)) {
                    playTrack(9);
                    competitionType = 0;
                    skipPaint = true;
                    loadTeam(0, 1, 0);
                    loadTeam(1, 10, 0);
                    // Row 2 selects gameMode 2. Other rows select gameMode 6 with the row as
                    // drillType, and drill type 0 uses two players.
                    if (cellY == 2) {
                        gameMode = 2;
                    } else {
                        gameMode = 6;
                        GameState.drillType = cellY;
                    }
                    matchSettingRow3 = randomRange(0, 2);
                    setState(6);
                    if (GameState.drillType == 0) {
                        GameState.drillPlayers = 2;
                        return;
                    }
                    GameState.drillPlayers = 1;
                    return;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    changeState(2012);
                    return;
                }
                break;
            case 139:
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    lastActionFrame = stateFrames;
                    if (cellY == 0) {
                        if (previousScreen == 231) {
                            // A purchase costs 3000 coins and clears the item's bit in unlockMask.
                            // A set bit marks an item still for sale.
                            gold -= 3000;
                            unlockMask &= ~(1 << purchaseIndex);
                            syncCash(true);
                            changeState(231);
                            syncLockInfo(true);
                        } else if (previousScreen == 3) {
                            // A supportUrl of "0" is treated like no target, and the dialog then
                            // does nothing.
                            if (supportUrl != null && !supportUrl.equals("0")) {
                                try {
                                    stopTrack();
                                    downloadUrl = supportUrl;
                                    new Thread(new PlatformLinkTask()).start();
                                    Thread.sleep(500L);
                                    return;
                                } catch (Exception e1) {
                                    return;
                                }
                            }
                        } else {
                            if (backScreen == 110) {
                                teamCount = competitionVariant == 1 ? 16 : 32;
                                resetTournament();
                                knockoutStage = false;
                                secondLeg = false;
                                // The career is saved with round -1, and only then is round set to
                                // 0 in memory. Load paths accept a save only when competitionSaveLoaded && round
                                // >= 0, so the stored copy counts as not started.
                                currentRound = -1;
                                syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
                                currentRound = 0;
                                rewrapBannerText = true;
                                changeState(123);
                                return;
                            }
                            if (competitionVariant == 2 && currentRound >= 3 && !secondLeg) {
                                for (int row = 0; row < teamCount / 4; row++) {
                                    for (int col = 0; col < 4; col++) {
                                        teamStandings[(row << 2) + col][5] = 0;
                                        teamStandings[(row << 2) + col][6] = 0;
                                    }
                                }
                            }
                            resetMatchState();
                            // Skipping the match sets a 0 to 3 score and phase 99, then goes
                            // straight to state 106.
                            GameState.playerSeat.goals = 0;
                            GameState.opponentSeat.goals = 3;
                            matchPeriod = 99;
                            endPeriod();
                            buildIcons();
                            changeState(106);
                            for (int i = 0; i < 11; i++) {
                                if (competitionType == 1 || competitionType == 2) {
                                    GameState.playerSeat.units[i].cardState = 0;
                                    GameState.opponentSeat.units[i].cardState = 0;
                                }
                            }
                        }
                    } else if (previousScreen == 231) {
                        changeState(231);
                    } else if (previousScreen == 3) {
                        changeState(3);
                        needsRedraw = true;
                        redrawTitleAndKeys = true;
                        redrawMenuItems = true;
                        redrawBackground = true;
                    } else if (backScreen == 110) {
                        changeState(110);
                    } else {
                        changeState(105);
                    }
                }
                cellY = moveCursor(1, 16, cellY, 2, true);
                return;
            case 230:
                if (isPressed(16)) {
                    playTrack(10);
                    cellY = wrapIndex(++cellY, 2);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(1)) {
                    playTrack(10);
                    cellY = wrapIndex(--cellY, 2);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(8448)) {
                    playTrack(9);
                    playerAtHome = true;
                    shootOutMode = false;
                    if (cellY == 0) {
                        changeState(232);
                        return;
                    }
                    if (cellY == 1) {
                        changeState(231);
                        return;
                    }
                    break;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    changeState(120);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    needsRedraw = true;
                    skipPaint = true;
                    return;
                }
                break;
            case 231:
                if (noFundsNotice) {
                    if (isPressed(4096)) {
                        playTrack(9);
                        noFundsNotice = false;
                        refreshShop();
                        return;
                    }
                    break;
                }
                if (isPressed(16)) {
                    playTrack(10);
                    cellY = wrapIndex(++cellY, 9);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(1)) {
                    playTrack(10);
                    cellY = wrapIndex(--cellY, 9);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(8448)) {
                    // Only items whose unlockMask bit is still set can be bought, and only with at
                    // least 3000 coins. Otherwise the no-funds notice is shown.
                    if ((unlockMask & 1 << cellY) != 0) {
                        playTrack(9);
                        if (gold >= 3000) {
                            // Item text ids run from 719 for the nine shop rows.
                            purchaseTextId = 719 + cellY;
                            purchaseIndex = cellY;
                            changeState(139);
                            return;
                        }
                        noFundsNotice = true;
                        redrawTitleAndKeys = true;
                        return;
                    }
                    break;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    changeState(230);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    skipPaint = false;
                    return;
                }
                break;
            case 232:
                if (isPressed(16)) {
                    playTrack(10);
                    cellY = wrapIndex(++cellY, 8);
                    needsRedraw = true;
                    // Any cursor move resets tickerX to 19.
                    tickerX = 19;
                    return;
                }
                if (isPressed(1)) {
                    playTrack(10);
                    cellY = wrapIndex(--cellY, 8);
                    needsRedraw = true;
                    tickerX = 19;
                    return;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    changeState(230);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    skipPaint = false;
                    return;
                }
                break;
            case 2012:
                if (isPressed(16)) {
                    playTrack(10);
                    cellY = wrapIndex(++cellY, 4);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(1)) {
                    playTrack(10);
                    cellY = wrapIndex(--cellY, 4);
                    needsRedraw = true;
                    return;
                }
                if (isPressed(8448)) {
                    playTrack(9);
                    skipPaint = true;
                    playerAtHome = true;
                    shootOutMode = false;
                    if (cellY == 2) {
                        // matchEntry takes the row value 2 before the branch below opens state 131.
                        matchEntry = cellY;
                    }
                    if (cellY == 0) {
                        matchEntry = 0;
                        competitionChoice = 0;
                        changeState(129);
                        return;
                    }
                    if (cellY == 1) {
                        currentRound = 0;
                        matchEntry = 0;
                        competitionType = 2;
                        extraTimeAllowed = false;
                        shootOutAllowed = false;
                        competitionChoice = 1;
                        changeState(129);
                        return;
                    }
                    if (cellY == 2) {
                        changeState(131);
                        return;
                    }
                    if (cellY == 3) {
                        shootOutMode = true;
                        matchEntry = 0;
                        competitionType = 0;
                        levelTimeLimit = matchLengths[0] * 60 * 1000;
                        extraTimeAllowed = true;
                        shootOutAllowed = true;
                        changeState(103);
                        competitionVariant = -1;
                        return;
                    }
                    break;
                }
                if (isPressed(4096)) {
                    playTrack(9);
                    skipPaint = true;
                    changeState(101);
                    redrawTitleAndKeys = true;
                    redrawMenuItems = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches screenState to newState. Most setup is keyed on the incoming newState, while the tickerX,
     * resetAnimation and cursor-default steps still read the outgoing state. The order of those
     * steps matters.
     */
    public static void changeState(int newState) {
        int unitIndex;
        int column;
        int i;
        // On the first entry to 103, cellGrid is deep-copied row by row, because rows may differ
        // in length. Every later entry restores from that copy, so edits made inside state 103 do
        // not carry over. The restore assumes cellGrid still has the same row lengths as the
        // snapshot.
        if (newState == 103) {
            if (cellGridSaved == null) {
                cellGridSaved = new byte[cellGrid.length][];
                i = 0;
                while (i < cellGrid.length) {
                    cellGridSaved[i] = new byte[cellGrid[i].length];
                    column = 0;
                    while (column < cellGrid[i].length) {
                        cellGridSaved[i][column] = cellGrid[i][column];
                        ++column;
                    }
                    ++i;
                }
            } else {
                i = 0;
                while (i < cellGrid.length) {
                    column = 0;
                    while (column < cellGrid[i].length) {
                        cellGrid[i][column] = cellGridSaved[i][column];
                        ++column;
                    }
                    ++i;
                }
            }
            // Replaces the grid with cellGridInitial. Columns past each initial row's length are
            // set to -1, which the scans below treat as empty cells.
            if (competitionVariant == 0 && competitionType == 1) {
                i = 0;
                while (i < cellGridInitial.length) {
                    column = 0;
                    while (column < cellGridInitial[i].length) {
                        cellGrid[i][column] = cellGridInitial[i][column];
                        ++column;
                    }
                    ++i;
                }
                i = 0;
                while (i < cellGrid.length) {
                    column = cellGridInitial[i].length;
                    while (column < cellGrid[i].length) {
                        cellGrid[i][column] = -1;
                        ++column;
                    }
                    ++i;
                }
            }
        }
        // screenState still holds the outgoing state here, so tickerX depends on the state being
        // left.
        tickerX = screenState == 232 ? 155 : 171;
        if (screenState != 3 && newState != 3) {
            GameCanvas.resetAnimation();
        }
        if (screenState == 103) {
            teamPagingUsed = false;
            attackLevel = 5;
            defenseLevel = 5;
            tacticPreset = 2;
        }
        // Keeps the outgoing state so the state-129 branch at the end can test where it came from.
        previousScreen = screenState;
        screenState = newState;
        needsRedraw = true;
        bracketPick = 0;
        screenTicks = 0;
        cellY = 0;
        groupPosition = 0;
        lineupFirstRow = 0;
        listScrollY = 113;
        bannerTick = 0;
        firstVisibleSlot = 0;
        if (screenState != 103) {
            slotTeamNames = null;
        }
        if (newState == 103) {
            if (competitionType != 0) {
                placedCount = 0;
                i = 0;
                while (i < slotTeams.length) {
                    slotTeams[i] = -1;
                    playerSlot = -2;
                    ++i;
                }
            }
            showSlotTable = false;
            // Each competitionVariant fixes the column window. With competitionType 0 or an unlisted
            // competitionVariant, cursorCol keeps its previous value.
            if (competitionType == 0) {
                colMax = 31;
            } else if (competitionVariant == 2 || competitionVariant == 4) {
                cursorCol = 16;
                colMax = 31;
            } else if (competitionVariant == 0) {
                cursorCol = 0;
                colMax = 7;
            } else if (competitionVariant == 3) {
                cursorCol = 0;
                colMax = 15;
            } else if (competitionVariant == 1) {
                cursorCol = 0;
                colMax = 7;
            }
            // colMin follows cursorCol, except when competitionVariant is -1, where the window starts at
            // column 0.
            if (competitionVariant != -1) {
                pageStartCol = cursorCol;
                colMin = cursorCol;
            } else {
                pageStartCol = cursorCol;
                colMin = 0;
            }
            pickingSide = 0;
            iconIndices[0] = cellGrid[cursorRow][cursorCol];
            iconIndices[1] = 2;
            GameCanvas.loadTeam(pickingSide, iconIndices[0], 0);
            GameCanvas.loadTeam(1, iconIndices[1], 0);
            if (quickMatch) {
                // pick two random occupied cells of one 8-column block until both pass the checks
                do {
                    // The loop keeps drawing until both picked units report at least 70 percent on
                    // both stats and neither is unlocked. A block with no qualifying pair keeps it
                    // drawing.
                    colMax = 31;
                    // colMax / 8 is 3, so the shift gives a block start that is a multiple of 8.
                    // For example, 2 << 3 = 16.
                    pageStartCol = GameCanvas.randomRange(0, colMax / 8) << 3;
                    // Eight columns times four rows gives at most 32 entries, so cells cannot
                    // overflow. cellGrid needs at least 4 rows and pageStartCol + 8 columns.
                    int[][] cells = new int[32][2];
                    int count = 0;
                    for (int col = 0; col < 8; ++col) {
                        for (int row = 0; row < 4; ++row) {
                            if (cellGrid[row][col + pageStartCol] != -1) {
                                cells[count][0] = row;
                                cells[count][1] = col + pageStartCol;
                                ++count;
                            }
                        }
                    }
                    int lastRow = (count - 1) / 8;
                    cursorRow = GameCanvas.randomRange(0, lastRow);
                    cursorCol = GameCanvas.randomRange(0, cursorRow == lastRow ? count % 8 : 8);
                    iconIndices[0] = cellGrid[cursorRow][cursorCol];
                    iconIndices[1] = cellGrid[cursorRow][cursorCol];
                    // With two or more candidates, both cells are redrawn from the list. On a
                    // repeated index the next one is used, wrapping around. For example, with
                    // count 5 and both draws at 4, the second becomes 0. This gives distinct
                    // cells, not necessarily distinct values.
                    if (count > 1) {
                        int first = GameCanvas.randomRange(0, count - 1);
                        cursorRow = cells[first][0];
                        cursorCol = cells[first][1];
                        iconIndices[0] = cellGrid[cursorRow][cursorCol];
                        int second = GameCanvas.randomRange(0, count - 1);
                        if (first == second) {
                            second = (second + 1) % count;
                        }
                        iconIndices[1] = cellGrid[cells[second][0]][cells[second][1]];
                    }
                    GameCanvas.loadTeam(0, iconIndices[0], 0);
                    GameCanvas.loadTeam(1, iconIndices[1], 1);
                    kitCombo = 1;
                    // If both loaded icon bytes match, the second is reloaded with variant 0 and
                    // kitCombo drops back to 0.
                    if (kitColors[0] == kitColors[1]) {
                        kitCombo = 0;
                        GameCanvas.loadTeam(1, iconIndices[1], 0);
                    }
                    pageStartRow = 0;
                    pickingSide = 1;
                } while (GameCanvas.getStatPercent(0) < 70 || GameCanvas.getStatPercent(1) < 70 || GameCanvas.isTeamLocked(iconIndices[0]) || GameCanvas.isTeamLocked(iconIndices[1]));
            }
        } else if (newState == 124 || newState == 53) {
            cellY = 1;
        } else if (newState == 112) {
            try {
                // Deletes the save store for this banner slot. Any failure, including a store that
                // does not exist, is ignored.
                RecordStore.deleteRecordStore(new StringBuffer().append("cl_sav").append(competitionVariant).toString());
            }
            catch (Exception exception) {}
        } else if (newState == 106) {
            // Screen height 176, minus the first glyph's height, minus 9. With a 12-pixel glyph
            // this gives 155.
            listScrollY = 176 - fontLineHeights[0] - 9;
            if (matchPeriod != 1) {
                int count = goalEventCount;
                i = 0;
                while (i < count) {
                    // Each entry is 6 bytes. It counts only when byte 0 equals byte 2 and both
                    // unit indexes (bytes 1 and 5) are below 11, the per-side unit count. Byte 0
                    // of 0 credits the player seat; anything else credits the opponent. A byte 5
                    // of -1 or 0 records no assist.
                    if (goalEvents[i * 6] == goalEvents[i * 6 + 2] && goalEvents[i * 6 + 1] < 11 && goalEvents[i * 6 + 5] < 11) {
                        if (goalEvents[i * 6] == 0) {
                            if (competitionType != 0) {
                                ++playerGoalTally;
                                squadGoals[goalEvents[i * 6 + 1]]++;
                                if (goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0) {
                                    squadAssists[goalEvents[i * 6 + 5]]++;
                                }
                            }
                            GameState.playerSeat.units[goalEvents[i * 6 + 1]].goalsScored++;
                            if (goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0) {
                                GameState.playerSeat.units[goalEvents[i * 6 + 5]].assists++;
                            }
                        } else {
                            if (competitionType != 0) {
                                ++opponentGoalTally;
                            }
                            GameState.opponentSeat.units[goalEvents[i * 6 + 1]].goalsScored++;
                            if (goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0) {
                                GameState.opponentSeat.units[goalEvents[i * 6 + 5]].assists++;
                            }
                        }
                    }
                    ++i;
                }
                i = 0;
                while (i < 2) {
                    unitIndex = 0;
                    while (unitIndex < 11) {
                        GameState gameState = i == 0 ? GameState.playerSeat : GameState.opponentSeat;
                        // half must be nonzero, or the divisions below throw ArithmeticException.
                        int half = matchLengths[matchLengthIndex] / 2;
                        // The final term is +1 for the winning side, -1 for the losing side and 0
                        // on a draw.
                        gameState.units[unitIndex].rating = 6 + 0 / (half * 3) + gameState.units[unitIndex].tacklesWon / (half * 3) + gameState.units[unitIndex].possessions / (half << 2)
                                + gameState.units[unitIndex].shots / (half << 1) + (gameState.units[unitIndex].goalsScored + 1) / 2 + (gameState.units[unitIndex].assists + 1) / 2
                                + (gameState == GameState.playerSeat ? 1 : -1) * (GameState.playerSeat.goals > GameState.opponentSeat.goals ? 1 : (GameState.playerSeat.goals < GameState.opponentSeat.goals ? -1 : 0));
                        // Rank is clamped to the range 3..10.
                        if (gameState.units[unitIndex].rating < 3) {
                            gameState.units[unitIndex].rating = 3;
                        } else if (gameState.units[unitIndex].rating > 10) {
                            gameState.units[unitIndex].rating = 10;
                        }
                        if (competitionType != 0 && i == 0) {
                            // Running average of rank times 100 over currentRound earlier samples.
                            // For example, rank 7 with a previous value of 600 and currentRound 3
                            // gives (700 + 1800) / 4 = 625.
                            squadRatings[unitIndex] = (short) ((gameState.units[unitIndex].rating * 100 + squadRatings[unitIndex] * currentRound) / (currentRound + 1));
                        }
                        ++unitIndex;
                    }
                    ++i;
                }
                subRating = 6 + (GameState.playerSeat.goals > GameState.opponentSeat.goals ? 1 : (GameState.playerSeat.goals < GameState.opponentSeat.goals ? -1 : 0));
            }
        } else if (newState == 114 || newState == 126) {
            // Saving is skipped only when currentRound is 7 and competitionVariant is 2 or less.
            if (newState == 114 && (currentRound != 7 || competitionVariant > 2)) {
                GameCanvas.syncRecord(true, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
            }
            if (competitionType == 1) {
                cellY = playerSlot >> 2;
            } else {
                // For example, playerSlot 37 gives cellY 37 >> 4 = 2 and groupPosition 37 % 16 = 5.
                cellY = playerSlot >> 4;
                groupPosition = (currentRound == 0 ? playerSlot : playerRank) % 16;
            }
            GameCanvas.buildRankings();
            tableView = 0;
        } else if (newState == 101) {
            matchCrests = null;
            cellY = 0;
            shootOutMode = false;
            competitionType = 0;
            competitionVariant = -1;
            GameState.humanSide = 0;
            GameState.cpuSide = 1;
        } else if (newState == 137) {
            matchCrests = null;
            cellY = 0;
            shootOutMode = false;
            competitionType = 0;
            GameState.humanSide = 0;
            GameState.cpuSide = 1;
        } else if (newState == 130) {
            animTick = 0;
        } else if (newState == 104 && competitionType != 0) {
            kitCombo = 0;
            GameCanvas.loadTeam(0, slotTeams[iconIndices[0]], kitCombo / 2);
            GameCanvas.loadTeam(1, slotTeams[iconIndices[1]], kitCombo % 2);
            if (kitColors[0] == kitColors[1]) {
                kitCombo = 1;
                GameCanvas.loadTeam(1, slotTeams[iconIndices[1]], 1);
            }
        } else if (newState == 102 || newState == 120) {
            GameCanvas.syncGameSave(false);
        } else if (newState == 110) {
            playerEliminated = false;
            GameCanvas.syncRecord(false, new StringBuffer().append("cl_sav").append(competitionVariant).toString());
            if (competitionSaveLoaded && currentRound >= 0) {
                cellY = 1;
            }
        } else if (newState == 113) {
            // Shifts unlockMask left while keeping it to 9 bits. For example, 0x100 becomes 0x200,
            // which the mask turns into 0.
            unlockMask <<= 1;
            unlockMask &= 0x1FF;
        } else if (newState == 3) {
            menuFirstRow = 0;
            cellY = 0;
            Sprite.frameSpeeds[1] = 10;
            cursorSprite.reset();
            goalLabelSprite.reset();
            announcementSprite.reset();
        } else if (newState == 129 && competitionType == 2) {
            matchCrests = null;
        } else if (newState == 232 && GameCanvas.allAchievementsEarned()) {
            GameCanvas.awardAchievement(7);
        }
        if (newState == 139) {
            cellY = 1;
        }
        // Player unit states are cleared on entering 129 unless the previous state was 2012.
        if (newState == 129 && previousScreen != 2012) {
            i = 0;
            while (i < 11) {
                GameState.playerSeat.units[i].cardState = 0;
                ++i;
            }
        }
        if (newState == 123) {
            i = 0;
            while (i < 11) {
                GameState.playerSeat.units[i].cardState = 0;
                ++i;
            }
        }
    }

    /**
     * Redraws the second icon from the current 8-column block, using only occupied cells that are
     * not unlocked. A draw that lands on the same value as the cursor cell steps once to the next
     * entry. With fewer than two candidates, nothing changes.
     */
    private static void pickRandomOpponent() {
        if (quickMatch) {
            int[][] cells = new int[32][2];
            int count = 0;
            for (int col = 0; col < 8; ++col) {
                for (int row = 0; row < 4; ++row) {
                    if (cellGrid[row][col + pageStartCol] != -1 && !GameCanvas.isTeamLocked(cellGrid[row][col + pageStartCol])) {
                        cells[count][0] = row;
                        cells[count][1] = col + pageStartCol;
                        ++count;
                    }
                }
            }
            if (count > 1) {
                int pick = GameCanvas.randomRange(0, count - 1);
                if (cellGrid[cells[pick][0]][cells[pick][1]] == cellGrid[cursorRow][cursorCol]) {
                    pick = (pick + 1) % count;
                }
                iconIndices[1] = cellGrid[cells[pick][0]][cells[pick][1]];
                GameCanvas.loadTeam(1, cellGrid[cells[pick][0]][cells[pick][1]], 1);
                iconIndices[1] = cellGrid[cells[pick][0]][cells[pick][1]];
            }
        }
    }

    /**
     * True when any of the 11 player units is in state 2.
     */
    private static boolean hasSuspendedStarter() {
        int i = 0;
        while (i < 11) {
            if (GameState.playerSeat.units[i].cardState == 2) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private static boolean allowsKitChoice(int firstTeam, int secondTeam) {
        if (firstTeam == 8 || firstTeam == 6 || firstTeam == 31 || secondTeam == 8 || secondTeam == 6 || secondTeam == 31) {
            return false;
        }
        return true;
    }

    /**
     * Puts both seats back to a fresh match. gameMode 3 moves the player to seat index 1.
     * playerAtHome decides which side moves first.
     */
    private static void resetMatchState() {
        GameState.playerSeat.seatIndex = 0;
        GameState.opponentSeat.seatIndex = 1;
        if (gameMode == 3) {
            GameState.playerSeat.seatIndex = 1;
        } else if (gameMode == 2) {
            GameState.playerSeat.pickX = defaultDefenseBias;
            GameState.playerSeat.pickY = trainingPickY;
        }
        GameState.kickoffSide = GameState.humanSide = playerAtHome ? 0 : 1;
        GameState.cpuSide = 1 - GameState.humanSide;
        GameState.playerSeat.attacksLeft = playerAtHome;
        GameState.opponentSeat.attacksLeft = !playerAtHome;
        GameState.gameOver = false;
        GameState.moveNumber = 0;
        int i = 0;
        while (i < 12) {
            matchStats[0][i] = 0;
            matchStats[1][i] = 0;
            ++i;
        }
        // The previous leg's scores are kept in previousLegPlayerGoals and previousLegOpponentGoals before zeroing. isMatchOver and
        // isPlayerAhead compare against them when secondLeg is set.
        previousLegPlayerGoals = GameState.playerSeat.goals;
        previousLegOpponentGoals = GameState.opponentSeat.goals;
        GameState.playerSeat.goals = 0;
        GameState.opponentSeat.goals = 0;
        goalEventCount = 0;
        GameState.snapshot = null;
        GameState.lastMove = null;
        Unit.queue = null;
        Unit.pending[0] = null;
        Unit.pending[1] = null;
        Unit.flags[0] = false;
        Unit.flags[1] = false;
        GameState.focusIndex = -1;
        i = 0;
        while (i < 2) {
            int j = 0;
            while (j < 11) {
                GameState.teams[i].units[j].clear();
                GameState.teams[i].units[j].restart();
                GameState.teams[i].units[j].idleTime = 0;
                ++j;
            }
            ++i;
        }
    }

    /**
     * Resets both sides, then places the camera and units according to gameMode and shootOutMode. A
     * shoot-out match then overrides the period to 99 with the player to move.
     */
    private static void startGame() {
        GameCanvas.resetMatchState();
        GameState.paused = false;
        // The training script starts again from its first step.
        GameState.phase = 0;
        GameState.showingMessage = false;
        // A smaller matchEntry gets the longer start delay, -2 instead of -1.
        GameState.startDelay = matchEntry < 2 ? -2 : -1;
        if (gameMode == 4) {
            Actor.placeBall(83968, 0);
            GameCanvas.updateCamera(true);
            GameState.endCounter = 0;
        } else {
            // The player's side by their places, as the goal messages name them: drills too.
            for (int i = 0; i < 11; ++i) {
                unitNames[i] = squadNames[0][i];
            }
            if (gameMode != 2 && gameMode != 6) {
                GameState.reset();
                GameState.endCounter = -1;
                GameState.lastEvent = -1;
                if (quickMatch) {
                    GameState.startStage(2, GameState.kickoffSide, 0, 1536);
                } else if (!shootOutMode) {
                    Actor.placeBall(0, 0);
                    GameCanvas.setScrollTarget(true, 475, 80, 0, -1);
                    GameCanvas.updateCamera(true);
                    GameCanvas.loadIsoCrest(0, 2);
                    GameState.startStage(11, GameState.kickoffSide, 0, 1536);
                    Actor.placeBall(0, 0);
                } else {
                    GameState.animating = false;
                    GameState.frameStep = 0;
                    GameCanvas.project(103936, 0, 0);
                    GameCanvas.setScrollTarget(true, projectedX, projectedY, 0, -1);
                    GameCanvas.updateCamera(true);
                }
                // Both sides' 11 units get their side colours and cooldown 4, and start inactive.
                for (int i = 0; i < 11; ++i) {
                    Unit unit = playerAtHome ? GameState.playerSeat.units[i] : GameState.opponentSeat.units[i];
                    unit.color = -153088;
                    unit.altColor = -86016;
                    unit.cooldown = 4;
                    unit.reloadSheet(true);
                    unit.active = false;
                    Unit other = playerAtHome ? GameState.opponentSeat.units[i] : GameState.playerSeat.units[i];
                    other.color = -155648;
                    other.altColor = -86016;
                    other.cooldown = 4;
                    other.reloadSheet(true);
                    other.active = false;
                }
            } else {
                GameState.startStage(2, GameState.kickoffSide, 0, 0);
            }
            // startNextPeriod runs from period 0, so the first call moves play into the opening period.
            matchPeriod = 0;
            GameCanvas.startNextPeriod();
            if (gameMode == 2) {
                // Blanks the 176x16 strip along the top of the screen.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 16);
            }
        }
        if (shootOutMode) {
            matchPeriod = 99;
            GameState.phase = 0;
            GameState.kickoffSide = 0;
            GameState.playerSeat.attacksLeft = true;
            GameState.opponentSeat.attacksLeft = false;
            Actor.placeBall(103936, 256);
            GameCanvas.updateCamera(true);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 16);
            GameState.startStage(8, GameState.kickoffSide, 103680, 256);
        }
        replayStart = 0;
        replayEnd = 0;
        replayFull = false;
    }

    /**
     * Ends a round by setting state 5, rerolling all 16 cells and resetting unit states, then
     * builds the result message when the player wins in gameMode 0.
     */
    public static void endMatch() {
        GameCanvas.setState(5);
        menuMusicPending = true;
        Unit.lastKickTime = 0L;
        Unit.tick = 0;
        if (competitionType == 1 || competitionType == 2) {
            int i = 0;
            while (i < 5) {
                benchSuspended[i] = 0;
                ++i;
            }
        }
        int i = 0;
        while (i < 16) {
            GameCanvas.rollPlayerIcon(0, i);
            if (i < 11) {
                if (competitionType != 1 && competitionType != 2) {
                    GameState.opponentSeat.units[i].cardState = 0;
                    GameState.playerSeat.units[i].cardState = 0;
                } else {
                    // In competitionType 1 and 2, player units in state 2 keep that state, so
                    // hasSuspendedStarter can still find them afterwards.
                    if (GameState.playerSeat.units[i].cardState == 1) {
                        GameState.playerSeat.units[i].cardState = 0;
                    }
                    GameState.opponentSeat.units[i].cardState = 0;
                }
                GameState.playerSeat.units[i].clear();
                GameState.opponentSeat.units[i].clear();
            }
            ++i;
        }
        // Goal difference from the player's side. A difference of 3 or more also unlocks entry 2.
        int goalMargin = GameState.playerSeat.goals - GameState.opponentSeat.goals;
        if (matchPlayedOut && goalMargin > 0 && gameMode == 0) {
            if (goalMargin >= 3) {
                winMessage = GameCanvas.getString(653);
                GameCanvas.awardAchievement(2);
            } else if (goalMargin >= 1) {
                winMessage = GameCanvas.getString(652);
            }
            if (!shootOutMode) {
                // winStreak counts consecutive qualifying wins. Every fifth one appends message
                // 654, joined with "^^" when the text is not empty. Any other result resets the
                // count.
                if (++winStreak >= 5) {
                    winStreak = 0;
                    if (winMessage.length() > 0) {
                        winMessage = new StringBuffer().append(winMessage).append("^^").toString();
                    }
                    winMessage = new StringBuffer().append(winMessage).append(GameCanvas.getString(654)).toString();
                }
                if (difficulty == 5) {
                    GameCanvas.awardAchievement(0);
                }
            }
        } else {
            winStreak = 0;
        }
    }

    /**
     * The kit screen's defaults, which a quick match takes without the kit, tactic and lineup
     * screens: the minimap colours, 0x4444FF and 0xFFFF00 each with its dimColor, the middle
     * tactic and the lineup in the identity order 0..15. substitutionPairs is cleared only when
     * substitutionsLeft is not already 3, and substitutionBaseline keeps the old allowance before both counters
     * reset to 3.
     */
    private static void resetOptions() {
        playerDotColor = 4474111;
        playerDotDimColor = dimColor(4474111);
        opponentDotColor = 16776960;
        opponentDotDimColor = dimColor(16776960);
        tacticPreset = 2;
        attackLevel = 5;
        defenseLevel = 5;
        for (int i = 0; i < 16; i++) {
            lineupLinks[i] = rowOfSquadSlot[i] = (byte) i;
        }
        if (substitutionsLeft != 3) {
            for (int i = 0; i < substitutionPairs.length; i++) {
                substitutionPairs[i] = -1;
            }
        }
        substitutionQueued = false;
        showSubstitutionList = false;
        substitutionBaseline = substitutionAllowance;
        substitutionsLeft = 3;
        substitutionAllowance = 3;
    }

    // The shop's list is painted again once the notice is gone.
    private static void refreshShop() {
        needsRedraw = true;
        redrawTitleAndKeys = true;
        // The key that closed the notice is spent; the shop's second handling in this paint
        // would otherwise take it as back.
        keysPressed = 0;
    }

    // The help screen's header is painted by drawTitleAndSoftKeys; the text itself scrolls in drawScrollingTextFor.
    private static void drawHeading(String text) {
    }

    /**
     * Does nothing during a shoot-out match, once entry 7 is set, or when the entry is already set.
     * Each new entry is stored at once through syncAchievements.
     */
    private static void awardAchievement(int achievementId) {
        if (shootOutMode) {
            return;
        }
        if (achievements[7] == 1 || achievements[achievementId] == 1) {
            return;
        }
        achievements[achievementId] = 1;
        int earnedCount = 0;
        int i = 0;
        while (i < 8) {
            if (achievements[i] == 1) {
                ++earnedCount;
            }
            ++i;
        }
        if (earnedCount == 8) {
            achievements[7] = 1;
        }
        GameCanvas.syncAchievements(true);
    }

    /**
     * Periods 2 and 4 may finish when extraTimeAllowed (period 2) or shootOutAllowed (period 4) is off, when the scores differ without secondLeg,
     * or, with secondLeg, when the scores are not an exact mirror of the stored first leg. Periods 99
     * and 100 always finish; every other period never does.
     */
    public static boolean isMatchOver() {
        boolean finished = false;
        if (matchPeriod == 2) {
            finished = !extraTimeAllowed || GameState.playerSeat.goals != GameState.opponentSeat.goals && !secondLeg || secondLeg && (GameState.opponentSeat.goals != previousLegPlayerGoals || GameState.playerSeat.goals != previousLegOpponentGoals);
        } else if (matchPeriod == 4) {
            finished = !shootOutAllowed || GameState.playerSeat.goals != GameState.opponentSeat.goals && !secondLeg || secondLeg && (GameState.opponentSeat.goals != previousLegPlayerGoals || GameState.playerSeat.goals != previousLegOpponentGoals);
        } else if (matchPeriod == 99) {
            finished = true;
        } else if (matchPeriod == 100) {
            finished = true;
        }
        return finished;
    }

    public static void endPeriod() {
        if (isMatchOver()) {
            resultPending = true;
            // The column-4 value checked belongs to the player's side, chosen by playerAtHome.
            // It is skipped in state 139.
            if (playerAtHome ? matchStats[GameState.humanSide][4] <= 0 && screenState != 139 : matchStats[GameState.cpuSide][4] <= 0 && screenState != 139) {
                GameCanvas.awardAchievement(1);
            }
            if (competitionType == 1 || competitionType == 2 || competitionType == 0 && !shootOutMode && gameMode == 0) {
                if (GameState.playerSeat.goals > GameState.opponentSeat.goals) {
                    // The gold reward is 200 for a win, 100 for a draw and 50 for a loss.
                    matchCoinReward = 200;
                }
                if (GameState.playerSeat.goals == GameState.opponentSeat.goals) {
                    matchCoinReward = 100;
                }
                if (GameState.playerSeat.goals < GameState.opponentSeat.goals) {
                    matchCoinReward = 50;
                }
                gold += matchCoinReward;
                GameCanvas.syncCash(true);
                GameCanvas.syncRedCards(true, competitionType, competitionVariant);
            }
            if (screenState != 139) {
                GameCanvas.endMatch();
            }
            nextState = 106;
            // matchesPlayed is capped at 255.
            if (matchesPlayed < 255) {
                ++matchesPlayed;
            }
        } else if (matchPeriod == 4) {
            matchPeriod = 99;
            GameState.phase = 0;
            GameState.animating = false;
            GameState.kickoffSide = 0;
            GameState.playerSeat.attacksLeft = true;
            GameState.opponentSeat.attacksLeft = false;
            GameState.startStage(8, GameState.kickoffSide, 103680, 256);
        } else if (matchPeriod == 1) {
            GameCanvas.changeState(106);
            showPlayerRatings = false;
            GameCanvas.setState(2);
        } else {
            // Otherwise sides and turns swap and the next period starts.
            GameState.kickoffSide = 1 - GameState.kickoffSide;
            GameState.playerSeat.attacksLeft = !GameState.playerSeat.attacksLeft;
            GameState.opponentSeat.attacksLeft = !GameState.opponentSeat.attacksLeft;
            GameState.startStage(2, GameState.kickoffSide, 0, 0);
            GameCanvas.startNextPeriod();
            GameCanvas.drawTimerText();
        }
        // Any exception from stopTrack is ignored.
        if (audioIndex != 6) {
            try {
                GameCanvas.stopTrack();
            }
            catch (Exception exception) {}
        }
    }

    public static boolean isPlayerAhead() {
        if (matchPeriod == 99) {
            return secondLeg ? GameState.playerSeat.goals + previousLegPlayerGoals > GameState.opponentSeat.goals + previousLegOpponentGoals : GameState.playerSeat.goals > GameState.opponentSeat.goals;
        }
        // With secondLeg, scores are compared as two-leg sums. A tie on the sum is broken by
        // comparing one stored first-leg score with one current score, chosen by playerAtHome.
        // For example, a 2-1 first leg and a 1-2 second leg tie at 3-3; with playerAtHome this
        // compares previousLegPlayerGoals = 2 against 2, so the player is not ahead.
        return !secondLeg && GameState.playerSeat.goals > GameState.opponentSeat.goals || secondLeg && (GameState.playerSeat.goals + previousLegPlayerGoals > GameState.opponentSeat.goals + previousLegOpponentGoals || GameState.playerSeat.goals + previousLegPlayerGoals == GameState.opponentSeat.goals + previousLegOpponentGoals && (playerAtHome && previousLegPlayerGoals > GameState.opponentSeat.goals || !playerAtHome && GameState.playerSeat.goals > previousLegOpponentGoals));
    }

    private static void startNextPeriod()
    {
        final int MAX_ROUNDS = 5;

        ++matchPeriod;
        matchElapsedMillis = 0L;
        // These presets are the same offsets that updateTimer adds for periods 2 and 4, so the first
        // display agrees with later ticks.
        clockMinute = matchPeriod == 2 ? 45 : matchPeriod == 4 ? 15 : 0;
        clockSecond = 0;
        inAddedTime = false;
        clockStopped = false;
        addedMinutes = randomRange(2, matchPeriod == 1 ? 3 : MAX_ROUNDS);
        addedSeconds = 0;
        // For periods 1 and 2 the end point is 45 plus the random addedMinutes. Later periods always end
        // at 15.
        periodEndMinute = matchPeriod <= 2 ? 45 + addedMinutes : 15;
    }

    private static void updateTimer()
    {
        final int ROUND_CAP = 45;
        final int ROUND_CAP_LOW = 15;

        if(stateFrames == 1 || GameState.stage != 0)
        {
            // While paused or outside mode 0 the reference time keeps moving forward, so that time is
            // not counted once timing resumes.
            clockLastMillis = System.currentTimeMillis();
            return;
        }

        if(gameMode == 2 || gameMode == 6)
            return;

        if(matchPeriod == 99)
            return;

        if(!clockStopped)
        {
            // scale elapsed real time to game minutes and seconds
            long now = System.currentTimeMillis();
            matchElapsedMillis += (now - clockLastMillis);
            clockLastMillis = now;
            // levelTimeLimit must be nonzero. When matchElapsedMillis equals levelTimeLimit this gives 5400,
            // i.e. 90 after the /60 split below. At half the limit it gives 2700, which splits into 45
            // and 0.
            clockSecond = (int) ((5400L * matchElapsedMillis) / levelTimeLimit);
            clockMinute = clockSecond / 60;
            clockSecond %= 60;
        }

        int roundCap = matchPeriod <= 2 ? ROUND_CAP : ROUND_CAP_LOW;
        if(clockMinute >= roundCap)
        {
            inAddedTime = true;
            // Example: periodEndMinute 48, count 46, remainder 20 gives addedMinutes 2 and addedSeconds 40. A
            // remainder of 0 gives addedSeconds 0 and rounds addedMinutes up by one. Negative results are
            // floored to 0 below.
            addedMinutes = periodEndMinute - clockMinute;
            addedSeconds = (60 - clockSecond) % 60;
            if(addedSeconds == 0)
                ++addedMinutes;
            if(addedMinutes <= 0)
            {
                addedSeconds = 0;
                addedMinutes = 0;
            }
        }

        if(clockMinute >= periodEndMinute)
        {
            int periodCanEnd = 0;
            if(Actor.ballActor.posX > 67584 || Actor.ballActor.posX < -67584)
            {
                if(Actor.ballActor.posX > 67584)
                {
                    if(Unit.ballHolder != null && !GameState.teams[Unit.ballHolder.team.index].attacksLeft && Unit.previousHolder != null && !GameState.teams[Unit.previousHolder.team.index].attacksLeft || GameState.stage != 0 && GameState.stage == 3 && !GameState.teams[Unit.ballHolder.team.index].attacksLeft)
                        periodCanEnd = 1;
                }
                else if(Actor.ballActor.posX < -67584 && (Unit.ballHolder != null && GameState.teams[Unit.ballHolder.team.index].attacksLeft && Unit.previousHolder != null && GameState.teams[Unit.previousHolder.team.index].attacksLeft || GameState.stage != 0 && GameState.stage == 3 && GameState.teams[GameState.stageSide].attacksLeft))
                {
                    periodCanEnd = 1;
                }
            }
            else
            {
                periodCanEnd = 1;
            }
            if(periodCanEnd != 0 && (Unit.ballHolder == null && Unit.passTarget == null || Unit.ballHolder != null && Unit.ballHolder.action != 13))
            {
                GameState.postEvent(9, GameState.sideId, Actor.ballActor.posX, Actor.ballActor.posY);
                clockStopped = true;
            }
            clockMinute = periodEndMinute;
            clockSecond = 0;
        }

        if(matchPeriod == 2)
            clockMinute += 45;
        else if(matchPeriod == 4)
            clockMinute += 15;

        // drawnClockSecond holds the last drawn remainder. The text is redrawn only after it drifts by more
        // than 14 either way, or on reaching 0.
        if(clockSecond > drawnClockSecond + 14 || clockSecond == 0 || clockSecond + 14 < drawnClockSecond)
        {
            drawTimerText();
            drawnClockSecond = clockSecond;
        }

        // Slots advance only while the remainder is below 15, which is the first quarter of each
        // 60-unit cycle.
        if(clockSecond < 15)
        {
            if(gameMode == 4)
            {
                GameState.opponentSeat.keeper.minuteUpdate(clockMinute);
                return;
            }
            // Both seat slot arrays must hold at least 11 entries, indices 10 down to 0.
            for(int i = 10; i >= 0; --i)
            {
                if(gameMode != 6 || GameState.phase < 33 || GameState.playerSeat.units[i].ready)
                    GameState.playerSeat.units[i].minuteUpdate(clockMinute);
                if(gameMode != 2 && (gameMode != 6 || i == 0 || GameState.stage != 0 || GameState.phase >= 33 && i == 9))
                    GameState.opponentSeat.units[i].minuteUpdate(clockMinute);
                else if(i == 0)
                    GameState.opponentSeat.keeper.minuteUpdate(clockMinute);
            }
        }
    }

    private static void updateWorld()
    {
        for(int i = Actor.count - 1; i >= 0; --i)
        {
            Actor a;
            if((a = Actor.actors[i]).state == 0)
                a.step();
        }
        Unit.updateAll();
        if(GameState.isPeriodOver())
        {
            Actor.ballActor.moveBall();
            return;
        }
        GameState.tick();
        GameState.playerSeat.updateAll();
        GameState.opponentSeat.updateAll();


        for(int i = 10; i >= 0; --i)
        {
            if(gameMode != 6 || GameState.phase < 33 || GameState.playerSeat.units[i].ready || GameState.phase == 40)
                GameState.playerSeat.units[i].playFrame();
            if(gameMode != 2 && (gameMode != 6 || i == 0 || GameState.stage != 0 || GameState.phase >= 33 && i == 9 || GameState.clipBlocked && (i == 10 || i == 9 || i == 8)))
                GameState.opponentSeat.units[i].playFrame();
            else if(i == 0)
                GameState.opponentSeat.keeper.playFrame();
        }
        Actor.ballActor.moveBall();
    }

    public static void setScrollTarget(boolean fast, int x, int y, int speed, int dir)
    {
        switch(dir)
        {
            case 0:
                x -= 29;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;
            case 2:
                x += 29;
                y -= 20;
                break;
            case 3:
                x += 29;
                break;
            case 4:
                x += 29;
                y += 20;
                break;
            case 5:
                y += 20;
                break;
            case 6:
                x -= 29;
                y += 20;
                break;
            case 7:
                x -= 29;
                break;
        }
        // Directions 0 to 7 shift the target by 29 horizontally and/or 20 vertically. Any other value,
        // such as the -1 passed by focusOn, applies no shift.
        scrollMode = 2;
        snapCamera = fast;
        focusHold = false;
        // An unchanged target returns early so a scroll already in progress is not restarted.
        if(cameraGoalX == x - 88 && cameraGoalY == y - 110)
            return;
        // Subtracting 88 and 110 turns the point into the top-left of a 176 by 220 view centred on it.
        cameraGoalX = x - 88;
        cameraGoalY = y - 110;
        cameraGoalX = clamp(cameraGoalX, 0, cameraMaxX);
        cameraGoalY = clamp(cameraGoalY, 0, cameraMaxY);
        int dx = Math.abs(cameraGoalX - cameraX);
        int dy = Math.abs(cameraGoalY - cameraY);
        // Velocities are 8.8 fixed point, and a zero axis skips the proportional split, which would
        // divide by zero. Otherwise the longer axis moves at speed and the other is scaled so both
        // arrive together. Example: dx 100, dy 50, speed 4 gives 1024 and 512.
        if(dx == 0 || dy == 0)
        {
            scrollSpeedX = clamp(speed, 0, dx) << 8;
            scrollSpeedY = clamp(speed, 0, dy) << 8;
        }
        else if(dx > dy)
        {
            scrollSpeedY = (scrollSpeedX = clamp(speed, 0, dx) << 8) * dy / dx;
        }
        else
        {
            scrollSpeedX = (scrollSpeedY = clamp(speed, 0, dy) << 8) * dx / dy;
        }
        if(cameraGoalX < cameraX)
            scrollSpeedX = -scrollSpeedX;
        if(cameraGoalY < cameraY)
            scrollSpeedY = -scrollSpeedY;
        // Scroll mode 2 computes each position from the start point plus velocity times scrollMillis, so
        // rounding does not build up.
        scrollMillis = 1;
        scrollStartX = cameraX;
        scrollStartY = cameraY;
    }

    public static void resetScroll()
    {
        scrollMode = 0;
        snapCamera = true;
    }

    public static void focusOn(Actor target, int x, int y, int speed)
    {
        followedActor = target;
        focusHoldCount = speed;
        setScrollTarget(false, x, y, 3, -1);
        focusHold = true;
    }

    public static void followTarget(boolean fast, Actor target)
    {
        scrollMode = 1;
        snapCamera = fast;
        followedActor = target;
        followingUnit = false;
    }

    public static void updateCamera(boolean force)
    {
        int deltaX;
        int deltaY;
        int stepX;
        int stepY;

        if(GameState.stage == 20)
            return;
        if(snapCamera)
        {
            // snapCamera requests a single snap to the target and is cleared here.
            force = true;
            snapCamera = false;
        }
        if(scrollMode == 0)
        {
            if(Unit.ballHolder != null && (Unit.holdFrames > 2 || GameState.stage != 0) || Unit.passTarget != null)
            {
                if(Unit.ballHolder != null)
                    followedActor = Unit.ballHolder;
                else
                    followedActor = Unit.passTarget;
                followingUnit = true;
            }
            else
            {
                followedActor = Actor.ballActor;
                followingUnit = false;
            }
        }
        if(scrollMode == 0 || scrollMode == 1)
        {
            int targetX, targetY;
            targetX = followedActor.posX;
            targetY = followedActor.posY;
            if(scrollMode == 0)
            {
                if(GameState.stage == 0)
                    targetY = clamp(targetY, -71680, 71680);
                else if(GameState.stage == 5)
                    targetY = clamp(targetY, -84480, 84480);

                // In mode 3 this returns after choosing followedActor but before the camera moves.
                if(GameState.stage == 3)
                    return;

                if(targetY == followedActor.posY && targetX == followedActor.posX)
                {
                    goalClamped = false;
                }
                else
                {
                    goalClamped = true;
                }
            }
            project(targetX, targetY, 0);
            scrollSpeedX = projectedX - followedActor.screenX;
            scrollSpeedY = projectedY - followedActor.screenY;
            cameraGoalX = projectedX - 88;
            cameraGoalY = projectedY - 110;
            // lead the view in the direction the unit is facing
            if(followingUnit && !goalClamped)
            {
                Unit unit;
                switch((unit = (Unit)followedActor).facing)
                {
                    case 0:
                        cameraGoalX -= 29;
                        cameraGoalY -= 20;
                        break;
                    case 1:
                        cameraGoalY -= 20;
                        break;
                    case 2:
                        cameraGoalX += unit.team.attacksLeft ? 29 : 0;
                        cameraGoalY -= unit.team.attacksLeft ? 20 : 0;
                        break;
                    case 3:
                        cameraGoalX += unit.team.attacksLeft ? 29 : 0;
                        break;
                    case 4:
                        cameraGoalX += 29;
                        cameraGoalY += 20;
                        break;
                    case 5:
                        cameraGoalY += 20;
                        break;
                    case 6:
                        cameraGoalX -= unit.team.attacksLeft ? 0 : 29;
                        cameraGoalY += unit.team.attacksLeft ? 0 : 20;
                        break;
                    case 7:
                        cameraGoalX -= unit.team.attacksLeft ? 0 : 29;
                        break;
                }
            }
        }

        if(force)
        {
            redrawAllTiles = true;
            cameraX = cameraGoalX;
            cameraY = cameraGoalY;
            lastStepX = 0;
            lastStepY = 0;
        }
        else if(scrollMode == 2)
        {
            atTarget = false;
            int px = scrollStartX + (scrollSpeedX * scrollMillis >> 8);
            int py = scrollStartY + (scrollSpeedY * scrollMillis >> 8);
            if(projectsBetween(cameraGoalX, cameraGoalY, cameraX, cameraY, px, py))
            {
                cameraX = cameraGoalX;
                cameraY = cameraGoalY;
            }
            else if(cameraX == cameraGoalX && cameraY == cameraGoalY)
            {
                atTarget = true;
                // While focusHold is set, focusHoldCount counts calls spent at the target. When it runs
                // out, mode 11 starts a new scripted scroll and other modes go back to follow mode.
                if(focusHold && --focusHoldCount <= 0)
                {
                    if(GameState.stage == 11)
                    {
                        setScrollTarget(true, 50, 495, 6, -1);
                        introPanDone = true;
                    }
                    else
                    {
                        scrollMode = 1;
                        focusHold = false;
                        if(GameState.stage == 1)
                            snapCamera = true;
                    }
                }
            }
            else
            {
                cameraX = px;
                cameraY = py;
                scrollMillis += Actor.frameMillis;
            }
        }
        else
        {
            deltaX = cameraGoalX - cameraX;
            deltaY = cameraGoalY - cameraY;
            stepX = computeScrollStep(deltaX, scrollSpeedX);
            stepY = computeScrollStep(deltaY, scrollSpeedY);
            // A step that would reverse the previous frame's direction is dropped for that frame.
            if(lastStepX > 0 && stepX < 0 || lastStepX < 0 && stepX > 0)
            {
                stepX = 0;
            }
            if(lastStepY > 0 && stepY < 0 || lastStepY < 0 && stepY > 0)
            {
                stepY = 0;
            }
            cameraX += stepX;
            cameraY += stepY;
            lastStepX = stepX;
            lastStepY = stepY;
        }

        // The camera is always kept within 0 to cameraMaxX horizontally and 0 to cameraMaxY
        // vertically.
        cameraX = clamp(cameraX, 0, cameraMaxX);
        cameraY = clamp(cameraY, 0, cameraMaxY);

        // Each pair is 6 pixels above one corner of the outline that drawMap draws. The pair is chosen
        // by which horizontal band cameraX is in.
        if(cameraX < 502)
        {
            Actor.cameraTarget.screenX = 95;
            Actor.cameraTarget.screenY = 490;
        }
        else if(cameraX < currentLevel2)
        {
            Actor.cameraTarget.screenX = 911;
            Actor.cameraTarget.screenY = 761;
        }
        else if(cameraX < 1846)
        {
            Actor.cameraTarget.screenX = 1439;
            Actor.cameraTarget.screenY = 41;
        }
        else
        {
            Actor.cameraTarget.screenX = 2255;
            Actor.cameraTarget.screenY = 313;
        }
    }

    private static int computeScrollStep(int delta, int speed)
    {
        // Within speed of the target the whole remaining distance is returned. Otherwise the step is
        // the size of speed plus 1, 2 or 4, depending on the distance. Example: delta 60 and speed -3
        // give 7.
        if(Math.abs(delta) > Math.abs(speed))
        {
            if(delta > 0)
            {
                int step = delta < 16 ? 1 : delta > 50 ? 4 : 2;
                if(speed > 0)
                    delta = step + speed;
                else
                    delta = step - speed;
            }
            else
            {
                int step = delta > -16 ? -1 : delta < -50 ? -4 : -2;
                if(speed < 0)
                    delta = step + speed;
                else
                    delta = step - speed;
            }
        }
        return delta;
    }

    private static void drawMap(int cx, int cy)
    {
        cy += TILE;
        int col0 = cx >> 4;
        int row0 = cy >> 4;
        int col1 = cx + SW >> 4;
        int row1 = cy + WORLD_H >> 4;

        // redraw only the tile columns and rows that scrolled into view
        if(redrawAllTiles)
        {
            redrawAllTiles = false;
            drawTiles(col0, row0, col1, row1);
            bufferFirstCol = col0;
            bufferFirstRow = row0;
            bufferLastCol = col1;
            bufferLastRow = row1;
        }
        else
        {
            if(bufferFirstCol != col0 || bufferLastCol != col1)
            {
                int from, to;
                if(bufferFirstCol < col0 || bufferLastCol < col1)
                {
                    from = bufferLastCol + 1;
                    to = col1;
                }
                else
                {
                    from = col0;
                    to = bufferFirstCol - 1;
                }
                drawTiles(from, row0, to, row1);
                bufferFirstCol = col0;
                bufferLastCol = col1;
            }
            if(bufferFirstRow != row0 || bufferLastRow != row1)
            {
                int from, to;
                if(bufferFirstRow < row0 || bufferLastRow < row1)
                {
                    from = bufferLastRow + 1;
                    to = row1;
                }
                else
                {
                    from = row0;
                    to = bufferFirstRow - 1;
                }
                drawTiles(col0, from, col1, to);
                bufferFirstRow = row0;
                bufferLastRow = row1;
            }
        }

        // the tile buffer wraps around, so the view may need up to four blits
        int srcX = cx % 192;
        int srcY = cy % 224;
        int dstX = (cx + SW) % 192;
        int dstY = (cy + WORLD_H) % 224;

        if(dstX > srcX)
        {
            if(dstY > srcY)
            {
                drawTileRegion(srcX, srcY, SW, WORLD_H, 0, TILE);
            }
            else
            {
                if(dstY < 0)
                {
                    drawTileRegion(srcX, srcY, SW, WORLD_H - dstY - (0 - dstY), 0, TILE);
                }
                else
                {
                    drawTileRegion(srcX, srcY, SW, WORLD_H - dstY, 0, TILE);
                }
                // The wrapped top part of the buffer lands below the first part. It starts at screen y 16
                // + (204 - dstY) = 220 - dstY.
                drawTileRegion(srcX, 0, SW, dstY, 0, 220 - dstY);
            }
        }
        else
        {
            if(dstY > srcY)
            {
                drawTileRegion(srcX, srcY, SW - dstX, WORLD_H, 0, TILE);
                drawTileRegion(0, srcY, dstX, WORLD_H, SW - dstX, TILE);
            }
            else
            {
                drawTileRegion(srcX, srcY, SW - dstX, WORLD_H - dstY, 0, TILE);
                drawTileRegion(srcX, 0, SW - dstX, dstY, 0, 220 - dstY);
                drawTileRegion(0, srcY, dstX, WORLD_H - dstY, SW - dstX, TILE);
                drawTileRegion(0, 0, dstX, dstY, SW - dstX, 220 - dstY);
            }
        }

        graphics.setClip(0, TILE, SW, WORLD_H);

        cy -= TILE;
        // These flags skip the arcs whose region is far from the view. The clip rectangles below
        // restrict each arc to part of its ellipse.
        boolean left  = cx < 944;
        boolean mid   = cx >= 768 && cx < 1536;
        boolean right  = cx >= 1360;
        boolean top   = cy < 492;
        boolean midY  = cy >= 162 && cy < 544;
        boolean bot = cy >= 324;
        // white field markings
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(95 - cx, 496 - cy, 911 - cx, 767 - cy);
        graphics.drawLine(95 - cx, 496 - cy, 1439 - cx, 47 - cy);
        graphics.drawLine(2255 - cx, 319 - cy, 1439 - cx, 47 - cy);
        graphics.drawLine(2255 - cx, 319 - cy, 911 - cx, 767 - cy);
        graphics.drawLine(1743 - cx, 149 - cy, 1664 - cx, 175 - cy);
        graphics.drawLine(1872 - cx, 245 - cy, 1664 - cx, 175 - cy);
        graphics.drawLine(1872 - cx, 245 - cy, 1951 - cx, 218 - cy);
        graphics.drawLine(1631 - cx, 111 - cy, 1416 - cx, 183 - cy);
        graphics.drawLine(1416 - cx, 183 - cy, 1847 - cx, 328 - cy);
        graphics.drawLine(2062 - cx, 256 - cy, 1847 - cx, 328 - cy);
        graphics.drawLine(768 - cx, 272 - cy, 1583 - cx, 544 - cy);
        graphics.drawLine(720 - cx, 704 - cy, 934 - cx, 631 - cy);
        graphics.drawLine(503 - cx, 487 - cy, 934 - cx, 631 - cy);
        graphics.drawLine(503 - cx, 487 - cy, 288 - cx, 560 - cy);
        graphics.drawLine(400 - cx, 597 - cy, 479 - cx, 570 - cy);
        graphics.drawLine(687 - cx, 640 - cy, 479 - cx, 570 - cy);
        graphics.drawLine(687 - cx, 640 - cy, 609 - cx, 666 - cy);
        if(mid)
            graphics.drawArc(1019 - cx, 360 - cy, 313, 95, 0, 360);
        if(right)
        {
            graphics.setClip(1531 - cx, 220 - cy < TILE ? TILE : 220 - cy, TILE, 100);
            graphics.drawArc(1531 - cx, 202 - cy, 306, 93, 0, 360);
            graphics.setClip(1547 - cx, 264 - cy < TILE ? TILE : 264 - cy, 196, 100);
            graphics.drawArc(1531 - cx, 202 - cy, 306, 93, 0, 360);
        }
        if(left)
        {
            graphics.setClip(613 - cx, 520 - cy < TILE ? TILE : 520 - cy, 195, 26);
            graphics.drawArc(496 - cx, 520 - cy, 324, 93, 0, 180);
            graphics.setClip(540 - cy < TILE ? 800 - cx + 5 : 800 - cx, 540 - cy < TILE ? TILE : 540 - cy, 540 - cy < TILE ? 105 : 100, 49);
            graphics.drawArc(496 - cx, 520 - cy, 324, 93, 0, 360);
        }
        if(midY && left)
        {
            graphics.setClip(109 - cx, 492 - cy, 10, 8);
            graphics.drawArc(83 - cx, 489 - cy, 28, 14, 0, 360);
        }
        if(bot && mid)
        {
            graphics.setClip(901 - cx, 760 - cy, 22, 4);
            graphics.drawArc(897 - cx, 760 - cy, 28, 14, 0, 360);
        }
        int ax = 2240 - cx;
        int ay = 315 - cy;
        if(midY && right)
        {
            graphics.setClip(ax, ay, 2, 9);
            graphics.drawArc(ax, 312 - cy, 28, 14, 0, 360);
        }
        // The check keeps this arc from being drawn while its top is inside the 16-pixel strip.
        if(top && mid && 51 - cy > 15)
        {
            graphics.setClip(1427 - cx, 51 - cy, 25, 8);
            graphics.drawArc(1425 - cx, 41 - cy, 28, 14, 0, 360);
        }
        // This restores the map clip changed by the arc drawing above.
        graphics.setClip(0, TILE, SW, WORLD_H);
    }

    private static void drawTileRegion(int x, int y, int w, int h, int screenLeft, int screenTop)
    {
        graphics.setClip(screenLeft, screenTop, w, h);
        // The last two arguments are the screen position. The whole buffer is drawn offset, so buffer
        // point (x, y) falls there, and the clip limits it to w by h.
        graphics.drawImage(mapImage, screenLeft - x, screenTop - y, 0);
    }

    private static void loadDataFile(String name) throws IOException
    {
        // Reopening the same name is a no-op, so the open stream and its position are kept.
        if(dataName != null && name.compareTo(dataName) == 0)
            return;
        if(resourceStream != null)
            closeStream();
        dataName = name;
        resourceStream = openResource(name);
        totalRecords = (short) readCountedShort();
        // The header is a total-record short, a segment-count short, then the first record index of
        // each segment in ascending order.
        segmentStarts = new short[segmentCount = (short) readCountedShort()];
        for(int i = 0; i < segmentCount; ++i)
            segmentStarts[i] = (short) readCountedShort();
        currentSegment = 0;
        readSegmentTable();
    }

    private static void readSegmentTable() throws IOException
    {
        int count;
        if(currentSegment == segmentCount - 1)
        {
            count = totalRecords - segmentStarts[currentSegment];
        }
        else
        {
            count = segmentStarts[currentSegment + 1] - segmentStarts[currentSegment];
        }
        // One extra offset is read so each record's length can come from the next offset.
        recordOffsets = new int[count + 1];
        // little-endian record offsets
        for(int i = 0; i < count + 1; ++i)
        {
            recordOffsets[i] = readCountedByte() & 0xFF | (readCountedByte() & 0xFF) << 8 | (readCountedByte() & 0xFF) << 16 | (readCountedByte() & 0xFF) << 24;
        }
    }

    private static void closeStream() throws IOException
    {
        if(resourceStream != null)
        {
            resourceStream.close();
            resourceStream = null;
        }
        // A new stream starts at position 0.
        bytesRead = 0;
        System.gc();
    }

    private static byte[] readRecord(int index) throws IOException
    {
        int seg;

        // records are spread over numbered segment files
        for(seg = segmentCount - 1; seg >= 0 && segmentStarts[seg] > index; --seg)
        {}
        if(currentSegment != seg)
        {
            currentSegment = seg;
            closeStream();
            if(currentSegment == 0)
            {
                // Segment 0 holds the header, so it is read past before the offset table.
                resourceStream = openResource(dataName);
                readCountedShort();
                readCountedShort();
                for(int j = 0; j < segmentCount; ++j)
                    readCountedShort();
            }
            else
            {
                resourceStream = openResource(dataName + "." + currentSegment);
            }
            readSegmentTable();
        }
        else if(resourceStream == null)
        {
            if(currentSegment == 0)
                resourceStream = openResource(dataName);
            else
                resourceStream = openResource(dataName + "." + currentSegment);
        }
        int offset = index - segmentStarts[currentSegment];
        int pos = recordOffsets[offset];
        // The minus 1 accounts for the single byte read just before each record's data. A negative
        // length returns null after that byte is consumed.
        int len = recordOffsets[offset + 1] - recordOffsets[offset] - 1;
        // Offsets count from the start of the file, since the reopen path skips pos bytes from byte 0.
        // The stream only moves forward, so seeking backwards means reopening. bytesRead must match
        // the stream position for this to be right.
        if(bytesRead != pos)
        {
            if(bytesRead > pos)
            {
                closeStream();
                if(currentSegment == 0)
                    resourceStream = openResource(dataName);
                else
                    resourceStream = openResource(dataName + "." + currentSegment);
            }
            else
            {
                pos -= bytesRead;
            }
            skipCountedBytes(pos);
        }
        readCountedByte();
        if(len < 0)
            return null;
        byte[] buf = new byte[len];
        readFully(buf, 0, buf.length);
        return buf;
    }

    private static void skipCountedBytes(int count) throws IOException
    {
        if(count == 0)
            return;
        if(skipBuffer == null)
        {
            skipBuffer = new byte[256];
        }
        // Skipped data is read through one reused 256-byte buffer in chunks. A zero count returns
        // before the buffer is allocated.
        while(count > 256)
        {
            readFully(skipBuffer, 0, 256);
            count -= 256;
        }
        if(count > 0)
            readFully(skipBuffer, 0, count);
    }

    private static int readCountedByte() throws IOException {
        int nextByte = resourceStream.read();
        // End of stream (-1) is returned but not counted.
        if (nextByte >= 0) {
            bytesRead++;
        }
        return nextByte;
    }

    private static int readCountedShort() throws IOException {
        // Little-endian. For example, bytes 0x34 then 0x12 give 0x1234. Past end of stream each byte
        // reads as 0xFF.
        return (readCountedByte() & 0xFF) | ((readCountedByte() & 0xFF) << 8);
    }

    // Fills the buffer from its start; the offset argument is not used.
    private static int readFully(byte[] buffer, int offset, int length) throws IOException {
        int pos = 0;
        int remaining = length;
        while (remaining > 0) {
            int read = resourceStream.read(buffer, pos, remaining);
            remaining -= read;
            pos += read;
        }
        // Counts the requested length.
        bytesRead += length;
        return length;
    }

    private static InputStream openResource(String name) {
        // The lookup goes through String.class, so a name without a leading '/' resolves relative to
        // java/lang.
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    // Draws both tile layers of the given tile rectangle into the wrapping 192x224 back buffer.
    private static void drawTiles(int left, int top, int right, int bottom) {
        Image[] images = Sprite.imageSets[2];
        for (int layer = 0; layer < 2; layer++) {
            layerImageBase[layer] = mapLayers[layer].baseImage + mapLayers[layer].tileFrame * mapLayers[layer].frameStride;
        }
        for (int layer = 0; layer < 2; layer++) {
            int index = top * 144 + left;
            // Makes each row advance exactly 144 entries, the map width. For example, left 2 and
            // right 13 step 12 times and skip 132.
            int rowSkip = 143 - right + left;
            // The back buffer wraps every 14 tile rows (224) and 12 tile columns (192).
            int drawY = (top << 4) % 224;
            int startX = (left << 4) % 192;
            for (int row = top; row <= bottom; row++) {
                int drawX = startX;
                for (int col = left; col <= right; col++) {
                    // Indices past the end reuse the last map byte. A value of 255 marks an empty cell.
                    if (index >= layerTiles[layer].length) {
                        index = layerTiles[layer].length - 1;
                    }
                    if ((layerTiles[layer][index] & 0xff) != 255) {
                        int transform = 0;
                        int tile = layerTiles[layer][index] & 0xff;
                        int flip;
                        // two flip bits per tile, four tiles per byte
                        if ((flip = (layerFlips[layer][index >> 2] & 0xff) >> (3 - (index & 3) << 1) & 3) != 0) {
                            // Bit 1 maps to MIDP TRANS_MIRROR (2) and bit 2 to TRANS_MIRROR_ROT180 (1).
                            // Both together give TRANS_ROT180 (3).
                            if ((flip & 1) != 0) {
                                transform = 2;
                            }
                            if ((flip & 2) != 0) {
                                transform |= 1;
                            }
                        }
                        // drawImage paints the whole image, so the clip keeps it to this 16x16 cell.
                        mapGraphics.setClip(drawX, drawY, 16, 16);
                        if (useTileImages) {
                            if (transform == 0) {
                                mapGraphics.drawImage(images[layerImageBase[layer] + tile], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                mapGraphics.drawRegion(images[layerImageBase[layer] + tile], 0, 0, 16, 16, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            // Without image tiles, the raw two flip bits go to the group instead of a
                            // transform.
                            mapLayers[layer].drawModule(mapGraphics, tile, drawX, drawY, flip);
                        }
                    }
                    drawX += 16;
                    if (drawX >= 192) {
                        drawX -= 192;
                    }
                    index++;
                }
                index += rowSkip;
                drawY += 16;
                if (drawY >= 224) {
                    drawY -= 224;
                }
            }
        }
    }

    private static int[] scale2x(int[] pixels, int ignored) {
        readGridSize(pixels);
        // crestWidth is used as the row width and crestHeight as the row count. For example, 3x2
        // becomes 6x4, and the output holds 27 ints including the three-int trailer.
        int outWidth = crestWidth << 1;
        int outHeight = crestHeight << 1;

        int[] out = new int[outWidth * outHeight + 3];
        out[outWidth * outHeight] = outWidth;
        out[outWidth * outHeight + 1] = outHeight;
        out[outWidth * outHeight + 2] = pixels[pixels.length - 1];

        for(int y = 0; y < crestHeight; ++y) {
            for(int x = 0; x < crestWidth; ++x) {
                int srcColor = pixels[x + y * crestWidth];
                int dstBaseX = x << 1;
                int dstBaseY = y << 1;

                for(int dy = 0; dy < 2; ++dy) {
                    for(int dx = 0; dx < 2; ++dx) {
                        out[dstBaseX + dx + (dstBaseY + dy) * outWidth] = srcColor;
                    }
                }
            }
        }

        return out;
    }

    private static void buildPalette(int[][] crestFrames) {
        int[] uniquePalette = new int[20];
        int uniqueCount = 0;

        for(int frame = 0; frame < 4; ++frame) {
            if (crestFrames[frame] != null) {
                crestWidth = crestFrames[frame][crestFrames[frame].length - 3];
                crestHeight = crestFrames[frame][crestFrames[frame].length - 2];
                paletteMaps[frame] = new byte[crestWidth * crestHeight + 3];
                // Sizes are stored as bytes, so loadIsoCrest reads them back correctly only up to 127.
                paletteMaps[frame][paletteMaps[frame].length - 3] = (byte)crestWidth;
                paletteMaps[frame][paletteMaps[frame].length - 2] = (byte)crestHeight;
                paletteMaps[frame][paletteMaps[frame].length - 1] = (byte)crestFrames[frame][crestFrames[frame].length - 1];

                for(int y = 0; y < crestHeight; ++y) {
                    for(int x = 0; x < crestWidth; ++x) {
                        int color;
                        // fully transparent pixels are stored as -1
                        if ((color = crestFrames[frame][x + y * crestWidth]) >> 24 == 0) {
                            paletteMaps[frame][x + y * crestWidth] = -1;
                        } else {
                            int paletteIndex;
                            if (uniqueCount == 0) {
                                uniquePalette[uniqueCount] = color;
                                paletteMaps[frame][x + y * crestWidth] = (byte)uniqueCount;
                                ++uniqueCount;
                                continue;
                            }

                            for(paletteIndex = 0; paletteIndex < uniqueCount && uniquePalette[paletteIndex] != color; ++paletteIndex) {
                            }

                            // The palette is shared by all four frames and holds at most 20 colours. A
                            // colour beyond that is not added, and its pixel keeps the default index 0.
                            if (paletteIndex >= 20) {
                                continue;
                            }

                            if (paletteIndex >= uniqueCount) {
                                uniquePalette[paletteIndex] = color;
                                ++uniqueCount;
                            }

                            paletteMaps[frame][x + y * crestWidth] = (byte)paletteIndex;
                        }
                    }
                }
            }
        }

        // Unfilled slots copy as 0.
        for(int i = 0; i < 20; ++i) {
            crestPalette[i] = uniquePalette[i];
        }

        pixelPaletteIndices = null;
    }

    static void loadIsoCrest(int first, int count) {
        crestRangeStart = first;
        crestRangeCount = count;
        currentMap = crestRangeStart;
        byte[] current = paletteMaps[currentMap];
        crestWidth = current[current.length - 3];
        crestHeight = current[current.length - 2];
        byte[] next;
        // The map after the last one in the range wraps back to crestRangeStart.
        if ((next = paletteMaps[currentMap < crestRangeStart + crestRangeCount - 1 ? currentMap + 1 : crestRangeStart]) != null) {
            int width = next[next.length - 3];
            int height = next[next.length - 2];
            if (width < crestWidth) {
                width = crestWidth;
            }

            if (height < crestHeight) {
                height = crestHeight;
            }

            mapCellCount = width * height;

            for(int i = 0; i < mapCellCount; ++i) {
                // x goes in the high byte and y in the low byte, using the larger of the two maps'
                // widths. For example, with width 5, i = 7 becomes 0x0201.
                mapIndexTable[i] = (short)(i % width << 8 | i / width & 0xFF);
            }
        }

        for(int y = 0; y < 24; ++y) {
            for(int x = 0; x < 32; ++x) {
                if (x < crestWidth && y < crestHeight) {
                    setTile(x, y, current[x + y * crestWidth]);
                } else {
                    setTile(x, y, -1);
                }
            }
        }

    }

    private static void readGridSize(int[] pixels) {
        crestWidth = pixels[pixels.length - 3];
        crestHeight = pixels[pixels.length - 2];
    }

    private static void setTile(int x, int y, int value) {
        if (value != -1) {
            // Bit 5 is set from randomRange(0, 1). Palette indices (0..19) stay in the low 5 bits,
            // which drawIsoCrest masks with 0x1F.
            value = value | randomRange(0, 1) << 5;
        }

        crestCells[x + (y << 5)] = (byte)value;
    }

    private static void drawIsoCrest(int originX, int originY, boolean ignored) {
        try {
            int drawX = originX;
            int drawY = originY;
            int tileIdx = 0;

            for(int row = 0; row < 24; ++row) {
                int x = drawX;
                int y = drawY;
                for(int col = 0; col < 32; ++col) {
                    byte tileInfo;
                    if ((tileInfo = crestCells[col + tileIdx]) != -1) {
                        // Isometric layout: each column steps 3 right and 1 up, and each row steps
                        // 3 right and 1 down. Cells off the left or bottom are skipped, and a row
                        // stops at the right or top edge.
                        if (x + 4 < 0 || y + 16 >= 220) {
                            x += 3;
                            y -= 1;
                            continue;
                        }
                        if (x >= 176 || y + 2 < 16) {
                            break;
                        }
                        graphics.setColor(crestPalette[tileInfo & 0x1F]);
                        graphics.fillRect(x, y, 4, 2);
                    }
                    x += 3;
                    y -= 1;
                    }
                drawX += 3;
                drawY += 1;
                tileIdx += 32;
                }
        } catch (Exception e) {
            return;
        }
    }

    private static void updateView() {
        // Starts a record: slot 0 will hold the length, and slots 1 and 2 hold the camera position.
        if (!replayRecordingOff()) {
            chunkLen = 3;
            commandBuffer[1] = (short)cameraX;
            commandBuffer[2] = (short)cameraY;
        }

        Actor.drawCount = 0;
        int lastScreenX = 0;
        int lastScreenY = 0;

        for(int i = 0; i < Actor.count; ++i) {
            Actor actor;
            if ((actor = Actor.actors[i]) != Actor.skippedActor && actor.kind != 3) {
                actor.updateScreenPosition(cameraX, cameraY);
                if (actor.active || actor.category == 2) {
                    if (actor.kind == 2) {
                        actor.draw(graphics, cameraX, cameraY);
                    } else {
                        // Side-2 actors are drawn at the default position. Their own screen position is
                        // handed to sortedBall afterwards.
                        if (actor.category == 2) {
                            lastScreenX = actor.screenX;
                            lastScreenY = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                            if (Unit.ballSortedBehind) {
                                actor.screenY = actor.screenY - 1;
                            }
                        }

                        if (gameMode == 2 && actor.category == 0) {
                            Unit unit = (Unit)actor;
                            if (actor == Actor.skippedActor || unit.team.mode == 1 && unit.position != 0) {
                                continue;
                            }
                        }

                        // insert into the draw list, sorted by screen Y
                        int insertPos;
                        // The comparison is strict, so equal Y values keep their insertion order.
                        for(insertPos = 0; insertPos < Actor.drawCount && Actor.drawList[insertPos].screenY < actor.screenY; ++insertPos) {
                        }

                        for(int slot = Actor.drawCount; slot > insertPos; --slot) {
                            Actor.drawList[slot] = Actor.drawList[slot - 1];
                        }

                        Actor.drawList[insertPos] = actor;
                        ++Actor.drawCount;
                    }
                }
            }
        }

        Actor.sortedBall.screenX = lastScreenX;
        Actor.sortedBall.screenY = lastScreenY;
        // Beyond ±135168 the Y order is overridden: the camera actor (the ball, the side-2 entry) is
        // put just after the net (the side-3 entry) when ballInFrontOfNet, else just before it.
        if (Actor.sortedBall.posX > 135168 || Actor.sortedBall.posX < -135168) {
            int netIdx = -1;
            int ballIdx = -1;

            for(lastScreenX = 0; lastScreenX < Actor.drawCount; ++lastScreenX) {
                Actor actor;
                if ((actor = Actor.drawList[lastScreenX]).category == 3) {
                    netIdx = lastScreenX;
                } else if (actor.category == 2) {
                    ballIdx = lastScreenX;
                }
            }

            if (netIdx != -1 && ballIdx != -1) {
                if (netIdx < ballIdx) {
                    if (!Actor.ballInFrontOfNet()) {
                        for(lastScreenX = ballIdx; lastScreenX > netIdx; --lastScreenX) {
                            Actor.drawList[lastScreenX] = Actor.drawList[lastScreenX - 1];
                        }

                        Actor.drawList[netIdx] = Actor.sortedBall;
                    }
                } else if (Actor.ballInFrontOfNet()) {
                    for(lastScreenX = ballIdx; lastScreenX < netIdx; ++lastScreenX) {
                        Actor.drawList[lastScreenX] = Actor.drawList[lastScreenX + 1];
                    }

                    Actor.drawList[netIdx] = Actor.sortedBall;
                }
            }
        }

        if (knobMovingRight) {
            if (Unit.aimLocked && !Unit.aimSaved) {
                Unit.aimSaved = true;
                lockedKnobX = gaugeKnobX;
            }
            lastScreenX = !GameState.playerSeat.attacksLeft ? 135168 : -135168;
            if (Unit.aimLocked) {
                // Y moves from aimStart to aimEnd over 66 ticks. Once locked, it stays at the tick
                // when the lock began. For example, a 0 to 660 move reaches 330 after 33 ticks.
                lastScreenY = Unit.aimStart + (Unit.aimEnd - Unit.aimStart)*(lockedKnobX - powerGaugeX)/66;
            } else {
                lastScreenY = Unit.aimStart + (Unit.aimEnd - Unit.aimStart)*(gaugeKnobX - powerGaugeX)/66;
            }

            Actor.cursor.setAnimation(!GameState.playerSeat.attacksLeft ? 33 : 34, true);
            project(lastScreenX, lastScreenY, 0);
            Actor.cursor.screenX = projectedX;
            Actor.cursor.screenY = projectedY;
            Actor.cursor.draw(graphics, cameraX, cameraY);
        }

        for(lastScreenX = 0; lastScreenX < Actor.drawCount; ++lastScreenX) {
            // setAnim(0, true) is wrapped so that the current frame timer and frame index survive it.
            if (Actor.drawList[lastScreenX].category == 2 && (Actor.hasHero && Unit.ballHolder != null && Unit.ballHolder.team.mode == 0 || overlayPlaying)) {
                Actor.redrawing = true;
                Actor actor = Actor.drawList[lastScreenX];
                int savedX = actor.posX;
                int savedY = actor.posY;
                int savedZ = actor.posZ;
                int savedTimer = actor.frameTime;
                int savedFrame = actor.frameIndex;
                actor.posX = savedX;
                actor.posY = savedY;
                actor.posZ = savedZ;
                actor.setAnimation(0, true);
                actor.frameTime = savedTimer;
                actor.frameIndex = savedFrame;
                actor.updateScreenPosition(cameraX, cameraY);
                Actor.redrawing = false;
            }

            if (Actor.drawList[lastScreenX].category != 2 || GameState.phase != 3) {
                Actor.drawList[lastScreenX].draw(graphics, cameraX, cameraY);
            }
        }

        if (overlayPlaying) {
            Actor.overlay.draw(graphics, cameraX, cameraY);
            Actor.overlay.update();
            if (Actor.overlay.done) {
                overlayPlaying = false;
            }
        }

        if (advanceActors) {
            for(lastScreenX = 0; lastScreenX < Actor.count; ++lastScreenX) {
                Actor actor;
                if ((actor = Actor.actors[lastScreenX]).category == 2) {
                    int energyMagnitude = Math.abs(actor.velX) + Math.abs(actor.velY) + Math.abs(actor.velZ);
                    if (energyMagnitude > 1024) {
                        energyMagnitude = 1024;
                    }

                    int tick = 10 - (energyMagnitude >> 6);
                    // The counter is shared by all side-2 actors. Speed is capped at 1024. Below 192
                    // the actor never ticks (tick stays 8 or more). At 320, tick is 5, so it ticks on
                    // every 6th check.
                    if (pitchStyle++ >= tick && tick < 8) {
                        pitchStyle = 0;
                        actor.update();
                    }
                } else if (actor.kind != 3) {
                    actor.update();
                }
            }
        }

        // Records go into replayBuffer as a ring of 1290 shorts: replayStart marks the oldest record and
        // replayEnd the write position. When the two are equal, replayFull tells a full ring (true)
        // from an empty one (false).
        if (!replayRecordingOff()) {
            // store this frame's record in the circular buffer, dropping the oldest records to make room
            int rangeSize;
            if (replayStart >= replayEnd && replayFull) {
                rangeSize = replayStart - replayEnd;
            } else {
                rangeSize = 1290 - replayEnd + replayStart;
            }

            ++chunkLen;
            // Drops whole oldest records until the new one fits with at least one slot spare. Each
            // record's first slot holds its length, which is why the oldest can be skipped by it.
            while (rangeSize <= chunkLen) {
                rangeSize += replayBuffer[replayStart];
                replayStart += replayBuffer[replayStart];
                if (replayStart >= 1290) {
                    replayStart -= 1290;
                }
            }

            commandBuffer[0] = (short)chunkLen;
            // The length is written at both ends of the record, so records can be walked in either
            // direction.
            commandBuffer[chunkLen - 1] = (short)chunkLen;
            if (replayEnd + chunkLen < 1290) {
                System.arraycopy(commandBuffer, 0, replayBuffer, replayEnd, chunkLen);
                replayEnd += chunkLen;
            } else {
                rangeSize = 1290 - replayEnd;
                System.arraycopy(commandBuffer, 0, replayBuffer, replayEnd, rangeSize);
                System.arraycopy(commandBuffer, rangeSize, replayBuffer, 0, chunkLen - rangeSize);
                replayEnd = chunkLen - rangeSize;
            }

            replayFull = true;
        }

    }

    private static void drawStatusBar() {
        Sprite.sprites[4].drawAnimFrame(graphics, 23, 0, 8, 209, 2, 0, 0);
    }

    private static void paintFrame() {
        // The full-screen clip is restored only once per request. Later frames keep whatever clip
        // the last draw left.
        if (clipResetPending) {
            graphics.setClip(0, 0, 176, 220);
            clipResetPending = false;
        }
        if (gameMode != 6)
            drawStatusBar();
        // State 6 outside scroll 5, and state 2, draw only the bottom elements and return early.
        // Neither reaches the per-state drawing or the final clip.
        if (gameMode == 6 && state != 5) {
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0);
            drawLocalized(graphics, matchEntry < 2 ? 81 : 82, 2, 207, 0, 0);
            drawNameLabel();
            drawPowerBar();
            return;
        } else if (gameMode == 2) {
            drawNameLabel();
            drawPowerBar();
            return;
        }
        drawMatchHud = false;
        switch (GameState.stage) {
        default:
            drawMatchHud = true;
            break;

        case 9: // '\t'
            if (state == 5) {
                drawMap(cameraX, cameraY);
                updateView();
            }
            if (GameState.stateTimer < 55) {
                drawScoreboard();
                break;
            }
            if (GameState.stateTimer == 55) {
                resetAnimation();
                break;
            }
            if (animTick <= 1 || animTick >= 75) {
                break;
            }
            drawWrapped(wrapText(infoText, 130), 38, 139, 0xb, 0, -1);
            drawCursor(5, 181 + slideBarHeight - 45 - 29 - 15);
            break;

        case 14: // '\016'
        case 15: // '\017'
            drawScreenBars(0xb7);
            break;

        case 2: // '\002'
            if (GameState.subState == 5) {
                drawTopBar();
                drawScoreboard();
            }
            drawMatchHud = true;
            break;

        case 16: // '\020'
            if (isPressed(4096))
                playTrack(9);
            graphics.setClip(0, 0, 176, 221);
            drawScreenBars(0xb7);
            if (GameState.stateTimer >= 99 || isPressed(4096)) {
                playTrack(9);
                setState(2);
                changeState(107);
                resetAnimation();
                GameState.stage = 1;
                GameState.subState = 4;
                // Returning here skips the HUD, the progress bar and the final clip for this
                // frame, since the state has already moved to 1/4.
                return;
            }
            break;

        case 1: // '\001'
            if (isPressed(256) && GameState.stateTimer <= 200) {
                try {
                    stopTrack();
                } catch (Exception _ex) {
                }
                playTrack(9);
            }
            if (GameState.subState == 0 && Unit.goalScorer != null && Unit.goalScorer.team.index != GameState.restartSide) {
                Unit unit = Unit.goalScorer;
                // Anchors the label 16 pixels below the unit's screen y minus scorerLabelOffsetY.
                int labelY = 0 + (unit.screenY - cameraY) - scorerLabelOffsetY;
                labelY += 16;
                String name;
                int nameWidth = measureString(name = squadNames[unit.team.index][unit.index], 0);
                // Keeps the centered name inside the 176-pixel screen with a 1-pixel margin, so a
                // 40-pixel name is clamped to centers 21 to 155.
                int labelCenterX = clamp((unit.screenX - cameraX), nameWidth / 2 + 1, 176 - nameWidth / 2 - 1);
                drawText(graphics, name, labelCenterX, labelY, 0, 9, 0);
                drawTopBar();
            }
            if (GameState.subState <= 4 && GameState.stateTimer > 20)
                graphics.setClip(0, 0, 176, 221);
            if (GameState.stateTimer <= 85) {
                if (GameState.stateTimer == 35)
                    buildGoalCaption();
                if (GameState.stateTimer < 47) {
                    if (GameState.stateTimer < 17) {
                        if (GameState.stateTimer == 1) {
                            try {
                                stopTrack();
                            } catch (Exception _ex) {
                            }
                            playTrack(7);
                        }
                        // Slides the label in from the right at 31 pixels per tick: tick 1 gives
                        // 569, tick 12 gives 228 and tick 16 gives 104. Ticks 17 to 26 hold it at
                        // 68. Ticks 27 to 32 move it left from 68 to -87, and that static value
                        // stays until tick 47.
                        goalLabelX = 228 - (GameState.stateTimer - 12) * 31;
                    } else if (GameState.stateTimer < 27)
                        goalLabelX = 68;
                    else if (GameState.stateTimer < 33)
                        goalLabelX = 68 - (GameState.stateTimer - 15 - 12) * 31;
                    // the label blinks while it rests in the middle
                    if (GameState.stateTimer <= 17 || GameState.stateTimer >= 27 || GameState.stateTimer % 4 >= 2)
                        goalLabelSprite.drawFrame(graphics, 0, goalLabelX - (goalLabelSprite.frameWidths[0] >> 1), 98, 0, 0, 0);
                } else
                    drawScoreboard();
                if (GameState.stateTimer == 85) {
                    infoText = null;
                    infoTextId = 315;
                    // Each table row is 6 bytes, picked by the total goal count minus one. A total
                    // of 3 reads bytes 12 and 14, and a mismatch between them selects text 323
                    // instead of 315 plus a random offset.
                    int lastGoalOffset = (GameState.playerSeat.goals + GameState.opponentSeat.goals - 1) * 6;
                    if (goalEvents[lastGoalOffset] != goalEvents[lastGoalOffset + 2])
                        infoTextId = 323;
                    else
                        infoTextId += randomRange(0, 3);
                    infoText = getString(infoTextId);
                    resetAnimation();
                }
            } else if (GameState.stateTimer < 330) {
                drawSlideBar(150, slideBarHeight, 65, 0xffffff);
                if (animTick > 1 && animTick < 50) {
                    if (animTick < 30) {
                        tickerTextWidth = 153;
                        drawWrapped(wrapText(infoText, 130), 40, 153, 0xb, 0, 3);
                    } else {
                        graphics.setClip(0, 169, 176, slideBarHeight - 2);
                        drawCrest(graphics, goalCaptionSide, 38, 161, 0, true, true);
                        drawText(graphics, goalCaption, 64, 162, 0, 0, 0);
                    }
                    drawCursor(5, 153 + slideBarHeight - 45);
                }
            } else if (showSubstitutionList)
                drawMessageBox();
            drawMatchHud = true;
            break;

        case 3: // '\003'
            if (GameState.subState == 5 && !GameState.paused)
                drawAnnouncement(232);
            if (GameState.subState == 0 && GameState.stateTimer > 10)
                drawMessageFor(178);
            drawMatchHud = true;
            break;

        case 4: // '\004'
            if (GameState.subState == 5) {
                new StringBuffer().append(getString(225)).append(' ').append(getString(226)).toString();
                drawMessageBox();
            }
            if (GameState.subState == 0 && GameState.stateTimer > 10)
                drawMessageFor(175);
            drawMatchHud = true;
            break;

        case 5: // '\005'
            if (GameState.subState == 5)
                drawAnnouncement(176);
            if (GameState.subState == 0 && GameState.stateTimer > 10)
                drawMessageFor(176);
            drawMatchHud = true;
            break;

        case 6: // '\006'
            if (GameState.subState == 1 && !GameState.paused)
                drawAnnouncement(177);
            if (GameState.subState == 0 && GameState.stateTimer > 15)
                drawMessageFor(180);
            drawMatchHud = true;
            break;

        case 7: // '\007'
            if (GameState.subState == 1 && !GameState.paused)
                if (showSubstitutionList)
                    drawMessageBox();
                else if (GameState.bookedPlayer != null && GameState.bookedPlayer.cardShown != 0) {
                    infoText = squadNames[GameState.bookedPlayer.team.index][GameState.bookedPlayer.index];
                    drawMessageBox();
                    if (animTick > 1 && animTick < 29) {
                        int textWidth = measureString(infoText, 0);
                        graphics.setClip(textWidth + 42, 127, 6, 7);
                        // The clip opens a 6x7 window at y 127, and lowering the image by 9 pixels
                        // per level picks which band shows through. Level 2 draws at y 81,
                        // exposing image rows 46 to 52.
                        graphics.drawImage(iconImage, textWidth + 41, 99 - GameState.bookedPlayer.cardState * 9, Graphics.TOP | Graphics.LEFT);
                    }
                }
            if (GameState.subState == 0 && GameState.stateTimer > 15)
                drawMessageFor(181);
            drawMatchHud = true;
            break;

        case 8: // '\b'
            if (GameState.subState == 0 && (matchPeriod != 99 || matchPeriod == 99 && GameState.kicksTaken == 0)) {
                graphics.setColor(0);
                drawMessageFor(179);
            }
            if (GameState.subState == 1 && !GameState.paused && GameState.bookedPlayer != null
                    && GameState.bookedPlayer.cardShown != 0) {
                infoText = squadNames[GameState.bookedPlayer.team.index][GameState.bookedPlayer.index];
                drawMessageBox();
                if (animTick > 1 && animTick < 29) {
                    int textWidth = measureString(infoText, 0);
                    graphics.setClip(textWidth + 42, 127, 6, 7);
                    graphics.drawImage(iconImage, textWidth + 41, 99 - GameState.bookedPlayer.cardState * 9, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (GameState.subState == 5 && GameState.restartSide == 1) {
                Actor playerKeeper = GameState.playerSeat.units[0];
                if (GameState.penaltyAim == -1) {
                    project(playerKeeper.posX - 1280, playerKeeper.posY - 7680, 0);
                    if (matchPeriod != 99 && !GameState.penaltyTaker.team.attacksLeft)
                        project(playerKeeper.posX + 1280, playerKeeper.posY - 7680, 0);
                    Actor.cursor.screenX = projectedX;
                    Actor.cursor.screenY = projectedY;
                    if (Actor.cursor.currentAnim != 37)
                        Actor.cursor.setAnimation(37, true);
                    Actor.cursor.draw(graphics, cameraX, cameraY);
                    Actor.cursor.update();
                } else if (GameState.penaltyAim == 1) {
                    project(playerKeeper.posX - 1280, playerKeeper.posY + 5120, 0);
                    if (matchPeriod != 99 && !GameState.penaltyTaker.team.attacksLeft)
                        project(playerKeeper.posX + 1280, playerKeeper.posY + 5120, 0);
                    Actor.cursor.screenX = projectedX;
                    Actor.cursor.screenY = projectedY;
                    if (Actor.cursor.currentAnim != 38)
                        Actor.cursor.setAnimation(38, true);
                    Actor.cursor.draw(graphics, cameraX, cameraY);
                    Actor.cursor.update();
                }
            }
            if (matchPeriod == 99 && GameState.kicksTaken != 0 && GameState.subState == 0) {
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0xffffff);
                graphics.fillRect(32, 143, 116, 35);
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0x333333);
                graphics.drawLine(53, 160, 147, 160);
                graphics.drawLine(32, 178, 147, 178);
                graphics.setColor(0xeea508);
                graphics.fillRect(32, 128, 116, 15);
                graphics.setColor(0x333333);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(53 + i * 19, 143, 53 + i * 19, 177);
                }
                drawCrest(graphics, 0, 35, 146, 0, true, true);
                drawCrest(graphics, 1, 35, 164, 0, true, true);
                drawLocalized(graphics, 179, 88, 130, 1, 0);
                // Shows 1 to 10 cells, so a kicksTaken of 13 shows 3. Cells fill columns of two,
                // 19 pixels apart, with cell j in column j/2 and row j%2.
                for (int j = 0; j < (GameState.kicksTaken - 1) % 10 + 1; j++) {
                    Actor.cursor.setAnimation(GameState.kickScored[j] ? 32 : 31, false);
                    Actor.cursor.sprite.drawFlipped(graphics, 63 + 19 * (j / 2), 151 + 19 * (j % 2), false, false,
                            Actor.cursor.frameIndex, 0);
                }
            }
            break;

        case 11: // '\013'
            // start the next track once the current one has stopped
            if (audioIndex >= 0 && audioPlayers[audioIndex] != null && audioPlayers[audioIndex].getState() != Player.STARTED
                    || audioIndex == -1) {
                // Player state 400 is STARTED in the Mobile Media API. A track is therefore chosen
                // when the current player exists but is not playing, or when audioIndex is -1; a
                // null player at a valid index starts nothing. previousState 2 suppresses the change.
                // competitionType 0 picks track 2 or 3 at random, and any other competitionType picks 0.
                if (competitionType == 0 && previousState != 2) {
                    switch (randomRange(0, 1)) {
                    case 0:
                        playTrack(2);
                        break;

                    case 1:
                        playTrack(3);
                        break;
                    }
                } else if (previousState != 2)
                    playTrack(0);
            }
            // fall through

        case 12: // '\f'
        case 13: // '\r'
        case 19: // '\023'
        case 20: // '\024'
            if (GameState.stage == 11 || GameState.stage == 13) {
                // Only state 13 draws the two mini maps, and only before tick 329. playerAtHome
                // swaps which map source feeds each position.
                if (GameState.stage != 11 && GameState.stateTimer < 329) {
                    if (playerAtHome)
                        loadIsoCrest(1, 1);
                    else
                        loadIsoCrest(3, 1);
                    drawIsoCrest(0x2c1 - cameraX, 350 - cameraY, true);
                    if (playerAtHome)
                        loadIsoCrest(3, 1);
                    else
                        loadIsoCrest(1, 1);
                    drawIsoCrest(0x371 - cameraX, 291 - cameraY, true);
                }
                drawScreenBars(0xb7);
                drawText(graphics, new StringBuffer().append("5: ").append(getString(0x17c)).toString(), 88, 208, 0, 5,
                        0);
                graphics.setClip(0, 24, 176, 172);
            }
            // Maps states 11 to 13 to screens 0 to 2, and states 19 and 20 to screens 8 and 9.
            drawScreen(GameState.stage - 11);
            break;
        }
        if (drawMatchHud) {
            graphics.setClip(0, 0, 176, 220);
            // Period 99 draws neither the drop marker nor the HUD animation, only the status bar.
            if (matchPeriod != 99) {
                if ((Actor.markerKind == 1 || Actor.markerKind == 10) && !Actor.hidden) {
                    project(Actor.dropX, Actor.dropY, 0);
                    Actor.cursor.screenX = projectedX;
                    Actor.cursor.screenY = projectedY;
                    Actor.cursor.setAnimation(20, true);
                    Actor.cursor.draw(graphics, cameraX, cameraY);
                }
                graphics.setClip(0, 0, 176, 220);
                drawNameLabel();
                if (flagAi && hudAnimationPlaying) {
                    Actor.hudAnimation.screenX = cameraX + 88;
                    Actor.hudAnimation.screenY = 46 + cameraY;
                    Actor.hudAnimation.update();
                    graphics.setClip(0, 0, 176, 220);
                    Actor.hudAnimation.draw(graphics, cameraX, cameraY);
                    // The HUD animation plays once, because finishing clears hudAnimationPlaying,
                    // which gates it.
                    if (Actor.hudAnimation.done) {
                        hudAnimationPlaying = false;
                    }
                }
            } else {
                drawNameLabel();
            }
        } else if (GameState.stage == 8 && GameState.subState > 3) {
            graphics.setClip(0, 0, 176, 220);
            if (matchPeriod != 99)
                graphics.setClip(0, 0, 176, 220);
            drawNameLabel();
        } else if ((GameState.stage == 7 || GameState.stage == 3 || GameState.stage == 6
                || GameState.stage == 5 || GameState.stage == 4) && GameState.subState > 5)
            drawNameLabel();
        drawPowerBar();
        // Leaves the clip below the 16-pixel top bar, which drawTopBar paints with its own clip.
        graphics.setClip(0, 16, 176, 205);
    }

    private static void drawFade() {
        if (GameState.paused) {
            graphics.setColor(0, 0, 0);
            int pulse;
            if ((pulse = GameState.pulseTimer) > 0) {
                // Triangle wave over a 16-tick period: size climbs by 2 per tick up to 14, jumps
                // to 16 at tick 8, then falls back to 2. Tick 5 gives 10, and tick 12 gives 8.
                int size = pulse % 16 < 8 ? (pulse % 16) << 1 : 32 - ((pulse % 16) << 1);
                // Squares are centered on a 16-pixel grid starting at 8, 12 columns by 13 rows,
                // skipping the top row.
                for (int col = 0; col < 12; col++)
                    for (int row = 1; row < 14; row++)
                        graphics.fillRect(8 + (col << 4) - (size >> 1), 8 + (row << 4) - (size >> 1), size, size);
            }
            // Runs on every paused frame, whether or not the pulse was drawn.
            GameState.advancePulse();
        }
    }

    private static void drawPowerBar() {
        int barY = 32;
        // State 6 raises the bar by 11 pixels, so its clip starts at y 178 instead of 189.
        if (gameMode == 6)
            barY = 43;

        // The bar shows during phase 2 or 3, during phase 5 from powerCharge 3, while the selected
        // unit is in jump state 3 or 4, or while matchTicks is before Unit.powerBarUntil.
        if ((Unit.powerBarPhase == 5 && Unit.powerCharge >= 3) || (Unit.powerBarPhase == 2) || (Unit.powerBarPhase == 3)
                || (Unit.selected != null && (Unit.selected.jumpState == 3 || Unit.selected.jumpState == 4))
                || matchTicks < Unit.powerBarUntil) {
            if (Unit.selected != null && (Unit.selected.jumpState == 3 || Unit.selected.jumpState == 4))
                if (!Unit.selected.team.attacksLeft) {
                    // A jumping selected unit that has passed 49664 in its facing direction hides
                    // the bar for this frame.
                    if (Unit.selected.posX >= 49664)
                        return;
                } else if (Unit.selected.posX <= -49664)
                    return;

            // Multiplies before dividing so small phase times are not lost, then rounds down to
            // whole 6-pixel steps. For example, powerBarWidth 60 and powerCharge 7 give 35, which is
            // drawn as 30.
            int fillW = (6 * ((powerBarWidth * Unit.powerCharge / 12) / 6));
            graphics.setClip(110, (211 - barY) + 10, fillW, 8);
            if (Unit.selected != null && Unit.selected.animState != 5)
                barSprite.drawModule(graphics, 0, 110, (211 - barY) + 10, 0);
            if (Unit.lastPower != 0) {
                int markerX = 0;
                // The marker position is capped at the full bar width before being offset to the
                // bar's x of 110.
                if ((markerX = (powerBarWidth * Unit.lastPower) / 12) > powerBarWidth)
                    markerX = powerBarWidth;
                markerX += 110;
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0x4476EE);
                graphics.drawRect(119, 210, 50, 7);
                graphics.setColor(0);
                graphics.fillRect(120, 211, 50, 6);
                // Alternates yellow and red on the parity of matchTicks, so the marker flickers.
                graphics.setColor(matchTicks % 2L != 0 ? 0xffff00 : 0xff0000);
                graphics.drawLine(markerX, 212, markerX, 215);
                graphics.drawLine(markerX - 1, 212, markerX - 1, 215);
            }
        }
    }

    /**
        * Skipped in the full-screen states 11, 12, 13, 16, 19 and 20.
        */
    public static void drawTopBar() {
        if (GameState.stage == 11 || GameState.stage == 12 || GameState.stage == 13
                || GameState.stage == 19 || GameState.stage == 20 || GameState.stage == 16)
            return;
        graphics.setClip(0, 0, 176, 16);
        Actor.uiActor.sprite.drawAnimFrame(graphics, 76, 0, 0, 0);
        if (!shootOutMode) {
            drawTimerText();
        } else {
            // With shootOutMode, only the background part is drawn, without the timer.
            Actor.uiActor.sprite.drawAnimFrame(graphics, 79, 0, clockFrameX, 0);
        }
        drawText(graphics, teamCodes[GameState.homeSide], 15, 3, 0, 1, 0);
        drawText(graphics, new StringBuffer().append(GameState.teams[GameState.homeSide].goals).append(" ")
                .append(getString(0x18a)).append(" ").append(GameState.teams[GameState.awaySide].goals)
                .toString(), 46, 3, 0, 1, 0);
        drawText(graphics, teamCodes[GameState.awaySide], 77, 3, 0, 1, 0);
    }

    private static void drawTimerText() {
        Actor.uiActor.sprite.drawAnimFrame(graphics, 79, 0, clockFrameX, 0);
        if (inAddedTime) {
            Actor.uiActor.sprite.drawAnimFrame(graphics, 80, 0, extraClockFrameX, 0);
            textBuffer.delete(0, textBuffer.length());
            // Shows addedMinutes minus one, floored at 0, behind a leading 0, followed by a
            // zero-padded addedSeconds.
            textBuffer.append(new StringBuffer().append('0')
                    .append(String.valueOf(addedMinutes - 1 < 0 ? 0 : addedMinutes - 1)).append(": ").toString());
            if (addedSeconds < 10)
                textBuffer.append('0');
            textBuffer.append(addedSeconds);
            drawText(graphics, textBuffer.toString(), 158, 3, 0, 1, 0);
        }
        textBuffer.delete(0, textBuffer.length());
        // The running time shows as two zero-padded fields, so 7 and 3 give "07: 03". Once
        // clockMinute reaches 45 in period 1 or 90 otherwise, or in added time, a fixed value
        // with ": 00" is shown instead: 45 or 90 up to period 2, and 15 or 30 from period 3.
        if (clockMinute < (matchPeriod == 1 ? 45 : 90) && !inAddedTime) {
            if (clockMinute < 10)
                textBuffer.append('0');
            textBuffer.append(clockMinute);
            textBuffer.append(':');
            textBuffer.append(' ');
            if (clockSecond < 10)
                textBuffer.append('0');
            textBuffer.append(clockSecond);
        } else if (matchPeriod <= 2) {
            textBuffer.append(new StringBuffer().append(String.valueOf(matchPeriod == 1 ? 45 : 90)).append(": ")
                    .append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            textBuffer.append(new StringBuffer().append(String.valueOf(matchPeriod == 3 ? 15 : 30)).append(": ")
                    .append(String.valueOf(0)).append(String.valueOf(0)).toString());
        }
        drawText(graphics, textBuffer.toString(), 122, 3, 0, 1, 0);
    }

    private static void drawNameLabel() {
        if (gameMode == 3)
            return;
        graphics.setClip(32, 204, 74, 17);
        if (Unit.selected != null) {
            graphics.drawImage(nameLabelImage, 32, 204, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void setNameLabel(String name) {
        nameLabelText = name;
        // Redraws the 67x14 label buffer from scratch: a lighter upper half, a darker lower half
        // and a black border.
        nameLabelGraphics.setClip(0, 0, 67, 14);
        nameLabelGraphics.setColor(0x67CAF8);
        nameLabelGraphics.fillRect(0, 0, 67, 7);
        nameLabelGraphics.setColor(0x52C0F5);
        nameLabelGraphics.fillRect(0, 7, 67, 14);
        nameLabelGraphics.setColor(0);
        nameLabelGraphics.drawRect(0, 0, 66, 13);
        Unit unit;
        if ((unit = Unit.selected) != null) {
            unitNames[unit.index].equals(name);
        }
        String label = nameLabelText;
        if (GameState.stage == 1 && GameState.subState < 4 && gameMode != 6 && gameMode != 2) {
            int lastGoal;
            if ((lastGoal = GameState.playerSeat.goals + GameState.opponentSeat.goals - 1) > 99)
                lastGoal = 99;
            // The goal total is capped at 99, so the byte read is at most 596.
            label = goalScorerName(lastGoal, goalEvents[lastGoal * 6 + 2]);
        }
        drawText(nameLabelGraphics, label, 32, 2, 0, 1, 0);
    }

    private static void drawTeamBadge(int row, int x) {
        graphics.setClip(x - 1, 46, 18, 14);
        graphics.setColor(0);
        graphics.drawRect(x - 1, 46, 17, 13);
        graphics.setClip(x, 47, 16, 12);
        // matchCrests is a vertical strip of 12-pixel cells. Shifting it up by row*12 through
        // the 16x12 clip shows that row's cell.
        graphics.drawImage(matchCrests, x, 47 - row * 12, 0);
    }

    private static void drawCrest(Graphics target, int index, int x, int y, int reserved, boolean fromImage,
            boolean framed) {
        int left = x;
        int top = y;
        int frame = index;
        Graphics g = target;
        Image image = matchCrests;
        // The black frame extends 1 pixel beyond the 16x12 cell on each side.
        if (framed) {
            g.setClip(left - 1, top - 1, 18, 14);
            g.setColor(0);
            g.fillRect(left - 1, top - 1, 18, 14);
        }
        g.setClip(left, top, 16, 12);
        // Sprite frames are numbered from 1 here, so index 0 draws frame 1. With fromImage set,
        // index selects a 12-pixel cell of matchCrests instead.
        if (!fromImage)
            crestSprite.drawModule(g, frame + 1, left, top, 0);
        else
            g.drawImage(image, left, top - (fromImage ? frame : frame + 1) * 12, 0);
    }

    private static void buildIcons() {
        if (gameMode == 2)
            return;
        // Skipped for screen state 2, which keeps the previous image.
        matchCrests = Image.createImage(16, 24);
        matchCrestsGraphics = matchCrests.getGraphics();
        if (competitionType == 0) {
            // Called without fromImage, so the cells come from crestSprite, not from the image
            // being built. Rows 0 and 12 form the two cells that drawCursor reads.
            drawCrest(matchCrestsGraphics, iconIndices[0], 0, 0, 0, false, false);
            drawCrest(matchCrestsGraphics, iconIndices[1], 0, 12, 0, false, false);
        } else {
            // Other difficulties map each icon index through slotTeams first.
            drawCrest(matchCrestsGraphics, slotTeams[iconIndices[0]], 0, 0, 0, false, false);
            drawCrest(matchCrestsGraphics, slotTeams[iconIndices[1]], 0, 12, 0, false, false);
        }
        matchCrestsGraphics = null;
    }

    private static void drawArrows(int x, int y, int offset, int layout, int mode) {
        // The first call in a new frame resets to firstArrows. Each later call in the same frame takes
        // the next actor, and the fourth and later calls share laterArrows. In state 105 the actor does
        // not advance, so all pairs drawn in a frame share one actor.
        if(arrowsDrawnFrame != stateFrames)
        {
            arrowsCallIndex = 0;
            arrowsDrawnFrame = stateFrames;
        } else
        if(screenState != 105)
            arrowsCallIndex++;
        Actor actor;
        if(arrowsCallIndex == 0)
            actor = Actor.firstArrows;
        else
        if(arrowsCallIndex == 1)
            actor = Actor.secondArrows;
        else
        if(arrowsCallIndex == 2)
            actor = Actor.thirdArrows;
        else
            actor = Actor.laterArrows;
        // Layouts not listed under a mode keep whatever animation the actor already had.
        if(mode == 0)
        {
            switch(layout)
            {
            case 0:
            case 5:
            case 6:
                actor.setAnimation(31, false);
                break;

            default:
                break;
            }
        } else
        if(mode == 1)
        {
            switch(layout)
            {
            case 0:
            case 5:
            case 6:
                actor.setAnimation(37, false);
                break;

            case 1:
            case 4:
                actor.setAnimation(33, false);
                break;

            case 7:
                actor.setAnimation(35, false);
                break;

            default:
                break;
            }
        } else
        {
            switch(layout)
            {
            case 1:
                actor.setAnimation(39, false);
                break;

            default:
                break;
            }
        }
        actor.update();
        switch(layout)
        {
        case 0:
        case 6:
            actor.sprite.drawFlipped(graphics, x, y + offset, false, false, actor.frameIndex, 0);
            // Layout 0 breaks to the flipped draw below, while layout 6 draws only the upright
            // copy.
            if(layout != 6)
                break;
            return;

        case 1:
        case 4:
            actor.sprite.drawFlipped(graphics, x + offset, y, false, false, actor.frameIndex, 0);
            // Only layout 1 adds the frame drawn mirrored at x - offset.
            if(layout != 4)
                actor.sprite.drawAnimFrame(graphics, actor.animPlusOne - 1, actor.animStep, x - offset, y);
            return;

        case 3:
            actor.sprite.drawAnimFrame(graphics, actor.animPlusOne - 1, actor.animStep, x - offset, y);
            return;

        case 5:
            break;

        case 7:
            actor.sprite.drawFlipped(graphics, x + offset, y, false, false, actor.frameIndex, 0);
            return;

        default:
            return;
        }
        // Layouts 0 and 5 also draw the vertically flipped copy
        actor.sprite.drawFlipped(graphics, x, y - offset, false, true, actor.frameIndex, 0);
    }

    private static void drawVerticalArrows(int x, int y, int offset) {
        drawArrows(x, y, offset, 0, 1);
    }

    private static void drawScreen(int screen) {
        if(screen == 2)
            return;
        if(screen != 0)
        {
            drawScreenBars(183);
            drawText(graphics, "5: " + getString(380), 88, 208, 0, 5, 0);
            // Scene 286 on screen 1 shows the overlay instead of the field.
            if(screen == 1 && GameState.stateTimer == 286)
            {
                GameState.showOverlay(20, GameState.overlayMode, 0, 0);
                return;
            }
            if(GameState.stateTimer > 5 && GameState.stateTimer < 266 || GameState.stateTimer > 286 && GameState.stateTimer < 546)
            {
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 154, 176, 24);
                graphics.setColor(0x00D8D3C8);
                graphics.drawRect(-1, 153, 178, 25);
            }
            if(GameState.stateTimer > 5 && GameState.stateTimer < 280)
                updateSlideBanner();
            if(GameState.stateTimer - 280 == 0)
                resetAnimation();
            if(GameState.stateTimer > 286)
                updateSlideBanner();
        }
        // Screens other than 0 stop here for scenes outside 10..270. The exception is scenes
        // 291..549, which are redrawn through the screen 2 field layout below.
        if((GameState.stateTimer < 10 || GameState.stateTimer > 270) && screen != 0)
        {
            if(GameState.stateTimer <= 290 || GameState.stateTimer >= 550)
                return;
            screen = 2;
        }
        if(screen == 0)
        {
            if(GameState.stateTimer >= 10 && GameState.stateTimer < 30)
            {
                animTick++;
                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 58, 176, 60);
                graphics.setColor(0x00D8D3C8);
                graphics.fillRect(0, 56, 176, 2);
                graphics.fillRect(0, 118, 176, 2);
                Actor.uiActor.sprite.drawAnimFrame(graphics, 65, 0, 80, 79);
                drawText(graphics, sideTeamNames[GameState.introFirstSide], 34, 104, 0, 1, 0);
                drawCrest(graphics, GameState.introFirstSide, 28, 80, 0, true, true);
                drawText(graphics, sideTeamNames[GameState.introSecondSide], 140, 104, 0, 1, 0);
                drawCrest(graphics, GameState.introSecondSide, 133, 80, 0, true, true);
                return;
            }
            if(GameState.stateTimer == 30) {
                resetAnimation();
                return;
            }
            if(GameState.stateTimer > 30) {
                drawSlideBar(142, slideBarHeight + 3, 80, 0x00FFFFFF);
                if(animTick > 1 && animTick < 75)
                {
                    int step = animTick - 4;
                    // The scroll moves one pixel per frame for 11 frames, then holds for the rest
                    // of each lineSteps period. With infoTextId 301, lineSteps is 62 / 3 = 20,
                    // and step 35 gives (25 % 20) + 1 * 11 = 16 pixels. Otherwise lineSteps is 15.
                    int lineSteps = 62 / (infoTextId == 301 ? 3 : 4);
                    rowWindowTop = 143;
                    // Scrolls the text up one 11 pixel line every lineSteps frames
                    drawWrapped(infoText = wrapText(infoText, 130), 30,
                            139 - (step <= 10 ? 0
                            : (step - 10) % lineSteps < 11 ? (step - 10) % lineSteps + (step - 10) / lineSteps * 11 : (step - 10) / lineSteps * 11 + 11),
                            16, 0, 3);
                    graphics.setClip(0, 0, 176, 220);
                    drawCursor(0, 146);
                }
            }
            return;
        }
        if(screen != 8 && screen != 9)
        {
            // The flag swaps which side screens 1 and 2 show. With the flag set, screen 1 shows
            // side 0, and without it side 1.
            int side = playerAtHome ? screen - 1 : 2 - screen;
            viewX = 31;
            viewY = 45;
            viewWidth = 114;
            viewHeight = 85;
            pitchTopX = viewX;
            pitchTopY = viewY;
            pitchTopWidth = viewWidth;
            pitchBottomX = viewX;
            pitchBottomY = viewY + viewHeight - 5;
            pitchBottomWidth = viewWidth;
            graphics.setClip(0, 0, 176, 220);
            if(matchCrests != null && state == 4)
            {
                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 19, 176, 18);
                graphics.setColor(0x00D8D3C8);
                graphics.drawRect(-1, 18, 178, 19);
                drawCrest(graphics, side, 24, 23, 0, true, true);
                drawText(graphics, sideTeamNames[side], 45, 23, 0, 0, 0);
                drawText(graphics, formationNames[side], 88, 38, 0, 1, 0);
            }
            graphics.setColor(0x00FFFFFF);
            graphics.setClip(0, 0, 176, 220);
            graphics.drawLine(pitchTopX, pitchTopY - formationPitchDy, pitchTopX + pitchTopWidth, pitchTopY - formationPitchDy);
            graphics.drawLine(pitchBottomX, pitchBottomY - formationPitchDy, pitchBottomX + pitchBottomWidth, pitchBottomY - formationPitchDy);
            graphics.drawLine(pitchTopX, pitchTopY - formationPitchDy, pitchBottomX, pitchBottomY - formationPitchDy);
            graphics.drawLine(pitchTopX + pitchTopWidth, pitchTopY - formationPitchDy, pitchBottomX + pitchBottomWidth, pitchBottomY - formationPitchDy);
            computeViewOffset(side, 465, -85);
            // pitchScreenX and pitchScreenY are read right after each computeViewOffset call, so a corner that
            // is needed later is kept in locals before the next call.
            int goalAreaLeftX = pitchScreenX;
            int goalAreaLeftY = pitchScreenY;
            computeViewOffset(side, 528, -85);
            graphics.drawLine(goalAreaLeftX, goalAreaLeftY - formationPitchDy, pitchScreenX, pitchTopY - formationPitchDy);
            computeViewOffset(side, 465, 85);
            graphics.drawLine(goalAreaLeftX, goalAreaLeftY - formationPitchDy, pitchScreenX, pitchScreenY - formationPitchDy);
            int goalAreaRightX = pitchScreenX;
            int goalAreaRightY = pitchScreenY;
            computeViewOffset(side, 528, 85);
            graphics.drawLine(goalAreaRightX, goalAreaRightY - formationPitchDy, pitchScreenX, pitchTopY - formationPitchDy);
            computeViewOffset(side, 361, -181);
            int penaltyAreaLeftX = pitchScreenX;
            int penaltyAreaLeftY = pitchScreenY;
            graphics.setClip(pitchTopX + (pitchTopWidth >> 1) - 7, 71 - formationPitchDy, 20, 20);
            graphics.drawArc(pitchTopX + (pitchTopWidth >> 1) - 7, penaltyAreaLeftY - 6 - formationPitchDy, 14, 10, 0, -180);
            graphics.setClip(0, 0, 176, 220);
            computeViewOffset(side, 528, -181);
            graphics.drawLine(penaltyAreaLeftX, penaltyAreaLeftY - formationPitchDy, pitchScreenX, pitchTopY - formationPitchDy);
            computeViewOffset(side, 361, 181);
            graphics.drawLine(penaltyAreaLeftX, penaltyAreaLeftY - formationPitchDy, pitchScreenX, pitchScreenY - formationPitchDy);
            int penaltyAreaRightX = pitchScreenX;
            int penaltyAreaRightY = pitchScreenY;
            computeViewOffset(side, 528, 181);
            graphics.drawLine(penaltyAreaRightX, penaltyAreaRightY - formationPitchDy, pitchScreenX, pitchTopY - formationPitchDy);
            graphics.drawArc(pitchBottomX + (pitchBottomWidth >> 1) - 20, pitchBottomY - 20 - formationPitchDy, 40, 38, 0, 180);
            int step;
            // Screen 1 starts its sequence at scene 10, and the other side starts at scene 290.
            // Steps 0..17 show the name, 18..35 show the label and from 36 on the units are
            // revealed.
            if(screen == 1)
                step = GameState.stateTimer - 10;
            else
                step = GameState.stateTimer - 280 - 10;
            if(step >= 0 && step < 18)
            {
                drawText(graphics, sideTeamNames[side], 58, 154 + fontLineHeights[1] + 7, 0, 0, 0);
            } else
            if(step >= 18 && step < 36)
            {
                drawText(graphics, getString(182) + ": " + formationNames[side], 58, 154 + fontLineHeights[1] + 7, 0, 0, 0);
            }
            for(int n = 0; n < 11; n++)
            {
                Unit unit = GameState.teams[side].units[n];
                // gridX 0 gives column -8 and gridX 16 gives column 0. The column and gridY are
                // then scaled by 32 through << 5.
                int column = -16 + (unit.formX + 16) / 2;
                // One more unit appears every 20 frames
                int shown = (step - 36) / 20;
                computeViewOffset(side, -(column << 5), unit.formY << 5);
                if(shown >= n)
                    drawIcon(176 - pitchScreenX, pitchScreenY - formationPitchDy + 2, unit.position, shown == n && (side == 0 ? GameState.stateTimer % 10 < 5 : (GameState.stateTimer - 280) % 10 < 5));
                if(shown == n && step >= 36 && step < 250)
                {
                    drawText(graphics, getString(184 + unit.position) + getString(390) + squadNames[side][n], 58, 154 + fontLineHeights[1] + 7, 0, 0, 0);
                }
            }

            if(GameState.stage - 11 > 0 && step < 250)
            {
                drawCursor(5, 138);
                drawCrest(graphics, side, 38, 161, 0, true, true);
            }
            return;
        }
        // This assumes introFirstSide is 0 or 1, so screen 9 shows the other side.
        int side = screen == 8 ? GameState.introFirstSide : 1 - GameState.introFirstSide;
        graphics.setColor(0x00FFFFFF);
        graphics.fillRect(0, 23, 176, 100);
        graphics.setColor(0x00D8D3C8);
        graphics.drawRect(0, 23, 175, 100);
        graphics.fillRect(0, 124, 176, 1);
        int rowY = 42;
        // Units 0..5 fill the left column at x 2 and units 6..10 fill the right at x 90, in rows
        // 14 pixels apart starting at y 34.
        for(int n = 0; n < 6; n++)
        {
            drawText(graphics, getString(184 + GameState.teams[side].units[n].position) + getString(390) + squadNames[side][n], 2, rowY - 8, 0, 0, 0);
            rowY += 14;
        }

        int rowY2 = 42;
        for(int n = 6; n < 11; n++)
        {
            drawText(graphics, getString(184 + GameState.teams[side].units[n].position) + getString(390) + squadNames[side][n], 90, rowY2 - 8, 0, 0, 0);
            rowY2 += 14;
        }

        if(GameState.stateTimer - 10 >= 0)
        {
            drawText(graphics, sideTeamNames[side], 83, 161 + fontLineHeights[1], 0, 0, 0);
            drawCrest(graphics, side, 62, 161, 0, true, true);
        }
    }

    private static void drawIcon(int x, int y, int type, boolean active) {
        // Types above 2 fall through to the last animation pair.
        Actor actor = Actor.lineupIcon;
        if(state == 2)
        {
            actor = Actor.uiActor;
            if(screenState == 105)
                actor.setAnimation(type + 59, true);
            else
            if(type == 0)
                actor.setAnimation(active ? 26 : 22, false);
            else
            if(type == 1)
                actor.setAnimation(active ? 27 : 23, false);
            else
            if(type == 2)
                actor.setAnimation(active ? 28 : 24, false);
            else
                actor.setAnimation(active ? 29 : 25, false);
        } else
        if(type == 0)
            actor.setAnimation(active ? 1 : 6, false);
        else
        if(type == 1)
        {
            // Type 1 icons sit 5 pixels lower outside scroll 2.
            y += 5;
            actor.setAnimation(active ? 4 : 9, false);
        } else
        if(type == 2)
            actor.setAnimation(active ? 3 : 8, false);
        else
            actor.setAnimation(active ? 2 : 7, false);
        // On scroll 2 the animation advances only in state 51, and only on the two of every four
        // tickCount ticks whose remainder is 2 or 3.
        if(active && (state != 2 || (tickCount % 4 > 1 && screenState == 51)))
            actor.update();
        if(state == 2 && screenState == 105 && type != 0)
            actor.sprite.drawFlipped(graphics, x, y + tacticIconShiftY - 7, false, false, actor.frameIndex, 0);
        else
            actor.sprite.drawFlipped(graphics, x, y, false, false, actor.frameIndex, 0);
    }

    private static int drawLocalized(Graphics graphics, int id, int x, int y, int anchor, int palette) {
        return drawText(graphics, getString(id), x, y, 0, anchor, palette);
    }

    // Draws text at (x, y) with the font palette given.
    // anchor bits: 1 - horizontal center, 2 - right, 8 - vertical center
    private static int drawText(Graphics graphics, String str, int x, int y, int unused, int anchor, int palette) {
        if(str == null) {
            return 0;
        }
        int length = str.length();
        // State 232 keeps the caller's clip, and every other state resets it to the full screen.
        if(screenState != 232) {
            graphics.setClip(0, 0, 176, 220);
        }
        Sprite font = Sprite.sprites[8];
        font.setPalette(palette);
        int lineHeight = fontLineHeights[0] - fontLineGaps[0];
        int width = measureString(str, 0);
        lastTextWidth = width;
        // Bit 2 takes precedence over bit 1. A width of 40 with anchor 1 moves x left by 20, and
        // with anchor 2 by 40.
        if((anchor & 2) != 0) {
            x -= width;
        } else if((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if((anchor & 8) != 0) {
            y -= lineHeight >> 1;
        }
        for(int n = 0; n < length; n++) {
            char ch = str.charAt(n);

            if(ch == '~' || ch == '|') {
                // The clip is saved here because each marker changes it and it must be restored
                // before the next glyph.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                if(ch == '|') {
                    if(!clipEnabled || x - 3 > clipLeft && x - 3 + 6 < clipRight) {
                        int outerColor = 0x00FF7100;
                        int innerColor = 0x00FFA400;
                        GameCanvas.graphics.setColor(innerColor);
                        GameCanvas.graphics.fillRect(x, y + 2, 3, 3); // Dot in the center
                        GameCanvas.graphics.setColor(outerColor);
                        GameCanvas.graphics.drawLine(x - 1, y + 2, x - 1, y + 4); // Left
                        GameCanvas.graphics.drawLine(x + 3, y + 2, x + 3, y + 4); // Right
                        GameCanvas.graphics.drawLine(x, y + 1, x + 2, y + 1); // Up
                        GameCanvas.graphics.drawLine(x, y + 5, x + 2, y + 5); // Down
                    }
                } else {
                    graphics.setClip(0, 0, 176, 220);
                    if(ch == '~') {
                        // The translate by 7 must be undone right after the draw, or every later
                        // glyph would shift down.
                        graphics.translate(0, 7);
                    }
                    Actor.cursor.sprite.drawAnimFrame(graphics, ch == '~' ? 13 : 33, 0, x + (ch == '~' ? 3 : 9), y, 0, 0, 0);
                    if(ch == '~') {
                        graphics.translate(0, -7);
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                int glyph;
                if((glyph = charIndex(ch)) == -1) {
                    // Unmapped characters advance 4 pixels without drawing, which matches
                    // measureString.
                    x += 4;
                } else {
                    int advance = glyphAdvance(font, glyph);
                    if(!clipEnabled || x > clipLeft && x + advance < clipRight)
                        font.drawFrame(graphics, glyph, x, y, 0, 0, 0);
                    x += advance + letterSpacing[0];
                }
            }
        }

        // The result is the measured width minus letterSpacing[0], which is one pixel more than
        // measureString while that value is -1.
        return lastTextWidth - letterSpacing[0];
    }

    private static int countLines(String text) {
        int lineCount = 1;
        int caretIndex = -1;
        do {
            // The search resumes two characters past the last '^', so a '^' right after another is
            // not counted. A '^' at index 0 stops the count. "ab^cd^e" gives 3, "a^^b" gives 2 and
            // an empty string gives 1.
            if((caretIndex = text.indexOf('^', caretIndex + 2)) <= 0) {
                break;
            }
            lineCount++;
        } while(true);
        return lineCount;
    }

    private static void drawScreenBars(int labelId) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        // Scroll 9 keeps whatever lies under the 16 pixel top and bottom bars.
        if(state != 9)
        {
            graphics.fillRect(0, 0, 176, 16);
            graphics.fillRect(0, 204, 176, 16);
        }
        // A labelId of -1, or popup 41, draws the bars only. Labels 81 and 82 are left-aligned at
        // x 4, and label 21 draws frames instead of text.
        if(labelId != -1 && GameState.popupId != 41)
        {
            if(labelId != 81 && labelId != 82)
            {
                if(labelId == 21) {
                    Actor.uiActor.sprite.drawAnimFrame(graphics, 7, 0, -2, 219);
                    if(state == 9)
                        Actor.uiActor.sprite.drawAnimFrame(graphics, 14, 0, 176, 219);
                } else {
                    drawLocalized(graphics, labelId, 172, 208, 6, 0);
                    if(GameState.stage == 11 || GameState.stage == 13 || GameState.stage == 12 || GameState.stage == 19 || GameState.stage == 20 || GameState.stage == 15
                            || GameState.stage == 9 || GameState.stage == 14 || GameState.stage == 16)
                        drawStatusBar();
                }
            } else {
                drawLocalized(graphics, labelId, 4, 208, 0, 0);
            }
        }
        if(labelId == 82 || GameState.forceText || gameMode == 6 && (GameState.messageId == 363 || GameState.messageId == 352)) {
            drawText(graphics, "5: " + getString(380), 88, 208, 0, 5, 0);
        }
    }

    private static void drawBanner() {
        // The header bars are redrawn only in stages 11, 12 and 16, and only once the background
        // has been drawn.
        if(!needsRedraw)
            return;
        if(GameState.stage != 11 && GameState.stage != 16) {
            if(GameState.stage != 12) {
                return;
            }
            drawScreenBars(-1);
        } else {
            drawScreenBars(-1);
            return;
        }
    }

    private static int charIndex(char ch) {
        int glyph;
        if(ch >= 'A' && ch <= 'Z') {
            // Both cases of a letter share one glyph, at the same base index.
            glyph = ch - 65 + letterGlyphBase;
        } else if(ch >= 'a' && ch <= 'z') {
            glyph = ch - 97 + letterGlyphBase;
        } else if(ch >= '0' && ch <= '9') {
            glyph = ch - 48 + digitGlyphBase;
        } else {
            // For other characters, the position in this string is itself the glyph index, with no
            // base added.
            glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3".indexOf(ch);
        }
        if(glyph == -1) {
            // Retry with the upper case form
            glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3".indexOf(ch - 32);
        }
        return glyph;
    }

    private static int measureString(String str, int unused) {
        int w = 0;
        int length = str.length();
        Sprite font = Sprite.sprites[8];
        for(int n = 0; n < length; n++) {
            int glyph;
            if((glyph = charIndex(str.charAt(n))) == -1) {
                w += 4;
                continue;
            }
            // letterSpacing[0] is -1, so each glyph adds its advance less one, and the last
            // subtraction is undone after the loop. Advances of 5 and 6 give 4 + 5 + 1 = 10.
            // Characters without a glyph add 4 and are not drawn.
            w += glyphAdvance(font, glyph) + letterSpacing[0];
        }

        w -= letterSpacing[0];
        return w;
    }

    private static int glyphAdvance(Sprite font, int glyph) {
        // A glyph record is 4 bytes. Byte 0 gives the low 8 bits of the advance index, and the top
        // two bits of byte 3 give bits 8 and 9, so the index is 0..1023. For example, byte 0 of
        // 0x05 and byte 3 of 0xC0 give 0x305 = 773.
        return font.advances[(font.frameParts[font.frameStart[glyph] << 2] & 0xff) | ((font.frameParts[(font.frameStart[glyph] << 2) + 3] & 0xff & 192) << 2)];
    }

    private static int stringLength(String text) {
        char chars[] = text.toCharArray();
        return chars.length;
    }

    private static boolean replayRecordingOff() {
        // The HUD is hidden only on scroll 4 during stage 0, sub stage 11, or the opening scenes
        // up to 14 of stage 1 sub stage 0.
        if(state == 4 && (GameState.stage == 0 || GameState.subState == 11 || GameState.stage == 1 && GameState.subState == 0 && GameState.stateTimer <= 14))
        {
            return false;
        }
        return true;
    }

    // Packs a sprite draw request into four shorts
    public static void queueSprite(int idSprite, int x, int y, boolean flipH, boolean flipV, int spriteFrame, int paletteIndex) {
        // Requests are queued only when replayRecordingOff returns false.
        if(replayRecordingOff())
            return;
        // paletteIndex must stay within 0..255, or it carries into the id bits, and an id above 127
        // overflows the short. Readers recover x and y with >> 1 and the flip flags with & 1, so x
        // and y must fit in -16384..16383. The buffer needs room for four more entries on every
        // call.
        commandBuffer[chunkLen++] = (short)((idSprite << 8) + paletteIndex);
        commandBuffer[chunkLen++] = (short)((x << 1) + (flipH ? 1 : 0));
        commandBuffer[chunkLen++] = (short)((y << 1) + (flipV ? 1 : 0));
        commandBuffer[chunkLen++] = (short)(spriteFrame);
    }

    /**
     * Steps one chunk forward through replayBuffer (key 4, or automatically while waiting) or
     * back (key 64), then draws it.
     */
    private static boolean playQueuedEvents() {
        try {
            // 68 is 64 | 4, the back and forward keys. The method returns at once unless one of
            // them is down, playback is waiting or loading is locked.
            if (!GameCanvas.replayPlaying && !GameCanvas.isPressed(68) && !GameCanvas.isHeld(68) && !GameCanvas.hiddenInReplay) {
                return false;
            }
            if (GameCanvas.replayPlaying) {
                // While waiting, each call spins 80 ms on the calling thread before stepping
                // forward.
                long waitUntil = System.currentTimeMillis() + 80L;
                while (System.currentTimeMillis() < waitUntil) {
                }
            }
            // Commands are stored in a ring buffer of 1290 entries; each chunk starts with its own length.
            if (!GameCanvas.replayPlaying && (GameCanvas.isPressed(4) || GameCanvas.isHeld(4)) || GameCanvas.replayPlaying) {
                // Reaching replayEnd ends playback by clearing the waiting flag, and this is the
                // only path that returns true. Every other path returns false, including any
                // exception.
                if (GameCanvas.replayPosition == GameCanvas.replayEnd) {
                    GameCanvas.replayPlaying = false;
                    return true;
                }
                GameCanvas.chunkLen = GameCanvas.replayBuffer[GameCanvas.replayPosition];
                ++GameCanvas.replayStepsForward;
                // A chunk ending exactly at 1290 takes the else branch, where the second copy has
                // zero length.
                if (GameCanvas.replayPosition + GameCanvas.chunkLen < 1290) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition, GameCanvas.commandBuffer, 0, GameCanvas.chunkLen);
                } else {
                    int firstPartLength = 1290 - GameCanvas.replayPosition;
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition, GameCanvas.commandBuffer, 0, firstPartLength);
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.commandBuffer, firstPartLength, GameCanvas.chunkLen - firstPartLength);
                }
                GameCanvas.replayPosition += GameCanvas.chunkLen;
                if (GameCanvas.replayPosition >= 1290) {
                    GameCanvas.replayPosition -= 1290;
                }
            } else if (!GameCanvas.replayPlaying && (GameCanvas.isPressed(64) || GameCanvas.isHeld(64))) {
                if (GameCanvas.replayPosition == GameCanvas.replayStart) {
                    return false;
                }
                // replayStepsForward counts forward steps, so stepping back never passes the chunk
                // where playback began; replayStart is a second hard stop.
                if (GameCanvas.replayStepsForward <= 0) {
                    return false;
                }
                --GameCanvas.replayStepsForward;
                int closingLengthPos = GameCanvas.replayPosition - 1;
                if (closingLengthPos < 0) {
                    closingLengthPos += 1290;
                }
                // The entry just before replayPosition is the closing length of the previous chunk, so
                // stepping back can find where that chunk starts.
                GameCanvas.chunkLen = GameCanvas.replayBuffer[closingLengthPos];
                if (GameCanvas.replayPosition - GameCanvas.chunkLen >= 0) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition - GameCanvas.chunkLen, GameCanvas.commandBuffer, 0, GameCanvas.chunkLen);
                } else {
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.commandBuffer, GameCanvas.chunkLen - GameCanvas.replayPosition, GameCanvas.replayPosition);
                    System.arraycopy(GameCanvas.replayBuffer, 1290 - (GameCanvas.chunkLen - GameCanvas.replayPosition), GameCanvas.commandBuffer, 0, GameCanvas.chunkLen - GameCanvas.replayPosition);
                }
                GameCanvas.replayPosition -= GameCanvas.chunkLen;
                if (GameCanvas.replayPosition < 0) {
                    GameCanvas.replayPosition += 1290;
                }
            }
            GameCanvas.drawMap(GameCanvas.commandBuffer[1], GameCanvas.commandBuffer[2]);
            int recordPos = 3;
            // Each chunk also ends with its own length, which the backward step reads at replayPosition -
            // 1. The record loop therefore stops before that last entry, and entries 1 and 2 go to
            // drawMap.
            while (recordPos < GameCanvas.chunkLen - 1) {
                // Each record is four shorts. The first holds the sprite index in its high byte,
                // and its low byte goes to draw as the last argument. The next two hold x and y
                // shifted left by one, with the flip flag in bit 0. The fourth value is passed to
                // draw unchanged.
                int spriteId = GameCanvas.commandBuffer[recordPos] >> 8;
                int paletteIndex = GameCanvas.commandBuffer[recordPos] & 255;
                int drawX = GameCanvas.commandBuffer[recordPos + 1] >> 1;
                int drawY = GameCanvas.commandBuffer[recordPos + 2] >> 1;
                boolean flipX = (GameCanvas.commandBuffer[recordPos + 1] & 1) == 1;
                boolean flipY = (GameCanvas.commandBuffer[recordPos + 2] & 1) == 1;
                Sprite.sprites[spriteId].drawFlipped(graphics, drawX, drawY, flipX, flipY, GameCanvas.commandBuffer[recordPos + 3], paletteIndex);
                recordPos += 4;
            }
        }
        catch (Exception exception) {
        }
        return false;
    }

    /**
     * Unlike clearKeyMasks, also empties the input queue and clears its six stored times.
     */
    static void resetKeyInput() {
        GameCanvas.heldMask = 0;
        GameCanvas.keysPressed = 0;
        GameCanvas.releasedMask = 0;
        GameCanvas.doubleTap = 0;
        GameCanvas.lastTappedKey = 0;
        GameCanvas.framesSinceTap = 0;
        GameCanvas.keyState = 0;
        int n = 0;
        while (n < 6) {
            GameCanvas.inputQueue[n] = 0;
            GameCanvas.lapTimes[n] = 0L;
            ++n;
        }
        GameCanvas.queueTail = 0;
        GameCanvas.queueHead = 0;
    }

    private static void clearKeyMasks() {
        GameCanvas.heldMask = 0;
        GameCanvas.keysPressed = 0;
        GameCanvas.releasedMask = 0;
        GameCanvas.doubleTap = 0;
        GameCanvas.lastTappedKey = 0;
        GameCanvas.framesSinceTap = 0;
        GameCanvas.keyState = 0;
    }

    private static boolean queueKeyState(int keyBits) {
        // One of the six slots stays empty to tell full from empty, so the queue holds five
        // states. Any further state is dropped and false is returned.
        if ((GameCanvas.queueHead + 1) % 6 == GameCanvas.queueTail) {
            return false;
        }
        GameCanvas.inputQueue[GameCanvas.queueHead] = keyBits;
        GameCanvas.queueHead = (byte) ((GameCanvas.queueHead + 1) % 6);
        return true;
    }

    static boolean isHeld(int keyMask) {
        if (GameCanvas.state == 2 && GameCanvas.screenState == 50) {
            // In mode 2 on screen 50, digit bits 1, 4, 16 and 64 also match the bits keyToMask
            // gives for codes ±1, ±4, ±2 and ±3 respectively.
            if ((keyMask & 1) != 0) {
                keyMask |= 16384;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 32768;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 65536;
            }
            if ((keyMask & 64) != 0) {
                keyMask |= 131072;
            }
        }
        if ((GameCanvas.heldMask & keyMask) != 0) {
            return true;
        }
        return false;
    }

    static boolean hasPressed() {
        if (GameCanvas.keysPressed != 0) {
            return true;
        }
        return false;
    }

    static boolean isDoubleTapped(int keyMask) {
        if ((GameCanvas.doubleTap & keyMask) != 0) {
            return true;
        }
        return false;
    }

    static boolean isPressed(int keyMask) {
        // Widened as in isHeld, except in mode 4 with GameState.phase 0.
        if (GameCanvas.state != 4 || GameState.phase != 0) {
            if ((keyMask & 1) != 0) {
                keyMask |= 16384;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 32768;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 65536;
            }
            if ((keyMask & 64) != 0) {
                keyMask |= 131072;
            }
        }
        if ((GameCanvas.keysPressed & keyMask) != 0) {
            return true;
        }
        return false;
    }

    static boolean isReleased(int keyMask) {
        // Widened the same way as isPressed.
        if (GameCanvas.state != 4 || GameState.phase != 0) {
            if ((keyMask & 1) != 0) {
                keyMask |= 16384;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 32768;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 65536;
            }
            if ((keyMask & 64) != 0) {
                keyMask |= 131072;
            }
        }
        if ((GameCanvas.releasedMask & keyMask) != 0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int keyCode) {
        GameCanvas.keyState |= GameCanvas.keyToMask(keyCode);
        // A press is queued and timestamped only when heldMask is 0; otherwise only keyState
        // changes.
        if (GameCanvas.heldMask == 0) {
            // 245760 is 16384 | 32768 | 65536 | 131072, the bits for codes ±1..±4. The label
            // resets once none of those is down.
            if (Unit.heldDirection != -1 && (GameCanvas.keyState & 245760) == 0) {
                Unit.heldDirection = -1;
            }
            GameCanvas.queueKeyState(GameCanvas.keyState);
            // keyPressTimes is indexed by the highest set bit, at most 17 for 131072. A keyState of 0
            // maps to slot 0.
            GameCanvas.keyPressTimes[GameCanvas.highestBit(GameCanvas.keyState)] = GameCanvas.matchTicks;
            return;
        }
    }

    protected final void keyReleased(int keyCode) {
        GameCanvas.keyState &= ~GameCanvas.keyToMask(keyCode);
        // Every release queues the new state, subject to the same five-entry limit.
        GameCanvas.queueKeyState(GameCanvas.keyState);
    }

    public static long keyHeldTime(int keyMask) {
        // Measured from the press time stored for the highest bit of keyMask.
        return GameCanvas.matchTicks - GameCanvas.keyPressTimes[GameCanvas.highestBit(keyMask)];
    }

    private static int keyToMask(int keyCode) {
        // Codes are made positive before matching, so -6 and 6 both give 8192. Codes 5 and 53
        // share 256, and unlisted codes give 0.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 22: 
            case -6: 
            case 6: {
                return 8192;
            }
            case 21: 
            case -7: 
            case 7: {
                return 4096;
            }
            case -5: 
            case 5: {
                return 256;
            }
            case -4: 
            case 4: {
                return 32768;
            }
            case -3: 
            case 3: {
                return 131072;
            }
            case -2: 
            case 2: {
                return 65536;
            }
            case -1: 
            case 1: {
                return 16384;
            }
            case KEY_POUND: {
                return 512;
            }
            case KEY_STAR: {
                return 2048;
            }
            case KEY_NUM0: {
                return 1024;
            }
            case KEY_NUM1: {
                return 128;
            }
            case KEY_NUM2: {
                return 1;
            }
            case KEY_NUM3: {
                return 2;
            }
            case KEY_NUM4: {
                return 64;
            }
            case KEY_NUM5: {
                return 256;
            }
            case KEY_NUM6: {
                return 4;
            }
            case KEY_NUM7: {
                return 32;
            }
            case KEY_NUM8: {
                return 16;
            }
            case KEY_NUM9: {
                return 8;
            }
        }
        return 0;
    }

    private static void updateColors() {
        // Kit codes -1 and -2 give white. Other codes use entry 4 of the kit's 32-entry palette
        // block.
        playerDotColor = GameCanvas.kitColors[0] == -1 || GameCanvas.kitColors[0] == -2 ? 16777215 : GameCanvas.colorFromCode(Sprite.colorTable[(GameCanvas.kitColors[0] << 5) + 4]);
        playerDotDimColor = GameCanvas.dimColor(playerDotColor);
        opponentDotColor = GameCanvas.kitColors[1] == -1 || GameCanvas.kitColors[1] == -2 ? 16777215 : GameCanvas.colorFromCode(Sprite.colorTable[(GameCanvas.kitColors[1] << 5) + 4]);
        opponentDotDimColor = GameCanvas.dimColor(opponentDotColor);
    }

    private static int dimColor(int rgb) {
        // Subtracts 128 per channel, flooring at 0, and drops alpha: 0xFFFFFF gives 0x7F7F7F and
        // 0xFF8000 gives 0x7F0000.
        int n2 = rgb >> 16 & 255;
        int dimmed = n2 > 128 ? n2 - 128 : 0;
        dimmed <<= 16;
        int green = rgb >> 8 & 255;
        int n5 = green > 128 ? green - 128 : 0;
        dimmed |= n5 <<= 8;
        n5 = rgb & 255;
        if ((n2 = n5 > 128 ? n5 - 128 : 0) != 0) {
            dimmed |= n2;
        }
        return dimmed;
    }

    private static void drawMinimap() {
        int focusX;
        int focusY;
        int dotY;
        int dotX;
        graphics.setColor(16777215);
        // Resets the clip to the full 176x220 area before drawing.
        graphics.setClip(0, 0, 176, 220);
        graphics.drawRect(16, 161, 66, 42);
        graphics.drawLine(49, 161, 49, 203);
        graphics.drawRect(16, 171, 10, 22);
        graphics.drawRect(72, 171, 10, 22);
        graphics.drawArc(43, 176, 12, 12, 0, 360);
        int opponentIndex = 0;
        while (opponentIndex < 11) {
            Unit unit = GameState.opponentSeat.units[opponentIndex];
            Actor actor = unit;
            if (unit.blocked == 0 && actor != null) {
                // The >> 12 maps 4096 world units to one pixel around centre (49, 182). Each unit
                // is drawn as a dim 3x3 ring around a full-colour pixel.
                dotX = 49 + (actor.posX >> 12);
                dotY = 182 + (actor.posY >> 12);
                dotX += -1;
                dotY += -1;
                graphics.setColor(GameCanvas.opponentDotDimColor);
                graphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                graphics.setColor(GameCanvas.opponentDotColor);
                graphics.drawLine(dotX, dotY, dotX, dotY);
            }
            ++opponentIndex;
        }
        int playerIndex = 0;
        // Own units are drawn after opponents, so they sit on top.
        while (playerIndex < 11) {
            Unit unit = GameState.playerSeat.units[playerIndex];
            Actor actor = unit;
            if (unit.blocked == 0 && actor != null) {
                dotX = 49 + (actor.posX >> 12);
                dotY = 182 + (actor.posY >> 12);
                dotX += -1;
                dotY += -1;
                graphics.setColor(GameCanvas.playerDotDimColor);
                graphics.drawRect(dotX - 1, dotY - 1, 2, 2);
                graphics.setColor(GameCanvas.playerDotColor);
                graphics.drawLine(dotX, dotY, dotX, dotY);
            }
            ++playerIndex;
        }
        // blinkPhase flips on every call, so the cursor and focus colours alternate.
        if (GameCanvas.blinkPhase) {
            GameCanvas.blinkPhase = false;
            graphics.setColor(16768134);
        } else {
            GameCanvas.blinkPhase = true;
            graphics.setColor(15310398);
        }
        Actor actor = Actor.ballActor;
        dotX = 49 + (actor.posX >> 12);
        dotY = 182 + (actor.posY >> 12);
        dotX += -1;
        dotY += -1;
        graphics.fillRect(dotX, dotY, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(dotX - 1, dotY - 1, 4 + 1, 4 + 1);
        if (GameState.focusUnit != null && GameState.focusUnit.team.mode == 1) {
            if (GameCanvas.blinkPhase) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            focusX = 49 + (GameState.focusUnit.posX >> 12);
            focusY = 182 + (GameState.focusUnit.posY >> 12);
            focusX += -1;
            focusY += -1;
            graphics.fillRect(focusX, focusY, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(focusX - 1, focusY - 1, 4 + 1, 4 + 1);
        }
    }

    private static short readShort(byte[] data, int offset) {
        // Big-endian, unlike readInt.
        return (short)((data[offset] & 255) << 8 | data[offset + 1] & 255);
    }

    private static int readIndexValue(byte[] data, int offset) {
        // Little-endian: bytes 01 02 03 04 give 0x04030201.
        return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
    }

    public static int colorFromCode(short code) {
        if (code == 0) {
            return 0;
        }
        // Expands a 12-bit 0xRGB code to opaque ARGB by repeating each nibble, so 0xF80 gives
        // 0xFFFF8800. Code 0 gives 0, which is transparent rather than opaque black.
        return -16777216 + ((code & 0xF00) << 12) + ((code & 0xF00) << 8) + ((code & 0xF0) << 8) + ((code & 0xF0) << 4) + ((code & 0xF) << 4) + (code & 0xF);
    }

    private static int highestBit(int value) {
        int n2;
        int n3;
        int n4;
        int bitIndex;
        // Binary search for the highest set bit. 131072 gives 17, while 0, 1 and negative values
        // give 0.
        if (value >= 65536) {
            bitIndex = 16;
            n4 = 16777216;
        } else {
            bitIndex = 0;
            n4 = 256;
        }
        if (value >= n4) {
            bitIndex += 8;
            n3 = n4 << 4;
        } else {
            n3 = n4 >> 4;
        }
        if (value >= n3) {
            bitIndex += 4;
            n2 = n3 << 2;
        } else {
            n2 = n3 >> 2;
        }
        int n6 = n2;
        if (value >= n2) {
            bitIndex += 2;
            n4 = n6 << 1;
        } else {
            n4 = n6 >> 1;
        }
        if (value >= n4) {
            bitIndex += 1;
        }
        return bitIndex;
    }

    public static int clamp(int value, int min, int max) {
        // The upper bound is checked first, so when min > max the result is max.
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    public static int randomRange(int low, int high) {
        // Inclusive at both ends, with the bounds taken in either order: (5, 2) yields 2..5.
        if (high == low) {
            return low;
        }
        if (high < low) {
            int swap = low;
            low = high;
            high = swap;
        }
        return Math.abs(random.nextInt()) % (high - low + 1) + low;
    }

    public static int approxMagnitude(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Approximates sqrt(x*x + y*y) as max + min - min/2 - min/4 + min/8, about max + 0.375 *
        // min; (300, 400) gives 512.
        int smaller = dx > dy ? dy : dx;
        return dx + dy - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
    }

    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Shifting by 8 cancels the 16x scale of integerSqrt, giving about sqrt(x*x + y*y) in
        // input units: (3000, 4000) gives 4873. The shifted sum must fit in an int.
        return GameCanvas.integerSqrt((dx >> 8) * dx + (dy >> 8) * dy);
    }

    public static int projectPoint(int x, int y) {
        int n3 = x * 1344 / 1056 + y * 816 / 672;
        int n4 = y * 271 / 672 + x * -449 / 1056;
        // The second component is scaled by 1.75 (n4 + n4/2 + n4/4) before the magnitude is taken.
        return GameCanvas.approxMagnitude(n3, n4 += (n4 >> 1) + (n4 >> 2));
    }

    public static boolean projectsBetween(int pointX, int pointY, int startX, int startY, int endX, int endY) {
        // With A = (pointX, pointY), B = (startX, startY) and C = (endX, endY), each side of the xor is (B - C) · (P -
        // A) for P = B and P = C. It is true when A's perpendicular foot lies strictly between B
        // and C; zero counts as not positive.
        int n7 = startX - endX;
        int n8 = startY - endY;
        int n9 = endX * pointX - startX * pointX + endY * pointY - startY * pointY;
        int n10 = pointY = n7 * startX + n8 * startY + n9;
        n7 = n7 * endX + n8 * endY + n9;
        return n10 > 0 ^ n7 > 0;
    }

    public static boolean segmentHit(int pointX, int pointY, int startX, int startY, int endX, int endY, int maxDistance) {
        // A point equal to either endpoint counts as a hit.
        if (pointX == startX && pointY == startY || pointX == endX && pointY == endY) {
            return true;
        }
        int edgeX = startX - endX;
        int edgeY = startY - endY;
        int n10 = endX * pointX - startX * pointX + endY * pointY - startY * pointY;
        if (edgeX * startX + edgeY * startY + n10 > 0 ^ edgeX * endX + edgeY * endY + n10 > 0) {
            // The cross product is A's distance from line BC times |BC|, so this tests distance <=
            // maxDistance using approxMagnitude for |BC|.
            if (Math.abs(-edgeY * pointX + edgeX * pointY + endX * startY - startX * endY) <= maxDistance * GameCanvas.approxMagnitude(edgeX, edgeY)) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Square root in 8-bit fixed point, by Newton iteration.
    public static int integerSqrt(int value) {
        // Also keeps the first division from dividing by zero.
        if (value == 0) {
            return 0;
        }
        int guess = value;
        while (true) {
            // Each step is (guess + (value / guess) * 256) / 2 and converges near 16 * sqrt(value). It
            // stops once a step moves less than 256 and returns the previous guess, e.g. 93000
            // gives 4873.
            int nextGuess = guess + (value / guess << 8) >> 1;
            if ((guess >= nextGuess ? guess - nextGuess : nextGuess - guess) < 256) {
                return guess;
            }
            guess = nextGuess;
        }
    }

    public static void countStat(int side, int stat) {
        GameCanvas.matchStats[side][stat]++;
    }

    public static void recordGoal(int scoringSide) {
        int goalIndex;
        Unit unit;
        ++goalEventCount;
        // Period 99 always uses shootOutKicker. Otherwise scorerOverride is used; failing that,
        // previousTouch when lastTouch has index 0 and previousTouch belongs to owner scoringSide; else lastTouch.
        if (GameCanvas.matchPeriod == 99) {
            unit = GameState.shootOutKicker;
        } else if (Unit.scorerOverride != null) {
            unit = Unit.scorerOverride;
        } else {
            unit = Unit.lastTouch != null && Unit.lastTouch.index == 0 && Unit.previousTouch != null && Unit.previousTouch.team.index == scoringSide ? Unit.previousTouch : Unit.lastTouch;
        }
        // Each slot is six bytes, and its index is the combined goals minus one. At slot 100 or
        // above nothing is stored, though goalEventCount was already raised.
        goalIndex = GameState.playerSeat.goals + GameState.opponentSeat.goals - 1;
        if (goalIndex >= 100) {
            return;
        }
        // Record bytes: 0 = event scoringSide; 1 = label slot (owner 0) or unit index; 2 = owner; 3 =
        // period-dependent code; 4 = clockSecond; 5 = second label slot, or -1.
        GameCanvas.goalEvents[goalIndex * 6] = (byte)scoringSide;
        GameCanvas.goalEvents[goalIndex * 6 + 2] = (byte)unit.team.index;
        if (GameCanvas.matchPeriod == 3 || GameCanvas.matchPeriod == 4) {
            GameCanvas.goalEvents[goalIndex * 6 + 3] = (byte)(GameCanvas.clockMinute + 91);
        } else if (GameCanvas.matchPeriod == 99) {
            if (GameCanvas.shootOutMode) {
                GameCanvas.goalEvents[goalIndex * 6 + 3] = -2;
            } else {
                GameCanvas.goalEvents[goalIndex * 6 + 3] = -1;
            }
        } else {
            GameCanvas.goalEvents[goalIndex * 6 + 3] = (byte)(GameCanvas.clockMinute + 1);
        }
        GameCanvas.goalEvents[goalIndex * 6 + 4] = (byte)GameCanvas.clockSecond;
        if (unit.team.index == 0) {
            GameCanvas.goalEvents[goalIndex * 6 + 5] = -1;
            int squadSlot = 0;
            while (squadSlot < 16) {
                // Names are compared by reference, so a match needs the same String object held in
                // labels[0]. Byte 8 of a label's attributes is its slot, 0..15. With no match,
                // byte 1 keeps its earlier value.
                if (GameCanvas.unitNames[unit.index] == GameCanvas.squadNames[0][squadSlot]) {
                    GameCanvas.goalEvents[goalIndex * 6 + 1] = GameCanvas.playerAttributes[0 + squadSlot * 12 + 8];
                }
                if (Unit.passer != null && GameCanvas.unitNames[Unit.passer.index] == GameCanvas.squadNames[0][squadSlot] && Unit.passer != unit) {
                    GameCanvas.goalEvents[goalIndex * 6 + 5] = GameCanvas.playerAttributes[0 + squadSlot * 12 + 8];
                }
                ++squadSlot;
            }
        } else {
            GameCanvas.goalEvents[goalIndex * 6 + 1] = (byte)unit.index;
        }
        GameCanvas.setNameLabel(GameCanvas.unitNames[unit.index]);
    }

    private static void loadTeamData() {
        // Allocates a fresh 22000-byte buffer on every call. Records start at offset 92, with 92
        // records of 14 bytes each, and bytes 3..5 of a record form a three-character code.
        GameCanvas.teamData = new byte[22000];
        GameCanvas.loadResource("/d", GameCanvas.teamData);
        if (GameCanvas.teamCodes == null) {
            GameCanvas.teamCodes = new String[92];
        }
        int n = 0;
        while (n < 92) {
            int codePos = 92 + n * 14 + 3;
            char[] codeChars = new char[3];
            codeChars[0] = (char)(GameCanvas.teamData[codePos] & 255);
            codeChars[1] = (char)(GameCanvas.teamData[codePos + 1] & 255);
            codeChars[2] = (char)GameCanvas.teamData[codePos + 2];
            GameCanvas.teamCodes[n] = new String(codeChars);
            ++n;
        }
    }

    private static void decodeNames() {
        if (GameCanvas.slotTeamNames == null) {
            // Sized from teamCount on the first call only. Slots whose slotTeams is -1 are skipped
            // and keep their earlier value, which is null at first.
            GameCanvas.slotTeamNames = new String[GameCanvas.teamCount];
        }
        int n = 0;
        while (n < GameCanvas.teamCount) {
            if (GameCanvas.slotTeams[n] != -1) {
                int recordPos = 92 + 14 * GameCanvas.slotTeams[n];
                short nameOffset = GameCanvas.readShort(GameCanvas.teamData, recordPos);
                recordPos += 2;
                GameCanvas.slotTeamNames[n] = GameCanvas.readString(nameOffset, GameCanvas.teamData[recordPos]);
            }
            ++n;
        }
    }

    private static void loadSlotData() {
        if (GameCanvas.teamData == null) {
            GameCanvas.loadTeamData();
        }
        int n = 0;
        while (n < GameCanvas.teamCount) {
            // Here -1 is not skipped, and slotTeams is used directly as an offset below 92, ahead
            // of the records.
            GameCanvas.teamStandings[n][0] = GameCanvas.teamData[GameCanvas.slotTeams[n]];
            ++n;
        }
    }

    /**
     * Loads record teamId for side (0 = PlayerSeat, else OpponentSeat). kitIndex == 0 takes the high
     * nibbles of the four colour bytes; any other value takes the low nibbles.
     */
    private static void loadTeam(int side, int teamId, int kitIndex) {
        // Record bytes: 0..1 string id; 2 length; 3..5 code, skipped; 6..9 two nibbles each; 10
        // count; 11..13 cost bars. That is 14 bytes in all.
        int recordPos = 92 + teamId * 14;
        short nameOffset = GameCanvas.readShort(GameCanvas.teamData, recordPos);
        recordPos += 2;
        byte packedByte = GameCanvas.teamData[recordPos++];
        GameCanvas.sideTeamNames[side] = GameCanvas.readString(nameOffset, packedByte);
        recordPos += 3;
        int secondKitColor1 = GameCanvas.teamData[recordPos++] & 255;
        int firstKitColor1 = secondKitColor1 >> 4;
        secondKitColor1 &= 15;
        int secondKitColor2 = GameCanvas.teamData[recordPos++] & 255;
        int firstKitColor2 = secondKitColor2 >> 4;
        secondKitColor2 &= 15;
        int secondKitColor3 = GameCanvas.teamData[recordPos++] & 255;
        int firstKitColor3 = secondKitColor3 >> 4;
        secondKitColor3 &= 15;
        int secondKitColor4 = GameCanvas.teamData[recordPos++] & 255;
        int firstKitColor4 = secondKitColor4 >> 4;
        secondKitColor4 &= 15;
        if (side == 0) {
            GameCanvas.playerFormation = GameCanvas.teamData[recordPos++];
            GameState.playerSeat.setFormation(GameCanvas.playerFormation);
        } else {
            GameCanvas.opponentFormation = GameCanvas.teamData[recordPos++];
            GameState.opponentSeat.setFormation(GameCanvas.opponentFormation);
        }
        if (kitIndex == 0) {
            GameCanvas.kitColors[side] = (byte)firstKitColor1;
            Sprite.setupPalette(side, 19, firstKitColor1, firstKitColor2, firstKitColor3, GameCanvas.currentSegment == 1, firstKitColor4);
        } else {
            GameCanvas.kitColors[side] = (byte)secondKitColor1;
            Sprite.setupPalette(side, 19, secondKitColor1, secondKitColor2, secondKitColor3, GameCanvas.currentSegment == 1, secondKitColor4);
        }
        // Palette 2 is reset to fixed values on every load.
        Sprite.setupPalette(2, 6, 6, 6, 6, false, 0);
        int squadSlot = 0;
        while (squadSlot < 16) {
            int attrBase = side * 192 + squadSlot * 12;
            // Each record has 16 entries of 6 bytes from offset 1380. Each side owns 192 bytes (16
            // x 12) of playerAttributes.
            int entryPos = 1380 + 6 * ((teamId << 4) + squadSlot);
            short labelId = GameCanvas.readShort(GameCanvas.teamData, entryPos);
            entryPos += 2;
            int lengthAndPosition = GameCanvas.teamData[entryPos] & 255;
            int nameLength = lengthAndPosition >> 4;
            entryPos++;
            GameCanvas.squadNames[side][squadSlot] = GameCanvas.readString(labelId, nameLength);
            byte ratingBits = GameCanvas.teamData[entryPos];
            // 2-bit fields are stored inverted as 3 - v. For example, byte 0x1B writes 3, 2, 1 and
            // 0 into slots 2, 3, 1 and 0.
            GameCanvas.playerAttributes[attrBase + 2] = (byte)(3 - (ratingBits >> 6 & 3));
            GameCanvas.playerAttributes[attrBase + 3] = (byte)(3 - (ratingBits >> 4 & 3));
            GameCanvas.playerAttributes[attrBase + 1] = (byte)(3 - (ratingBits >> 2 & 3));
            GameCanvas.playerAttributes[attrBase] = (byte)(3 - (ratingBits & 3));
            entryPos++;
            byte by3 = GameCanvas.teamData[entryPos];
            GameCanvas.playerAttributes[attrBase + 10] = (byte)(3 - (by3 >> 6 & 3));
            GameCanvas.playerAttributes[attrBase + 11] = (byte)(3 - (by3 >> 4 & 3));
            GameCanvas.playerAttributes[attrBase + 7] = (byte)(lengthAndPosition & 15);
            if (GameCanvas.screenState == 103 || GameCanvas.screenState == 110 || GameCanvas.screenState == 104) {
                // Called after bytes 0..3, 7, 10 and 11 of this entry are written but before bytes
                // 5, 6 and 8.
                GameCanvas.rollPlayerIcon(side, squadSlot);
            }
            GameCanvas.playerAttributes[attrBase + 5] = (byte)(by3 & 15);
            entryPos++;
            GameCanvas.playerAttributes[attrBase + 6] = GameCanvas.teamData[entryPos];
            // recordGoal stores this slot number.
            GameCanvas.playerAttributes[attrBase + 8] = (byte)squadSlot;
            ++squadSlot;
        }
        packedByte = GameCanvas.teamData[recordPos++];
        // Also inverted 2-bit fields. In the next byte the two fields land swapped, with bits 4..5
        // in bar 4 and bits 6..7 in bar 5. The last byte holds two raw nibbles.
        GameCanvas.teamRatings[side][0] = (byte)(3 - (packedByte >> 6 & 3));
        GameCanvas.teamRatings[side][1] = (byte)(3 - (packedByte >> 4 & 3));
        GameCanvas.teamRatings[side][2] = (byte)(3 - (packedByte >> 2 & 3));
        GameCanvas.teamRatings[side][3] = (byte)(3 - (packedByte & 3));
        packedByte = GameCanvas.teamData[recordPos++];
        GameCanvas.teamRatings[side][4] = (byte)(3 - (packedByte >> 4 & 3));
        GameCanvas.teamRatings[side][5] = (byte)(3 - (packedByte >> 6 & 3));
        packedByte = GameCanvas.teamData[recordPos];
        GameCanvas.teamRatings[side][6] = (byte)(packedByte >> 4 & 15);
        GameCanvas.teamRatings[side][7] = (byte)(packedByte & 15);
    }

    private static void resetTournament() {
        currentRound = 0;
        for (int i = 0; i < teamStandings.length; i++) {
            for (int j = 0; j < 8; j++) {
                teamStandings[i][j] = 0;
            }
        }

        // Every bracket slot starts empty at -1. Slots 0 to 15 hold the first round, and the later
        // rounds start at 16, 24 and 28.
        for (int i = 0; i < bracketSlots.length; i++) {
            bracketSlots[i] = -1;

        }
    }

    /**
     * With bracketSlotPicked, source and targetSlot are both slots and their teams trade places. Otherwise source is a team id
     * that moves into slot targetSlot, and its old slot is left empty.
     */
    private static void moveTeamToSlot(byte source, byte targetSlot) {
        byte displacedTeam = slotTeams[targetSlot];
        if (bracketSlotPicked) {
            if (slotTeams[targetSlot] == -1 && slotTeams[source] == -1) {
                return;
            }
            slotTeams[targetSlot] = slotTeams[source];
            slotTeams[source] = displacedTeam;
            if (slotTeams[source] != -1) {
                teamStandings[source][0] = teamData[slotTeams[source]];
            }
            // The selected slot follows its team to the other slot.
            if (playerSlot == source || playerSlot == targetSlot) {
                playerSlot = playerSlot == source ? targetSlot : source;

            }
        } else {
            for (int i = 0; i < teamCount; i++) {
                if (slotTeams[i] == source) {
                    slotTeams[i] = -1;
                    // This marks the team as already placed, so the empty-slot increment
                    // below is skipped.
                    displacedTeam = 0;
                    if (i == playerSlot) {
                        playerSlot = targetSlot;
                    }
                    // placedCount drops when a placed team lands on an occupied slot. It rises when
                    // a team not yet placed lands on an empty one.
                    if (slotTeams[targetSlot] != -1) {
                        placedCount--;
                    }
                }
            }
            slotTeams[targetSlot] = source;

            if (placedCount == 0) {

                playerSlot = targetSlot;
            }
            if (displacedTeam == -1) {

                placedCount++;

            }
        }
        // Byte 0 of a slot's stats is reloaded from teamData by team id after every move.
        if (slotTeams[targetSlot] != -1) {
            teamStandings[targetSlot][0] = teamData[slotTeams[targetSlot]];

        }
        bracketPick = -1;
    }

    /**
     * Copies the first defaultCount default teams into slotTeams and selects the slot that holds team
     * selectedTeam. If no slot holds it, the selection stays as it was.
     */
    private static void placeDefaultTeams(int selectedTeam, int defaultCount) {
        for (int i = 0; i < defaultCount; i++) {
            slotTeams[i] = defaultSlotTeams[i];
            if (slotTeams[i] == selectedTeam) {
                playerSlot = i;
            }
        }
        loadSlotData();
        decodeNames();
        placedCount = teamCount;

    }

    private static void fillEmptySlots(boolean repetition, int slotsToFill) {
        int freeCount = 0;
        // freeCount counts the present teams in columns colMin to colMax whose lock bit is clear;
        // the draw below picks among them.
        for (int i = colMin; i < colMax; i++) {
            for (int j = 0; j < 4; j++) {
                if (cellGrid[j][i] != -1 && !isTeamLocked(cellGrid[j][i])) {
                    freeCount++;
                }

            }
        }
        {
            // In this setup of 16 slots over columns 0 to 7, teams 13 and 23 are both placed. If
            // the selected slot holds one of them, the draw for the other starts at 4 instead of
            // 0.
            if (competitionVariant == 1 && colMax == 7 && colMin == 0 && slotsToFill == 16) {
                byte holdsPairTeam = -1;
                if ((slotTeams[playerSlot >= 0 ? playerSlot : 0] == 13) || (slotTeams[playerSlot >= 0 ? playerSlot : 0] == 23)) {
                    holdsPairTeam = (byte) 1;
                } else {
                    holdsPairTeam = (byte) 0;
                }
                int index = randomRange(holdsPairTeam != 0 ? 4 : 0, slotsToFill - 1);

                int partnerIndex = -1;
                if (index < slotsToFill - 1) {
                    partnerIndex = index + 1;
                } else {
                    partnerIndex = index - 1;
                }
                if (holdsPairTeam != 0) {
                    slotTeams[index] = (byte) (slotTeams[playerSlot] == 13 ? 23 : 13);
                } else {
                    slotTeams[index] = 13;
                    // keep the two teams out of the same group of four
                    while (index / 4 == partnerIndex / 4) {
                        partnerIndex = randomRange(1, slotsToFill - 1);
                    }
                    slotTeams[partnerIndex] = 23;

                }

            }
        }
        for (int i = 0; i < slotsToFill; i++) {
            if (slotTeams[i] == -1) {
                byte candidateTeam = -1;
                int index = randomRange(0, freeCount - 1);
                // A grid index maps to row index / width and column colMin + index % width,
                // where width is colMax - colMin + 1. With columns 0 to 7, index 19 is row
                // 2, column 3.
                candidateTeam = cellGrid[index / (colMax - colMin + 1)][colMin + index % (colMax - colMin + 1)];
                int probe = index;
                boolean unavailable = false;
                // step on until a team is found that is free, present and not locked
                do {
                    unavailable = false;
                    for (int j = 0; j < slotsToFill; j++) {
                        if (slotTeams[j] == candidateTeam || candidateTeam == -1 || isTeamLocked(candidateTeam)) {

                            unavailable = true;
                            break;
                        }
                    }
                    if (unavailable) {
                        probe++;
                        // Steps cyclically over all four rows of the range. At least one free team
                        // with a clear lock bit must remain there, or the search never ends.
                        probe = probe % ((colMax - colMin + 1) << 2);
                        candidateTeam = cellGrid[probe / (colMax - colMin + 1)][colMin + probe % (colMax - colMin + 1)];

                    }
                } while (unavailable);
                slotTeams[i] = candidateTeam;

                // With placedCount at 0, the selection moves to a random slot.
                if (placedCount == 0) {
                    playerSlot = randomRange(0, slotsToFill - 1);
                }

            }
        }
        loadSlotData();
        decodeNames();
        placedCount = teamCount;

    }

    /**
     * Clears the player's own entries, which buildRankings merges into the three ranking tables.
     */
    private static void resetScoreData() {
        for (int i = 0; i < squadGoals.length; i++) {
            squadGoals[i] = 0;
        }
        for (int i = 0; i < squadAssists.length; i++) {
            squadAssists[i] = 0;
        }
        for (int i = 0; i < squadRatings.length; i++) {
            squadRatings[i] = 0;
        }
        for (int i = 0; i < rivalRatingOffsets.length; i++) {
            rivalRatingOffsets[i] = 0;
        }
    }

    /**
     * Builds the three ranking tables for group cellY. Every table ends sorted by value, highest
     * first.
     */
    private static void buildRankings() {
        // From banner 3 on, the slots split into two groups of half its size, and secondGroupStart
        // is where the second group begins. Otherwise one group covers all the slots.
        int count = competitionVariant < 3 ? teamCount : (teamCount >> 1);
        int secondGroupStart = competitionVariant < 3 ? 0 : (teamCount >> 1);
        int inPlayerGroup = 1;

        int playerRow = playerSlot;
        if (secondGroupStart != 0) {
            playerRow = playerSlot % secondGroupStart;
            // inPlayerGroup is 1 only when the selected slot lies in group cellY, and playerRow is its
            // row within that group.
            inPlayerGroup = cellY == (playerSlot / secondGroupStart) ? 1 : 0;
        }
        int groupBase = cellY * secondGroupStart;
        int tableSizes[] = new int[3];
        tableSizes[0] = count * 2;
        tableSizes[1] = count;
        tableSizes[2] = 10;
        // In the player's own group the selected team's entries are dropped and the player's extra
        // entries are added. Table 0 loses 2 and gains 16, table 1 loses 1 and gains 16, and table
        // 2 gains 11. With teamCount 32 and competitionVariant 3 this gives 46, 31 and 21 entries,
        // against 32, 16 and 10 in the other group.
        tableSizes[0] += inPlayerGroup != 0 ? 14 : 0;
        tableSizes[1] += inPlayerGroup != 0 ? 15 : 0;
        tableSizes[2] += inPlayerGroup != 0 ? 11 : 0;
        byte rankTableIndex = 0;
        rankingTables = new short[3][][];
        rankingTables[0] = new short[tableSizes[rankTableIndex]][2];
        rankTableIndex++;
        rankingTables[1] = new short[tableSizes[rankTableIndex]][2];
        rankTableIndex++;
        rankingTables[2] = new short[tableSizes[rankTableIndex]][2];
        rankTableIndex = 0;
        for (int i = 0; i < tableSizes[rankTableIndex]; i++) {
            if (!(i / 2 < playerRow || inPlayerGroup == 0)) {
                // From the selected team's pair on, entry i reads team (i + 2) / 2, so team st is
                // skipped. The last 16 entries come from squadGoals, with row st and their
                // position as column.
                if (!(i / 2 < playerRow || i >= (count << 1) - 2)) {
                    if (i % 2 == 0) {
                        // Stats byte 7 is split into two values: v / 3 + v % 3 under column 10 and
                        // v / 3 under column 9. For example, v = 11 gives 5 and 3.
                        rankingTables[0][i][0] = (short) (teamStandings[groupBase + (i + 2) / 2][7] / 3 + teamStandings[groupBase + (i + 2) / 2][7] % 3);
                        rankingTables[0][i][1] = 10;

                    } else {
                        rankingTables[0][i][0] = (short) (teamStandings[groupBase + (i + 2) / 2][7] / 3);
                        rankingTables[0][i][1] = 9;

                    }
                    // The second short packs (row << 8) | column, where row is the team's index
                    // within the group.
                    rankingTables[0][i][1] |= ((i + 2) / 2) << 8;
                } else if (!(i < ((count << 1) - 2))) {
                    rankingTables[0][i][1] = (short) (i - ((count << 1) - 2));
                    rankingTables[0][i][1] |= playerRow << 8;

                    rankingTables[0][i][0] = squadGoals[i - (count << 1) + 2];

                }
            } else {
                {
                    if (i % 2 == 0) {
                        rankingTables[0][i][0] = (short) (teamStandings[groupBase + (i / 2)][7] / 3 + teamStandings[groupBase + (i / 2)][7] % 3);
                        rankingTables[0][i][1] = 10;
                    } else {
                        rankingTables[0][i][0] = (short) (teamStandings[groupBase + (i / 2)][7] / 3);
                        rankingTables[0][i][1] = 9;
                    }
                    rankingTables[0][i][1] |= (i / 2) << 8;
                }
            }
        }
        rankTableIndex++;
        for (byte i = 0; i < tableSizes[rankTableIndex]; i++) {
            if (!(i < playerRow || inPlayerGroup == 0)) {
                if (!(i < playerRow || i >= (count - 1))) {

                    rankingTables[1][i][1] = (short) (findSlot(i + 1));
                    rankingTables[1][i][1] |= (i + 1) << 8;
                    int teamRow = (i + 1);
                    // This reads table 0 before it is sorted, so index teamRow << 1 is still the even
                    // entry of team teamRow. The value is that entry halved and rounded up, so 5 gives
                    // 3.
                    rankingTables[1][i][0] = (short) (rankingTables[0][teamRow << 1][0] / 2 + rankingTables[0][teamRow << 1][0] % 2);
                } else if (!(i < (count - 1))) {
                    rankingTables[1][i][1] = (short) (i - (count - 1));
                    rankingTables[1][i][1] |= playerRow << 8;
                    rankingTables[1][i][0] = squadAssists[(i - (count - 1))];
                }

            } else {
                {
                    rankingTables[1][i][1] = (short) (findSlot(i));
                    rankingTables[1][i][1] |= i << 8;
                    rankingTables[1][i][0] = (short) (rankingTables[0][i << 1][0] / 2 + rankingTables[0][i << 1][0] % 2);
                }
            }
        }
        rankTableIndex++;
        for (int table = 0; table < 3; table++) {
            if (table == 2) {
                int pickIndex = 0;
                for (byte i = 0; i < tableSizes[rankTableIndex]; i++) {
                    if (i < 10) {
                        rankingTables[2][i][0] = (short) (rivalRatingOffsets[i] + 800);
                        if (i == 5) {
                            pickIndex = 0;
                        }
                        // Table 2 is filled only after tables 0 and 1 were sorted on the earlier
                        // passes, so it takes the top five entries of each that do not belong to
                        // row playerRow. Each table needs enough such entries, or pickIndex runs past its end.
                        while ((((rankingTables[i < 5 ? 0 : 1][pickIndex][1] >> 8) & 0xff) == playerRow)) {
                            pickIndex++;
                        }

                        rankingTables[2][i][1] = rankingTables[i < 5 ? 0 : 1][pickIndex][1];
                        pickIndex++;
                    } else {
                        rankingTables[2][i][1] = (short) (i - 10);
                        rankingTables[2][i][1] |= playerRow << 8;
                        rankingTables[2][i][0] = squadRatings[(i - 10)];
                    }
                }
            }
            // sort each table by value, highest first
            for (int i = 0; i < tableSizes[table]; i++) {
                for (int j = i + 1; j < tableSizes[table]; j++) {
                    if (rankingTables[table][i][0] < rankingTables[table][j][0]) {
                        short[] temp;
                        temp = rankingTables[table][i];
                        rankingTables[table][i] = rankingTables[table][j];
                        rankingTables[table][j] = temp;
                    }
                }
            }
        }
    }

    private static void drawRankingTable() {
        int count = competitionVariant <= 2 ? teamCount : teamCount >> 1;
        int groupStride = competitionVariant <= 2 ? 0 : teamCount >> 1;
        drawFramedRect(5, 51, 169, 121, 16777215, true);
        drawFramedRect(5, 51, 169, 18, 16777215, true);
        drawTitledPanel(88, 53, getString(203 + tableView - 1), false);
        drawVerticalArrows(83, 125, 31);
        String[] titles = {getString(201), getString(202), getString(206 + tableView - 1)};
        helpIndex = 259;
        for (int i = 0; i < 3; i++) {
            drawText(graphics, titles[i], 54 + i * 44, 71, 0, 1, 0);
        }
        for (int i = 0; i < 4; i++) {
            // tableView runs from 1 to 3 and picks the table; four rows are shown from groupPosition.
            int row = rankingTables[tableView - 1][i + groupPosition][1] >> 8 & 0xff;
            if (cellY * count + row != playerSlot || tickCount % 10 < 5 && tableView < 0 || tableView > 0) {
                drawCrest(graphics, slotTeams[cellY * groupStride + row], 20, 80 + (i << 4) - 1 + 22, 0, false, true);
            }
            graphics.setClip(0, 0, 176, 220);
            drawText(graphics, "" + (i + 1 + groupPosition), 54, 98 + (i << 4) - 1, 0, 1, 0);
            byte teamId = slotTeams[cellY * groupStride + row];
            int column = rankingTables[tableView - 1][i + groupPosition][1] & 0xff;
            // stat table: six bytes per entry, sixteen entries per team, from offset 1380
            int offset = 1380 + ((teamId << 4) + column) * 6;
            // For example, teamId 2 and column 9 give 1380 + 41 * 6 = 1626. The short there is the
            // value, and the high nibble of the byte after it goes to readString.
            short value = readShort(teamData, offset);
            offset += 2;
            drawText(graphics, "" + readString(value, (teamData[offset] & 0xff) >> 4), 98, 98 + (i << 4) - 1, 0, 1, 0);
            String text = String.valueOf(rankingTables[tableView - 1][i + groupPosition][0]);
            if (tableView == 3) {
                // shown with two decimals
                int cents = rankingTables[tableView - 1][i + groupPosition][0] % 100;
                // For example, 1234 becomes "12.34" and 1205 becomes "12.05".
                text = rankingTables[tableView - 1][i + groupPosition][0] / 100 + "." + (cents < 10 ? "0" : "") + cents;
            }
            drawText(graphics, text, 142, 98 + (i << 4) - 1, 0, 1, 0);
        }
    }

    private static void drawStandings() {
        // competitionType 1 uses groups of four; other types split the slots in two halves.
        int count = competitionType == 1 ? 4 : teamCount >> 1;
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        byte[] points = new byte[count];
        short[] scores = new short[count];
        for (int i = 0; i < count; i++) {
            points[i] = teamStandings[cellY * count + i][1];
            // Points are stats byte 1 and the score is the short at byte 5. Bytes 1 to 4 are the
            // shown columns.
            scores[i] = readShort(teamStandings[cellY * count + i], 5);
        }
        // order by points, then by score
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (points[i] < points[j] || points[i] == points[j] && scores[i] < scores[j]) {
                    byte tmpPoints = points[i];
                    points[i] = points[j];
                    points[j] = tmpPoints;
                    byte tmpOrder = order[i];
                    order[i] = order[j];
                    order[j] = tmpOrder;
                    short tmpScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tmpScore;
                }
            }
        }
        graphics.setClip(0, 0, 176, 220);
        drawFramedRect(5, 76, 169, 100, 16777215, true);
        graphics.setColor(15639816);
        Actor.uiActor.sprite.drawAnimFrame(graphics, 16, 0, 37, 51);
        if (screenState == 126) {
            graphics.setColor(276983);
            graphics.fillRect(8, 97, 158, 30);
        }
        // The group letter follows cellY: 0 shows "A" and 2 shows "C".
        drawTitledPanel(88, 54, getString(competitionVariant > 2 ? 32 : 169) + " " + (char) (65 + cellY), false);
        if (count != 4) {
            drawVerticalArrows(13, 126, 35);
        }
        drawArrows(88, 56, 51, 1, 1);
        graphics.setColor(0);
        for (int i = 1; i < 6; i++) {
            drawLocalized(graphics, i + 163, 54 + i * 20, 80, 1, 0);
        }
        // On the first paint of the screen in competitionType 2, the list scrolls to the selected
        // team, capped so four rows stay filled. This needs count to be at least 4.
        if (competitionType == 2 && screenTicks == 1) {
            for (int i = 0; i < count; i++) {
                if (playerSlot == order[i]) {
                    groupPosition = i;
                    break;
                }
            }
            if (groupPosition > count - 4) {
                groupPosition = count - 4;
            }
        }
        for (int i = 0; i < 4; i++) {
            int y = 98 + (i << 4) + 3;
            if (i % 2 < 1) {
                graphics.setColor(13553358);
                graphics.fillRect(8, y - 3, 160, 14);
            }
            if (cellY * count + order[i + groupPosition] != playerSlot || tickCount % 10 < 5) {
                drawCrest(graphics, slotTeams[cellY * count + order[i + groupPosition]], 29, y - 3, 0, false, true);
                drawText(graphics, teamCodes[slotTeams[cellY * count + order[i + groupPosition]]], 50, y - 1, 0, 0, 0);
            }
            drawText(graphics, "" + (i + 1 + groupPosition), 12, y - 1, 0, 1, 0);
            for (int j = 1; j < 5; j++) {
                drawText(graphics, "" + teamStandings[cellY * count + order[i + groupPosition]][j], 56 + j * 20, y - 1, 0, 1, 0);
            }
            short score = readShort(teamStandings[cellY * count + order[i + groupPosition]], 5);
            drawText(graphics, "" + score, 154, y - 1, 0, 1, 0);
        }
    }

    private static void drawBracket() {
        drawFramedRect(3, 26, 171, 175, 16777215, true);
        // With sixteenTeamCup odd, four teams per side are shown at double spacing from slots 16 to
        // 23. Otherwise eight per side are shown from slots 0 to 15.
        int half = sixteenTeamCup % 2;
        for (int i = 0; i < 8 / (half + 1); i++) {
            int y = 25 + 8 * (half + 1) + i * (18 + half * 18);
            int leftX = 7 + (half << 3);
            graphics.setClip(0, 0, 176, 220);
            drawText(graphics, teamCodes[slotTeams[bracketSlots[(half << 4) + i]]], leftX - 1, y, 0, 0, 0);
            // The player's team blinks, hidden for five ticks out of ten.
            if (bracketSlots[(half << 4) + i] != iconIndices[0] || tickCount % 10 < 5) {
                drawCrest(graphics, slotTeams[bracketSlots[(half << 4) + i]], leftX + 18, y, 0, false, true);
            }
            int rightX = 167 - (half << 3);
            graphics.setClip(0, 0, 176, 220);
            drawText(graphics, teamCodes[slotTeams[bracketSlots[(half << 4) + i + 8 / (half + 1)]]], rightX - 14, y, 0, 0, 0);
            if (bracketSlots[(half << 4) + i + 8 / (half + 1)] != iconIndices[0] || tickCount % 10 < 5) {
                drawCrest(graphics, slotTeams[bracketSlots[(half << 4) + i + 8 / (half + 1)]], rightX - 31, y, 0, false, true);
            }
        }
        graphics.setClip(0, 0, 176, 220);
        // bracket lines: red for the player's path, green for other winners, grey when not yet played
        for (int round = 4; round > 0; round--) {
            if (sixteenTeamCup != 1 || round != 4) {
                // Round r draws 2 << (r - 1) lines, 16 for round 4 down to 2 for the final. In the
                // half view round 4 is left out.
                for (int j = 0; j < 2 << (round - 1); j++) {
                    int dir = j % 4 <= 1 ? 1 : -1;
                    int side = j % 2;
                    int sign = (side << 1) - 1;
                    // A round's lines light once currentRound exceeds 6 - round, so round 4 lights
                    // after 3 moves and round 1 after 6.
                    if (currentRound > 6 - round) {
                        if (round == 1) {
                            if (bracketSlots[side + 28] == iconIndices[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else if (bracketSlots[((4 - round) * (10 - 2 * (4 - round)) << 1) + side * bracketSizes[round - 1] + j / 2] == iconIndices[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(65280);
                        }
                    } else {
                        graphics.setColor(3368550);
                    }
                    int entryY = 10 * (bracketSizes[4 - round] - 1) + j / 2 * bracketSizes[4 + (4 - round)];
                    int nextEntryY = 10 * (bracketSizes[4 - (round - 1)] - 1) + j / 2 / 2 * bracketSizes[4 + (4 - (round - 1))];
                    for (int k = 0; k < 2; k++) {
                        graphics.drawLine(8 + side * 160 - sign * 35 - 8 * (4 - round) * sign + sign, entryY + 37 + k * dir,
                                8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign, entryY + 37 + k * dir);
                    }
                    if (round != 1) {
                        // The joining line lights only when the entrant equals the next round's
                        // slot and that round has been played too. The next round's slots start at
                        // 16 for round 4, 24 for round 3 and 28 for round 2.
                        if (bracketSlots[16 + (4 - round) * (10 - 2 * (4 - round)) + side * bracketSizes[round - 2] + j / 2 / 2]
                                == bracketSlots[((4 - round) * (10 - 2 * (4 - round)) << 1) + side * bracketSizes[round - 1] + j / 2]
                                && currentRound > 6 - round + 1) {
                            if (bracketSlots[16 + (4 - round) * (10 - 2 * (4 - round)) + side * bracketSizes[round - 2] + j / 2 / 2] == iconIndices[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else {
                            graphics.setColor(3368550);
                        }
                        for (int k = 0; k < 2; k++) {
                            graphics.drawLine(8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign + k * sign, entryY + 37,
                                    8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign + k * sign, nextEntryY + 37);
                        }
                    }
                }
            }
        }
        int[] frameOrder = {4, 3, 1, 0, 2};
        graphics.setClip(78, 104, 20, 22);
        graphics.setClip(0, 0, 176, 220);
        helpIndex = 259;
        Actor.uiActor.sprite.drawFrame(graphics, 74, 88, 110, 0, 0, 0);
    }

    // Saves the lock bits to, or loads them from, the "lockinfo" record store
    private static void syncLockInfo(boolean save) {
        // Each lock bit is stored as one byte, nine in all, in record 1. Loading can only clear
        // bits: a stored 0 clears its bit, and a stored 1 leaves it as it is.
        try {
            byte[] data = new byte[9];
            recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (save) {
                for (int i = 0; i < 9; i++) {
                    if ((unlockMask & 1 << i) != 0) {
                        data[i] = 1;
                    } else {
                        data[i] = 0;
                    }
                }
                recordStore.setRecord(1, data, 0, data.length);
                return;
            }
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, data, 0);
                for (int i = 0; i < 9; i++) {
                    if (data[i] == 0) {
                        unlockMask &= ~(1 << i);
                    }
                }
                return;
            }
            // A new store gets the current bits as its first record, which the record store
            // numbers 1.
            for (int i = 0; i < 9; i++) {
                if ((unlockMask & 1 << i) != 0) {
                    data[i] = 1;
                } else {
                    data[i] = 0;
                }
            }
            recordStore.addRecord(data, 0, data.length);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static boolean isTeamLocked(int id) {
        // Only ids 43 to 51 can be true, and only when their bit is set; id 45, for example, tests
        // bit 2. fillEmptySlots leaves such teams out.
        if (id >= 43 && id < 52 && (unlockMask & 1 << id - 43) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fixed 426-byte layout shared with the load in syncRecord, and both sides must change
     * together. Bytes 0 to 2 hold counters and 3 to 258 hold thirty-two 8-byte stat rows. Then
     * come bracketSlots at 259, matchLengthIndex and difficulty at 291 and 292, slotTeams at 293, the result flags and first-leg goals
     * at 325 to 329, and rivalRatingOffsets at 330. Last are 16, 16 and 11 shorts from 340, 372 and 404,
     * ending exactly at 426.
     */
    private static void packState() {
        recordBuffer[0] = (byte) currentRound;
        recordBuffer[1] = (byte) playerSlot;
        recordBuffer[2] = (byte) teamCount;
        int i;
        for (i = 0; i < 32; i++)
            System.arraycopy(teamStandings[i], 0, recordBuffer, 3 + (i << 3), 8);
        System.arraycopy(bracketSlots, 0, recordBuffer, 259, 32);
        recordBuffer[291] = (byte) matchLengthIndex;
        recordBuffer[292] = (byte) difficulty;
        for (i = 0; i < 32; i++)
            recordBuffer[i + 293] = slotTeams[i];
        if (playerEliminated)
            recordBuffer[325] = 1;
        else
            recordBuffer[325] = 0;
        recordBuffer[326] = playerResult;
        recordBuffer[327] = (byte) (secondLeg ? 1 : 0);
        recordBuffer[328] = (byte) previousLegPlayerGoals;
        recordBuffer[329] = (byte) previousLegOpponentGoals;
        for (i = 0; i < 10; i++)
            recordBuffer[i + 330] = rivalRatingOffsets[i];
        for (i = 0; i < 16; i++) {
            // Shorts are stored low byte first, so 300 becomes 0x2C then 0x01.
            recordBuffer[340 + (i << 1)] = (byte) squadGoals[i];
            recordBuffer[340 + (i << 1) + 1] = (byte) (squadGoals[i] >> 8);
        }
        for (i = 0; i < 16; i++) {
            recordBuffer[372 + (i << 1)] = (byte) squadAssists[i];
            recordBuffer[372 + (i << 1) + 1] = (byte) (squadAssists[i] >> 8);
        }
        for (i = 0; i < 11; i++) {
            recordBuffer[404 + (i << 1)] = (byte) squadRatings[i];
            recordBuffer[404 + (i << 1) + 1] = (byte) (squadRatings[i] >> 8);
        }
    }

    private static void syncRecord(boolean pSave,
                                     String pName) {
        // Any exception is swallowed, so callers cannot tell a failed save or load from a
        // successful one. Fields copied before the failure keep their new values.
        try {
            recordBuffer = new byte[426];
            recordStore = RecordStore.openRecordStore(pName,
                    true);
            if (pSave) {
                // RMS numbers the first record 1. An existing store is overwritten in place and an
                // empty one gets its first record.
                if (recordStore.getNumRecords() > 0) {
                    packState();
                    recordStore.setRecord(1,
                            recordBuffer,
                            0,
                            recordBuffer.length);
                } else {
                    packState();
                    recordStore.addRecord(recordBuffer,
                            0,
                            recordBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1,
                        recordBuffer,
                        0);
                // Single bytes read back signed, so only values from -128 to 127 survive a save
                // and load.
                currentRound = recordBuffer[0];
                iconIndices[0] = playerSlot = recordBuffer[1];
                teamCount = recordBuffer[2];
                int i;
                for (i = 0; i < 32; i++)
                    System.arraycopy(recordBuffer,
                            3 + (i << 3),
                            teamStandings[i],
                            0,
                            8);
                System.arraycopy(recordBuffer,
                        259,
                        bracketSlots,
                        0,
                        32);
                matchLengthIndex = recordBuffer[291];
                // The stored entry is scaled by 60 000, so an entry of 3 gives 180000.
                levelTimeLimit = matchLengths[matchLengthIndex] * 60 * 1000;
                difficulty = recordBuffer[292];
                for (i = 0; i < 32; i++) {
                    slotTeams[i] = recordBuffer[i + 293];
                }
                playerEliminated = recordBuffer[325] == 1;
                playerResult = recordBuffer[326];
                secondLeg = recordBuffer[327] == 1;
                previousLegPlayerGoals = recordBuffer[328];
                previousLegOpponentGoals = recordBuffer[329];
                for (i = 0; i < 10; i++)
                    rivalRatingOffsets[i] = recordBuffer[i + 330];
                for (i = 0; i < 16; i++) {
                    // The low byte is masked so it is not sign-extended. The high byte keeps its
                    // sign, so 0xFF 0xFF reads back as -1.
                    squadGoals[i] = (short) (recordBuffer[340 + (i << 1)] & 0xFF);
                    squadGoals[i] |= recordBuffer[340 + (i << 1) + 1] << 8;
                }
                for (i = 0; i < 16; i++) {
                    squadAssists[i] = (short) (recordBuffer[372 + (i << 1)] & 0xFF);
                    squadAssists[i] |= recordBuffer[372 + (i << 1) + 1] << 8;
                }
                for (i = 0; i < 11; i++) {
                    squadRatings[i] = (short) (recordBuffer[404 + (i << 1)] & 0xFF);
                    squadRatings[i] |= recordBuffer[404 + (i << 1) + 1] << 8;
                }

                // The pair table depends on the teamCount just loaded, so it is rebuilt here.
                if (competitionVariant > 2) {
                    allocGrid();
                    buildPairTable();
                }
                // Loading always resets these to their declared starting values.
                attackLevel = 5;
                defenseLevel = 5;
                tacticPreset = 2;
                competitionSaveLoaded = true;
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
        } catch (Exception e) {
        }
    }

    private static void allocGrid() {
        // An odd teamCount leaves its last index out of the table.
        pairTable = new byte[teamCount >> 1][teamCount >> 1];
        rankedSlots = new byte[teamCount];
    }

    private static void resetCounts() {
        currentRound = 0;
        int row;
        for (row = 0; row < teamCount; row++) {
            int col;
            for (col = 0; col < 8; col++)
                teamStandings[row][col] = 0;
        }
    }

    private static void clearSlotTeams() {
        int i;
        for (i = 0; i < teamCount; i++)
            slotTeams[i] = -1;
    }

    /**
     * Fills the upper triangle of a half-by-half table with round numbers 1 to half-1 for a round
     * robin inside one group. The diagonal and lower triangle stay 0. For half = 4 it gives
     * (0,1)=1, (0,2)=2, (0,3)=3, (1,2)=3, (1,3)=2, (2,3)=1, so each round pairs every index once.
     */
    private static void buildPairTable() {
        int half = teamCount >> 1;
        int i;
        int j;
        for (i = 0; i < half; i++)
            for (j = 0; j < half; j++)
                pairTable[i][j] = 0;
        for (j = 1; j < half; j++)
            pairTable[0][j] = (byte) j;
        // each later row takes the next value (wrapping) not yet used in column i
        for (i = 1; i < half - 1; i++) {
            for (j = i + 1; j < half; j++) {
                byte value = (byte) (pairTable[i - 1][j] + 1);
                boolean found = false;
                while (!found) {
                    // Wraps past the last round back to 1: with half = 4, a value of 4 becomes 1.
                    if (value > half - 1)
                        value -= half - 1;
                    boolean taken = false;
                    for (int k = 0; k < i; k++) {
                        if (pairTable[k][i] == value) {
                            taken = true;
                            value++;
                            break;
                        }
                    }
                    if (!taken)
                        found = true;
                }
                pairTable[i][j] = value;
            }
        }
    }

    private static void buildLeagueFixtures() {
        for (int index = 0; index < teamCount << 1; index++)
            roundFixtures[index] = -1;
        int pairCount = 0;
        for (int group = 0; group < 2; group++) {
            for (int first = 0; first < teamCount >> 1; first++) {
                for (int second = 0; second < teamCount >> 1; second++) {
                    // Only pairs scheduled for the next round, currentRound + 1, are collected. The
                    // second group's indices are offset by 16.
                    if (pairTable[first][second] == currentRound + 1) {
                        // Entries are four bytes apart and only the first two are written. With
                        // half pairs per round, the last write lands at 2 * teamCount - 3, inside
                        // the cleared range.
                        roundFixtures[pairCount << 2] = (byte) (group == 0 ? first : first + 16);
                        roundFixtures[(pairCount << 2) + 1] = (byte) (group == 0 ? second : second + 16);
                        // iconIndices[0] holds the tracked index and its partner goes into
                        // iconIndices[1]. playerAtHome records whether the tracked index was first
                        // in the pair.
                        if (roundFixtures[pairCount << 2] == iconIndices[0]) {
                            iconIndices[1] = roundFixtures[(pairCount << 2) + 1];
                            playerAtHome = true;
                        } else if (roundFixtures[(pairCount << 2) + 1] == iconIndices[0]) {
                            iconIndices[1] = roundFixtures[pairCount << 2];
                            playerAtHome = false;
                        }
                        pairCount++;
                    }
                }
            }
        }
        loadTeam(1,
                slotTeams[iconIndices[1]],
                0);
    }

    private static void playLeagueRound() {
        fixtureCount = 0;
        int half = teamCount >> 1;
        for (int group = 0; group < 2; group++) {
            int groupOffset = group == 0 ? 0 : 16;
            for (int first = 0; first < half; first++) {
                for (int second = 0; second < half; second++) {
                    if (pairTable[first][second] ==
                            currentRound) {
                        byte result = playFixture(first + groupOffset,
                                second + groupOffset);
                        // playFixture must return 1 to 3. A 3 gives the first index 3 points, a 2
                        // gives each index 1 point, and anything else gives the second index 3
                        // points. Column 2 counts 3-point results, column 3 draws and column 4
                        // zero-point results. A 0 would instead increment columns 5 and 1.
                        teamStandings[first + groupOffset][5 - result]++;
                        teamStandings[second + groupOffset][result + 1]++;
                        if (result == 3)
                            teamStandings[first + groupOffset][1] += 3;
                        else if (result ==
                                2) {
                            teamStandings[first + groupOffset][1]++;
                            teamStandings[second + groupOffset][1]++;
                        } else
                            teamStandings[second + groupOffset][1] += 3;
                    }
                }
            }
        }
    }

    /**
     * Ranks each group separately, by column 1 descending and then by the short read at column 5
     * descending. rankedSlots is swapped along with the keys. The second group always starts at
     * index 16, so the teamCount-sized arrays must hold 16 + half entries; teamCount = 32 meets
     * this.
     */
    private static void rankLeague() {
        int half = teamCount >> 1;
        byte[] slotPoints = new byte[teamCount];
        short[] slotGoalDiffs = new short[teamCount];
        int group;
        for (group = 0; group < teamCount; group++) {
            rankedSlots[group] = (byte) group;
            slotPoints[group] = teamStandings[group][1];
            slotGoalDiffs[group] = readShort(teamStandings[group],
                    5);
        }
        group = 0;
        while (group < 2) {
            for (int k = group == 0 ? 0 : 16; k < half + (group == 0 ?
                    0 :
                    16); k++) {
                for (int other = k + 1;
                     other < half + (group == 0 ?
                             0 :
                             16);
                     other++) {
                    if (!(slotPoints[k] < slotPoints[other])) {
                        if (slotPoints[k] == slotPoints[other] &&
                                slotGoalDiffs[k] < slotGoalDiffs[other]) {
                            byte swapByte = slotPoints[k];
                            slotPoints[k] = slotPoints[other];
                            slotPoints[other] = swapByte;
                            swapByte = rankedSlots[k];
                            rankedSlots[k] = rankedSlots[other];
                            rankedSlots[other] = swapByte;
                            short swapGoalDiff = slotGoalDiffs[k];
                            slotGoalDiffs[k] = slotGoalDiffs[other];
                            slotGoalDiffs[other] = swapGoalDiff;
                        }
                    } else {
                        byte swapByte = slotPoints[k];
                        slotPoints[k] = slotPoints[other];
                        slotPoints[other] = swapByte;
                        swapByte = rankedSlots[k];
                        rankedSlots[k] = rankedSlots[other];
                        rankedSlots[other] = swapByte;
                        short swapGoalDiff = slotGoalDiffs[k];
                        slotGoalDiffs[k] = slotGoalDiffs[other];
                        slotGoalDiffs[other] = swapGoalDiff;
                    }
                }
            }
            ++group;
        }
        // playerRank becomes the ranked position of iconIndices[0] across both groups, so a position in
        // the second group is 16 or more.
        for (group = 0; group < teamCount; group++) {
            if (rankedSlots[group] == iconIndices[0])
                playerRank = group;
        }

    }

    /**
     * saveData holds rankCounters at 0 to 281, lastTrophy at 282, wonTrophies at 283 to 292,
     * matchesPlayed at 293, flags at 294 and 295, and progress fields at 296 to 305. When backScreen is
     * 120, bytes 0 to 293 keep their earlier contents. In matchPaused, bytes 296 to 305 keep theirs,
     * matching the load, which skips them in matchPaused.
     */
    private static void packGameSave() {
        int i;
        if (backScreen != 120) {
            for (i = 0; i < 282; i++)
                saveData[i] = rankCounters[i];
            saveData[282] = (byte) lastTrophy;
            System.arraycopy(wonTrophies,
                    0,
                    saveData,
                    283,
                    10);
            saveData[293] = (byte) matchesPlayed;
        }
        saveData[294] = (byte) (flagAi ? 1 : 0);
        saveData[295] = (byte) (showMinimap ? 1 : 0);
        if (matchPaused)
            return;
        saveData[296] = (byte) difficulty;
        saveData[297] = (byte) matchLengthIndex;
        saveData[298] = (byte) matchSettingRow3;
        saveData[299] = (byte) weatherSetting;
        saveData[300] = (byte) pitchStyle;
        saveData[301] = (byte) netSpriteFrame;
        saveData[302] = (byte) matchSettingRow7;
        saveData[303] = (byte) extraTimeSetting;
        saveData[304] = (byte) (linkStoppedMusic ? 1 : 0);
        saveData[305] = (byte) (tutorialOff ? 1 : 0);
    }

    public static void syncGameSave(boolean pSave) {
        try {
            // The save branch writes record 1 directly. A record is created only by the load
            // branch when the store is empty, and it holds the current state.
            if (pSave) {
                recordStore = RecordStore.openRecordStore("game_sav",
                        true);
                packGameSave();
                recordStore.setRecord(1,
                        saveData,
                        0,
                        saveData.length);
            } else if ((recordStore = RecordStore.openRecordStore(
                    "game_sav",
                    true)).getNumRecords() > 0) {
                recordStore.getRecord(1,
                        saveData,
                        0);
                int i;
                for (i = 0; i < 282; i++)
                    rankCounters[i] = saveData[i];
                lastTrophy = saveData[282];
                System.arraycopy(saveData,
                        283,
                        wonTrophies,
                        0,
                        10);
                matchesPlayed = saveData[293];
                flagAi = saveData[294] == 1;
                showMinimap = saveData[295] == 1;
                if (!matchPaused) {
                    difficulty = saveData[296];
                    matchLengthIndex = saveData[297];
                    matchSettingRow3 = saveData[298];
                    weatherSetting = saveData[299];
                    pitchStyle = saveData[300];
                    netSpriteFrame = saveData[301];
                    matchSettingRow7 = saveData[302];
                    extraTimeSetting = saveData[303];
                    linkStoppedMusic = saveData[304] == 1;
                    tutorialOff = saveData[305] == 1;
                }
            } else {
                packGameSave();
                recordStore.addRecord(saveData,
                        0,
                        saveData.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * wonTrophies holds one two-byte entry per competitionVariant, so with 10 bytes competitionVariant must stay
     * within 0 to 4. Index 1 unlocks nothing, and the result is saved at once.
     */
    private static void recordTrophy() {
        int pos = competitionVariant;
        wonTrophies[pos << 1] = 1;
        wonTrophies[(pos << 1) + 1] = slotTeams[iconIndices[0]];
        lastTrophy = pos;
        switch (competitionVariant) {
            case 0:
                awardAchievement(3);
                break;
            case 2:
                awardAchievement(4);
                break;
            case 3:
                awardAchievement(5);
                break;
            case 4:
                awardAchievement(6);
                break;
            default:
                break;
        }
        syncGameSave(true);
    }

    protected final void hideNotify() {
        wasHidden = true;
        savedMatchSettingRow7 = matchSettingRow7;
        resetKeyInput();
        redrawBackground = true;
        try {
            // Blocks the thread delivering hideNotify for one second before stopping the track.
            Thread.sleep(1000L);
            stopTrack();
        } catch (Exception e) {
        }
        isHidden = true;
        heldMask = 0;
        hiddenInReplay = state ==
                2 &&
                screenState ==
                        50;
        // hiddenInReplay is true exactly when state is 2 and state is 50, so the switch into
        // edit mode runs only for state 4.
        if (state == 4 ||
                state == 2 &&
                        screenState ==
                                50) {
            if (hiddenInReplay)
                ;
            else {
                setState(2);
                changeState(3);
                matchPaused = true;
            }
        }
        if (state != 1)
            flagAi = isLoaded;
        System.gc();
    }

    protected final void showNotify() {
        matchSettingRow7 = savedMatchSettingRow7;
        // matchLengthIndex and difficulty come from savedMatchLength and savedDifficulty, overriding whatever a load put
        // there.
        matchLengthIndex = savedMatchLength;
        difficulty = savedDifficulty;
        isHidden = false;
        if (state == 2 && screenState == 101) {
            screenTicks = 0;
        }
        needsRedraw = true;
        if ((state == 5 ||
                state == 10) &&
                !firstMenuLoad)
            clearOnResume = true;
        if (state == 1 ||
                screenState == 124 &&
                        previousScreen ==
                                101)
            cellY = 1;
        if (state == 2 &&
                (screenState ==
                        124 ||
                        screenState ==
                                139 ||
                        screenState ==
                                53) &&
                cellY ==
                        0)
            cellY = 1;
        // These checks run in order, so a later match wins. state 9 or state 3 leaves cellY at
        // 0 even after an earlier rule set it to 1.
        if (state == 9)
            cellY = 0;
        if (screenState == 3) {
            cellY = 0;
            menuFirstRow = 0;
        }
        redrawTitleAndKeys = true;

        redrawMenuItems = true;
        skipPaint = false;
        resetKeyInput();
        System.gc();
        if (GameState.stage == 11 ||
                GameState.stage == 13 ||
                GameState.stage == 19 ||
                GameState.stage == 20 ||
                GameState.stage == 12)
            flagAB = true;
    }

    // Last slot (10 down to 0) of the given row whose entry has type 4 in its low nibble; 8 if none.
    private static int findSlot(int row) {
        for (int slot = 10; slot >= 0; slot--) {
            // Entries are 6 bytes with 16 slots per row, starting at offset 1380, and the type
            // sits in byte 4. Example: row 1, slot 10 is at 1380 + 26*6 + 4 = 1540.
            int offset = 1380 + ((row << 4) + slot) * 6 + 4;
            if ((byte) (teamData[offset] & 0xf) == 4) {
                return slot;
            }
        }
        return 8;
    }

    private static void playTournamentRound() {
        int i, j, n;
        fixtureCount = 0;
        for (i = 0; i < 64; ++i) {
            roundFixtures[i] = -1;
        }
        if (currentRound < 3) {
            // Each group of four seats plays a round-robin over rounds 0..2. Round 0 pairs seats
            // (0,1) and (2,3), round 1 pairs (0,2) and (1,3), and round 2 pairs (0,3) and (1,2).
            for (i = 0; i < (teamCount / 4); ++i) {
                // The result must be 1, 2 or 3 or the indexes 5-kind and kind+1 leave the table.
                // Kind 3 bumps [2] of the first seat and [4] of the second, and kind 1 does the
                // reverse. Kind 2 bumps [3] of both. [1] collects 3, 1 or 0 per match.
                byte firstResult = playFixture((i << 2), (i << 2) + currentRound
                        + 1);
                // update the standings
                teamStandings[(i << 2)][5 - firstResult]++;
                teamStandings[((i << 2) + currentRound + 1)][firstResult + 1]++;
                if (firstResult == 3) {
                    teamStandings[(i << 2)][1] += 3;
                } else if (firstResult == 2) {
                    ++teamStandings[(i << 2)][1];
                    ++teamStandings[((i << 2) + currentRound + 1)][1];
                } else {
                    teamStandings[((i << 2) + currentRound + 1)][1] += 3;
                }
                byte secondResult = playFixture((i << 2) + (4 - currentRound) / 2,
                        (i << 2) + 3 - (currentRound / 2));
                // update the standings
                teamStandings[(i << 2) + (4 - currentRound) / 2][5 - secondResult]++;
                teamStandings[(i << 2) + 3 - (currentRound / 2)][secondResult + 1]++;
                if (secondResult == 3) {
                    teamStandings[(i << 2) + (4 - currentRound) / 2][1] += 3;
                } else if (secondResult == 2) {
                    ++teamStandings[(i << 2) + (4 - currentRound) / 2][1];
                    ++teamStandings[(i << 2) + 3 - (currentRound / 2)][1];
                } else {
                    teamStandings[(i << 2) + 3 - (currentRound / 2)][1] += 3;
                }
            }
            // Groups are ranked only after round 2, or already after round 0 when competitionVariant is 2
            // and secondLeg is set.
            if ((currentRound == 2 && competitionVariant != 2)
                    || (currentRound == 0 && competitionVariant == 2 && secondLeg)) {
                byte[] groupPoints;
                short[] groupGoalDiffs;
                byte[] groupOrder;
                for (i = 0; i < (teamCount / 4); ++i) {
                    groupPoints = new byte[4];
                    groupGoalDiffs = new short[4];
                    groupOrder = new byte[4];
                    for (j = 0; j < 4; ++j) {
                        groupPoints[j] = teamStandings[(i << 2) + j][1];
                        groupGoalDiffs[j] = readShort(teamStandings[(i << 2) + j], 5);
                        groupOrder[j] = (byte) j;
                    }
                    // Sorts descending by [1], then by the short at [5..6]. temp moves the seat
                    // offsets within the group along with the keys.
                    for (j = 0; j < 4; ++j) {
                        for (n = j + 1; n < 4; ++n) {
                            byte swapPoints;
                            byte swapOrder;
                            short swapGoalDiff;
                            if (groupPoints[j] < groupPoints[n]
                                    || (groupPoints[j] == groupPoints[n] && groupGoalDiffs[j] < groupGoalDiffs[n])) {
                                swapPoints = groupPoints[j];
                                groupPoints[j] = groupPoints[n];
                                groupPoints[n] = swapPoints;
                                swapGoalDiff = groupGoalDiffs[j];
                                groupGoalDiffs[j] = groupGoalDiffs[n];
                                groupGoalDiffs[n] = swapGoalDiff;
                                swapOrder = groupOrder[j];
                                groupOrder[j] = groupOrder[n];
                                groupOrder[n] = swapOrder;
                            }
                        }
                    }
                    // on a tie the player's team takes the second place
                    if ((i << 2) <= playerSlot && playerSlot <= (i << 2) + 3) {
                        if (groupOrder[3] + (i << 2) == playerSlot) {
                            if (groupPoints[3] == groupPoints[1]
                                    && groupGoalDiffs[3] == groupGoalDiffs[1]) {
                                byte t = groupOrder[3];
                                groupOrder[3] = groupOrder[1];
                                groupOrder[1] = t;
                            }
                        } else if (groupOrder[2] + (i << 2) == playerSlot
                                && groupPoints[2] == groupPoints[1]
                                && groupGoalDiffs[2] == groupGoalDiffs[1]) {
                            byte t = groupOrder[2];
                            groupOrder[2] = groupOrder[1];
                            groupOrder[1] = t;
                        }
                        if (groupOrder[0] + (i << 2) == playerSlot
                                || groupOrder[1] + (i << 2) == playerSlot) {
                            playerEliminated = false;
                        } else {
                            playerEliminated = true;
                        }
                    }
                    // The top two of group i go to slots 2i and 2i+1 of the 16-byte half chosen by
                    // sixteenTeamCup parity.
                    bracketSlots[(sixteenTeamCup % 2 << 4) + (i << 1)] = (byte) (groupOrder[0] + (i << 2));
                    bracketSlots[(sixteenTeamCup % 2 << 4) + (i << 1) + 1] = (byte) (groupOrder[1] + (i << 2));
                }
                // Swaps the runner-up of group i with the winner of group i + teamCount/8. With
                // teamCount 16, slot 1 trades with slot 4 and slot 3 with slot 6.
                for (i = 0; i < teamCount / 8; ++i) {
                    byte t = bracketSlots[(sixteenTeamCup % 2 << 4) + (i << 1)
                            + 1];
                    bracketSlots[(sixteenTeamCup % 2 << 4) + (i << 1) + 1] = bracketSlots[(sixteenTeamCup % 2 << 4)
                            + (i << 1) + (teamCount / 4)];
                    bracketSlots[(sixteenTeamCup % 2 << 4) + (i << 1)
                            + (teamCount / 4)] = t;
                }
            }
        } else if (currentRound < 7) {
            playerEliminated = true;
            // Rounds 3..6 play 8, 4, 2 and 1 matches. Pairs are read at roundStarts[currentRound-3],
            // and each advancing seat is written at roundStarts[currentRound-2]+i. Only kind 3
            // advances the first seat; 1 or 2 advances the second.
            for (i = 0; i < pow2(2, 6 - currentRound); ++i) {
                if (playFixture(bracketSlots[roundStarts[currentRound - 3]
                        + (i << 1)], bracketSlots[roundStarts[currentRound - 3]
                        + (i << 1) + 1]) == 3) {
                    bracketSlots[roundStarts[currentRound - 2] + i] = bracketSlots[roundStarts[currentRound - 3]
                            + (i << 1)];
                    // playerEliminated stays true unless seat iconIndices[0] advances this round.
                    if (bracketSlots[roundStarts[currentRound - 3] + (i << 1)] == iconIndices[0]) {
                        playerEliminated = false;
                    }
                } else {
                    bracketSlots[roundStarts[currentRound - 2] + i] = bracketSlots[roundStarts[currentRound - 3]
                            + (i << 1) + 1];
                    if (bracketSlots[roundStarts[currentRound - 3] + (i << 1) + 1] == iconIndices[0]) {
                        playerEliminated = false;
                    }
                }
            }
        }
        return;
    }

    private static int getRedCards(int unitNumber, int competitionCode, int variantCode) {
        int arrayIndex;
        if (competitionCode == 1) {
            switch (variantCode) {
            case 0:
                arrayIndex = 1;
                break;
            case 2:
                arrayIndex = 2;
                break;
            default:
                arrayIndex = 0;
                break;
            }
        } else {
            if (competitionCode == 2) {
                switch (variantCode) {
                case 3:
                    arrayIndex = 3;
                    break;
                case 4:
                    arrayIndex = 4;
                    break;
                default:
                    arrayIndex = 0;
                    break;
                }
            } else {
                arrayIndex = 0;
            }
        }
        // redCardStates holds five rows of 11. The row follows the same (secondLeg, playerAtHome)
        // mapping as syncRedCards, and any other pair uses row 0.
        return redCardStates[unitNumber + (arrayIndex * 0xb)];
    }

    /**
        * Runs once, because a non-null audioPlayers array skips it.
        */
    private static void loadAudio() {
        if (audioPlayers != null)
            return;
        audioPlayers = new Player[17];
        try {
            // The bank starts with a 4-byte count and one 4-byte offset per clip. Each length is
            // the next offset minus this one, so the last offset only ends the clip before it.
            DataInputStream fs = new DataInputStream("/s".getClass()
                    .getResourceAsStream("/s"));
            byte[] header = new byte[4];
            fs.readFully(header);
            int clipCount = readInt(header, 0);
            byte[] offsetTable = new byte[clipCount << 2];
            fs.readFully(offsetTable, 0, offsetTable.length);
            soundClips = new byte[clipCount][];
            clipTypes = new String[soundClips.length];
            int len;
            for (int i = 0; i < soundClips.length - 1; ++i) {
                len = readInt(offsetTable, 4 + (i << 2))
                        - readInt(offsetTable, i << 2);
                soundClips[i] = new byte[len];
                fs.readFully(soundClips[i], 0, len);
                try {
                    clipTypes[i] = "audio/mpeg";
                } catch (Exception ex) {
                }
            }
            fs.close();
        } catch (Exception ex) {
        }
        // Slot 0 is taken from "/c" only when the bank read left it empty.
        loadFirstClip();
    }

    private static void loadFirstClip() {
        if (soundClips[0] != null)
            return;
        try {
            soundClips[0] = new byte[10000];
            loadResource("/c", soundClips[0]);
        } catch (Exception ex) {
        }
    }

    private static String readString(int offset, int len) {
        char[] chars = new char[len];
        int i;
        for (i = 0; i < len; i++) {
            // Bytes from offset 10212 are read as chars 0..255.
            chars[i] = (char) (teamData[offset + 10212 + i] & 0xff);
        }
        return (new String(chars, 0, i));
    }

    private static void syncAchievements(boolean save) {
        try {
            recordStore = RecordStore.openRecordStore("ACH_PACK", true);
            byte data[] = new byte[32];
            if (save) {
                // save achievements
                for (int i = 0; i < 8; i++) {
                    writeInt(data, i << 2, achievements[i]);
                }
                // setRecord needs record 1 to exist, and the load branch adds it on first run.
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                if (recordStore.getNumRecords() > 0) {
                    if (achievements == null) {
                        achievements = new int[8];
                    }
                    recordStore.getRecord(1, data, 0);
                    for (int i = 0; i < achievements.length; ++i) {
                        achievements[i] = readInt(data, i << 2);
                    }
                } else {
                    if (achievements == null) {
                        achievements = new int[8];
                    }
                    for (byte i = 0; i < 8; ++i) {
                        achievements[i] = 0;
                        writeInt(data, (i << 2), achievements[i]);
                    }
                    recordStore.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception excp2) {
            }
        }
    }

    private static void rollPlayerIcon(int side, int slot) {
        // Cells are 12 bytes, and each side holds 16 of them (192 bytes). Byte 4 receives the kind.
        int base = (side * 192) + (slot * 12);
        int kind = randomRange(1, 100);
        // Over 1..100 the thresholds give kind 1 for 50 values, 0 for 20 and 2 for 30.
        if (kind <= 50) {
            playerAttributes[base + 4] = 1;
        } else if (kind <= 70) {
            playerAttributes[base + 4] = 0;
        } else {
            playerAttributes[base + 4] = 2;
        }
    }

    private static byte[] loadResource(String path, byte[] buffer) {
        try {
            InputStream inputstream;
            inputstream = path.getClass().getResourceAsStream(path);
            if (buffer == null) {
                // A null buffer is sized from available(), and a given buffer keeps its size. Any
                // failure returns null.
                buffer = new byte[inputstream.available()];
            }
            // A stream may give fewer bytes than asked for in one call, so reading goes on until the
            // buffer is full or the resource ends.
            for (int filled = 0, read; filled < buffer.length && (read = inputstream.read(buffer, filled, buffer.length - filled)) > 0; filled += read) {
            }
            inputstream.close();
        } catch (Exception exception) {
            buffer = null;
        }
        return buffer;
    }

    private static void syncRedCards(boolean savingCards, int storeCompetition, int storeVariant) {
        try {
            recordStore = RecordStore.openRecordStore("record_redcard", true);
            byte[] data = new byte[220];
            int cardRow = 0;
            if (storeCompetition == 1) {
                if (storeVariant == 0) {
                    cardRow = 1;
                } else if (storeVariant == 2) {
                    cardRow = 2;
                }
            } else if (storeCompetition == 2) {
                if (storeVariant == 3) {
                    cardRow = 3;
                } else if (storeVariant == 4) {
                    cardRow = 4;
                }
            }
            if (savingCards) {
                // save
                for (int i = 0; i < 0xb; ++i) {
                    // Saving copies the player's 11 card values into row cardRow, then writes all 55
                    // ints as 220 bytes.
                    redCardStates[i + cardRow * 11] = GameState.playerSeat.units[i].cardState;
                }
                for (int i = 0; i < 55; ++i) {
                    writeInt(data, i << 2, redCardStates[i]);
                }
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                // load
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, data, 0);
                    for (int i = 0; i < 55; ++i) {
                        redCardStates[i] = readInt(data, i << 2);
                        // Only the value 2 survives a load; anything else becomes 0.
                        if (redCardStates[i] != 2) {
                            redCardStates[i] = 0;
                        }
                    }
                } else {
                    for (int i = 0; i < 55; ++i) {
                        writeInt(data, (i << 2), redCardStates[i]);
                    }
                    recordStore.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception exception1) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception4) {
            }
        }
    }

    /**
        * Cash is a single 4-byte int in record 1. The first load stores the current gold.
        */
    private static void syncCash(boolean save) {
        try {
            recordStore = RecordStore.openRecordStore("cash_pack", true);
            byte data[] = new byte[4];
            if (save) {
                writeInt(data, 0, gold);
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, data, 0);
                    gold = readInt(data, 0);
                } else {
                    writeInt(data, 0, gold);
                    recordStore.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception exception1) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static void stopTrack() throws MediaException {
        if (audioIndex < 0) {
            return;
        }
        if (audioPlayers[audioIndex] == null) {
            return;
        }
        // Stop, deallocate, close releases the player in full, and audioIndex -1 marks that no
        // track is current.
        audioPlayers[audioIndex].stop();
        audioPlayers[audioIndex].deallocate();
        audioPlayers[audioIndex].close();
        audioPlayers[audioIndex] = null;
        audioIndex = -1;
    }

    public static boolean isSoundOn() {
        return soundEffectsOn;
    }

    // tracks 0..6 are music, the others are sound effects
    public static void playTrack(int track) {
        if (screenState == 132) {
            return;
        }
        // Track 9 is ignored while track 2 is current outside screenState 3 and 120, or while scroll
        // is 4.
        if (audioIndex == 2 && track == 9 && screenState != 3 && screenState != 120) {
            return;
        }
        if (audioIndex == 2 && track == 9 && state == 4) {
            return;
        }
        if (track < 0 || track >= soundClips.length) {
            return;
        }
        // Tracks 0..6 follow musicOn, and higher tracks follow soundEffectsOn.
        if (!musicOn && track <= 6) {
            return;
        }
        if (!soundEffectsOn && track > 6) {
            return;
        }
        // With both enabled, an effect does not cut music that is still STARTED (400). The next
        // two checks keep an effect from cutting an effect and music from cutting music.
        if (musicOn && soundEffectsOn) {
            if (audioIndex >= 0) {
                if (audioIndex <= 6 && track > 6) {
                    if (audioPlayers[audioIndex] != null
                            && audioPlayers[audioIndex].getState() == Player.STARTED) {
                        return;
                    }
                }
            }
        }
        if (soundEffectsOn) {
            if (audioIndex >= 0) {
                if (audioIndex > 6 && track > 6) {
                    if (audioPlayers[audioIndex] != null
                            && audioPlayers[audioIndex].getState() == Player.STARTED) {
                        return;
                    }
                }
            }
        }
        if (musicOn) {
            if (audioIndex >= 0) {
                if (audioIndex <= 6 && track <= 6) {
                    if (audioPlayers[audioIndex] != null
                            && audioPlayers[audioIndex].getState() == Player.STARTED) {
                        return;
                    }
                }
            }
        }
        // The same track, or 9 over 0 or 7, is not restarted while it is still playing.
        if ((audioIndex == track || (track == 9 && audioIndex == 0) || (track == 9 && audioIndex == 7))
                && audioIndex >= 0 && audioPlayers[audioIndex] != null
                && audioPlayers[audioIndex].getState() == Player.STARTED) {
            return;
        }
        try {
            // Only one player exists at a time, so the current one is released before the new one
            // is built. A failure leaves audioIndex at track with a null player, which the null checks
            // absorb.
            stopTrack();
            audioIndex = track;
            ByteArrayInputStream memory_stream = new ByteArrayInputStream(
                    soundClips[track]);
            audioPlayers[audioIndex] = Manager.createPlayer(memory_stream,
                    clipTypes[track]);
            audioPlayers[audioIndex].realize();
            audioPlayers[audioIndex].prefetch();
            memory_stream.close();
            // The clip plays once.
            audioPlayers[audioIndex].setLoopCount(1);
            audioPlayers[audioIndex].start();
            Thread.sleep(10);
        } catch (Exception exception) {
        }
    }

    public static boolean isTrackFinished() {
        // With sound off this reports finished even while music is playing.
        if (!soundEffectsOn) {
            return true;
        }
        if (audioIndex >= 0 && audioPlayers[audioIndex] != null
                && audioPlayers[audioIndex].getState() == Player.STARTED) {
            return false;
        }
        return true;
    }

    public static int pickByDifficulty(int a, int b, int c) {
        if (difficulty == 0)
            return a;
        if (difficulty == 1)
            return b;
        return c;
    }

    private static int readInt(byte[] bytes, int start) {
        // Big-endian: 0x01020304 is stored as 1, 2, 3, 4, so writeInt and readInt round-trip.
        return (bytes[start] & 0xff) << 24 | (bytes[start + 1] & 0xff) << 16
                | (bytes[start + 2] & 0xff) << 8 | bytes[start + 3] & 0xff;
    }

    private static void writeInt(byte[] bytes, int start, int value) {
        bytes[start] = (byte) (value >> 24);
        bytes[start + 1] = (byte) (value >> 16);
        bytes[start + 2] = (byte) (value >> 8);
        bytes[start + 3] = (byte) value;
    }

    private static byte playFixture(int firstSlot, int secondSlot) {
        // A match involving seat playerSlot takes its scores from GameState instead of a random result.
        if (firstSlot == playerSlot || secondSlot == playerSlot) {
            roundFixtures[fixtureCount << 2] = (byte) firstSlot;
            roundFixtures[(fixtureCount << 2) + 1] = (byte) secondSlot;
            short teamGoalDiff = readShort(teamStandings[firstSlot], 5);
            if (firstSlot == playerSlot) {
                roundFixtures[(fixtureCount << 2) + 2] = (byte) GameState.playerSeat.goals;
                roundFixtures[(fixtureCount << 2) + 3] = (byte) GameState.opponentSeat.goals;
                // The short at [5..6] moves by the score difference seen from each side and is
                // stored back high byte first.
                teamGoalDiff += GameState.playerSeat.goals - GameState.opponentSeat.goals;
            } else {
                roundFixtures[(fixtureCount << 2) + 3] = (byte) GameState.playerSeat.goals;
                roundFixtures[(fixtureCount << 2) + 2] = (byte) GameState.opponentSeat.goals;
                teamGoalDiff += GameState.opponentSeat.goals - GameState.playerSeat.goals;
            }
            teamStandings[firstSlot][5] = (byte) (teamGoalDiff >> 8);
            teamStandings[firstSlot][6] = (byte) teamGoalDiff;
            // the goals column takes the side's goal tally
            teamStandings[firstSlot][7] += (firstSlot == playerSlot ? playerGoalTally : opponentGoalTally);
            teamGoalDiff = readShort(teamStandings[secondSlot], 5);
            if (firstSlot == playerSlot) {
                teamGoalDiff += (GameState.opponentSeat.goals - GameState.playerSeat.goals);
            } else {
                teamGoalDiff += (GameState.playerSeat.goals - GameState.opponentSeat.goals);
            }
            teamStandings[secondSlot][5] = (byte) (teamGoalDiff >> 8);
            teamStandings[secondSlot][6] = (byte) teamGoalDiff;
            teamStandings[secondSlot][7] += (firstSlot == playerSlot ? opponentGoalTally : playerGoalTally);
            ++fixtureCount;

            if (competitionVariant == 2) {
                if (currentRound >= 3 && secondLeg) {
                    if (readShort(teamStandings[firstSlot], 5) >= 0) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            }
            // The result is given from seat firstSlot's view, so 3 and 1 swap when firstSlot is the opponent and 2
            // stays.
            return (byte) (firstSlot == playerSlot ? playerResult : 4 - playerResult);
        }
        int storedGoals;
        byte strongerSide, strongerGoals, weakerGoals;
        short teamGoalDiff = 0;
        byte averageRating = 0;
        short[] sideRatings = new short[2];
        sideRatings[0] = (short) teamStandings[firstSlot][0];
        sideRatings[1] = (short) teamStandings[secondSlot][0];
        // strongerSide is 0 when seat firstSlot's rating in [0] is at least seat secondSlot's. The stronger side scores (its
        // rating minus the average)/3, at least 1, jittered by -2..2 and clamped at 0. The other
        // side scores 0..2. Example: ratings 80 and 62 give average 71 and a base score of 3.
        averageRating = (byte) ((sideRatings[0] + sideRatings[1]) / 2);
        strongerSide = (byte) ((sideRatings[0] >= sideRatings[1]) ? 0 : 1);
        strongerGoals = (byte) ((sideRatings[strongerSide] - averageRating) / 3);
        if (strongerGoals == 0) {
            strongerGoals = 1;
        }
        strongerGoals += (byte) randomRange((-2), 2);
        if (strongerGoals < 0) {
            strongerGoals = 0;
        }
        weakerGoals = (byte) randomRange(0, 2);
        // Rounds after 2 cannot end level, because a tie gives the stronger side one more.
        if (currentRound > 2) {
            if (weakerGoals == strongerGoals) {
                ++strongerGoals;
            }
        }
        teamGoalDiff = readShort(teamStandings[firstSlot], 5);
        if (strongerSide == 0) {
            teamGoalDiff += (strongerGoals - weakerGoals);
        } else {
            teamGoalDiff += (weakerGoals - strongerGoals);
        }
        teamStandings[firstSlot][5] = (byte) (teamGoalDiff >> 8);
        teamStandings[firstSlot][6] = (byte) teamGoalDiff;
        teamStandings[firstSlot][7] += (strongerSide == 0 ? strongerGoals : weakerGoals);
        teamGoalDiff = readShort(teamStandings[secondSlot], 5);
        if (strongerSide == 0) {
            teamGoalDiff += (weakerGoals - strongerGoals);
        } else {
            teamGoalDiff += (strongerGoals - weakerGoals);
        }
        teamStandings[secondSlot][5] = (byte) (teamGoalDiff >> 8);
        teamStandings[secondSlot][6] = (byte) teamGoalDiff;
        teamStandings[secondSlot][7] += (strongerSide == 0 ? weakerGoals : strongerGoals);
        storedGoals = roundFixtures[(fixtureCount << 2) + 2]
                + roundFixtures[(fixtureCount << 2) + 3];
        // tieBreak only matters when the total is exactly zero in the override below.
        byte tieBreak = 0; // playerAtHome xor flag
        if ((playerAtHome ^ (storedGoals > weakerGoals + strongerGoals))) {
            tieBreak = 1;
        }
        roundFixtures[(fixtureCount << 2)] = (byte) firstSlot;
        roundFixtures[(fixtureCount << 2) + 1] = (byte) secondSlot;
        roundFixtures[(fixtureCount << 2) + 2] = strongerSide == 0 ? strongerGoals : weakerGoals;
        roundFixtures[(fixtureCount << 2) + 3] = strongerSide == 0 ? weakerGoals : strongerGoals;
        ++fixtureCount;

        // With competitionVariant 2 and secondLeg, rounds 3 and later decide by the sign of seat firstSlot's
        // running [5..6] total, not by this match.
        if (competitionVariant == 2) {
            if (currentRound >= 3 && secondLeg) {
                if (readShort(teamStandings[firstSlot], 5) > 0
                        || (readShort(teamStandings[firstSlot], 5) == 0 && tieBreak != 0)) {
                    return 3;
                } else {
                    return 1;
                }
            }
        }
        // Returns 3 when seat firstSlot scores more, 1 when seat secondSlot does, and 2 on a tie.
        if (strongerGoals > weakerGoals) {
            return (byte) (strongerSide == 0 ? 3 : 1);
        }

        if (strongerGoals == weakerGoals) {
            return 2;
        }
        return (byte) (strongerSide == 0 ? 1 : 3);
    }

    private static void buildTournamentFixtures() {
        int i, index;
        fixtureCount = 0;
        for (i = 0; i < 64; ++i) {
            roundFixtures[i] = -1;
        }
        if (currentRound < 3) {
            for (i = 0; i < (teamCount >> 2); ++i) {
                roundFixtures[(fixtureCount << 2)] = (byte) (i << 2);
                roundFixtures[(fixtureCount << 2) + 1] = (byte) ((i << 2) + currentRound + 1);
                ++fixtureCount;
                roundFixtures[(fixtureCount << 2)] = (byte) ((i << 2)
                        + (4 - currentRound) / 2);
                roundFixtures[(fixtureCount << 2) + 1] = (byte) ((i << 2) + 3 - (currentRound / 2));
                ++fixtureCount;
            }
            for (i = 0; i < (teamCount >> 1); ++i) {
                // Finds the opponent of seat iconIndices[0] this round. playerAtHome is !secondLeg
                // when that seat is listed first and secondLeg when it is listed second.
                if (roundFixtures[(i << 2)] == iconIndices[0]) {
                    iconIndices[1] = roundFixtures[(i << 2) + 1];
                    playerAtHome = !secondLeg;
                    break;
                } else if (roundFixtures[(i << 2) + 1] == iconIndices[0]) {
                    iconIndices[1] = roundFixtures[(i << 2)];
                    playerAtHome = secondLeg;
                    break;
                }
            }
        } else if (currentRound < 7) {
            index = currentRound - 3;
            for (i = 0; i < pow2(2, 6 - currentRound); ++i) {
                roundFixtures[(fixtureCount << 2)] = bracketSlots[roundStarts[index]
                        + (i << 1)];
                roundFixtures[(fixtureCount << 2) + 1] = bracketSlots[roundStarts[index]
                        + (i << 1) + 1];
                if (roundFixtures[(fixtureCount << 2)] == iconIndices[0]) {
                    iconIndices[1] = roundFixtures[(fixtureCount << 2) + 1];
                    playerAtHome = !secondLeg;
                } else if (roundFixtures[(fixtureCount << 2) + 1] == iconIndices[0]) {
                    iconIndices[1] = roundFixtures[(fixtureCount << 2)];
                    playerAtHome = secondLeg;
                }
                ++fixtureCount;
            }
        }
    }

    /**
        * base is ignored. The result is 2 to the power exp, and 1 for exp of 0 or less. Example:
        * pow2(2, 3) = 8.
        */
    private static int pow2(int base, int exp) {
        int i;
        int result = 1;
        for (i = 0; i < exp; ++i) {
            result <<= 1;
        }
        return result;
    }
}
