import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
  private static int modeSetting = 2;
  public static String[] textPair = new String[2];
  private static boolean editMode = false;
  public static int optionValue = 0;
  public static int frameCount = 0;
  private static boolean needsRedraw = false;
  private static int[] intTable;
  private static int baseOffset = 58;
  private static int stepCount = 2;
  private static int barHeight;
  private static boolean inputLocked = false;
  private static boolean resumeFlag = false;
  private static int[] stateValues;
  public static int selection;
  public static final int baseWidth;
  public static final int baseHeight;
  private static long startTime;
  public static int state;
  private static int loadPhase;
  private static boolean isPaused2;
  private static int targetState;
  private static Graphics screenGraphics;
  private static int[] pixelTable;
  private static Sprite currentTarget;
  private static Sprite menuSprite;
  private static int[] preloadedStringIds;
  private static byte[][] levelData;
  static int cursor;
  private static boolean dirty2;
  static Sprite mainSprite;
  static Actor mainFont;
  static boolean resourcesLoaded;
  private static byte[][] cupData;
  private static int[][] cupPalettes;
  private static int[] cupColorCounts;
  private static int[] cupShifts;
  private static int[] pixelBuffer;
  private static int[][] palettes;
  private static int[] stringOffsets;
  private static byte[] stringData;
  private static byte[][] cellGrid;
  private static byte[][] cellGridSaved;
  private static byte[] table6;
  private static boolean readyFlag;
  public static int screenState;
  public static int pendingMode;
  private static int dragY;
  private static Image[] images;
  private static Image splashImage;
  private static Sprite barSprite;
  private static Image backgroundImage;
  private static Image arrowImage;
  private static Sprite cursorSprite;
  private static Sprite buttonB;
  private static Sprite bossSprite;
  private static Image iconImage;
  private static Graphics backBuffer;
  private static Graphics backBuffer2;
  public static int fontSize;
  public static byte[] byteBuffer;
  private static boolean sessionActive;
  private static boolean dirty;
  private static boolean active;
  private static boolean exitPending;
  private static boolean redrawAll;
  private static boolean layoutDone;
  private static boolean busy2;
  private static int frameCount2;
  private static int[] rowFlags;
  private static int coinsCollected;
  private static int gemsCollected;
  private static Image iconImage2;
  private static Graphics iconGraphics;
  private static Sprite[] groups;
  private static short lastScore;
  private static byte[][] musicTracks;
  private static byte[][] soundTracks;
  private static int[] groupOffsets;
  private static byte[][] bufferSlots;
  private static int[] edgeFrom;
  private static int[] edgeTo;
  static int bonusLevel;
  private static int groupStyle;
  static int bonusFlag;
  static int bonusVariant;
  public static boolean debugMode;
  public static String title;
  private static StringBuffer textBuffer;
  private static boolean savedResumeFlag;
  static String hostAddress;
  private static byte[] lineHeights;
  private static byte[] lineOffsets;
  private static short[] frameDurations;
  public static int gameMode;
  private static byte[] keyBytes;
  private static byte[] table2;
  private static byte[] table3;
  private static String[] iconNames;
  private static String[] menuHelp;
  public static Player[] players;
  private static byte[] table4;
  private static byte[] table5;
  private static short[] shortTable;
  private static byte[] iconOrder;
  public static int difficulty;
  private static int bannerIndex;
  public static int alphaLevel;

  // Runs one step of tearing down the current session, selected by loadPhase.
  private static void unloadStage() {
    try {
      // Every exception is swallowed, so a failed step leaves its fields partly set and the run
      // continues.
      switch (loadPhase) {
        case 1:
          resourcesLoaded = false;
          if (sessionActive) {
            // freeResources releases both groups, so they must exist here. These id-100
            // placeholders stand in for them.
            groups = new Sprite[2];
            for (int i = 0; i < 2; i++) {
              groups[i] = new Sprite();
              groups[i].id = 100;
            }
          }
          freeResources();
          if (!sessionActive) {
            // levelData is cleared before the table reloads, because getString checks levelData
            // first.
            levelData = null;
            System.gc();
            loadIndex();
            return;
          }
          break;
        case 2:
          loadStrings();
          return;
        case 3:
          palettes = new int[4][256];
          cupData = new byte[7][];
          cupPalettes = new int[7][];
          cupShifts = new int[7];
          cupColorCounts = new int[7];
          dragY = 0;
          currentTarget = null;
          (currentTarget = new Sprite()).id = -9;
          currentTarget.load(getString(456));
          menuSprite = null;
          (menuSprite = new Sprite()).id = 50;
          menuSprite.load("/mg");
          return;
        case 5:
          if (targetState == 11 && !sessionActive) {
            loadTables();
          }
          syncAchievements(false);
          syncCash(false);
          syncRedCards(false, difficulty, bannerIndex);
          return;
        case 7:
          return;
        case 9:
          return;
        case 11:
          if (sessionActive) {
            saveGame(false);
            resumeFlag = savedResumeFlag;
            resetTables();
            syncUnlocks(false);
            return;
          }
          break;
        case 13:
          return;
        case 15:
          return;
        case 17:
          return;
        case 19:
          Sprite.shared.looping = false;
          Sprite.setSpeed(100);
          return;
        case 23:
          pixelBuffer = new int[400];
          return;
        case 25:
          palettes = null;
          pixelBuffer = null;
          return;
        case 27:
          {
            byte[] data = new byte[900];
            // The section reader trusts offsets inside this fixed 900-byte buffer.
            readResource("/a", data);
            readSection(data, 0);
            readSection(data, 1);
            return;
          }
        case 29:
          gameMode = 0;
          GameState.stage = 11;
          GameState.showHud = false;
          GameState.showMenu = false;
          GameState.showBoard = true;
          GameState.paused = false;
          GameState.soundOff = false;
          initMatch();
          return;
        case 31:
          editMode = false;
          // An active session ends here by moving to state 8 instead of starting the pending mode.
          if (sessionActive) {
            setState(8);
            exitPending = true;
            isPaused2 = true;
            needsRedraw = true;
            sessionActive = false;
            return;
          }
          // Only the player seat is checked, so the opponent seat must hold 11 units whenever the
          // player seat does.
          if (GameState.PlayerSeat != null && GameState.PlayerSeat.units[0] != null) {
            for (int i = 0; i < 11; i++) {
              Unit unit = GameState.PlayerSeat.units[i];
              GameState.OpponentSeat.units[i].spent = 0;
              unit.spent = 0;
            }
          }
          setState(2);
          changeState(pendingMode);
          // Mode 106 picks one of two tracks at random.
          if (pendingMode == 106) {
            switch (randomRange(0, 1)) {
              case 0:
                playTrack(4);
                break;
              case 1:
                playTrack(5);
                break;
              default:
                break;
            }
          }
          active = true;
          dirty = true;
          busy2 = false;
          frameCount2 = 1;
          return;
        default:
          // Phases with no work only collect garbage and pause for 200 ms.
          System.gc();
          Thread.sleep(200L);
          break;
      }
    } catch (Exception exception) {
    }
  }

  private static void freeResources() {
    try {
      if (state == 6 || screenState == 101) {
        images[3] = null;
        images[2] = null;
        images[1] = null;
        images[0] = null;
      }
      iconImage = null;
      cupData = null;
      cupPalettes = null;
      cupColorCounts = null;
      cupShifts = null;
      if (Sprite.sprites[1] != null) {
        Sprite.sprites[1].release();
      }
      if (Sprite.sprites[3] != null) {
        Sprite.sprites[3].release();
      }
      if (Sprite.sprites[2] != null) {
        Sprite.sprites[2].release();
      }
      if (Sprite.sprites[4] != null) {
        Sprite.sprites[4].release();
      }
      cellGrid = null;
      cellGridSaved = null;
      soundTracks = null;
      musicTracks = null;
      if (barSprite != null) {
        barSprite.release();
      }
      // These three sprites are released without a null check. A null one throws, and the catch
      // then skips every release after it.
      cursorSprite.release();
      buttonB.release();
      bossSprite.release();
      backBuffer2 = null;
      arrowImage = null;
      pixelBuffer = null;
      iconImage2 = null;
      iconGraphics = null;
      for (int i = 0; i < 2; i++) {
        groups[i].release();
      }
      backBuffer = null;
      keyBytes = null;
      Sprite.freeAll();
      frameDurations = null;
      hostAddress = null;
      title = null;
      mainSprite = null;
      mainFont = null;
      for (int i = 0; i < 4; i++) {
        bufferSlots[i] = null;
      }
      Thread.sleep(200L);
    } catch (Exception exception) {
    }
  }

  // Runs one step of building up a session, selected by loadPhase.
  private static void loadStage() {
    try {
      System.gc();
      switch (loadPhase) {
        case 1:
          {
            if (players[0] != null) {
              try {
                // Stop, deallocate and close follow the player life cycle. The reference is
                // dropped even if one of them fails.
                players[0].stop();
                players[0].deallocate();
                players[0].close();
              } catch (Exception exception) {
              }
              players[0] = null;
              System.gc();
            }
            images[3] = null;
            images[2] = null;
            images[1] = null;
            images[0] = null;
            buildIcons();
            if (difficulty == 0) {
              // The help text is taken before iconNames is cleared below. A nonzero difficulty
              // maps the row through iconOrder first.
              menuHelp[0] = iconNames[rowFlags[0]];
              menuHelp[1] = iconNames[rowFlags[1]];
            } else {
              menuHelp[0] = iconNames[iconOrder[rowFlags[0]]];
              menuHelp[1] = iconNames[iconOrder[rowFlags[1]]];
            }
            for (int i = 0; i < iconNames.length; i++) {
              iconNames[i] = null;
            }
            freeResources();
            currentTarget.release();
            currentTarget = null;
            try {
              Thread.sleep(500L);
            } catch (Exception exception) {
            }
            stopTrack();
            return;
          }
        case 2:
          try {
            // Copies only the preloaded strings, then drops the full table. After this step
            // getString serves nothing else, and every id must be below 729.
            levelData = new byte[729][];
            for (int i = 0; i < preloadedStringIds.length; i++) {
              int id = preloadedStringIds[i];
              int length = stringOffsets[id + 1] - stringOffsets[id];
              levelData[id] = new byte[length];
              System.arraycopy(stringData, stringOffsets[id], levelData[id], 0, length);
            }
            stringData = null;
            stringOffsets = null;
            System.gc();
            return;
          } catch (Exception exception) {
            return;
          }
        case 3:
          // A style of 3 or more is replaced by a random one, and cursor then mirrors it.
          if (groupStyle >= 3) {
            groupStyle = randomRange(0, 2);
          }
          cursor = groupStyle;
          dirty2 = true;
          iconGraphics = (iconImage2 = Image.createImage(192, 224)).getGraphics();
          return;
        case 5:
          Sprite.layerFlags[2] = 0;
          for (int i = 0; i < 2; i++) {
            groups[i].looping = false;
          }
          // The archive stays open across phases 5 to 8: entries are read at 6 and 8 and the
          // stream is closed at 8, so those phases must run in order.
          openArchive("/2");
          return;
        case 6:
          groups[0].setImage(readEntry(0), 0);
          groups[0].delay = (bonusLevel == 1 ? 3 : 0) + groupStyle;
          groupOffsets[0] = 8;
          return;
        case 7:
          Sprite.sprites[1].load(getString(442));
          Actor.actors[1].play(Actor.actors[1].frame, true);
          return;
        case 8:
          groups[1].setImage(readEntry(1), 0);
          groups[1].delay = groupStyle;
          groupOffsets[1] = 16;
          closeStream();
          return;
        case 9:
          Sprite.sprites[2].load(getString(443));
          return;
        case 11:
          Sprite.sprites[4].load(getString(445));
          Actor.actors[4].play(Actor.actors[4].frame, true);
          return;
        case 13:
          musicTracks = new byte[2][];
          soundTracks = new byte[2][];
          openArchive("/1");
          musicTracks[0] = readEntry(0);
          soundTracks[0] = readEntry(2);
          musicTracks[1] = readEntry(3);
          soundTracks[1] = readEntry(5);
          closeStream();
          coinsCollected = 2127;
          gemsCollected = 595;
          return;
        case 15:
          if (bonusFlag == 3) {
            bonusFlag = randomRange(0, 3);
          }
          if (bonusVariant == 5) {
            while ((bonusVariant = randomRange(0, 4)) != 0) {
            }
            return;
          }
          break;
        case 17:
          Sprite.sprites[3].load(getString(444));
          Sprite.sprites[3].delay = bonusFlag;
          Actor.actors[3].play(Actor.actors[3].frame, true);
          return;
        case 19:
          if (barSprite == null) {
            barSprite = new Sprite();
          }
          barSprite.id = 50;
          barSprite.load(getString(457));
          return;
        case 21:
          if (gameMode == 2 && gameMode == 6) {
            break;
          }
          frameDurations = new short[1290];
          return;
        case 23:
          {
            if (gameMode != 0 && gameMode != 3 && gameMode != 6) {
              break;
            }
            String path = "/t";
            DataInputStream stream;
            (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
            int width = readLeShort(stream);
            int height = readLeShort(stream);
            stream.skipBytes(10);
            stream.readUnsignedByte();
            int colorCount;
            int bits = (colorCount = stream.readUnsignedByte()) - 1;
            int mask = 1;
            int shift = 0;
            // derive the bit width and mask of a palette index
            while (bits != 0) {
              bits >>= 1;
              mask <<= 1;
              shift++;
            }
            mask--;
            int[] levels = new int[colorCount];
            int maxLevel = 0;
            for (int i = 0; i < colorCount; i++) {
              int color;
              int level;
              // An all-zero top byte marks a transparent entry, which gets level -1 and is never
              // scaled.
              if (((color = readLeInt(stream)) & ~0xffffff) == 0) {
                level = -1;
              } else {
                level = color >> 8 & 0xff;
                if (maxLevel < level) {
                  maxLevel = level;
                }
              }
              levels[i] = level;
            }
            edgeTo = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
              if (levels[i] == -1) {
                edgeTo[i] = -1;
              } else {
                // Scales the green channel so that maxLevel maps to 256: level 128 with maxLevel
                // 255 gives 32768 / 255 = 128. If every opaque entry has green 0, maxLevel stays 0
                // and this divides by zero.
                edgeTo[i] = (levels[i] << 8) / maxLevel;
              }
            }
            stream.skipBytes(4);
            int pos = 0;
            int total;
            edgeFrom = new int[total = width * height];
            // run-length encoded indices: high bits hold the run length, low bits the index
            while (pos < total) {
              int packed;
              // With shift 4, packed 0x23 gives run 2 and index 3, and the inner loop writes run +
              // 1 = 3 pixels. A run that passes total throws, and the catch in loadStage swallows
              // it.
              int run = (packed = stream.readUnsignedByte() & 0xff) >> shift;
              while (run-- >= 0) {
                edgeFrom[pos++] = packed & mask;
              }
            }
            stream.close();
            int[][] frames;
            (frames = new int[4][])[0] = new int[3];
            frames[0][0] = 0;
            frames[0][1] = 0;
            frames[0][2] = 1;
            frames[1] = new int[195];
            frames[1][192] = 16;
            frames[1][193] = 12;
            frames[1][194] = 1;
            // Each 195-int frame is 16 x 12 = 192 pixels followed by width, height and 1. This one
            // takes the top 12 rows, and frames[3] takes rows 12 to 23.
            backgroundImage.getRGB(frames[1], 0, 16, 0, 0, 16, 12);
            frames[1] = scaleRgb(frames[1], 2);
            frames[2] = new int[3];
            frames[2][0] = 0;
            frames[2][1] = 0;
            frames[2][2] = 1;
            frames[3] = new int[195];
            frames[3][192] = 16;
            frames[3][193] = 12;
            frames[3][194] = 1;
            backgroundImage.getRGB(frames[3], 0, 16, 0, 12, 16, 12);
            frames[3] = scaleRgb(frames[3], 2);
            buildPalette(frames);
            loadMap(0, 2);
            return;
          }
        case 25:
          if (gameMode == 2 && gameMode == 6) {
            break;
          }
          buttonB.id = -1;
          buttonB.load(getString(455));
          return;
        case 27:
          if (gameMode == 2 && gameMode == 6) {
            break;
          }
          pixelBuffer = new int[486];
          iconImage = loadImage(getString(461), 0);
          pixelBuffer = null;
          return;
        case 29:
          if (gameMode == 2 && gameMode == 6) {
            break;
          }
          (mainSprite = new Sprite()).id = -1;
          mainSprite.load(getString(451));
          (mainFont = new Actor()).sprite = mainSprite;
          mainFont.play(0, true);
          mainFont.type = 9;
          mainFont.visible = false;
          return;
        case 31:
          cursorSprite.id = -1;
          cursorSprite.load(getString(460));
          return;
        case 33:
          if (gameMode == 2 && gameMode == 6) {
            break;
          }
          bossSprite.id = -1;
          bossSprite.load(getString(454));
          return;
        case 35:
          Sprite.shared.looping = true;
          Sprite.setSpeed(10);
          Sprite.frameSpeeds[1] = 10;
          if (dirty2) {
            for (int i = 0; i < 2; i++) {
              groups[i].reset();
            }
            return;
          }
          break;
        case 37:
          return;
        case 39:
          return;
        case 41:
          (backBuffer = (arrowImage = Image.createImage(67, 14)).getGraphics()).setClip(0, 0, 67, 14);
          backBuffer.setColor(211447);
          // drawRect covers width + 1 pixels, so 66 x 13 fills the 67 x 14 image exactly.
          backBuffer.drawRect(0, 0, 66, 13);
          backBuffer.drawLine(0, 5, 67, 5);
          return;
        case 43:
          optionValue = GameState.PlayerSeat.score;
          frameCount = GameState.OpponentSeat.score;
          GameState.PlayerSeat.setScore(optionValue);
          GameState.OpponentSeat.setScore(frameCount);
          // A qualifying first match switches to mode 6 and stage 2, carrying alphaLevel over as
          // the hint level.
          if (alphaLevel <= 1 && fontSize == 1 && gameMode == 0 && !debugMode) {
            GameState.stage = 2;
            gameMode = 6;
            GameState.hintLevel = alphaLevel;
            if (difficulty == 0) {
              fontSize = 0;
            }
          }
          if (readyFlag) {
            gameMode = 0;
            setState(3);
          } else {
            setState(10);
          }
          // Jumps the phase counter, so the phases between here and 38 are not run again.
          loadPhase = 38;
          System.gc();
          return;
        default:
          System.gc();
          Thread.sleep(200L);
          break;
      }
    } catch (Exception exception) {
    }
  }

  // Reads a paletted, run-length encoded image; "cup" resources only keep their palette and raw data.
  private static Image loadImage(String resourceName, int mode) {
    try {
      DataInputStream stream;
      (stream = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName))).skipBytes(8);
      int width = readLeShort(stream);
      int height = readLeShort(stream);
      stream.skipBytes(10);
      int paletteCount = stream.readUnsignedByte();
      int colorCount;
      int bits = (colorCount = stream.readUnsignedByte()) - 1;
      int mask = 1;
      int shift = 0;
      while (bits != 0) {
        bits >>= 1;
        mask <<= 1;
        shift++;
      }
      mask--;
      // In state 5 the existing palettes are reused, so they must already have paletteCount rows
      // of colorCount entries each.
      if (state != 5) {
        palettes = new int[paletteCount][];
      }
      if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
        // Subtracting 49 maps '1'..'7' to slots 0..6 of the seven-entry cup arrays.
        int cup = resourceName.charAt(4) - 49;
        cupPalettes[cup] = new int[paletteCount * colorCount];
        cupColorCounts[cup] = colorCount;
      }
      for (int p = 0; p < paletteCount; p++) {
        if (state != 5) {
          palettes[p] = new int[colorCount];
        }
        for (int c = 0; c < colorCount; c++) {
          int color;
          if (((color = readLeInt(stream)) & ~0xffffff) == 0) {
            color = 0;
          }
          palettes[p][c] = color;
          if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
            cupPalettes[resourceName.charAt(4) - 49][p * colorCount + c] = color;
          }
        }
      }
      int format = readLeShort(stream);
      int dataLength = readLeShort(stream);
      // Cup resources keep only their palette and the packed bytes, and return null without
      // building an image.
      if (resourceName.length() == 13 && resourceName.substring(1, 4).equals("cup")) {
        int cup = resourceName.charAt(4) - 49;
        cupShifts[cup] = shift;
        cupData[cup] = new byte[dataLength];
        stream.readFully(cupData[cup]);
        stream.close();
        return null;
      }
      int pos = 0;
      int total = width * height;
      // Only format 25840 is decoded. Otherwise pixelBuffer keeps whatever it held, and that is
      // what the image is built from.
      if (format == 25840) {
        while (pos < total) {
          int packed = stream.readUnsignedByte() & 0xff;
          int color = palettes[0][packed & mask];
          int run = packed >> shift;
          while (run-- >= 0) {
            // pixelBuffer must already hold width * height ints. Callers allocate it just before
            // loading and drop it afterwards.
            pixelBuffer[pos++] = color;
          }
        }
      }
      if (state != 5 && state != 6) {
        palettes = null;
      }
      stream.close();
      return Image.createRGBImage(pixelBuffer, width, height, true);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  private static void initSprites() {
    try {
      loadIndex();
      Actor.reset();
      Sprite.sprites = new Sprite[10];
      for (int i = 0; i < 10; i++) {
        Sprite.sprites[i] = new Sprite();
        Sprite.sprites[i].id = i;
        // Ids 442 to 445 and 450 are skipped here and loaded by their own load phases, and slot 6
        // is never loaded.
        if (i + 441 != 444 && i + 441 != 442 && i + 441 != 443 && i + 441 != 445 && i + 441 != 450) {
          if (i != 6) {
            Sprite.sprites[i].load(getString(i + 441));
          }
          if (i >= 8) {
            // Line height is four thirds of the first sprite value: 12 gives 16, with an offset of
            // 4. Values above 95 wrap when cast to byte.
            lineHeights[i - 10 + 2] = (byte) ((Sprite.sprites[i].values[0] << 2) / 3);
            lineOffsets[i - 10 + 2] = (byte) (lineHeights[i - 10 + 2] - Sprite.sprites[i].values[0]);
          }
        }
      }
      for (int i = 0; i < Actor.count; i++) {
        Actor.actors[i].sprite = Sprite.sprites[Actor.actors[i].type];
        // Actors of types 1 to 4 start playing only after their sprites load in loadStage.
        if (Actor.actors[i].type != 3 && Actor.actors[i].type != 1 && Actor.actors[i].type != 2 && Actor.actors[i].type != 4) {
          Actor.actors[i].play(Actor.actors[i].frame, true);
        }
      }
      // A line height of 16 gives a bar height of 51.
      barHeight = lineHeights[0] * 3 + 3;
    } catch (Exception exception) {
    }
  }

  // Reads the string table: an offset list followed by the packed UTF-8 data.
  private static void loadIndex() throws IOException {
    DataInputStream index;
    (index = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readByte();
    int count;
    // stringOffsets[0] stays 0, and string i spans offsets[i] up to offsets[i + 1], so the data
    // length is the last offset.
    stringOffsets = new int[(count = readLeInt(index)) + 1];
    for (int i = 1; i < count + 1; i++) {
      stringOffsets[i] = readLeInt(index);
    }
    stringData = new byte[stringOffsets[count]];
    index.read(stringData, 0, stringData.length);
    index.close();
  }

  public static String getString(int index) {
    try {
      // Once levelData exists, only preloaded ids resolve. Any other id gives "MIS:" plus the
      // index rather than null, and those strings also pass through TextUtil.decode.
      if (levelData != null) {
        if (levelData[index] != null) {
          return TextUtil.decode(new String(levelData[index], "UTF-8"));
        }
        return new StringBuffer().append("MIS:").append(index).toString();
      }
      int length;
      // An empty entry reads as null, the same as a failed lookup.
      if ((length = stringOffsets[index + 1] - stringOffsets[index]) == 0) {
        return null;
      }
      return new String(stringData, stringOffsets[index], length, "UTF-8");
    } catch (Exception exception) {
      return null;
    }
  }

  private static void readSection(byte[] data, int section) {
    // The header is a short count followed by one short offset per section. With count 9, data
    // begins at 2 + 18 = 20, and section s > 0 adds the offset stored at 2 + (s - 1) * 2.
    int pos = 2 + (readShort(data, 0) << 1);
    if (section != 0) {
      pos += readShort(data, 2 + (section - 1 << 1));
    }
    if (section == 1) {
      byte count;
      // Counts and lengths are signed bytes, so a stored value of 128 or more becomes negative and
      // the allocation throws.
      cellGrid = new byte[count = data[pos++]][];
      for (int i = 0; i < count; i++) {
        byte length = data[pos++];
        cellGrid[i] = new byte[length];
        System.arraycopy(data, pos, cellGrid[i], 0, length);
        pos += length;
      }
      return;
    }
    if (section >= 2 && section <= 7) {
      byte length;
      byte[] bytes = new byte[length = data[pos++]];
      System.arraycopy(data, pos, bytes, 0, length);
      if (section == 2) {
        table2 = bytes;
        return;
      }
      if (section == 3) {
        table3 = bytes;
        return;
      }
      if (section == 4) {
        table4 = bytes;
        return;
      }
      if (section == 5) {
        table5 = bytes;
        return;
      }
      if (section == 6) {
        table6 = bytes;
        return;
      }
      // Section 7 is read but not stored. Sections above 8 leave every table unchanged.
      return;
    }
    if (section == 8) {
      byte count;
      shortTable = new short[count = data[pos++]];
      for (int i = 0; i < count; i++) {
        shortTable[i] = readShort(data, pos);
        pos += 2;
      }
    }
  }
}
