import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Every field below is static, so all GameCanvas instances share one copy of each. Whatever runs
 * the Runnable entry point works on that same shared state.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] flagBytes = {-1, 0, 0};
    private static int barX = 26;
    private static int gameMode2 = 0;
    private static int animTick2;
    private static int difficulty2 = 2;
    /**
     * These public static fields can be written directly by other classes. The values given here
     * are only their starting values at class load.
     */
    public static int cursorX = 5;
    public static int cursorY2 = 5;
    /**
     * Both slots start as null and stay null until assigned.
     */
    public static String[] menuLabels = new String[2];
    private static boolean editMode = false;
    private static int listHeight = 145;
    private static int difficulty3 = 2;
    private static int audioState = 0;
    public static int optionValue = 0;
    public static int frameCount = 0;
    private static boolean needsRedraw = false;
    /**
     * A field with no initializer starts at the Java default of 0, false or null. Arrays such as
     * this one stay null until assigned, so indexing one before that throws NullPointerException.
     */
    private static int[] menuItems;
    private static int hudOffsetY = 58;
    private static int leftSoftKey = -5;
    private static int maxOffset = -4;
    private static int colCount = 2;
    private static int jumpHeight = 5;
    private static int gravityStep = 5;
    private static int minDelta = -5;
    private static int maxDelta = -3;
    private static int barHeight;
    private static boolean hasLoaded = false;
    private static boolean isLoaded = false;
    private static int charWidth = 12;
    private static int charOffsetY = -8;
    /**
     * barWidth below reads this value during static initialization, so this declaration must stay
     * above it.
     */
    private static int fieldRows = 30;
    private static int fieldWidth = 180;
    /**
     * Static initializers run in declaration order, so this is computed once at class load: 176 -
     * (30 << 1) = 176 - 60 = 116. Later changes to fieldRows do not update it. If fieldRows were
     * declared after this line it would still read 0 here, and barWidth would become 176.
     */
    private static int barWidth = 176 - (fieldRows << 1);
    private static int cursorStep = 3;
    private static int cursorFrame = 6;
    private static int barLength = 95;
    private static int panelWidth = 144;
    private static int[] colorBars;
    private static int[] keyBuffer;
    private static int labelX;
    public static int activeTab;
    private static int coinCount;
    public static int frameTicks;
    private static boolean flagR;
    private static boolean flagS;
    private static boolean flagT;
    private static String codeText;
    public static int currentLevel2;
    public static int maxLevel;
    /**
     * These are blank finals with no value at their declaration. Java requires each one to be
     * assigned exactly once during static initialization, and the class does not compile with none
     * or with a second assignment.
     */
    public static final int keyLeft;
    public static final int canvasSize;
    public static final int MAX_CARDS;
    public static final int displayHeight;
    public static final int keyFire;
    public static final int keySoftLeft;
    public static final int keySoftRight;
    public static final int keyStar;
    public static final int keyHash;
    public static final int keyNum0;
    public static final int keyNum1;
    public static final int keyNum2;
    public static int cameraX3;
    public static int cameraY3;
    private static boolean isAnimating;
    public static long lastTime;
    private static long startTime;
    public static long elapsedMillis;
    private static long lastFrameTime;
    private static long frameStamp;
    public static int state;
    private static int stateTimer2;
    private static boolean isPaused2;
    private static int bonusTimer;
    private static boolean clipBlocked;
    private static int blinkTimer;
    private static Graphics graphics;
    private static boolean isFirstRun;
    private static int historySize;
    private static int[] animFrames;
    private static int[] animDelays;
    private static Sprite hudSprite;
    private static Sprite currentTarget;
    private static Sprite menuSprite;
    private static int[] lineBuffer;
    private static byte[][] levelData;
    static int cursor;
    private static boolean dirty2;
    static Sprite mainSprite;
    static Actor mainFont;
    static boolean audioReady;
    private static byte[][] levelData2;
    private static int[][] gridCells;
    private static int[] indexA;
    private static int[] indexB;
    private static int[] cellBonus;
    private static int[][] tableB;
    private static int[] columnHeights;
    private static byte[] dataBytes;
    private static byte[][] cellGrid;
    private static byte[][] cellGridSaved;
    private static byte[][] cellGridInitial;
    private static int cursorRow;
    private static int cursorCol;
    private static int cameraX2;
    private static int cameraY2;
    private static int colMin;
    private static int colMax;
    private static int[] colorPalette;
    private static byte[] keyBytes;
    private static boolean dirty3;
    public static int screenState;
    private static int enemyCount;
    public static int nextState;
    private static int stateTimer;
    private static boolean animating;
    private static int choice;
    private static int dragY;
    private static Image[] images;
    private static Image logoImage;
    private static Sprite barSprite;
    private static Image backgroundImage;
    private static Image arrowImage;
    private static Image bgImage;
    private static Sprite cursorSprite;
    private static Sprite buttonB;
    private static Sprite bossSprite;
    private static Image iconImage;
    private static Graphics backBuffer;
    private static Graphics iconGraphics;
    public static int fontSize;
    private static boolean flagB;
    private static boolean flagC;
    private static int introTimer;
    private static int hoverIndex;
    private static String currentText;
    private static int pendingX;
    private static boolean confirmPending;
    private static int comboCount;
    private static int[] highScores;
    public static boolean isNetworkReady;
    public static byte[] dataBuffer;
    public static byte[] configData;
    public static int dataLength;
    public static int dataOffset;
    public static int dataCount;
    private static int[] removedIds;
    private static Unit activeUnit;
    private static byte[] inverseKeys;
    private static int selectedItem;
    private static int cursorY;
    private static int totalPages;
    private static boolean flagE;
    private static String hintText;
    private static int cursorPosition;
    private static int selectionStart;
    private static boolean clipEnabled;
    private static int clipLeft;
    private static int clipRight;
    private static int bottomY;
    private static int helpIndex;
    private static boolean handleKeys;
    private static int lockCount;
    private static String version;
    private static String[] labels;
    private static String[] menuItems2;
    private static boolean isFlagH;
    private static boolean dirtyMenu;
    private static boolean hasSaved;
    private static int[] scoreTable2;
    public static int animTick;
    private static int bonusPoints;
    private static int bonusMultiplier;
    public static int menuId;
    public static boolean hasSaveData;
    private static int[][] paths;
    private static int[][] pathCosts;
    private static byte direction;
    private static int gapWidth;
    private static int cosScale;
    private static int bulletCount;
    private static int bulletSpeed;
    public static int lastScore;
    private static int bannerTick;
    private static int fireCooldown;
    private static boolean confirmPending2;
    private static boolean flagL;
    private static String cachedText;
    private static boolean gameRunning;
    private static int iconX;
    private static int lineY;
    private static int dayCount;
    private static int lastRowB;
    private static boolean dirty;
    private static boolean active;
    private static int itemCount2;
    private static int[] achievements;
    private static boolean exitPending;
    private static int gold;
    private static int lastUnlock;
    private static boolean busy;
    private static boolean releasedFlag;
    private static boolean hasPendingInput;
    private static byte[] compressedData;
    private static boolean flagT2;
    private static boolean flagU;
    private static boolean headerDirty;
    private static boolean frameDirty;
    private static boolean busy2;
    private static int rowCount;
    private static int columnCount;
    private static int tileSize;
    private static int tickCount;
    private static boolean isPaused;
    private static int cellX;
    private static int cellY;
    private static int cellWidth;
    private static int cellHeight;
    private static int cellCount;
    private static boolean flagZ;
    private static int dropTimer;
    private static int currentLevel;
    private static int entityWidth;
    private static int entityHeight;
    private static int[] iconIndices;
    private static int damageValue;
    static boolean bossActive;
    private static int borderInset;
    private static int bulletY;
    private static int bulletAngle;
    private static int bulletLife;
    public static int levelNumber;
    private static long elapsedMillis2;
    private static long endNanos;
    private static int keyHoldFrames;
    private static int keyRepeatDelay;
    private static int comboTimer;
    private static int comboStep;
    private static int hitCounter;
    private static int missCounter;
    private static boolean isEnemyDead;
    private static boolean isEnemyStunned;
    private static int coinsCollected;
    private static int gemsCollected;
    protected static int cameraX;
    protected static int cameraY;
    private static int itemCount;
    private static int slotCount;
    private static int scrollMode;
    private static boolean isBeamActive;
    private static boolean isSpinning;
    private static Actor hud;
    private static boolean isCharging;
    private static int powerLevel;
    private static int shieldValue;
    private static int ammoCount;
    private static int reloadTimer;
    private static int stepCount;
    private static int burstCount;
    private static int burstDelay;
    public static boolean atTarget;
    private static int chargeLevel;
    private static boolean isOnGround;
    private static Image iconImage2;
    private static Graphics backBuffer2;
    private static Sprite[] groups;
    private static int clipX0;
    private static int clipY0;
    private static int clipX1;
    private static int clipY1;
    private static boolean isTouchActive;
    private static String dataName;
    private static InputStream resourceStream;
    private static int bytesRead;
    /**
     * Short fields hold only -32768 to 32767. A value assigned from an int outside that range is
     * truncated to its low 16 bits.
     */
    private static short lastScore2;
    private static int[] levelTable;
    private static short baseSpeed;
    private static short[] frameTable;
    private static int currentSegment;
    private static byte[] hashData;
    private static byte[][] musicTracks;
    private static byte[][] soundTracks;
    private static int[] rowOffsets;
    private static int[] columnOffsets;
    private static byte[][] paletteMaps;
    private static int currentMap;
    private static int gridCols;
    private static int gridCellWidth;
    private static int gridCellHeight;
    private static int gridMargin;
    private static int[] alphaTable;
    private static byte[] maskBytes;
    private static short[] mapIndexTable;
    private static int mapCellCount;
    private static int[] edgeFrom;
    private static int[] edgeTo;
    static int hintCount;
    private static int coinCount2;
    private static int coinMode;
    static int bonusFlag;
    static int bonusLevel;
    private static int frameSkip;
    static boolean bossPending;
    private static int cameraTarget;
    public static boolean isSoundEnabled;
    public static boolean debugMode;
    private static boolean flagAh;
    public static String infoText;
    static boolean infoFlag;
    private static int barWidth2;
    private static StringBuffer textBuffer;
    private static boolean flagAi;
    public static boolean isCheatEnabled;
    private static boolean flagAj;
    static String hostAddress;
    private static int hpMax;
    private static int mpMax;
    private static int attack;
    private static int baseY;
    private static int barWidth3;
    private static int barHeight2;
    private static int goldCount;
    private static int mapTop;
    private static int mapLeft;
    private static int itemSlot;
    private static int equipSlot;
    private static int mapRight;
    private static int animStep2;
    public static int respawnTimer;
    private static boolean isPlayerDead;
    private static int cameraShakeX;
    private static boolean shakeActive;
    private static byte[] rowBytes;
    private static byte[] colBytes;
    private static int cameraShakeY;
    private static int cameraShakeTime;
    private static int cameraShakeStep;
    private static short[] frameDurations;
    public static int bestTime;
    public static int bestScore;
    private static int costNow;
    public static boolean isAutoFire;
    private static short[] commandBuffer;
    private static int chunkLen;
    private static boolean isWaiting;
    public static boolean isSafeMode;
    private static int comboMultiplier;
    private static long[] frameTimes;
    public static int heldMask;
    public static int keysReleased;
    private static int releasedMask;
    private static int lastKey;
    private static int clickCount;
    static int doubleTap;
    private static int keyState;
    private static int[] inputQueue;
    private static long[] lapTimes;
    /**
     * queueHead and queueTail are bytes, limited to -128 to 127. Incrementing either one past 127
     * wraps it to -128, so any array index derived from them must stay within that range.
     */
    private static byte queueHead;
    private static byte queueTail;
    public static int gameMode;
    private static int colorNormal;
    private static int colorSelected;
    private static int colorNormalIdx;
    private static int colorSelIdx;
    private static boolean blinkPhase;
    private static Random random;
    private static int dataCount2;
    public static byte[] dataBlob;
    public static short[][] scoreTable;
    private static int entryCount;
    private static byte[] stateTable;
    private static byte[] cardValues;
    private static byte[] dictLengths;
    private static byte[] dictFlags;
    private static String[] iconNames;
    private static String[] labelNames;
    private static String[] hintMessages;
    static String[] itemNames;
    public static String[][] cardNames;
    public static String[] dialogSpeakers;
    public static byte[][] costBars;
    public static byte[] attributeData;
    private static byte[] iconBytes;
    private static int[] iconOffsets;
    private static String serverUrl;
    private static boolean musicOn;
    private static boolean flagAp;
    public static Player[] players;
    private static byte[][] bankData;
    private static String[] clipTypes;
    public static int audioIndex;
    public static int scrollY;
    private static byte[] levelTimes;
    private static int levelTimeLimit;
    private static boolean canSaveA;
    private static boolean canSaveB;
    /**
     * As a final array only the reference is fixed once assigned. Its elements can still be
     * overwritten, and because the field is public that can happen from other classes.
     */
    public static final byte[] keyTable;
    private static byte[][] cardStats;
    private static byte[] frameBytesA;
    private static byte[] frameBytesB;
    private static short[] levelSizes;
    private static byte[] boardTiles;
    private static byte[] bonusFlags;
    private static short[][][] animTable;
    private static short[] killsPerRow;
    private static short[] altRanks;
    private static short[] extraRanks;
    private static byte bonusA;
    private static byte bonusB2;
    private static int moveCount;
    private static int animLoops;
    private static int animSpeed;
    private static int animPhase;
    private static byte[] cellPairs;
    private static int charIndex;
    private static byte charWidthByte;
    private static boolean autoPlay;
    private static int boardSize;
    public static int difficulty;
    private static boolean isCursorVisible;
    private static boolean flagAu;
    private static boolean flagAv;
    private static int autoCounter;
    private static int enemyCount2;
    private static int freeCount;
    private static int boardVariant;
    private static int bannerIndex;
    private static boolean bidFlag;
    private static int bonusA2;
    private static int bonusB;
    private static int unlockMask;
    public static boolean isAudioEnabled;
    /**
     * The reference is final but the array contents are not. Writing to an element changes what
     * every reader of this field sees.
     */
    private static final byte[] checksumBytes;
    private static RecordStore recordStore;
    private static byte[] recordBuffer;
    private static boolean flagAx;
    private static byte[][] pairTable;
    private static byte[] boardIndexes;
    private static int levelId;
    private static boolean dirtyFlag;
    public static int alphaLevel;
    private static byte[] saveData;
    private static byte[] rankCounters;
    private static int extraIndex;
    private static byte[] extraData;
    private static boolean isSaveLocked;
    private static boolean isLoadLocked;
    private static boolean flagAB;
    private static boolean hidingFlag;
    private static int savedM;

}
