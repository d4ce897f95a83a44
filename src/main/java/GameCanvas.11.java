import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
  private static final int SW = 176;
  private static final int WORLD_H = 204;
  private static final int TILE = 16;


  public static int runMode = 0;
  public static int viewOffset;
  public static int currentLevel2;
  public static int frameDelay;
  public static int menuIndex, menuCount;


  private static int progress;
  private static Graphics graphics;
  private static Sprite hudSprite;
  private static int[] lineBuffer;
  static boolean audioReady;


  private static Image[] images;
  private static Image logoImage;
  public static byte[] dataBuffer;
  private static boolean confirmPending2, flagL, gameRunning, dirty, active;
  private static boolean flagU;
  public static int levelNumber;


  private static long elapsedMillis2, endNanos;


  private static int keyHoldFrames, keyRepeatDelay;
  private static int comboTimer;


  private static int hitCounter, missCounter, comboStep;
  private static boolean isEnemyDead, isEnemyStunned;
  private static int coinsCollected, gemsCollected;


  protected static int cameraX, cameraY;
  private static int itemCount, slotCount, scrollMode;
  private static boolean isBeamActive, isSpinning;
  private static Actor hud;
  private static boolean isCharging;
  private static int powerLevel, shieldValue;
  private static int ammoCount, reloadTimer, stepCount, burstCount, burstDelay;
  public static boolean atTarget;
  private static int chargeLevel;
  private static boolean isOnGround;


  private static Image iconImage2;
  private static int clipX0, clipY0, clipX1, clipY1;
  private static boolean isTouchActive;


  private static String dataName;
  private static InputStream resourceStream;
  private static int bytesRead;
  private static short lastScore2;
  private static int[] levelTable;
  private static short baseSpeed;
  private static short[] frameTable;
  private static int currentSegment;
  private static byte[] hashData;


  public static String title;
  private static StringBuffer textBuffer;
  private static long[] frameTimes;
  public static int screenState;

  private static void advanceLevel()
  {
    final int MAX_ROUNDS = 5;

    ++levelNumber;
    elapsedMillis2 = 0L;
    // These presets are the same offsets that updateTimer adds for levels 2 and 4, so the first
    // display agrees with later ticks.
    keyHoldFrames = levelNumber == 2 ? 45 : levelNumber == 4 ? 15 : 0;
    keyRepeatDelay = 0;
    isEnemyDead = false;
    isEnemyStunned = false;
    hitCounter = randomRange(2, levelNumber == 1 ? 3 : MAX_ROUNDS);
    missCounter = 0;
    // For levels 1 and 2 the end point is 45 plus the random hitCounter. Later levels always end
    // at 15.
    comboStep = levelNumber <= 2 ? 45 + hitCounter : 15;
  }

  private static int levelTimeLimit;

  private static void updateTimer()
  {
    final int ROUND_CAP = 45;
    final int ROUND_CAP_LOW = 15;

    if(progress == 1 || GameState.mode != 0)
    {
      // While paused or outside mode 0 the reference time keeps moving forward, so that time is
      // not counted once timing resumes.
      endNanos = System.currentTimeMillis();
      return;
    }

    if(screenState == 2 || screenState == 6)
      return;

    if(levelNumber == 99)
      return;

    if(!isEnemyStunned)
    {
      // scale elapsed real time to game minutes and seconds
      long now = System.currentTimeMillis();
      elapsedMillis2 += (now - endNanos);
      endNanos = now;
      // levelTimeLimit must be nonzero. When elapsedMillis2 equals levelTimeLimit this gives 5400,
      // i.e. 90 after the /60 split below. At half the limit it gives 2700, which splits into 45
      // and 0.
      keyRepeatDelay = (int) ((5400L * elapsedMillis2) / levelTimeLimit);
      keyHoldFrames = keyRepeatDelay / 60;
      keyRepeatDelay %= 60;
    }

    int roundCap = levelNumber <= 2 ? ROUND_CAP : ROUND_CAP_LOW;
    if(keyHoldFrames >= roundCap)
    {
      isEnemyDead = true;
      // Example: comboStep 48, count 46, remainder 20 gives hitCounter 2 and missCounter 40. A
      // remainder of 0 gives missCounter 0 and rounds hitCounter up by one. Negative results are
      // floored to 0 below.
      hitCounter = comboStep - keyHoldFrames;
      missCounter = (60 - keyRepeatDelay) % 60;
      if(missCounter == 0)
        ++hitCounter;
      if(hitCounter <= 0)
      {
        missCounter = 0;
        hitCounter = 0;
      }
    }

    if(keyHoldFrames >= comboStep)
    {
      int hit = 0;
      if(((Actor)Actor.hero).posX > 67584 || ((Actor)Actor.hero).posX < -67584)
      {
        if(((Actor)Actor.hero).posX > 67584)
        {
          if(Unit.primary != null && !GameState.configs[Unit.primary.sprite.index].flipped && Unit.secondary != null && !GameState.configs[Unit.secondary.sprite.index].flipped || GameState.mode != 0 && GameState.mode == 3 && !GameState.configs[Unit.primary.slot].flipped)
            hit = 1;
        }
        else if(((Actor)Actor.hero).posX < -67584 && (Unit.primary != null && GameState.configs[Unit.primary.sprite.index].flipped && Unit.secondary != null && GameState.configs[Unit.secondary.sprite.index].flipped || GameState.mode != 0 && GameState.mode == 3 && GameState.configs[GameState.focusSlot].flipped))
        {
          hit = 1;
        }
      }
      else
      {
        hit = 1;
      }
      if(hit != 0 && (Unit.primary == null && Unit.fallback == null || Unit.primary != null && Unit.primary.kind != 13))
      {
        GameState.postEvent(9, GameState.sideId, ((Actor)Actor.hero).posX, ((Actor)Actor.hero).posY);
        isEnemyStunned = true;
      }
      keyHoldFrames = comboStep;
      keyRepeatDelay = 0;
    }

    if(levelNumber == 2)
      keyHoldFrames += 45;
    else if(levelNumber == 4)
      keyHoldFrames += 15;

    // comboTimer holds the last drawn remainder. The text is redrawn only after it drifts by more
    // than 14 either way, or on reaching 0.
    if(keyRepeatDelay > comboTimer + 14 || keyRepeatDelay == 0 || keyRepeatDelay + 14 < comboTimer)
    {
      drawTimerText();
      comboTimer = keyRepeatDelay;
    }

    // Slots advance only while the remainder is below 15, which is the first quarter of each
    // 60-unit cycle.
    if(keyRepeatDelay < 15)
    {
      if(screenState == 4)
      {
        GameState.opponentSeat.mainSlot.advance(keyHoldFrames);
        return;
      }
      // Both seat slot arrays must hold at least 11 entries, indices 10 down to 0.
      for(int i = 10; i >= 0; --i)
      {
        if(screenState != 6 || GameState.score < 33 || GameState.playerSeat.slots[i].ready)
          GameState.playerSeat.slots[i].advance(keyHoldFrames);
        if(screenState != 2 && (screenState != 6 || i == 0 || GameState.mode != 0 || GameState.score >= 33 && i == 9))
          GameState.opponentSeat.slots[i].advance(keyHoldFrames);
        else if(i == 0)
          GameState.opponentSeat.mainSlot.advance(keyHoldFrames);
      }
    }
  }

  private static void updateWorld()
  {
    for(int i = Actor.count - 1; i >= 0; --i)
    {
      Actor a;
      if((a = Actor.all[i]).state == 0)
        a.step();
    }
    Unit.updateAll();
    if(GameState.isGameOver())
    {
      Actor.hero.render();
      return;
    }
    GameState.tick();
    GameState.playerSeat.updateAll();
    GameState.opponentSeat.updateAll();


    for(int i = 10; i >= 0; --i)
    {
      if(screenState != 6 || GameState.score < 33 || GameState.playerSeat.slots[i].ready || GameState.score == 40)
        GameState.playerSeat.slots[i].draw();
      if(screenState != 2 && (screenState != 6 || i == 0 || GameState.mode != 0 || GameState.score >= 33 && i == 9 || GameState.clipBlocked && (i == 10 || i == 9 || i == 8)))
        GameState.opponentSeat.slots[i].draw();
      else if(i == 0)
        GameState.opponentSeat.mainSlot.draw();
    }
    Actor.hero.render();
  }


  public static void setScrollTarget(boolean fast, int x, int y, int speed, int dir)
  {
    switch(dir)
    {
      case 0:
        x -= 29;
        y -= 20;
        break;
      case 1:
        y -= 20;
        break;
      case 2:
        x += 29;
        y -= 20;
        break;
      case 3:
        x += 29;
        break;
      case 4:
        x += 29;
        y += 20;
        break;
      case 5:
        y += 20;
        break;
      case 6:
        x -= 29;
        y += 20;
        break;
      case 7:
        x -= 29;
        break;
    }
    // Directions 0 to 7 shift the target by 29 horizontally and/or 20 vertically. Any other value,
    // such as the -1 passed by focusOn, applies no shift.
    scrollMode = 2;
    isSpinning = fast;
    isBeamActive = false;
    // An unchanged target returns early so a scroll already in progress is not restarted.
    if(powerLevel == x - 88 && shieldValue == y - 110)
      return;
    // Subtracting 88 and 110 turns the point into the top-left of a 176 by 220 view centred on it.
    powerLevel = x - 88;
    shieldValue = y - 110;
    powerLevel = clamp(powerLevel, 0, coinsCollected);
    shieldValue = clamp(shieldValue, 0, gemsCollected);
    int dx = Math.abs(powerLevel - cameraX);
    int dy = Math.abs(shieldValue - cameraY);
    // Velocities are 8.8 fixed point, and a zero axis skips the proportional split, which would
    // divide by zero. Otherwise the longer axis moves at speed and the other is scaled so both
    // arrive together. Example: dx 100, dy 50, speed 4 gives 1024 and 512.
    if(dx == 0 || dy == 0)
    {
      ammoCount = clamp(speed, 0, dx) << 8;
      reloadTimer = clamp(speed, 0, dy) << 8;
    }
    else if(dx > dy)
    {
      reloadTimer = (ammoCount = clamp(speed, 0, dx) << 8) * dy / dx;
    }
    else
    {
      ammoCount = (reloadTimer = clamp(speed, 0, dy) << 8) * dx / dy;
    }
    if(powerLevel < cameraX)
      ammoCount = -ammoCount;
    if(shieldValue < cameraY)
      reloadTimer = -reloadTimer;
    // Scroll mode 2 computes each position from the start point plus velocity times stepCount, so
    // rounding does not build up.
    stepCount = 1;
    burstCount = cameraX;
    burstDelay = cameraY;
  }

  public static void resetScroll()
  {
    scrollMode = 0;
    isSpinning = true;
  }

  public static void focusOn(Actor target, int x, int y, int speed)
  {
    hud = target;
    chargeLevel = speed;
    setScrollTarget(false, x, y, 3, -1);
    isBeamActive = true;
  }

  public static void followTarget(boolean fast, Actor target)
  {
    scrollMode = 1;
    isSpinning = fast;
    hud = target;
    isCharging = false;
  }

  public static void updateCamera(boolean force)
  {
    int d1;
    int d2;
    int stepX;
    int stepY;

    if(GameState.mode == 20)
      return;
    if(isSpinning)
    {
      // isSpinning requests a single snap to the target and is cleared here.
      force = true;
      isSpinning = false;
    }
    if(scrollMode == 0)
    {
      if(Unit.primary != null && (Unit.coins > 2 || GameState.mode != 0) || Unit.fallback != null)
      {
        if(Unit.primary != null)
          hud = Unit.primary;
        else
          hud = Unit.fallback;
        isCharging = true;
      }
      else
      {
        hud = Actor.hero;
        isCharging = false;
      }
    }
    if(scrollMode == 0 || scrollMode == 1)
    {
      int targetX, targetY;
      targetX = ((Actor)hud).posX;
      targetY = ((Actor)hud).posY;
      if(scrollMode == 0)
      {
        if(GameState.mode == 0)
          targetY = clamp(targetY, -71680, 71680);
        else if(GameState.mode == 5)
          targetY = clamp(targetY, -84480, 84480);

        // In mode 3 this returns after choosing hud but before the camera moves.
        if(GameState.mode == 3)
          return;

        if(targetY == ((Actor)hud).posY && targetX == ((Actor)hud).posX)
        {
          isOnGround = false;
        }
        else
        {
          isOnGround = true;
        }
      }
      toScreenCoords(targetX, targetY, 0);
      ammoCount = menuIndex - hud.drawX;
      reloadTimer = menuCount - hud.drawY;
      powerLevel = menuIndex - 88;
      shieldValue = menuCount - 110;
      // lead the view in the direction the unit is facing
      if(isCharging && !isOnGround)
      {
        Unit unit;
        switch((unit = (Unit)hud).facing)
        {
          case 0:
            powerLevel -= 29;
            shieldValue -= 20;
            break;
          case 1:
            shieldValue -= 20;
            break;
          case 2:
            powerLevel += unit.sprite.flipped ? 29 : 0;
            shieldValue -= unit.sprite.flipped ? 20 : 0;
            break;
          case 3:
            powerLevel += unit.sprite.flipped ? 29 : 0;
            break;
          case 4:
            powerLevel += 29;
            shieldValue += 20;
            break;
          case 5:
            shieldValue += 20;
            break;
          case 6:
            powerLevel -= unit.sprite.flipped ? 0 : 29;
            shieldValue += unit.sprite.flipped ? 0 : 20;
            break;
          case 7:
            powerLevel -= unit.sprite.flipped ? 0 : 29;
            break;
        }
      }
    }

    if(force)
    {
      isTouchActive = true;
      cameraX = powerLevel;
      cameraY = shieldValue;
      itemCount = 0;
      slotCount = 0;
    }
    else if(scrollMode == 2)
    {
      atTarget = false;
      int px = burstCount + (ammoCount * stepCount >> 8);
      int py = burstDelay + (reloadTimer * stepCount >> 8);
      if(sameSide(powerLevel, shieldValue, cameraX, cameraY, px, py))
      {
        cameraX = powerLevel;
        cameraY = shieldValue;
      }
      else if(cameraX == powerLevel && cameraY == shieldValue)
      {
        atTarget = true;
        // While the beam is active, chargeLevel counts calls spent at the target. When it runs
        // out, mode 11 starts a new scripted scroll and other modes go back to follow mode.
        if(isBeamActive && --chargeLevel <= 0)
        {
          if(GameState.mode == 11)
          {
            setScrollTarget(true, 50, 495, 6, -1);
            audioReady = true;
          }
          else
          {
            scrollMode = 1;
            isBeamActive = false;
            if(GameState.mode == 1)
              isSpinning = true;
          }
        }
      }
      else
      {
        cameraX = px;
        cameraY = py;
        stepCount += Actor.speed;
      }
    }
    else
    {
      d1 = powerLevel - cameraX;
      d2 = shieldValue - cameraY;
      stepX = computeScrollStep(d1, ammoCount);
      stepY = computeScrollStep(d2, reloadTimer);
      // A step that would reverse the previous frame's direction is dropped for that frame.
      if(itemCount > 0 && stepX < 0 || itemCount < 0 && stepX > 0)
      {
        stepX = 0;
      }
      if(slotCount > 0 && stepY < 0 || slotCount < 0 && stepY > 0)
      {
        stepY = 0;
      }
      cameraX += stepX;
      cameraY += stepY;
      itemCount = stepX;
      slotCount = stepY;
    }

    // The camera is always kept within 0 to coinsCollected horizontally and 0 to gemsCollected
    // vertically.
    cameraX = clamp(cameraX, 0, coinsCollected);
    cameraY = clamp(cameraY, 0, gemsCollected);

    // Each pair is 6 pixels above one corner of the outline that drawMap draws. The pair is chosen
    // by which horizontal band cameraX is in.
    if(cameraX < 502)
    {
      Actor.cameraTarget.drawX = 95;
      Actor.cameraTarget.drawY = 490;
    }
    else if(cameraX < currentLevel2)
    {
      Actor.cameraTarget.drawX = 911;
      Actor.cameraTarget.drawY = 761;
    }
    else if(cameraX < 1846)
    {
      Actor.cameraTarget.drawX = 1439;
      Actor.cameraTarget.drawY = 41;
    }
    else
    {
      Actor.cameraTarget.drawX = 2255;
      Actor.cameraTarget.drawY = 313;
    }
  }

  private static int computeScrollStep(int delta, int speed)
  {
    // Within speed of the target the whole remaining distance is returned. Otherwise the step is
    // the size of speed plus 1, 2 or 4, depending on the distance. Example: delta 60 and speed -3
    // give 7.
    if(Math.abs(delta) > Math.abs(speed))
    {
      if(delta > 0)
      {
        int step = delta < 16 ? 1 : delta > 50 ? 4 : 2;
        if(speed > 0)
          delta = step + speed;
        else
          delta = step - speed;
      }
      else
      {
        int step = delta > -16 ? -1 : delta < -50 ? -4 : -2;
        if(speed < 0)
          delta = step + speed;
        else
          delta = step - speed;
      }
    }
    return delta;
  }

  private static void drawMap(int cx, int cy)
  {
    cy += TILE;
    int col0 = cx >> 4;
    int row0 = cy >> 4;
    int col1 = cx + SW >> 4;
    int row1 = cy + WORLD_H >> 4;

    // redraw only the tile columns and rows that scrolled into view
    if(isTouchActive)
    {
      isTouchActive = false;
      drawTiles(col0, row0, col1, row1);
      clipX0 = col0;
      clipY0 = row0;
      clipX1 = col1;
      clipY1 = row1;
    }
    else
    {
      if(clipX0 != col0 || clipX1 != col1)
      {
        int from, to;
        if(clipX0 < col0 || clipX1 < col1)
        {
          from = clipX1 + 1;
          to = col1;
        }
        else
        {
          from = col0;
          to = clipX0 - 1;
        }
        drawTiles(from, row0, to, row1);
        clipX0 = col0;
        clipX1 = col1;
      }
      if(clipY0 != row0 || clipY1 != row1)
      {
        int from, to;
        if(clipY0 < row0 || clipY1 < row1)
        {
          from = clipY1 + 1;
          to = row1;
        }
        else
        {
          from = row0;
          to = clipY0 - 1;
        }
        drawTiles(col0, from, col1, to);
        clipY0 = row0;
        clipY1 = row1;
      }
    }

    // the tile buffer wraps around, so the view may need up to four blits
    int srcX = cx % 192;
    int srcY = cy % 224;
    int dstX = (cx + SW) % 192;
    int dstY = (cy + WORLD_H) % 224;

    if(dstX > srcX)
    {
      if(dstY > srcY)
      {
        drawTileRegion(srcX, srcY, SW, WORLD_H, 0, TILE);
      }
      else
      {
        if(dstY < 0)
        {
          drawTileRegion(srcX, srcY, SW, WORLD_H - dstY - (0 - dstY), 0, TILE);
        }
        else
        {
          drawTileRegion(srcX, srcY, SW, WORLD_H - dstY, 0, TILE);
        }
        // The wrapped top part of the buffer lands below the first part. It starts at screen y 16
        // + (204 - dstY) = 220 - dstY.
        drawTileRegion(srcX, 0, SW, dstY, 0, 220 - dstY);
      }
    }
    else
    {
      if(dstY > srcY)
      {
        drawTileRegion(srcX, srcY, SW - dstX, WORLD_H, 0, TILE);
        drawTileRegion(0, srcY, dstX, WORLD_H, SW - dstX, TILE);
      }
      else
      {
        drawTileRegion(srcX, srcY, SW - dstX, WORLD_H - dstY, 0, TILE);
        drawTileRegion(srcX, 0, SW - dstX, dstY, 0, 220 - dstY);
        drawTileRegion(0, srcY, dstX, WORLD_H - dstY, SW - dstX, TILE);
        drawTileRegion(0, 0, dstX, dstY, SW - dstX, 220 - dstY);
      }
    }

    graphics.setClip(0, TILE, SW, WORLD_H);

    cy -= TILE;
    // These flags skip the arcs whose region is far from the view. The clip rectangles below
    // restrict each arc to part of its ellipse.
    boolean left  = cx < 944;
    boolean mid   = cx >= 768 && cx < 1536;
    boolean right  = cx >= 1360;
    boolean top   = cy < 492;
    boolean midY  = cy >= 162 && cy < 544;
    boolean bot = cy >= 324;
    // white field markings
    graphics.setColor(0xFFFFFF);
    graphics.drawLine(95 - cx, 496 - cy, 911 - cx, 767 - cy);
    graphics.drawLine(95 - cx, 496 - cy, 1439 - cx, 47 - cy);
    graphics.drawLine(2255 - cx, 319 - cy, 1439 - cx, 47 - cy);
    graphics.drawLine(2255 - cx, 319 - cy, 911 - cx, 767 - cy);
    graphics.drawLine(1743 - cx, 149 - cy, 1664 - cx, 175 - cy);
    graphics.drawLine(1872 - cx, 245 - cy, 1664 - cx, 175 - cy);
    graphics.drawLine(1872 - cx, 245 - cy, 1951 - cx, 218 - cy);
    graphics.drawLine(1631 - cx, 111 - cy, 1416 - cx, 183 - cy);
    graphics.drawLine(1416 - cx, 183 - cy, 1847 - cx, 328 - cy);
    graphics.drawLine(2062 - cx, 256 - cy, 1847 - cx, 328 - cy);
    graphics.drawLine(768 - cx, 272 - cy, 1583 - cx, 544 - cy);
    graphics.drawLine(720 - cx, 704 - cy, 934 - cx, 631 - cy);
    graphics.drawLine(503 - cx, 487 - cy, 934 - cx, 631 - cy);
    graphics.drawLine(503 - cx, 487 - cy, 288 - cx, 560 - cy);
    graphics.drawLine(400 - cx, 597 - cy, 479 - cx, 570 - cy);
    graphics.drawLine(687 - cx, 640 - cy, 479 - cx, 570 - cy);
    graphics.drawLine(687 - cx, 640 - cy, 609 - cx, 666 - cy);
    if(mid)
      graphics.drawArc(1019 - cx, 360 - cy, 313, 95, 0, 360);
    if(right)
    {
      graphics.setClip(1531 - cx, 220 - cy < TILE ? TILE : 220 - cy, TILE, 100);
      graphics.drawArc(1531 - cx, 202 - cy, 306, 93, 0, 360);
      graphics.setClip(1547 - cx, 264 - cy < TILE ? TILE : 264 - cy, 196, 100);
      graphics.drawArc(1531 - cx, 202 - cy, 306, 93, 0, 360);
    }
    if(left)
    {
      graphics.setClip(613 - cx, 520 - cy < TILE ? TILE : 520 - cy, 195, 26);
      graphics.drawArc(496 - cx, 520 - cy, 324, 93, 0, 180);
      graphics.setClip(540 - cy < TILE ? 800 - cx + 5 : 800 - cx, 540 - cy < TILE ? TILE : 540 - cy, 540 - cy < TILE ? 105 : 100, 49);
      graphics.drawArc(496 - cx, 520 - cy, 324, 93, 0, 360);
    }
    if(midY && left)
    {
      graphics.setClip(109 - cx, 492 - cy, 10, 8);
      graphics.drawArc(83 - cx, 489 - cy, 28, 14, 0, 360);
    }
    if(bot && mid)
    {
      graphics.setClip(901 - cx, 760 - cy, 22, 4);
      graphics.drawArc(897 - cx, 760 - cy, 28, 14, 0, 360);
    }
    int ax = 2240 - cx;
    int ay = 315 - cy;
    if(midY && right)
    {
      graphics.setClip(ax, ay, 2, 9);
      graphics.drawArc(ax, 312 - cy, 28, 14, 0, 360);
    }
    // The check keeps this arc from being drawn while its top is inside the 16-pixel strip.
    if(top && mid && 51 - cy > 15)
    {
      graphics.setClip(1427 - cx, 51 - cy, 25, 8);
      graphics.drawArc(1425 - cx, 41 - cy, 28, 14, 0, 360);
    }
    // This restores the map clip changed by the arc drawing above.
    graphics.setClip(0, TILE, SW, WORLD_H);
  }

  private static void drawTileRegion(int x, int y, int w, int h, int srcX, int srcY)
  {
    graphics.setClip(srcX, srcY, w, h);
    // The last two arguments are the screen position. The whole buffer is drawn offset, so buffer
    // point (x, y) falls there, and the clip limits it to w by h.
    graphics.drawImage(iconImage2, srcX - x, srcY - y, 0);
  }

  private static void loadDataFile(String name) throws IOException
  {
    // Reopening the same name is a no-op, so the open stream and its position are kept.
    if(dataName != null && name.compareTo(dataName) == 0)
      return;
    if(resourceStream != null)
      closeStream();
    dataName = name;
    resourceStream = openResource(name);
    lastScore2 = (short) readShort();
    // The header is a total-record short, a segment-count short, then the first record index of
    // each segment in ascending order.
    frameTable = new short[baseSpeed = (short) readShort()];
    for(int i = 0; i < baseSpeed; ++i)
      frameTable[i] = (short) readShort();
    currentSegment = 0;
    readSegmentTable();
  }

  private static void readSegmentTable() throws IOException
  {
    int count;
    if(currentSegment == baseSpeed - 1)
    {
      count = lastScore2 - frameTable[currentSegment];
    }
    else
    {
      count = frameTable[currentSegment + 1] - frameTable[currentSegment];
    }
    // One extra offset is read so each record's length can come from the next offset.
    levelTable = new int[count + 1];
    // little-endian record offsets
    for(int i = 0; i < count + 1; ++i)
    {
      levelTable[i] = readCountedByte() & 0xFF | (readCountedByte() & 0xFF) << 8 | (readCountedByte() & 0xFF) << 16 | (readCountedByte() & 0xFF) << 24;
    }
  }

  private static void closeStream() throws IOException
  {
    if(resourceStream != null)
    {
      resourceStream.close();
      resourceStream = null;
    }
    // A new stream starts at position 0.
    bytesRead = 0;
    System.gc();
  }

  private static byte[] readRecord(int index) throws IOException
  {
    int seg;

    // records are spread over numbered segment files
    for(seg = baseSpeed - 1; seg >= 0 && frameTable[seg] > index; --seg)
    {}
    if(currentSegment != seg)
    {
      currentSegment = seg;
      closeStream();
      if(currentSegment == 0)
      {
        // Segment 0 holds the header, so it is read past before the offset table.
        resourceStream = openResource(dataName);
        readShort();
        readShort();
        for(int j = 0; j < baseSpeed; ++j)
          readShort();
      }
      else
      {
        resourceStream = openResource(dataName + "." + currentSegment);
      }
      readSegmentTable();
    }
    else if(resourceStream == null)
    {
      if(currentSegment == 0)
        resourceStream = openResource(dataName);
      else
        resourceStream = openResource(dataName + "." + currentSegment);
    }
    int offset = index - frameTable[currentSegment];
    int pos = levelTable[offset];
    // The minus 1 accounts for the single byte read just before each record's data. A negative
    // length returns null after that byte is consumed.
    int len = levelTable[offset + 1] - levelTable[offset] - 1;
    // Offsets count from the start of the file, since the reopen path skips pos bytes from byte 0.
    // The stream only moves forward, so seeking backwards means reopening. bytesRead must match
    // the stream position for this to be right.
    if(bytesRead != pos)
    {
      if(bytesRead > pos)
      {
        closeStream();
        if(currentSegment == 0)
          resourceStream = openResource(dataName);
        else
          resourceStream = openResource(dataName + "." + currentSegment);
      }
      else
      {
        pos -= bytesRead;
      }
      skipBytes2(pos);
    }
    readCountedByte();
    if(len < 0)
      return null;
    byte[] buf = new byte[len];
    readFully(buf, 0, buf.length);
    return buf;
  }

  private static void skipBytes2(int count) throws IOException
  {
    if(count == 0)
      return;
    if(hashData == null)
    {
      hashData = new byte[256];
    }
    // Skipped data is read through one reused 256-byte buffer in chunks. A zero count returns
    // before the buffer is allocated.
    while(count > 256)
    {
      readFully(hashData, 0, 256);
      count -= 256;
    }
    if(count > 0)
      readFully(hashData, 0, count);
  }
}
