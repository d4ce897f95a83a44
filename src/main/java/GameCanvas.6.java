import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every drawing helper goes through the static graphics field, so it must be set before any of
 * them runs; most clip to the full 176 x 220 area.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static String[] menuLabels = new String[2];
    private static int listHeight = 145;
    public static int frameCount = 0;
    private static boolean needsRedraw = false;
    private static int[] menuItems;
    private static int barHeight;
    private static int fieldRows = 30;
    private static int fieldWidth = 180;
    private static int barWidth = 176 - (fieldRows << 1);
    private static int cursorFrame = 6;
    public static int activeTab;
    private static boolean flagS;
    private static boolean flagT;
    public static int cameraX3;
    public static int cameraY3;
    public static long elapsedTicks;
    public static int state;
    private static int stateTimer2;
    private static int bonusTimer;
    private static Graphics graphics;
    private static boolean isFirstRun;
    private static Sprite menuSprite;
    private static byte[][] levelData;
    private static int[] cellBonus;
    public static int screenState;
    private static Image bgImage;
    private static Sprite cursorSprite;
    private static Sprite bossSprite;
    public static byte[] configData;
    public static int dataLength;
    public static int dataOffset;
    public static int dataCount;
    private static int selectedItem;
    private static int cursorY;
    private static int totalPages;
    private static boolean flagE;
    private static String statusText;
    private static int cursorPosition;
    private static int selectionStart;
    private static boolean clipEnabled;
    private static int clipLeft;
    private static int clipRight;
    private static int bottomY;
    private static int lockCount;
    private static String titleText;
    private static String[] labels;
    public static int animTick;
    private static int bonusPoints;
    private static int bonusMultiplier;
    public static boolean hasSaveData;
    private static byte direction;
    private static boolean gameRunning;
    private static int lineY;
    private static boolean busy;
    private static int cellX;
    private static int[] iconIndices;
    public static int levelNumber;
    public static String title;
    private static byte[] glyphHeights;
    public static int gameMode;
    private static byte[] dictBytes;
    private static String[] cardNames2;
    private static String[] menuHelp;
    public static String[][] cardNames;
    public static byte[] attributeData;
    private static byte[] boardTiles;
    private static int moveCount;
    private static byte[] cellPairs;
    private static int boardSize;
    public static int difficulty;
    private static int bannerIndex;
    private static boolean bidFlag;
    public static boolean isAudioEnabled;

    private static void drawBidTable() {
        String textStr;
        graphics.setClip(0, 0, 176, 220);
        drawFramedRect(5, 51, 169, 125, 16777215, true);
        if (difficulty == 1) {
            int primaryCount = (screenState == 115) && ((bannerIndex != 2) || !bidFlag) ? 4 : 3;
            if (!flagE) {
                textStr = getString(170);
            } else {
                // Picks the heading by move; for example, moveCount 5 with primaryCount 4 gives
                // string 172.
                textStr = getString((171 + moveCount) - primaryCount);
            }
        } else {
            textStr = getString(32);
        }
        drawTitledPanel(88, 61, textStr, false);
        selectedItem = 0;
        // Rows are the 4-byte records of cellPairs (two tile indices, then two scores); counting
        // stops at the first record whose first byte is -1 or after boardSize / 2 records.
        while ((selectedItem < (boardSize >> 1)) && (cellPairs[selectedItem << 2] != -1)) {
            selectedItem++;
        }
        // long lists scroll, short ones start at a fixed position
        boolean bool0 = selectedItem > 4;
        if (bool0) {
            totalPages = cursorY;
        } else {
            totalPages = 72;
        }
        for (int i = 0; i < selectedItem; i++) {
            if (((i % 2) == 0) && !flagE && (difficulty == 1)) {
                totalPages += 28;
                if ((((totalPages > (72 + glyphHeights[0])) && (totalPages < (151 - glyphHeights[0]))) && bool0) || !bool0) {
                    // Row letters advance every two rows: rows 0 and 1 get 'A', rows 2 and 3 get
                    // 'B'.
                    drawText(graphics, getString(169) + " " + (char)(65 + (i >> 1)), 19, totalPages + 3, 0, 0, 0);
                }
                totalPages += 4;
            }
            totalPages += 19;
            // While scrolling, a row is drawn only when its y falls strictly between 84 and 151.
            if (((totalPages > 84) && (totalPages < 151)) && bool0 || !bool0) {
                int primaryIdx = 0;
                if (bannerIndex == 2) {
                    if (screenState == 115) {
                        // primaryIdx picks which half of the record goes in the left column; the
                        // right column and the score order use the other half.
                        primaryIdx = (bidFlag && (moveCount >= 3)) || ((moveCount == 1) && !bidFlag) || ((moveCount == 2) || (moveCount == 7)) ? 0 : 1;
                    } else {
                        primaryIdx = bidFlag && (moveCount < 6) ? 1 : 0;
                    }
                }
                // The tile equal to iconIndices[0] blinks: it is drawn only while cellX % 10 is
                // below 5, half of every ten-step cycle.
                if (cellPairs[(i << 2) + primaryIdx] != iconIndices[0] || ((cellX % 10) < 5)) {
                    drawSprite(graphics, boardTiles[cellPairs[(i << 2) + primaryIdx]], 19, totalPages + 3, 0, false, true);
                }
                drawText(graphics, cardNames2[boardTiles[cellPairs[(i << 2) + primaryIdx]]], 38, totalPages + 3, 0, 0, 0);
                if (cellPairs[(i << 2) + (1 - primaryIdx)] != iconIndices[0] || ((cellX % 10) < 5)) {
                    drawSprite(graphics, boardTiles[cellPairs[(i << 2) + (1 - primaryIdx)]], 141, totalPages + 3, 0, false, true);
                }
                drawText(graphics, cardNames2[boardTiles[cellPairs[(i << 2) + (1 - primaryIdx)]]], 136, totalPages + 3, 0, 2, 0);
                if (screenState == 115) {
                    // Scores are read at offsets 2 + primaryIdx and 3 - primaryIdx, so they swap
                    // along with the columns.
                    drawText(graphics, cellPairs[(i << 2) + 2 + primaryIdx] + getString(395) + cellPairs[(i << 2) + 3 - primaryIdx], 89, totalPages + 3, 0, 1, 0);
                } else {
                    drawLocalized(graphics, 396, 88, totalPages + 3, 1, 0);
                }
            }
        }
        cursorY--;
        // Restarts the scroll at 133 once the bottom of the list passes above y 48; for example, 6
        // rows at 2 units of 22 px give 132, so the reset comes when cursorY drops below -84.
        if (((cursorY + (((selectedItem * (((!flagE && (difficulty == 1)) ? 3 : 2))) * 22) / 2)) < 48)) {
            cursorY = 133;
        }
    }

    public static void updateStatusText() {
        // Expects at least one card left across both seats; the index is then clamped to 99, so
        // dictBytes needs 100 records of 6 bytes (600 bytes).
        int bidIndex = (GameState.PlayerSeat.cardsLeft + GameState.OpponentSeat.cardsLeft) - 1;
        if (bidIndex > 99) {
            bidIndex = 99;
        }
        // When bytes 0 and 2 of the record differ, the name is chosen by byte 2 and string 377 is
        // appended; otherwise byte 0 chooses.
        if (dictBytes[bidIndex * 6] != dictBytes[(bidIndex * 6) + 2]) {
            if (dictBytes[(bidIndex * 6) + 2] == 0) {
                cursorPosition = 0;
                statusText = cardLabel(bidIndex, cursorPosition);
            } else {
                cursorPosition = 1;
                statusText = cardNames[cursorPosition][dictBytes[(bidIndex * 6) + 1]];
            }
            statusText += getString(377);
        } else if (dictBytes[bidIndex * 6] == 0) {
            cursorPosition = 0;
            statusText = cardLabel(bidIndex, cursorPosition);
        } else {
            cursorPosition = 1;
            statusText = cardNames[cursorPosition][dictBytes[(bidIndex * 6) + 1]];
        }
        // Values up to 8 get a leading zero ("07"); 9 and above get a space.
        if (dictBytes[(bidIndex * 6) + 3]+1 < 10) {
            statusText += "0" + dictBytes[(bidIndex * 6) + 3];
        } else {
            statusText += " " + dictBytes[(bidIndex * 6) + 3];
        }
        statusText += " '";
    }

    private static String cardLabel(int bidIndex, int suit) {
        // Looks through 16 records of 12 bytes in attributeData, matching byte 8 against the card
        // id; if none matches, the result is "" with no trailing space.
        for (int i = 0; i < 16; i++) {
            if (dictBytes[(bidIndex * 6) + 1] == attributeData[(0 + (i * 12)) + 8]) {
                return cardNames[suit][i] + " ";
            }
        }
        return "";
    }

    private static void drawCursor(int posX, int posY) {
        cursorSprite.draw(graphics, 0, posX, posY + 8, 0, 0, 0);
    }

    private static void drawBackground(boolean payBg) {
        gameRunning = false;
        needsRedraw = true;
        graphics.setClip(0, 0, 176, 220);
        // The image loads only once; a failed load is ignored, leaves bgImage null, skips the
        // background and is tried again on the next call.
        if (payBg && bgImage == null) {
            try {
                cellBonus = new int[176 * 2];
                bgImage = loadImage(getString(458), 0);
                cellBonus = null;
            } catch (Exception e) {
            }
        }
        if (payBg && bgImage != null) {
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

    private static void drawFooter(int textId, boolean bool0, boolean bool1) {
        // A textId of -100 means neither the header nor the title is drawn.
        if (textId != -100) {
            drawHeader();
        }
        if (textId != -100) {
            drawLocalized(graphics, textId, 88, 8, 9, 0);
        }
        graphics.setColor(14082020);
        int x = 0;
        if (bool0) {
            graphics.setColor(14026503);
            if (screenState == 101) {
                x = 14;
                Actor.holder.graphics.drawRegion(graphics, x, 0, 176, 219);
            } else if (screenState != 124) {
                x = 9;
                Actor.holder.graphics.drawRegion(graphics, x, 0, 178, 219);
            }
        }
        if (bool1) {
            graphics.setColor(3504403);
            x = 7;
            Actor.holder.graphics.drawRegion(graphics, x, 0, -2, 219);
        } else {
            // gameRunning ends up true only when bool1 is false.
            gameRunning = true;
        }
    }

    private static void drawCenteredMessage(String text) {
        if (text != null) {
            drawHeader();
        }
        if (text != null) {
            drawText(graphics, text, 88, 2+cursorFrame, 0, 1, 0);
        }
        graphics.setColor(14082020);
        Actor.holder.graphics.drawRegion(graphics, 7, 0, -2, 219);
    }

    private static void drawHeader() {
        graphics.setClip(0, 0, 176, 25);
        graphics.setClip(0, 0, 176, 220);
        Actor.holder.graphics.drawRegion(graphics, 78, 0, 0, 2);
    }

    private static void fillBottomBar() {
        graphics.setColor(14082020);
        graphics.fillRect(0, 206, 176, 14);
    }

    private static void drawTextPanel(String text, int x, int y, int textId) {
        clipLeft = x;
        clipRight = (x + 176) - 2;
        if ((screenState != 232) && (textId != 999)) {
            drawFramedRect(x, y, 176, 14, textId, false);
        }
        // clipEnabled is on only for this one drawText call, and its result is used as the text
        // width for the wrap test.
        clipEnabled = true;
        selectionStart = drawText(graphics, text, bottomY, screenState == 232 ? y : y + 7, 0, 8, 0);
        clipEnabled = false;
        // scrolls the text one pixel to the left and wraps around once it has left the panel
        bottomY--;
        // The text restarts at x 176, or 155 in state 232, once its right end has passed the
        // panel's left edge.
        if ((bottomY + selectionStart) < x) {
            if (screenState == 232) {
                bottomY = 155;
            } else {
                bottomY = 176;
            }
        }
    }

    private static void drawLocalizedTextPanel(int textId, int x, int y, int clipWidth) {
        drawTextPanel(getString(textId), x, y, clipWidth);
    }

    // draws text whose lines are separated by '^', one row per line; returns the number of lines
    private static int drawWrappedText(String text, int lineStartX, int startY, int rowHeight, int lineEndX, int lineCount, int i) {
        String lineBuilder = text;
        String subStr = "";
        int snippetStart = 0;
        int snippetEnd = 0;
        int textLen = lineBuilder.length();
        int currentIndex = 0;
        int verticalOffset = 0;
        if (lineBuilder.indexOf(94) == -1) {
            subStr = lineBuilder;
            measureString(subStr, 0);
        } else {
            for (int idx = 0; idx < lineBuilder.length(); idx++) {
                if ((lineBuilder.charAt(idx) == '^') || (idx == (lineBuilder.length() - 1))) {
                    subStr = "";
                    if (snippetEnd < idx) {
                        subStr = lineBuilder.substring(snippetEnd, idx);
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
                if (i == -1) {
                    drawText(graphics, renderStr, lineStartX, startY, 0, lineEndX, 0);
                } else if ((startY >= lockCount) && (startY <= (lockCount + (rowHeight * (i - 1))))) {
                    drawText(graphics, renderStr, lineStartX, startY, 0, lineEndX, 0);
                }
            }
            startY += rowHeight;
            currentIndex = snippetEnd + 1;
            verticalOffset++;
        }
        return verticalOffset;
    }

    /**
     * The last argument becomes the row window of drawWrappedText; pass -1 to draw all rows.
     */
    private static int drawWrapped(String text, int lineStartX, int startY, int stepY, int lineEndX, int lineCount) {
        return drawWrappedText(text, lineStartX, startY, stepY, lineEndX, 0, lineCount);
    }

    private static int drawMenuLines(String text, int y) {
        int arrIndex = 0;
        // Labels are split only while the array is null, so later calls reuse them whatever text
        // they get.
        if (labels == null) {
            if ((screenState != 119) && (screenState != 113)) {
                labels = splitText(wrapText(text, 148));
            } else {
                labels = splitText(wrapText(text, 148));
                if (titleText == null) {
                    titleText = ((MIDlet) GloftRF15.midlet).getAppProperty("MIDlet-Version");
                }
                String[] arrLabels = labels;
                StringBuffer stringBuffer = new StringBuffer();
                String[] arrLabels2 = labels;
                arrLabels[4] = stringBuffer.append(arrLabels2[4]).append(titleText).toString();
            }
        }
        if (screenState == 123) {
            String[] arrAnon = null;
            // State 123 re-splits the text on every call and does not use the cached labels.
            arrAnon = splitText(wrapText(text, 148));
            for (int iIter = 0; iIter < arrAnon.length; iIter++) {
                y += 15;
                if (y >= 52) {
                    if (y > ((44 + listHeight) - 29)) {
                        break;
                    }

                    // A line starting with '-' is drawn without the dash in the highlighted style.
                    if (arrAnon[iIter].indexOf(45) == 0) {
                        String strSlice = arrAnon[iIter].substring(1, arrAnon[iIter].length());
                        int nInt = (screenState == 121 ? 6 : 88);
                        Graphics g = graphics;
                        int nInt1 = (screenState == 121 ? 0 : 1);
                        byte bInt = 1;
                        drawText(g, strSlice, nInt, y, 0, nInt1, bInt);
                    } else {
                        if ((screenState == 123) || (screenState == 500)) {
                            drawText(graphics, arrAnon[iIter], 5, y, 0, 0, 0);
                        } else {
                            drawText(graphics, arrAnon[iIter], 88, y, 0, 1, 0);
                        }

                    }
                }
            }
            arrIndex = arrAnon.length;
        } else {
            for (int iIter = 0; iIter < labels.length; iIter++) {
                y += 15;
                if (y >= 52) {
                    if (y > ((44 + listHeight) - 29)) {
                        break;
                    }

                    if (labels[iIter].indexOf(45) == 0) {
                        String strAnon;
                        strAnon = labels[iIter].substring(1, labels[iIter].length());
                        int nInt = (screenState == 121 ? 6 : 88);
                        Graphics g = graphics;
                        int nInt1 = (screenState == 121 ? 0 : 1);
                        byte bInt = 1;
                        drawText(g, strAnon, nInt, y, 0, nInt1, bInt);
                    } else {
                        if ((screenState == 123) || (screenState == 500)) {
                            drawText(graphics, labels[iIter], 5, y, 0, 0, 0);
                        } else {
                            drawText(graphics, labels[iIter], 88, y, 0, 1, 0);
                        }

                    }
                }
            }
            arrIndex = labels.length;
        }

        return arrIndex;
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
        String[] strArr = new String[caretCount];
        int start = 0;
        int end = 0;
        int i = 0;
        while (end < textLen) {
            end = text.indexOf(94, end);
            if (end < start) {
                end = textLen;
            }
            strArr[i] = text.substring(start, end);
            start = end + 1;
            end = start;
            i++;
        }
        return strArr;
    }

    // inserts '^' breaks, preferably at spaces, so that each line stays narrower than maxWidth
    private static String wrapText(String str, int maxWidth) {
        int head = 0;
        int tail = 1;
        String result = "";
        do {
            if ((measureString(str.substring(head, tail), 0) < maxWidth) && (str.charAt(tail) != '^')) {
                tail++;
                continue;
            } else {
                if (str.charAt(tail) != '^') {
                    if (str.charAt(tail) == ' ') {
                        tail--;
                    }
                    while ((tail >= 0) && (str.charAt(tail) != ' ') && (str.substring(head, tail).indexOf(32) != -1)) {
                        tail--;
                    }
                }
                // When the break falls on a space, that space is dropped because head moves past
                // it.
                result = result + str.substring(head, tail) + "^";
                head = tail + 1;
                tail = head + 1;
            }
        } while (tail < str.length());
        return result + str.substring(head, str.length());
    }

    private static void drawLoadingBar() {
        // At timer 38 nothing is drawn at all, not even the panel.
        if (stateTimer2 != 38) {
            fillBackground(13488317);
            drawFramedRect(13, 21, 150, 180, 16777215, true);
            drawText(graphics, getString(280), 88, 27, 0, 1, 0);
            drawWrapped(wrapText(getString(bonusTimer), 128), 88, 67, 11, 1, -1);
            if ((stateTimer2 < 38) && (stateTimer2 > 0)) {
                int x = fieldRows;
                int y = fieldWidth;
                int w = barWidth;
                // The bar fills over 43 steps but is drawn only for timer values 1 to 37; at 37 it
                // fills 37 * 116 / 43 = 99, minus 2, so 97 px.
                int dw = (stateTimer2 * w) / 43;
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

    private static void drawGradientBar(int nOffset, int yPos, int heightLimit, int nValue, int nWidth) {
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
        if (nValue > 30) {
            nValue = 30;
        }
        // nValue is capped at 30 and the clip shows nValue / 30 of the width; for example, 15
        // shows 88 px.
        graphics.setClip(0, yPos + 1, (nValue * 176) / 30, 14);
        Graphics g = graphics;
        int yTop = yPos;
        for (int xPosition = 0; xPosition < 176; xPosition++) {
            // Over x 0 to 175 the colour steps from (226, 30, 12) down to (131, 14, 6) through
            // integer division.
            g.setColor(226 + ((xPosition * -96) / 176), 30 + ((xPosition * -17) / 176), 12 + ((xPosition * -7) / 176));
            g.drawLine(xPosition, yTop, xPosition, yTop + 15);
        }
    }

    private static void drawTitledPanel(int x, int y, String str2, boolean bool0) {
        byte bRects = 1;
        graphics.setClip(0, 0, 176, 220);
        drawText(graphics, str2, x, y + 2, 0, bRects, 0);
        if (bool0) {
            drawUnit(x, y + bRects, 29, 1, bRects);
        }
    }

    private static void drawAnnouncement(int id2) {
        String actionText = getString(id2);
        graphics.setClip(0, 64, 176, 34);
        // Before tick 23 the two lines grow 100 px per tick from opposite sides; afterwards a
        // single line shrinks as bonusMultiplier grows.
        if (animTick < 23) {
            graphics.setColor(14209992);
            graphics.drawLine(0, 64 + bonusPoints, animTick * 100, 64 + bonusPoints);
            graphics.drawLine((176 - (animTick * 100)), 95 - bonusPoints, 176, 95 - bonusPoints);
        } else {
            graphics.setColor(161751);
            graphics.drawLine(bonusMultiplier, 64 + bonusPoints, 176, 64 + bonusPoints);
        }
        if (animTick > 1) {
            boolean instantSound = (GameState.selectedItem == 0) && ((GameState.handSize >= 3) && ((GameState.handSize <= 8) && (levelNumber != 99)));
            // The sound plays once, on tick 2 only.
            if (instantSound && (animTick == 2)) {
                playTrack(16);
            }
            graphics.setColor(16777215);
            graphics.fillRect(0, 65 + bonusPoints, 176, 30 - (bonusPoints << 1));
            graphics.setClip(0, 42, 176, 220);
            if (animTick < 17) {
                bossSprite.draw(graphics, 0, 128, 61, 0, 0, 0);
            }
            if (animTick < 18) {
                drawText(graphics, actionText, 65, 76, 0, 1, 0);
            }
            if ((animTick > 17) && (animTick < 23)) {
                // Ticks 18 to 22 add 15 in total, which closes the white band of height 30 - 2 *
                // bonusPoints down to 0.
                bonusPoints += 3;
            }
            if (animTick > 22) {
                bonusMultiplier += 88;
            }
        }
        animTick++;
    }

    private static void drawScoreboard() {
        if (GameState.handSize != 1) {
            // Shrinks the height left over from the previous call; with glyph height 10 it is
            // reset to 33 below, so each frame draws with 33 * 3 / 4 = 24.
            barHeight = (barHeight * 3) / 4;
        }
        if (gameMode != 2) {
            graphics.setClip(0, 0, 176, 220);
            drawSlideBar(150, barHeight, 50, 16777215);
            if ((animTick > 1) && (animTick < 45)) {
                lineY = 165 + (barHeight >> 1);
                lineY -= GameState.handSize == 1 ? 3 : 0;
                drawSprite(graphics, GameState.playerChoice, 46, (lineY - 6) - 14, 0, true, true);
                drawSprite(graphics, GameState.opponentChoice, 114, (lineY - 6) - 14, 0, true, true);
                drawText(graphics, menuHelp[GameState.playerChoice], 39, lineY - 14, 0, 10, 0);
                drawText(graphics, menuHelp[GameState.opponentChoice], 137, lineY - 14, 0, 8, 0);
                // With a hand size of 1, the count that is not in focus blinks: it shows on 3 of
                // every 6 frames.
                if ((GameState.handSize != 1) || (GameState.focusChoice == GameState.playerChoice) || ((GameState.frameCounter % 6) < 3)) {
                    // isAudioEnabled decides which seat's count goes on the left.
                    GameState pState = isAudioEnabled ? GameState.PlayerSeat : GameState.OpponentSeat;
                    drawText(graphics, "" +pState.cardsLeft, 80, lineY - 14, 0, 10, 0);
                }
                if ((GameState.handSize != 1) || (GameState.focusChoice == GameState.opponentChoice) || ((GameState.frameCounter % 6) < 3)) {
                    GameState oState = isAudioEnabled ? GameState.OpponentSeat : GameState.PlayerSeat;
                    drawText(graphics, "" +oState.cardsLeft, 97, lineY - 14, 0, 8, 0);
                }
                drawText(graphics, "-", 88, lineY - 14, 0, 9, 0);
                if (GameState.handSize == 1) {
                    lineY += glyphHeights[0];
                    drawText(graphics, statusText, 88, (lineY - 2) - 14, 0, 1, 0);
                }

            }
            barHeight = glyphHeights[0] * 3;
            barHeight += 3;
        }
    }

    private static void drawHand() {
        byte bRects = 1;
        int boxHeight = 0;
        drawStatusBar();
        countLines(title);
        int titleLines = countLines(title);
        // Up to 3 title lines use barHeight + 3; longer titles use 10 px per line.
        boxHeight = titleLines <= 3 ? barHeight + 3 : titleLines * 10;
        drawSlideBar(122, boxHeight, 35, 16777215);
        if ((animTick > 1) && (animTick < 30)) {
            // Reads configData at 6 - dataCount and 3 - dataCount, so dataCount must stay between
            // 1 and 3 here.
            if ((dataCount > 0) && (configData[6 - dataCount] == -1) && (configData[6 - dataCount - 3] == -1) && hasSaveData) {
                hasSaveData = false;
            }
            if (hasSaveData) {
                // Up to tick 16 the entries are read 3 further on and the arrows point one way in
                // one colour; from tick 17 both change.
                int selectedIdx = animTick < 17 ? bRects + 2 : 0;
                drawSprite(graphics, 0, 38, 136, 0, true, false);
                graphics.setColor(13421772);
                for (int iIter = 0; iIter < dataCount - dataLength; iIter++) {
                    graphics.setClip(38, 123, 138, barHeight + 5);
                    graphics.setColor(selectedIdx == 3 ? 39168 : 16737792);
                    // Centres the rows around y 143; for example, 2 rows give 139 and 147, and the
                    // 5 px added per row spreads them to 139 and 152.
                    int slotOffset = (((((iIter << 1) - (dataCount - dataLength)) + bRects) << 3) / 2) + (19 * bRects) + 124;
                    graphics.fillTriangle(131, (slotOffset - (selectedIdx == 3 ? 0 : 5)) + (iIter * 5), 141, (slotOffset - (selectedIdx == 3 ? 0 : 5)) + (iIter * 5), 136, (slotOffset - (selectedIdx == 3 ? 5 : 0)) + (iIter * 5));
                    drawText(graphics, cardNames[0][configData[iIter + selectedIdx + 3 - dataCount]], 58, (136 + (((((iIter << 1) - (dataCount - dataLength)) + 1) << 3) / 2)) + (iIter * 5), 0, 0, 0);
                }
                // Tick 29 ends the save-data display and resets dataCount to dataOffset.
                if (animTick == 29) {
                    hasSaveData = false;
                    dataCount = dataOffset;
                }
            } else {
                drawWrapped(wrapText(title, 130), 38, 126, 11, 0, -1);
            }
            drawCursor(5, (129 + barHeight) - 45);
        }
    }

    private static void prepareTitle(int id) {
        getString(id);
        drawHand();
    }
}
