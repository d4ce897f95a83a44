import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int initialCount = 5;
    public static String[] headings = new String[2];
    private static int textPosition = 145;
    private static int hometownIndex = 2;
    public static int frameCounter = 0;
    private static int selectedTown = 2;
    private static int jumpVelocity = 5;
    private static int gravityAccel = 5;
    private static int minVelocity = -5;
    private static int maxVelocity = -3;
    private static int scrollPosition;
    public static final int MAX_RESOURCES;
    // Graphics drawing context
    private static Graphics gfx;
    private static byte[] resourceData;
    // Four rows of team ids, one column per tile
    private static byte[][] jobGridPositions;
    private static int tileStartX;
    private static int tileEndX;
    // Current screen state
    public static int currentState;
    private static GameSprite cardCursor;
    public static byte[] configData;
    private static int helpIndex;
    // Frame tick, also drives the blinking of the selected entry
    private static int tickCount;
    // Selected group
    private static int cellY;
    private static int cellWidth;
    // First visible row of a scrolled list
    private static int listTop;
    private static int[] playerTeam;
    private static short lastScore;
    private static StringBuffer textBuffer;
    private static byte[] charEmotions;
    // Team names
    private static String[] personalInfoTypes;
    // Eight bytes of stats per board entry
    private static byte[][] cardData;
    // Bracket slots holding board indices
    private static byte[] frameBuffer;
    private static short[] taskOffsetPositions;
    // Team id on each board slot, -1 when empty
    private static byte[] boardTiles;
    private static byte[] bonusFlags;
    // Three ranking tables of {value, (row << 8) | column}
    private static short[][][] gridPositions;
    private static short[] equipmentItemData;
    private static short[] inventoryItemData;
    private static short[] extraOffset;
    private static int moveCount;
    private static int rankingPage;
    // Selected board slot
    private static int animSpeed;
    private static int boardSize;
    public static int gameType;
    private static boolean swapMode;
    private static int freeCount;
    private static int bracketView;
    private static int bannerIndex;
    // One bit per lockable team (ids 43 to 51)
    private static int lockFlags;
    private static final byte[] defaultTiles;
    private static RecordStore lockStore;

    private static void resetElementLocations() {
        moveCount = 0;
        for (int i = 0; i < cardData.length; i++) {
            for (int j = 0; j < 8; j++) {
                cardData[i][j] = 0;
            }
        }

        // Every bracket slot starts empty at -1. Slots 0 to 15 hold the first round, and the later
        // rounds start at 16, 24 and 28.
        for (int i = 0; i < frameBuffer.length; i++) {
            frameBuffer[i] = -1;

        }
    }

    /**
     * With swapMode, s and d are both slots and their teams trade places. Otherwise s is a team id
     * that moves into slot d, and its old slot is left empty.
     */
    private static void swapElementLocations(byte s, byte d) {
        byte t = boardTiles[d];
        if (swapMode) {
            if (boardTiles[d] == -1 && boardTiles[s] == -1) {
                return;
            }
            boardTiles[d] = boardTiles[s];
            boardTiles[s] = (byte) t;
            if (boardTiles[s] != -1) {
                cardData[s][0] = charEmotions[boardTiles[s]];
            }
            // The selected slot follows its team to the other slot.
            if (animSpeed == s || animSpeed == d) {
                animSpeed = animSpeed == s ? d : s;

            }
        } else {
            for (int i = 0; i < boardSize; i++) {
                if (boardTiles[i] == (byte) (s)) {
                    boardTiles[i] = -1;
                    // This marks the team as already on the board, so the empty-slot increment
                    // below is skipped.
                    t = 0;
                    if (i == animSpeed) {
                        animSpeed = d;
                    }
                    // freeCount drops when a placed team lands on an occupied slot. It rises when
                    // a team new to the board lands on an empty one.
                    if (boardTiles[d] != -1) {
                        freeCount--;
                    }
                }
            }
            boardTiles[d] = (byte) s;

            if (freeCount == 0) {

                animSpeed = d;
            }
            if (t == -1) {

                freeCount++;

            }
        }
        // Byte 0 of a slot's stats is reloaded from charEmotions by team id after every move.
        if (boardTiles[d] != -1) {
            cardData[d][0] = charEmotions[boardTiles[d]];

        }
        cellWidth = -1;
    }

    /**
     * Copies the first resName default teams onto the board and selects the slot that holds team
     * size. If no slot holds it, the selection stays as it was.
     */
    private static void initElements(int size, int resName) {
        for (int i = 0; i < resName; i++) {
            boardTiles[i] = defaultTiles[i];
            if (boardTiles[i] == size) {
                animSpeed = i;
            }
        }
        loadSlotData();
        decodeNames();
        freeCount = boardSize;

    }

    private static void fillElements(boolean repetition, int interruptIndex) {
        int k = 0;
        // k counts the present teams in columns tileStartX to tileEndX whose lock bit is clear;
        // the draw below picks among them.
        for (int i = tileStartX; i < tileEndX; i++) {
            for (int j = 0; j < 4; j++) {
                if (jobGridPositions[j][i] != -1 && !isUnlocked(jobGridPositions[j][i])) {
                    k++;
                }

            }
        }
        {
            // In this setup of 16 slots over columns 0 to 7, teams 13 and 23 are both placed. If
            // the selected slot holds one of them, the draw for the other starts at 4 instead of
            // 0.
            if (bannerIndex == 1 && tileEndX == 7 && tileStartX == 0 && interruptIndex == 16) {
                byte intergerResource = -1;
                if ((boardTiles[animSpeed >= 0 ? animSpeed : 0] == 13) || (boardTiles[animSpeed >= 0 ? animSpeed : 0] == 23)) {
                    intergerResource = (byte) 1;
                } else {
                    intergerResource = (byte) 0;
                }
                int index = randomRange(intergerResource != 0 ? 4 : 0, interruptIndex - 1);

                int tempIndex = -1;
                if (index < interruptIndex - 1) {
                    tempIndex = index + 1;
                } else {
                    tempIndex = index - 1;
                }
                if (intergerResource != 0) {
                    boardTiles[index] = (byte) (boardTiles[animSpeed] == 13 ? 23 : 13);
                } else {
                    boardTiles[index] = 13;
                    // keep the two teams out of the same group of four
                    while (index / 4 == tempIndex / 4) {
                        tempIndex = randomRange(1, interruptIndex - 1);
                    }
                    boardTiles[tempIndex] = 23;

                }

            }
        }
        for (int i = 0; i < interruptIndex; i++) {
            if (boardTiles[i] == -1) {
                byte newR = -1;
                int index = randomRange(0, k - 1);
                // A grid index maps to row index / width and column tileStartX + index % width,
                // where width is tileEndX - tileStartX + 1. With columns 0 to 7, index 19 is row
                // 2, column 3.
                newR = jobGridPositions[index / (tileEndX - tileStartX + 1)][tileStartX + index % (tileEndX - tileStartX + 1)];
                int c = index;
                boolean flag = false;
                // step on until a team is found that is free, present and not locked
                do {
                    flag = false;
                    for (int j = 0; j < interruptIndex; j++) {
                        if (boardTiles[j] == newR || newR == -1 || isUnlocked(newR)) {

                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        c++;
                        // Steps cyclically over all four rows of the range. At least one free team
                        // with a clear lock bit must remain there, or the search never ends.
                        c = c % ((tileEndX - tileStartX + 1) << 2);
                        newR = jobGridPositions[c / (tileEndX - tileStartX + 1)][tileStartX + c % (tileEndX - tileStartX + 1)];

                    }
                } while (flag);
                boardTiles[i] = (byte) newR;

                // With freeCount at 0, the selection moves to a random slot.
                if (freeCount == 0) {
                    animSpeed = randomRange(0, interruptIndex - 1);
                }

            }
        }
        loadSlotData();
        decodeNames();
        freeCount = boardSize;

    }

    /**
     * Clears the player's own entries, which buildRecordList merges into the three ranking tables.
     */
    private static void resetScoreData() {
        for (int i = 0; i < equipmentItemData.length; i++) {
            equipmentItemData[i] = 0;
        }
        for (int i = 0; i < inventoryItemData.length; i++) {
            inventoryItemData[i] = 0;
        }
        for (int i = 0; i < extraOffset.length; i++) {
            extraOffset[i] = 0;
        }
        for (int i = 0; i < bonusFlags.length; i++) {
            bonusFlags[i] = 0;
        }
    }

    /**
     * Builds the three ranking tables for group cellY. Every table ends sorted by value, highest
     * first.
     */
    private static void buildRecordList() {
        // From banner 3 on, the board splits into two groups of half its size, and startEleIdxDisp
        // is where the second group begins. Otherwise one group covers the whole board.
        int count = bannerIndex < 3 ? boardSize : (boardSize >> 1);
        int startEleIdxDisp = bannerIndex < 3 ? 0 : (boardSize >> 1);
        int actStartElements = 1;

        int st = animSpeed;
        if (startEleIdxDisp != 0) {
            st = animSpeed % startEleIdxDisp;
            // actStartElements is 1 only when the selected slot lies in group cellY, and st is its
            // row within that group.
            actStartElements = cellY == (animSpeed / startEleIdxDisp) ? 1 : 0;
        }
        int ncol = cellY * startEleIdxDisp;
        int loopsInter[] = new int[3];
        loopsInter[0] = count * 2;
        loopsInter[1] = count;
        loopsInter[2] = 10;
        // In the player's own group the selected team's entries are dropped and the player's extra
        // entries are added. Table 0 loses 2 and gains 16, table 1 loses 1 and gains 16, and table
        // 2 gains 11. With boardSize 32 and bannerIndex 3 this gives 46, 31 and 21 entries,
        // against 32, 16 and 10 in the other group.
        loopsInter[0] += actStartElements != 0 ? 14 : 0;
        loopsInter[1] += actStartElements != 0 ? 15 : 0;
        loopsInter[2] += actStartElements != 0 ? 11 : 0;
        byte timer = 0;
        gridPositions = new short[3][][];
        gridPositions[0] = new short[loopsInter[timer]][2];
        timer++;
        gridPositions[1] = new short[loopsInter[timer]][2];
        timer++;
        gridPositions[2] = new short[loopsInter[timer]][2];
        timer = 0;
        for (int i = 0; i < loopsInter[timer]; i++) {
            if (!(i / 2 < st || actStartElements == 0)) {
                // From the selected team's pair on, entry i reads team (i + 2) / 2, so team st is
                // skipped. The last 16 entries come from equipmentItemData, with row st and their
                // position as column.
                if (!(i / 2 < st || i >= (count << 1) - 2)) {
                    if (i % 2 == 0) {
                        // Stats byte 7 is split into two values: v / 3 + v % 3 under column 10 and
                        // v / 3 under column 9. For example, v = 11 gives 5 and 3.
                        gridPositions[0][i][0] = (short) (cardData[ncol + (i + 2) / 2][7] / 3 + cardData[ncol + (i + 2) / 2][7] % 3);
                        gridPositions[0][i][1] = 10;

                    } else {
                        gridPositions[0][i][0] = (short) (cardData[ncol + (i + 2) / 2][7] / 3);
                        gridPositions[0][i][1] = 9;

                    }
                    // The second short packs (row << 8) | column, where row is the team's index
                    // within the group.
                    gridPositions[0][i][1] |= ((i + 2) / 2) << 8;
                } else if (!(i < ((count << 1) - 2))) {
                    gridPositions[0][i][1] = (short) (i - ((count << 1) - 2));
                    gridPositions[0][i][1] |= st << 8;

                    gridPositions[0][i][0] = equipmentItemData[i - (count << 1) + 2];

                }
            } else {
                {
                    if (i % 2 == 0) {
                        gridPositions[0][i][0] = (short) (cardData[ncol + (i / 2)][7] / 3 + cardData[ncol + (i / 2)][7] % 3);
                        gridPositions[0][i][1] = 10;
                    } else {
                        gridPositions[0][i][0] = (short) (cardData[ncol + (i / 2)][7] / 3);
                        gridPositions[0][i][1] = 9;
                    }
                    gridPositions[0][i][1] |= (i / 2) << 8;
                }
            }
        }
        timer++;
        for (byte i = 0; i < loopsInter[timer]; i++) {
            if (!(i < st || actStartElements == 0)) {
                if (!(i < st || i >= (count - 1))) {

                    gridPositions[1][i][1] = (short) (findSlot(i + 1));
                    gridPositions[1][i][1] |= (i + 1) << 8;
                    int nd = (i + 1);
                    // This reads table 0 before it is sorted, so index nd << 1 is still the even
                    // entry of team nd. The value is that entry halved and rounded up, so 5 gives
                    // 3.
                    gridPositions[1][i][0] = (short) (gridPositions[0][nd << 1][0] / 2 + gridPositions[0][nd << 1][0] % 2);
                } else if (!(i < (count - 1))) {
                    gridPositions[1][i][1] = (short) (i - (count - 1));
                    gridPositions[1][i][1] |= st << 8;
                    gridPositions[1][i][0] = inventoryItemData[(i - (count - 1))];
                }

            } else {
                {
                    gridPositions[1][i][1] = (short) (findSlot(i));
                    gridPositions[1][i][1] |= i << 8;
                    gridPositions[1][i][0] = (short) (gridPositions[0][i << 1][0] / 2 + gridPositions[0][i << 1][0] % 2);
                }
            }
        }
        timer++;
        for (int pg = 0; pg < 3; pg++) {
            if (pg == 2) {
                int y = 0;
                for (byte i = 0; i < loopsInter[timer]; i++) {
                    if (i < 10) {
                        gridPositions[2][i][0] = (short) (bonusFlags[i] + 800);
                        if (i == 5) {
                            y = 0;
                        }
                        // Table 2 is filled only after tables 0 and 1 were sorted on the earlier
                        // passes, so it takes the top five entries of each that do not belong to
                        // row st. Each table needs enough such entries, or y runs past its end.
                        while ((((gridPositions[i < 5 ? 0 : 1][y][1] >> 8) & 0xff) == st)) {
                            y++;
                        }

                        gridPositions[2][i][1] = gridPositions[i < 5 ? 0 : 1][y][1];
                        y++;
                    } else {
                        gridPositions[2][i][1] = (short) (i - 10);
                        gridPositions[2][i][1] |= st << 8;
                        gridPositions[2][i][0] = extraOffset[(i - 10)];
                    }
                }
            }
            // sort each table by value, highest first
            for (int i = 0; i < loopsInter[pg]; i++) {
                for (int j = i + 1; j < loopsInter[pg]; j++) {
                    if (gridPositions[pg][i][0] < gridPositions[pg][j][0]) {
                        short[] temp;
                        temp = gridPositions[pg][i];
                        gridPositions[pg][i] = gridPositions[pg][j];
                        gridPositions[pg][j] = temp;
                    }
                }
            }
        }
    }

    private static void drawRankingTable() {
        int count = bannerIndex <= 2 ? boardSize : boardSize >> 1;
        int groupSize = bannerIndex <= 2 ? 0 : boardSize >> 1;
        drawFramedRect(5, 51, 169, 121, 16777215, true);
        drawFramedRect(5, 51, 169, 18, 16777215, true);
        drawCaption(88, 53, getString(203 + rankingPage - 1), false);
        drawMarker(83, 125, 31);
        String[] titles = {getString(201), getString(202), getString(206 + rankingPage - 1)};
        helpIndex = 259;
        for (int i = 0; i < 3; i++) {
            drawString(gfx, titles[i], 54 + i * 44, 71, 0, 1, 0);
        }
        for (int i = 0; i < 4; i++) {
            // rankingPage runs from 1 to 3 and picks the table; four rows are shown from listTop.
            int row = gridPositions[rankingPage - 1][i + listTop][1] >> 8 & 0xff;
            if (cellY * count + row != animSpeed || tickCount % 10 < 5 && rankingPage < 0 || rankingPage > 0) {
                drawEmblem(gfx, boardTiles[cellY * groupSize + row], 20, 80 + (i << 4) - 1 + 22, 0, false, true);
            }
            gfx.setClip(0, 0, 176, 220);
            drawString(gfx, "" + (i + 1 + listTop), 54, 98 + (i << 4) - 1, 0, 1, 0);
            byte tile = boardTiles[cellY * groupSize + row];
            int column = gridPositions[rankingPage - 1][i + listTop][1] & 0xff;
            // stat table: six bytes per entry, sixteen entries per team, from offset 1380
            int offset = 1380 + ((tile << 4) + column) * 6;
            // For example, tile 2 and column 9 give 1380 + 41 * 6 = 1626. The short there is the
            // value, and the high nibble of the byte after it goes to formatValue.
            short value = readShort(charEmotions, offset);
            offset += 2;
            drawString(gfx, "" + formatValue(value, (charEmotions[offset] & 0xff) >> 4), 98, 98 + (i << 4) - 1, 0, 1, 0);
            String text = String.valueOf(gridPositions[rankingPage - 1][i + listTop][0]);
            if (rankingPage == 3) {
                // shown with two decimals
                int cents = gridPositions[rankingPage - 1][i + listTop][0] % 100;
                // For example, 1234 becomes "12.34" and 1205 becomes "12.05".
                text = gridPositions[rankingPage - 1][i + listTop][0] / 100 + "." + (cents < 10 ? "0" : "") + cents;
            }
            drawString(gfx, text, 142, 98 + (i << 4) - 1, 0, 1, 0);
        }
    }

    private static void drawStandings() {
        // gameType 1 uses groups of four; other types split the board in two halves.
        int count = gameType == 1 ? 4 : boardSize >> 1;
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        byte[] points = new byte[count];
        short[] scores = new short[count];
        for (int i = 0; i < count; i++) {
            points[i] = cardData[cellY * count + i][1];
            // Points are stats byte 1 and the score is the short at byte 5. Bytes 1 to 4 are the
            // shown columns.
            scores[i] = readShort(cardData[cellY * count + i], 5);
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
        gfx.setClip(0, 0, 176, 220);
        drawFramedRect(5, 76, 169, 100, 16777215, true);
        gfx.setColor(15639816);
        Actor.holder.graphics.drawPanel(gfx, 16, 0, 37, 51);
        if (currentState == 126) {
            gfx.setColor(276983);
            gfx.fillRect(8, 97, 158, 30);
        }
        // The group letter follows cellY: 0 shows "A" and 2 shows "C".
        drawCaption(88, 54, getString(bannerIndex > 2 ? 32 : 169) + " " + (char) (65 + cellY), false);
        if (count != 4) {
            drawMarker(13, 126, 35);
        }
        drawUnit(88, 56, 51, 1, 1);
        gfx.setColor(0);
        for (int i = 1; i < 6; i++) {
            drawLocalized(gfx, i + 163, 54 + i * 20, 80, 1, 0);
        }
        // On the first tick of gameType 2, the list scrolls to the selected team, capped so four
        // rows stay filled. This needs count to be at least 4.
        if (gameType == 2 && tickCount == 1) {
            for (int i = 0; i < count; i++) {
                if (animSpeed == order[i]) {
                    listTop = i;
                    break;
                }
            }
            if (listTop > count - 4) {
                listTop = count - 4;
            }
        }
        for (int i = 0; i < 4; i++) {
            int y = 98 + (i << 4) + 3;
            if (i % 2 < 1) {
                gfx.setColor(13553358);
                gfx.fillRect(8, y - 3, 160, 14);
            }
            if (cellY * count + order[i + listTop] != animSpeed || tickCount % 10 < 5) {
                drawEmblem(gfx, boardTiles[cellY * count + order[i + listTop]], 29, y - 3, 0, false, true);
                drawString(gfx, personalInfoTypes[boardTiles[cellY * count + order[i + listTop]]], 50, y - 1, 0, 0, 0);
            }
            drawString(gfx, "" + (i + 1 + listTop), 12, y - 1, 0, 1, 0);
            for (int j = 1; j < 5; j++) {
                drawString(gfx, "" + cardData[cellY * count + order[i + listTop]][j], 56 + j * 20, y - 1, 0, 1, 0);
            }
            short score = readShort(cardData[cellY * count + order[i + listTop]], 5);
            drawString(gfx, "" + score, 154, y - 1, 0, 1, 0);
        }
    }

    private static void drawBracket() {
        drawFramedRect(3, 26, 171, 175, 16777215, true);
        // With bracketView odd, four teams per side are shown at double spacing from slots 16 to
        // 23. Otherwise eight per side are shown from slots 0 to 15.
        int half = bracketView % 2;
        for (int i = 0; i < 8 / (half + 1); i++) {
            int y = 25 + 8 * (half + 1) + i * (18 + half * 18);
            int leftX = 7 + (half << 3);
            gfx.setClip(0, 0, 176, 220);
            drawString(gfx, personalInfoTypes[boardTiles[frameBuffer[(half << 4) + i]]], leftX - 1, y, 0, 0, 0);
            // The player's team blinks, hidden for five ticks out of ten.
            if (frameBuffer[(half << 4) + i] != playerTeam[0] || tickCount % 10 < 5) {
                drawEmblem(gfx, boardTiles[frameBuffer[(half << 4) + i]], leftX + 18, y, 0, false, true);
            }
            int rightX = 167 - (half << 3);
            gfx.setClip(0, 0, 176, 220);
            drawString(gfx, personalInfoTypes[boardTiles[frameBuffer[(half << 4) + i + 8 / (half + 1)]]], rightX - 14, y, 0, 0, 0);
            if (frameBuffer[(half << 4) + i + 8 / (half + 1)] != playerTeam[0] || tickCount % 10 < 5) {
                drawEmblem(gfx, boardTiles[frameBuffer[(half << 4) + i + 8 / (half + 1)]], rightX - 31, y, 0, false, true);
            }
        }
        gfx.setClip(0, 0, 176, 220);
        // bracket lines: red for the player's path, green for other winners, grey when not yet played
        for (int round = 4; round > 0; round--) {
            if (bracketView != 1 || round != 4) {
                // Round r draws 2 << (r - 1) lines, 16 for round 4 down to 2 for the final. In the
                // half view round 4 is left out.
                for (int j = 0; j < 2 << (round - 1); j++) {
                    int dir = j % 4 <= 1 ? 1 : -1;
                    int side = j % 2;
                    int sign = (side << 1) - 1;
                    // A round's lines light once moveCount exceeds 6 - round, so round 4 lights
                    // after 3 moves and round 1 after 6.
                    if (moveCount > 6 - round) {
                        if (round == 1) {
                            if (frameBuffer[side + 28] == playerTeam[0]) {
                                gfx.setColor(16723968);
                            } else {
                                gfx.setColor(65280);
                            }
                        } else if (frameBuffer[((4 - round) * (10 - 2 * (4 - round)) << 1) + side * taskOffsetPositions[round - 1] + j / 2] == playerTeam[0]) {
                            gfx.setColor(16723968);
                        } else {
                            gfx.setColor(65280);
                        }
                    } else {
                        gfx.setColor(3368550);
                    }
                    int y1 = 10 * (taskOffsetPositions[4 - round] - 1) + j / 2 * taskOffsetPositions[4 + (4 - round)];
                    int y2 = 10 * (taskOffsetPositions[4 - (round - 1)] - 1) + j / 2 / 2 * taskOffsetPositions[4 + (4 - (round - 1))];
                    for (int k = 0; k < 2; k++) {
                        gfx.drawLine(8 + side * 160 - sign * 35 - 8 * (4 - round) * sign + sign, y1 + 37 + k * dir,
                                8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign, y1 + 37 + k * dir);
                    }
                    if (round != 1) {
                        // The joining line lights only when the entrant equals the next round's
                        // slot and that round has been played too. The next round's slots start at
                        // 16 for round 4, 24 for round 3 and 28 for round 2.
                        if (frameBuffer[16 + (4 - round) * (10 - 2 * (4 - round)) + side * taskOffsetPositions[round - 2] + j / 2 / 2]
                                == frameBuffer[((4 - round) * (10 - 2 * (4 - round)) << 1) + side * taskOffsetPositions[round - 1] + j / 2]
                                && moveCount > 6 - round + 1) {
                            if (frameBuffer[16 + (4 - round) * (10 - 2 * (4 - round)) + side * taskOffsetPositions[round - 2] + j / 2 / 2] == playerTeam[0]) {
                                gfx.setColor(16723968);
                            } else {
                                gfx.setColor(65280);
                            }
                        } else {
                            gfx.setColor(3368550);
                        }
                        for (int k = 0; k < 2; k++) {
                            gfx.drawLine(8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign + k * sign, y1 + 37,
                                    8 + side * 160 - sign * 35 - 8 * (4 - round + 1) * sign + k * sign, y2 + 37);
                        }
                    }
                }
            }
        }
        int[] frameOrder = {4, 3, 1, 0, 2};
        gfx.setClip(78, 104, 20, 22);
        gfx.setClip(0, 0, 176, 220);
        helpIndex = 259;
        Actor.holder.graphics.drawBadge(gfx, 74, 88, 110, 0, 0, 0);
    }

    // Saves the lock bits to, or loads them from, the "lockinfo" record store
    private static void syncLockInfo(boolean save) {
        // Each lock bit is stored as one byte, nine in all, in record 1. Loading can only clear
        // bits: a stored 0 clears its bit, and a stored 1 leaves it as it is.
        try {
            byte[] data = new byte[9];
            lockStore = RecordStore.openRecordStore("lockinfo", true);
            if (save) {
                for (int i = 0; i < 9; i++) {
                    if ((lockFlags & 1 << i) != 0) {
                        data[i] = 1;
                    } else {
                        data[i] = 0;
                    }
                }
                lockStore.setRecord(1, data, 0, data.length);
                return;
            }
            if (lockStore.getNumRecords() > 0) {
                lockStore.getRecord(1, data, 0);
                for (int i = 0; i < 9; i++) {
                    if (data[i] == 0) {
                        lockFlags &= ~(1 << i);
                    }
                }
                return;
            }
            // A new store gets the current bits as its first record, which the record store
            // numbers 1.
            for (int i = 0; i < 9; i++) {
                if ((lockFlags & 1 << i) != 0) {
                    data[i] = 1;
                } else {
                    data[i] = 0;
                }
            }
            lockStore.addRecord(data, 0, data.length);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static boolean isUnlocked(int id) {
        // Only ids 43 to 51 can be true, and only when their bit is set; id 45, for example, tests
        // bit 2. fillElements leaves such teams out.
        if (id >= 43 && id < 52 && (lockFlags & 1 << id - 43) != 0) {
            return true;
        }
        return false;
    }
}
