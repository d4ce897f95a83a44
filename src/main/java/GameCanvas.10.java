import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
implements Runnable {
    private static int animTick2;
    private static int difficulty2 = 2;
    public static int cursorX = 5;
    public static int cursorY2 = 5;
    public static String[] menuLabels = new String[2];
    public static int frameCount = 0;
    private static boolean backgroundDrawn = false;
    private static int[] tempPixels;
    private static int gravityStep = 5;
    private static int panelWidth = 144;
    private static int[] colorBars;
    private static int[] keyBuffer;
    public static int cursor;
    public static final int canvasSize;
    public static int menuIndex;
    public static int menuCount;
    public static long lastTime;
    public static long elapsedMillis;
    private static boolean isPaused2;
    private static Graphics graphics;
    private static int[] lineBuffer;
    static boolean audioReady;
    private static int[][] gridCells;
    private static int[] pixelBuffer;
    private static byte[][] cellGrid;
    private static byte[][] cellGridSaved;
    private static byte[][] cellGridInitial;
    private static int cursorRow;
    private static int cursorCol;
    private static int cameraX2;
    private static int cameraY2;
    private static int colMin;
    private static int colMax;
    private static boolean dirty3;
    public static int screenState;
    private static int enemyCount;
    public static int nextState;
    private static int dragY;
    private static Image backgroundImage;
    private static Sprite cursorSprite;
    private static Sprite buttonB;
    private static Sprite bossSprite;
    private static Graphics backBuffer;
    public static int fontSize;
    private static int pendingX;
    private static int cursorY;
    private static int bottomY;
    private static boolean handleKeys;
    private static boolean isFlagH;
    private static boolean dirtyMenu;
    private static boolean hasSaved;
    public static int animTick;
    private static int bannerTick;
    private static boolean confirmPending2;
    private static int[] achievements;
    private static int gold;
    private static boolean hasPendingInput;
    private static byte[] compressedData;
    private static boolean flagU;
    private static boolean frameDirty;
    private static int cellX;
    private static int cellY;
    private static int cellWidth;
    private static int cellHeight;
    private static int dropTimer;
    private static int currentLevel;
    private static int entityHeight;
    private static int[] iconIndices;
    private static int damageValue;
    static boolean bossActive;
    private static int bulletY;
    private static int bulletAngle;
    private static int bulletLife;
    public static int levelNumber;
    static int bonusLevel;
    private static StringBuffer textBuffer;
    private static byte[] glyphHeights;
    public static int bestTime;
    public static int bestScore;
    public static boolean isAutoFire;
    public static int gameMode;
    public static short[][] scoreTable;
    private static int entryCount;
    private static byte[] dictBytes;
    private static String[] hintMessages;
    private static byte[] iconBytes;
    private static String serverUrl;
    public static int audioIndex;
    public static int scrollY;
    private static byte[] levelTimes;
    private static boolean canSaveA;
    private static boolean canSaveB;
    private static byte[] boardTiles;
    private static short[] killsPerRow;
    private static short[] altRanks;
    private static short[] extraRanks;
    private static byte bonusA;
    private static byte bonusB2;
    private static int moveCount;
    private static int animLoops;
    private static int animSpeed;
    private static boolean autoPlay;
    public static int difficulty;
    private static boolean isCursorVisible;
    private static boolean flagAv;
    private static int enemyCount2;
    private static int freeCount;
    private static int bannerIndex;
    private static boolean bidFlag;
    private static int bonusA2;
    private static int bonusB;
    private static int unlockMask;
    public static boolean isAudioEnabled;
    private static boolean flagAx;
    private static int levelId;
    public static int alphaLevel;

    /**
     * Switches screenState to n. Most setup is keyed on the incoming n, while the bottomY,
     * resetAnimation and cursor-default steps still read the outgoing state. The order of those
     * steps matters.
     */
    public static void changeState(int n) {
        int n2;
        int n3;
        int n4;
        // On the first entry to 103, cellGrid is deep-copied row by row, because rows may differ
        // in length. Every later entry restores from that copy, so edits made inside state 103 do
        // not carry over. The restore assumes cellGrid still has the same row lengths as the
        // snapshot.
        if (n == 103) {
            if (cellGridSaved == null) {
                cellGridSaved = new byte[cellGrid.length][];
                n4 = 0;
                while (n4 < cellGrid.length) {
                    cellGridSaved[n4] = new byte[cellGrid[n4].length];
                    n3 = 0;
                    while (n3 < cellGrid[n4].length) {
                        cellGridSaved[n4][n3] = cellGrid[n4][n3];
                        ++n3;
                    }
                    ++n4;
                }
            } else {
                n4 = 0;
                while (n4 < cellGrid.length) {
                    n3 = 0;
                    while (n3 < cellGrid[n4].length) {
                        cellGrid[n4][n3] = cellGridSaved[n4][n3];
                        ++n3;
                    }
                    ++n4;
                }
            }
            // Replaces the grid with cellGridInitial. Columns past each initial row's length are
            // set to -1, which the scans below treat as empty cells.
            if (bannerIndex == 0 && difficulty == 1) {
                n4 = 0;
                while (n4 < cellGridInitial.length) {
                    n3 = 0;
                    while (n3 < cellGridInitial[n4].length) {
                        cellGrid[n4][n3] = cellGridInitial[n4][n3];
                        ++n3;
                    }
                    ++n4;
                }
                n4 = 0;
                while (n4 < cellGrid.length) {
                    n3 = cellGridInitial[n4].length;
                    while (n3 < cellGrid[n4].length) {
                        cellGrid[n4][n3] = -1;
                        ++n3;
                    }
                    ++n4;
                }
            }
        }
        // screenState still holds the outgoing state here, so bottomY depends on the state being
        // left.
        bottomY = screenState == 232 ? 155 : 171;
        if (screenState != 3 && n != 3) {
            GameCanvas.resetAnimation();
        }
        if (screenState == 103) {
            handleKeys = false;
            cursorX = 5;
            cursorY2 = 5;
            difficulty2 = 2;
        }
        // Keeps the outgoing state so the state-129 branch at the end can test where it came from.
        enemyCount = screenState;
        screenState = n;
        backgroundDrawn = true;
        cellWidth = 0;
        cellX = 0;
        cellY = 0;
        cellHeight = 0;
        pendingX = 0;
        cursorY = 113;
        bannerTick = 0;
        dropTimer = 0;
        if (screenState != 103) {
            hintMessages = null;
        }
        if (n == 103) {
            if (difficulty != 0) {
                freeCount = 0;
                n4 = 0;
                while (n4 < boardTiles.length) {
                    boardTiles[n4] = -1;
                    animSpeed = -2;
                    ++n4;
                }
            }
            isCursorVisible = false;
            // Each bannerIndex fixes the column window. With difficulty 0 or an unlisted
            // bannerIndex, cursorCol keeps its previous value.
            if (difficulty == 0) {
                colMax = 31;
            } else if (bannerIndex == 2 || bannerIndex == 4) {
                cursorCol = 16;
                colMax = 31;
            } else if (bannerIndex == 0) {
                cursorCol = 0;
                colMax = 7;
            } else if (bannerIndex == 3) {
                cursorCol = 0;
                colMax = 15;
            } else if (bannerIndex == 1) {
                cursorCol = 0;
                colMax = 7;
            }
            // colMin follows cursorCol, except when bannerIndex is -1, where the window starts at
            // column 0.
            if (bannerIndex != -1) {
                cameraX2 = cursorCol;
                colMin = cursorCol;
            } else {
                cameraX2 = cursorCol;
                colMin = 0;
            }
            entityHeight = 0;
            iconIndices[0] = cellGrid[cursorRow][cursorCol];
            iconIndices[1] = 2;
            GameCanvas.loadUnitBlock(entityHeight, iconIndices[0], 0);
            GameCanvas.loadUnitBlock(1, iconIndices[1], 0);
            if (dirty3) {
                // pick two random occupied cells of one 8-column block until both pass the checks
                do {
                    // The loop keeps drawing until both picked units report at least 70 percent on
                    // both stats and neither is unlocked. A block with no qualifying pair keeps it
                    // drawing.
                    colMax = 31;
                    // colMax / 8 is 3, so the shift gives a block start that is a multiple of 8.
                    // For example, 2 << 3 = 16.
                    cameraX2 = GameCanvas.randomRange(0, colMax / 8) << 3;
                    // Eight columns times four rows gives at most 32 entries, so cells cannot
                    // overflow. cellGrid needs at least 4 rows and cameraX2 + 8 columns.
                    int[][] cells = new int[32][2];
                    int count = 0;
                    for (int col = 0; col < 8; ++col) {
                        for (int row = 0; row < 4; ++row) {
                            if (cellGrid[row][col + cameraX2] != -1) {
                                cells[count][0] = row;
                                cells[count][1] = col + cameraX2;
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
                    GameCanvas.loadUnitBlock(0, iconIndices[0], 0);
                    GameCanvas.loadUnitBlock(1, iconIndices[1], 1);
                    animTick2 = 1;
                    // If both loaded icon bytes match, the second is reloaded with variant 0 and
                    // animTick2 drops back to 0.
                    if (iconBytes[0] == iconBytes[1]) {
                        animTick2 = 0;
                        GameCanvas.loadUnitBlock(1, iconIndices[1], 0);
                    }
                    cameraY2 = 0;
                    entityHeight = 1;
                } while (GameCanvas.getStatPercent(0) < 70 || GameCanvas.getStatPercent(1) < 70 || GameCanvas.isUnlocked(iconIndices[0]) || GameCanvas.isUnlocked(iconIndices[1]));
            }
        } else if (n == 124 || n == 53) {
            cellY = 1;
        } else if (n == 112) {
            try {
                // Deletes the save store for this banner slot. Any failure, including a store that
                // does not exist, is ignored.
                RecordStore.deleteRecordStore(new StringBuffer().append("cl_sav").append(bannerIndex).toString());
            }
            catch (Exception exception) {}
        } else if (n == 106) {
            // Screen height 176, minus the first glyph's height, minus 9. With a 12-pixel glyph
            // this gives 155.
            cursorY = 176 - glyphHeights[0] - 9;
            if (levelNumber != 1) {
                int count = entryCount;
                n4 = 0;
                while (n4 < count) {
                    // Each entry is 6 bytes. It counts only when byte 0 equals byte 2 and both
                    // unit indexes (bytes 1 and 5) are below 11, the per-side unit count. Byte 0
                    // of 0 credits the player seat; anything else credits the opponent. A byte 5
                    // of -1 or 0 records no assist.
                    if (dictBytes[n4 * 6] == dictBytes[n4 * 6 + 2] && dictBytes[n4 * 6 + 1] < 11 && dictBytes[n4 * 6 + 5] < 11) {
                        if (dictBytes[n4 * 6] == 0) {
                            if (difficulty != 0) {
                                ++bonusA;
                                killsPerRow[dictBytes[n4 * 6 + 1]]++;
                                if (dictBytes[n4 * 6 + 5] != -1 && dictBytes[n4 * 6 + 5] != 0) {
                                    altRanks[dictBytes[n4 * 6 + 5]]++;
                                }
                            }
                            GameState.playerSeat.units[dictBytes[n4 * 6 + 1]].hits++;
                            if (dictBytes[n4 * 6 + 5] != -1 && dictBytes[n4 * 6 + 5] != 0) {
                                GameState.playerSeat.units[dictBytes[n4 * 6 + 5]].assists++;
                            }
                        } else {
                            if (difficulty != 0) {
                                ++bonusB2;
                            }
                            GameState.opponentSeat.units[dictBytes[n4 * 6 + 1]].hits++;
                            if (dictBytes[n4 * 6 + 5] != -1 && dictBytes[n4 * 6 + 5] != 0) {
                                GameState.opponentSeat.units[dictBytes[n4 * 6 + 5]].assists++;
                            }
                        }
                    }
                    ++n4;
                }
                n4 = 0;
                while (n4 < 2) {
                    n2 = 0;
                    while (n2 < 11) {
                        GameState gameState = n4 == 0 ? GameState.playerSeat : GameState.opponentSeat;
                        // half must be nonzero, or the divisions below throw ArithmeticException.
                        int half = levelTimes[currentLevel] / 2;
                        // The final term is +1 for the winning side, -1 for the losing side and 0
                        // on a draw.
                        gameState.units[n2].rank = 6 + 0 / (half * 3) + gameState.units[n2].strength / (half * 3) + gameState.units[n2].agility / (half << 2)
                                + gameState.units[n2].wisdom / (half << 1) + (gameState.units[n2].hits + 1) / 2 + (gameState.units[n2].assists + 1) / 2
                                + (gameState == GameState.playerSeat ? 1 : -1) * (GameState.playerSeat.score > GameState.opponentSeat.score ? 1 : (GameState.playerSeat.score < GameState.opponentSeat.score ? -1 : 0));
                        // Rank is clamped to the range 3..10.
                        if (gameState.units[n2].rank < 3) {
                            gameState.units[n2].rank = 3;
                        } else if (gameState.units[n2].rank > 10) {
                            gameState.units[n2].rank = 10;
                        }
                        if (difficulty != 0 && n4 == 0) {
                            // Running average of rank times 100 over moveCount earlier samples.
                            // For example, rank 7 with a previous value of 600 and moveCount 3
                            // gives (700 + 1800) / 4 = 625.
                            extraRanks[n2] = (short) ((gameState.units[n2].rank * 100 + extraRanks[n2] * moveCount) / (moveCount + 1));
                        }
                        ++n2;
                    }
                    ++n4;
                }
                enemyCount2 = 6 + (GameState.playerSeat.score > GameState.opponentSeat.score ? 1 : (GameState.playerSeat.score < GameState.opponentSeat.score ? -1 : 0));
            }
        } else if (n == 114 || n == 126) {
            // Saving is skipped only when moveCount is 7 and bannerIndex is 2 or less.
            if (n == 114 && (moveCount != 7 || bannerIndex > 2)) {
                GameCanvas.syncRecord(true, new StringBuffer().append("cl_sav").append(bannerIndex).toString());
            }
            if (difficulty == 1) {
                cellY = animSpeed >> 2;
            } else {
                // For example, animSpeed 37 gives cellY 37 >> 4 = 2 and cellHeight 37 % 16 = 5.
                cellY = animSpeed >> 4;
                cellHeight = (moveCount == 0 ? animSpeed : levelId) % 16;
            }
            GameCanvas.buildMenu();
            animLoops = 0;
        } else if (n == 101) {
            backgroundImage = null;
            cellY = 0;
            bossActive = false;
            difficulty = 0;
            bannerIndex = -1;
            GameState.currentSide = 0;
            GameState.opponentSide = 1;
        } else if (n == 137) {
            backgroundImage = null;
            cellY = 0;
            bossActive = false;
            difficulty = 0;
            GameState.currentSide = 0;
            GameState.opponentSide = 1;
        } else if (n == 130) {
            animTick = 0;
        } else if (n == 104 && difficulty != 0) {
            animTick2 = 0;
            GameCanvas.loadUnitBlock(0, boardTiles[iconIndices[0]], animTick2 / 2);
            GameCanvas.loadUnitBlock(1, boardTiles[iconIndices[1]], animTick2 % 2);
            if (iconBytes[0] == iconBytes[1]) {
                animTick2 = 1;
                GameCanvas.loadUnitBlock(1, boardTiles[iconIndices[1]], 1);
            }
        } else if (n == 102 || n == 120) {
            GameCanvas.saveGame(false);
        } else if (n == 110) {
            autoPlay = false;
            GameCanvas.syncRecord(false, new StringBuffer().append("cl_sav").append(bannerIndex).toString());
            if (flagAx && moveCount >= 0) {
                cellY = 1;
            }
        } else if (n == 113) {
            // Shifts unlockMask left while keeping it to 9 bits. For example, 0x100 becomes 0x200,
            // which the mask turns into 0.
            unlockMask <<= 1;
            unlockMask &= 0x1FF;
        } else if (n == 3) {
            dragY = 0;
            cellY = 0;
            Sprite.images[1] = 10;
            cursorSprite.reset();
            buttonB.reset();
            bossSprite.reset();
        } else if (n == 129 && difficulty == 2) {
            backgroundImage = null;
        } else if (n == 232 && GameCanvas.allSlotsFilled()) {
            GameCanvas.markUnlocked(7);
        }
        if (n == 139) {
            cellY = 1;
        }
        // Player unit states are cleared on entering 129 unless the previous state was 2012.
        if (n == 129 && enemyCount != 2012) {
            n4 = 0;
            while (n4 < 11) {
                GameState.playerSeat.units[n4].state = 0;
                ++n4;
            }
        }
        if (n == 123) {
            n4 = 0;
            while (n4 < 11) {
                GameState.playerSeat.units[n4].state = 0;
                ++n4;
            }
        }
    }

    /**
     * Redraws the second icon from the current 8-column block, using only occupied cells that are
     * not unlocked. A draw that lands on the same value as the cursor cell steps once to the next
     * entry. With fewer than two candidates, nothing changes.
     */
    private static void pickSecondCell() {
        if (dirty3) {
            int[][] cells = new int[32][2];
            int count = 0;
            for (int col = 0; col < 8; ++col) {
                for (int row = 0; row < 4; ++row) {
                    if (cellGrid[row][col + cameraX2] != -1 && !GameCanvas.isUnlocked(cellGrid[row][col + cameraX2])) {
                        cells[count][0] = row;
                        cells[count][1] = col + cameraX2;
                        ++count;
                    }
                }
            }
            if (count > 1) {
                int n = GameCanvas.randomRange(0, count - 1);
                if (cellGrid[cells[n][0]][cells[n][1]] == cellGrid[cursorRow][cursorCol]) {
                    n = (n + 1) % count;
                }
                iconIndices[1] = cellGrid[cells[n][0]][cells[n][1]];
                GameCanvas.loadUnitBlock(1, cellGrid[cells[n][0]][cells[n][1]], 1);
                iconIndices[1] = cellGrid[cells[n][0]][cells[n][1]];
            }
        }
    }

    /**
     * True when any of the 11 player units is in state 2.
     */
    private static boolean hasFinishedUnit() {
        int n = 0;
        while (n < 11) {
            if (GameState.playerSeat.units[n].state == 2) {
                return true;
            }
            ++n;
        }
        return false;
    }

    private static boolean isValidPair(int n, int n2) {
        if (n == 8 && n == 6 && n == 31 || n2 == 8 && n2 == 6 && n2 == 31) {
            return false;
        }
        return true;
    }

    /**
     * Puts both seats back to a fresh match. gameMode 3 moves the player to seat index 1.
     * isAudioEnabled decides which side moves first.
     */
    private static void resetBoardState() {
        GameState.playerSeat.seatIndex = 0;
        GameState.opponentSeat.seatIndex = 1;
        if (gameMode == 3) {
            GameState.playerSeat.seatIndex = 1;
        } else if (gameMode == 2) {
            GameState.playerSeat.pickX = bulletY;
            GameState.playerSeat.pickY = bulletAngle;
        }
        GameState.playerSide = GameState.currentSide = isAudioEnabled ? 0 : 1;
        GameState.opponentSide = 1 - GameState.currentSide;
        GameState.playerSeat.turnActive = isAudioEnabled;
        GameState.opponentSeat.turnActive = !isAudioEnabled;
        GameState.gameOver = false;
        GameState.moveNumber = 0;
        int n = 0;
        while (n < 12) {
            scoreTable[0][n] = 0;
            scoreTable[1][n] = 0;
            ++n;
        }
        // The previous leg's scores are kept in bonusA2 and bonusB before zeroing. canAdvance and
        // isPlayerAhead compare against them when bidFlag is set.
        bonusA2 = GameState.playerSeat.score;
        bonusB = GameState.opponentSeat.score;
        GameState.playerSeat.score = 0;
        GameState.opponentSeat.score = 0;
        entryCount = 0;
        GameState.snapshot = null;
        GameState.lastMove = null;
        Unit.queue = null;
        Unit.pending[0] = null;
        Unit.pending[1] = null;
        Unit.flags[0] = false;
        Unit.flags[1] = false;
        GameState.focusIndex = -1;
        n = 0;
        while (n < 2) {
            int n2 = 0;
            while (n2 < 11) {
                GameState.seats[n].units[n2].clear();
                GameState.seats[n].units[n2].reset();
                GameState.seats[n].units[n2].idleTime = 0;
                ++n2;
            }
            ++n;
        }
    }

    /**
     * Resets the board, then places the camera and units according to gameMode and bossActive. A
     * boss match then overrides the level to 99 with the player to move.
     */
    private static void startGame() {
        GameCanvas.resetBoardState();
        GameState.paused = false;
        // A smaller fontSize gets the longer start delay, -2 instead of -1.
        GameState.startDelay = fontSize < 2 ? -2 : -1;
        if (gameMode == 4) {
            Actor.setFrame(83968, 0);
            GameCanvas.updateCamera(true);
            GameState.endCounter = 0;
        } else {
            if (gameMode != 2 && gameMode != 6) {
                GameState.reset();
                GameState.endCounter = -1;
                GameState.lastEvent = -1;
                if (dirty3) {
                    GameState.applyView(2, GameState.playerSide, 0, 1536);
                } else if (!bossActive) {
                    Actor.setFrame(0, 0);
                    GameCanvas.setScrollTarget(true, 475, 80, 0, -1);
                    GameCanvas.updateCamera(true);
                    GameCanvas.loadMap(0, 2);
                    GameState.applyView(11, GameState.playerSide, 0, 1536);
                    Actor.setFrame(0, 0);
                } else {
                    GameState.animating = false;
                    GameState.frameStep = 0;
                    GameCanvas.toScreenCoords(103936, 0, 0);
                    GameCanvas.setScrollTarget(true, menuIndex, menuCount, 0, -1);
                    GameCanvas.updateCamera(true);
                }
                // Both sides' 11 units get their side colours and cooldown 4, and start inactive.
                for (int i = 0; i < 11; ++i) {
                    Unit unit = isAudioEnabled ? GameState.playerSeat.units[i] : GameState.opponentSeat.units[i];
                    ((Actor) unit).color = -153088;
                    ((Actor) unit).altColor = -86016;
                    unit.cooldown = 4;
                    unit.update(true);
                    unit.active = false;
                    Unit other = isAudioEnabled ? GameState.opponentSeat.units[i] : GameState.playerSeat.units[i];
                    ((Actor) other).color = -155648;
                    ((Actor) other).altColor = -86016;
                    other.cooldown = 4;
                    other.update(true);
                    other.active = false;
                }
            } else {
                GameState.applyView(2, GameState.playerSide, 0, 0);
            }
            // advanceLevel runs from level 0, so the first call moves play into the opening level.
            levelNumber = 0;
            GameCanvas.advanceLevel();
            if (gameMode == 2) {
                // Blanks the 176x16 strip along the top of the screen.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 16);
            }
        }
        if (bossActive) {
            levelNumber = 99;
            GameState.phase = 0;
            GameState.playerSide = 0;
            GameState.playerSeat.turnActive = true;
            GameState.opponentSeat.turnActive = false;
            Actor.setFrame(103936, 256);
            GameCanvas.updateCamera(true);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 16);
            GameState.applyView(8, GameState.playerSide, 103680, 256);
        }
        bestTime = 0;
        bestScore = 0;
        isAutoFire = false;
    }

    /**
     * Ends a round by setting state 5, rerolling all 16 cells and resetting unit states, then
     * builds the result message when the player wins in gameMode 0.
     */
    public static void tickRound() {
        GameCanvas.setState(5);
        isPaused2 = true;
        Unit.timeStamp = 0L;
        Unit.tick = 0;
        if (difficulty == 1 || difficulty == 2) {
            int n = 0;
            while (n < 5) {
                compressedData[n] = 0;
                ++n;
            }
        }
        int n = 0;
        while (n < 16) {
            GameCanvas.rollCellKind(0, n);
            if (n < 11) {
                if (difficulty != 1 && difficulty != 2) {
                    Unit unit = GameState.playerSeat.units[n];
                    GameState.opponentSeat.units[n].state = 0;
                    unit.state = 0;
                } else {
                    // In difficulty 1 and 2, player units in state 2 keep that state, so
                    // hasFinishedUnit can still find them afterwards.
                    if (GameState.playerSeat.units[n].state == 1) {
                        GameState.playerSeat.units[n].state = 0;
                    }
                    GameState.opponentSeat.units[n].state = 0;
                }
                GameState.playerSeat.units[n].clear();
                GameState.opponentSeat.units[n].clear();
            }
            ++n;
        }
        // Goal difference from the player's side. A difference of 3 or more also unlocks entry 2.
        int n3 = GameState.playerSeat.score - GameState.opponentSeat.score;
        if (frameDirty && n3 > 0 && gameMode == 0) {
            if (n3 >= 3) {
                serverUrl = GameCanvas.getString(653);
                GameCanvas.markUnlocked(2);
            } else if (n3 >= 1) {
                serverUrl = GameCanvas.getString(652);
            }
            if (!bossActive) {
                // bulletLife counts consecutive qualifying wins. Every fifth one appends message
                // 654, joined with "^^" when the text is not empty. Any other result resets the
                // count.
                if (++bulletLife >= 5) {
                    bulletLife = 0;
                    if (serverUrl.length() > 0) {
                        serverUrl = new StringBuffer().append(serverUrl).append("^^").toString();
                    }
                    serverUrl = new StringBuffer().append(serverUrl).append(GameCanvas.getString(654)).toString();
                }
                if (scrollY == 5) {
                    GameCanvas.markUnlocked(0);
                }
            }
        } else {
            bulletLife = 0;
        }
    }

    /**
     * Does nothing during a boss match, once entry 7 is set, or when the entry is already set.
     * Each new entry is stored at once through syncAchievements.
     */
    private static void markUnlocked(int n) {
        if (bossActive) {
            return;
        }
        if (achievements[7] == 1 || achievements[n] == 1) {
            return;
        }
        achievements[n] = 1;
        int n2 = 0;
        int n3 = 0;
        while (n3 < 8) {
            if (achievements[n3] == 1) {
                ++n2;
            }
            ++n3;
        }
        if (n2 == 8) {
            achievements[7] = 1;
        }
        GameCanvas.syncAchievements(true);
    }

    /**
     * Levels 2 and 4 may finish when the slot flag is off, when the scores differ without bidFlag,
     * or, with bidFlag, when the scores are not an exact mirror of the stored first leg. Levels 99
     * and 100 always finish; every other level never does.
     */
    public static boolean canAdvance() {
        boolean bl = false;
        if (levelNumber == 2) {
            bl = !canSaveA || GameState.playerSeat.score != GameState.opponentSeat.score && !bidFlag || bidFlag && (GameState.opponentSeat.score != bonusA2 || GameState.playerSeat.score != bonusB);
        } else if (levelNumber == 4) {
            bl = !canSaveB || GameState.playerSeat.score != GameState.opponentSeat.score && !bidFlag || bidFlag && (GameState.opponentSeat.score != bonusA2 || GameState.playerSeat.score != bonusB);
        } else if (levelNumber == 99) {
            bl = true;
        } else if (levelNumber == 100) {
            bl = true;
        }
        return bl;
    }

    public static void advanceFrame() {
        if (canAdvance()) {
            hasPendingInput = true;
            // The column-4 value checked belongs to the player's side, chosen by isAudioEnabled.
            // It is skipped in state 139.
            if (isAudioEnabled ? scoreTable[GameState.currentSide][4] <= 0 && screenState != 139 : scoreTable[GameState.opponentSide][4] <= 0 && screenState != 139) {
                GameCanvas.markUnlocked(1);
            }
            if (difficulty == 1 || difficulty == 2 || difficulty == 0 && !bossActive && gameMode == 0) {
                if (GameState.playerSeat.score > GameState.opponentSeat.score) {
                    // The gold reward is 200 for a win, 100 for a draw and 50 for a loss.
                    damageValue = 200;
                }
                if (GameState.playerSeat.score == GameState.opponentSeat.score) {
                    damageValue = 100;
                }
                if (GameState.playerSeat.score < GameState.opponentSeat.score) {
                    damageValue = 50;
                }
                gold += damageValue;
                GameCanvas.syncCash(true);
                GameCanvas.syncRedCards(true, difficulty, bannerIndex);
            }
            if (screenState != 139) {
                GameCanvas.tickRound();
            }
            nextState = 106;
            // alphaLevel is capped at 255.
            if (alphaLevel < 255) {
                ++alphaLevel;
            }
        } else if (levelNumber == 4) {
            levelNumber = 99;
            GameState.phase = 0;
            GameState.animating = false;
            GameState.playerSide = 0;
            GameState.playerSeat.turnActive = true;
            GameState.opponentSeat.turnActive = false;
            GameState.applyView(8, GameState.playerSide, 103680, 256);
        } else if (levelNumber == 1) {
            GameCanvas.changeState(106);
            flagAv = false;
            GameCanvas.setState(2);
        } else {
            // Otherwise sides and turns swap and the next level starts.
            GameState.playerSide = 1 - GameState.playerSide;
            GameState.playerSeat.turnActive = !GameState.playerSeat.turnActive;
            GameState.opponentSeat.turnActive = !GameState.opponentSeat.turnActive;
            GameState.applyView(2, GameState.playerSide, 0, 0);
            GameCanvas.advanceLevel();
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
        if (levelNumber == 99) {
            return bidFlag ? GameState.playerSeat.score + bonusA2 > GameState.opponentSeat.score + bonusB : GameState.playerSeat.score > GameState.opponentSeat.score;
        }
        // With bidFlag, scores are compared as two-leg sums. A tie on the sum is broken by
        // comparing one stored first-leg score with one current score, chosen by isAudioEnabled.
        // For example, a 2-1 first leg and a 1-2 second leg tie at 3-3; with isAudioEnabled this
        // compares bonusA2 = 2 against 2, so the player is not ahead.
        return !bidFlag && GameState.playerSeat.score > GameState.opponentSeat.score || bidFlag && (GameState.playerSeat.score + bonusA2 > GameState.opponentSeat.score + bonusB || GameState.playerSeat.score + bonusA2 == GameState.opponentSeat.score + bonusB && (isAudioEnabled && bonusA2 > GameState.opponentSeat.score || !isAudioEnabled && GameState.playerSeat.score > bonusB));
    }

}
