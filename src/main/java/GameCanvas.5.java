import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
  static Sprite mainSprite;
  public static int screenState;
  private static int difficulty3 = 2;
  private static int cursorY;
  private static int listHeight = 145;
  private static byte[] inverseKeys;
  public static int state;
  private static String currentText;
  private static byte[] compressedData;
  private static boolean flagU;
  private static boolean headerDirty = false;
  private static byte[][] levelData;
  private static String[] menuItems2;
  private static String codeText;
  public static String title;
  public static byte[] data;
  private static byte[] boardTiles;
  private static String titleText;
  private static int[] highScores;
  private static int[] removedIds;
  private static int pendingX;
  private static int clipLeft;
  private static int clipRight;
  private static int columnCount;
  private static int tileSize;
  private static int cellY;
  private static int[] iconIndices;
  private static int enemyCount;
  public static int activeTab;
  public static int frameCount = 0;
  private static boolean clipEnabled;
  private static boolean busy2;
  private static int hoverIndex;
  private static boolean needsRedraw = false;
  private static int comboCount;
  private static boolean editMode = false;
  private static Unit activeUnit;
  private static int keyHoldFrames;
  public static String[][] cardNames;
  private static Graphics graphics;
  private static long frameStamp;
  public static long elapsedTicks;
  private static int savedValue;
  public static int initialCount = 5;
  public static String[] labels = new String[2];
  private static int[] colorBars;
  private static int[] positionColors;
  private static boolean refreshPending;
  private static Sprite currentSprite;
  private static Image iconImage;
  public static boolean isNetworkReady;
  public static byte[] dataBuffer;
  public static byte[] configData;
  public static int dataLength;
  private static boolean loadedFlag;
  private static boolean overlayFlag;
  static String[] itemNames;
  public static int difficulty;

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

  private static int moveCursor(int left, int right, int index, int count, boolean flag) {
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
      if (flag) {
        needsRedraw = true;
      }
    }
    return index;
  }

  private static void drawMenuList(String text) {
    graphics.setClip(0, 0, 176, 220);
    if ((screenState != 113) && (screenState != 123) && (screenState != 500)) {
      drawFramedRect(5, 40, 165, listHeight + 4, 16777215, true);
    }
    graphics.setColor(16777215);
    int lineCount;
    if (screenState == 121) {
      int y = cursorY;
      if (menuItems2 == null) {
        if ((screenState == 119) || (screenState == 113)) {
          menuItems2 = splitLines(wrapText(text, 144 + 4));
          if (titleText == null) {
            titleText = ((MIDlet)GloftRF15.instance).getAppProperty("MIDlet-Version");
          }
          menuItems2[4] = (menuItems2[4] + titleText);
        } else {
          menuItems2 = splitLines(wrapText(text, 148));
        }
      }
      for (int line = 0; line < menuItems2.length; line++) {
        // Each line advances y by 15 before drawing; lines above y 52 are skipped and drawing
        // stops past 44 + listHeight - 29, which is 160 with the default height.
        if ((y += 15) >= 40 + 12) {
          if (y > 44 + listHeight - 29) {
            break;
          }
          // A leading '-' is stripped before drawing.
          if (menuItems2[line].indexOf('-') == 0) {
            drawText(graphics, menuItems2[line].substring(1, menuItems2[line].length()), screenState == 121 ? 6 : 88, y, 0, screenState == 121 ? 0 : 1, 1);
          } else if ((screenState == 123) || (screenState == 500)) {
            drawText(graphics, menuItems2[line], 5, y, 0, 0, 0);
          } else {
            drawText(graphics, menuItems2[line], 88, y, 0, 1, 0);
          }
        }
      }
      lineCount = menuItems2.length;
    } else {
      lineCount = drawScrollingText(text, cursorY);
    }
    // scroll upwards and restart from the bottom once the text has left the list
    if ((cursorY -= difficulty3) + lineCount * 15 < 40 - 6) {
      cursorY = 44 + listHeight;
    }
  }

  /**
   * Text is fetched only while headerDirty is set; otherwise the previous text is drawn again.
   */
  private static void drawHeaderFor(int textId) {
    if (headerDirty) {
      currentText = getString(textId);
      headerDirty = false;
    }
    drawMenuList(currentText);
  }

  private static void drawMainPanel() {
    // Titles wider than 95 pixels scroll inside a clip instead of being drawn at a fixed x.
    boolean scrollTitle = textWidth(itemNames[0], 0) > 121 - 26;
    int y = 53;
    if (needsRedraw) {
      graphics.setColor(13553599);
      graphics.fillRect(0, 0, 176, 220);
      drawFramedRect(1, 20, 103, 184, 16777215, true);
      drawFramedRect(1, 20, 103, 20, 16777215, true);
      if ((screenState == 51) && (enemyCount == 3)) {
        drawSprite(graphics, 0, 6 + 1, 20 + 5, 0, true, true);
      } else {
        drawSprite(graphics, difficulty == 0 ? iconIndices[0] : boardTiles[iconIndices[0]], 6 + 1, 20 + 5, 0, false, true);
      }
      if (scrollTitle) {
        clipLeft = 6 + 25;
        clipRight = clipLeft + 91;
        clipEnabled = true;
      } else {
        tileSize = 6 + 26;
      }
      int width = drawText(graphics, itemNames[0], tileSize, 26 + 1, 0, 0, 0);
      if (scrollTitle) {
        // The title only moves during a full redraw, one pixel each time, and restarts at
        // clipRight when its right end passes x 30.
        if (--tileSize + width < 6 + 24) {
          tileSize = clipRight;
        }
        clipEnabled = false;
      }
    }
    textWidth("99%", 0);
    for (int row = pendingX; row < pendingX + 10; row++) {
      int slot = dataBuffer[row] % 16;
      boolean scrollName;
      // Only the selected row with a name wider than 55 pixels is redrawn between full redraws, so
      // its name can scroll.
      if ((scrollName = (row == cellY) && ((!busy2) || (editMode)) && (textWidth(cardNames[0][slot], 0) > 55)) || (needsRedraw)) {
        graphics.setClip(0, 0, 176, 220);
        if (row > 10) {
          graphics.setColor(7701924);
          graphics.fillRect(3, y + 4, 98, 13);
          if (dataBuffer[row] >= 16) {
            graphics.setColor(0);
            graphics.fillRect(3, y + 4, 98, 13);
          }
        } else if (Actor.activeTeam.units[row].blocked == 1) {
          graphics.setColor(7701924);
          graphics.fillRect(3, y + 1 + 3, 98, 13);
        }
        if (screenState == 51) {
          int highlight = 0;
          if (row == hoverIndex) {
            highlight = 7243826;
          } else if ((row == cellY) && ((!busy2) || (editMode))) {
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
            if (((data[(0 + row * 12 + 7)] & 0x7) == 0) && (bit == 0)) {
              labelId = 184;
              position = 0;
              break;
            }
            // Java masks a shift count to five bits, so at bit 0 the mask 1 << -1 is the sign bit;
            // for bits 1 to 3 a set bit bit-1 in the low three bits of record byte 7 gives
            // position bit.
            if ((data[(0 + row * 12 + 7)] & 1 << bit - 1) != 0) {
              labelId = 184 + bit;
              position = bit;
              break;
            }
          }
        } else {
          labelId = 184 + Actor.teams[0].units[row].position;
          position = Actor.teams[0].units[row].position;
        }
        graphics.setColor(positionColors[position]);
        graphics.fillRect(5, y + 6, 2, 7);
        drawLocalized(graphics, labelId, 8, y + 5, 0, 0);
        clipLeft = 19;
        clipRight = 78;
        clipEnabled = true;
        if (scrollName) {
          int width = drawText(graphics, cardNames[0][slot], columnCount, y + 5, 0, 0, 0);
          // Once the name's right end passes x 30 it restarts from the right clip edge.
          if (--columnCount + width < 30) {
            columnCount = clipRight;
          }
        } else {
          drawText(graphics, cardNames[0][slot], 25, y + 5, 0, 0, 0);
        }
        clipEnabled = false;
        int fitness;
        if (row < 11) {
          // Fatigue is clamped to 0..99 and halved: fatigue 40 gives 99 - 20 = 79.
          fitness = 99 - (clamp(Actor.activeTeam.units[row].fatigue, 0, 99) >> 1);
          if (inverseKeys[row] < 11) {
            highScores[row] = fitness;
          } else {
            // A field slot whose key points to the bench adds the deficit stored for that slot.
            fitness += 99 - highScores[row];
          }
          if (fitness > 99) {
            fitness = 99;
          }
          // Values below 10 are shown as 0.
          if (fitness < 10) {
            fitness = 0;
          }
        } else if (inverseKeys[row] < 11) {
          fitness = highScores[inverseKeys[row]];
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
        byte iconRow = data[(0 + slot * 12 + 4)];
        if ((row < 11) && (dataBuffer[row] < 11) && (Actor.activeTeam.units[row].cardCount > 0)) {
          graphics.drawImage(iconImage, 81, y + 4 - 9 * (Actor.activeTeam.units[row].cardCount + 3) - 1 + 3, 20);
        } else if ((row - 11 > -1) && (compressedData[(row - 11)] == 1)) {
          // 45 pixels selects strip row 5.
          graphics.drawImage(iconImage, 81, y + 4 - 45 - 1 + 3, 20);
        } else if (iconRow >= 0) {
          graphics.drawImage(iconImage, 81, y + 4 - iconRow * 9 - 1 + 3, 20);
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
    Scene.holder.view.draw(graphics, 56, 0, 107, 159);
    drawUnitList(false);
    graphics.setColor(16777215);
    graphics.fillRect(107, 25, 15, 11);
    graphics.fillRect(151 + 8, 25, 13, 11);
    drawUnit(130 + 8, 27, 24, 1, 1);
    drawLocalized(graphics, 136 + comboCount, 136 + 2, 27, 1, 0);
    // The low five bits of an entry give the record index, so bench entries marked by compactSlots
    // still reach their record.
    int selected = 0x1F & dataBuffer[cellY];
    int base = selected * 12;
    // seed for the same linear congruential generator as java.util.Random
    long seed = (iconIndices[0] + selected ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
    if (needsRedraw) {
      if (comboCount == 0) {
        // Rows 6 and 7 are added only for entry 0 or a record whose position bits are all clear.
        int fullList = ((cellY != 0) && ((data[(0 + cellY * 12 + 7)] & 0x7) != 0)) ? 0 : 1;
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
          int rating = (9 - data[(base + offset)]) * 10 + random % 10;
          rating = rating > 99 ? 99 : rating;
          // 80 and above use colour 1, 70 to 79 colour 2, the rest colour 0.
          int color = rating >= 80 ? 1 : rating >= 70 ? 2 : 0;
          drawText(graphics, "" + rating, 170 + 4 - 5, 43 + stat * 14, 0, 2, color);
        }
      } else if (comboCount == 1) {
        int line = 0;
        for (int bit = 0; bit < 8; bit++) {
          if ((data[(base + 6)] & 1 << bit) != 0) {
            drawLocalized(graphics, bit + 189, 103 + 5, 38 + 5 + line++ * 12, 0, 0);
          }
        }
      } else if (comboCount == 2) {
        drawLocalized(graphics, 399, 108, 42, 0, 0);
        String str = "";
        for (int bit = 0; bit < 4; bit++) {
          if (((data[(0 + selected * 12 + 7)] & 0x7) == 0) && (bit == 0)) {
            str = str + ' ' + getString(184);
          } else if ((data[(0 + selected * 12 + 7)] & 1 << bit - 1) != 0) {
            if (str != getString(399)) {
              str = str + ' ';
            }
            str = str + getString(184 + bit);
          }
        }
        drawText(graphics, str, 169, 42, 0, 2, 2);
        int shapeOffset = 0 + selected * 12;
        int shapeY = 88;
        drawHexFrame(140, shapeY);
        // The hovered record's shape is drawn first and the selected one is overlaid in a second
        // colour when they differ.
        drawShape(140, shapeY, 5, data, shapeOffset, 1, 197631);
        if (hoverIndex != -1) {
          int hoverOffset = 0 + (0x1F & dataBuffer[hoverIndex]) * 12;
          boolean sameEntry = cellY == hoverIndex;
          drawShape(140, shapeY, 5, data, hoverOffset, 1, 197631);
          if (!sameEntry) {
            drawShape(140, shapeY, 5, data, shapeOffset, 1, 14745636);
          }
        }
      }
    }
    graphics.setColor(16777215);
    graphics.fillRect(50, 43, 13, 10);
    graphics.fillRect(50, 191, 13, 10);
    drawMarker(49, 53 + 69, 70);
  }
  
  static void swapSlots(int first, int second) {
    int firstBase = 0 + first * 12;
    int secondBase = 0 + second * 12;
    for (int k = 0; k < 12; k++) {
      byte b = data[firstBase + k];
      data[firstBase + k] = data[secondBase + k];
      data[secondBase + k] = b;
    }
    String str = cardNames[0][first];
    cardNames[0][first] = cardNames[0][second];
    cardNames[0][second] = str;
    if (first < 11) {
      Unit firstUnit = Actor.activeTeam.units[first];
      if (second < 11) {
        Unit secondUnit = Actor.activeTeam.units[second];
        activeUnit = new Unit();
        activeUnit = secondUnit;
        Actor.activeTeam.units[second] = firstUnit;
        Actor.activeTeam.units[first] = activeUnit;
        Actor.activeTeam.units[second].slot = second;
        Actor.activeTeam.units[first].slot = first;
        Actor.swapUnits(firstUnit, secondUnit);
        // Slot 0 holds the keeper, so whichever unit lands there gets keeper action, flag and
        // sprite 1, and the other gets sprite 0.
        if (first == 0) {
          Actor.activeTeam.keeper = Actor.activeTeam.units[0];
          Actor.activeTeam.keeper.action = 14;
          Actor.activeTeam.keeper.actionTime = 1728;
          Actor.activeTeam.units[first].keeperFlag = 1;
          Actor.activeTeam.units[first].sprite = Sprite.sprites[1];
          Actor.activeTeam.units[second].keeperFlag = 0;
          Actor.activeTeam.units[second].sprite = Sprite.sprites[0];
        }
        if (editMode) {
          secondUnit.lastFrame = (keyHoldFrames - 1);
          secondUnit.applyFrame(keyHoldFrames);
          byte firstKey = -1;
          byte secondKey = -1;
          // Both indices must appear among the 16 inverseKeys entries; a key left at -1 would
          // throw ArrayIndexOutOfBoundsException.
          for (byte k = 0; k < 16; k = (byte)(k + 1)) {
            if (inverseKeys[k] == first) {
              firstKey = k;
            }
            if (inverseKeys[k] == second) {
              secondKey = k;
            }
          }
          byte tmp = inverseKeys[firstKey];
          inverseKeys[firstKey] = inverseKeys[secondKey];
          inverseKeys[secondKey] = tmp;
        }
      } else {
        byte firstKey = -1;
        byte secondKey = -1;
        // In state 2 outside edit mode the key table is left unchanged.
        if ((state != 2) || (editMode)) {
          for (byte k = 0; k < 16; k = (byte)(k + 1)) {
            if (inverseKeys[k] == first) {
              firstKey = k;
            }
            if (inverseKeys[k] == second) {
              secondKey = k;
            }
          }
          byte tmp = inverseKeys[firstKey];
          inverseKeys[firstKey] = inverseKeys[secondKey];
          inverseKeys[secondKey] = tmp;
        }
      }
      if (editMode) {
        firstUnit.lastFrame = (keyHoldFrames - 1);
        firstUnit.applyFrame(keyHoldFrames);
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
      // dataLength 0, a bench entry already marked 16 or more, or a blocked field unit.
      if (right >= 11 && (dataLength == 0 || dataBuffer[right] >= 16 || Actor.activeTeam.units[left].blocked != 0)) {
        return;
      }
      boolean flag1;
      boolean flag2;
      if (editMode) {
        if (left < 11) {
          flag1 = Actor.teams[0].units[left].position == 0;
        } else {
          flag1 = (data[(0 + left * 12 + 7)] & 0x7) == 0;
        }
        flag2 = true;
        if (right >= 11) {
          flag2 = (data[(0 + right * 12 + 7)] & 0x7) != 0;
        }
        // The swap goes ahead only when both sides are position 0 or both are not; for two field
        // slots flag2 stays true, so the left one must not be position 0.
        if (flag1) {
          if (flag2) {
            return;
          }
        } else if (!flag2) {
          return;
        }
        if (right >= 11) {
          int occupied = 0;
          // Counts bench entries already in use, stopping at three.
          for (int m = 0; m < 5; m++) {
            if ((dataBuffer[(m + 11)] < 11) || (dataBuffer[(m + 11)] >= 16)) {
              occupied++;
            }
            if (occupied > 2) break;
          }
          // With three bench entries in use, a field slot still on its own entry cannot take an
          // unused bench entry.
          if (occupied > 2 && dataBuffer[left] < 11 && dataBuffer[right] > 10) {
            return;
          }
          byte previous = dataBuffer[left];
          // A field slot already linked to another bench entry releases it first, restoring that
          // entry to its own index.
          if (previous > 10 && previous != right) {
            dataBuffer[left] = dataBuffer[previous];
            dataBuffer[previous] = previous;
          }
          if (previous != right && dataBuffer[right] < 11) {
            swapSlots(dataBuffer[left], dataBuffer[right]);
          } else {
            byte tmp = dataBuffer[left];
            dataBuffer[left] = dataBuffer[right];
            dataBuffer[right] = tmp;
            inverseKeys[left] = dataBuffer[left];
            inverseKeys[right] = dataBuffer[right];
          }
          isNetworkReady = true;
          return;
        }
        byte leftValue = dataBuffer[left];
        byte rightValue = dataBuffer[right];
        swapSlots(left, right);
        // After swapping records, bench entries linked to either field slot are repointed so the
        // links follow the moved records.
        if (leftValue >= 11) {
          dataBuffer[leftValue] = ((byte)right);
          dataBuffer[right] = leftValue;
          dataBuffer[left] = (rightValue >= 11 ? rightValue : (byte)left);
        }
        if (rightValue >= 11) {
          dataBuffer[rightValue] = ((byte)left);
          dataBuffer[left] = rightValue;
          dataBuffer[right] = (leftValue >= 11 ? leftValue : (byte)right);
        }
        Actor.activeTeam.units[left].refresh();
        Actor.activeTeam.units[right].refresh();
        return;
      }
      if (left < 11) {
        flag1 = Actor.teams[0].units[left].position == 0;
      } else {
        flag1 = (data[(0 + left * 12 + 7)] & 0x7) == 0;
      }
      flag2 = true;
      if (right >= 11) {
        flag2 = (data[(0 + right * 12 + 7)] & 0x7) != 0;
      }
      if (flag1) {
        if (flag2) {
          return;
        }
      } else if (!flag2) {
        return;
      }
      swapSlots(left, right);
    }
  }
  
  public static void compactSlots() {
    int remaining = dataLength;
    for (int i = 0; i < 5; i++) {
      if (dataBuffer[(i + 11)] < 11) {
        // Entries are written from the front as dataLength counts down; starting from 3, the first
        // bench entry holding a field index goes to removedIds[0] and configData[3].
        removedIds[(3 - dataLength)] = dataBuffer[(i + 11)];
        configData[(6 - dataLength)] = dataBuffer[(i + 11)];
        dataLength -= 1;
        // i + 27 keeps the low five bits equal to i + 11 (27 = 16 + 11), so masking with 0x1F or %
        // 16 still finds this bench slot, while the value of 16 or more marks the entry as used.
        dataBuffer[(i + 11)] = ((byte)(i + 27));
      }
      else if (dataBuffer[(i + 11)] < 16) {
        // Bench entries 11 to 15 that were not used go back to pointing at their own slot.
        dataBuffer[(i + 11)] = ((byte)(i + 11));
      }
    }
    for (int i = 0; i < 11; i++) {
      if (dataBuffer[i] > 10) {
        // Uses the count taken before the bench loop, so with remaining 3 these land in
        // configData[0..2], ahead of the bench entries written at configData[3..5].
        configData[(3 - remaining)] = dataBuffer[i];
        remaining--;
      }
      // Every field entry is reset to point at its own slot.
      dataBuffer[i] = ((byte)i);
    }
  }
  
}
