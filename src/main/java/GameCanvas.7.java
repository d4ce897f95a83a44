import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws menus, stat bars, hexagon charts and slide transitions on a 176 x 220 screen, keeping its
 * state in static fields shared across calls.
 */
public final class GameCanvas extends Canvas implements Runnable {

   public static String[] menuLabels = new String[2];
   private static boolean editMode = false;
   private static int visibleHeight = 145;
   public static int frameCount = 0;
   private static boolean backgroundDrawn = false;
   private static int leftSoftKey = -5;
   private static int maxOffset = -4;
   private static int colCount = 2;
   private static int jumpHeight = 5;
   private static int gravityStep = 5;
   private static int minDelta = -5;
   private static int maxDelta = -3;
   private static boolean paused;
   private static boolean topBarDrawn;
   public static int scroll;
   private static Graphics graphics;
   private static Sprite menuSprite;
   private static boolean dirty2;
   static Sprite mainSprite;
   static Actor mainFont;
   private static int cameraY2;
   private static int colMin;
   private static boolean dirty3;
   public static int screenState;
   private static boolean animating;
   private static int dragY;
   private static Image[] images;
   private static boolean flagB;
   private static boolean flagC;
   private static boolean confirmPending;
   private static boolean hasSaved;
   public static int animTick;
   private static int slideY;
   private static int slideX;
   private static int[][] paths;
   private static int[][] pathCosts;
   private static int gapWidth;
   private static int cosScale;
   private static int bulletCount;
   private static int bulletSpeed;
   private static int bannerTick;
   private static int[] achievements;
   private static boolean busy2;
   private static int cellY;
   private static int cellWidth;
   private static int borderInset;
   public static String title;
   private static int attack;
   private static int baseY;
   private static int barWidth3;
   private static int barHeight2;
   private static int mapTop;
   private static int mapLeft;
   private static int equipSlot;
   private static int mapRight;
   private static byte[] glyphHeights;
   private static byte[] glyphOffsets;
   private static byte[] dictLengths;
   private static byte[] dictFlags;
   public static byte[][] costBars;
   private static int bannerIndex;

   private static void drawMenuItems(Graphics g, int x, int y, int count, int selected, int[] labels) {
      g.setClip(0, 0, 176, 220);
      int first = dragY;
      int end = count;
      // While paused on screen 101 the visible window may grow by one row, capped at four, and
      // scrolls back to show a selection above it.
      if(paused && !topBarDrawn && screenState == 101) {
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
         // Label 36 shows only while paused and label 47 only once the top bar is drawn; hidden
         // labels take no row, so later items move up 25 pixels.
         if(paused || labels[item] != 36) {
            if(topBarDrawn || labels[item] != 47) {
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

               Actor.holder.graphics.drawFrame(g, frame, 0, 16, y);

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

      cellWidth = cellY;
   }

   private static void drawStatBar(int x, int y, int percent, int style) {
      // Maps 0..100 onto 0..11 half steps, e.g. 50 gives 5: two full icons, one half icon and two
      // empty ones.
      int filled = percent * 11 / 100;
      --y;

      // five icons, each covering two half steps: empty, full or half
      for(int i = 0; i < 5; ++i) {
         if(filled <= i << 1) {
            Actor.holder.graphics.drawFlipped(graphics, x + i * 11, y, false, false, 52, 0);
         } else if(filled >= i + 1 << 1) {
            Actor.holder.graphics.drawFlipped(graphics, x + i * 11, y, false, false, 50, 0);
         } else {
            Actor.holder.graphics.drawFlipped(graphics, x + i * 11, y, false, false, 51, 0);
         }
      }

   }

   private static int getStatPercent(int index) {
      // Before clamping the value is (12 - sum) * 100 / 8, so a sum of 4 gives 100, 8 gives 50 and
      // 12 or more gives 0 or less.
      return clamp((24 - (costBars[index][0] + costBars[index][1] + costBars[index][2] + costBars[index][3] + costBars[index][4] + costBars[index][5]) - 12) * 100 / 8, 10, 100);
   }

   private static void drawHexFrame(int x, int y) {
      Actor.holder.graphics.drawFrame(graphics, 58, 0, x, y);
      // paths holds x and pathCosts holds y of the six vertices, clockwise from the top; sideways
      // offsets are 8-bit fixed point, e.g. a factor of 128 gives 27 * 128 >> 8 = 13.
      paths[0][3] = paths[0][0] = x;
      pathCosts[0][0] = y - 27;
      paths[0][2] = paths[0][1] = x + (27 * cosScale >> 8);
      pathCosts[0][5] = pathCosts[0][1] = y - (27 * gapWidth >> 8);
      pathCosts[0][4] = pathCosts[0][2] = y + (27 * gapWidth >> 8);
      pathCosts[0][3] = y + 27;
      paths[0][5] = paths[0][4] = x - (27 * cosScale >> 8);
      if(screenState != 103) {
         // These fields are static, so outside screen 103 the overwrite also changes every later
         // call, including those on screen 103.
         leftSoftKey = colCount;
         jumpHeight = gravityStep;
         minDelta = maxDelta;
      }

      drawLocalized(graphics, 124, paths[0][0], pathCosts[0][0] - glyphHeights[0] + glyphOffsets[0] + (screenState == 103?5:4), 1, 0);
      drawLocalized(graphics, 122, paths[0][0] + (36 - leftSoftKey) - (screenState == 103?2:4) - maxOffset, pathCosts[0][1] - glyphHeights[0] + 4 + jumpHeight, 2, 0);
      drawLocalized(graphics, 385, paths[0][0] + (36 - leftSoftKey) - (screenState == 103?2:4) - maxOffset, pathCosts[0][2] + (glyphHeights[0] >> 1) - (screenState == 103?3:4) + minDelta, 2, 0);
      drawLocalized(graphics, 125, paths[0][3], pathCosts[0][3] - 3 - (screenState == 103?5:4), 1, 0);
      drawLocalized(graphics, 386, paths[0][0] - (36 - leftSoftKey) + (screenState == 103?2:4) + maxOffset, pathCosts[0][4] + (glyphHeights[0] >> 1) - 4 + minDelta, 0, 0);
      drawLocalized(graphics, 127, paths[0][0] - (36 - leftSoftKey) + (screenState == 103?2:4) + maxOffset - 3, pathCosts[0][5] - glyphHeights[0] + 4 + jumpHeight, 0, 0);
   }

   // Draws a hexagon whose vertex distances from the center shrink with the given values.
   private static void drawShape(int x, int y, int step, byte[] values, int offset, int shape, int color) {
      int stepSize = step;
      int centerY = y;
      int centerX = x;
      byte[] order;
      // The vertex order is chosen by array identity, so only the costBars[0] and costBars[1]
      // arrays themselves select dictLengths, not equal copies.
      if(values != costBars[0] && values != costBars[1]) {
         order = dictFlags;
      } else {
         order = dictLengths;
      }

      // Each vertex lies (4 - value) * step from the center, so a value of 4 collapses it onto the
      // center and values above 4 flip it to the other side.
      byte top = values[order[0] + offset];
      byte bottom = values[order[1] + offset];
      byte upperLeft = values[order[2] + offset];
      byte upperRight = values[order[3] + offset];
      byte lowerRight = values[order[4] + offset];
      byte lowerLeft = values[order[5] + offset];
      paths[shape][0] = centerX;
      pathCosts[shape][0] = centerY - (4 - top) * stepSize;
      paths[shape][1] = centerX + ((4 - upperRight) * stepSize * cosScale >> 8);
      pathCosts[shape][1] = centerY - ((4 - upperRight) * stepSize * gapWidth >> 8);
      paths[shape][2] = centerX + ((4 - lowerRight) * stepSize * cosScale >> 8);
      pathCosts[shape][2] = centerY + ((4 - lowerRight) * stepSize * gapWidth >> 8);
      paths[shape][3] = centerX;
      pathCosts[shape][3] = centerY + (4 - bottom) * stepSize;
      paths[shape][4] = centerX - ((4 - lowerLeft) * stepSize * cosScale >> 8);
      pathCosts[shape][4] = centerY + ((4 - lowerLeft) * stepSize * gapWidth >> 8);
      paths[shape][5] = centerX - ((4 - upperLeft) * stepSize * cosScale >> 8);
      pathCosts[shape][5] = centerY - ((4 - upperLeft) * stepSize * gapWidth >> 8);
      graphics.setColor(color);

      // Every row must have as many entries as paths[0]; the modulo joins the last vertex back to
      // the first, and each edge is drawn a second time one pixel higher to make it two pixels
      // thick.
      for(int i = 0; i < paths[0].length; ++i) {
         graphics.drawLine(paths[shape][i % paths[0].length], pathCosts[shape][i % paths[0].length], paths[shape][(i + 1) % paths[0].length], pathCosts[shape][(i + 1) % paths[0].length]);
         graphics.drawLine(paths[shape][i % paths[0].length], pathCosts[shape][i % paths[0].length] - 1, paths[shape][(i + 1) % paths[0].length], pathCosts[shape][(i + 1) % paths[0].length] - 1);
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
         graphics.drawLine(176 - slideX, 166, 176 - slideX + 70, 166);
         if(176 - slideX - 1 > 38) {
            slideX += 69;
         }
      } else if(animTick > 4 && animTick < 6) {
         slideX = 38;
      } else if(animTick < 259 && animTick >= 255) {
         graphics.setClip(0, 165, 176, 2);
         graphics.setColor(16777215);
         graphics.drawLine(slideX, 166, slideX + 70, 166);
         if(slideX < 176) {
            slideX += 69;
         }
      }

      ++animTick;
   }

   private static void drawSlideBar(int top, int height, int duration, int color) {
      if(animTick <= duration + 20) {
         // With height 40 the step is 5; slideY grows only during the five ticks before duration
         // and narrows the fill from both sides.
         int step = (height >> 1) / 4;
         graphics.setClip(0, top, 176, height + 2);
         graphics.setColor(14209992);
         if(animTick < duration) {
            graphics.drawLine(0, top + slideY, animTick * 100, top + slideY);
            graphics.drawLine(0, top + height - slideY, 176, top + height - slideY);
         } else {
            graphics.setColor(0);
            graphics.drawLine(slideX, top + height / 2, 176, top + height / 2);
         }

         graphics.setColor(color);
         // Skips the fill once the edges have met, so fillRect never gets a negative height.
         if(height - 1 - (slideY << 1) > 1) {
            graphics.fillRect(0, top + 1 + slideY, 176, height - 1 - (slideY << 1));
         }

         if(animTick > duration - 6 && animTick < duration) {
            slideY += step;
         }

         if(animTick > duration) {
            slideX += 88;
         }

         ++animTick;
      }

   }

   private static void redrawAll() {
      drawUnitList(true);
   }

   private static void drawUnitList(boolean rotated) {
      for(int index = 0; index < 11; ++index) {
         // The team must hold at least 11 units; stance 1 shifts the unit two columns along x.
         Unit unit = GameState.teams[0].graphics[index];
         int stance;
         if((stance = unit.stance) == 1) {
            centerViewOn(unit.posX + 2, unit.posY, rotated);
         } else {
            centerViewOn(unit.posX, unit.posY, rotated);
         }

         if(GameState.PlayerSeat.graphics[index].locked == 0) {
            // The unit at cellY is highlighted unless flagB is set outside edit mode.
            drawIcon(bulletCount, bulletSpeed, stance, index == cellY && (!flagB || editMode));
         }
      }

   }

   // Maps a field position to screen coordinates on the perspective view.
   private static void computeViewOffset(int column, int row, int depth) {
      int width = depth;
      int position = row;
      // The row is mirrored as 528 - row when scroll is 4; rows 0..528 span mapTop to equipSlot,
      // so equipSlot must differ from mapTop to avoid division by zero.
      int offsetY = ((scroll != 4?position:528 - position) * (equipSlot - mapTop) << 1) / 1056;
      // The row width is interpolated between mapLeft at the top and mapRight at the bottom.
      bulletCount = ((width * ((mapRight * offsetY + mapLeft * (equipSlot - mapTop - offsetY)) / (equipSlot - mapTop)) << 1) / 672 >> 1) + (barWidth3 >> 1) + attack;
      bulletSpeed = mapTop + offsetY;
   }

   private static void setViewport(int x, int y, int width, int height, boolean rotated) {
      if(rotated) {
         // In rotated mode the extents are swapped and attack holds the bottom edge, so
         // centerViewOn measures x upward from it.
         attack = y + height;
         baseY = x;
         barHeight2 = width;
         barWidth3 = height;
      } else {
         attack = x;
         baseY = y;
         barWidth3 = width;
         barHeight2 = height;
      }

   }

   private static void centerViewOn(int x, int y, boolean rotated) {
      // Shifting by 5 scales positions by 32 into the 1056 by 672 field units, e.g. x = 33 gives
      // 1056, one full view width past the center.
      int scaledX = x << 5;
      int scaledY = y << 5;
      if(rotated) {
         bulletCount = scaledY * barWidth3 / 1056 + (barHeight2 >> 1) + baseY;
         bulletSpeed = -scaledX * barHeight2 / 672 - (barWidth3 >> 1) + attack;
      } else {
         bulletCount = scaledX * barWidth3 / 1056 + (barWidth3 >> 1) + attack;
         bulletSpeed = scaledY * barHeight2 / 672 + (barHeight2 >> 1) + baseY;
      }

   }

   private static void drawBackground() {
      // Set before painting so drawCornerImages skips its quadrants afterwards.
      backgroundDrawn = true;
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 176, 220);
      graphics.setClip(0, 0, 176, 220);
      if(screenState == 119) {
         graphics.setColor(13488317);
         graphics.fillRect(0, 0, 176, 220);
      } else {
         menuSprite.paint(graphics, 0, 0, 0, 0, 0, 0);
      }

   }

   private static void drawCornerImages() {
      if(!backgroundDrawn) {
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

   private static void drawTitleBanner() {
      graphics.setClip(0, 0, 176, 220);
      drawFramedRect(5, 40, 165, visibleHeight + 4, 16777215, true);
      byte[] wave = new byte[]{0, 1, 2, 1, 0, -1, -2, -1};
      if(bannerTick < 44 && bannerTick >= 9) {
         Actor.holder.graphics.drawFrame(graphics, 91, 0, 90, 155);
         drawTextLine((new StringBuffer()).append(getString(64 + bannerIndex)).append(getString(405)).toString(), 88, 95, 12, 1, -1);
         drawTextLine(getString(715), 88, 60, 12, 1, -1);
      } else {
         ++bannerTick;
      }

      if(bannerTick > 55) {
         drawHeaderFor(278);
         drawUnit(88, 115, 68, 0, 0);
         drawLabel(728, 0, 205, 14476778);
      }

   }

   public static void resetAnimation() {
      slideY = 0;
      slideX = 0;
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
         graphics.fillRect(x, y, width, 0);
         graphics.fillRect(x, y, 0, height);
         graphics.fillRect(x, y + height, width, 0);
         graphics.fillRect(x + width, y, 0, height);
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

   private static boolean allSlotsFilled() {
      // Only the first seven entries count, so achievements must hold at least seven.
      for(int i = 0; i < 7; ++i) {
         if(achievements[i] == 0) {
            return false;
         }
      }

      return true;
   }

}
