import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * All game state is static, so every instance shares one set of fields and one record store
 * handle.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static int gameMode2 = 0;
    private static int difficulty2 = 2;
    public static int cursorX = 5;
    public static int cursorY2 = 5;
    private static boolean editMode = false;
    public static int selection = 0;
    private static boolean backgroundDrawn = false;
    private static boolean isLoaded = false;
    private static int titleBgY = 12;
    private static int menuTextOffsetY = -8;
    private static int sideMargin = 30;
    private static int fieldHeight = 180;
    private static int fieldWidth = 176 - (sideMargin << 1);
    private static int cursorStep = 3;
    private static int cursorFrame = 6;
    private static int reelHeight = 95;
    private static int reelTop = 144;

    private static int[] colorBars;
    private static int labelX;

    public static int cursor;
    public static int gameState;
    private static int[] indexB;
    private static int[] auxIndices;
    public static int state;

    private static int enemyCount;
    private static int dragY;
    private static int touchX;

    private static boolean isFlagH;
    private static boolean dirtyMenu;
    private static boolean gameRunning;
    private static int dayCount;
    private static int lastRowB;
    private static boolean dirty;
    private static boolean active;
    private static boolean flagT2;
    private static boolean busy2;
    private static int cellX;
    private static int cellY;
    private static int currentLevel;
    private static int[] rowFlags;
    private static short lastScore2;
    static int hintCount;
    private static int coinCount2;
    private static int coinMode;
    static int bonusFlag;
    static int bonusLevel;
    public static boolean debugMode;
    private static boolean flagAi;
    private static boolean flagAj;
    public static int heldMask;

    public static short[][] scoreTable;
    public static int scrollY;
    private static byte[] levelTimes;

    private static int levelTimeLimit;
    private static byte[][] teamStats;
    private static byte[] teamData;
    private static byte[] frameBytesA;
    private static byte[] bonusFlags;
    private static short[] killsPerRow;

    private static short[] altRanks;
    private static short[] extraRanks;
    private static int moveCount;
    private static int animSpeed;
    private static byte[] cellPairs;
    private static int charIndex;

    private static byte charWidthByte;
    private static boolean autoPlay;
    private static int teamCount;
    private static int bannerIndex;

    private static boolean bidFlag;
    private static int bonusA2;
    private static int bonusB;
    public static boolean isAudioEnabled;
    private static RecordStore recordStore;
    private static byte[] recordBuffer;

    private static boolean recordLoaded;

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
    private static boolean resumePending;
    private static boolean hidingFlag;
    private static int savedM;

    /**
     * Fixed 426-byte layout shared with the load in syncRecord, and both sides must change
     * together. Bytes 0 to 2 hold counters and 3 to 258 hold thirty-two 8-byte stat rows. Then
     * come teamData at 259, level and scroll at 291 and 292, frameBytesA at 293, flags and bonuses
     * at 325 to 329, and bonusFlags at 330. Last are 16, 16 and 11 shorts from 340, 372 and 404,
     * ending exactly at 426.
     */
    private static void packState() {
        recordBuffer[0] = (byte) moveCount;
        recordBuffer[1] = (byte) animSpeed;
        recordBuffer[2] = (byte) teamCount;
        int i2;
        for (i2 = 0; i2 < 32; i2++)
            System.arraycopy(teamStats[i2], 0, recordBuffer, 3 + (i2 << 3), 8);
        System.arraycopy(teamData, 0, recordBuffer, 259, 32);
        recordBuffer[291] = (byte) currentLevel;
        recordBuffer[292] = (byte) scrollY;
        for (i2 = 0; i2 < 32; i2++)
            recordBuffer[i2 + 293] = frameBytesA[i2];
        if (autoPlay)
            recordBuffer[325] = 1;
        else
            recordBuffer[325] = 0;
        recordBuffer[326] = charWidthByte;
        recordBuffer[327] = (byte) (bidFlag ? 1 : 0);
        recordBuffer[328] = (byte) bonusA2;
        recordBuffer[329] = (byte) bonusB;
        for (i2 = 0; i2 < 10; i2++)
            recordBuffer[i2 + 330] = bonusFlags[i2];
        for (i2 = 0; i2 < 16; i2++) {
            // Shorts are stored low byte first, so 300 becomes 0x2C then 0x01.
            recordBuffer[340 + (i2 << 1)] = (byte) killsPerRow[i2];
            recordBuffer[340 + (i2 << 1) + 1] = (byte) (killsPerRow[i2] >> 8);
        }
        for (i2 = 0; i2 < 16; i2++) {
            recordBuffer[372 + (i2 << 1)] = (byte) altRanks[i2];
            recordBuffer[372 + (i2 << 1) + 1] = (byte) (altRanks[i2] >> 8);
        }
        for (i2 = 0; i2 < 11; i2++) {
            recordBuffer[404 + (i2 << 1)] = (byte) extraRanks[i2];
            recordBuffer[404 + (i2 << 1) + 1] = (byte) (extraRanks[i2] >> 8);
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
                moveCount = recordBuffer[0];
                rowFlags[0] = animSpeed = recordBuffer[1];
                teamCount = recordBuffer[2];
                int i2;
                for (i2 = 0; i2 < 32; i2++)
                    System.arraycopy(recordBuffer,
                            3 + (i2 << 3),
                            teamStats[i2],
                            0,
                            8);
                System.arraycopy(recordBuffer,
                        259,
                        teamData,
                        0,
                        32);
                currentLevel = recordBuffer[291];
                // The stored entry is scaled by 60 000, so an entry of 3 gives 180000.
                levelTimeLimit = levelTimes[currentLevel] * 60 * 1000;
                scrollY = recordBuffer[292];
                for (i2 = 0; i2 < 32; i2++) {
                    frameBytesA[i2] = recordBuffer[i2 + 293];
                }
                autoPlay = recordBuffer[325] == 1;
                charWidthByte = recordBuffer[326];
                bidFlag = recordBuffer[327] == 1;
                bonusA2 = recordBuffer[328];
                bonusB = recordBuffer[329];
                for (i2 = 0; i2 < 10; i2++)
                    bonusFlags[i2] = recordBuffer[i2 + 330];
                for (i2 = 0; i2 < 16; i2++) {
                    // The low byte is masked so it is not sign-extended. The high byte keeps its
                    // sign, so 0xFF 0xFF reads back as -1.
                    killsPerRow[i2] = (short) (recordBuffer[340 + (i2 << 1)] & 0xFF);
                    killsPerRow[i2] |= recordBuffer[340 + (i2 << 1) + 1] << 8;
                }
                for (i2 = 0; i2 < 16; i2++) {
                    altRanks[i2] = (short) (recordBuffer[372 + (i2 << 1)] & 0xFF);
                    altRanks[i2] |= recordBuffer[372 + (i2 << 1) + 1] << 8;
                }
                for (i2 = 0; i2 < 11; i2++) {
                    extraRanks[i2] = (short) (recordBuffer[404 + (i2 << 1)] & 0xFF);
                    extraRanks[i2] |= recordBuffer[404 + (i2 << 1) + 1] << 8;
                }

                // The pair table depends on the teamCount just loaded, so it is rebuilt here.
                if (bannerIndex > 2) {
                    allocGrid();
                    buildPairTable();
                }
                // Loading always resets these to their declared starting values.
                cursorX = 5;
                cursorY2 = 5;
                difficulty2 = 2;
                recordLoaded = true;
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
        } catch (Exception e) {
        }
    }

    private static void allocGrid() {
        // An odd teamCount leaves its last index out of the table.
        pairTable = new byte[teamCount >> 1][teamCount >> 1];
        boardIndexes = new byte[teamCount];
    }

    private static void resetCounts() {
        moveCount = 0;
        int row;
        for (row = 0; row < teamCount; row++) {
            int col;
            for (col = 0; col < 8; col++)
                teamStats[row][col] = 0;
        }
    }

    private static void clearFrameBytes() {
        int i2;
        for (i2 = 0; i2 < teamCount; i2++)
            frameBytesA[i2] = -1;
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

    private static void findPositions() {
        for (int index = 0; index < teamCount << 1; index++)
            cellPairs[index] = -1;
        int lastValue = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < teamCount >> 1; col++) {
                for (int col2 = 0; col2 < teamCount >> 1; col2++) {
                    // Only pairs scheduled for the next round, moveCount + 1, are collected. The
                    // second group's indices are offset by 16.
                    if (pairTable[col][col2] == moveCount + 1) {
                        // Entries are four bytes apart and only the first two are written. With
                        // half pairs per round, the last write lands at 2 * teamCount - 3, inside
                        // the cleared range.
                        cellPairs[lastValue << 2] = (byte) (row == 0 ? col : col + 16);
                        cellPairs[(lastValue << 2) + 1] = (byte) (row == 0 ? col2 : col2 + 16);
                        // rowFlags[0] holds the tracked index and its partner goes into
                        // rowFlags[1]. isAudioEnabled records whether the tracked index was first
                        // in the pair.
                        if (cellPairs[lastValue << 2] == rowFlags[0]) {
                            rowFlags[1] = cellPairs[(lastValue << 2) + 1];
                            isAudioEnabled = true;
                        } else if (cellPairs[(lastValue << 2) + 1] == rowFlags[0]) {
                            rowFlags[1] = cellPairs[lastValue << 2];
                            isAudioEnabled = false;
                        }
                        lastValue++;
                    }
                }
            }
        }
        loadUnitBlock(1,
                frameBytesA[rowFlags[1]],
                0);
    }

    private static void countPieces() {
        charIndex = 0;
        int half = teamCount >> 1;
        for (int row = 0; row < 2; row++) {
            int col = row == 0 ? 0 : 16;
            for (int first = 0; first < half; first++) {
                for (int second = 0; second < half; second++) {
                    if (pairTable[first][second] ==
                            moveCount) {
                        byte result = evaluatePair(first + col,
                                second + col);
                        // evaluatePair must return 1 to 3. A 3 gives the first index 3 points, a 2
                        // gives each index 1 point, and anything else gives the second index 3
                        // points. Column 2 counts 3-point results, column 3 draws and column 4
                        // zero-point results. A 0 would instead increment columns 5 and 1.
                        teamStats[first + col][5 - result]++;
                        teamStats[second + col][result + 1]++;
                        if (result == 3)
                            teamStats[first + col][1] += 3;
                        else if (result ==
                                2) {
                            teamStats[first + col][1]++;
                            teamStats[second + col][1]++;
                        } else
                            teamStats[second + col][1] += 3;
                    }
                }
            }
        }
    }

    /**
     * Ranks each group separately, by column 1 descending and then by the short read at column 5
     * descending. boardIndexes is swapped along with the keys. The second group always starts at
     * index 16, so the teamCount-sized arrays must hold 16 + half entries; teamCount = 32 meets
     * this.
     */
    private static void sortOrder() {
        int half = teamCount >> 1;
        byte[] firstArray = new byte[teamCount];
        short[] secondArray = new short[teamCount];
        int group;
        for (group = 0; group < teamCount; group++) {
            boardIndexes[group] = (byte) group;
            firstArray[group] = teamStats[group][1];
            secondArray[group] = readShort(teamStats[group],
                    5);
        }
        group = 0;
        while (group < 2) {
            int j = group == 0 ? 0 : 16;
            for (int k = j; k < half + (group == 0 ?
                    0 :
                    16); k++) {
                for (int other = k + 1;
                     other < half + (group == 0 ?
                             0 :
                             16);
                     other++) {
                    if (!(firstArray[k] < firstArray[other])) {
                        if (firstArray[k] == firstArray[other] &&
                                secondArray[k] < secondArray[other]) {
                            byte tmp2 = firstArray[k];
                            firstArray[k] = firstArray[other];
                            firstArray[other] = (byte) tmp2;
                            tmp2 = boardIndexes[k];
                            boardIndexes[k] = boardIndexes[other];
                            boardIndexes[other] = (byte) tmp2;
                            short tmpShort = secondArray[k];
                            secondArray[k] = secondArray[other];
                            secondArray[other] = (short) tmpShort;
                        }
                    } else {
                        byte tmp = firstArray[k];
                        firstArray[k] = firstArray[other];
                        firstArray[other] = (byte) tmp;
                        tmp = boardIndexes[k];
                        boardIndexes[k] = boardIndexes[other];
                        boardIndexes[other] = (byte) tmp;
                        short tmpShort = secondArray[k];
                        secondArray[k] = secondArray[other];
                        secondArray[other] = (short) tmpShort;
                    }
                }
            }
            ++group;
        }
        // levelId becomes the ranked position of rowFlags[0] across both groups, so a position in
        // the second group is 16 or more.
        for (group = 0; group < teamCount; group++) {
            if (boardIndexes[group] == rowFlags[0])
                levelId = group;
        }

    }

    /**
     * saveData holds rankCounters at 0 to 281, extraIndex at 282, extraData at 283 to 292,
     * alphaLevel at 293, flags at 294 and 295, and progress fields at 296 to 305. When touchX is
     * 120, bytes 0 to 293 keep their earlier contents. In editMode, bytes 296 to 305 keep theirs,
     * matching the load, which skips them in editMode.
     */
    private static void doPacking() {
        int i;
        if (touchX != 120) {
            for (i = 0; i < 282; i++)
                saveData[i] = rankCounters[i];
            saveData[282] = (byte) extraIndex;
            System.arraycopy(extraData,
                    0,
                    saveData,
                    283,
                    10);
            saveData[293] = (byte) alphaLevel;
        }
        saveData[294] = (byte) (flagAi ? 1 : 0);
        saveData[295] = (byte) (flagAj ? 1 : 0);
        if (editMode)
            return;
        saveData[296] = (byte) scrollY;
        saveData[297] = (byte) currentLevel;
        saveData[298] = (byte) coinMode;
        saveData[299] = (byte) hintCount;
        saveData[300] = (byte) coinCount2;
        saveData[301] = (byte) bonusFlag;
        saveData[302] = (byte) bonusLevel;
        saveData[303] = (byte) gameMode2;
        saveData[304] = (byte) (dirtyFlag ? 1 : 0);
        saveData[305] = (byte) (debugMode ? 1 : 0);
    }

    public static void saveGame(boolean pSave) {
        try {
            // The save branch writes record 1 directly. A record is created only by the load
            // branch when the store is empty, and it holds the current state.
            if (pSave) {
                recordStore = RecordStore.openRecordStore("game_sav",
                        true);
                doPacking();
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
                extraIndex = saveData[282];
                System.arraycopy(saveData,
                        283,
                        extraData,
                        0,
                        10);
                alphaLevel = saveData[293];
                flagAi = saveData[294] == 1;
                flagAj = saveData[295] == 1;
                if (!editMode) {
                    scrollY = saveData[296];
                    currentLevel = saveData[297];
                    coinMode = saveData[298];
                    hintCount = saveData[299];
                    coinCount2 = saveData[300];
                    bonusFlag = saveData[301];
                    bonusLevel = saveData[302];
                    gameMode2 = saveData[303];
                    dirtyFlag = saveData[304] == 1;
                    debugMode = saveData[305] == 1;
                }
            } else {
                doPacking();
                recordStore.addRecord(saveData,
                        0,
                        saveData.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * extraData holds one two-byte entry per bannerIndex, so with 10 bytes bannerIndex must stay
     * within 0 to 4. Index 1 unlocks nothing, and the result is saved at once.
     */
    private static void advanceStage() {
        int pos = bannerIndex;
        extraData[pos << 1] = 1;
        extraData[(pos << 1) + 1] = frameBytesA[rowFlags[0]];
        extraIndex = pos;
        switch (bannerIndex) {
            case 0:
                markUnlocked(3);
                break;
            case 2:
                markUnlocked(4);
                break;
            case 3:
                markUnlocked(5);
                break;
            case 4:
                markUnlocked(6);
                break;
            default:
                break;
        }
        saveGame(true);
    }

    protected final void hideNotify() {
        hidingFlag = true;
        savedM = bonusLevel;
        resetState();
        gameRunning = true;
        try {
            // Blocks the thread delivering hideNotify for one second before stopping the track.
            Thread.sleep(1000L);
            stopTrack();
        } catch (Exception e) {
        }
        isSaveLocked = true;
        heldMask = 0;
        isLoadLocked = gameState ==
                2 &&
                state ==
                        50;
        // isLoadLocked is true exactly when gameState is 2 and state is 50, so the switch into
        // edit mode runs only for gameState 4.
        if (gameState == 4 ||
                gameState == 2 &&
                        state ==
                                50) {
            if (isLoadLocked)
                ;
            else {
                setState(2);
                changeState(3);
                editMode = true;
            }
        }
        if (gameState != 1)
            flagAi = isLoaded;
        System.gc();
    }

    protected final void showNotify() {
        bonusLevel = savedM;
        // currentLevel and scrollY come from dayCount and lastRowB, overriding whatever a load put
        // there.
        currentLevel = dayCount;
        scrollY = lastRowB;
        isSaveLocked = false;
        if (gameState == 2 && state == 101) {
            cellX = 0;
        }
        backgroundDrawn = true;
        if ((gameState == 5 ||
                gameState == 10) &&
                !isFlagH)
            dirtyMenu = true;
        if (gameState == 1 ||
                state == 124 &&
                        enemyCount ==
                                101)
            cellY = 1;
        if (gameState == 2 &&
                (state ==
                        124 ||
                        state ==
                                139 ||
                        state ==
                                53) &&
                cellY ==
                        0)
            cellY = 1;
        // These checks run in order, so a later match wins. gameState 9 or state 3 leaves cellY at
        // 0 even after an earlier rule set it to 1.
        if (gameState == 9)
            cellY = 0;
        if (state == 3) {
            cellY = 0;
            dragY = 0;
        }
        active = true;

        dirty = true;
        busy2 = false;
        resetState();
        System.gc();
        if (GameState.screenId == 11 ||
                GameState.screenId == 13 ||
                GameState.screenId == 19 ||
                GameState.screenId == 20 ||
                GameState.screenId == 12)
            resumePending = true;
    }

}
