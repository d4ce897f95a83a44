import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas
extends Canvas
implements Runnable {
    private static byte[] defaultFlags = {-1, 0, 0};
    private static int lineHeight = 26;
    private static int charOffsetY;
    public static String[] menuLabels = new String[2];
    private static boolean editMode = false;
    private static int frameCount = 0;
    public static int menuId = 0;
    private static boolean needsRedraw = false;
    private static int[] columnHeights;
    private static int cursorFrame = 5;
    private static boolean hasLoaded = false;
    private static int animTick2 = -8;
    private static int fieldRows = 30;
    private static int fieldWidth = 180;
    /**
     * The bar spans 176 minus fieldRows on each side: 176 - 60 = 116 px, starting at x 30, so it
     * sits centred on the 176 px screen.
     */
    private static int barWidth = 176 - (fieldRows << 1);
    private static int colorIndex = 6;
    private static int[] colorPalette;
    public static int cursor;
    private static int coinCount;
    private static boolean inWorldPass;
    private static boolean deviceFeature;
    private static boolean deviceExtraFeature;
    private static String codeText;
    public static final int DEVICE_PARAM;
    public static final int LAYOUT_PARAM;
    public static final int BUILD_PARAM;
    public static int borderColor2;
    public static long elapsedTicks;
    public static long elapsedMillis;
    private static long lastFrameTime;
    private static long frameStamp;
    public static int state;
    private static int stateTimer2;
    private static boolean clipBlocked;
    private static Graphics graphics;
    private static boolean isFirstRun;
    private static int historySize;
    private static int[] animFrames;
    private static int[] animDelays;
    private static Sprite hudSprite;
    private static Sprite menuSprite;
    static Actor mainFont;
    static boolean audioReady;
    private static byte[][] levelData2;
    private static int[] indexA;
    private static int[] indexB;
    private static int[] cellBonus;
    private static int[] menuItems;
    private static int[] colorBars;
    public static int screenState;
    private static int enemyCount;
    public static int nextState;
    private static int dragY;
    private static Image[] images;
    private static Image logoImage;
    private static Sprite barSprite;
    private static Image overlayImage;
    private static Image backImage;
    private static Image bgImage;
    public static int fontSize;
    private static String statusText;
    public static byte[] dataBuffer;
    public static byte[] configData;
    public static int selectedSlot;
    private static byte[] inverseKeys;
    private static boolean hasPendingInput;
    private static String titleText;
    private static String[] labels;
    private static boolean useHudLoader;
    private static boolean dirtyMenu;
    private static boolean hasSaved;
    public static int animTick;
    public static int auxCounter;
    public static boolean optionEnabled;
    private static byte lastByte;
    private static boolean musicMuted;
    private static boolean worldActive;
    private static boolean dirty;
    private static boolean active;
    private static boolean exitPending;
    private static boolean hasSaveData;
    private static boolean audioBlocked;
    private static boolean flagRelease;
    private static boolean busy2;
    private static int cellY;
    static boolean bossActive;
    public static int levelNumber;
    protected static int cameraX;
    protected static int cameraY;
    static int hintCount;
    static boolean clipDirty;
    public static boolean isCheatEnabled;
    private static boolean showMinimap;
    private static int animStep;
    public static int sliderX;
    private static boolean isPlayerDead;
    private static int respawnTimer;
    private static boolean cinematic;
    public static int currentEvent;
    public static int heldMask;
    public static int keysReleased;
    private static int releasedMask;
    private static int lastKey;
    private static int clickCount;
    static int doubleTap;
    private static int keyState;
    private static int[] inputQueue;
    private static byte queueHead;
    /**
     * Ring indices for inputQueue. Both stay in 0..5 and fit in a byte.
     */
    private static byte queueTail;
    public static int gameMode;
    private static int dataCount2;
    public static byte[] dataBlob;
    private static boolean musicOn;
    private static boolean soundOn;
    public static Player[] players;
    public static int audioIndex;
    private static boolean hidingFlag;

    protected final void paint(Graphics graphics2) {
        if (hidingFlag && state == 2) {
            hidingFlag = false;
            try {
                // 400 is Player.STARTED. If the current track is missing or not playing, the
                // player table is rebuilt with 17 empty slots and playback is stopped.
                if (players[audioIndex] == null || players[audioIndex].getState() != 400) {
                    GameCanvas.players = null;
                    GameCanvas.players = new Player[17];
                    GameCanvas.stopTrack();
                }
            }
            catch (Exception ignored) {
                // empty catch block
            }
        }
        // isFirstRun guards against re-entering paint while a frame is still being drawn. It is
        // set here and cleared at the end, and every early return must clear it first.
        if (isFirstRun) {
            return;
        }
        isFirstRun = true;
        long now = System.currentTimeMillis();
        // The frame delta is capped at 100 ms, so a stall or the very first frame (lastFrameTime
        // still 0) never hands Actor.tick a huge step.
        GameCanvas.elapsedMillis = now - GameCanvas.lastFrameTime;
        if (GameCanvas.elapsedMillis > 100) {
            GameCanvas.elapsedMillis = 100;
        }
        lastFrameTime = now;
        Actor.tick((int)GameCanvas.elapsedMillis);
        graphics = graphics2;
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
        // keysReleased holds the bits set now that were not held last frame. releasedMask holds
        // the bits held last frame and gone now. Example: held 0b0101, keys 0b0110 gives
        // keysReleased 0b0010 and releasedMask 0b0001.
        keysReleased = keys & ~heldMask;
        releasedMask = heldMask & ~keys;
        heldMask = keys;
        // lastKey counts frames since the last single press was recorded. The double-tap window is
        // under 8 frames for key 256 and under 5 for every other key.
        ++lastKey;
        if (keysReleased != 0) {
            // the same key pressed again within a few frames counts as a double tap
            if (clickCount != 0 && (keysReleased == 256 && lastKey < 8 || lastKey < 5) && clickCount == keysReleased) {
                doubleTap = keysReleased;
                // clickCount is cleared so a third press starts a new sequence instead of chaining
                // into another double tap.
                clickCount = 0;
            } else {
                lastKey = 0;
                doubleTap = 0;
                clickCount = keysReleased;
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
                GameCanvas.fillBackground(0);
                // State 1 spreads loading over frames. stateTimer2 is the step number and goes up
                // by one at the end of each paint. Step 0 loads the logo, 1 reads device data, 3
                // builds sprites, 7 loads tables and audio, and 9 moves on. Every other step just
                // collects garbage and waits.
                if (stateTimer2 == 0) {
                    try {
                        logoImage = Image.createImage("/logo.png");
                        graphics2.drawImage(logoImage, 14, 58, 0);
                        System.gc();
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                } else {
                    graphics2.drawImage(logoImage, 14, 58, 0);
                    try {
                        DataInputStream dataInputStream;
                        switch (stateTimer2) {
                            case 1: {
                                deviceFeature = Platform.checkFeature();
                                deviceExtraFeature = Platform.checkExtraFeature();
                                GameCanvas.codeText = ((MIDlet) GloftRF15.instance).getAppProperty("URL-SUPPORT");
                                try {
                                    // The "/f" stream starts with a record count, then count * 67
                                    // bytes. A count of 3 reads 201 bytes. A negative count or a
                                    // short file throws inside this try, which leaves dataBlob
                                    // unfilled. The path is absolute, so the String class used to
                                    // find it does not change the lookup.
                                    dataBlob = new byte[(dataCount2 = (dataInputStream = new DataInputStream("/f".getClass().getResourceAsStream("/f"))).readByte()) * 67];
                                    dataInputStream.readFully(dataBlob);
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
                                GameCanvas.readChunk(resourceData, 2);
                                GameCanvas.readChunk(resourceData, 3);
                                GameCanvas.readChunk(resourceData, 4);
                                GameCanvas.readChunk(resourceData, 5);
                                GameCanvas.readChunk(resourceData, 6);
                                GameCanvas.readChunk(resourceData, 7);
                                GameCanvas.readChunk(resourceData, 8);
                                GameCanvas.dataBuffer = new byte[16];
                                GameCanvas.inverseKeys = new byte[16];
                                GameCanvas.configData = new byte[6];
                                // both tables start as identity mappings
                                for (byte index = 0; index < 16; index++) {
                                    GameCanvas.inverseKeys[index] = index;
                                    GameCanvas.dataBuffer[index] = index;
                                }
                                for (byte index = 0; index < 6; index++) {
                                    // Every configData slot starts at -1.
                                    GameCanvas.configData[index] = -1;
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
                GameCanvas.advanceStage2();
                if (stateTimer2 == 0) break;
                if (stateTimer2 == 1) {
                    // The loader sprite is built only on the frame where the timer reads 1.
                    GameCanvas.initLoader();
                }
                graphics.setClip(0, 0, 176, 220);
                if (useHudLoader) {
                    hudSprite.drawRegion(graphics, 0, 0, 0, 0, 0, 0);
                    if (stateTimer2 != 0) {
                        drawProgressBar(0, 201, 176, stateTimer2, 30);
                    }
                    break;
                }
                if (dirtyMenu) {
                    if (!hasSaved) {
                        GameCanvas.fillBackground(29238);
                        hasSaved = !hasSaved;
                    }
                    dirtyMenu = false;
                }
                if (bgImage == null) {
                    try {
                        cellBonus = new int[352];
                        bgImage = GameCanvas.loadImage(GameCanvas.getString(458), 0);
                        cellBonus = null;
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                }
                if (bgImage == null || enemyCount == 132) {
                    graphics.setClip(0, 0, 176, 220);
                    GameCanvas.fillBackground(15394538);
                }
                hasLoaded = false;
                GameCanvas.fillBackground(13488317);
                drawLocalized(graphics, 279, 88, 171, 9, 0);
                if (stateTimer2 == 0) break;
                // loading bar: framed box with a fill proportional to the timer (30 steps)
                int barX = fieldRows;
                int barY = fieldWidth;
                int barW = barWidth;
                int progress = stateTimer2;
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
                GameCanvas.updateSubMenu();
                GameCanvas.refreshScreen();
                break;
            }
            case 8: {
                if (labels == null) {
                    // The wrapped string must split into at least five labels, because labels[4]
                    // is read and extended here outside any try.
                    GameCanvas.labels = GameCanvas.splitLabels(GameCanvas.wrapText(GameCanvas.getString(278), 148));
                    if (titleText == null) {
                        GameCanvas.titleText = ((MIDlet) GloftRF15.instance).getAppProperty("MIDlet-Version");
                    }
                    StringBuffer buffer = new StringBuffer();
                    // The version text is appended to labels[4] only once, when labels is first
                    // built.
                    GameCanvas.labels[4] = buffer.append(GameCanvas.labels[4]).append(GameCanvas.titleText).toString();
                }
                if (stateTimer2 == 1 && !GameCanvas.musicOn) {
                    stateTimer2 = 92;
                }
                logoImage = null;
                GameCanvas.setState(2);
                GameCanvas.changeState(nextState);
                active = true;
                dirty = true;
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
                    GameCanvas.busy2 = true;
                    GameCanvas.needsRedraw = true;
                    // cellY was just zeroed, so this comparison is true and both music and sound
                    // are switched on.
                    GameCanvas.soundOn = GameCanvas.musicOn = GameCanvas.cellY == 0;
                    GameCanvas.setState(2);
                    GameCanvas.playTrack(9);
                } else if (GameCanvas.isPressed(4096)) {
                    GameCanvas.cellY = 0;
                    GameCanvas.busy2 = true;
                    GameCanvas.needsRedraw = true;
                    GameCanvas.musicOn = false;
                    GameCanvas.soundOn = false;
                    GameCanvas.cellY = 0;
                    GameCanvas.setState(2);
                }
                // The frame on which a choice is made draws nothing. The next state paints from
                // the following frame.
                if (GameCanvas.busy2) {
                    GameCanvas.busy2 = false;
                    break;
                }
                // The sound prompt is drawn once and stays on screen until needsRedraw is set
                // again.
                if (GameCanvas.needsRedraw) {
                    GameCanvas.fillBackground(13553360);
                    GameCanvas.drawFramedRect(20, 56, 136, 96, 15394538, true);
                    GameCanvas.drawLocalized(graphics2, 349 + (GameCanvas.screenState == 16 ? 1 : 0), 88, 100, 1, 0);
                    GameCanvas.drawHeader(21);
                    GameCanvas.needsRedraw = false;
                    break;
                }
                break;
            }
            case 10: {
                if (GameCanvas.isPressed(256)) {
                    GameCanvas.setState(3);
                    if (GameCanvas.screenState != 131 && !bossActive) {
                        // clipBlocked asks the first in-game frame to draw the top bar once (see
                        // the end of state 4).
                        clipBlocked = true;
                    }
                    if (GameCanvas.bossActive && !editMode) {
                        GameCanvas.playTrack(10);
                        try {
                            Thread.sleep(500);
                        }
                        catch (Exception ignored) {}
                    } else {
                        GameCanvas.playTrack(10);
                    }
                }
                GameCanvas.refreshScreen();
                dirtyMenu = false;
                graphics2.setColor(5133);
                graphics2.fillRect(0, 206, 176, 220);
                // Blinks the prompt: visible for 5 of every 10 frames.
                if (stateTimer2 % 10 < 5) {
                    drawLocalized(graphics2, 296, 88, 208, 1, 0);
                }
                break;
            }
            case 4: {
                GameCanvas.worldActive = true;
                // 12544 is 8192 | 4096 | 256, so any of those three keys marks the clip dirty.
                if (GameCanvas.isPressed(12544)) {
                    GameCanvas.clipDirty = true;
                }
                ++GameCanvas.elapsedTicks;
                if (gameMode == 6 && Match.phase != 41) {
                    if (GameCanvas.isPressed(8192)) {
                        GameCanvas.playTrack(9);
                        GameCanvas.exitPending = true;
                        Match.showingMessage = false;
                        if (GameCanvas.fontSize < 2) {
                            gameMode = 0;
                            GameCanvas.setState(3);
                        } else {
                            GameCanvas.tickRound();
                            GameCanvas.nextState = 131;
                            Match.showingMessage = true;
                        }
                    }
                } else if (GameCanvas.isPressed(8192)) {
                    GameCanvas.setState(2);
                    GameCanvas.changeState(3);
                    GameCanvas.dragY = 0;
                    editMode = true;
                    // The lock has to be released here, because the return below skips the end of
                    // paint. That frame also does not advance stateTimer2.
                    isFirstRun = false;
                    active = true;
                    dirty = true;
                    try {
                        GameCanvas.stopTrack();
                        GameCanvas.playTrack(9);
                    }
                    catch (Exception ignored) {
                        // empty catch block
                    }
                    GameCanvas.resetCounters();
                    try {
                        Thread.sleep(180);
                        return;
                    }
                    catch (Exception ignored) {
                        return;
                    }
                }
                if (gameMode == 6 && !Match.showingMessage && GameCanvas.isPressed(8192) && Match.mode == 0) {
                    GameCanvas.playTrack(9);
                    GameCanvas.setState(2);
                    GameCanvas.changeState(3);
                    active = true;
                    dirty = true;
                    GameCanvas.dragY = 0;
                    editMode = true;
                    isFirstRun = false;
                    break;
                }
                if (!Match.showingMessage && gameMode == 6 && (Match.mode == 0 || Match.mode == 2 && Match.subMode == 5 || Match.mode == 1 || Match.mode == 10)) {
                    Match.update();
                }
                if (Match.showingMessage && state != 5) {
                    if (GameCanvas.elapsedTicks > Match.messageDelay && GameCanvas.isPressed(256) || GameCanvas.isPressed(8192) && Match.messageId != 363 && Match.messageId != 352 || GameCanvas.isPressed(256) || GameCanvas.isPressed(8192) && gameMode == 6 && (Match.messageId == 363 || Match.messageId == 352)) {
                        // While the message is up, pressing 8192 ends the frame here without
                        // redrawing the message box.
                        if (GameCanvas.isPressed(8192)) break;
                        GameCanvas.playTrack(10);
                        Match.showingMessage = false;
                        Match.messageShownAt = GameCanvas.elapsedTicks;
                        GameCanvas.resetState();
                    }
                    GameCanvas.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
                    GameCanvas.updateView();
                    GameCanvas.drawStatusBar();
                    GameCanvas.drawHeader(fontSize < 2 ? 81 : 82);
                    // animStep cycles 0..15.
                    if (++GameCanvas.animStep > 15) {
                        GameCanvas.animStep = 0;
                    }
                    String message;
                    GameCanvas.countLines(message = wrapText(getString(Match.messageId), 124));
                    // The box is 13 px per line plus 9 px of padding. Three lines give 48, which
                    // puts the box top at 154 and the text at 161.
                    int boxHeight = GameCanvas.countLines(message) * 13 + 5 + 4;
                    animTick = 43;
                    GameCanvas.drawMessageBox(180 - boxHeight + 22, boxHeight, 50, 16777215);
                    GameCanvas.drawLabel(message, 50, 190 - boxHeight + 23 - 4, 13, 0, -1);
                    GameCanvas.drawPanelAt(0, 161);
                    break;
                }
                GameCanvas.updateTimer();
                GameCanvas.updateWorld();
                GameCanvas.updateCamera(false);
                GameCanvas.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
                GameCanvas.inWorldPass = true;
                GameCanvas.updateView();
                if (GameCanvas.hintCount == 1) {
                    GameCanvas.drawSparks();
                }
                if (GameCanvas.bossActive || Match.mode == 8) {
                    if (GameCanvas.cinematic) {
                        if (Match.flashPending) {
                            Match.flashPending = false;
                        }
                        // Bit 64 of the clock flips every 64 ms, so the two frames alternate at
                        // that rate.
                        if ((System.currentTimeMillis() & 64) != 0) {
                            Sprite.sprites[4].drawFrame(graphics2, 55, 0, 88, 110, 0, 0, 0);
                        } else {
                            Sprite.sprites[4].drawFrame(graphics2, 55, 1, 88, 110, 0, 0, 0);
                        }
                    }
                    if (Match.subMode == 5 && Match.step == 1 && !Match.flashPending) {
                        if (Match.PlayerSeat.hasBall) {
                            if ((System.currentTimeMillis() & 64) != 0) {
                                Sprite.sprites[4].drawFrame(graphics2, 56, 0, 88, 110, 0, 0, 0);
                            } else {
                                Sprite.sprites[4].drawFrame(graphics2, 56, 1, 88, 110, 0, 0, 0);
                            }
                        } else if ((System.currentTimeMillis() & 64) != 0) {
                            Sprite.sprites[4].drawFrame(graphics2, 56, 0, 88, 110, 0, 0, 0);
                        } else {
                            Sprite.sprites[4].drawFrame(graphics2, 56, 1, 88, 110, 0, 0, 0);
                        }
                    }
                }
                GameCanvas.inWorldPass = false;
                try {
                    if (audioReady && mainFont != null) {
                        mainFont.draw(graphics2, 3, -135);
                        mainFont.advance();
                    }
                }
                catch (Exception ignored) {
                    // empty catch block
                }
                if (showMinimap && levelNumber != 99 && (Match.mode == 0 && gameMode != 5 || Match.mode <= 7 && Match.mode > 0 || Match.mode == 8 && Match.subMode == 9) && gameMode != 2 && gameMode != 6) {
                    GameCanvas.drawMinimap();
                }
                if ((gameMode == 6 || gameMode == 2) && state != 5) {
                    if (Match.mode == 2 && stateTimer2 % 10 < 5) {
                        drawLocalized(graphics2, 296, 88, 193, 1, 0);
                    }
                    if (Match.mode == 0 || Match.mode == 1 || Match.mode == 2 || Match.subMode > 5 || Match.eventCode >= 10010) {
                        Actor.markers.renderAt(graphics2, GameCanvas.cameraX, GameCanvas.cameraY, Unit.selected);
                        if (GameCanvas.isCheatEnabled && Match.mode != 8) {
                            Actor.highlights.renderAt(graphics2, GameCanvas.cameraX, GameCanvas.cameraY, Match.focusTarget);
                        }
                    }
                }
                if (GameCanvas.state == 4) {
                    GameCanvas.drawOverlay();
                }
                if ((gameMode != 6 || state == 5) && (Match.mode == 0 || Match.mode == 1 || Match.mode == 2 || Match.subMode > 5 || Match.eventCode >= 10010)) {
                    Actor.markers.renderAt(graphics2, GameCanvas.cameraX, GameCanvas.cameraY, Unit.selected);
                    if (GameCanvas.isCheatEnabled && Match.mode != 8) {
                        Actor.highlights.renderAt(graphics2, GameCanvas.cameraX, GameCanvas.cameraY, Match.focusTarget);
                    }
                }
                // The power gauge is shown only when a selected, active unit has a non-empty range
                // and nothing is moving a carrier. In mode 6 it is further limited to phases 11
                // and 29.
                cinematic = (Match.mode == 0 && levelNumber != 99 || Match.replayActive) && (Unit.carrier == null || Unit.carrier.motion.phase == 0) && Unit.selected != null && Unit.selected.isActive() && Unit.rangeStart != Unit.rangeEnd;
                if (gameMode == 6 && Match.phase != 11 && Match.phase != 29) {
                    cinematic = false;
                }
                if (!GameCanvas.cinematic) {
                    if (Match.mode == 0) {
                        GameCanvas.isPlayerDead = true;
                        // When the gauge is hidden, the knob is reset to the middle of the 66 px
                        // gauge and will move right first.
                        GameCanvas.sliderX = GameCanvas.cursor + 33;
                    }
                } else {
                    // power gauge with a knob swinging back and forth
                    int barHeight = barSprite.moduleHeights[1] - 2;
                    // respawnTimer holds the gauge length, 66 px.
                    GameCanvas.respawnTimer = 66;
                    int range = Unit.rangeEnd - Unit.rangeStart;
                    if (range == 0) {
                        // A zero range becomes 1 so the division below cannot divide by zero.
                        range = 1;
                    }
                    int fillEnd = GameCanvas.cursor + (-9472 - Unit.rangeStart) * GameCanvas.respawnTimer / range;
                    // fillEnd is clamped to cursor..cursor + 66, so the covering strips never
                    // exceed the gauge.
                    if (fillEnd < GameCanvas.cursor) {
                        fillEnd = GameCanvas.cursor;
                    }
                    if (fillEnd - GameCanvas.cursor > 66) {
                        fillEnd = 66 + GameCanvas.cursor;
                    }
                    int barY = coinCount;
                    if (gameMode == 6) {
                        barY -= 10;
                    }
                    graphics.setClip(GameCanvas.cursor, barY, barSprite.moduleWidths[1], barSprite.moduleHeights[1]);
                    barSprite.drawModule(graphics, 1, GameCanvas.cursor, barY, 0);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0);
                    int gap = fillEnd - GameCanvas.cursor;
                    // Black strips of equal width are drawn in from both ends of the gauge,
                    // narrowing the visible band toward the middle.
                    graphics.fillRect(GameCanvas.cursor + 1, barY + 1, gap, barHeight);
                    graphics.fillRect(GameCanvas.cursor + 1 + barSprite.moduleWidths[1] - gap, barY + 1, gap, barHeight);
                    byte knobWidth = barSprite.moduleWidths[2];
                    barSprite.drawModule(graphics, 2, GameCanvas.sliderX - (knobWidth + 1) / 2, barY, 0);
                    if (Unit.controlMode != 3 && (Unit.selected == null || Unit.selected.action != 4) || Match.mode != 0 && Match.subMode != 10) {
                        // isPlayerDead acts as the knob's direction here: true moves it 6 px
                        // right, false moves it 6 px left.
                        GameCanvas.sliderX += GameCanvas.isPlayerDead ? 6 : -6;
                        // The knob bounces between cursor + 10 and cursor + 56. With cursor 0 it
                        // sweeps 10..56 and reverses at each end.
                        if (GameCanvas.sliderX >= GameCanvas.cursor + 66 - 10) {
                            GameCanvas.sliderX = GameCanvas.cursor + 66 - 10;
                            GameCanvas.isPlayerDead = false;
                        } else if (GameCanvas.sliderX <= GameCanvas.cursor + 10) {
                            GameCanvas.sliderX = GameCanvas.cursor + 10;
                            GameCanvas.isPlayerDead = true;
                        }
                    }
                }
                GameCanvas.drawTransition();
                if (GameCanvas.state == 4 && (gameMode == 0 || gameMode == 2) && Match.jinglePending) {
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
                    Match.jinglePending = false;
                }
                // The top bar is drawn on one frame only, after which the request is consumed.
                if (!clipBlocked) break;
                GameCanvas.drawTopBar();
                clipBlocked = false;
                break;
            }
        }
        graphics2.setColor(16777215);
        // stateTimer2 counts painted frames. It drives both the loading steps and every blink in
        // this method.
        ++GameCanvas.stateTimer2;
        if (editMode) {
            // Both squads must hold at least 11 entries, because every frame in editMode ticks
            // players 0..10 on each side.
            for (int i = 0; i < 11; ++i) {
                Match.PlayerSeat.squad[i].ticks = Match.PlayerSeat.squad[i].ticks + 1L;
                Match.OpponentSeat.squad[i].ticks = Match.OpponentSeat.squad[i].ticks + 1L;
            }
        }
        graphics2.setClip(0, 16, 176, 204);
        graphics2.fillRect(-1, 224, 178, 2);
        isFirstRun = false;
        if (Match.mode == 8 && GameCanvas.screenState != 51 && GameCanvas.screenState != 3) {
            graphics.setColor(0);
        }
    }

    // diagonal streaks that wrap around the visible camera area
    private static void drawSparks() {
        graphics.setColor(-2368549);
        int count = historySize;
        for (int i = 0; i < count; ++i) {
            // Each streak moves 9 px left and 15 px down per frame.
            animFrames[i] -= 9;
            animDelays[i] += 15;
            // The while loops wrap positions back into one 176 x 220 screen around the camera,
            // even after a camera jump of several screens.
            while (animDelays[i] < cameraY) {
                animDelays[i] += 220;
            }
            while (animDelays[i] > cameraY + 220) {
                animDelays[i] -= 220;
            }
            while (animFrames[i] > cameraX + 176) {
                animFrames[i] -= 176;
            }
            while (animFrames[i] < cameraX) {
                animFrames[i] += 176;
            }
            // Each streak is drawn as a short segment 3 px left and 8 px down from its point, in
            // screen coordinates.
            graphics.drawLine(animFrames[i] - cameraX, animDelays[i] - cameraY, animFrames[i] - cameraX - 3, animDelays[i] - cameraY + 8);
        }
    }

    private static void initLoader() {
        GameCanvas.hudSprite = null;
        // A fresh Sprite replaces any previous loader sprite on each call. The palette is set
        // before load is called.
        GameCanvas.hudSprite = new Sprite();
        GameCanvas.hudSprite.palette = -10;
        GameCanvas.hudSprite.load(GameCanvas.getString(463));
    }

}
