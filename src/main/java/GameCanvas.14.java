import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // Extra spacing added after every glyph
    private static byte flagBytes[] = {-1, 0, 0};
    public static String menuLabels[] = new String[2];
    public static int canvasState = 0;
    private static boolean backgroundDrawn = false;
    private static int panelHeight;
    // Vertical offset subtracted from the field drawing
    private static int stringSaveFile = -8;
    public static final int cardRows;
    public static final int cardColumns;
    public static int scroll;
    private static int frameTick;
    private static Graphics g;
    private static byte byteTables[][];
    private static boolean suspended;
    private static int intTables[][];
    public static int state;
    private static Image backgroundImage;
    // When set, glyphs outside (minY, initSpawnXPosition) are not drawn
    private static boolean popDrawn02;
    private static int minY;
    private static int initSpawnXPosition;
    private static int scrollTop;
    public static int animTimer;
    public static int speedSetting;
    private static byte gameState;
    private static int viewX;
    private static int viewY;
    private static int currentYOffset;
    private static boolean statusShown;
    private static boolean bannerShown;
    private static int blinkTimer;
    public static String title;
    private static int lastFrameTick;
    private static int poseIndex;
    private static int fieldLeft;
    private static int fieldTop;
    private static int fieldWidth;
    private static int fieldHeight;
    private static int topLineX;
    private static int topLineY;
    private static int topLineWidth;
    private static int bottomLineX;
    private static int bottomLineY;
    private static int bottomLineWidth;
    private static byte glyphHeights[];
    private static byte glyphOffsets[];
    // First glyph index of the digits
    private static int cameraShakeX;
    // First glyph index of the letters
    private static int cameraShakeY;
    private static int retryCount;
    private static short spawnerBuffer[];
    private static int chunkLen;
    public static int gameMode;
    static String itemNames[];
    public static String cardNames[][];
    public static boolean isAudioEnabled;

    private static void drawUnit(int x, int y, int offset, int layout, int mode) {
        // The first call in a new frame resets to pose 0. Each later call in the same frame takes
        // the next pose, and the fourth and later calls share poseHit. In state 105 the pose does
        // not advance, so all units drawn in a frame share one pose.
        if(lastFrameTick != frameTick)
        {
            poseIndex = 0;
            lastFrameTick = frameTick;
        } else
        if(state != 105)
            poseIndex++;
        Actor actor;
        if(poseIndex == 0)
            actor = Actor.poseIdle;
        else
        if(poseIndex == 1)
            actor = Actor.poseStep;
        else
        if(poseIndex == 2)
            actor = Actor.poseSwing;
        else
            actor = Actor.poseHit;
        // Layouts not listed under a mode keep whatever animation the actor already had.
        if(mode == 0)
        {
            switch(layout)
            {
            case 0:
            case 5:
            case 6:
                actor.setAnimation(31, false);
                break;

            default:
                break;
            }
        } else
        if(mode == 1)
        {
            switch(layout)
            {
            case 0:
            case 5:
            case 6:
                actor.setAnimation(37, false);
                break;

            case 1:
            case 4:
                actor.setAnimation(33, false);
                break;

            case 7:
                actor.setAnimation(35, false);
                break;

            default:
                break;
            }
        } else
        {
            switch(layout)
            {
            case 1:
                actor.setAnimation(39, false);
                break;

            default:
                break;
            }
        }
        actor.update();
        switch(layout)
        {
        case 0:
        case 6:
            actor.sprite.draw(g, x, y + offset, false, false, actor.paletteIndex, 0);
            // Layout 0 breaks to the flipped draw below, while layout 6 draws only the upright
            // copy.
            if(layout != 6)
                break;
            return;

        case 1:
        case 4:
            actor.sprite.draw(g, x + offset, y, false, false, actor.paletteIndex, 0);
            // Only layout 1 adds the frame drawn mirrored at x - offset.
            if(layout != 4)
                actor.sprite.drawFrame(g, actor.spanX - 1, actor.spanY, x - offset, y);
            return;

        case 3:
            actor.sprite.drawFrame(g, actor.spanX - 1, actor.spanY, x - offset, y);
            return;

        case 5:
            break;

        case 7:
            actor.sprite.draw(g, x + offset, y, false, false, actor.paletteIndex, 0);
            return;

        default:
            return;
        }
        // Layouts 0 and 5 also draw the vertically flipped copy
        actor.sprite.draw(g, x, y - offset, false, true, actor.paletteIndex, 0);
    }

    private static void drawMarker(int x, int y, int offset) {
        drawUnit(x, y, offset, 0, 1);
    }

    private static void drawScreen(int screen) {
        if(screen == 2)
            return;
        if(screen != 0)
        {
            drawHeader(183);
            drawText(g, "5: " + getString(380), 88, 208, 0, 5, 0);
            // Scene 286 on screen 1 shows the overlay instead of the field.
            if(screen == 1 && GameState.sceneId == 286)
            {
                GameState.showOverlay(20, GameState.overlayMode, 0, 0);
                return;
            }
            if(GameState.sceneId > 5 && GameState.sceneId < 266 || GameState.sceneId > 286 && GameState.sceneId < 546)
            {
                g.setClip(0, 0, 176, 220);
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 154, 176, 24);
                g.setColor(0x00D8D3C8);
                g.drawRect(-1, 153, 178, 25);
            }
            if(GameState.sceneId > 5 && GameState.sceneId < 280)
                updateSlideBanner();
            if(GameState.sceneId - 280 == 0)
                resetAnimation();
            if(GameState.sceneId > 286)
                updateSlideBanner();
        }
        // Screens other than 0 stop here for scenes outside 10..270. The exception is scenes
        // 291..549, which are redrawn through the screen 2 field layout below.
        if((GameState.sceneId < 10 || GameState.sceneId > 270) && screen != 0)
        {
            if(GameState.sceneId <= 290 || GameState.sceneId >= 550)
                return;
            screen = 2;
        }
        if(screen == 0)
        {
            if(GameState.sceneId >= 10 && GameState.sceneId < 30)
            {
                animTimer++;
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 58, 176, 60);
                g.setColor(0x00D8D3C8);
                g.fillRect(0, 56, 176, 2);
                g.fillRect(0, 118, 176, 2);
                Actor.holder.sprite.drawFrame(g, 65, 0, 80, 79);
                drawText(g, itemNames[GameState.selectedA], 34, 104, 0, 1, 0);
                drawSprite(g, GameState.selectedA, 28, 80, 0, true, true);
                drawText(g, itemNames[GameState.selectedB], 140, 104, 0, 1, 0);
                drawSprite(g, GameState.selectedB, 133, 80, 0, true, true);
                return;
            }
            if(GameState.sceneId == 30) {
                resetAnimation();
                return;
            }
            if(GameState.sceneId > 30) {
                drawSlideBar(142, panelHeight + 3, 80, 0x00FFFFFF);
                if(animTimer > 1 && animTimer < 75)
                {
                    int step = animTimer - 4;
                    // The scroll moves one pixel per frame for 11 frames, then holds for the rest
                    // of each lineSteps period. With speedSetting 301, lineSteps is 62 / 3 = 20,
                    // and step 35 gives (25 % 20) + 1 * 11 = 16 pixels. Otherwise lineSteps is 15.
                    int lineSteps = 62 / (speedSetting == 301 ? 3 : 4);
                    scrollTop = 143;
                    // Scrolls the text up one 11 pixel line every lineSteps frames
                    drawTextBlock(title = wrapText(title, 130), 30,
                            139 - (step <= 10 ? 0
                            : (step - 10) % lineSteps < 11 ? (step - 10) % lineSteps + (step - 10) / lineSteps * 11 : (step - 10) / lineSteps * 11 + 11),
                            16, 0, 3);
                    g.setClip(0, 0, 176, 220);
                    drawSelector(0, 146);
                }
            }
            return;
        }
        if(screen != 8 && screen != 9)
        {
            // The flag swaps which side screens 1 and 2 show. With the flag set, screen 1 shows
            // side 0, and without it side 1.
            int side = isAudioEnabled ? screen - 1 : 2 - screen;
            fieldLeft = 31;
            fieldTop = 45;
            fieldWidth = 114;
            fieldHeight = 85;
            topLineX = fieldLeft;
            topLineY = fieldTop;
            topLineWidth = fieldWidth;
            bottomLineX = fieldLeft;
            bottomLineY = fieldTop + fieldHeight - 5;
            bottomLineWidth = fieldWidth;
            g.setClip(0, 0, 176, 220);
            if(backgroundImage != null && scroll == 4)
            {
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 19, 176, 18);
                g.setColor(0x00D8D3C8);
                g.drawRect(-1, 18, 178, 19);
                drawSprite(g, side, 24, 23, 0, true, true);
                drawText(g, itemNames[side], 45, 23, 0, 0, 0);
                drawText(g, menuLabels[side], 88, 38, 0, 1, 0);
            }
            g.setColor(0x00FFFFFF);
            g.setClip(0, 0, 176, 220);
            g.drawLine(topLineX, topLineY - stringSaveFile, topLineX + topLineWidth, topLineY - stringSaveFile);
            g.drawLine(bottomLineX, bottomLineY - stringSaveFile, bottomLineX + bottomLineWidth, bottomLineY - stringSaveFile);
            g.drawLine(topLineX, topLineY - stringSaveFile, bottomLineX, bottomLineY - stringSaveFile);
            g.drawLine(topLineX + topLineWidth, topLineY - stringSaveFile, bottomLineX + bottomLineWidth, bottomLineY - stringSaveFile);
            computeViewOffset(side, 465, -85);
            // viewX and viewY are read right after each computeViewOffset call, so a corner that
            // is needed later is kept in locals before the next call.
            int x1 = viewX;
            int y1 = viewY;
            computeViewOffset(side, 528, -85);
            g.drawLine(x1, y1 - stringSaveFile, viewX, topLineY - stringSaveFile);
            computeViewOffset(side, 465, 85);
            g.drawLine(x1, y1 - stringSaveFile, viewX, viewY - stringSaveFile);
            int x2 = viewX;
            int y2 = viewY;
            computeViewOffset(side, 528, 85);
            g.drawLine(x2, y2 - stringSaveFile, viewX, topLineY - stringSaveFile);
            computeViewOffset(side, 361, -181);
            int x3 = viewX;
            int y3 = viewY;
            g.setClip(topLineX + (topLineWidth >> 1) - 7, 71 - stringSaveFile, 20, 20);
            g.drawArc(topLineX + (topLineWidth >> 1) - 7, y3 - 6 - stringSaveFile, 14, 10, 0, -180);
            g.setClip(0, 0, 176, 220);
            computeViewOffset(side, 528, -181);
            g.drawLine(x3, y3 - stringSaveFile, viewX, topLineY - stringSaveFile);
            computeViewOffset(side, 361, 181);
            g.drawLine(x3, y3 - stringSaveFile, viewX, viewY - stringSaveFile);
            int x4 = viewX;
            int y4 = viewY;
            computeViewOffset(side, 528, 181);
            g.drawLine(x4, y4 - stringSaveFile, viewX, topLineY - stringSaveFile);
            g.drawArc(bottomLineX + (bottomLineWidth >> 1) - 20, bottomLineY - 20 - stringSaveFile, 40, 38, 0, 180);
            int step;
            // Screen 1 starts its sequence at scene 10, and the other side starts at scene 290.
            // Steps 0..17 show the name, 18..35 show the label and from 36 on the units are
            // revealed.
            if(screen == 1)
                step = GameState.sceneId - 10;
            else
                step = GameState.sceneId - 280 - 10;
            if(step >= 0 && step < 18)
            {
                drawText(g, itemNames[side], 58, 154 + glyphHeights[1] + 7, 0, 0, 0);
            } else
            if(step >= 18 && step < 36)
            {
                String s1 = getString(182) + ": " + menuLabels[side];
                drawText(g, s1, 58, 154 + glyphHeights[1] + 7, 0, 0, 0);
            }
            for(int n = 0; n < 11; n++)
            {
                Unit unit = GameState.configs[side].units[n];
                // gridX 0 gives column -8 and gridX 16 gives column 0. The column and gridY are
                // then scaled by 32 through << 5.
                int column = -16 + (unit.gridX + 16) / 2;
                // One more unit appears every 20 frames
                int shown = (step - 36) / 20;
                computeViewOffset(side, -(column << 5), unit.gridY << 5);
                if(shown >= n)
                    drawIcon(176 - viewX, viewY - stringSaveFile + 2, unit.typeId, shown == n && (side == 0 ? GameState.sceneId % 10 < 5 : (GameState.sceneId - 280) % 10 < 5));
                if(shown == n && step >= 36 && step < 250)
                {
                    drawText(g, getString(184 + unit.typeId) + getString(390) + cardNames[side][n], 58, 154 + glyphHeights[1] + 7, 0, 0, 0);
                }
            }

            if(GameState.stage - 11 > 0 && step < 250)
            {
                drawSelector(5, 138);
                drawSprite(g, side, 38, 161, 0, true, true);
            }
            return;
        }
        // This assumes selectedA is 0 or 1, so screen 9 shows the other side.
        int side = screen == 8 ? GameState.selectedA : 1 - GameState.selectedA;
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 23, 176, 100);
        g.setColor(0x00D8D3C8);
        g.drawRect(0, 23, 175, 100);
        g.fillRect(0, 124, 176, 1);
        int rowY = 42;
        // Units 0..5 fill the left column at x 2 and units 6..10 fill the right at x 90, in rows
        // 14 pixels apart starting at y 34.
        for(int n = 0; n < 6; n++)
        {
            Unit unit1 = GameState.configs[side].units[n];
            drawText(g, getString(184 + unit1.typeId) + getString(390) + cardNames[side][n], 2, rowY - 8, 0, 0, 0);
            rowY += 14;
        }

        int rowY2 = 42;
        for(int n = 6; n < 11; n++)
        {
            Unit unit3 = GameState.configs[side].units[n];
            drawText(g, getString(184 + unit3.typeId) + getString(390) + cardNames[side][n], 90, rowY2 - 8, 0, 0, 0);
            rowY2 += 14;
        }

        if(GameState.sceneId - 10 >= 0)
        {
            drawText(g, itemNames[side], 83, 161 + glyphHeights[1], 0, 0, 0);
            drawSprite(g, side, 62, 161, 0, true, true);
        }
    }

    private static void drawIcon(int x, int y, int type, boolean active) {
        // Types above 2 fall through to the last animation pair.
        Actor actor = Actor.hudActor;
        if(scroll == 2)
        {
            actor = Actor.holder;
            if(state == 105)
                actor.setAnimation(type + 59, true);
            else
            if(type == 0)
                actor.setAnimation(active ? 26 : 22, false);
            else
            if(type == 1)
                actor.setAnimation(active ? 27 : 23, false);
            else
            if(type == 2)
                actor.setAnimation(active ? 28 : 24, false);
            else
                actor.setAnimation(active ? 29 : 25, false);
        } else
        if(type == 0)
            actor.setAnimation(active ? 1 : 6, false);
        else
        if(type == 1)
        {
            // Type 1 icons sit 5 pixels lower outside scroll 2.
            y += 5;
            actor.setAnimation(active ? 4 : 9, false);
        } else
        if(type == 2)
            actor.setAnimation(active ? 3 : 8, false);
        else
            actor.setAnimation(active ? 2 : 7, false);
        // On scroll 2 the animation advances only in state 51, and only on the two of every four
        // blinkTimer ticks whose remainder is 2 or 3.
        if(active && (scroll != 2 || (blinkTimer % 4 > 1 && state == 51)))
            actor.update();
        if(scroll == 2 && state == 105 && type != 0)
            actor.sprite.draw(g, x, y + currentYOffset - 7, false, false, actor.paletteIndex, 0);
        else
            actor.sprite.draw(g, x, y, false, false, actor.paletteIndex, 0);
    }

    private static int drawLocalized(Graphics graphics, int id, int x, int y, int anchor, int palette) {
        return drawText(graphics, getString(id), x, y, 0, anchor, palette);
    }

    // Draws text at (x, y) with the font palette given.
    // anchor bits: 1 - horizontal center, 2 - right, 8 - vertical center
    private static int drawText(Graphics graphics, String str, int x, int y, int unused, int anchor, int palette) {
        if(str == null) {
            return 0;
        }
        int length = str.length();
        // State 232 keeps the caller's clip, and every other state resets it to the full screen.
        if(state != 232) {
            graphics.setClip(0, 0, 176, 220);
        }
        Sprite font = Sprite.fonts[8];
        font.setPalette(palette);
        int lineHeight = glyphHeights[0] - glyphOffsets[0];
        int width = measureString(str, 0);
        retryCount = width;
        // Bit 2 takes precedence over bit 1. A width of 40 with anchor 1 moves x left by 20, and
        // with anchor 2 by 40.
        if((anchor & 2) != 0) {
            x -= width;
        } else if((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if((anchor & 8) != 0) {
            y -= lineHeight >> 1;
        }
        for(int n = 0; n < length; n++) {
            char ch = str.charAt(n);

            if(ch == '~' || ch == '|') {
                // The clip is saved here because each marker changes it and it must be restored
                // before the next glyph.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                if(ch == '|') {
                    if(!popDrawn02 || x - 3 > minY && x - 3 + 6 < initSpawnXPosition) {
                        int outerColor = 0x00FF7100;
                        int innerColor = 0x00FFA400;
                        g.setColor(innerColor);
                        g.fillRect(x, y + 2, 3, 3); // Dot in the center
                        g.setColor(outerColor);
                        g.drawLine(x - 1, y + 2, x - 1, y + 4); // Left
                        g.drawLine(x + 3, y + 2, x + 3, y + 4); // Right
                        g.drawLine(x, y + 1, x + 2, y + 1); // Up
                        g.drawLine(x, y + 5, x + 2, y + 5); // Down
                    }
                } else {
                    graphics.setClip(0, 0, 176, 220);
                    if(ch == '~') {
                        // The translate by 7 must be undone right after the draw, or every later
                        // glyph would shift down.
                        graphics.translate(0, 7);
                    }
                    Actor.cursor.sprite.draw(graphics, ch == '~' ? 13 : 33, 0, x + (ch == '~' ? 3 : 9), y, 0, 0, 0);
                    if(ch == '~') {
                        graphics.translate(0, -7);
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                int glyph;
                if((glyph = charIndex(ch)) == -1) {
                    // Unmapped characters advance 4 pixels without drawing, which matches
                    // measureString.
                    x += 4;
                } else {
                    int advance = glyphAdvance(font, glyph);
                    if(!popDrawn02 || x > minY && x + advance < initSpawnXPosition)
                        font.drawGlyph(graphics, glyph, x, y, 0, 0, 0);
                    x += advance + flagBytes[0];
                }
            }
        }

        // The result is the measured width minus flagBytes[0], which is one pixel more than
        // measureString while that value is -1.
        return retryCount - flagBytes[0];
    }

    private static int countLines(String s) {
        int i = 1;
        int j = -1;
        do {
            // The search resumes two characters past the last '^', so a '^' right after another is
            // not counted. A '^' at index 0 stops the count. "ab^cd^e" gives 3, "a^^b" gives 2 and
            // an empty string gives 1.
            if((j = s.indexOf('^', j + 2)) <= 0) {
                break;
            }
            i++;
        } while(true);
        return i;
    }

    private static void drawHeader(int labelId) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        // Scroll 9 keeps whatever lies under the 16 pixel top and bottom bars.
        if(scroll != 9)
        {
            g.fillRect(0, 0, 176, 16);
            g.fillRect(0, 204, 176, 16);
        }
        // A labelId of -1, or popup 41, draws the bars only. Labels 81 and 82 are left-aligned at
        // x 4, and label 21 draws frames instead of text.
        if(labelId != -1 && GameState.popupId != 41)
        {
            if(labelId != 81 && labelId != 82)
            {
                if(labelId == 21) {
                    Actor.holder.sprite.drawFrame(g, 7, 0, -2, 219);
                    if(scroll == 9)
                        Actor.holder.sprite.drawFrame(g, 14, 0, 176, 219);
                } else {
                    drawLocalized(g, labelId, 172, 208, 6, 0);
                    if(GameState.stage == 11 || GameState.stage == 13 || GameState.stage == 12 || GameState.stage == 19 || GameState.stage == 20 || GameState.stage == 15
                            || GameState.stage == 9 || GameState.stage == 14 || GameState.stage == 16)
                        drawStatusBar();
                }
            } else {
                drawLocalized(g, labelId, 4, 208, 0, 0);
            }
        }
        if(labelId == 82 || GameState.forceText || gameMode == 6 && (GameState.pendingId == 363 || GameState.pendingId == 352)) {
            drawText(g, "5: " + getString(380), 88, 208, 0, 5, 0);
        }
    }

    private static void drawBanner() {
        // The header bars are redrawn only in stages 11, 12 and 16, and only once the background
        // has been drawn.
        if(!backgroundDrawn)
            return;
        if(GameState.stage != 11 && GameState.stage != 16) {
            if(GameState.stage != 12) {
                return;
            }
            drawHeader(-1);
        } else {
            drawHeader(-1);
            return;
        }
    }

    private static int charIndex(char ch) {
        int i;
        if(ch >= 'A' && ch <= 'Z') {
            // Both cases of a letter share one glyph, at the same base index.
            i = ch - 65 + cameraShakeY;
        } else if(ch >= 'a' && ch <= 'z') {
            i = ch - 97 + cameraShakeY;
        } else if(ch >= '0' && ch <= '9') {
            i = ch - 48 + cameraShakeX;
        } else {
            // For other characters, the position in this string is itself the glyph index, with no
            // base added.
            i = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3".indexOf(ch);
        }
        if(i == -1) {
            // Retry with the upper case form
            i = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&$\u20ac\u00a3".indexOf(ch - 32);
        }
        return i;
    }

    private static int measureString(String str, int unused) {
        int w = 0;
        int length = str.length();
        Sprite font = Sprite.fonts[8];
        for(int n = 0; n < length; n++) {
            int glyph;
            if((glyph = charIndex(str.charAt(n))) == -1) {
                w += 4;
                continue;
            }
            // flagBytes[0] is -1, so each glyph adds its advance less one, and the last
            // subtraction is undone after the loop. Advances of 5 and 6 give 4 + 5 + 1 = 10.
            // Characters without a glyph add 4 and are not drawn.
            w += glyphAdvance(font, glyph) + flagBytes[0];
        }

        w -= flagBytes[0];
        return w;
    }

    private static int glyphAdvance(Sprite m, int i) {
        // A glyph record is 4 bytes. Byte 0 gives the low 8 bits of the advance index, and the top
        // two bits of byte 3 give bits 8 and 9, so the index is 0..1023. For example, byte 0 of
        // 0x05 and byte 3 of 0xC0 give 0x305 = 773.
        int j = (m.glyphData[m.glyphIndex[i] << 2] & 0xff) | ((m.glyphData[(m.glyphIndex[i] << 2) + 3] & 0xff & 192) << 2);
        return m.advances[j];
    }

    private static int stringLength(String s) {
        char ac[] = s.toCharArray();
        return ac.length;
    }

    private static boolean shouldDrawHud() {
        // The HUD is hidden only on scroll 4 during stage 0, sub stage 11, or the opening scenes
        // up to 14 of stage 1 sub stage 0.
        if(scroll == 4 && (GameState.stage == 0 || GameState.subStage == 11 || GameState.stage == 1 && GameState.subStage == 0 && GameState.sceneId <= 14))
        {
            return false;
        }
        return true;
    }

    // Packs a sprite draw request into four shorts
    public static void queueSprite(int idSprite, int x, int y, boolean flipH, boolean flipV, int rot, int frame) {
        // Requests are queued only when shouldDrawHud returns false.
        if(shouldDrawHud())
            return;
        // frame must stay within 0..255, or it carries into the id bits, and an id above 127
        // overflows the short. Readers recover x and y with >> 1 and the flip flags with & 1, so x
        // and y must fit in -16384..16383. The buffer needs room for four more entries on every
        // call.
        spawnerBuffer[chunkLen++] = (short)((idSprite << 8) + frame);
        spawnerBuffer[chunkLen++] = (short)((x << 1) + (flipH ? 1 : 0));
        spawnerBuffer[chunkLen++] = (short)((y << 1) + (flipV ? 1 : 0));
        spawnerBuffer[chunkLen++] = (short)(rot);
    }

}
