import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game and menu state lives in static fields shared by every method, and paintScreen
 * dispatches on gameState.
 */
public final class GameCanvas extends Canvas implements Runnable {
   private static int barBase = 26;
   private static int rowSetting = 0;
   private static int wheelPhase;
   private static int labelIndex = 2;
   public static int cursorX = 5;
   public static String[] menuLabels = new String[2];
   private static boolean soundEnabled = false;
   private static int pageIndex = 2;
   private static int subMode = 0;
   public static int frameCount = 0;
   private static boolean needsRedraw = false;
   private static int[] menuItems;
   private static int slideMin = -5;
   private static int slideMax = -3;
   private static int panelHeight;
   private static boolean hasLoaded = false;
   private static boolean isLoaded = false;
   private static int charWidth = 12;
   private static int cursorStep = 3;
   private static int[] colorBars;
   private static int[] keyBuffer;
   public static int cursor;
   private static boolean auxFlag;
   private static boolean paused;
   private static boolean topBarDrawn;
   private static String codeText;
   public static final int displayHeight;
   public static int menuIndex;
   public static long elapsedTicks;
   public static int scroll;
   private static int progress;
   private static boolean isPaused2;
   private static boolean clipBlocked;
   private static int blinkTimer;
   private static Graphics graphics;
   private static boolean ready;
   private static Sprite sprite1;
   static Sprite mainSprite;
   private static int[][] gridCells;
   private static int[] indexA;
   private static int[] indexB;
   private static int[] pixelBuffer;
   private static int[][] tableB;
   private static byte[][] cellGrid;
   private static int cursorRow;
   private static int cursorCol;
   private static int colMin;
   private static int colMax;
   private static byte[] keyBytes;
   private static boolean dirty3;
   public static int gameState;
   private static int enemyCount;
   public static int nextState;
   private static int stateTimer;
   private static boolean animating;
   private static int choice;
   private static int dragY;
   private static Image[] images;
   private static Image backgroundImage;
   private static Image bgImage;
   private static Sprite cursorSprite;
   private static Image iconImage;
   private static boolean secondaryFlag;
   private static boolean resumeMode;
   private static int introTimer;
   private static int hoverIndex;
   private static boolean confirmPending;
   public static byte[] configData;
   public static int handCount;
   public static int handSize;
   private static int cursorY;
   private static boolean optionsEnabled;
   private static boolean textMode;
   private static int helpIndex;
   private static boolean handleKeys;
   private static boolean spareFlag;
   private static byte hasSaved;
   private static int bannerTick;
   private static int fireCooldown;
   private static boolean confirmPending2;
   private static boolean jinglePending;
   private static String cachedText;
   private static boolean gameRunning;
   private static int iconX;
   private static int lineY;
   private static int dayCount;
   private static int lastRowB;
   private static boolean dirty;
   private static boolean softKeysDirty;
   private static int itemCount2;
   private static int[] achievements;
   private static boolean exitPending;
   private static int gold;
   private static boolean busy;
   private static boolean noticeVisible;
   private static boolean textPending;
   private static boolean skipFrame;
   private static boolean busy2;
   private static int rowCount;
   private static int tickCount;
   private static boolean isPaused;
   private static int frameCountB;
   private static int cellY;
   private static int cellWidth;
   private static int cellHeight;
   private static boolean purchaseNotice;
   private static int dropTimer;
   private static int currentLevel;
   private static int entityHeight;
   private static int[] rowFlags;
   private static int damageValue;
   static boolean bossActive;
   public static int selectedItem;
   private static Sprite[] groups;
   private static boolean isTouchActive;
   static int hintCount;
   private static int coinCount2;
   private static int coinMode;
   static int bonusFlag;
   static int bonusLevel;
   static boolean clipDirty;
   private static boolean soundOption;
   private static boolean vibrateOption;
   private static byte[] glyphHeights;
   private static byte[] glyphOffsets;
   public static int bestTime;
   public static int bestScore;
   private static int costNow;
   private static boolean isWaiting;
   public static int screenState;
   public static short[][] scoreTable;
   private static int entryCount;
   private static byte[] stateTable;
   private static byte[] dictLengths;
   private static byte[] dictFlags;
   private static String[] iconNames;
   private static String[] labelNames;
   private static String[] hintMessages;
   static String[] itemNames;
   public static String[][] cardNames;
   public static byte[][] costBars;
   public static byte[] data;
   private static boolean musicOn;
   private static boolean extraOption;
   public static int audioIndex;
   public static int scrollY;
   private static byte[] levelTimes;
   private static int levelTimeLimit;
   private static byte[] tileIndex;
   private static int moveCount;
   private static int animLoops;
   private static int animSpeed;
   private static int rowLimit;
   public static int difficulty;
   private static boolean isCursorVisible;
   private static boolean highlightSelected;
   private static boolean showLineup;
   private static int autoCounter;
   private static int enemyCount2;
   private static int bannerIndex;
   private static boolean flagged;
   private static int unlockMask;
   public static boolean isAudioEnabled;
   private static boolean hasResult;
   private static boolean resumeMusic;

   /**
    * Handles the keys and paints the screen for the current gameState in a single pass. tickCount
    * counts every call.
    */
   private static void paintScreen() {
      tickCount++;
      switch(gameState) {
         case 3: {
            // Since the last clause is only evaluated when Match.phase is 0, this reduces to one
            // rule: shuffling is true when selectedItem is 99, Match.phase is nonzero, or
            // screenState is 2 or 6.
            boolean shuffling = !(selectedItem != 99 && Match.phase == 0 && screenState != 2 && screenState != 6
                  && (Match.phase != 9 || !canAdvance()));
            boolean grid1Mode = screenState == 2 || screenState == 6;
            int extraRow = 0;
            if (codeText != null && !codeText.equals("0")) {
               extraRow = 1;
               if (shuffling) {
                  menuItems = new int[]{159, 156, grid1Mode ? 160 : 157, 158};
               } else {
                  menuItems = new int[]{159, 154, 155, 153, 156, 157, 158};
               }
            } else if (shuffling) {
               menuItems = new int[]{156, grid1Mode ? 160 : 157, 158};
            } else {
               menuItems = new int[]{154, 155, 153, 156, 157, 158};
            }

            int visibleCount = menuItems.length;
            // Key 16 on the last row wraps to the top. Key 1 on the top row wraps to the bottom
            // only while the list is not scrolled (dragY 0).
            if (cellY == visibleCount - 1 && cursorPressed(16)) {
               cellY = 0;
            } else if (dragY == 0 && cellY == 0 && cursorPressed(1)) {
               cellY = menuItems.length - 1;
               if (soundEnabled) {
                  playTrack(10);
               }
            } else if (shuffling && cursorPressed(16) && cellY == menuItems.length - 1) {
               cellY = 0;
               if (soundEnabled) {
                  playTrack(10);
               }
            } else {
               cellY = moveCursor(1, 16, cellY, visibleCount, true);
            }

            // In the shorter shuffling lists every row after the first is shifted by 3 to line up
            // with the seven-entry list. With a code shown, row 1 (item 156) maps to 4, which is
            // where 156 sits in the full list.
            int mappedRow = cellY;
            if (shuffling && mappedRow > 0) {
               mappedRow += 3;
            }

            if (cursorPressed(16)) {
               dirty = true;
               // Lists longer than four rows show a four-row window offset by dragY. These resets
               // return the window to the top when the cursor wraps or when the window would pass
               // visibleCount - 4.
               if (visibleCount > 4) {
                  needsRedraw = true;
                  if ((shuffling ? mappedRow - 3 : mappedRow) == visibleCount) {
                     dragY = 0;
                  }

                  if (dragY >= visibleCount - 4 && mappedRow == 0) {
                     dragY = 0;
                  }

                  if (dragY > visibleCount - 4) {
                     dragY = 0;
                     cellY = 0;
                  }
               }
            } else if (cursorPressed(1)) {
               dirty = true;
               if (visibleCount > 4) {
                  needsRedraw = true;
               }
            } else if (cursorPressed(8448)) {
               playTrack(9);
               gameRunning = true;
               busy2 = true;
               // After this increment any nonzero row is at least 2, so the mappedRow == extraRow
               // branch is reached only from row 0 while extraRow is 0.
               if (mappedRow != 0) {
                  ++mappedRow;
               }

               if (mappedRow == 0 && extraRow == 1) {
                  changeState(139);
               } else if (mappedRow == extraRow) {
                  soundEnabled = false;
                  if (resumeMusic) {
                     resumeMusic = false;
                     playTrack(2);
                  }
                  bgImage = null;
               } else {
                  // The index is mappedRow + 1 - extraRow. Without a code, cursor row 2 becomes
                  // mappedRow 3 and reads keyBytes[4]; with a code, cursor row 1 becomes 2 and
                  // reads keyBytes[2]. The read happens before the check below, so keyBytes must
                  // cover the index even when that check returns.
                  byte targetState = keyBytes[mappedRow - (extraRow - 1)];
                  if (shuffling && extraRow == 1 && mappedRow == 4) {
                     setState(4);
                     soundEnabled = false;
                     if (resumeMusic) {
                        resumeMusic = false;
                        playTrack(2);
                     }
                     return;
                  }

                  changeState(targetState);
                  // The last two rows of the list, 5 and 6 without a code or 6 and 7 with one, set
                  // subMode to 0 and 1. State 124 uses subMode to pick its question string.
                  if (mappedRow == 6 - (1 - extraRow) || mappedRow == 7 - (1 - extraRow)) {
                     subMode = mappedRow - (6 - (1 - extraRow));
                  }
               }
            } else if (cursorPressed(4096)) {
               playTrack(9);
               clipDirty = true;
               gameRunning = true;
               busy2 = true;
               setState(4);
               if (screenState != 2 && screenState != 6 && !bossActive) {
                  clipBlocked = true;
               }
               soundEnabled = false;
               if (screenState != 6 && screenState != 2 && !bossActive) {
                  handleKeysOff();
               } else {
                  // Inside a match the key handling is left as it is, and only the top 176 by 16
                  // strip is blanked.
                  graphics.setClip(0, 0, 176, 16);
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 16);
               }
            }

            // Forcing all three flags here means every paint not skipped by busy2 redraws the
            // background, menu and soft keys, whatever the key handling above set.
            needsRedraw = true;
            dirty = true;
            softKeysDirty = true;
            // busy2 suppresses drawing for exactly one paint and is cleared on that paint. Most
            // states below follow the same pattern.
            if (!busy2) {
               if (needsRedraw && gameRunning && softKeysDirty) {
                  drawBackground();
               }

               if (dirty) {
                  if (shuffling) {
                     drawMenu(graphics, 87, 67, visibleCount, cellY, menuItems);
                  } else {
                     drawMenu(graphics, 87, 27, visibleCount, cellY, menuItems);
                  }

                  dirty = false;
               }

               if (visibleCount > 4 && gameState != 3) {
                  graphics.setClip(0, 0, 176, 220);
                  int cy = 119;
                  int ch = 51;
                  if (scroll == 2) {
                     cy = 120;
                     ch = 53;
                  }

                  drawUnit(88, cy, ch, 0, 0);
               }

               if (softKeysDirty) {
                  drawSoftKeys(210, true, true);
                  softKeysDirty = false;
               }

               needsRedraw = false;
            } else {
               busy2 = false;
            }

            if (progress - rowCount <= 2) {
               gameRunning = true;
            }
            break;
         }
         case 50: {
            drawBanner();
            if (cursorPressed(64) || cursorPressed(4)) {
               playTrack(10);
            }
            int width = 1;

            if (cursorPressed(256)) {
               if (costNow != bestScore) {
                  playTrack(10);
               }
               width = 1;
               gameRunning = true;
               isWaiting = !isWaiting;
               clipDirty = true;
            }

            if (cursorPressed(4096)) {
               playTrack(9);
               width = 0;
               gameRunning = true;
               isWaiting = true;
               isTouchActive = true;
               Match.interrupted = true;
               if (!soundEnabled) {
                  setState(4);
               } else {
                  setState(2);
                  changeState(3);
                  dragY = 0;
                  soundEnabled = true;
                  ready = false;
                  softKeysDirty = true;
                  dirty = true;
               }

               handleKeysOff();
               clipDirty = true;
            }

            // width is cleared only when key 4096 has just left this screen, so nothing of state
            // 50 is drawn on that paint.
            if (width != 0) {
               gameRunning = true;
               drawHeader(183);
               // frameCountB % 10 < 5 shows the element for 5 of every 10 paints. The other blink
               // tests below use the same counter.
               if (frameCountB % 10 < 5) {
                  drawText(graphics, getString(388), 5, 3, 0, 0, 0);
               }

               for (int i = 0; i < 2; ++i) {
                  int subImageIndex;
                  int subImageIndex2;
                  // Holding key 64 or key 4 swaps one of the two arrow frames for another frame
                  // and clears isWaiting.
                  if (!cursorPressed(64) && !isHeld(64)) {
                     if (!cursorPressed(4) && !isHeld(4)) {
                        subImageIndex = 84;
                        subImageIndex2 = 85;
                     } else {
                        subImageIndex = 89;
                        subImageIndex2 = 85;
                        isWaiting = false;
                     }
                  } else {
                     subImageIndex = 84;
                     subImageIndex2 = 90;
                     isWaiting = false;
                  }

                  drawText(graphics, i == 0 ? "4" : "6", i == 0 ? 31 : 108, 207, 0, 0, 0);
                  graphics.setClip(0, 0, 176, 220);
                  Assets.hud.sheet.drawFrame(graphics, subImageIndex, 0, 94, 207);
                  Assets.hud.sheet.drawFrame(graphics, subImageIndex2, 0, 41, 207);
               }

               graphics.setColor(16777215);
               graphics.drawRect(55, 209, 36, 5);

               graphics.setColor(228, 140, 6);

               // Both values wrap around after 1290.
               int barWidthNow = costNow - bestTime;
               int barMax = bestScore - bestTime;
               // When costNow has wrapped past 1290 and bestTime has not, one lap is added back.
               // For example, costNow 30 with bestTime 1200 gives 120.
               if (barWidthNow < 0) {
                  barWidthNow = costNow + 1290 - bestTime;
               }

               // The test is <= rather than <, so when bestScore equals bestTime the span is one
               // full lap of 1290 instead of zero, and the division below never divides by zero.
               if (barMax <= 0) {
                  barMax = bestScore + 1290 - bestTime;
               }

               // Worked example: bestTime 1200, costNow 30 and bestScore 100 give barWidthNow 120
               // and barMax 190, so the fill is 120 * 35 / 190 = 22 pixels. With barBase at 26 the
               // fill starts at x 56, one pixel inside the outline drawn at 55, and it reaches its
               // full 35 pixels when costNow equals bestScore.
               graphics.fillRect(barBase + 30, 210, barWidthNow * 35 / barMax, 4);
               if (costNow != bestScore && frameCountB % 10 < 5) {
                  if (isWaiting) {
                     Assets.hud.sheet.drawFrame(graphics, 82, 0, 123, 209);
                  } else {
                     Assets.hud.sheet.drawFrame(graphics, 81, 0, 123, 208);
                  }
               }

               if (costNow != bestScore) {
                  drawText(graphics, "5", 137, 207, 0, 0, 0);
               }
            }
            break;
         }
         case 51:
            needsRedraw = true;
            clearWindow();
            hasSaved = 0;
            if (hoverIndex != -1) {
               // Each record in data is 12 bytes long.
               int i = 0 + cellY * 12;
               int base2 = 0 + hoverIndex * 12;

               // Bit i2 of hasSaved is set when field dictFlags[i2] of the record under the cursor
               // is lower than the same field of record hoverIndex, so the six fields fill the low
               // six bits. The offsets in dictFlags must stay below 12 to remain inside one
               // record. With hoverIndex at -1 the mask stays 0.
               for (int i2 = 0; i2 < 6; ++i2) {
                  if (data[i + dictFlags[i2]] < data[base2 + dictFlags[i2]]) {
                     hasSaved = (byte) (hasSaved | 1 << i2);
                  }
               }
            }

            if (!soundEnabled) {
               drawBackground();
            }
            if (iconImage == null) {
               try {
                  // A failed load is swallowed and leaves iconImage null, so the load is attempted
                  // again on the next paint.
                  pixelBuffer = new int[486];
                  iconImage = loadImage(getString(461), 0);
                  pixelBuffer = null;
               } catch (Exception e) {}
            }

            drawStatsPanel();
            drawTicker(20, 0, 205, 14082020);
            drawSoftKeys(150, true, !soundEnabled && !noticeVisible);
            needsRedraw = false;
            if ((difficulty == 1 || difficulty == 2) && noticeVisible) {
               drawPanel(1, 81, 174, 55, 16777215, true);
               drawWrapped(getString(718), 88, 96, 11, 1, -1);
            }
            updateScreen();
            break;
         case 101:
            dirty = true;
            softKeysDirty = true;
            dirty3 = false;
            updateScreen();
            if (!busy2 && softKeysDirty) {
               if (frameCountB == 1 && isPaused2) {
                  if (blinkTimer == 5 && enemyCount != 137) {
                     playTrack(6);
                  }

                  if (musicOn) {
                     isPaused2 = false;
                  }
               }

               drawBackground();
               Assets.hud.sheet.drawFrameAnchored(graphics, 61, 0, 7, 0, 0, 0);
               menuItems = new int[]{28, 41, 35, 36, 47};
               itemCount2 = 0;
               int top = 0;
               int j = 0;
               // The loop scans rows until four of them pass the filter, and it stops after at
               // most six rows. Row 3 (counting dragY) counts only when paused is set, and row 4
               // only when topBarDrawn is set. With dragY 0 and both flags false, rows 3 and 4 are
               // skipped and itemCount2 ends at 6; with both flags true it ends at 4.
               while (top < 4) {
                  if ((paused || j + dragY != 3) && (topBarDrawn || j + dragY != 4)) {
                     ++top;
                  }

                  ++itemCount2;
                  ++j;
               }

               // itemCount2 is at least 4, so this branch runs only when no row was skipped.
               if (itemCount2 < 5) {
                  if (images[0] != null) {
                     graphics.drawImage(images[0], 0, 0, 0);
                     graphics.drawImage(images[1], 88, 0, 0);
                  }

                  if (images[0] != null) {
                     graphics.drawImage(images[2], 0, 110, 0);
                     graphics.drawImage(images[3], 88, 110, 0);
                  }
               }

               drawSoftKeys(-100, true, true);
               needsRedraw = false;
               softKeysDirty = false;
            } else {
               busy2 = false;
            }

            if (paused && topBarDrawn) {
               drawUnit(88, 119, 53, 0, 0);
            }

            if (dirty) {
               // When the scan went past five rows the menu is capped at five entries; otherwise
               // dragY is added to the count.
               drawMenu(graphics, 88, 71, itemCount2 > 5 ? 5 : itemCount2 + dragY, cellY, menuItems);
               itemCount2 = 0;
               dirty = false;
            }

            if (exitPending) {
               playTrack(6);
               exitPending = false;
            }
            break;
         case 102: {
            // All eight setting rows are offered only when difficulty is 0 and introTimer is not
            // 120; otherwise just the first two rows are shown.
            int maxRows = difficulty == 0 ? 8 : 2;
            if (introTimer == 120) {
               maxRows = 2;
            }

            if ((cellY = moveCursor(1, 16, cellY, maxRows, true)) == 0) {
               currentLevel = moveCursor(64, 4, currentLevel, 5, false);
               // Each levelTimes entry is scaled by 60 * 1000, so an entry of 5 gives 300000.
               // moveCursor is given a range of 5 here, so levelTimes needs at least five entries.
               levelTimeLimit = levelTimes[currentLevel] * 60 * 1000;
            } else if (cellY == 1) {
               scrollY = moveCursor(64, 4, scrollY, 6, false);
            } else if (cellY == 2) {
               rowSetting = moveCursor(64, 4, rowSetting, 2, false);
            } else if (cellY == 3) {
               coinMode = moveCursor(64, 4, coinMode, 4, false);
            } else if (cellY == 4) {
               hintCount = moveCursor(64, 4, hintCount, 3, false);
            } else if (cellY == 5) {
               coinCount2 = moveCursor(64, 4, coinCount2, 3, false);
            } else if (cellY == 6) {
               bonusFlag = moveCursor(64, 4, bonusFlag, 4, false);
            } else if (cellY == 7) {
               bonusLevel = moveCursor(64, 4, bonusLevel, 6, false);
            }

            dayCount = currentLevel;
            lastRowB = scrollY;
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               menuItems = new int[]{92, 93, 94, 95, 96, 97, 98, 681};
               // The panel moves up 8 pixels for each row. 8 rows give startY 35 and a panel 156
               // high; 2 rows give startY 83 and a panel 48 high.
               int startY = 99 - (maxRows << 3);
               if (needsRedraw) {
                  drawPanel(2, startY, 172, maxRows * 18 + 6 + 6, 16777215, true);
               }

               for (int i = 0; i < maxRows; ++i) {
                  lineY = startY + 7 + i * 18;
                  // The selected row gets the highlight and the cursor unit; other even rows get a
                  // tinted stripe, and odd rows keep the panel colour.
                  if (i == cellY) {
                     graphics.setColor(15639816);
                     graphics.fillRect(5, lineY - 1, 166, 15);
                     drawUnit(119, lineY + 2, 27, 1, 1);
                  } else if (i % 2 < 1) {
                     graphics.setColor(13553358);
                     graphics.fillRect(5, lineY - 1, 166, 16);
                  }

                  // Outside a full redraw, only the selected row's text is redrawn.
                  if (needsRedraw || i == cellY) {
                     drawText(graphics, getString(menuItems[i]), 6, startY + 9 + i * 18, 0, 0, 0);
                     String title = "";
                     int titleIndex;
                     switch (i) {
                        case 0:
                           title = "" + levelTimes[currentLevel] + ' ' + getString(439);
                           break;
                        case 1:
                           titleIndex = 106 + scrollY;
                           title = getString(titleIndex);
                           break;
                        case 2:
                           titleIndex = 197 + rowSetting;
                           title = getString(titleIndex);
                           break;
                        case 3:
                           // For rows 3 to 7 the highest value shows string 99, and lower values
                           // index a consecutive block of their own. For example, coinMode 3 shows
                           // 99 and coinMode 1 shows 101.
                           title = getString(coinMode == 3 ? 99 : 100 + coinMode);
                           break;
                        case 4:
                           title = getString(hintCount == 2 ? 99 : 112 + hintCount);
                           break;
                        case 5:
                           title = getString(coinCount2 == 2 ? 99 : 114 + coinCount2);
                           break;
                        case 6:
                           title = getString(bonusFlag == 3 ? 99 : 116 + bonusFlag);
                           break;
                        case 7:
                           titleIndex = bonusLevel == 5 ? 99 : 682 + bonusLevel;
                           title = getString(titleIndex);
                           break;
                     }

                     drawText(graphics, title, 118, startY + 9 + i * 18, 0, 1, 0);
                  }
               }

               drawTicker(245, 0, 205, 14476778);
               drawSoftKeys(1, true, introTimer != 120);

               needsRedraw = false;
            } else {
               busy2 = false;
            }

            updateScreen();
            break;
         }
         case 103:
            if (cursorPressed(2) || cursorPressed(128)) {
               playTrack(10);
            }
            if (busy) {
               busy = false;
               // n is the group size: 4 while bannerIndex is 2 or less, otherwise half of
               // rowLimit. cellY becomes the group that holds animSpeed; with n 6 and animSpeed 14
               // it is 2.
               cellY = animSpeed / (bannerIndex <= 2 ? 4 : rowLimit >> 1);
               if (difficulty == 1) {
                  dropTimer = cellY << 2;
               }
               if (difficulty == 2) {
                  // For difficulty 2 the offset moves to the start of group cellY but keeps the
                  // position inside the group, and that position also becomes cellHeight. With n
                  // 6, cellY 2 and dropTimer 9 the result is 15, with cellHeight 3.
                  dropTimer = cellY * (rowLimit >> 1) + dropTimer % (rowLimit >> 1);
                  cellHeight = dropTimer % (rowLimit >> 1);
               }
            }

            updateScreen();
            if (!busy2) {
               String text = "";
               prepareScreen(false);
               drawBackground();
               hasSaved = 0;
               helpIndex = difficulty == 0 ? -1 : 261;
               if (entityHeight > 0 && difficulty == 0) {
                  // Bit i10 is added when team 0's cost bar at dictLengths[i10] exceeds team 1's.
                  // The bits are all distinct, so += acts as a bitwise OR.
                  for (int i10 = 0; i10 < 6; ++i10) {
                     if (costBars[0][dictLengths[i10]] > costBars[1][dictLengths[i10]]) {
                        hasSaved += 1 << i10;
                     }
                  }
               }

               if (isCursorVisible) {
                  helpIndex = 260;
                  drawPanel(5, 71, 166, 97, 16777215, true);
                  drawPanel(5, 71, 166, 18, 16777215, true);
                  Assets.hud.sheet.drawFrame(graphics, 16, 0, 37, 51);
                  // 65 + cellY turns the group number into a capital letter, so group 2 is
                  // labelled C.
                  drawCaption(88, 53, new StringBuffer().append(getString(bannerIndex > 2 ? 32 : 169)).append(" ")
                        .append((char) (65 + cellY)).toString(), false);
                  drawStringId(graphics, 202, 76, 75, 1, 0);
                  drawStringId(graphics, 382, 136, 75, 1, 0);
                  int n = bannerIndex <= 2 ? 4 : rowLimit >> 1;

                  // Shift binds looser than minus, so each row's y is 97 + (i10 - dropTimer) * 16,
                  // which places the four rows 16 pixels apart. i11 wraps i10 inside the current
                  // group: with n 4 and cellY 1, i10 from 2 to 5 gives entries 6, 7, 4, 5.
                  for (int i10 = dropTimer; i10 < 4 + dropTimer; ++i10) {
                     int i11;
                     if ((i11 = i10 % n + n * cellY) % n != cellHeight && (i11 != cellWidth || !highlightSelected)) {
                        if (i10 % 2 < 1) {
                           graphics.setColor(13553358);
                           graphics.fillRect(8, 97 + (i10 - dropTimer << 4) + 1, 160, 14);
                        }
                     } else {
                        graphics.setColor(i11 % n == cellHeight ? 15639816 : 5123203);
                        graphics.fillRect(8, 97 + (i10 - dropTimer << 4) + 1, 160, 14);
                     }

                     // The entry equal to animSpeed blinks, hidden on 5 of every 10 paints.
                     if (i11 != animSpeed || frameCountB % 10 < 5) {
                        // A tileIndex of -1 draws a filled box instead of an icon.
                        if (tileIndex[i11] != -1) {
                           drawIcon(graphics, tileIndex[i11], 24, 99 + (i10 - dropTimer << 4), 0, false, true);
                        } else {
                           graphics.setClip(0, 0, 176, 220);
                           graphics.setColor(3618872);
                           graphics.fillRect(24, 99 + (i10 - dropTimer << 4), 16, 12);
                        }
                        graphics.setColor(0);
                        graphics.drawRect(23, 99 + (i10 - dropTimer << 4) - 1, 17, 13);
                     }
                     drawText(graphics, new StringBuffer().append("")
                           .append(tileIndex[i11] != -1 ? hintMessages[i11] : getString(401)).toString(), 76,
                           99 + (i10 - dropTimer << 4), 0, 1, 0);
                     drawText(graphics, new StringBuffer().append("")
                           .append(i11 == animSpeed ? getString(383) : getString(384)).toString(), 136,
                           99 + (i10 - dropTimer << 4), 0, 1, 0);
                  }
                  if (n != 4) {
                     drawMarker(7, 128, 25);
                  }
                  drawUnit(88, 55, 51, 1, 1);
               } else {
                  if (needsRedraw) {
                     drawPanel(2, 21 + cursorStep, 172, 95, 16777215, true);
                     if (difficulty != 1 && difficulty != 2) {
                        Assets.hud.sheet.drawFrame(graphics, 65, 0, 77, 31 + cursorStep);
                     }

                     for (int i10 = 0; i10 < (difficulty == 0 ? 2 : 1); ++i10) {
                        if (entityHeight == 0 && i10 == 1) {
                           drawIcon(graphics, 2, i10 == 0 ? 20 : 143, 81 + cursorStep, 0, false, true);
                        } else {
                           drawIcon(graphics, !isUnlocked(rowFlags[i10]) ? rowFlags[i10] : -1, i10 == 0 ? 20 : 143,
                                 81 + cursorStep, 0, false, true);
                        }
                        graphics.setClip(0, 0, 176, 220);
                        drawText(graphics, (entityHeight == 0 && i10 == 1 || isUnlocked(rowFlags[i10])) && i10 != 1
                              ? getString(402) : itemNames[i10], i10 == 0 ? 41 : 129, 24 + cursorStep, 0, 1, 0);
                        drawText(graphics, (entityHeight == 0 && i10 == 1 || isUnlocked(rowFlags[i10])) && i10 != 1
                              ? getString(400) : menuLabels[i10], i10 == 0 ? 22 : 110, 36 + cursorStep, 0, 0, 0);
                        // Unlocked entries, and the absent second entry when entityHeight is 0,
                        // show an empty stat bar.
                        int i11 = entityHeight == 0 && i10 == 1 || isUnlocked(rowFlags[i10]) ? 0 : getStatPercent(i10);
                        drawStatBar(16 + i10 * 88, 47 + cursorStep, i11, 5);
                     }

                     drawHexFrame(86, 83 + cursorStep + (cursorStep - 8));

                     if (!isUnlocked(rowFlags[0])) {
                        drawStatChart(86, 75 + cursorStep + 2, 4, costBars[0], 0, 1, 197631);
                     }

                     if (entityHeight > 0 && difficulty != 1 && difficulty != 2 && !isUnlocked(rowFlags[1])) {
                        drawStatChart(86, 75 + cursorStep + 2, 4, costBars[1], 0, 2, 14745636);
                     }

                     drawPanel(2, 115 + cursorStep, 172, 88 - cursorStep, 16777215, true);
                     graphics.setColor(5921370);
                     graphics.fillRect(2, 17 + cursorStep + 92, 172, 17);
                     Assets.hud.sheet.drawFrame(graphics, 16, 0, 37, 108 + cursorStep);
                     // n1 is the page of eight columns that holds the cursor, and cellGrid columns
                     // (n1 << 3) to (n1 << 3) + 7 are drawn. Pages 5 and above reuse the labels of
                     // pages 0 to 4, so cursorCol 43 (page 5) shows string 428.
                     int n1 = cursorCol / 8;

                     if (colMax - colMin > 7) {
                        String labelText = getString(428 + (n1 > 4 ? n1 - 5 : n1));
                        drawText(graphics, labelText, 87, 113 + cursorStep, 0, 1, 0);
                        drawText(graphics, "1", 21, 113 + cursorStep, 0, 1, 0);
                        drawText(graphics, "3", 153, 113 + cursorStep, 0, 1, 0);

                        drawUnit(88, 94 + glyphHeights[1] + 20 - 1 + cursorStep, 71, 1, 1);
                     } else {
                        String labelText2;
                        if (bannerIndex == 0) {
                           labelText2 = getString(729);
                        } else {
                           labelText2 = getString(428 + (n1 > 4 ? n1 - 5 : n1));
                        }
                        drawText(graphics, labelText2, 87, 115, 0, 1, 0);
                     }

                     for (int i10 = 0; i10 < 4; ++i10) {
                        for (int i11 = 0; i11 < 8; ++i11) {
                           byte ents;
                           if ((ents = cellGrid[i10][(n1 << 3) + i11]) != -1) {
                              drawIcon(graphics, !isUnlocked(ents) ? (int) ents : -1, 6 + i11 * 21,
                                    122 + i10 * 17 + charWidth, 0, false, true);
                           }
                        }
                     }
                  }

                  // The cursor frame is hidden on one paint in every seven and switches between
                  // its two colours every two paints. The colour pair differs between entityHeight
                  // 0 and 1.
                  if (entityHeight < 2 && frameCountB % 7 < 6) {
                     if (entityHeight == 0) {
                        graphics.setColor(frameCountB % 4 < 2 ? 16711680 : 16776960);
                     } else {
                        graphics.setColor(frameCountB % 4 < 2 ? 65535 : 16737792);
                     }
                     graphics.setClip(0, 0, 176, 220);
                     // Both rectangles sit on the 21 by 17 cell grid, with the second one pixel
                     // larger on every side.
                     graphics.drawRect(4 + cursorCol % 8 * 21, 120 + cursorRow * 17 + charWidth, 19, 15);
                     graphics.drawRect(3 + cursorCol % 8 * 21, 120 + cursorRow * 17 + charWidth - 1, 21, 17);
                  }
               }

               byte ents = cellGrid[cursorRow][cursorCol];
               getString(255);
               if (handleKeys) {
                  text = new StringBuffer().append(text)
                        .append(getString(!isCursorVisible && bannerIndex != 1 ? 244 : 243)).toString();
               } else {
                  text = new StringBuffer().append(text).append(!isCursorVisible && difficulty == 0 ? "" : getString(255))
                        .append("  ")
                        .append(isCursorVisible ? "" : getString(bannerIndex == 1 ? 243 : colMax - colMin > 7 ? 244 : 389))
                        .append("   ").append(helpIndex != -1 ? getString(helpIndex) : "").append(text).toString();
               }

               if (isUnlocked(ents)) {
                  text = new StringBuffer().append(text).append("   ").append(getString(350)).toString();
               }
               drawTickerString(text, 0, 206, 14082020);

               // The right soft key is enabled when neither row entry is unlocked, or for
               // bannerIndex 0 or 3 while bossActive is false.
               if (!isUnlocked(rowFlags[0]) && !isUnlocked(rowFlags[1])) {
                  if (isCursorVisible) {
                     drawSoftKeys(435, true, true);
                  } else {
                     drawSoftKeys(2, true, true);
                  }
               } else if ((bannerIndex == 0 || bannerIndex == 3) && !bossActive) {
                  drawSoftKeys(2, true, true);
               } else {
                  drawSoftKeys(2, true, false);
               }

               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 104:
            updateScreen();
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               lineY = 97;
               if (needsRedraw) {
                  drawPanel(2, 40, 172, 52, 16777215, true);
                  Assets.hud.sheet.drawFrame(graphics, 65, 0, 80, 58);
                  drawText(graphics, itemNames[Match.homeSide], 43, 63, 0, 1, 0);
                  drawText(graphics, itemNames[1 - Match.homeSide], 131, 63, 0, 1, 0);
                  drawIcon(graphics, difficulty == 0 ? rowFlags[Match.homeSide] : (int) tileIndex[rowFlags[Match.homeSide]],
                        36, 46, 0, false, true);
                  drawIcon(graphics,
                        difficulty == 0 ? rowFlags[1 - Match.homeSide] : (int) tileIndex[rowFlags[1 - Match.homeSide]],
                        125, 46, 0, false, true);
                  for (int i = 0; i < 2; i++) {
                     drawStatBar(16 + i * 88, 47 + cursorStep + 25, getStatPercent((i + Match.homeSide) % 2), 5);
                  }
               }
               drawPanel(2, 124, 172, 57, 16777215, true);
               graphics.setColor(11053224);
               graphics.fillRect(87, 124, 1, 56);
               graphics.setColor(14209992);
               graphics.setColor(7380258);
               graphics.fillRect(14, 129, 59, 47);
               graphics.fillRect(100, 129, 59, 47);
               Assets.hud.sheet.drawFrame(graphics, 16, 0, 37, 103);
               lineY = 94 + glyphHeights[1] + 5;
               drawUnit(88, lineY + 9, 69, 1, 1);
               lineY += 6;
               // Each side shows one bit of wheelPhase. With isAudioEnabled the left side takes
               // wheelPhase / 2 and the right takes wheelPhase % 2, and the two are swapped
               // otherwise; wheelPhase 2 then gives 140 on the left and 139 on the right.
               drawStringId(graphics, 139 + (isAudioEnabled ? wheelPhase / 2 : wheelPhase % 2), 45, lineY + 8, 9, 0);
               drawStringId(graphics, 139 + (isAudioEnabled ? wheelPhase % 2 : wheelPhase / 2), 130, lineY + 8, 9, 0);
               Assets.player.visible = true;
               Assets.player.update();
               int frame;
               // frame runs 0 to 7 over a 400-paint cycle, one step per 50 paints. Steps above 4
               // fold back to 3, 2, 1 and set mirroring, so the animation swings out and back.
               // frameCountB 0 starts at step 4.
               if ((frame = (frameCountB + 200) % 400 / 50) > 4) {
                  frame = 8 - frame;
                  Assets.player.mirrored = true;
               } else {
                  Assets.player.mirrored = false;
               }
               Assets.player.setAnimation(frame + 64, false);
               Assets.player.model.draw(graphics, 45, 166, Assets.player.mirrored, Assets.player.frame,
                     Assets.player.frameTime, Match.homeSide);
               // The away side is always drawn facing the opposite way to the home side.
               Assets.player.model.draw(graphics, 131, 166, !Assets.player.mirrored, Assets.player.frame,
                     Assets.player.frameTime, Match.awaySide);
               drawTickerString(getString(423), 0, 205, 14082020);
               drawSoftKeys(3, true, true);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 105:
            updateScreen();
            if (!busy2) {
               if (enemyCount == 102 && needsRedraw) {
                  saveSettings();
               }
               if (gameRunning || enemyCount != 3) {
                  prepareScreen(soundEnabled);
                  drawBackground();
               }
               if (needsRedraw) {
                  drawInset(67, 80, 43, 125, true);
                  Assets.hud.sheet.drawFrame(graphics, 57, 0, 88, 182);
                  // The index is 3 + ((cursorX - 5) >> 1), and the arithmetic shift rounds down:
                  // cursorX 5 gives 0, 4 gives 2, and 10 gives -4. Only cursorX from -1 to 10
                  // stays inside the six entries.
                  iconX = (new int[]{4, 0, 2, 0, -2, -4})[3 + (cursorX - 5 >> 1)];
                  drawSpeedMeter();
                  drawPanel(14, 33, 148, 43, 16777215, true);
               } else {
                  graphics.setColor(16777215);
                  graphics.fillRect(15, 34, 146, 41);
               }
               for (int i = 0; i < 2; i++) {
                  lineY = 36 + i * 20;
                  if (i == cellY) {
                     graphics.setColor(15639816);
                     graphics.fillRect(18, lineY, 140, 17);
                     drawCaption(116, lineY + 2, i == 0 ? menuLabels[0] : getString(143 + labelIndex), true);
                  } else {
                     drawCaption(117, lineY + 2, i == 0 ? menuLabels[0] : getString(143 + labelIndex), true);
                  }
                  drawStringId(graphics, i == 0 ? 11 : 13, 20, lineY + 3, 0, 0);
               }
               drawTickerString(getString(424), 0, 205, 14082020);
               drawSoftKeys(151, true, !soundEnabled);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 106:
            helpIndex = -1;
            prepareScreen(selectedItem == 1);
            drawBackground();
            drawPanel(2, 31, 172, 34, 16777215, true);
            drawPanel(2, 76, 172, 114, 16777215, true);
            if (!bossActive && backgroundImage != null) {
               helpIndex = 259;
            }
            if (showLineup && backgroundImage != null) {
               drawCaption(88, 42, itemNames[autoCounter], false);
               drawIcon(graphics, autoCounter, 20, 43, 0, true, true);
               drawUnit(108, 43, 51, 4, 1);
               cursorY--;
               // Team 0 gets 3 - handCount extra rows after the first eleven. Those rows are
               // labelled with string 397 and take their names through configData[i - 11].
               int rows = 11 + (autoCounter == 0 ? 3 - handCount : 0);
               // cursorY moves up one pixel per paint. Once the last row has passed above y 78,
               // the list restarts from the bottom of the panel.
               if (cursorY + rows * 13 < 78) {
                  cursorY = 186 - glyphHeights[0] - 2;
               }
               // order is a permutation of the 16 names. Each configData pair (i, i + 3) whose
               // first entry is not -1 swaps two entries, and only for team 0.
               byte[] order = new byte[16];
               for (int i = 0; i < 16; i++) {
                  order[i] = (byte) i;
               }
               for (int i = 0; i < 3; i++) {
                  if (configData[i] != -1 && autoCounter == 0) {
                     byte swap = order[configData[i]];
                     order[configData[i]] = order[configData[i + 3]];
                     order[configData[i + 3]] = swap;
                  }
               }
               for (int i = 0; i < rows; i++) {
                  // Only rows inside the band from y 86 down to the panel bottom are drawn.
                  if (cursorY + i * 13 >= 86 && cursorY + i * 13 <= 176 - glyphHeights[0] - 2) {
                     drawText(graphics, new StringBuffer().append("").append(i + 1).toString(), 13, cursorY + i * 13 + 3,
                           0, 0, 0);
                     drawText(graphics, i < 11 ? getString(184 + Match.teams[autoCounter].players[i].position)
                           : getString(397), 33, cursorY + i * 13 + 3, 0, 0, 0);
                     drawText(graphics, cardNames[autoCounter][order[i < 11 ? i : (int) configData[i - 11]]], 88,
                           cursorY + i * 13 + 3, 0, 1, 0);
                     drawText(graphics, new StringBuffer().append("")
                           .append(i < 11 ? Match.teams[autoCounter].players[i].goals : enemyCount2)
                           .append(getString(398)).toString(), 163, cursorY + i * 13 + 3, 0, 2, 0);
                  }
               }
            } else {
               int homeIcon = difficulty == 0 ? rowFlags[Match.homeSide] : (int) tileIndex[rowFlags[Match.homeSide]];
               Assets.crests.sheet.drawFrame(graphics, 19, 0, 88, 43);
               if (selectedItem == 1) {
                  drawTeamBadge(Match.homeSide, 39);
                  drawText(graphics, labelNames[Match.homeSide], 21, 49 + glyphOffsets[0] - 3 - 2, 0, 1, 0);
               } else {
                  drawIcon(graphics, homeIcon, 39, 48, 0, false, true);
                  drawText(graphics, iconNames[homeIcon], 20, 49 + glyphOffsets[0] - 3 - 1, 0, 1, 0);
               }
               int awayIcon = difficulty == 0 ? rowFlags[Match.awaySide] : (int) tileIndex[rowFlags[Match.awaySide]];
               if (selectedItem == 1) {
                  drawTeamBadge(1 - Match.homeSide, 121);
                  drawText(graphics, labelNames[1 - Match.homeSide], 154, 49 + glyphOffsets[0] - 3 - 2, 0, 1, 0);
               } else {
                  drawIcon(graphics, awayIcon, 121, 48, 0, false, true);
                  drawText(graphics, iconNames[awayIcon], 154, 49 + glyphOffsets[0] - 3 - 1, 0, 1, 0);
               }
               drawText(graphics, new StringBuffer().append("")
                     .append(isAudioEnabled ? Match.teamA.score : Match.teamB.score).append(" ").append(getString(392))
                     .append(" ").append(isAudioEnabled ? Match.teamB.score : Match.teamA.score).toString(), 88, 48, 0, 1,
                     0);
               int rows;
               // Event rows come first and statistic rows follow them; bossActive removes ten rows
               // from the total.
               if (selectedItem == 100) {
                  rows = 10;
               } else if (Match.teamA.score + Match.teamB.score > 100) {
                  rows = 110;
               } else {
                  rows = 10 + entryCount;
               }
               if (bossActive) {
                  rows -= 10;
               }
               int events = entryCount;
               if (--cursorY + rows * 13 < 78) {
                  cursorY = 176 - glyphHeights[0] - 2;
               }
               // Event rows come first, then one row per statistic.
               for (int i = 0; i < rows; i++) {
                  int stat = i - events;
                  if (cursorY + i * 13 >= 86 && cursorY + i * 13 <= 176 - glyphHeights[0] - 2) {
                     // For event rows stat is negative, and this label is replaced below.
                     String line = getString(stat + 225);
                     // Each event takes six bytes of stateTable. Byte 1 selects the name, byte 2
                     // the side and byte 3 the time, and byte 0 is compared with byte 2.
                     byte side = stateTable[i * 6 + 2];
                     if (i < events) {
                        line = "";
                        if (stateTable[i * 6 + 2] == 0) {
                           for (int k = 0; k < 16; k++) {
                              // For side 0 the name is found by matching byte 1 against byte 8 of
                              // each 12-byte data record. When none of the 16 records match, the
                              // name stays empty.
                              if (stateTable[i * 6 + 1] == data[0 + k * 12 + 8]) {
                                 line = new StringBuffer().append(line).append(cardNames[0][k]).append(" ").toString();
                                 break;
                              }
                           }
                        } else {
                           line = new StringBuffer().append(line).append(cardNames[1][stateTable[i * 6 + 1]]).append(" ")
                                 .toString();
                        }
                        // When bytes 0 and 2 differ, string 377 is appended and the line moves to
                        // the away side if isAudioEnabled is set, or to the home side otherwise.
                        if (stateTable[i * 6] != stateTable[i * 6 + 2]) {
                           if (isAudioEnabled) {
                              side = (byte) Match.awaySide;
                           } else {
                              side = (byte) Match.homeSide;
                           }
                           line = new StringBuffer().append(line).append(getString(377)).toString();
                        }
                        // A byte 3 value of -1 prints 120' followed by string 179, -2 prints no
                        // time, and any other value prints as a number followed by an apostrophe.
                        if (stateTable[i * 6 + 3] == -1) {
                           line = new StringBuffer().append(line).append(" 120' ").append(getString(179)).toString();
                        } else if (stateTable[i * 6 + 3] != -2) {
                           line = new StringBuffer().append(line).append(" ").append(stateTable[i * 6 + 3]).append("'")
                                 .toString();
                        }
                     }
                     if (i > events - 1) {
                        int homeValue = scoreTable[Match.homeSide][stat];
                        int awayValue = scoreTable[Match.awaySide][stat];
                        // Statistic 1 is never shown below the team's score.
                        if (stat == 1) {
                           if (homeValue < Match.teams[Match.homeSide].score) {
                              homeValue = Match.teams[Match.homeSide].score;
                           }
                           if (awayValue < Match.teams[1 - Match.homeSide].score) {
                              awayValue = Match.teams[1 - Match.homeSide].score;
                           }
                        }
                        // Statistics 8 and 9 become percentages of the statistic two places later.
                        // The result is 0 when that divisor is 0 and is capped at 100; 7 of 10
                        // shows 70%.
                        if (stat == 8 || stat == 9) {
                           homeValue = scoreTable[Match.homeSide][stat + 2] == 0 ? 0
                                 : 100 * scoreTable[Match.homeSide][stat] / scoreTable[Match.homeSide][stat + 2];
                           awayValue = scoreTable[Match.awaySide][stat + 2] == 0 ? 0
                                 : 100 * scoreTable[Match.awaySide][stat] / scoreTable[Match.awaySide][stat + 2];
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
                              .toString(), 13, cursorY + i * 13, 0, 0, homeValue > awayValue ? 2 : 0);
                        drawText(graphics, new StringBuffer().append("").append(awayValue).append(stat > 7 ? '%' : ' ')
                              .toString(), 163, cursorY + i * 13, 0, 2, homeValue < awayValue ? 2 : 0);
                     }
                     if (i < events) {
                        drawText(graphics, line, side == Match.homeSide ? 13 : 163, cursorY + i * 13, 0,
                              side == Match.homeSide ? 0 : 2, 0);
                     } else {
                        drawText(graphics, line, 88, cursorY + i * 13, 0, 1, 0);
                     }
                  }
               }
            }
            if (selectedItem != 1) {
               drawTicker(helpIndex != -1 ? helpIndex : 14, 0, 205, 14082020);
               if (difficulty == 1 || difficulty == 2 || difficulty == 0 && !bossActive && screenState == 0) {
                  drawText(graphics, new StringBuffer().append(getString(717)).append(" ").append(damageValue).append(" ")
                        .append(getString(716)).toString(), 88, 192, 0, 1, 0);
               }
            }
            drawSoftKeys(8, false, true);
            needsRedraw = false;
            updateScreen();
            break;
         case 107:
            isTouchActive = true;
            // Starting costNow at bestTime makes the state 50 bar begin empty, because barWidthNow
            // is then 0.
            costNow = bestTime;
            changeState(50);
            break;
         case 110:
            updateScreen();
            // skipFrame drops the drawing for one paint, after updateScreen has already run.
            if (skipFrame) {
               skipFrame = false;
               break;
            }
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               if (needsRedraw) {
                  drawPanel(7, 110, 162, 83, 16777215, true);
                  // Without a result, or with a negative moveCount, the screen offers one item and
                  // the cursor is held at row 0.
                  if (!hasResult || moveCount < 0) {
                     cellY = 0;
                  }
                  if (cellY == 0 && !confirmPending2) {
                     if (hasResult && moveCount >= 0) {
                        // bannerIndex below 3 picks 214, otherwise 216; the odd ids 215 and 217
                        // are used in the branch below.
                        drawStringId(graphics, 214 + ((bannerIndex < 3 ? 0 : 1) << 1), 88, 120, 1, 0);
                        drawStringId(graphics, 218, 88, 138, 1, 0);
                        drawWrapped(wrapText(getString(219), 142), 88, 156, 11, 1, -1);
                     } else {
                        drawStringId(graphics, 214 + ((bannerIndex < 3 ? 0 : 1) << 1), 88, 138, 1, 0);
                     }
                  } else if (!confirmPending2) {
                     if (hasResult && moveCount >= 0) {
                        drawIcon(graphics, tileIndex[rowFlags[0]], 80, 129 + glyphHeights[0] - glyphOffsets[0] - 12 + 11, 0,
                              false, true);
                        drawEmblem(0, tileIndex[rowFlags[0]], 0);
                        drawText(graphics, itemNames[0], 88, 160, 0, 1, 0);
                     } else {
                        drawWrapped(wrapText(getString(215 + ((bannerIndex < 3 ? 0 : 1) << 1)), 142), 88, 138, 11, 1,
                              -1);
                     }
                  } else {
                     confirmPending2 = false;
                  }
               }
               if (hasResult && moveCount >= 0) {
                  menuItems = new int[]{161, 162};
               } else {
                  menuItems = new int[]{161};
               }
               drawMenu(graphics, 88, 50, hasResult && moveCount >= 0 ? 2 : 1, cellY, menuItems);
               drawSoftKeys(64 + bannerIndex, true, moveCount != -1 && hasResult || cellY == 0);
               break;
            }
            busy2 = false;
            break;
         case 111:
         case 122:
            updateScreen();
            break;
         case 112:
            drawBackground();
            drawPanel(5, 51, 166, 113, 16777215, true);
            bannerTick++;
            tickAnimation();
            drawSoftKeys(200, false, true);
            drawWrapped(wrapText(new StringBuffer().append(getString(403)).append(getString(64 + bannerIndex))
                  .append(getString(404)).toString(), 166), 88, 70, 20, 1, -1);
            updateScreen();
            break;
         case 113:
            prepareScreen(false);
            drawBackground();
            drawEndScreen();
            if (bannerTick < 55) {
               drawSoftKeys(438, false, true);
            } else {
               // jinglePending is cleared only once audioIndex reads 6 after the call, so track 6
               // is requested again on every paint until then.
               if (jinglePending) {
                  playTrack(6);
                  if (audioIndex == 6) {
                     jinglePending = false;
                  }
               }
               drawSoftKeys(38, false, true);
            }
            needsRedraw = false;
            updateScreen();
            break;
         case 114:
         case 126:
            prepareScreen(false);
            drawBackground();
            helpIndex = -1;
            if (animLoops > 0 && (moveCount > 0 || flagged)) {
               drawUnlocks();
            } else if (moveCount >= 3 && difficulty != 2 && gameState != 126) {
               drawTrophy();
            } else {
               drawSummary();
               if (cursorPressed(8448)) {
                  playTrack(9);
               }
            }
            if (moveCount > 0 || flagged) {
               drawTickerString(new StringBuffer().append(getString(259)).append(" - ").append(getString(14)).append(" ")
                     .append(helpIndex != -1 ? getString(helpIndex) : "").toString(), 0, 205, 14082020);
            }
            drawSoftKeys(5 + (bannerIndex <= 2 ? 0 : 1), gameState != 126, true);
            needsRedraw = false;
            updateScreen();
            break;
         case 115:
            prepareScreen(false);
            drawBackground();
            drawStandings();
            drawSoftKeys(8, false, true);
            needsRedraw = false;
            updateScreen();
            break;
         case 116:
            prepareScreen(false);
            drawBackground();
            drawStandings();
            drawSoftKeys(5 + (bannerIndex <= 2 ? 0 : 1), true, true);
            needsRedraw = false;
            updateScreen();
            break;
         case 119:
            updateScreen();
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               drawHelpText(278);
               drawTicker(728, 0, 205, 14476778);
               drawSoftKeys(38, true, false);
               drawUnit(88, 115, 68, 0, 0);
               needsRedraw = false;
            } else {
               busy2 = false;
            }
            if (gameState != 124 && progress - rowCount <= 2) {
               needsRedraw = true;
               gameRunning = true;
            }
            break;
         case 120:
            soundOption = isLoaded;
            if (enemyCount == 101 && needsRedraw) {
               saveSettings();
            }
            updateScreen();
            if (!busy2) {
               if (gameRunning) {
                  prepareScreen(soundEnabled);
                  clearWindow();
                  drawBackground();
                  gameRunning = false;
               }
               boolean inMatch = !(screenState != 2 && screenState != 6 && !bossActive);
               int count;
               // count is 8 when soundEnabled is false; otherwise it is 5, or 3 inside a match.
               // Ids start at 70, or at 72 inside a match.
               menuItems = new int[count = soundEnabled ? inMatch ? 3 : 5 : 8];
               for (int i = 0; i < count; i++) {
                  menuItems[i] = i + 70 + (inMatch ? 2 : 0);
               }
               // With 8 rows the panel top is 36; with 3 rows it is 76.
               int top = 110 - (count << 3) - 10;
               drawPanel(2, top, 172, count * 18 + 6, 16777215, true);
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
                     drawUnit(119, lineY + 1, 27, 1, 1);
                  }
                  lineY += 6;
                  drawStringId(graphics, menuItems[i], 6, lineY, 8, 0);
                  if (i < (inMatch ? 2 : 4)) {
                     // Inside a match the first two rows map to musicOn and extraOption. Outside a
                     // match, rows 0 to 3 map to soundOption, vibrateOption, musicOn and
                     // extraOption. String 211 shows a set option and 212 an unset one.
                     boolean enabled = i == 0 && (inMatch ? musicOn : soundOption)
                           || i == 1 && (inMatch ? extraOption : vibrateOption) || i == 2 && musicOn
                           || i == 3 && extraOption;
                     drawStringId(graphics, 211 + (enabled ? 0 : 1), 118, lineY, 9, 0);
                  }
               }
               if (needsRedraw) {
                  // The right soft key is enabled only on rows below the toggles.
                  drawSoftKeys(35, true, cellY >= (inMatch ? 2 : 4));
               }
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 121:
            updateScreen();
            if (!busy2) {
               prepareScreen(soundEnabled);
               drawBackground();
               drawHeading(getString(297));
               drawTicker(728, 0, 205, 14476778);
               drawHelpText(297);
               drawSoftKeys(74, true, false);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 123:
            pageIndex = 2;
            prepareScreen(false);
            drawBackground();
            if (needsRedraw) {
               drawPanel(2, 29, 172, (!animating && !resumeMode ? 140 : 144) + 22, 16777215, true);
               if (!animating && !resumeMode) {
                  drawWrappedSpaced(wrapText(getString(268 + stateTimer), 168), 89, 72, glyphHeights[0], 1, 0, -1);
               } else {
                  // The wrapped text is built once while textPending is set and reused on later
                  // paints. bannerIndex 4 uses the same offset as 3.
                  if (textPending) {
                     cachedText = wrapText(getString(268 + stateTimer + (bannerIndex == 4 ? bannerIndex - 1 : bannerIndex)),
                           163);
                     textPending = false;
                  }
                  drawTextBlock(cachedText);
               }
            }
            drawSoftKeys(265 + (!animating && !resumeMode ? 0 : 1), true, true);
            needsRedraw = false;
            if (cursorPressed(8448)) {
               playTrack(9);
               changeState(!animating && !resumeMode ? 122 : 102);
               break;
            }
            if (cursorPressed(4096)) {
               playTrack(9);
               // introTimer is passed on as a state id.
               changeState(introTimer);
            }
            break;
         case 124:
            needsRedraw = true;
            gameRunning = true;
            updateScreen();
            if (isPaused) {
               isPaused = false;
               gameRunning = true;
               break;
            }
            if (!busy2) {
               if (needsRedraw && (enemyCount != 3 || gameRunning)) {
                  clearWindow();
                  drawBackground();
               }
               menuItems = new int[]{197, 198};
               if (hasLoaded && subMode == 0) {
                  // bgImage is drawn at every second row of the 220-pixel screen, which makes 110
                  // draws.
                  for (int y = 0; y < 220; y += 2) {
                     graphics.drawImage(bgImage, 0, y, 0);
                  }
                  drawPanel(18, 92, 139, 36, 16777215, true);
                  drawStringId(graphics, 279, 88, 136, 9, 0);
                  drawStrip(0, 115, 176, 0, 30);
               } else {
                  drawMenu(graphics, 88, 80, 2, cellY, menuItems);
                  // String 160 replaces 157 + subMode only inside a match with subMode 0.
                  drawQuestion(screenState != 2 && screenState != 6 || subMode != 0
                        ? new StringBuffer().append(getString(157 + subMode)).append("?").toString()
                        : new StringBuffer().append(getString(160)).append("?").toString());
               }
            } else {
               busy2 = false;
            }
            needsRedraw = false;
            if (gameState != 124 && progress - rowCount <= 2) {
               needsRedraw = true;
               gameRunning = true;
            }
            break;
         case 129:
            updateScreen();
            if (!busy2) {
               // A choice other than 0 or 1 keeps the previous menuItems.
               switch (choice) {
                  case 0:
                     menuItems = new int[]{64, 66};
                     break;
                  case 1:
                     menuItems = new int[]{67, 68};
                     break;
               }
               prepareScreen(false);
               drawBackground();
               drawMenu(graphics, 88, 73, menuItems.length, cellY, menuItems);
               drawSoftKeys(31 + choice, true, true);
               break;
            }
            busy2 = false;
            break;
         case 131:
            updateScreen();
            cellY = moveCursor(1, 16, cellY, 3, true);
            if (!busy2) {
               prepareScreen(soundEnabled);
               drawBackground();
               menuItems = new int[]{78, 79, 80};
               drawMenu(graphics, 88, 73, 3, cellY, menuItems);
               drawSoftKeys(34, true, true);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 132:
         case 133: {
            // Keys are translated to KeyScreen codes in priority order, one per paint, with 0 when
            // none is pressed. A true result from handleKey returns to state 101.
            int key = 0;
            if (cursorPressed(8448)) {
               key = 25;
            } else if (cursorPressed(1)) {
               key = 21;
            } else if (cursorPressed(16)) {
               key = 32;
            } else if (cursorPressed(64)) {
               key = 23;
            } else if (cursorPressed(4)) {
               key = 24;
            } else if (cursorPressed(4096)) {
               key = 26;
               isPaused2 = true;
            }
            if (KeyScreen.handleKey(key)) {
               busy2 = false;
               nextState = 101;
               setState(5);
               changeState(101);
               softKeysDirty = true;
               dirty = true;
            }
            KeyScreen.paint(graphics);
            break;
         }
         case 139:
            updateScreen();
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               drawDialogBackground();
               menuItems = new int[]{197, 198};
               drawMenu(graphics, 88, 80, 2, cellY, menuItems);
               int softKey = 427;
               if (enemyCount == 231) {
                  softKey = fireCooldown;
               }
               drawSoftKeys(softKey, false, true);
               drawPanel(7, 138, 162, 55, 16777215, true);
               if (introTimer == 110 && enemyCount != 3) {
                  drawWrapped(wrapText(getString(219), 142), 88, 158, 11, 1, -1);
               } else if (enemyCount == 231) {
                  drawWrapped(wrapText(getString(703), 142), 88, 158, 11, 1, -1);
               } else if (enemyCount == 3) {
                  drawWrapped(wrapText(getString(426), 142), 88, 158, 11, 1, -1);
               } else {
                  drawWrapped(wrapText(getString(425), 142), 88, 158, 11, 1, -1);
               }
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 230:
            updateScreen();
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               menuItems = new int[]{700, 701};
               drawMenu(graphics, 88, 68, menuItems.length, cellY, menuItems);
               drawSoftKeys(75, true, true);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
         case 231:
            if (purchaseNotice) {
               drawPanel(1, 81, 174, 55, 16777215, true);
               drawWrapped(getString(704), 88, 96, 11, 1, -1);
               updateScreen();
            }
            // While the notice is shown, the rest of the screen is drawn only on a paint where
            // softKeysDirty was set, and that flag is then consumed.
            if (purchaseNotice && !softKeysDirty) {
               break;
            }
            if (softKeysDirty) {
               softKeysDirty = false;
            }
            soundOption = isLoaded;
            if (enemyCount == 101 && needsRedraw) {
               saveSettings();
            }
            updateScreen();
            if (!busy2) {
               if (gameRunning || enemyCount != 3) {
                  prepareScreen(soundEnabled);
                  clearWindow();
                  drawBackground();
               }
               tickAnimation();
               // The nine shop rows use ids 43 to 51 both for names and for icons.
               menuItems = new int[9];
               for (int i = 0; i < 9; i++) {
                  menuItems[i] = i + 43;
               }
               drawPanel(2, 29, 172, 172, 16777215, true);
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
                  drawText(graphics, iconNames[menuItems[i]], 36, lineY, 0, 8, 0);
                  drawIcon(graphics, menuItems[i], 6, lineY - 5, 0, false, true);
                  // Bit i of unlockMask decides whether row i shows the price text or string 702.
                  // The right soft key follows the bit of the selected row.
                  if ((unlockMask & 1 << i) != 0) {
                     Assets.hud.sheet.drawFrame(graphics, 74, 0, 66, lineY - 6);
                     drawText(graphics, new StringBuffer().append("3000 ").append(getString(716)).toString(), 82, lineY, 0,
                           8, 0);
                  } else {
                     drawStringId(graphics, 702, 86, lineY, 8, 0);
                  }
               }
               drawCounter();
               if (!purchaseNotice && (unlockMask & 1 << cellY) != 0) {
                  drawSoftKeys(701, true, true);
               } else {
                  drawSoftKeys(701, true, false);
               }
               needsRedraw = false;
               drawText(graphics, new StringBuffer().append(getString(716)).append(" : ").toString(), 50, 213, 0, 8, 0);
               break;
            }
            busy2 = false;
            break;
         case 232:
            if (gameRunning || enemyCount != 3) {
               prepareScreen(soundEnabled);
               clearWindow();
               drawBackground();
            }
            menuItems = new int[8];
            for (int i = 0; i < 8; i++) {
               menuItems[i] = i + 706;
            }
            drawPanel(2, 44, 172, 148, 16777215, true);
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
                  Assets.hud.sheet.drawFrame(graphics, 74, 0, 6, lineY - 6);
               }
               // Long titles of the selected row scroll inside the row.
               if (i == cellY && textWidth(getString(menuItems[i])) > 30) {
                  // The clip keeps the scrolling title inside its row band.
                  graphics.setClip(5, lineY - 2 - 8, 166, 16);
                  drawTicker(menuItems[i], 19, lineY, 0);
               } else {
                  graphics.setClip(5, lineY - 2 - 8, 166, 16);
                  drawStringId(graphics, menuItems[i], 20, lineY, 8, 0);
               }
            }
            drawSoftKeys(700, true, false);
            needsRedraw = false;
            updateScreen();
            break;
         case 2012:
            updateScreen();
            if (!busy2) {
               prepareScreen(false);
               drawBackground();
               menuItems = new int[]{31, 32, 34, 33};
               drawMenu(graphics, 88, 50, menuItems.length, cellY, menuItems);
               drawSoftKeys(41, true, true);
               needsRedraw = false;
               break;
            }
            busy2 = false;
            break;
      }

      // frameCountB drives all the blink and animation timing and advances once per paint. The
      // early return in state 3 skips this increment.
      ++frameCountB;
   }

   /**
    * Draws gold, preceded by a space, at x 103, y 207.
    */
   private static void drawCounter() {
      drawText(graphics, " " + gold, 103, 207, 0, 0, 0);
   }

}
