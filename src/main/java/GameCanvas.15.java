import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
        extends Canvas
        implements Runnable {
    private static int rowSpacing = 26;
    private static int scrollOffset = 0;
    private static int scrollLimit;
    private static int menuColumns = 2;
    public static String[] teamNames = new String[2];
    private static int panelY = 145;
    private static int panelPadding = 2;
    public static int optionValue = 0;
    public static int frameCount = 0;
    private static int[] colorTable;
    public static int eventType;
    private static String pendingText;
    public static final int frameInterval;
    public static long elapsedTicks;
    private static long startTime;
    private static long lastFrameTime;
    public static int mode;
    private static Graphics graphics;
    private static int[] rgbBuffer;
    private static int[] lineBuffer;
    private static Sprite currentSprite;
    private static int[] offsetTable;
    private static byte[][] frameData;
    private static byte[][] animData;
    public static int screenState;
    private static Image backBuffer;
    private static Graphics backGraphics;
    public static boolean paused;
    public static byte[] byteBuffer;
    public static int selection;
    private static Unit activeUnit;
    static boolean bossActive;
    public static int levelNumber;
    private static int keyHoldFrames;
    private static int keyRepeatDelay;
    private static Sprite[] sprites;
    private static InputStream resourceStream;
    private static short resourceId;
    private static short[] resourceIndex;
    private static int colorMode;
    public static String message;
    private static StringBuffer textBuffer;
    private static short[] frameDurations;
    public static int bestTime;
    public static int bestScore;
    private static int costNow;
    private static short[] commandBuffer;
    private static int chunkLen;
    private static boolean isWaiting;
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
    private static byte queueHead;
    private static byte queueTail;
    private static int colorNormal;
    private static int colorSelected;
    private static int colorNormalIdx;
    private static int colorSelIdx;
    private static boolean blinkPhase;
    private static Random random;
    public static short[][] scoreTable;
    private static int entryCount;
    private static byte[] stateTable;
    private static byte[] cardValues;
    private static String[] iconNames;
    private static String[] hintMessages;
    static String[] itemNames;
    public static String[][] labels;
    public static String[] dialogSpeakers;
    public static byte[][] costBars;
    public static byte[] attributeData;
    private static byte[] kitColors;
    private static byte[][] cardStats;
    private static byte[] tileIndex;
    private static int boardSize;
    private static boolean isLoadLocked;

    /**
     * Steps one chunk forward through frameDurations (key 4, or automatically while waiting) or
     * back (key 64), then draws it.
     */
    private static boolean playQueuedEvents() {
        try {
            // 68 is 64 | 4, the back and forward keys. The method returns at once unless one of
            // them is down, playback is waiting or loading is locked.
            if (!GameCanvas.isWaiting && !GameCanvas.isPressed(68) && !GameCanvas.isHeld(68) && !GameCanvas.isLoadLocked) {
                return false;
            }
            if (GameCanvas.isWaiting) {
                // While waiting, each call spins 80 ms on the calling thread before stepping
                // forward.
                long l6 = System.currentTimeMillis() + 80L;
                while (System.currentTimeMillis() < l6) {
                }
            }
            // Commands are stored in a ring buffer of 1290 entries; each chunk starts with its own length.
            if (!GameCanvas.isWaiting && (GameCanvas.isPressed(4) || GameCanvas.isHeld(4)) || GameCanvas.isWaiting) {
                // Reaching bestScore ends playback by clearing the waiting flag, and this is the
                // only path that returns true. Every other path returns false, including any
                // exception.
                if (GameCanvas.costNow == GameCanvas.bestScore) {
                    GameCanvas.isWaiting = false;
                    return true;
                }
                GameCanvas.chunkLen = GameCanvas.frameDurations[GameCanvas.costNow];
                ++GameCanvas.comboMultiplier;
                // A chunk ending exactly at 1290 takes the else branch, where the second copy has
                // zero length.
                if (GameCanvas.costNow + GameCanvas.chunkLen < 1290) {
                    System.arraycopy(GameCanvas.frameDurations, GameCanvas.costNow, GameCanvas.commandBuffer, 0, GameCanvas.chunkLen);
                } else {
                    int n5 = 1290 - GameCanvas.costNow;
                    System.arraycopy(GameCanvas.frameDurations, GameCanvas.costNow, GameCanvas.commandBuffer, 0, n5);
                    System.arraycopy(GameCanvas.frameDurations, 0, GameCanvas.commandBuffer, n5, GameCanvas.chunkLen - n5);
                }
                GameCanvas.costNow += GameCanvas.chunkLen;
                if (GameCanvas.costNow >= 1290) {
                    GameCanvas.costNow -= 1290;
                }
            } else if (!GameCanvas.isWaiting && (GameCanvas.isPressed(64) || GameCanvas.isHeld(64))) {
                if (GameCanvas.costNow == GameCanvas.bestTime) {
                    return false;
                }
                // comboMultiplier counts forward steps, so stepping back never passes the chunk
                // where playback began; bestTime is a second hard stop.
                if (GameCanvas.comboMultiplier <= 0) {
                    return false;
                }
                --GameCanvas.comboMultiplier;
                int n5 = GameCanvas.costNow - 1;
                if (n5 < 0) {
                    n5 += 1290;
                }
                // The entry just before costNow is the closing length of the previous chunk, so
                // stepping back can find where that chunk starts.
                GameCanvas.chunkLen = GameCanvas.frameDurations[n5];
                if (GameCanvas.costNow - GameCanvas.chunkLen >= 0) {
                    System.arraycopy(GameCanvas.frameDurations, GameCanvas.costNow - GameCanvas.chunkLen, GameCanvas.commandBuffer, 0, GameCanvas.chunkLen);
                } else {
                    System.arraycopy(GameCanvas.frameDurations, 0, GameCanvas.commandBuffer, GameCanvas.chunkLen - GameCanvas.costNow, GameCanvas.costNow);
                    System.arraycopy(GameCanvas.frameDurations, 1290 - (GameCanvas.chunkLen - GameCanvas.costNow), GameCanvas.commandBuffer, 0, GameCanvas.chunkLen - GameCanvas.costNow);
                }
                GameCanvas.costNow -= GameCanvas.chunkLen;
                if (GameCanvas.costNow < 0) {
                    GameCanvas.costNow += 1290;
                }
            }
            GameCanvas.drawMap(GameCanvas.commandBuffer[1], GameCanvas.commandBuffer[2]);
            int n7 = 3;
            // Each chunk also ends with its own length, which the backward step reads at costNow -
            // 1. The record loop therefore stops before that last entry, and entries 1 and 2 go to
            // drawMap.
            while (n7 < GameCanvas.chunkLen - 1) {
                // Each record is four shorts. The first holds the sprite index in its high byte,
                // and its low byte goes to draw as the last argument. The next two hold x and y
                // shifted left by one, with the flip flag in bit 0. The fourth value is passed to
                // draw unchanged.
                int n8 = GameCanvas.commandBuffer[n7] >> 8;
                int n9 = GameCanvas.commandBuffer[n7] & 255;
                int n10 = GameCanvas.commandBuffer[n7 + 1] >> 1;
                int n11 = GameCanvas.commandBuffer[n7 + 2] >> 1;
                boolean flipX = (GameCanvas.commandBuffer[n7 + 1] & 1) == 1;
                boolean flipY = (GameCanvas.commandBuffer[n7 + 2] & 1) == 1;
                short s = GameCanvas.commandBuffer[n7 + 3];
                Sprite.instances[n8].draw(graphics, n10, n11, flipX, flipY, s, n9);
                n7 += 4;
            }
        }
        catch (Exception exception) {
        }
        return false;
    }

    /**
     * Unlike resetCounters, also empties the input queue and clears its six stored times.
     */
    static void resetState() {
        GameCanvas.heldMask = 0;
        GameCanvas.keysReleased = 0;
        GameCanvas.releasedMask = 0;
        GameCanvas.doubleTap = 0;
        GameCanvas.clickCount = 0;
        GameCanvas.lastKey = 0;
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

    private static void resetCounters() {
        GameCanvas.heldMask = 0;
        GameCanvas.keysReleased = 0;
        GameCanvas.releasedMask = 0;
        GameCanvas.doubleTap = 0;
        GameCanvas.clickCount = 0;
        GameCanvas.lastKey = 0;
        GameCanvas.keyState = 0;
    }

    private static boolean queueFlags(int n) {
        // One of the six slots stays empty to tell full from empty, so the queue holds five
        // states. Any further state is dropped and false is returned.
        if ((GameCanvas.queueHead + 1) % 6 == GameCanvas.queueTail) {
            return false;
        }
        GameCanvas.inputQueue[GameCanvas.queueHead] = n;
        GameCanvas.queueHead = (byte) ((GameCanvas.queueHead + 1) % 6);
        return true;
    }

    static boolean isHeld(int n) {
        if (GameCanvas.mode == 2 && GameCanvas.screenState == 50) {
            // In mode 2 on screen 50, digit bits 1, 4, 16 and 64 also match the bits keyToMask
            // gives for codes ±1, ±4, ±2 and ±3 respectively.
            if ((n & 1) != 0) {
                n |= 16384;
            }
            if ((n & 4) != 0) {
                n |= 32768;
            }
            if ((n & 16) != 0) {
                n |= 65536;
            }
            if ((n & 64) != 0) {
                n |= 131072;
            }
        }
        if ((GameCanvas.heldMask & n) != 0) {
            return true;
        }
        return false;
    }

    static boolean hasPressed() {
        if (GameCanvas.keysReleased != 0) {
            return true;
        }
        return false;
    }

    static boolean hasFlag(int n) {
        if ((GameCanvas.doubleTap & n) != 0) {
            return true;
        }
        return false;
    }

    static boolean isPressed(int n) {
        // Widened as in isHeld, except in mode 4 with GameState.phase 0.
        if (GameCanvas.mode != 4 || GameState.phase != 0) {
            if ((n & 1) != 0) {
                n |= 16384;
            }
            if ((n & 4) != 0) {
                n |= 32768;
            }
            if ((n & 16) != 0) {
                n |= 65536;
            }
            if ((n & 64) != 0) {
                n |= 131072;
            }
        }
        if ((GameCanvas.keysReleased & n) != 0) {
            return true;
        }
        return false;
    }

    static boolean isReleased(int n) {
        // Widened the same way as isPressed.
        if (GameCanvas.mode != 4 || GameState.phase != 0) {
            if ((n & 1) != 0) {
                n |= 16384;
            }
            if ((n & 4) != 0) {
                n |= 32768;
            }
            if ((n & 16) != 0) {
                n |= 65536;
            }
            if ((n & 64) != 0) {
                n |= 131072;
            }
        }
        if ((GameCanvas.releasedMask & n) != 0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int n) {
        GameCanvas.keyState |= GameCanvas.keyToMask(n);
        // A press is queued and timestamped only when heldMask is 0; otherwise only keyState
        // changes.
        if (GameCanvas.heldMask == 0) {
            // 245760 is 16384 | 32768 | 65536 | 131072, the bits for codes ±1..±4. The label
            // resets once none of those is down.
            if (Unit.labelX != -1 && (GameCanvas.keyState & 245760) == 0) {
                Unit.labelX = -1;
            }
            GameCanvas.queueFlags(GameCanvas.keyState);
            // frameTimes is indexed by the highest set bit, at most 17 for 131072. A keyState of 0
            // maps to slot 0.
            int n2 = GameCanvas.highestBit(GameCanvas.keyState);
            GameCanvas.frameTimes[n2] = GameCanvas.elapsedTicks;
            return;
        }
    }

    protected final void keyReleased(int n) {
        GameCanvas.keyState &= ~GameCanvas.keyToMask(n);
        // Every release queues the new state, subject to the same five-entry limit.
        GameCanvas.queueFlags(GameCanvas.keyState);
    }

    public static long keyHeldTime(int n) {
        // Measured from the press time stored for the highest bit of n.
        int n2 = GameCanvas.highestBit(n);
        return GameCanvas.elapsedTicks - GameCanvas.frameTimes[n2];
    }

    private static int keyToMask(int n) {
        // Codes are made positive before matching, so -6 and 6 both give 8192. Codes 5 and 53
        // share 256, and unlisted codes give 0.
        if (n < 0) {
            n = -n;
        }
        switch (n) {
            case -22: 
            case -6: 
            case 6: {
                return 8192;
            }
            case -21: 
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
            case 35: {
                return 512;
            }
            case 42: {
                return 2048;
            }
            case 48: {
                return 1024;
            }
            case 49: {
                return 128;
            }
            case 50: {
                return 1;
            }
            case 51: {
                return 2;
            }
            case 52: {
                return 64;
            }
            case 53: {
                return 256;
            }
            case 54: {
                return 4;
            }
            case 55: {
                return 32;
            }
            case 56: {
                return 16;
            }
            case 57: {
                return 8;
            }
        }
        return 0;
    }

    private static void updateColors() {
        // Kit codes -1 and -2 give white. Other codes use entry 4 of the kit's 32-entry palette
        // block.
        colorNormal = GameCanvas.kitColors[0] == -1 || GameCanvas.kitColors[0] == -2 ? 16777215 : GameCanvas.colorFromCode(Sprite.palette[(GameCanvas.kitColors[0] << 5) + 4]);
        colorNormalIdx = GameCanvas.dimColor(colorNormal);
        colorSelected = GameCanvas.kitColors[1] == -1 || GameCanvas.kitColors[1] == -2 ? 16777215 : GameCanvas.colorFromCode(Sprite.palette[(GameCanvas.kitColors[1] << 5) + 4]);
        colorSelIdx = GameCanvas.dimColor(colorSelected);
    }

    private static int dimColor(int n) {
        // Subtracts 128 per channel, flooring at 0, and drops alpha: 0xFFFFFF gives 0x7F7F7F and
        // 0xFF8000 gives 0x7F0000.
        int n2 = n >> 16 & 255;
        int n3 = n2 > 128 ? n2 - 128 : 0;
        n3 <<= 16;
        int n4 = n >> 8 & 255;
        int n5 = n4 > 128 ? n4 - 128 : 0;
        n3 |= n5 <<= 8;
        n5 = n & 255;
        if ((n2 = n5 > 128 ? n5 - 128 : 0) != 0) {
            n3 |= n2;
        }
        return n3;
    }

    private static void drawMinimap() {
        int n;
        int n2;
        int n3;
        int n4;
        graphics.setColor(16777215);
        // Resets the clip to the full 176x220 area before drawing.
        graphics.setClip(0, 0, 176, 220);
        graphics.drawRect(16, 161, 66, 42);
        graphics.drawLine(49, 161, 49, 203);
        graphics.drawRect(16, 171, 10, 22);
        graphics.drawRect(72, 171, 10, 22);
        graphics.drawArc(43, 176, 12, 12, 0, 360);
        int n5 = 0;
        while (n5 < 11) {
            Unit unit = GameState.OpponentSeat.units[n5];
            Actor actor = unit;
            if (unit.flag == 0 && actor != null) {
                // The >> 12 maps 4096 world units to one pixel around centre (49, 182). Each unit
                // is drawn as a dim 3x3 ring around a full-colour pixel.
                n4 = 49 + (actor.posX >> 12);
                n3 = 182 + (actor.posY >> 12);
                n4 += -1;
                n3 += -1;
                graphics.setColor(GameCanvas.colorSelIdx);
                graphics.drawRect(n4 - 1, n3 - 1, 2, 2);
                graphics.setColor(GameCanvas.colorSelected);
                graphics.drawLine(n4, n3, n4, n3);
            }
            ++n5;
        }
        int n6 = 0;
        // Own units are drawn after opponents, so they sit on top.
        while (n6 < 11) {
            Unit unit = GameState.PlayerSeat.units[n6];
            Actor actor = unit;
            if (unit.flag == 0 && actor != null) {
                n4 = 49 + (actor.posX >> 12);
                n3 = 182 + (actor.posY >> 12);
                n4 += -1;
                n3 += -1;
                graphics.setColor(GameCanvas.colorNormalIdx);
                graphics.drawRect(n4 - 1, n3 - 1, 2, 2);
                graphics.setColor(GameCanvas.colorNormal);
                graphics.drawLine(n4, n3, n4, n3);
            }
            ++n6;
        }
        // blinkPhase flips on every call, so the cursor and focus colours alternate.
        if (GameCanvas.blinkPhase) {
            GameCanvas.blinkPhase = false;
            graphics.setColor(16768134);
        } else {
            GameCanvas.blinkPhase = true;
            graphics.setColor(15310398);
        }
        Actor actor = Actor.cursor;
        n4 = 49 + (actor.posX >> 12);
        n3 = 182 + (actor.posY >> 12);
        n4 += -1;
        n3 += -1;
        graphics.fillRect(n4, n3, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(n4 - 1, n3 - 1, 4 + 1, 4 + 1);
        if (GameState.focusUnit != null && GameState.focusUnit.sprite.state == 1) {
            if (GameCanvas.blinkPhase) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            n = 49 + (((Actor)GameState.focusUnit).posX >> 12);
            n2 = 182 + (((Actor)GameState.focusUnit).posY >> 12);
            n += -1;
            n2 += -1;
            graphics.fillRect(n, n2, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(n - 1, n2 - 1, 4 + 1, 4 + 1);
        }
    }

    private static short readShort(byte[] byArray, int n) {
        // Big-endian, unlike readInt.
        return (short)((byArray[n] & 255) << 8 | byArray[n + 1] & 255);
    }

    private static int readInt(byte[] byArray, int n) {
        // Little-endian: bytes 01 02 03 04 give 0x04030201.
        return (byArray[n + 3] & 255) << 24 | (byArray[n + 2] & 255) << 16 | (byArray[n + 1] & 255) << 8 | byArray[n] & 255;
    }

    public static int colorFromCode(short s) {
        if (s == 0) {
            return 0;
        }
        // Expands a 12-bit 0xRGB code to opaque ARGB by repeating each nibble, so 0xF80 gives
        // 0xFFFF8800. Code 0 gives 0, which is transparent rather than opaque black.
        return -16777216 + ((s & 0xF00) << 12) + ((s & 0xF00) << 8) + ((s & 0xF0) << 8) + ((s & 0xF0) << 4) + ((s & 0xF) << 4) + (s & 0xF);
    }

    private static int highestBit(int n) {
        int n2;
        int n3;
        int n4;
        int n5;
        // Binary search for the highest set bit. 131072 gives 17, while 0, 1 and negative values
        // give 0.
        if (n >= 65536) {
            n5 = 16;
            n4 = 16777216;
        } else {
            n5 = 0;
            n4 = 256;
        }
        if (n >= n4) {
            n5 += 8;
            n3 = n4 << 4;
        } else {
            n3 = n4 >> 4;
        }
        if (n >= n3) {
            n5 += 4;
            n2 = n3 << 2;
        } else {
            n2 = n3 >> 2;
        }
        int n6 = n2;
        if (n >= n2) {
            n5 += 2;
            n4 = n6 << 1;
        } else {
            n4 = n6 >> 1;
        }
        if (n >= n4) {
            n5 += 1;
        }
        return n5;
    }

    public static int clamp(int n, int n2, int n3) {
        // The upper bound is checked first, so when min > max the result is max.
        if (n > n3) {
            return n3;
        }
        if (n < n2) {
            return n2;
        }
        return n;
    }

    public static int randomRange(int n, int n2) {
        // Inclusive at both ends, with the bounds taken in either order: (5, 2) yields 2..5.
        if (n2 == n) {
            return n;
        }
        if (n2 < n) {
            int n3 = n;
            n = n2;
            n2 = n3;
        }
        int n4 = Math.abs(random.nextInt()) % (n2 - n + 1);
        return n4 + n;
    }

    public static int approxMagnitude(int n, int n2) {
        if (n < 0) {
            n = -n;
        }
        if (n2 < 0) {
            n2 = -n2;
        }
        // Approximates sqrt(x*x + y*y) as max + min - min/2 - min/4 + min/8, about max + 0.375 *
        // min; (300, 400) gives 512.
        int n3 = n > n2 ? n2 : n;
        return n + n2 - (n3 >> 1) - (n3 >> 2) + (n3 >> 3);
    }

    public static int approxDistance(int n, int n2) {
        if (n < 0) {
            n = -n;
        }
        if (n2 < 0) {
            n2 = -n2;
        }
        // Shifting by 8 cancels the 16x scale of integerSqrt, giving about sqrt(x*x + y*y) in
        // input units: (3000, 4000) gives 4873. The shifted sum must fit in an int.
        return GameCanvas.integerSqrt((n >> 8) * n + (n2 >> 8) * n2);
    }

    public static int projectPoint(int n, int n2) {
        int n3 = n * 1344 / 1056 + n2 * 816 / 672;
        int n4 = n2 * 271 / 672 + n * -449 / 1056;
        // The second component is scaled by 1.75 (n4 + n4/2 + n4/4) before the magnitude is taken.
        return GameCanvas.approxMagnitude(n3, n4 += (n4 >> 1) + (n4 >> 2));
    }

    public static boolean sameSide(int n, int n2, int n3, int n4, int n5, int n6) {
        // With A = (n, n2), B = (n3, n4) and C = (n5, n6), each side of the xor is (B - C) · (P -
        // A) for P = B and P = C. It is true when A's perpendicular foot lies strictly between B
        // and C; zero counts as not positive.
        int n7 = n3 - n5;
        int n8 = n4 - n6;
        int n9 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        int n10 = n2 = n7 * n3 + n8 * n4 + n9;
        n7 = n7 * n5 + n8 * n6 + n9;
        return n10 > 0 ^ n7 > 0;
    }

    public static boolean segmentHit(int n, int n2, int n3, int n4, int n5, int n6, int n7) {
        // A point equal to either endpoint counts as a hit.
        if (n == n3 && n2 == n4 || n == n5 && n2 == n6) {
            return true;
        }
        int n8 = n3 - n5;
        int n9 = n4 - n6;
        int n10 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        if (n8 * n3 + n9 * n4 + n10 > 0 ^ n8 * n5 + n9 * n6 + n10 > 0) {
            // The cross product is A's distance from line BC times |BC|, so this tests distance <=
            // n7 using approxMagnitude for |BC|.
            if (Math.abs(-n9 * n + n8 * n2 + n5 * n4 - n3 * n6) <= n7 * GameCanvas.approxMagnitude(n8, n9)) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Square root in 8-bit fixed point, by Newton iteration.
    public static int integerSqrt(int n) {
        // Also keeps the first division from dividing by zero.
        if (n == 0) {
            return 0;
        }
        int n2 = n;
        while (true) {
            // Each step is (guess + (n / guess) * 256) / 2 and converges near 16 * sqrt(n). It
            // stops once a step moves less than 256 and returns the previous guess, e.g. 93000
            // gives 4873.
            int n3 = n2 + (n / n2 << 8) >> 1;
            if ((n2 >= n3 ? n2 - n3 : n3 - n2) < 256) {
                return n2;
            }
            n2 = n3;
        }
    }

    public static void countHit(int n, int n2) {
        GameCanvas.scoreTable[n][n2]++;
    }

    public static void sendMessage(int n) {
        int n2;
        Unit unit;
        ++entryCount;
        // Level 99 always uses defaultUnit. Otherwise currentText is used; failing that,
        // cachedText when iconImage has index 0 and cachedText belongs to owner n; else iconImage.
        if (GameCanvas.levelNumber == 99) {
            unit = GameState.defaultUnit;
        } else if (Unit.currentText != null) {
            unit = Unit.currentText;
        } else {
            unit = Unit.iconImage != null && Unit.iconImage.index == 0 && Unit.cachedText != null && Unit.cachedText.sprite.owner == n ? Unit.cachedText : Unit.iconImage;
        }
        // Each slot is six bytes, and its index is the combined handSize minus one. At slot 100 or
        // above nothing is stored, though entryCount was already raised.
        n2 = GameState.PlayerSeat.handSize + GameState.OpponentSeat.handSize - 1;
        if (n2 >= 100) {
            return;
        }
        // Record bytes: 0 = event n; 1 = label slot (owner 0) or unit index; 2 = owner; 3 =
        // level-dependent code; 4 = keyRepeatDelay; 5 = second label slot, or -1.
        GameCanvas.stateTable[n2 * 6] = (byte)n;
        GameCanvas.stateTable[n2 * 6 + 2] = (byte)unit.sprite.owner;
        if (GameCanvas.levelNumber == 3 || GameCanvas.levelNumber == 4) {
            GameCanvas.stateTable[n2 * 6 + 3] = (byte)(GameCanvas.keyHoldFrames + 91);
        } else if (GameCanvas.levelNumber == 99) {
            if (GameCanvas.bossActive) {
                GameCanvas.stateTable[n2 * 6 + 3] = -2;
            } else {
                GameCanvas.stateTable[n2 * 6 + 3] = -1;
            }
        } else {
            GameCanvas.stateTable[n2 * 6 + 3] = (byte)(GameCanvas.keyHoldFrames + 1);
        }
        GameCanvas.stateTable[n2 * 6 + 4] = (byte)GameCanvas.keyRepeatDelay;
        if (unit.sprite.owner == 0) {
            GameCanvas.stateTable[n2 * 6 + 5] = -1;
            int n4 = 0;
            while (n4 < 16) {
                // Names are compared by reference, so a match needs the same String object held in
                // labels[0]. Byte 8 of a label's attributes is its slot, 0..15. With no match,
                // byte 1 keeps its earlier value.
                if (GameCanvas.dialogSpeakers[unit.index] == GameCanvas.labels[0][n4]) {
                    GameCanvas.stateTable[n2 * 6 + 1] = GameCanvas.attributeData[0 + n4 * 12 + 8];
                }
                if (Unit.pickedUnit != null && GameCanvas.dialogSpeakers[Unit.pickedUnit.index] == GameCanvas.labels[0][n4] && Unit.pickedUnit != unit) {
                    GameCanvas.stateTable[n2 * 6 + 5] = GameCanvas.attributeData[0 + n4 * 12 + 8];
                }
                ++n4;
            }
        } else {
            GameCanvas.stateTable[n2 * 6 + 1] = (byte)unit.index;
        }
        GameCanvas.setStatusText(GameCanvas.dialogSpeakers[unit.index]);
    }

    private static void drawMinimapLoad() {
        // Allocates a fresh 22000-byte buffer on every call. Records start at offset 92, with 92
        // records of 14 bytes each, and bytes 3..5 of a record form a three-character code.
        GameCanvas.cardValues = new byte[22000];
        GameCanvas.loadResource("/d", GameCanvas.cardValues);
        if (GameCanvas.iconNames == null) {
            GameCanvas.iconNames = new String[92];
        }
        int n = 0;
        while (n < 92) {
            int n2 = 92 + n * 14 + 3;
            char[] cArray = new char[3];
            cArray[0] = (char)(GameCanvas.cardValues[n2] & 255);
            cArray[1] = (char)(GameCanvas.cardValues[n2 + 1] & 255);
            cArray[2] = (char)GameCanvas.cardValues[n2 + 2];
            GameCanvas.iconNames[n] = new String(cArray);
            ++n;
        }
    }

    private static void decodeNames() {
        if (GameCanvas.hintMessages == null) {
            // Sized from boardSize on the first call only. Slots whose tileIndex is -1 are skipped
            // and keep their earlier value, which is null at first.
            GameCanvas.hintMessages = new String[GameCanvas.boardSize];
        }
        int n = 0;
        while (n < GameCanvas.boardSize) {
            if (GameCanvas.tileIndex[n] != -1) {
                int n2 = 92 + 14 * GameCanvas.tileIndex[n];
                short s = GameCanvas.readShort(GameCanvas.cardValues, n2);
                n2 += 2;
                byte by = GameCanvas.cardValues[n2];
                GameCanvas.hintMessages[n] = GameCanvas.readString(s, by);
            }
            ++n;
        }
    }

    private static void loadSlotData() {
        if (GameCanvas.cardValues == null) {
            GameCanvas.drawMinimapLoad();
        }
        int n = 0;
        while (n < GameCanvas.boardSize) {
            // Here -1 is not skipped, and tileIndex is used directly as an offset below 92, ahead
            // of the records.
            GameCanvas.cardStats[n][0] = GameCanvas.cardValues[GameCanvas.tileIndex[n]];
            ++n;
        }
    }

    /**
     * Loads record n2 for side n (0 = PlayerSeat, else OpponentSeat). n3 == 0 takes the high
     * nibbles of the four colour bytes; any other value takes the low nibbles.
     */
    private static void loadUnitBlock(int n, int n2, int n3) {
        // Record bytes: 0..1 string id; 2 length; 3..5 code, skipped; 6..9 two nibbles each; 10
        // count; 11..13 cost bars. That is 14 bytes in all.
        int n4 = 92 + n2 * 14;
        short s = GameCanvas.readShort(GameCanvas.cardValues, n4);
        n4 += 2;
        byte by = GameCanvas.cardValues[n4++];
        GameCanvas.itemNames[n] = GameCanvas.readString(s, by);
        n4 += 3;
        int n5 = GameCanvas.cardValues[n4++] & 255;
        int n6 = n5 >> 4;
        n5 &= 15;
        int n7 = GameCanvas.cardValues[n4++] & 255;
        int n8 = n7 >> 4;
        n7 &= 15;
        int n9 = GameCanvas.cardValues[n4++] & 255;
        int n10 = n9 >> 4;
        n9 &= 15;
        int n11 = GameCanvas.cardValues[n4++] & 255;
        int n12 = n11 >> 4;
        n11 &= 15;
        if (n == 0) {
            GameCanvas.optionValue = GameCanvas.cardValues[n4++];
            GameState.PlayerSeat.setCount(GameCanvas.optionValue);
        } else {
            GameCanvas.frameCount = GameCanvas.cardValues[n4++];
            GameState.OpponentSeat.setCount(GameCanvas.frameCount);
        }
        if (n3 == 0) {
            GameCanvas.kitColors[n] = (byte)n6;
            Sprite.setupPalette(n, 19, n6, n8, n10, GameCanvas.colorMode == 1, n12);
        } else {
            GameCanvas.kitColors[n] = (byte)n5;
            Sprite.setupPalette(n, 19, n5, n7, n9, GameCanvas.colorMode == 1, n11);
        }
        // Palette 2 is reset to fixed values on every load.
        Sprite.setupPalette(2, 6, 6, 6, 6, false, 0);
        int n13 = 0;
        while (n13 < 16) {
            int n14 = n * 192 + n13 * 12;
            // Each record has 16 entries of 6 bytes from offset 1380. Each side owns 192 bytes (16
            // x 12) of attributeData.
            int n15 = 1380 + 6 * ((n2 << 4) + n13);
            short labelId = GameCanvas.readShort(GameCanvas.cardValues, n15);
            n15 += 2;
            int n16 = GameCanvas.cardValues[n15] & 255;
            int n17 = n16 >> 4;
            n15++;
            GameCanvas.labels[n][n13] = GameCanvas.readString(labelId, n17);
            byte by2 = GameCanvas.cardValues[n15];
            // 2-bit fields are stored inverted as 3 - v. For example, byte 0x1B writes 3, 2, 1 and
            // 0 into slots 2, 3, 1 and 0.
            GameCanvas.attributeData[n14 + 2] = (byte)(3 - (by2 >> 6 & 3));
            GameCanvas.attributeData[n14 + 3] = (byte)(3 - (by2 >> 4 & 3));
            GameCanvas.attributeData[n14 + 1] = (byte)(3 - (by2 >> 2 & 3));
            GameCanvas.attributeData[n14] = (byte)(3 - (by2 & 3));
            n15++;
            byte by3 = GameCanvas.cardValues[n15];
            GameCanvas.attributeData[n14 + 10] = (byte)(3 - (by3 >> 6 & 3));
            GameCanvas.attributeData[n14 + 11] = (byte)(3 - (by3 >> 4 & 3));
            GameCanvas.attributeData[n14 + 7] = (byte)(n16 & 15);
            if (GameCanvas.screenState == 103 || GameCanvas.screenState == 110 || GameCanvas.screenState == 104) {
                // Called after bytes 0..3, 7, 10 and 11 of this entry are written but before bytes
                // 5, 6 and 8.
                GameCanvas.rollCellKind(n, n13);
            }
            GameCanvas.attributeData[n14 + 5] = (byte)(by3 & 15);
            n15++;
            GameCanvas.attributeData[n14 + 6] = GameCanvas.cardValues[n15];
            // sendMessage stores this slot number.
            GameCanvas.attributeData[n14 + 8] = (byte)n13;
            ++n13;
        }
        by = GameCanvas.cardValues[n4++];
        // Also inverted 2-bit fields. In the next byte the two fields land swapped, with bits 4..5
        // in bar 4 and bits 6..7 in bar 5. The last byte holds two raw nibbles.
        GameCanvas.costBars[n][0] = (byte)(3 - (by >> 6 & 3));
        GameCanvas.costBars[n][1] = (byte)(3 - (by >> 4 & 3));
        GameCanvas.costBars[n][2] = (byte)(3 - (by >> 2 & 3));
        GameCanvas.costBars[n][3] = (byte)(3 - (by & 3));
        by = GameCanvas.cardValues[n4++];
        GameCanvas.costBars[n][4] = (byte)(3 - (by >> 4 & 3));
        GameCanvas.costBars[n][5] = (byte)(3 - (by >> 6 & 3));
        by = GameCanvas.cardValues[n4];
        GameCanvas.costBars[n][6] = (byte)(by >> 4 & 15);
        GameCanvas.costBars[n][7] = (byte)(by & 15);
    }

}
