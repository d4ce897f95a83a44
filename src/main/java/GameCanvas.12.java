import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static int frameCount = 0;
   public static int cinematicStart;
   private static boolean flagR;
   public static int cameraX3;
   public static int cameraY3;
   private static long startTime;
   private static Graphics graphics;
   private static Sprite hudSprite;
   private static Sprite menuSprite;
   private static boolean tileDrawn;
   static boolean isRunning;
   private static Image logoImage;
   public static byte[] resourceData;
   private static boolean exitPending;
   private static boolean busy;
   protected static int cameraX;
   protected static int cameraY;
   private static Graphics backGraphics;
   private static Sprite[] groups;
   private static InputStream inputStream;
   private static int bytesRead;
   private static byte[][] tileMaps;
   private static byte[][] tileFlips;
   private static int[] tileImageBase;
   private static byte[][] paletteMaps;
   private static int currentMap;
   private static int firstMap;
   private static int mapCount;
   private static int gridCellHeight;
   private static int gridMargin;
   private static int[] alphaTable;
   private static byte[] maskBytes;
   private static short[] mapIndexTable;
   private static int mapIndexCount;
   private static int[] pixelBuffer;
   private static int throttleCounter;
   static boolean bossPending;
   private static int cameraTarget;
   private static StringBuffer textBuffer;
   public static int gameTick;
   private static boolean cinematic;
   private static short[] longBuf;
   public static int iLostCount;
   public static int iLoseCount;
   public static boolean isAutoFire;
   private static short[] commandBuffer;
   private static int repeatCount;
   public static int gameMode;

   private static int readCountedByte() throws IOException {
      int b = inputStream.read();
      // End of stream (-1) is returned but not counted.
      if (b >= 0) {
         bytesRead++;
      }
      return b;
   }

   private static int readShort() throws IOException {
      // Little-endian. For example, bytes 0x34 then 0x12 give 0x1234. Past end of stream each byte
      // reads as 0xFF.
      return (readCountedByte() & 0xFF) | ((readCountedByte() & 0xFF) << 8);
   }

   // Fills the buffer from its start; the offset argument is not used.
   private static int readFully(byte[] buffer, int offset, int length) throws IOException {
      int pos = 0;
      int remaining = length;
      while (remaining > 0) {
         int read = inputStream.read(buffer, pos, remaining);
         remaining -= read;
         pos += read;
      }
      // Counts the requested length.
      bytesRead += length;
      return length;
   }

   private static InputStream openResource(String name) {
      // The lookup goes through String.class, so a name without a leading '/' resolves relative to
      // java/lang.
      return new DataInputStream(name.getClass().getResourceAsStream(name));
   }

   // Draws both tile layers of the given tile rectangle into the wrapping 192x224 back buffer.
   private static void drawTiles(int left, int top, int right, int bottom) {
      Image[] images = Sprite.imageSets[2];
      for (int layer = 0; layer < 2; layer++) {
         tileImageBase[layer] = groups[layer].baseImage + groups[layer].animFrame * groups[layer].frameStride;
      }
      for (int layer = 0; layer < 2; layer++) {
         int index = top * 144 + left;
         // Makes each row advance exactly 144 entries, the map width. For example, left 2 and
         // right 13 step 12 times and skip 132.
         int rowSkip = 143 - right + left;
         // The back buffer wraps every 14 tile rows (224) and 12 tile columns (192).
         int drawY = (top << 4) % 224;
         int startX = (left << 4) % 192;
         for (int row = top; row <= bottom; row++) {
            int drawX = startX;
            for (int col = left; col <= right; col++) {
               // Indices past the end reuse the last map byte. A value of 255 marks an empty cell.
               if (index >= tileMaps[layer].length) {
                  index = tileMaps[layer].length - 1;
               }
               if ((tileMaps[layer][index] & 0xff) != 255) {
                  int transform = 0;
                  int tile = tileMaps[layer][index] & 0xff;
                  int flip;
                  // two flip bits per tile, four tiles per byte
                  if ((flip = (tileFlips[layer][index >> 2] & 0xff) >> (3 - (index & 3) << 1) & 3) != 0) {
                     // Bit 1 maps to MIDP TRANS_MIRROR (2) and bit 2 to TRANS_MIRROR_ROT180 (1).
                     // Both together give TRANS_ROT180 (3).
                     if ((flip & 1) != 0) {
                        transform = 2;
                     }
                     if ((flip & 2) != 0) {
                        transform |= 1;
                     }
                  }
                  // drawImage paints the whole image, so the clip keeps it to this 16x16 cell.
                  // Anchor 20 is TOP | LEFT.
                  backGraphics.setClip(drawX, drawY, 16, 16);
                  if (tileDrawn) {
                     if (transform == 0) {
                        backGraphics.drawImage(images[tileImageBase[layer] + tile], drawX, drawY, 20);
                     } else {
                        backGraphics.drawRegion(images[tileImageBase[layer] + tile], 0, 0, 16, 16, transform, drawX, drawY, 20);
                     }
                  } else {
                     // Without image tiles, the raw two flip bits go to the group instead of a
                     // transform.
                     groups[layer].drawTile(backGraphics, tile, drawX, drawY, flip);
                  }
               }
               drawX += 16;
               if (drawX >= 192) {
                  drawX -= 192;
               }
               index++;
            }
            index += rowSkip;
            drawY += 16;
            if (drawY >= 224) {
               drawY -= 224;
            }
         }
      }
   }

   private static int[] scale2x(int[] pixels, int ignored) {
      readGridSize(pixels);
      // gridCellHeight is used as the row width and gridMargin as the row count. For example, 3x2
      // becomes 6x4, and the output holds 27 ints including the three-int trailer.
      int outWidth = gridCellHeight << 1;
      int outHeight = gridMargin << 1;

      int[] out = new int[outWidth * outHeight + 3];
      out[outWidth * outHeight] = outWidth;
      out[outWidth * outHeight + 1] = outHeight;
      out[outWidth * outHeight + 2] = pixels[pixels.length - 1];

      for(int y = 0; y < gridMargin; ++y) {
         for(int x = 0; x < gridCellHeight; ++x) {
            int srcColor = pixels[x + y * gridCellHeight];
            int dstBaseX = x << 1;
            int dstBaseY = y << 1;

            for(int dy = 0; dy < 2; ++dy) {
               for(int dx = 0; dx < 2; ++dx) {
                  out[dstBaseX + dx + (dstBaseY + dy) * outWidth] = srcColor;
               }
            }
         }
      }

      return out;
   }

   private static void buildPalette(int[][] levels) {
      int[] uniquePalette = new int[20];
      int uniqueCount = 0;

      for(int level = 0; level < 4; ++level) {
         if (levels[level] != null) {
            gridCellHeight = levels[level][levels[level].length - 3];
            gridMargin = levels[level][levels[level].length - 2];
            paletteMaps[level] = new byte[gridCellHeight * gridMargin + 3];
            // Sizes are stored as bytes, so loadMap reads them back correctly only up to 127.
            paletteMaps[level][paletteMaps[level].length - 3] = (byte)gridCellHeight;
            paletteMaps[level][paletteMaps[level].length - 2] = (byte)gridMargin;
            paletteMaps[level][paletteMaps[level].length - 1] = (byte)levels[level][levels[level].length - 1];

            for(int y = 0; y < gridMargin; ++y) {
               for(int x = 0; x < gridCellHeight; ++x) {
                  int color;
                  // fully transparent pixels are stored as -1
                  if ((color = levels[level][x + y * gridCellHeight]) >> 24 == 0) {
                     paletteMaps[level][x + y * gridCellHeight] = -1;
                  } else {
                     int n;
                     if (uniqueCount == 0) {
                        uniquePalette[uniqueCount] = color;
                        paletteMaps[level][x + y * gridCellHeight] = (byte)uniqueCount;
                        ++uniqueCount;
                        continue;
                     }

                     for(n = 0; n < uniqueCount && uniquePalette[n] != color; ++n) {
                     }

                     // The palette is shared by all four levels and holds at most 20 colours. A
                     // colour beyond that is not added, and its pixel keeps the default index 0.
                     if (n >= 20) {
                        continue;
                     }

                     if (n >= uniqueCount) {
                        uniquePalette[n] = color;
                        ++uniqueCount;
                     }

                     paletteMaps[level][x + y * gridCellHeight] = (byte)n;
                  }
               }
            }
         }
      }

      // Unfilled slots copy as 0.
      for(int i = 0; i < 20; ++i) {
         alphaTable[i] = uniquePalette[i];
      }

      pixelBuffer = null;
   }

   static void loadMap(int first, int count) {
      firstMap = first;
      mapCount = count;
      currentMap = firstMap;
      byte[] current = paletteMaps[currentMap];
      gridCellHeight = current[current.length - 3];
      gridMargin = current[current.length - 2];
      byte[] next;
      // The map after the last one in the range wraps back to firstMap.
      if ((next = paletteMaps[currentMap < firstMap + mapCount - 1 ? currentMap + 1 : firstMap]) != null) {
         int width = next[next.length - 3];
         int height = next[next.length - 2];
         if (width < gridCellHeight) {
            width = gridCellHeight;
         }

         if (height < gridMargin) {
            height = gridMargin;
         }

         mapIndexCount = width * height;

         for(int i = 0; i < mapIndexCount; ++i) {
            // x goes in the high byte and y in the low byte, using the larger of the two maps'
            // widths. For example, with width 5, i = 7 becomes 0x0201.
            mapIndexTable[i] = (short)(i % width << 8 | i / width & 0xFF);
         }
      }

      for(int y = 0; y < 24; ++y) {
         for(int x = 0; x < 32; ++x) {
            if (x < gridCellHeight && y < gridMargin) {
               setTile(x, y, current[x + y * gridCellHeight]);
            } else {
               setTile(x, y, -1);
            }
         }
      }

   }

   private static void readGridSize(int[] pixels) {
      gridCellHeight = pixels[pixels.length - 3];
      gridMargin = pixels[pixels.length - 2];
   }

   private static void setTile(int x, int y, int value) {
      if (value != -1) {
         // Bit 5 is set from randomRange(0, 1). Palette indices (0..19) stay in the low 5 bits,
         // which drawMiniMap masks with 0x1F.
         value = value | randomRange(0, 1) << 5;
      }

      maskBytes[x + (y << 5)] = (byte)value;
   }

   private static void drawMiniMap(int originX, int originY, boolean ignored) {
		try {
			int drawX = originX;
			int drawY = originY;
			int tileIdx = 0;

			for(int row = 0; row < 24; ++row) {
				int x = drawX;
				int y = drawY;
				for(int col = 0; col < 32; ++col) {
					byte tileInfo;
					if ((tileInfo = maskBytes[col + tileIdx]) != -1) {
						// Isometric layout: each column steps 3 right and 1 up, and each row steps
						// 3 right and 1 down. Cells off the left or bottom are skipped, and a row
						// stops at the right or top edge.
						if (x + 4 < 0 || y + 16 >= 220) {
							x += 3;
							y -= 1;
							continue;
						}
						if (x >= 176 || y + 2 < 16) {
							break;
						}
						graphics.setColor(alphaTable[tileInfo & 0x1F]);
						graphics.fillRect(x, y, 4, 2);
					}
					x += 3;
					y -= 1;
            	}
				drawX += 3;
				drawY += 1;
				tileIdx += 32;
         	}
		} catch (Exception e) {
			return;
		}
	}

   private static void updateView() {
      // Starts a record: slot 0 will hold the length, and slots 1 and 2 hold the camera position.
      if (!shouldDrawHud()) {
         repeatCount = 3;
         commandBuffer[1] = (short)cameraX;
         commandBuffer[2] = (short)cameraY;
      }

      Actor.drawCount = 0;
      int lastScreenX = 0;
      int lastScreenY = 0;

      for(int i = 0; i < Actor.count; ++i) {
         Actor actor;
         if ((actor = Actor.actors[i]) != Actor.focus && actor.kind != 3) {
            actor.adjustTo(cameraX, cameraY);
            if (actor.active || actor.side == 2) {
               if (actor.kind == 2) {
                  actor.draw(graphics, cameraX, cameraY);
               } else {
                  // Side-2 actors are drawn at the default position. Their own screen position is
                  // handed to cameraActor afterwards.
                  if (actor.side == 2) {
                     lastScreenX = actor.screenX;
                     lastScreenY = actor.screenY;
                     actor.screenX = Actor.defaultX;
                     actor.screenY = Actor.defaultY;
                     if (Unit.mirrored) {
                        actor.screenY = actor.screenY - 1;
                     }
                  }

                  if (gameMode == 2 && actor.side == 0) {
                     Unit unit = (Unit)actor;
                     if (actor == Actor.focus || unit.owner.mode == 1 && unit.energy != 0) {
                        continue;
                     }
                  }

                  // insert into the draw list, sorted by screen Y
                  int insertPos;
                  // The comparison is strict, so equal Y values keep their insertion order.
                  for(insertPos = 0; insertPos < Actor.drawCount && Actor.drawList[insertPos].screenY < actor.screenY; ++insertPos) {
                  }

                  for(int slot = Actor.drawCount; slot > insertPos; --slot) {
                     Actor.drawList[slot] = Actor.drawList[slot - 1];
                  }

                  Actor.drawList[insertPos] = actor;
                  ++Actor.drawCount;
               }
            }
         }
      }

      Actor.cameraActor.screenX = lastScreenX;
      Actor.cameraActor.screenY = lastScreenY;
      // Beyond ±135168 the Y order is overridden: the camera actor is moved relative to the side-2
      // entry according to isFocusAhead.
      if (Actor.cameraActor.posX > 135168 || Actor.cameraActor.posX < -135168) {
         int cameraIdx = -1;
         int unitIdx = -1;

         for(lastScreenX = 0; lastScreenX < Actor.drawCount; ++lastScreenX) {
            Actor actor;
            if ((actor = Actor.drawList[lastScreenX]).side == 3) {
               cameraIdx = lastScreenX;
            } else if (actor.side == 2) {
               unitIdx = lastScreenX;
            }
         }

         if (cameraIdx != -1 && unitIdx != -1) {
            if (cameraIdx < unitIdx) {
               if (!Actor.isFocusAhead()) {
                  for(lastScreenX = unitIdx; lastScreenX > cameraIdx; --lastScreenX) {
                     Actor.drawList[lastScreenX] = Actor.drawList[lastScreenX - 1];
                  }

                  Actor.drawList[cameraIdx] = Actor.cameraActor;
               }
            } else if (Actor.isFocusAhead()) {
               for(lastScreenX = unitIdx; lastScreenX < cameraIdx; ++lastScreenX) {
                  Actor.drawList[lastScreenX] = Actor.drawList[lastScreenX + 1];
               }

               Actor.drawList[cameraIdx] = Actor.cameraActor;
            }
         }
      }

      if (cinematic) {
         if (Unit.lockCamera && !Unit.cameraLocked) {
            Unit.cameraLocked = true;
            cameraTarget = gameTick;
         }
         lastScreenX = GameState.playerSeat.facingRight ? 135168 : -135168;
         if (Unit.lockCamera) {
            // Y moves from camStart to camEnd over 66 ticks. Once locked, it stays at the tick
            // when the lock began. For example, a 0 to 660 move reaches 330 after 33 ticks.
            lastScreenY = Unit.camStart + (Unit.camEnd - Unit.camStart)*(cameraTarget - cinematicStart)/66;
         } else {
            lastScreenY = Unit.camStart + (Unit.camEnd - Unit.camStart)*(gameTick - cinematicStart)/66;
         }

         Actor.marker.setAnim(GameState.playerSeat.facingRight ? 33 : 34, true);
         toScreenCoords(lastScreenX, lastScreenY, 0);
         Actor.marker.screenX = cameraX3;
         Actor.marker.screenY = cameraY3;
         Actor.marker.draw(graphics, cameraX, cameraY);
      }

      for(lastScreenX = 0; lastScreenX < Actor.drawCount; ++lastScreenX) {
         // setAnim(0, true) is wrapped so that the current frame timer and frame index survive it.
         if (Actor.drawList[lastScreenX].side == 2 && (Actor.hasHero && Unit.carried != null && Unit.carried.owner.ready == 0 || bossPending)) {
            Actor.redrawing = true;
            Actor actor = Actor.drawList[lastScreenX];
            int savedX = actor.posX;
            int savedY = actor.posY;
            int savedZ = actor.posZ;
            int savedTimer = actor.frameTimer;
            int savedFrame = actor.frameIndex;
            actor.posX = savedX;
            actor.posY = savedY;
            actor.posZ = savedZ;
            actor.setAnim(0, true);
            actor.frameTimer = savedTimer;
            actor.frameIndex = savedFrame;
            actor.adjustTo(cameraX, cameraY);
            Actor.redrawing = false;
         }

         if (Actor.drawList[lastScreenX].side != 2 || GameState.phase != 3) {
            Actor.drawList[lastScreenX].draw(graphics, cameraX, cameraY);
         }
      }

      if (bossPending) {
         Actor.overlay.draw(graphics, cameraX, cameraY);
         Actor.overlay.tick();
         if (Actor.overlay.done) {
            bossPending = false;
         }
      }

      if (flagR) {
         for(lastScreenX = 0; lastScreenX < Actor.count; ++lastScreenX) {
            Actor actor;
            if ((actor = Actor.actors[lastScreenX]).side == 2) {
               int energyMagnitude = Math.abs(actor.velX) + Math.abs(actor.velY) + Math.abs(actor.velZ);
               if (energyMagnitude > 1024) {
                  energyMagnitude = 1024;
               }

               int tick = 10 - (energyMagnitude >> 6);
               // The counter is shared by all side-2 actors. Speed is capped at 1024. Below 192
               // the actor never ticks (tick stays 8 or more). At 320, tick is 5, so it ticks on
               // every 6th check.
               if (throttleCounter++ >= tick && tick < 8) {
                  throttleCounter = 0;
                  actor.tick();
               }
            } else if (actor.kind != 3) {
               actor.tick();
            }
         }
      }

      // Records go into longBuf as a ring of 1290 shorts: iLostCount marks the oldest record and
      // iLoseCount the write position. When the two are equal, isAutoFire tells a full ring (true)
      // from an empty one (false).
      if (!shouldDrawHud()) {
         // store this frame's record in the circular buffer, dropping the oldest records to make room
         int rangeSize;
         if (iLostCount >= iLoseCount && isAutoFire) {
            rangeSize = iLostCount - iLoseCount;
         } else {
            rangeSize = 1290 - iLoseCount + iLostCount;
         }

         ++repeatCount;
         // Drops whole oldest records until the new one fits with at least one slot spare. Each
         // record's first slot holds its length, which is why the oldest can be skipped by it.
         while (rangeSize <= repeatCount) {
            rangeSize += longBuf[iLostCount];
            iLostCount += longBuf[iLostCount];
            if (iLostCount >= 1290) {
               iLostCount -= 1290;
            }
         }

         commandBuffer[0] = (short)repeatCount;
         // The length is written at both ends of the record, so records can be walked in either
         // direction.
         commandBuffer[repeatCount - 1] = (short)repeatCount;
         if (iLoseCount + repeatCount < 1290) {
            System.arraycopy(commandBuffer, 0, longBuf, iLoseCount, repeatCount);
            iLoseCount += repeatCount;
         } else {
            rangeSize = 1290 - iLoseCount;
            System.arraycopy(commandBuffer, 0, longBuf, iLoseCount, rangeSize);
            System.arraycopy(commandBuffer, rangeSize, longBuf, 0, repeatCount - rangeSize);
            iLoseCount = repeatCount - rangeSize;
         }

         isAutoFire = true;
      }

   }

   private static void drawStatusBar() {
      Sprite statusPanel = Sprite.sprites[4];
      statusPanel.drawPart(graphics, 23, 0, 8, 209, 2, 0, 0);
   }
}
