import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * All fields here are static, so every instance shares one game state.
 */
public final class MainCanvas extends Canvas implements Runnable {

	private static int frameCounter = 0;
	public static int displayState = 0;
	private static int layoutBase = 58;
	private static int offsetX = -5;
	private static int offsetY = -4;
	public static int menuIndex;
	public static final int BASE_SIZE;
	private static Sprite menuSprite;
	private static byte[][] tileData;
	private static int[] colorTable;
	private static byte[] layoutBytes;
	public static int gameState;
	private static Sprite cursorSprite;
	private static Sprite effectSprite;
	public static byte[] scratchBytes;
	private static TextPanel textPanel;
	private static StringBuffer textBuffer;
	private static Random random;
	public static short[][] scoreTable;
	private static byte[] cardValues;
	public static byte[] data;
	private static boolean autoPlay;
	private static boolean bidFlag;
	public static boolean isAudioEnabled;

	private static int bannerIndex;
	private static int boardVariant;
	private static int boardSize;
	private static int cardIndex;
	private static byte bonusA;
	private static byte bonusB2;
	private static int animSpeed;
	private static byte[] frameBytesB;
	private static byte[] frameBytesA;
	private static byte charWidthByte;
	private static int charIndex;
	public static int scroll;
	public static int scrollY;
	public static int audioIndex;

	private static byte[] cellPairs;
	private static byte[][] cardStats;
	private static byte[][] bankData;
	private static short lastScore2;
	private static RecordStore recordStore;
	private static byte[][] levelData2;
	private static short[] frameTable;

	// Last slot (10 down to 0) of the given row whose entry has type 4 in its low nibble; 8 if none.
	private static int findSlot(int row) {
		for (int slot = 10; slot >= 0; slot--) {
			// Entries are 6 bytes with 16 slots per row, starting at offset 1380, and the type
			// sits in byte 4. Example: row 1, slot 10 is at 1380 + 26*6 + 4 = 1540.
			int offset = 1380 + ((row << 4) + slot) * 6 + 4;
			if ((byte) (cardValues[offset] & 0xf) == 4) {
				return slot;
			}
		}
		return 8;
	}

	private static void scoreDeal() {
		int i, j, n;
		charIndex = 0;
		for (i = 0; i < 64; ++i) {
			cellPairs[i] = -1;
		}
		if (cardIndex < 3) {
			// Each group of four seats plays a round-robin over rounds 0..2. Round 0 pairs seats
			// (0,1) and (2,3), round 1 pairs (0,2) and (1,3), and round 2 pairs (0,3) and (1,2).
			for (i = 0; i < (boardSize / 4); ++i) {
				// The result must be 1, 2 or 3 or the indexes 5-kind and kind+1 leave the table.
				// Kind 3 bumps [2] of the first seat and [4] of the second, and kind 1 does the
				// reverse. Kind 2 bumps [3] of both. [1] collects 3, 1 or 0 per match.
				byte kind1 = (byte) evaluatePair((i << 2), (i << 2) + cardIndex
						+ 1);
				// update card stats
				cardStats[(i << 2)][5 - kind1]++;
				cardStats[((i << 2) + cardIndex + 1)][kind1 + 1]++;
				if (kind1 == 3) {
					cardStats[(i << 2)][1] += 3;
				} else if (kind1 == 2) {
					++cardStats[(i << 2)][1];
					++cardStats[((i << 2) + cardIndex + 1)][1];
				} else {
					cardStats[((i << 2) + cardIndex + 1)][1] += 3;
				}
				byte kind2 = (byte) evaluatePair((i << 2) + (4 - cardIndex) / 2,
						(i << 2) + 3 - (cardIndex / 2));
				// update card stats
				cardStats[(i << 2) + (4 - cardIndex) / 2][5 - kind2]++;
				cardStats[(i << 2) + 3 - (cardIndex / 2)][kind2 + 1]++;
				if (kind2 == 3) {
					cardStats[(i << 2) + (4 - cardIndex) / 2][1] += 3;
				} else if (kind2 == 2) {
					++cardStats[(i << 2) + (4 - cardIndex) / 2][1];
					++cardStats[(i << 2) + 3 - (cardIndex / 2)][1];
				} else {
					cardStats[(i << 2) + 3 - (cardIndex / 2)][1] += 3;
				}
			}
			// Groups are ranked only after round 2, or already after round 0 when bannerIndex is 2
			// and bidFlag is set.
			if ((cardIndex == 2 && bannerIndex != 2)
					|| (cardIndex == 0 && bannerIndex == 2 && bidFlag)) {
				byte[] tempCardStat0;
				short[] tempCardStat5;
				byte[] temp;
				for (i = 0; i < (boardSize / 4); ++i) {
					tempCardStat0 = new byte[4];
					tempCardStat5 = new short[4];
					temp = new byte[4];
					for (j = 0; j < 4; ++j) {
						tempCardStat0[j] = cardStats[(i << 2) + j][1];
						tempCardStat5[j] = readShort(cardStats[(i << 2) + j], 5);
						temp[j] = (byte) j;
					}
					// Sorts descending by [1], then by the short at [5..6]. temp moves the seat
					// offsets within the group along with the keys.
					for (j = 0; j < 4; ++j) {
						for (n = j + 1; n < 4; ++n) {
							byte t0;
							byte t1;
							short t5;
							if (tempCardStat0[j] < tempCardStat0[n]
									|| (tempCardStat0[j] == tempCardStat0[n] && tempCardStat5[j] < tempCardStat5[n])) {
								t0 = tempCardStat0[j];
								tempCardStat0[j] = tempCardStat0[n];
								tempCardStat0[n] = (byte) t0;
								t5 = tempCardStat5[j];
								tempCardStat5[j] = tempCardStat5[n];
								tempCardStat5[n] = (short) t5;
								t1 = temp[j];
								temp[j] = temp[n];
								temp[n] = (byte) t1;
							}
						}
					}
					// on a tie the player's team takes the second place
					if ((i << 2) <= animSpeed && animSpeed <= (i << 2) + 3) {
						if (temp[3] + (i << 2) == animSpeed) {
							if (tempCardStat0[3] == tempCardStat0[1]
									&& tempCardStat5[3] == tempCardStat5[1]) {
								byte t = temp[3];
								temp[3] = temp[1];
								temp[1] = (byte) t;
							}
						} else if (temp[2] + (i << 2) == animSpeed
								&& tempCardStat0[2] == tempCardStat0[1]
								&& tempCardStat5[2] == tempCardStat5[1]) {
							byte t = temp[2];
							temp[2] = temp[1];
							temp[1] = (byte) t;
						}
						if (temp[0] + (i << 2) == animSpeed
								|| temp[1] + (i << 2) == animSpeed) {
							autoPlay = false;
						} else {
							autoPlay = true;
						}
					}
					// The top two of group i go to slots 2i and 2i+1 of the 16-byte half chosen by
					// boardVariant parity.
					frameBytesA[(boardVariant % 2 << 4) + (i << 1)] = (byte) (temp[0] + (i << 2));
					frameBytesA[(boardVariant % 2 << 4) + (i << 1) + 1] = (byte) (temp[1] + (i << 2));
				}
				// Swaps the runner-up of group i with the winner of group i + boardSize/8. With
				// boardSize 16, slot 1 trades with slot 4 and slot 3 with slot 6.
				for (i = 0; i < boardSize / 8; ++i) {
					byte t = frameBytesA[(boardVariant % 2 << 4) + (i << 1)
							+ 1];
					frameBytesA[(boardVariant % 2 << 4) + (i << 1) + 1] = frameBytesA[(boardVariant % 2 << 4)
							+ (i << 1) + (boardSize / 4)];
					frameBytesA[(boardVariant % 2 << 4) + (i << 1)
							+ (boardSize / 4)] = (byte) t;
				}
			}
		} else if (cardIndex < 7) {
			autoPlay = true;
			// Rounds 3..6 play 8, 4, 2 and 1 matches. Pairs are read at frameBytesB[cardIndex-3],
			// and each advancing seat is written at frameBytesB[cardIndex-2]+i. Only kind 3
			// advances the first seat; 1 or 2 advances the second.
			for (i = 0; i < pow2(2, 6 - cardIndex); ++i) {
				if (evaluatePair(frameBytesA[frameBytesB[cardIndex - 3]
						+ (i << 1)], frameBytesA[frameBytesB[cardIndex - 3]
						+ (i << 1) + 1]) == 3) {
					frameBytesA[frameBytesB[cardIndex - 2] + i] = frameBytesA[frameBytesB[cardIndex - 3]
							+ (i << 1)];
					// autoPlay stays true unless seat iconIndices[0] advances this round.
					if (frameBytesA[frameBytesB[cardIndex - 3] + (i << 1)] == iconIndices[0]) {
						autoPlay = false;
					}
				} else {
					frameBytesA[frameBytesB[cardIndex - 2] + i] = frameBytesA[frameBytesB[cardIndex - 3]
							+ (i << 1) + 1];
					if (frameBytesA[frameBytesB[cardIndex - 3] + (i << 1) + 1] == iconIndices[0]) {
						autoPlay = false;
					}
				}
			}
		}
		return;
	}

	private static int getRedCards(int cardValue, int bidFlag, int isAudioEnabled) {
		int arrayIndex;
		if (bidFlag == 1) {
			switch (isAudioEnabled) {
			case 0:
				arrayIndex = 1;
				break;
			case 2:
				arrayIndex = 2;
				break;
			default:
				arrayIndex = 0;
				break;
			}
		} else {
			if (bidFlag == 2) {
				switch (isAudioEnabled) {
				case 3:
					arrayIndex = 3;
					break;
				case 4:
					arrayIndex = 4;
					break;
				default:
					arrayIndex = 0;
					break;
				}
			} else {
				arrayIndex = 0;
			}
		}
		// iconOffsets holds five rows of 11. The row follows the same (bidFlag, isAudioEnabled)
		// mapping as syncRedCards, and any other pair uses row 0.
		return iconOffsets[cardValue + (arrayIndex * 0xb)];
	}

	/**
	 * Runs once, because a non-null players array skips it.
	 */
	private static void loadAudio() {
		if (players != null)
			return;
		players = new Player[17];
		try {
			// The bank starts with a 4-byte count and one 4-byte offset per clip. Each length is
			// the next offset minus this one, so the last offset only ends the clip before it.
			DataInputStream fs = new DataInputStream("/s".getClass()
					.getResourceAsStream("/s"));
			byte[] b = new byte[4];
			fs.read(b);
			int iTracksQty = readIndexValue(b, 0);
			byte[] iPos = new byte[iTracksQty << 2];
			fs.readFully(iPos, 0, iPos.length);
			bankData = new byte[iTracksQty][];
			clipTypes = new String[bankData.length];
			int len;
			for (int i = 0; i < bankData.length - 1; ++i) {
				len = readIndexValue(iPos, 4 + (i << 2))
						- readIndexValue(iPos, i << 2);
				bankData[i] = new byte[len];
				fs.read(bankData[i], 0, len);
				try {
					clipTypes[i] = "audio/mpeg";
				} catch (Exception ex) {
				}
			}
			fs.close();
		} catch (Exception ex) {
		}
		// Slot 0 is taken from "/c" only when the bank read left it empty.
		loadFirstClip();
	}

	private static void loadFirstClip() {
		if (bankData[0] != null)
			return;
		try {
			bankData[0] = new byte[10000];
			loadResource("/c", bankData[0]);
		} catch (Exception ex) {
		}
	}

	private static String readString(int offset, int len) {
		char[] b = new char[len];
		int l;
		for (l = 0; l < len; l++) {
			// Bytes from offset 10212 are read as chars 0..255.
			b[l] = (char) (cardValues[offset + 10212 + l] & 0xff);
		}
		return (new String(b, 0, l));
	}

	private static int[] achievements;

	private static void syncAchievements(boolean flag) {
		try {
			recordStore = RecordStore.openRecordStore("ACH_PACK", true);
			byte b[] = new byte[32];
			if (flag) {
				// save achievements
				for (int i = 0; i < 8; i++) {
					writeInt(b, i << 2, achievements[i]);
				}
				// setRecord needs record 1 to exist, and the load branch adds it on first run.
				recordStore.setRecord(1, b, 0, b.length);
			} else {
				if (recordStore.getNumRecords() > 0) {
					if (achievements == null) {
						achievements = new int[8];
					}
					recordStore.getRecord(1, b, 0);
					for (int i = 0; i < achievements.length; ++i) {
						achievements[i] = readInt(b, i << 2);
					}
				} else {
					if (achievements == null) {
						achievements = new int[8];
					}
					for (byte i = 0; i < 8; ++i) {
						achievements[i] = 0;
						writeInt(b, (i << 2), achievements[i]);
					}
					recordStore.addRecord(b, 0, b.length);
				}
			}
		} catch (Exception exception) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception excp2) {
			}
		}
	}

	private static void rollCellKind(int x, int y) {
		// Cells are 12 bytes, and each x holds 16 of them (192 bytes). Byte 4 receives the kind.
		int n = (x * 192) + (y * 12);
		int kind = randomRange(1, 100);
		// Over 1..100 the thresholds give kind 1 for 50 values, 0 for 20 and 2 for 30.
		if (kind <= 50) {
			data[n + 4] = 1;
		} else if (kind <= 70) {
			data[n + 4] = 0;
		} else {
			data[n + 4] = 2;
		}
	}

	private static byte[] loadResource(String k, byte[] b) {
		try {
			InputStream inputstream;
			inputstream = k.getClass().getResourceAsStream(k);
			if (b == null) {
				// A null buffer is sized from available(), and a given buffer keeps its size. Any
				// failure returns null.
				b = new byte[inputstream.available()];
			}
			inputstream.read(b);
			inputstream.close();
		} catch (Exception exception) {
			b = null;
		}
		return b;
	}

	private static void syncRedCards(boolean flag, int i, int j) {
		try {
			recordStore = RecordStore.openRecordStore("record_redcard", true);
			byte[] b = new byte[220];
			int l = 0;
			if (i == 1) {
				if (j == 0) {
					l = 1;
				} else if (j == 2) {
					l = 2;
				}
			} else if (i == 2) {
				if (j == 3) {
					l = 3;
				} else if (j == 4) {
					l = 4;
				}
			}
			if (flag) {
				// save
				for (int i1 = 0; i1 < 0xb; ++i1) {
					// Saving copies the player's 11 card values into row l, then writes all 55
					// ints as 220 bytes.
					iconOffsets[i1 + l * 11] = Match.PlayerSeat.cards[i1].value;
				}
				for (int j1 = 0; j1 < 55; ++j1) {
					writeInt(b, j1 << 2, iconOffsets[j1]);
				}
				recordStore.setRecord(1, b, 0, b.length);
			} else {
				// load
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, b, 0);
					for (int i1 = 0; i1 < 55; ++i1) {
						iconOffsets[i1] = readInt(b, i1 << 2);
						// Only the value 2 survives a load; anything else becomes 0.
						if (iconOffsets[i1] != 2) {
							iconOffsets[i1] = 0;
						}
					}
				} else {
					for (int i1 = 0; i1 < 55; ++i1) {
						writeInt(b, (i1 << 2), iconOffsets[i1]);
					}
					recordStore.addRecord(b, 0, b.length);
				}
			}
		} catch (Exception exception1) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception exception4) {
			}
		}
	}

	private static int gold;

	/**
	 * Cash is a single 4-byte int in record 1. The first load stores the current gold.
	 */
	private static void syncCash(boolean flag) {
		try {
			recordStore = RecordStore.openRecordStore("cash_pack", true);
			byte b[] = new byte[4];
			if (flag) {
				writeInt(b, 0, gold);
				recordStore.setRecord(1, b, 0, b.length);
			} else {
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, b, 0);
					gold = readInt(b, 0);
				} else {
					writeInt(b, 0, gold);
					recordStore.addRecord(b, 0, b.length);
				}
			}
		} catch (Exception exception1) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static Player[] players;
	private static String[] clipTypes;

	public static void stopTrack() {
		if (audioIndex < 0) {
			return;
		}
		if (players[audioIndex] == null) {
			return;
		}
		// Stop, deallocate, close releases the player in full, and audioIndex -1 marks that no
		// track is current.
		players[audioIndex].stop();
		players[audioIndex].deallocate();
		players[audioIndex].close();
		players[audioIndex] = null;
		audioIndex = -1;
	}

	private static boolean musicOn;
	private static boolean soundOn;

	public static boolean isSoundOn() {
		return soundOn;
	}

	// tracks 0..6 are music, the others are sound effects
	public static void playTrack(int i) {
		if (gameState == 132) {
			return;
		}
		// Track 9 is ignored while track 2 is current outside gameState 3 and 120, or while scroll
		// is 4.
		if (audioIndex == 2 && i == 9 && gameState != 3 && gameState != 120) {
			return;
		}
		if (audioIndex == 2 && i == 9 && scroll == 4) {
			return;
		}
		if (i < 0 || i >= bankData.length) {
			return;
		}
		// Tracks 0..6 follow musicOn, and higher tracks follow soundOn.
		if (!musicOn && i <= 6) {
			return;
		}
		if (!soundOn && i > 6) {
			return;
		}
		// With both enabled, an effect does not cut music that is still STARTED (400). The next
		// two checks keep an effect from cutting an effect and music from cutting music.
		if (musicOn && soundOn) {
			if (audioIndex >= 0) {
				if (audioIndex <= 6 && i > 6) {
					if (players[audioIndex] != null
							&& players[audioIndex].getState() == 400) {
						return;
					}
				}
			}
		}
		if (soundOn) {
			if (audioIndex >= 0) {
				if (audioIndex > 6 && i > 6) {
					if (players[audioIndex] != null
							&& players[audioIndex].getState() == 400) {
						return;
					}
				}
			}
		}
		if (musicOn) {
			if (audioIndex >= 0) {
				if (audioIndex <= 6 && i <= 6) {
					if (players[audioIndex] != null
							&& players[audioIndex].getState() == 400) {
						return;
					}
				}
			}
		}
		// The same track, or 9 over 0 or 7, is not restarted while it is still playing.
		if ((audioIndex == i || (i == 9 && audioIndex == 0) || (i == 9 && audioIndex == 7))
				&& audioIndex >= 0 && players[audioIndex] != null
				&& players[audioIndex].getState() == 400) {
			return;
		}
		try {
			// Only one player exists at a time, so the current one is released before the new one
			// is built. A failure leaves audioIndex at i with a null player, which the null checks
			// absorb.
			stopTrack();
			audioIndex = i;
			ByteArrayInputStream memory_stream = new ByteArrayInputStream(
					bankData[i]);
			players[audioIndex] = Manager.createPlayer(memory_stream,
					clipTypes[i]);
			players[audioIndex].realize();
			players[audioIndex].prefetch();
			memory_stream.close();
			// The clip plays once.
			players[audioIndex].setLoopCount(1);
			players[audioIndex].start();
			Thread.sleep(10);
		} catch (Exception exception) {
		}
	}

	public static boolean isTrackFinished() {
		// With sound off this reports finished even while music is playing.
		if (!soundOn) {
			return true;
		}
		if (audioIndex >= 0 && players[audioIndex] != null
				&& players[audioIndex].getState() == Player.STARTED) {
			return false;
		}
		return true;
	}

	public static int pickByVariant(int a, int b, int c) {
		if (scrollY == 0)
			return a;
		if (scrollY == 1)
			return b;
		return c;
	}

	private static int readInt(byte[] bytes, int start) {
		// Big-endian: 0x01020304 is stored as 1, 2, 3, 4, so writeInt and readInt round-trip.
		return (bytes[start] & 0xff) << 24 | (bytes[start + 1] & 0xff) << 16
				| (bytes[start + 2] & 0xff) << 8 | bytes[start + 3] & 0xff;
	}

	private static void writeInt(byte[] bytes, int start, int value) {
		bytes[start] = (byte) (value >> 24);
		bytes[start + 1] = (byte) (value >> 16);
		bytes[start + 2] = (byte) (value >> 8);
		bytes[start + 3] = (byte) value;
	}

	private static byte evaluatePair(int i, int j) {
		// A match involving seat animSpeed takes its scores from Match instead of a random result.
		if (i == animSpeed || j == animSpeed) {
			cellPairs[charIndex << 2] = (byte) i;
			cellPairs[(charIndex << 2) + 1] = (byte) j;
			short tempVal = readShort(cardStats[i], 5);
			if (i == animSpeed) {
				cellPairs[(charIndex << 2) + 2] = (byte) Match.PlayerSeat.points;
				cellPairs[(charIndex << 2) + 3] = (byte) Match.OpponentSeat.points;
				// The short at [5..6] moves by the score difference seen from each side and is
				// stored back high byte first.
				tempVal += Match.PlayerSeat.points - Match.OpponentSeat.points;
			} else {
				cellPairs[(charIndex << 2) + 3] = (byte) Match.PlayerSeat.points;
				cellPairs[(charIndex << 2) + 2] = (byte) Match.OpponentSeat.points;
				tempVal += Match.OpponentSeat.points - Match.PlayerSeat.points;
			}
			cardStats[i][5] = (byte) (tempVal >> 8);
			cardStats[i][6] = (byte) tempVal;
			// additional bonus
			cardStats[i][7] += (i == animSpeed ? bonusA : bonusB2);
			tempVal = readShort(cardStats[j], 5);
			if (i == animSpeed) {
				tempVal += (Match.OpponentSeat.points - Match.PlayerSeat.points);
			} else {
				tempVal += (Match.PlayerSeat.points - Match.OpponentSeat.points);
			}
			cardStats[j][5] = (byte) (tempVal >> 8);
			cardStats[j][6] = (byte) tempVal;
			cardStats[j][7] += (i == animSpeed ? bonusB2 : bonusA);
			++charIndex;

			if (bannerIndex == 2) {
				if (cardIndex >= 3 && bidFlag) {
					if (readShort(cardStats[i], 5) >= 0) {
						return 3;
					} else {
						return 1;
					}
				}
			}
			// The result is given from seat i's view, so 3 and 1 swap when i is the opponent and 2
			// stays.
			return (byte) (i == animSpeed ? charWidthByte : 4 - charWidthByte);
		}
		int ah;
		byte dl, bh, bl;
		short tempVal = 0;
		byte tempVals = 0;
		short[] b = new short[2];
		b[0] = (short) cardStats[i][0];
		b[1] = (short) cardStats[j][0];
		// dl is 0 when seat i's rating in [0] is at least seat j's. The stronger side scores (its
		// rating minus the average)/3, at least 1, jittered by -2..2 and clamped at 0. The other
		// side scores 0..2. Example: ratings 80 and 62 give average 71 and a base score of 3.
		tempVals = (byte) ((b[0] + b[1]) / 2);
		dl = (byte) ((b[0] >= b[1]) ? 0 : 1);
		bh = (byte) ((b[dl] - tempVals) / 3);
		if (bh == 0) {
			bh = 1;
		}
		bh += (byte) randomRange((-2), 2);
		if (bh < 0) {
			bh = 0;
		}
		bl = (byte) randomRange(0, 2);
		// Rounds after 2 cannot end level, because a tie gives the stronger side one more.
		if (cardIndex > 2) {
			if (bl == bh) {
				++bh;
			}
		}
		tempVal = readShort(cardStats[i], 5);
		if (dl == 0) {
			tempVal += (bh - bl);
		} else {
			tempVal += (bl - bh);
		}
		cardStats[i][5] = (byte) (tempVal >> 8);
		cardStats[i][6] = (byte) tempVal;
		cardStats[i][7] += (dl == 0 ? bh : bl);
		tempVal = readShort(cardStats[j], 5);
		if (dl == 0) {
			tempVal += (bl - bh);
		} else {
			tempVal += (bh - bl);
		}
		cardStats[j][5] = (byte) (tempVal >> 8);
		cardStats[j][6] = (byte) tempVal;
		cardStats[j][7] += (dl == 0 ? bl : bh);
		ah = (byte) cellPairs[(charIndex << 2) + 2]
				+ (byte) cellPairs[(charIndex << 2) + 3];
		// main only matters when the total is exactly zero in the override below.
		byte main = 0; // isAudioEnabled xor flag
		if ((isAudioEnabled ^ (ah > (byte) bl + (byte) bh))) {
			main = 1;
		}
		cellPairs[(charIndex << 2)] = (byte) i;
		cellPairs[(charIndex << 2) + 1] = (byte) j;
		cellPairs[(charIndex << 2) + 2] = (byte) (dl == 0 ? bh : bl);
		cellPairs[(charIndex << 2) + 3] = (byte) (dl == 0 ? bl : bh);
		++charIndex;

		// With bannerIndex 2 and bidFlag, rounds 3 and later decide by the sign of seat i's
		// running [5..6] total, not by this match.
		if (bannerIndex == 2) {
			if (cardIndex >= 3 && bidFlag) {
				if (readShort(cardStats[i], 5) > 0
						|| (readShort(cardStats[i], 5) == 0 && main != 0)) {
					return 3;
				} else {
					return 1;
				}
			}
		}
		// Returns 3 when seat i scores more, 1 when seat j does, and 2 on a tie.
		if (bh > bl) {
			return (byte) (dl == 0 ? 3 : 1);
		}

		if (bh == bl) {
			return 2;
		}
		return (byte) (dl == 0 ? 1 : 3);
	}

	private static int[] iconOffsets;

	private static int[] iconIndices;
	private static void buildPairList() {
		int i, index;
		charIndex = 0;
		for (i = 0; i < 64; ++i) {
			cellPairs[i] = -1;
		}
		if (cardIndex < 3) {
			for (i = 0; i < (boardSize >> 2); ++i) {
				cellPairs[(charIndex << 2)] = (byte) (i << 2);
				cellPairs[(charIndex << 2) + 1] = (byte) ((i << 2) + cardIndex + 1);
				++charIndex;
				cellPairs[(charIndex << 2)] = (byte) ((i << 2)
						+ (4 - cardIndex) / 2);
				cellPairs[(charIndex << 2) + 1] = (byte) ((i << 2) + 3 - (cardIndex / 2));
				++charIndex;
			}
			for (i = 0; i < (boardSize >> 1); ++i) {
				// Finds the opponent of seat iconIndices[0] this round. isAudioEnabled is !bidFlag
				// when that seat is listed first and bidFlag when it is listed second.
				if (cellPairs[(i << 2)] == iconIndices[0]) {
					iconIndices[1] = cellPairs[(i << 2) + 1];
					isAudioEnabled = !bidFlag;
					break;
				} else if (cellPairs[(i << 2) + 1] == iconIndices[0]) {
					iconIndices[1] = cellPairs[(i << 2)];
					isAudioEnabled = bidFlag;
					break;
				}
			}
		} else if (cardIndex < 7) {
			index = cardIndex - 3;
			for (i = 0; i < pow2(2, 6 - cardIndex); ++i) {
				cellPairs[(charIndex << 2)] = frameBytesA[frameBytesB[index]
						+ (i << 1)];
				cellPairs[(charIndex << 2) + 1] = frameBytesA[frameBytesB[index]
						+ (i << 1) + 1];
				if (cellPairs[(charIndex << 2)] == iconIndices[0]) {
					iconIndices[1] = cellPairs[(charIndex << 2) + 1];
					isAudioEnabled = !bidFlag;
				} else if (cellPairs[(charIndex << 2) + 1] == iconIndices[0]) {
					iconIndices[1] = cellPairs[(charIndex << 2)];
					isAudioEnabled = bidFlag;
				}
				++charIndex;
			}
		}
	}

	/**
	 * base is ignored. The result is 2 to the power exp, and 1 for exp of 0 or less. Example:
	 * pow2(2, 3) = 8.
	 */
	private static int pow2(int base, int exp) {
		int i;
		int result = 1;
		for (i = 0; i < exp; ++i) {
			result <<= 1;
		}
		return result;
	}
}
