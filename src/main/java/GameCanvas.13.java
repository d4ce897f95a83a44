import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
	public static String[] messages = new String[2];
	public static int frameCount = 0;
	private static int[] tempPixels;

	private static int hudOffsetY = 58;

	private static int panelHeight;

	private static int barLength = 95;

	private static int panelWidth = 144;

	private static int[] colorBars;

	private static int labelX;
	private static String codeText;
	public static final int MAX_CARDS;

	public static final int displayHeight;

	public static int menuIndex;
	public static int menuCount;
	public static long lastTime;
	public static int scroll;
	private static int blinkTimer;
	private static Graphics graphics;
	private static boolean ready;
	private static Sprite currentTarget;
	private static Sprite sprite1;
	private static byte[][] tableData;
	private static int[] indexA;
	private static int[] cellBonus;
	private static Sprite barSprite;
	private static Image backgroundImage;
	private static Image arrowImage;
	private static Sprite buttonB;

	private static Image iconImage;

	private static Graphics backBuffer;

	private static Graphics iconGraphics;

	public static int fontSize;

	private static Unit activeUnit;
	private static String statusText;
	private static int cursorPosition;
	private static int scrollTop;
	public static int animTick;
	public static int menuId;
	public static boolean showHand;
	private static boolean exitPending;
	private static boolean busy;
	private static boolean redrawPending;
	private static boolean hasPendingInput;
	private static boolean transitionPending;
	private static boolean updatePending;
	private static boolean headerDirty;

	private static boolean frameDirty;

	private static int[] iconIndices;
	static boolean bossActive;
	public static int levelNumber;
	private static int keyHoldFrames;
	private static int keyRepeatDelay;
	private static int hitCounter;
	private static int missCounter;
	private static boolean isEnemyDead;
	protected static int cameraX;
	protected static int cameraY;
	public static boolean isSoundEnabled;

	private static boolean drawHud;

	public static String currentText;
	static boolean clipDirty;
	private static int barWidth2;
	private static StringBuffer textBuffer;
	private static boolean showHudUnit;
	static String statusLabel;
	public static int screenState;
	private static byte[] stateTable;
	private static String[] menuHelp;

	public static String[][] cardNames;

	public static String[] dialogSpeakers;
	public static Player[] players;
	public static int audioIndex;

	private static byte[] boardTiles;

	public static int difficulty;

	public static boolean isAudioEnabled;

	private static void paintFrame() {
		// The full-screen clip is restored only once per request. Later frames keep whatever clip
		// the last draw left.
		if (clipDirty) {
			graphics.setClip(0, 0, 176, 220);
			clipDirty = false;
		}
		if (screenState != 6)
			drawRail();
		// State 6 outside scroll 5, and state 2, draw only the bottom elements and return early.
		// Neither reaches the per-state drawing or the final clip.
		if (screenState == 6 && scroll != 5) {
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0);
			drawSprite(graphics, fontSize < 2 ? 81 : 82, 2, 207, 0, 0);
			drawStatusBar2();
			drawProgressBar();
			return;
		} else if (screenState == 2) {
			drawStatusBar2();
			drawProgressBar();
			return;
		}
		drawHud = false;
		switch (GameState.mainState) {
		default:
			drawHud = true;
			break;

		case 9: // '\t'
			if (scroll == 5) {
				drawMap(cameraX, cameraY);
				tickCursor();
			}
			if (GameState.stateTimer < 55) {
				drawIntro();
				break;
			}
			if (GameState.stateTimer == 55) {
				resetAnimation();
				break;
			}
			if (animTick <= 1 || animTick >= 75) {
				break;
			}
			drawText(wrapText(currentText, 130), 38, 139, 0xb, 0, -1);
			drawStrip(5, 181 + panelHeight - 45 - 29 - 15);
			break;

		case 14: // '\016'
		case 15: // '\017'
			drawHeader(0xb7);
			break;

		case 2: // '\002'
			if (GameState.subState == 5) {
				drawTopBar();
				drawIntro();
			}
			drawHud = true;
			break;

		case 16: // '\020'
			if (keyPressed(4096))
				playTrack(9);
			graphics.setClip(0, 0, 176, 221);
			drawHeader(0xb7);
			if (GameState.stateTimer >= 99 || keyPressed(4096)) {
				playTrack(9);
				setState(2);
				changeState(107);
				resetAnimation();
				GameState.mainState = 1;
				GameState.subState = 4;
				// Returning here skips the HUD, the progress bar and the final clip for this
				// frame, since the state has already moved to 1/4.
				return;
			}
			break;

		case 1: // '\001'
			if (keyPressed(256) && GameState.stateTimer <= 200) {
				try {
					stopTrack();
				} catch (Exception _ex) {
				}
				playTrack(9);
			}
			if (GameState.subState == 0 && Unit.focusUnit != null && Unit.focusUnit.owner.team != GameState.subMode) {
				Unit unit = Unit.focusUnit;
				// Anchors the label 16 pixels below the unit's screen y minus the HUD offset.
				int labelY = 0 + (unit.posY - cameraY) - hudOffsetY;
				labelY += 16;
				String name;
				int nameWidth = measureString(name = cardNames[unit.owner.team][unit.index], 0);
				// Keeps the centered name inside the 176-pixel screen with a 1-pixel margin, so a
				// 40-pixel name is clamped to centers 21 to 155.
				int labelCenterX = clamp((unit.posX - cameraX), nameWidth / 2 + 1, 176 - nameWidth / 2 - 1);
				drawText(graphics, name, labelCenterX, labelY, 0, 9, 0);
				drawTopBar();
			}
			if (GameState.subState <= 4 && GameState.stateTimer > 20)
				graphics.setClip(0, 0, 176, 221);
			if (GameState.stateTimer <= 85) {
				if (GameState.stateTimer == 35)
					startRound();
				if (GameState.stateTimer < 47) {
					if (GameState.stateTimer < 17) {
						if (GameState.stateTimer == 1) {
							try {
								stopTrack();
							} catch (Exception _ex) {
							}
							playTrack(7);
						}
						// Slides the label in from the right at 31 pixels per tick: tick 1 gives
						// 569, tick 12 gives 228 and tick 16 gives 104. Ticks 17 to 26 hold it at
						// 68. Ticks 27 to 32 move it left from 68 to -87, and that static value
						// stays until tick 47.
						labelX = 228 - (GameState.stateTimer - 12) * 31;
					} else if (GameState.stateTimer < 27)
						labelX = 68;
					else if (GameState.stateTimer < 33)
						labelX = 68 - (GameState.stateTimer - 15 - 12) * 31;
					// the label blinks while it rests in the middle
					if (GameState.stateTimer <= 17 || GameState.stateTimer >= 27 || GameState.stateTimer % 4 >= 2)
						buttonB.draw(graphics, 0, labelX - (buttonB.frameWidths[0] >> 1), 98, 0, 0, 0);
				} else
					drawIntro();
				if (GameState.stateTimer == 85) {
					currentText = null;
					menuId = 315;
					// Each table row is 6 bytes, picked by the total card count minus one. A total
					// of 3 reads bytes 12 and 14, and a mismatch between them selects text 323
					// instead of 315 plus a random offset.
					int tableIndex = (GameState.playerSeat.cardCount + GameState.opponentSeat.cardCount - 1) * 6;
					if (stateTable[tableIndex] != stateTable[tableIndex + 2])
						menuId = 323;
					else
						menuId += randomRange(0, 3);
					currentText = getString(menuId);
					resetAnimation();
				}
			} else if (GameState.stateTimer < 330) {
				drawSlideBar(150, panelHeight, 65, 0xffffff);
				if (animTick > 1 && animTick < 50) {
					if (animTick < 30) {
						scrollTop = 153;
						drawText(wrapText(currentText, 130), 40, 153, 0xb, 0, 3);
					} else {
						graphics.setClip(0, 169, 176, panelHeight - 2);
						drawSprite(graphics, cursorPosition, 38, 161, 0, true, true);
						drawText(graphics, statusText, 64, 162, 0, 0, 0);
					}
					drawStrip(5, 153 + panelHeight - 45);
				}
			} else if (showHand)
				showDialog();
			drawHud = true;
			break;

		case 3: // '\003'
			if (GameState.subState == 5 && !GameState.paused)
				drawBanner(232);
			if (GameState.subState == 0 && GameState.stateTimer > 10)
				drawNotice(178);
			drawHud = true;
			break;

		case 4: // '\004'
			if (GameState.subState == 5) {
				new StringBuffer().append(getString(225)).append(' ').append(getString(226)).toString();
				showDialog();
			}
			if (GameState.subState == 0 && GameState.stateTimer > 10)
				drawNotice(175);
			drawHud = true;
			break;

		case 5: // '\005'
			if (GameState.subState == 5)
				drawBanner(176);
			if (GameState.subState == 0 && GameState.stateTimer > 10)
				drawNotice(176);
			drawHud = true;
			break;

		case 6: // '\006'
			if (GameState.subState == 1 && !GameState.paused)
				drawBanner(177);
			if (GameState.subState == 0 && GameState.stateTimer > 15)
				drawNotice(180);
			drawHud = true;
			break;

		case 7: // '\007'
			if (GameState.subState == 1 && !GameState.paused)
				if (showHand)
					showDialog();
				else if (GameState.focusSeat != null && GameState.focusSeat.count != 0) {
					currentText = cardNames[GameState.focusSeat.owner.team][GameState.focusSeat.index];
					showDialog();
					if (animTick > 1 && animTick < 29) {
						int textWidth = measureString(currentText, 0);
						graphics.setClip(textWidth + 42, 127, 6, 7);
						// The clip opens a 6x7 window at y 127, and lowering the image by 9 pixels
						// per level picks which band shows through. Level 2 draws at y 81,
						// exposing image rows 46 to 52.
						graphics.drawImage(iconImage, textWidth + 41, 99 - GameState.focusSeat.level * 9, 20);
					}
				}
			if (GameState.subState == 0 && GameState.stateTimer > 15)
				drawNotice(181);
			drawHud = true;
			break;

		case 8: // '\b'
			if (GameState.subState == 0 && (levelNumber != 99 || levelNumber == 99 && GameState.bonusCount == 0)) {
				graphics.setColor(0);
				drawNotice(179);
			}
			if (GameState.subState == 1 && !GameState.paused && GameState.focusSeat != null
					&& GameState.focusSeat.count != 0) {
				currentText = cardNames[GameState.focusSeat.owner.team][GameState.focusSeat.index];
				showDialog();
				if (animTick > 1 && animTick < 29) {
					int textWidth = measureString(currentText, 0);
					graphics.setClip(textWidth + 42, 127, 6, 7);
					graphics.drawImage(iconImage, textWidth + 41, 99 - GameState.focusSeat.level * 9, 20);
				}
			}
			if (GameState.subState == 5 && GameState.subMode == 1) {
				Actor leader = GameState.playerSeat.actors[0];
				if (GameState.scrollDir == -1) {
					toScreenCoords(leader.worldX - 1280, leader.worldY - 7680, 0);
					if (levelNumber != 99 && !GameState.currentUnit.owner.facingLeft)
						toScreenCoords(leader.worldX + 1280, leader.worldY - 7680, 0);
					Actor.cursor.posX = menuIndex;
					Actor.cursor.posY = menuCount;
					if (Actor.cursor.frame != 37)
						Actor.cursor.setAnimation(37, true);
					Actor.cursor.draw(graphics, cameraX, cameraY);
					Actor.cursor.update();
				} else if (GameState.scrollDir == 1) {
					toScreenCoords(leader.worldX - 1280, leader.worldY + 5120, 0);
					if (levelNumber != 99 && !GameState.currentUnit.owner.facingLeft)
						toScreenCoords(leader.worldX + 1280, leader.worldY + 5120, 0);
					Actor.cursor.posX = menuIndex;
					Actor.cursor.posY = menuCount;
					if (Actor.cursor.frame != 38)
						Actor.cursor.setAnimation(38, true);
					Actor.cursor.draw(graphics, cameraX, cameraY);
					Actor.cursor.update();
				}
			}
			if (levelNumber == 99 && GameState.bonusCount != 0 && GameState.subState == 0) {
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xffffff);
				graphics.fillRect(32, 143, 116, 35);
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0x333333);
				graphics.drawLine(53, 160, 147, 160);
				graphics.drawLine(32, 178, 147, 178);
				graphics.setColor(0xeea508);
				graphics.fillRect(32, 128, 116, 15);
				graphics.setColor(0x333333);
				for (int i = 0; i < 5; i++) {
					graphics.drawLine(53 + i * 19, 143, 53 + i * 19, 177);
				}
				drawSprite(graphics, 0, 35, 146, 0, true, true);
				drawSprite(graphics, 1, 35, 164, 0, true, true);
				drawSprite(graphics, 179, 88, 130, 1, 0);
				// Shows 1 to 10 cells, so a bonusCount of 13 shows 3. Cells fill columns of two,
				// 19 pixels apart, with cell j in column j/2 and row j%2.
				for (int j = 0; j < (GameState.bonusCount - 1) % 10 + 1; j++) {
					Actor.cursor.setAnimation(GameState.revealed[j] ? 32 : 31, false);
					Actor.cursor.sprite.draw(graphics, 63 + 19 * (j / 2), 151 + 19 * (j % 2), false, false,
							Actor.cursor.frameIndex, 0);
				}
			}
			break;

		case 11: // '\013'
			// start the next track once the current one has stopped
			if (audioIndex >= 0 && players[audioIndex] != null && players[audioIndex].getState() != 400
					|| audioIndex == -1) {
				// Player state 400 is STARTED in the Mobile Media API. A track is therefore chosen
				// when the current player exists but is not playing, or when audioIndex is -1; a
				// null player at a valid index starts nothing. blinkTimer 2 suppresses the change.
				// Difficulty 0 picks track 2 or 3 at random, and any other difficulty picks 0.
				if (difficulty == 0 && blinkTimer != 2) {
					switch (randomRange(0, 1)) {
					case 0:
						playTrack(2);
						break;

					case 1:
						playTrack(3);
						break;
					}
				} else if (blinkTimer != 2)
					playTrack(0);
			}
			// fall through

		case 12: // '\f'
		case 13: // '\r'
		case 19: // '\023'
		case 20: // '\024'
			if (GameState.mainState == 11 || GameState.mainState == 13) {
				// Only state 13 draws the two mini maps, and only before tick 329. isAudioEnabled
				// swaps which map source feeds each position.
				if (GameState.mainState != 11 && GameState.stateTimer < 329) {
					if (isAudioEnabled)
						loadMap(1, 1);
					else
						loadMap(3, 1);
					drawMiniMap(0x2c1 - cameraX, 350 - cameraY, true);
					if (isAudioEnabled)
						loadMap(3, 1);
					else
						loadMap(1, 1);
					drawMiniMap(0x371 - cameraX, 291 - cameraY, true);
				}
				drawHeader(0xb7);
				drawText(graphics, new StringBuffer().append("5: ").append(getString(0x17c)).toString(), 88, 208, 0, 5,
						0);
				graphics.setClip(0, 24, 176, 172);
			}
			// Maps states 11 to 13 to screens 0 to 2, and states 19 and 20 to screens 8 and 9.
			drawScreen(GameState.mainState - 11);
			break;
		}
		if (drawHud) {
			graphics.setClip(0, 0, 176, 220);
			// Level 99 draws neither the drop marker nor the HUD unit, only the status bar.
			if (levelNumber != 99) {
				if ((Actor.kind == 1 || Actor.kind == 10) && !Actor.hidden) {
					toScreenCoords(Actor.dropX, Actor.dropY, 0);
					Actor.cursor.posX = menuIndex;
					Actor.cursor.posY = menuCount;
					Actor.cursor.setAnimation(20, true);
					Actor.cursor.draw(graphics, cameraX, cameraY);
				}
				graphics.setClip(0, 0, 176, 220);
				drawStatusBar2();
				if (showHudUnit && isSoundEnabled) {
					Actor.hudUnit.posX = cameraX + 88;
					Actor.hudUnit.posY = 46 + cameraY;
					Actor.hudUnit.update();
					graphics.setClip(0, 0, 176, 220);
					Actor.hudUnit.draw(graphics, cameraX, cameraY);
					// The HUD unit animation plays once, because finishing clears isSoundEnabled,
					// which gates it.
					if (Actor.hudUnit.done) {
						isSoundEnabled = false;
					}
				}
			} else {
				drawStatusBar2();
			}
		} else if (GameState.mainState == 8 && GameState.subState > 3) {
			graphics.setClip(0, 0, 176, 220);
			if (levelNumber != 99)
				graphics.setClip(0, 0, 176, 220);
			drawStatusBar2();
		} else if ((GameState.mainState == 7 || GameState.mainState == 3 || GameState.mainState == 6
				|| GameState.mainState == 5 || GameState.mainState == 4) && GameState.subState > 5)
			drawStatusBar2();
		drawProgressBar();
		// Leaves the clip below the 16-pixel top bar, which drawTopBar paints with its own clip.
		graphics.setClip(0, 16, 176, 205);
	}

	private static void drawFade() {
		if (GameState.paused) {
			graphics.setColor(0, 0, 0);
			int pulse;
			if ((pulse = GameState.pulseTimer) > 0) {
				// Triangle wave over a 16-tick period: size climbs by 2 per tick up to 14, jumps
				// to 16 at tick 8, then falls back to 2. Tick 5 gives 10, and tick 12 gives 8.
				int size = pulse % 16 < 8 ? (pulse % 16) << 1 : 32 - ((pulse % 16) << 1);
				// Squares are centered on a 16-pixel grid starting at 8, 12 columns by 13 rows,
				// skipping the top row.
				for (int col = 0; col < 12; col++)
					for (int row = 1; row < 14; row++)
						graphics.fillRect(8 + (col << 4) - (size >> 1), 8 + (row << 4) - (size >> 1), size, size);
			}
			// Runs on every paused frame, whether or not the pulse was drawn.
			GameState.resetPulse();
		}
	}

	private static void drawProgressBar() {
		int barY = 32;
		// State 6 raises the bar by 11 pixels, so its clip starts at y 178 instead of 189.
		if (screenState == 6)
			barY = 43;

		// The bar shows during phase 2 or 3, during phase 5 from phaseTime 3, while the selected
		// unit is in jump state 3 or 4, or while lastTime is before Unit.nextTime.
		if ((Unit.phase == 5 && Unit.phaseTime >= 3) || (Unit.phase == 2) || (Unit.phase == 3)
				|| (Unit.selected != null && (Unit.selected.jumpState == 3 || Unit.selected.jumpState == 4))
				|| lastTime < Unit.nextTime) {
			if (Unit.selected != null && (Unit.selected.jumpState == 3 || Unit.selected.jumpState == 4))
				if (!Unit.selected.owner.facingLeft) {
					// A jumping selected unit that has passed 49664 in its facing direction hides
					// the bar for this frame.
					if (((Actor) (Unit.selected)).worldX >= 49664)
						return;
				} else if (((Actor) (Unit.selected)).worldX <= -49664)
					return;

			// Multiplies before dividing so small phase times are not lost, then rounds down to
			// whole 6-pixel steps. For example, barWidth2 60 and phaseTime 7 give 35, which is
			// drawn as 30.
			int fillW = (6 * ((barWidth2 * Unit.phaseTime / 12) / 6));
			graphics.setClip(110, (211 - barY) + 10, fillW, 8);
			if (Unit.selected != null && Unit.selected.animState != 5)
				barSprite.draw(graphics, 0, 110, (211 - barY) + 10, 0);
			if (Unit.moveCount != 0) {
				int markerX = 0;
				// The marker position is capped at the full bar width before being offset to the
				// bar's x of 110.
				if ((markerX = (barWidth2 * Unit.moveCount) / 12) > barWidth2)
					markerX = barWidth2;
				markerX += 110;
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0x4476EE);
				graphics.drawRect(119, 210, 50, 7);
				graphics.setColor(0);
				graphics.fillRect(120, 211, 50, 6);
				// Alternates yellow and red on the parity of lastTime, so the marker flickers.
				graphics.setColor(lastTime % 2L != 0 ? 0xffff00 : 0xff0000);
				graphics.drawLine(markerX, 212, markerX, 215);
				graphics.drawLine(markerX - 1, 212, markerX - 1, 215);
			}
		}
	}

	/**
	 * Skipped in the full-screen states 11, 12, 13, 16, 19 and 20.
	 */
	public static void drawTopBar() {
		if (GameState.mainState == 11 || GameState.mainState == 12 || GameState.mainState == 13
				|| GameState.mainState == 19 || GameState.mainState == 20 || GameState.mainState == 16)
			return;
		graphics.setClip(0, 0, 176, 16);
		Actor.holder.sprite.drawPart(graphics, 76, 0, 0, 0);
		if (!bossActive) {
			drawTimerText();
		} else {
			// With bossActive, only the background part is drawn, without the timer.
			Actor.holder.sprite.drawPart(graphics, 79, 0, barLength, 0);
		}
		drawText(graphics, menuHelp[GameState.leftIndex], 15, 3, 0, 1, 0);
		drawText(graphics, new StringBuffer().append(GameState.config[GameState.leftIndex].cardCount).append(" ")
				.append(getString(0x18a)).append(" ").append(GameState.config[GameState.rightIndex].cardCount)
				.toString(), 46, 3, 0, 1, 0);
		drawText(graphics, menuHelp[GameState.rightIndex], 77, 3, 0, 1, 0);
	}

	private static void drawTimerText() {
		Actor.holder.sprite.drawPart(graphics, 79, 0, barLength, 0);
		if (isEnemyDead) {
			Actor.holder.sprite.drawPart(graphics, 80, 0, panelWidth, 0);
			textBuffer.delete(0, textBuffer.length());
			// Shows hitCounter minus one, floored at 0, behind a leading 0, followed by a
			// zero-padded missCounter.
			textBuffer.append(new StringBuffer().append('0')
					.append(String.valueOf(hitCounter - 1 < 0 ? 0 : hitCounter - 1)).append(": ").toString());
			if (missCounter < 10)
				textBuffer.append('0');
			textBuffer.append(missCounter);
			drawText(graphics, textBuffer.toString(), 158, 3, 0, 1, 0);
		}
		textBuffer.delete(0, textBuffer.length());
		// The running time shows as two zero-padded fields, so 7 and 3 give "07: 03". Once
		// keyHoldFrames reaches 45 on level 1 or 90 otherwise, or the enemy is dead, a fixed value
		// with ": 00" is shown instead: 45 or 90 up to level 2, and 15 or 30 from level 3.
		if (keyHoldFrames < (levelNumber == 1 ? 45 : 90) && !isEnemyDead) {
			if (keyHoldFrames < 10)
				textBuffer.append('0');
			textBuffer.append(keyHoldFrames);
			textBuffer.append(':');
			textBuffer.append(' ');
			if (keyRepeatDelay < 10)
				textBuffer.append('0');
			textBuffer.append(keyRepeatDelay);
		} else if (levelNumber <= 2) {
			textBuffer.append(new StringBuffer().append(String.valueOf(levelNumber == 1 ? 45 : 90)).append(": ")
					.append(String.valueOf(0)).append(String.valueOf(0)).toString());
		} else {
			textBuffer.append(new StringBuffer().append(String.valueOf(levelNumber == 3 ? 15 : 30)).append(": ")
					.append(String.valueOf(0)).append(String.valueOf(0)).toString());
		}
		drawText(graphics, textBuffer.toString(), 122, 3, 0, 1, 0);
	}

	private static void drawStatusBar2() {
		if (screenState == 3)
			return;
		graphics.setClip(32, 204, 74, 17);
		if (Unit.selected != null) {
			graphics.drawImage(arrowImage, 32, 204, 20);
		}
	}

	public static void setStatusText(String s) {
		statusLabel = s;
		// Redraws the 67x14 label buffer from scratch: a lighter upper half, a darker lower half
		// and a black border.
		backBuffer.setClip(0, 0, 67, 14);
		backBuffer.setColor(0x67CAF8);
		backBuffer.fillRect(0, 0, 67, 7);
		backBuffer.setColor(0x52C0F5);
		backBuffer.fillRect(0, 7, 67, 14);
		backBuffer.setColor(0);
		backBuffer.drawRect(0, 0, 66, 13);
		Unit unit;
		if ((unit = Unit.selected) != null) {
			dialogSpeakers[unit.index].equals(s);
		}
		String label = statusLabel;
		if (GameState.mainState == 1 && GameState.subState < 4 && screenState != 6 && screenState != 2) {
			int j;
			if ((j = GameState.playerSeat.cardCount + GameState.opponentSeat.cardCount - 1) > 99)
				j = 99;
			// The card total is capped at 99, so the byte read is at most 596.
			label = buildStatus(j, stateTable[j * 6 + 2]);
		}
		drawText(backBuffer, label, 32, 2, 0, 1, 0);
	}

	private static void drawCursor(int row, int x) {
		graphics.setClip(x - 1, 46, 18, 14);
		graphics.setColor(0);
		graphics.drawRect(x - 1, 46, 17, 13);
		graphics.setClip(x, 47, 16, 12);
		// backgroundImage is a vertical strip of 12-pixel cells. Shifting it up by row*12 through
		// the 16x12 clip shows that row's cell.
		graphics.drawImage(backgroundImage, x, 47 - row * 12, 0);
	}

	private static void drawSprite(Graphics target, int index, int x, int y, int reserved, boolean fromImage,
			boolean framed) {
		int left = x;
		int top = y;
		int frame = index;
		Graphics g = target;
		Image image = backgroundImage;
		// The black frame extends 1 pixel beyond the 16x12 cell on each side.
		if (framed) {
			g.setClip(left - 1, top - 1, 18, 14);
			g.setColor(0);
			g.fillRect(left - 1, top - 1, 18, 14);
		}
		g.setClip(left, top, 16, 12);
		// Sprite frames are numbered from 1 here, so index 0 draws frame 1. With fromImage set,
		// index selects a 12-pixel cell of backgroundImage instead.
		if (!fromImage)
			currentTarget.draw(g, frame + 1, left, top, 0);
		else
			g.drawImage(image, left, top - (fromImage ? frame : frame + 1) * 12, 0);
	}

	private static void buildIcons() {
		if (screenState == 2)
			return;
		// Skipped for screen state 2, which keeps the previous image.
		backgroundImage = Image.createImage(16, 24);
		iconGraphics = backgroundImage.getGraphics();
		if (difficulty == 0) {
			// Called without fromImage, so the cells come from currentTarget, not from the image
			// being built. Rows 0 and 12 form the two cells that drawCursor reads.
			drawSprite(iconGraphics, iconIndices[0], 0, 0, 0, false, false);
			drawSprite(iconGraphics, iconIndices[1], 0, 12, 0, false, false);
		} else {
			// Other difficulties map each icon index through boardTiles first.
			drawSprite(iconGraphics, boardTiles[iconIndices[0]], 0, 0, 0, false, false);
			drawSprite(iconGraphics, boardTiles[iconIndices[1]], 0, 12, 0, false, false);
		}
		iconGraphics = null;
	}

}
