import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    private static int layoutBaseY = 26;
    private static int playCount = 0;
    private static int kitChoice;
    private static int tacticPreset = 2;
    public static int attackLevel = 5;
    public static int defenseLevel = 5;
    public static String[] headerTexts = new String[2];
    private static boolean inGameMenu = false;
    private static int panelHeight = 145;
    private static int scrollSpeed = 2;
    private static int exitMode = 0;
    public static int formationIndex = 0;
    public static int menuResult = 0;
    private static boolean needsRepaint = false;
    private static int[] settingsItems;
    private static int shadowOffsetX = -5;
    private static int shadowOffsetY = -4;
    private static int smallMargin = 2;
    private static int largeMargin = 5;
    private static boolean confirmExit = false;
    private static boolean firstToggleChanged = false;
    private static int titleOffsetY = -8;
    private static int sideMargin = 30;
    private static int contentHeight = 180;
    private static int contentWidth = 176 - (sideMargin << 1);
    private static int lineGap = 3;
    private static int rowGap = 6;
    private static int listTop = 95;
    private static int[] columnPositions;
    private static int[] rowPositions;
    private static int flashTimer;
    public static int frameCounter;
    private static boolean linkItemShown;
    private static boolean portalItemShown;
    private static String linkTarget;
    public static final int CANVAS_WIDTH;
    public static final int CANVAS_HEIGHT;
    public static long lastFrameTime;
    private static long stateStartTime;
    private static int globalTick;
    private static Graphics graphics;
    private static Animation backgroundAnim;
    static int randomStarter;
    static Animation pitchAnim;
    static FontSheet font;
    static boolean fastMode;
    private static byte[][] nameTable;
    private static int[] teamOrder;
    private static byte[][] teamGrid;
    private static byte[][] teamAttributes;
    private static int gridRow;
    private static int gridCol;
    private static int pageStartCol;
    private static int groupStartRow;
    private static int firstCol;
    private static int lastCol;
    private static int[] chosenCells;
    private static boolean quickMatch;
    public static int state;
    private static int previousState;
    public static int nextState;
    private static int bannerType;
    private static boolean cupMode;
    private static int competitionKind;
    private static int menuScroll;
    private static Animation logoAnim;
    public static int gameType;
    private static boolean substitutionMode;
    private static boolean fromCupMenu;
    private static int returnState;
    private static int selectedSlot;
    private static String scrollText;
    private static int listScroll;
    private static boolean showHelp;
    private static int tacticView;
    public static boolean halfTimeShown;
    public static byte[] lineup;
    public static byte[] benchSlots;
    public static int subsRemaining;
    public static int subsAllowed;
    public static int subsPrevious;
    private static byte[] defaultLineup;
    private static int pendingPopup;
    private static boolean knockoutStage;
    private static int helpPage;
    private static int helpScroll;
    private static boolean helpChanged;
    private static boolean inputBlocked;
    private static boolean hudVisible;
    private static boolean menuOpened;
    public static boolean resultShown;
    private static int celebrationTimer;
    private static int itemTextId;
    private static boolean lineupChanged;
    private static boolean musicStopped;
    private static boolean menuDirty;
    private static boolean titleDirty;
    private static boolean backgroundDirty;
    private static boolean resultSeen;
    private static int coins;
    private static int savedUnlocks;
    private static boolean confirmShown;
    private static boolean swapWarning;
    private static boolean matchEnded;
    private static byte[] benchCards;
    private static boolean rulesFresh;
    private static boolean autoSkip;
    private static boolean musicChange;
    private static boolean loadingDone;
    private static boolean keyLocked;
    private static int transitionStart;
    private static int highlightTimer;
    private static boolean returnedToMenu;
    private static int cursor;
    private static int pickedTeam;
    private static int cursorX;
    private static int purchaseIndex;
    private static boolean noFundsShown;
    private static int bracketCell;
    private static int durationIndex;
    private static int savedDurationIndex;
    private static int selectingSide;
    private static int[] selectedTeams;
    static boolean friendlyMode;
    private static int defaultAttackBias;
    private static int defaultDefenseBias;
    public static int matchPhase;
    static int lightOption;
    private static int groundOption;
    private static int weatherOption;
    static int crowdOption;
    static int ballOption;
    static boolean showResult;
    private static StringBuffer textBuffer;
    private static boolean firstToggle;
    private static boolean secondToggle;
    public static int startMode;
    private static int homeColor;
    private static int awayColor;
    private static int homeShade;
    private static int awayShade;
    private static int formationCount;
    public static byte[] playerData;
    private static byte[] kitColors;
    private static boolean musicEnabled;
    private static boolean soundEnabled;
    public static Player[] players;
    public static int currentTrack;
    private static byte[] durations;
    private static int matchDurationMs;
    private static boolean showKickoffIntro;
    private static boolean showRulesIntro;
    private static byte[][] cupStats;
    private static byte[] pairings;
    private static byte[] roundOffsets;
    private static short[] roundSizes;
    private static byte[] bracket;
    private static byte[] teamForm;
    private static int round;
    private static int bracketView;
    private static int playerSlot;
    private static int opponentSlot;
    private static byte lastResult;
    private static boolean eliminated;
    private static int teamCount;
    public static int competition;
    private static boolean bracketMode;
    private static boolean pickingSwap;
    private static boolean statsView;
    private static int statsPage;
    private static int placedCount;
    private static int groupLayout;
    private static int cupType;
    private static boolean secondLeg;
    private static int unlockMask;
    public static boolean humanHome;
    private static boolean hasSave;
    private static byte[] finalSlots;
    private static int finalStage;
    private static boolean linkOpened;
    private static byte[] records;
    private static int lastCupWon;
    private static byte[] trophies;

    // Handles key input for the current menu screen.
    private static void handleMenuInput() {
        switch (state) {
            case 15:
                if (wasPressed(8448)) {
                    // Row 0 turns both music and sound on, and any other row turns both off.
                    soundEnabled = musicEnabled = cursor == 0;
                    setState(101);
                    return;
                }
                break;
            case 51:
                if (wasPressed(4096)) {
                    playSound(9);
                    if (swapWarning) {
                        swapWarning = false;
                    } else {
                        keyLocked = true;
                        menuDirty = true;
                        setState(inGameMenu ? 3 : 105);
                        backgroundDirty = true;
                        titleDirty = true;
                        selectedSlot = -1;
                        listScroll = 0;
                        substitutionMode = false;
                        tacticView = 0;
                    }
                } else if (anyKeyPressed() && !wasPressed(256) && substitutionMode && !inGameMenu) {
                    substitutionMode = false;
                    cursor = 0;
                    needsRepaint = true;
                } else if (wasPressed(16) && !swapWarning) {
                    playSound(10);
                    // The lineup has 16 rows with 10 visible, so listScroll runs 0..6. For
                    // example, at cursor 9 with scroll 0 the view moves to 1 and the cursor to 10.
                    // At cursor 15 with scroll 6 both wrap to 0.
                    if (cursor == listScroll + 10 - 1) {
                        if (listScroll == 6) {
                            listScroll = 0;
                        } else {
                            listScroll++;
                        }
                    }
                    cursor = wrap(++cursor, 16);
                    highlightTimer = 64;
                    needsRepaint = true;
                } else if (wasPressed(1) && !swapWarning) {
                    playSound(10);
                    // This mirrors the downward move. At the top visible row with scroll 0, the
                    // view jumps to 6 while the cursor wraps to 15.
                    if (cursor == listScroll) {
                        if (listScroll == 0) {
                            listScroll = 6;
                        } else {
                            listScroll--;
                        }
                    }
                    cursor = wrap(--cursor, 16);
                    highlightTimer = 64;
                    needsRepaint = true;
                } else if (wasPressed(64) && !swapWarning) {
                    playSound(10);
                    // Adding 2 modulo 3 steps back one view without a negative remainder, for
                    // example 0 to 2 and 2 to 1.
                    tacticView = (tacticView + 2) % 3;
                    needsRepaint = true;
                } else if (wasPressed(4) && !swapWarning) {
                    playSound(10);
                    tacticView = (tacticView + 1) % 3;
                    needsRepaint = true;
                }
                // && binds before ||. Mask 8192 counts only outside the in-game menu, and mask 256
                // only while no swap warning is shown.
                if (wasPressed(8192) && !inGameMenu || wasPressed(256) && !swapWarning) {
                    if (!swapWarning) {
                        playSound(9);
                    }
                    if (wasPressed(256) && (!substitutionMode || inGameMenu)) {
                        // && binds before ||. Entries whose lineup value is 16 or more can never
                        // be picked. In the in-game menu, bench rows (cursor 11 and up) with
                        // benchCards 1 are refused too. The break leaves the switch, so the mask
                        // 512 check at the end is skipped as well.
                        if (inGameMenu && cursor >= 11 && benchCards[cursor - 11] == 1 || lineup[cursor] >= 16) {
                            break;
                        }
                        if (selectedSlot == -1) {
                            selectedSlot = cursor;
                        } else if (selectedSlot != cursor) {
                            swapLineup(selectedSlot, cursor);
                            int firstIsKeeper;
                            if (selectedSlot < 11) {
                                firstIsKeeper = Match.teams[0].squad[selectedSlot].role == 0 ? 1 : 0;
                            } else {
                                firstIsKeeper = (playerData[0 + selectedSlot * 12 + 7] & 7) == 0 ? 1 : 0;
                            }
                            int secondIsOutfield = 1;
                            if (cursor >= 11) {
                                secondIsOutfield = (playerData[0 + cursor * 12 + 7] & 7) != 0 ? 1 : 0;
                            }
                            // The swap has already happened here. Card bookkeeping and clearing
                            // selectedSlot go on only when both slots are role 0, or neither is.
                            // Otherwise the method returns with selectedSlot still set. Bench
                            // roles come from byte 7 of each 12-byte playerData record, low 3
                            // bits.
                            if (firstIsKeeper != 0) {
                                if (secondIsOutfield != 0) {
                                    return;
                                }
                            } else if (secondIsOutfield == 0) {
                                return;
                            }
                            // Outside the in-game menu in competitions 1 and 2, the card mark
                            // follows the player across the swap. A starter with cardState 2 hands
                            // it to the bench slot as benchCards 1. A marked bench slot hands it
                            // back to the starter as cardState 2.
                            if ((competition == 1 || competition == 2) && !inGameMenu) {
                                if (selectedSlot < 11) {
                                    if (cursor >= 11) {
                                        if (Match.playerTeam.squad[selectedSlot].cardState == 2) {
                                            benchCards[cursor - 11] = 1;
                                            Match.playerTeam.squad[selectedSlot].cardState = 0;
                                        } else if (benchCards[cursor - 11] == 1) {
                                            benchCards[cursor - 11] = 0;
                                            Match.playerTeam.squad[selectedSlot].cardState = 2;
                                        }
                                    }
                                } else if (selectedSlot >= 11 && cursor < 11) {
                                    if (Match.playerTeam.squad[cursor].cardState == 2) {
                                        benchCards[selectedSlot - 11] = 1;
                                        Match.playerTeam.squad[cursor].cardState = 0;
                                    } else if (benchCards[selectedSlot - 11] == 1) {
                                        benchCards[selectedSlot - 11] = 0;
                                        Match.playerTeam.squad[cursor].cardState = 2;
                                    }
                                }
                            }
                            selectedSlot = -1;
                        } else if (selectedSlot == cursor) {
                            selectedSlot = -1;
                            needsRepaint = true;
                        }
                        needsRepaint = true;
                    } else if (!(swapWarning = hasSuspendedPlayer() && !inGameMenu && (competition == 1 || competition == 2))) {
                        startMode = 0;
                        selectedSlot = -1;
                        listScroll = 0;
                        if (cupType == 2 && round >= 3 && !secondLeg) {
                            for (int row = 0; row < teamCount / 4; row++) {
                                for (int col = 0; col < 4; col++) {
                                    // Columns 5 and 6 of cupStats are cleared for every team, in
                                    // teamCount / 4 blocks of four, for example 32 rows for 32
                                    // teams.
                                    cupStats[(row << 2) + col][5] = 0;
                                    cupStats[(row << 2) + col][6] = 0;
                                }
                            }
                        }
                        beginPlay(6);
                        tacticView = 0;
                    }
                }
                if (wasPressed(512) && selectedSlot > 0) {
                    selectedSlot = -1;
                    needsRepaint = true;
                    return;
                }
                break;
            case 101:
                returnState = 101;
                if (wasPressed(16) && !keyLocked) {
                    if (portalItemShown) {
                        if (cursor < 4) {
                            playSound(10);
                        }
                    } else if (linkItemShown) {
                        if (cursor < 3) {
                            playSound(10);
                        }
                    } else if (cursor < 2) {
                        playSound(10);
                    }
                    titleDirty = true;
                    int visible = 0;
                    int scrollEnd = menuScroll;
                    int offset = 0;
                    // This counts forward from menuScroll over the five items, skipping item 3
                    // unless linkItemShown and item 4 unless portalItemShown. It stops after four
                    // visible ones, so scrollEnd is one past the last visible row. With all items
                    // shown and menuScroll 0, scrollEnd is 4.
                    while (visible < 4) {
                        if ((linkItemShown || offset + menuScroll != 3) && (portalItemShown || offset + menuScroll != 4)) {
                            visible++;
                        }
                        scrollEnd++;
                        offset++;
                    }
                    needsRepaint = true;
                    // Leaving the last item (4 with the portal item, otherwise 3) wraps to the
                    // top, so the scroll resets there.
                    if (cursor == 5 - (portalItemShown ? 1 : 2)) {
                        menuScroll = 0;
                    } else if (scrollEnd == cursor + 1) {
                        menuScroll++;
                    }
                    // There are 5 items with both extras, 4 with only linkItemShown, and 3
                    // otherwise. The checks below step off hidden indexes 3 and 4.
                    cursor = wrap(++cursor, 5 - (linkItemShown ? portalItemShown ? 0 : 1 : 2));
                    if (!linkItemShown && cursor == 3) {
                        cursor--;
                        menuScroll = 0;
                    }
                    if (!portalItemShown && cursor == 4) {
                        cursor--;
                        menuScroll = 0;
                    }
                    return;
                }
                if (wasPressed(1) && !keyLocked) {
                    if (cursor > 0) {
                        playSound(10);
                    }
                    titleDirty = true;
                    int visible = 4;
                    int scrollStart = 5;
                    int offset = 4;
                    while (visible > 0) {
                        if ((linkItemShown || offset + menuScroll != 3) && (portalItemShown || offset + menuScroll != 4)) {
                            visible--;
                        }
                        scrollStart--;
                        offset--;
                    }
                    needsRepaint = true;
                    if (cursor == 0 && scrollStart > 0) {
                        menuScroll = scrollStart;
                    } else if (menuScroll > 0 && cursor < (!portalItemShown ? !linkItemShown ? 2 : 3 : 4)) {
                        menuScroll--;
                    }
                    // The wrap covers all five items, then steps off hidden index 4 before index
                    // 3. When both are hidden, 4 therefore falls through 3 to 2.
                    cursor = wrap(--cursor, 5);
                    if (!portalItemShown && cursor == 4) {
                        cursor--;
                    }
                    if (!linkItemShown && cursor == 3) {
                        cursor--;
                    }
                    return;
                }
                // exitMode 1 makes state 124 call exitGame() on confirm instead of resetting to
                // defaults.
                if (wasPressed(4096) && !keyLocked) {
                    playSound(9);
                    exitMode = 1;
                    setState(124);
                    keyLocked = false;
                    menuScroll = 0;
                    return;
                }
                if (wasPressed(8448) && !keyLocked) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    humanHome = true;
                    needsRepaint = true;
                    if (cursor == 0) {
                        gridCol = 15;
                        pageStartCol = 8;
                        gridRow = 1;
                        setState(103);
                        competition = 0;
                        gameType = 1;
                        cupType = -1;
                        return;
                    }
                    if (cursor == 1) {
                        setState(2012);
                        return;
                    }
                    if (cursor == 2) {
                        setState(120);
                        menuScroll = 0;
                        return;
                    }
                    if (cursor == 3) {
                        // Resources and music are released before the external launch. Exceptions
                        // are ignored, so the launch and state change happen even if the release
                        // fails.
                        try {
                            releaseResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            stopMusic();
                        } catch (Exception e1) {}
                        linkOpened = true;
                        saveSettings(true);
                        setState(132);
                        Launcher.start(getText(279));
                        menuScroll = 0;
                        return;
                    }
                    if (cursor == 4) {
                        try {
                            releaseResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            stopMusic();
                        } catch (Exception e1) {}
                        setState(133);
                        Launcher.startDefault();
                        menuScroll = 0;
                        cursor = 0;
                        return;
                    }
                }
                break;
            case 102:
                // The confirm key depends on the entry path. From state 120 (returnState 120),
                // mask 4096 saves and returns there. Otherwise mask 8448 (bits 8192 and 256)
                // confirms.
                if (returnState != 120 && wasPressed(8448) || returnState == 120 && wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    needsRepaint = true;
                    saveSettings(true);
                    // Each option's top value stands for a random choice. Before play, ground 2,
                    // weather 3, light 2, crowd 3 and ball 5 are replaced by a random value from
                    // the lower range.
                    if (groundOption == 2) {
                        groundOption = random(0, 1);
                    }
                    if (weatherOption == 3) {
                        weatherOption = random(0, 2);
                    }
                    if (lightOption == 2 && (lightOption = random(0, 1)) != 0 && groundOption == 2) {
                        groundOption = 1;
                    }
                    if (groundOption == 2) {
                        groundOption = random(0, 1);
                    }
                    // kitChoice packs two kit flags in 0..3. Divided by 2 it gives the home kit,
                    // and modulo 2 the away kit. For example 3 puts both sides in kit 1, and 1
                    // changes only the away side.
                    loadTeam(0, selectedTeams[0], kitChoice / 2);
                    loadTeam(1, selectedTeams[1], kitChoice % 2);
                    if (returnState == 120) {
                        savedDurationIndex = durationIndex;
                        setState(returnState);
                        saveSettings(true);
                        return;
                    }
                    if (competition == 0) {
                        tacticPreset = 2;
                        attackLevel = 5;
                        defenseLevel = 5;
                        setState(105);
                    } else {
                        setState(103);
                    }
                    if (crowdOption == 3) {
                        crowdOption = random(0, 3);
                    }
                    if (ballOption == 5) {
                        while ((ballOption = random(0, 4)) != 0) {}
                    }
                    // durations holds minutes, and this turns them into milliseconds. For example
                    // 5 gives 5 * 60 * 1000 = 300000.
                    matchDurationMs = durations[durationIndex] * 60 * 1000;
                    if (competition == 0) {
                        showRulesIntro = showKickoffIntro = playCount == 0;
                        return;
                    }
                    break;
                }
                if (wasPressed(8192) && previousState == 120) {
                    break;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    needsRepaint = true;
                    if (returnState == 120) {
                        savedDurationIndex = durationIndex;
                        setState(returnState);
                        return;
                    }
                    setState(competition == 0 ? 104 : 2012);
                    return;
                }
                if (wasPressed(16)) {
                    return;
                }
                break;
            case 103:
                if (competition == 1 || competition == 2) {
                    if (wasPressed(2048)) {
                        if (cupType == 0) {
                            placeTeam(teamGrid[gridRow][gridCol], teamCount);
                        }
                        playSound(9);
                        bracketMode = !bracketMode;
                        needsRepaint = true;
                        if (bracketMode) {
                            pickingSwap = false;
                            pickedTeam = -1;
                            cursor = 0;
                            bracketCell = 0;
                            cursorX = 0;
                        }
                    } else if (wasPressed(8192) || wasPressed(256) && cupType == 0) {
                        playSound(9);
                        keyLocked = true;
                        needsRepaint = true;
                        // The bracket is ready when every team is placed and the bracket is shown.
                        // With cupType 0, a chosen player slot in bracket view is enough.
                        if (placedCount == teamCount && bracketMode || playerSlot > -1 && cupType == 0 && bracketMode) {
                            selectedTeams[0] = playerSlot;
                            setState(cupType > 2 ? 122 : 111);
                        } else {
                            confirmShown = true;
                            // The first confirm on an empty bracket drops the picked team into a
                            // random slot from 0 to teamCount - 1. That slot becomes the player's
                            // slot.
                            if (placedCount == 0 && bracketMode && !pickingSwap) {
                                playerSlot = random(0, teamCount - 1);
                                bracket[playerSlot] = (byte) pickedTeam;
                                placedCount++;
                            }
                            if (cupType == 0) {
                                if (bracketMode) {
                                    placeTeam(bracket[cursorX + bracketCell], teamCount);
                                } else {
                                    placeTeam(teamGrid[gridRow][gridCol], teamCount);
                                }
                            } else {
                                fillRemainingTeams(true, teamCount);
                            }
                            pickedTeam = -1;
                            if (!bracketMode) {
                                bracketMode = true;
                                bracketCell = playerSlot;
                            }
                        }
                    }
                }
                // The navigation block below runs unless this is a pick press. A pick needs
                // cupType other than 0, plus either mask 256 or mask 8192 in competition 0. Only
                // then does control fall through to the selection code after this block.
                if (!wasPressed(256) && (!wasPressed(8192) || competition != 0) || cupType == 0) {
                    if (wasPressed(4096)) {
                        playSound(9);
                        keyLocked = true;
                        bracketMode = false;
                        needsRepaint = true;
                        backgroundDirty = true;
                        titleDirty = true;
                        keyLocked = false;
                        if (quickMatch) {
                            setState(101);
                            return;
                        }
                        if (selectingSide > 0) {
                            selectingSide--;
                            gridRow = chosenCells[selectingSide << 1];
                            gridCol = chosenCells[(selectingSide << 1) + 1];
                            loadTeam(selectingSide, teamGrid[gridRow][gridCol], 0);
                            return;
                        }
                        setState(competition == 0 ? friendlyMode ? 2012 : 101 : 102);
                        return;
                    }
                    if (wasPressed(85)) {
                        playSound(10);
                        if (bracketMode) {
                            if (cupType <= 2) {
                                // When cupType is 2 or less, the bracket is laid out in rows of
                                // four. bracketCell is the first cell of the selected row, for
                                // example row 3 gives cell 12.
                                bracketCell = (cursor = moveCursor(64, 4, cursor, teamCount >> 2, false)) << 2;
                                cursorX = moveCursor(1, 16, cursorX, 4, true);
                                return;
                            }
                            cursor = moveCursor(64, 4, cursor, 2, true);
                            if (wasPressed(68)) {
                                // For cupType above 2 there are two rows of teamCount / 2 cells.
                                // Changing rows keeps the column. For example, with 32 teams cell
                                // 5 in row 0 becomes cell 21 in row 1.
                                bracketCell = cursor * (teamCount >> 1) + bracketCell % (teamCount >> 1);
                            }
                            if (wasPressed(1) && bracketCell == cursorX + cursor * (teamCount >> 1)) {
                                if (--bracketCell < cursor * (teamCount >> 1)) {
                                    bracketCell = (cursor + 1) * (teamCount >> 1) - 1;
                                }
                            } else if (wasPressed(16) && (bracketCell == cursorX + cursor * (teamCount >> 1) - 3 || bracketCell == cursorX + cursor * (teamCount >> 1) + 13)
                                    && ++bracketCell > (cursor + 1) * (teamCount >> 1) - 1) {
                                bracketCell = cursor * (teamCount >> 1);
                            }
                            cursorX = moveCursor(1, 16, cursorX, teamCount >> 1, true);
                            return;
                        }
                        if (selectingSide < 2) {
                            needsRepaint = true;
                            if (wasPressed(16)) {
                                int filledRows = 0;
                                for (int i = 0; i < 4; i++) {
                                    if (teamGrid[groupStartRow + i][gridCol] != -1) {
                                        filledRows++;
                                    }
                                }
                                // filledRows counts non-empty cells in this column within the
                                // four-row group. The cursor wraps inside them. With three filled,
                                // row group+2 steps to group+0.
                                if (++gridRow - groupStartRow > filledRows - 1) {
                                    gridRow = groupStartRow;
                                }
                                // Vertical moves inside columns 24 to 31 do not refresh the
                                // preview.
                                if (teamGrid[gridRow][gridCol] != -1 && (gridCol < 24 || gridCol > 31)) {
                                    updateTeamPreview();
                                }
                            } else if (wasPressed(1)) {
                                int filledRows = 0;
                                for (int i = 0; i < 4; i++) {
                                    if (teamGrid[groupStartRow + i][gridCol] != -1) {
                                        filledRows++;
                                    }
                                }
                                if (--gridRow - groupStartRow < 0) {
                                    gridRow = groupStartRow + filledRows - 1;
                                }
                                if (teamGrid[gridRow][gridCol] != -1 && (gridCol < 24 || gridCol > 31)) {
                                    updateTeamPreview();
                                }
                            } else if (wasPressed(4)) {
                                // Moving right onto an empty cell in the page jumps to the next
                                // page, wrapping to firstCol at or past lastCol. The walk then
                                // goes left, and up a row at each page start, until it lands on a
                                // filled cell.
                                if (++gridCol < pageStartCol + 8 && teamGrid[gridRow][gridCol] == -1) {
                                    if ((gridCol = pageStartCol + 8) >= lastCol) {
                                        gridCol = firstCol;
                                    }
                                    pageStartCol = gridCol;
                                    while (teamGrid[gridRow][gridCol] == -1) {
                                        if ((--gridCol + 1) % 8 == 0) {
                                            gridCol++;
                                            gridRow--;
                                        }
                                    }
                                } else if (gridCol % 8 == 0) {
                                    if ((pageStartCol = gridCol) > lastCol) {
                                        pageStartCol = firstCol;
                                        gridCol = firstCol;
                                    }
                                    while (teamGrid[gridRow][gridCol] == -1) {
                                        if ((--gridCol + 1) % 8 == 0) {
                                            gridCol++;
                                            gridRow--;
                                        }
                                    }
                                }
                                if (teamGrid[gridRow][gridCol] != -1) {
                                    updateTeamPreview();
                                }
                            } else if (wasPressed(64)) {
                                // After the decrement, a column of the form 8k + 7 means the
                                // cursor crossed into the previous page. Below firstCol the page
                                // wraps to the last one. The walk left then jumps to the page's
                                // last column (+8) and up a row at each page start.
                                if ((--gridCol + 1) % 8 == 0) {
                                    if ((pageStartCol -= 8) < firstCol) {
                                        pageStartCol = lastCol - 8 + 1;
                                        gridCol = lastCol;
                                    }
                                    if (pageStartCol < 0) {
                                        pageStartCol = lastCol - 8 + 1;
                                        gridCol = lastCol;
                                        while (teamGrid[gridRow][gridCol] == -1) {
                                            if ((--gridCol + 1) % 8 == 0) {
                                                gridCol += 8;
                                                gridRow--;
                                            }
                                        }
                                    } else if (pageStartCol >= 0) {
                                        while (teamGrid[gridRow][gridCol] == -1) {
                                            if ((--gridCol + 1) % 8 == 0) {
                                                gridCol += 8;
                                                gridRow--;
                                            }
                                        }
                                    }
                                }
                                // As a last resort, this scans left up to eight columns before the
                                // page, moving up a row and restarting from the same column each
                                // time.
                                if (teamGrid[gridRow][gridCol] == -1) {
                                    int startCol = gridCol;
                                    while (teamGrid[gridRow][gridCol] == -1) {
                                        if (--gridCol < pageStartCol - 8) {
                                            gridCol = startCol;
                                            gridRow--;
                                        }
                                    }
                                }
                                if (teamGrid[gridRow][gridCol] != -1) {
                                    updateTeamPreview();
                                }
                            }
                            if (quickMatch) {
                                loadTeam(0, teamGrid[gridRow][gridCol], 0);
                                selectedTeams[0] = teamGrid[gridRow][gridCol];
                                return;
                            }
                            loadTeam(selectingSide, teamGrid[gridRow][gridCol], 0);
                            selectedTeams[selectingSide] = teamGrid[gridRow][gridCol];
                            return;
                        }
                        break;
                    }
                    if (wasPressed(130)) {
                        if (competition == 0) {
                            helpScroll = helpPage;
                            helpChanged = true;
                        }
                        // Mask 130 covers bits 2 and 128. Paging needs more than 8 columns. Each
                        // page jump starts at row 0 and skips pages whose row-0 cell is empty or
                        // locked.
                        if (selectingSide < 2 && lastCol - firstCol > 7) {
                            needsRepaint = true;
                            if (wasPressed(2)) {
                                if ((gridCol = pageStartCol + 8) > lastCol) {
                                    gridCol = firstCol;
                                }
                                gridRow = 0;
                                while (teamGrid[gridRow][gridCol] == -1 || isTeamLocked(teamGrid[gridRow][gridCol])) {
                                    if ((gridCol += 8) > lastCol) {
                                        gridCol = firstCol;
                                    }
                                }
                            } else if (wasPressed(128)) {
                                if ((gridCol = pageStartCol - 8) < firstCol) {
                                    gridCol = lastCol - 8 + 1;
                                }
                                gridRow = 0;
                                while (teamGrid[gridRow][gridCol] == -1 || isTeamLocked(teamGrid[gridRow][gridCol])) {
                                    if ((gridCol -= 8) < firstCol) {
                                        gridCol = lastCol - 8;
                                    }
                                }
                            }
                            groupStartRow = gridRow;
                            pageStartCol = gridCol;
                            updateTeamPreview();
                            if (quickMatch) {
                                loadTeam(0, teamGrid[gridRow][gridCol], 0);
                                selectedTeams[0] = teamGrid[gridRow][gridCol];
                                return;
                            }
                            loadTeam(selectingSide, teamGrid[gridRow][gridCol], 0);
                            selectedTeams[selectingSide] = teamGrid[gridRow][gridCol];
                            return;
                        }
                    }
                    break;
                }
                playSound(9);
                keyLocked = true;
                if (!isTeamLocked(teamGrid[gridRow][gridCol])) {
                    needsRepaint = true;
                    if (quickMatch) {
                        quickMatch = true;
                        resetOptions();
                        startMode = 0;
                        durationIndex = savedDurationIndex;
                        matchDurationMs = durations[durationIndex] * 60 * 1000;
                        playCount = 1;
                        showKickoffIntro = true;
                        showRulesIntro = true;
                        groundOption = 0;
                        crowdOption = 0;
                        weatherOption = 3;
                        lightOption = 0;
                        beginPlay(6);
                        if (!canChooseKits(selectedTeams[0], selectedTeams[1])) {
                            kitChoice = 0;
                        }
                        loadTeam(0, competition == 0 ? selectedTeams[0] : (int) bracket[selectedTeams[0]], kitChoice / 2);
                        loadTeam(1, competition == 0 ? selectedTeams[1] : (int) bracket[selectedTeams[1]], kitChoice % 2);
                        return;
                    }
                    if (competition != 1 && competition != 2) {
                        if (!isTeamLocked(teamGrid[gridRow][gridCol])) {
                            // chosenCells keeps a row, column pair per side at 2s and 2s + 1.
                            // Stepping back with mask 4096 restores the previous side's cell from
                            // it.
                            chosenCells[selectingSide << 1] = gridRow;
                            chosenCells[(selectingSide << 1) + 1] = gridCol;
                            selectedTeams[selectingSide] = teamGrid[gridRow][gridCol];
                            if (selectingSide == 0) {
                                if (startMode != 2 && startMode != 2) {
                                    selectingSide++;
                                    pageStartCol = gridCol / 8 << 3;
                                    gridRow = 2;
                                    gridCol = 2;
                                    pageStartCol = 0;
                                    chosenCells[2] = gridRow;
                                    chosenCells[3] = gridCol;
                                    selectedTeams[1] = teamGrid[gridRow][gridCol];
                                    loadTeam(selectingSide, selectedTeams[1], 0);
                                    return;
                                }
                                break;
                            }
                            kitChoice = 1;
                            loadTeam(0, selectedTeams[0], kitChoice / 2);
                            loadTeam(1, selectedTeams[1], kitChoice % 2);
                            // Identical kitColors entries for both sides force the away side to
                            // kit 1 with the home side on kit 0. Here kitChoice is 1 either way.
                            if (kitColors[0] == kitColors[1]) {
                                kitChoice = 1;
                                loadTeam(1, selectedTeams[1], 1);
                            }
                            setState(104);
                            return;
                        }
                        break;
                    }
                    // Bracket cells are addressed as row * rowLength + column. For example, with
                    // rowLength 16, cursor 1 and cursorX 3 give cell 19.
                    int rowLength = cupType <= 2 ? 4 : teamCount >> 1;
                    if (bracketMode) {
                        if (pickedTeam == -1) {
                            pickedTeam = cursor * rowLength + cursorX;
                            pickingSwap = true;
                        } else if (competition == 1) {
                            swapBracket((byte) pickedTeam, (byte) (cursor * rowLength + cursorX));
                        } else if (cursor == 0) {
                            swapBracket((byte) pickedTeam, (byte) (cursor * rowLength + cursorX));
                        }
                    } else {
                        bracketMode = true;
                        pickedTeam = teamGrid[gridRow][gridCol];
                        cursor = 0;
                        pickingSwap = false;
                        int freeSlot;
                        // freeSlot ends at the first -1 entry, or at teamCount when the bracket is
                        // full, in which case nothing is placed.
                        for (freeSlot = 0; freeSlot < teamCount && bracket[freeSlot] != -1; freeSlot++) {}
                        if (freeSlot != teamCount) {
                            swapBracket((byte) pickedTeam, (byte) freeSlot);
                            cursor = freeSlot / rowLength;
                            cursorX = freeSlot % rowLength;
                            if (rowLength > 4) {
                                bracketCell = cursorX;
                            }
                        }
                    }
                    refreshBracket();
                    return;
                }
                break;
            case 104:
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    // Both colours are 24-bit RGB values, 0x4444FF and 0xFFFF00, each paired with
                    // its shadeColor.
                    homeColor = 4474111;
                    homeShade = shadeColor(4474111);
                    awayColor = 16776960;
                    awayShade = shadeColor(16776960);
                    if (friendlyMode) {
                        startMode = 0;
                        randomStarter = random(0, 1);
                        beginPlay(6);
                    } else if (competition == 0) {
                        setState(102);
                    } else {
                        tacticPreset = 2;
                        attackLevel = 5;
                        defenseLevel = 5;
                        setState(105);
                    }
                    // The lineup is reset to the identity order 0..15. benchSlots is cleared only
                    // when subsRemaining is not already 3.
                    for (int i = 0; i < 16; i++) {
                        lineup[i] = defaultLineup[i] = (byte) i;
                    }
                    if (subsRemaining != 3) {
                        for (int i = 0; i < benchSlots.length; i++) {
                            benchSlots[i] = -1;
                        }
                    }
                    halfTimeShown = false;
                    resultShown = false;
                    // subsPrevious keeps the old allowance before both counters reset to 3.
                    subsPrevious = subsAllowed;
                    subsRemaining = 3;
                    subsAllowed = 3;
                    return;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    if (competition == 0) {
                        setState(103);
                        return;
                    }
                    if (competition != 1 && competition != 2) {
                        break;
                    }
                    setState(116);
                    return;
                }
                if (wasPressed(68)) {
                    playSound(10);
                    int nextKit;
                    if (wasPressed(64)) {
                        nextKit = kitChoice - 1;
                        kitChoice = nextKit;
                    } else {
                        nextKit = kitChoice + 1;
                        kitChoice = nextKit;
                    }
                    // kitChoice cycles through 0..3 in either direction, and both teams are
                    // reloaded with the new flags.
                    kitChoice = wrap(nextKit, 4);
                    loadTeam(0, competition == 0 ? selectedTeams[0] : (int) bracket[selectedTeams[0]], kitChoice / 2);
                    loadTeam(1, competition == 0 ? selectedTeams[1] : (int) bracket[selectedTeams[1]], kitChoice % 2);
                    return;
                }
                break;
            case 105:
                if (wasPressed(2048)) {
                    showHelp = !showHelp;
                } else if (wasPressed(12544)) {
                    if (!wasPressed(8448) || !inGameMenu) {
                        playSound(9);
                    }
                    transitionStart = globalTick;
                    keyLocked = true;
                    menuDirty = true;
                    if (tacticPreset == 2) {
                        Match.playerTeam.attackBias = defaultAttackBias;
                        Match.playerTeam.defenseBias = defaultDefenseBias;
                    } else {
                        // Shifts bind after subtraction. For example, attackLevel 8 gives (5 - 8)
                        // << 1 = -6, and defenseLevel 2 gives (2 - 5) << 1 = -6. Preset 2 restores
                        // the team's defaults instead.
                        Match.playerTeam.attackBias = 5 - attackLevel << 1;
                        Match.playerTeam.defenseBias = defenseLevel - 5 << 1;
                    }
                    if (wasPressed(8448) && !inGameMenu) {
                        setState(inGameMenu ? 3 : 51);
                        tacticView = 0;
                        if (!inGameMenu) {
                            substitutionMode = false;
                        }
                    } else if (wasPressed(4096)) {
                        returnState = 105;
                        setState(inGameMenu ? 3 : competition == 0 ? 102 : 139);
                        backgroundDirty = true;
                        titleDirty = true;
                    }
                }
                if (cursor == 0 && wasPressed(68)) {
                    playSound(10);
                    int nextFormation;
                    if (wasPressed(4)) {
                        nextFormation = formationIndex + 1;
                        formationIndex = nextFormation;
                    } else {
                        nextFormation = formationIndex - 1;
                        formationIndex = nextFormation;
                    }
                    formationIndex = wrap(nextFormation, formationCount);
                    Match.playerTeam.setFormation(formationIndex);
                    needsRepaint = true;
                }
                if (cursor == 1) {
                    // The five presets set fixed attack/defense pairs that always sum to 10: 0/10,
                    // 3/7, 5/5, 7/3, 10/0.
                    if ((tacticPreset = moveCursor(64, 4, tacticPreset, 5, true)) == 4) {
                        defenseLevel = 0;
                        attackLevel = 10;
                    } else if (tacticPreset == 3) {
                        defenseLevel = 3;
                        attackLevel = 7;
                    } else if (tacticPreset == 2) {
                        attackLevel = 5;
                        defenseLevel = 5;
                    } else if (tacticPreset == 1) {
                        defenseLevel = 7;
                        attackLevel = 3;
                    } else if (tacticPreset == 0) {
                        defenseLevel = 10;
                        attackLevel = 0;
                    }
                }
                if (cursor == 2) {
                    if (wasPressed(4) && attackLevel < 10) {
                        attackLevel++;
                    } else if (wasPressed(64) && attackLevel > 0) {
                        attackLevel--;
                    }
                    // Editing either level keeps the pair summing to 10, with each level held
                    // within 0..10.
                    defenseLevel = 10 - attackLevel;
                } else if (cursor == 3) {
                    if (wasPressed(4) && defenseLevel < 10) {
                        defenseLevel++;
                    } else if (wasPressed(64) && defenseLevel > 0) {
                        defenseLevel--;
                    }
                    attackLevel = 10 - defenseLevel;
                }
                cursor = moveCursor(1, 16, cursor, 2, true);
                return;
            case 106:
                if (matchEnded && matchPhase != 1) {
                    matchEnded = false;
                    showResult = true;
                    statsView = false;
                    statsPage = 0;
                    // On confirm after the first half, kickoff side and attack directions flip
                    // before the second half resumes.
                    if (matchPhase == 1) {
                        Match.kickoffSide = 1 - Match.kickoffSide;
                        Match.playerTeam.attacksLeft = !Match.playerTeam.attacksLeft;
                        Match.opponentTeam.attacksLeft = !Match.opponentTeam.attacksLeft;
                        beginPlay(4);
                        Match.setPhase(2, Match.kickoffSide, 0, 1536);
                        resumeSecondHalf();
                        return;
                    }
                    if (competition == 0) {
                        // records holds three counters per team at 3t, 3t+1 and 3t+2, for a win, a
                        // draw and otherwise. In competition 0 selectedTeams[0] is the team id
                        // itself. In competitions it is a bracket slot, hence bracket[...] at
                        // 1049.
                        if (Match.playerTeam.score > Match.opponentTeam.score && records[3 * selectedTeams[0]] < 255) {
                            records[3 * selectedTeams[0]]++;
                        } else if (Match.playerTeam.score == Match.opponentTeam.score && records[3 * selectedTeams[0] + 1] < 255) {
                            records[3 * selectedTeams[0] + 1]++;
                        } else if (records[3 * selectedTeams[0] + 2] < 255) {
                            records[3 * selectedTeams[0] + 2]++;
                        }
                    } else {
                        // lastResult is 3 for a win, 2 for a draw and 1 for a loss. 3 - lastResult
                        // then gives the counter offset 0, 1 or 2 in records.
                        if (Match.playerTeam.score > Match.opponentTeam.score) {
                            lastResult = 3;
                        } else if (Match.playerTeam.score == Match.opponentTeam.score) {
                            lastResult = 2;
                        } else {
                            lastResult = 1;
                        }
                        if (teamForm == null) {
                            teamForm = new byte[10];
                        }
                        // Each teamForm entry is a running mean of -100, 0 or 100 over rounds. For
                        // example, a stored 100 at round 1 with change -1 gives (-100 + 100*1) / 2
                        // = 0. Round 0 reseeds all ten entries.
                        for (int i = 0; i < 10; i++) {
                            if (round == 0) {
                                teamForm[i] = (byte) (random(-1, 1) * 100);
                            } else {
                                byte change = (byte) random(-1, 1);
                                teamForm[i] = (byte) ((change * 100 + teamForm[i] * round) / (round + 1));
                            }
                        }
                        if (records[3 * bracket[selectedTeams[0]] + 3 - lastResult] < 255) {
                            records[3 * bracket[selectedTeams[0]] + 3 - lastResult]++;
                        }
                        if (competition == 1) {
                            updateLeagueTable();
                            // The cupType 2 schedule runs out and back. First legs go through
                            // rounds 0, 1 and 2. Second legs then run 2, 1 and 0. Round 0's second
                            // leg jumps to round 3. Rounds 3 to 5 each get a first and second leg,
                            // then 6, then 7. Worked path: 0,1,2,2',1',0',3,3',4,4',5,5',6,7.
                            if (cupType == 2) {
                                if (round == 0 && secondLeg) {
                                    round += 3;
                                    secondLeg = false;
                                } else if (round != 2 && (round >= 2 || round < 0 || !secondLeg)) {
                                    if (round > 2 && round < 6 && !secondLeg) {
                                        secondLeg = true;
                                    } else {
                                        round++;
                                        secondLeg = false;
                                    }
                                } else {
                                    if (secondLeg) {
                                        round--;
                                    }
                                    secondLeg = true;
                                }
                            } else {
                                round++;
                            }
                            // With groupLayout 1, round 3 is never played; the counter steps
                            // straight from 3 to 4.
                            if (round == 3 && groupLayout == 1) {
                                round++;
                            }
                        } else {
                            round++;
                            advanceCup();
                        }
                    }
                    if (competition == 1) {
                        // Career saves are keyed by cup type, for example "cl_sav2".
                        saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                    } else if (competition == 2) {
                        setState(122);
                    }
                    saveSettings(true);
                }
                if (wasPressed(2048) && !friendlyMode && matchPhase != 1) {
                    playSound(10);
                    statsView = !statsView;
                    needsRepaint = true;
                }
                if (wasPressed(8448)) {
                    if (competition != 1) {
                        try {
                            stopMusic();
                        } catch (Exception e1) {}
                    }
                    playSound(9);
                    if (matchPhase == 1) {
                        Match.kickoffSide = 1 - Match.kickoffSide;
                        Match.playerTeam.attacksLeft = !Match.playerTeam.attacksLeft;
                        Match.opponentTeam.attacksLeft = !Match.opponentTeam.attacksLeft;
                        beginPlay(4);
                        Match.setPhase(2, Match.kickoffSide, 0, 1536);
                        resumeSecondHalf();
                        return;
                    }
                    if (competition != 0 && competition == 1) {
                        setState(115);
                    } else {
                        setState(101);
                    }
                }
                if (statsView) {
                    // The stats view has two pages that wrap.
                    statsPage = moveCursor(4, 4, statsPage, 2, true);
                }
                if (statsView && wasPressed(4) || wasPressed(2048) && matchPhase != 1 && !friendlyMode) {
                    pendingPopup = 161;
                    return;
                }
                break;
            case 110:
                {
                    cursor = moveCursor(1, 16, cursor, 2, true);
                    // ?: binds last. autoContinue is 1 only when arriving from state 2012 or 129
                    // without a usable save (hasSave && round >= 0). The screen then acts as if
                    // the first item were confirmed, with no key and no sound.
                    int autoContinue = previousState != 2012 && previousState != 129 || hasSave && round >= 0 ? 0 : 1;
                    // autoBack is 1 when arriving from state 123 without a usable save. The screen
                    // then leaves as if mask 4096 were pressed, without the click sound.
                    int autoBack = previousState == 123 && (!hasSave || round < 0) ? 1 : 0;
                    if (autoContinue != 0 || autoBack != 0) {
                        autoSkip = true;
                        if (autoContinue != 0) {
                            cursor = 0;
                        }
                    }
                    if (!wasPressed(4096) && autoBack == 0) {
                        if (!wasPressed(8448) && autoContinue == 0) {
                            break;
                        }
                        lineupChanged = true;
                        if (autoContinue == 0) {
                            playSound(9);
                        }
                        if (cursor == 0) {
                            if (autoContinue == 0) {
                                // Card states are cleared and stored only on a real key press, not
                                // on the automatic continue.
                                for (int i = 0; i < 11; i++) {
                                    Match.playerTeam.squad[i].cardState = 0;
                                }
                                storeCards(true, competition, cupType);
                            }
                            if (cupType <= 2) {
                                if (hasSave && round >= 0) {
                                    setState(139);
                                } else {
                                    // Competition team counts are 16 for cupType 1 and 32
                                    // otherwise. At 1166 they are 32 - groupLayout * 16, so 32 or
                                    // 16.
                                    teamCount = cupType == 1 ? 16 : 32;
                                    setupLeague();
                                    knockoutStage = false;
                                    secondLeg = false;
                                    rulesFresh = true;
                                    setState(123);
                                }
                            } else if (hasSave && round >= 0) {
                                setState(139);
                            } else {
                                cupMode = true;
                                bannerType = 3;
                                teamCount = 32 - (groupLayout << 4);
                                setupCup();
                                shuffleCup();
                                seedCup();
                                drawGroups();
                                rulesFresh = true;
                                setState(123);
                            }
                            returnState = 110;
                            fromCupMenu = true;
                            bannerType = 3;
                            resetCareerStats();
                            return;
                        }
                        if (hasSave && round >= 0) {
                            setState(114);
                            loadTeam(0, bracket[playerSlot], 0);
                            if (competition != 1 && competition != 2) {
                                break;
                            }
                            storeCards(false, competition, cupType);
                            for (int i = 0; i < 11; i++) {
                                Match.playerTeam.squad[i].cardState = loadCardState(i, competition, cupType);
                            }
                            return;
                        }
                        break;
                    }
                    if (autoBack == 0) {
                        playSound(9);
                    }
                    autoSkip = true;
                    if (cupType == 1) {
                        setState(2012);
                        return;
                    }
                    setState(129);
                    return;
                }
            case 111:
                // Round 0 pairs neighbouring slots: even slots meet slot + 1, odd slots meet slot
                // - 1. For example 5 meets 4.
                if (round == 0) {
                    opponentSlot = playerSlot + (playerSlot % 2 == 0 ? 1 : -1);
                } else if (round == 1) {
                    // Round 1 swaps halves inside each block of four. Slots at position 0 or 1 add
                    // 2, the others subtract 2. For example 5 (position 1) meets 7.
                    if (playerSlot % 4 / 2 == 0) {
                        opponentSlot = (byte) (playerSlot + 2);
                    } else {
                        opponentSlot = (byte) (playerSlot - 2);
                    }
                } else if (round == 2) {
                    // Round 2 mirrors inside the block of four: base + 3 - position. For example 5
                    // gives 4 + 3 - 1 = 6. Over rounds 0 to 2, every slot meets the other three in
                    // its block once.
                    opponentSlot = (byte) ((playerSlot >> 2 << 2) + 3 - playerSlot % 4);
                } else if (round < 7) {
                    if (eliminated && (cupType != 2 || cupType == 2 && !secondLeg)) {
                        setState(112);
                        return;
                    }
                    int pairIndex;
                    // From round 3 on, opponents come from the pairings table. The run for the
                    // round starts at roundOffsets[round - 3] and has roundSizes[7 - round]
                    // entries. The opponent is the other member of the player's pair, at the next
                    // index if even and the previous if odd.
                    for (pairIndex = 0; pairIndex < roundSizes[7 - round] && pairings[roundOffsets[round - 3] + pairIndex] != playerSlot; pairIndex++) {}
                    opponentSlot = pairings[roundOffsets[round - 3] + pairIndex + (pairIndex % 2 == 0 ? 1 : -1)];
                } else if (round == 7) {
                    if (lastResult == 1) {
                        setState(112);
                        return;
                    }
                    // round -1 marks the competition as finished. Later checks of hasSave && round
                    // >= 0 then treat the save as unusable, so the menu starts a new one.
                    round = -1;
                    savedUnlocks = unlockMask;
                    setState(113);
                    musicChange = true;
                    showTrophy();
                    saveSettings(true);
                    switch (random(0, 1)) {
                        case 0:
                            playSound(2);
                            return;
                        case 1:
                            playSound(5);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                selectedTeams[1] = opponentSlot;
                loadTeam(1, bracket[selectedTeams[1]], 0);
                try {
                    if (currentTrack != 6) {
                        stopMusic();
                    }
                } catch (Exception e1) {}
                setState(114);
                return;
            case 112:
                if (wasPressed(8448)) {
                    setState(101);
                    backgroundDirty = true;
                    titleDirty = true;
                    keyLocked = false;
                    return;
                }
                break;
            case 113:
                if (wasPressed(8192)) {
                    // The first press only fast-forwards celebrationTimer to 44. A later press
                    // records the trophy and leaves.
                    if (celebrationTimer < 44) {
                        celebrationTimer = 44;
                    } else {
                        int wonCup = cupType;
                        // trophies stores two bytes per cup type: a won flag at 2c and the winning
                        // team id at 2c + 1.
                        trophies[wonCup << 1] = 1;
                        trophies[(wonCup << 1) + 1] = bracket[selectedTeams[0]];
                        lastCupWon = wonCup;
                        setState(cupType <= 2 ? 101 : 123);
                        keyLocked = false;
                        backgroundDirty = true;
                        titleDirty = true;
                        saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                    }
                    needsRepaint = true;
                    // Player state 400 is Player.STARTED. Music is stopped unless track 0 is
                    // current and not playing.
                    if (currentTrack != 0 || players[currentTrack] != null && players[currentTrack].getState() != 400) {
                        musicStopped = true;
                        try {
                            stopMusic();
                        } catch (Exception e1) {}
                    }
                }
                if (competition == 1) {
                    saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                }
                // unlockMask is put back from the copy taken when this screen was entered (at 1230
                // or 1519).
                unlockMask = savedUnlocks;
                if (wasPressed(1)) {
                    // Mask 1 raises scrollSpeed by one up to 4, and mask 16 halves it down to 1.
                    // From 4 that gives 2, then 1.
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                        return;
                    }
                    break;
                }
                if (wasPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                    return;
                }
                break;
            case 114:
            case 126:
                // bracketView cycles 0..3. It is available only after round 0 or during a second
                // leg, and each change resets the column.
                if (wasPressed(2048) && (round > 0 || secondLeg)) {
                    playSound(10);
                    bracketView = ++bracketView % 4;
                    cursorX = 0;
                    needsRepaint = true;
                }
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    if (state == 114) {
                        if (competition == 1) {
                            showKickoffIntro = showRulesIntro = round > 2 && (cupType != 2 || secondLeg || round == 6);
                            if (round == 7) {
                                round++;
                                setState(111);
                            } else {
                                setState(116);
                                simulateRound();
                                knockoutStage = round >= 3;
                            }
                        } else if (round == (teamCount >> 1) - 1) {
                            round++;
                            setState(122);
                        } else {
                            setState(116);
                            playLeagueRound();
                        }
                        Match.humanSide = humanHome ? 0 : 1;
                        Match.cpuSide = 1 - Match.humanSide;
                    } else {
                        bracketView = 0;
                        setState(eliminated ? 112 : 111);
                    }
                } else if (wasPressed(4096) && state == 114) {
                    playSound(9);
                    keyLocked = true;
                    setState(110);
                }
                if (bracketView > 0) {
                    if (wasPressed(1)) {
                        playSound(10);
                        // In views above 0 the column runs 0..6 and wraps at both ends.
                        cursorX = cursorX <= 0 ? 6 : --cursorX;
                        return;
                    }
                    if (wasPressed(16)) {
                        playSound(10);
                        cursorX = cursorX >= 6 ? 0 : ++cursorX;
                        return;
                    }
                    break;
                }
                if (competition == 1) {
                    // In competition 1, columns are stepped over teamCount / 4 blocks without
                    // wrapping. Other competitions use two rows and (teamCount / 2) - 3 columns.
                    cursor = moveCursor(64, 4, cursor, teamCount >> 2, false);
                    return;
                }
                cursor = moveCursor(64, 4, cursor, 2, true);
                cursorX = moveCursor(1, 16, cursorX, (teamCount >> 1) - 3, true);
                return;
            case 115:
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    cursor = 0;
                    // The state after the result depends on the round. Round 3 + groupLayout % 2
                    // (3 or 4) in competition 1, on a first leg, goes to 126. Other competition 1
                    // rounds go to 111, and everything else to 114.
                    setState(round == 3 + groupLayout % 2 && competition == 1 && !secondLeg ? 126 : competition == 1 ? 111 : 114);
                    needsRepaint = true;
                    if (competition == 2) {
                        try {
                            stopMusic();
                            playSound(9);
                        } catch (Exception e1) {}
                    }
                    resultSeen = true;
                    return;
                }
                break;
            case 116:
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    setState(114);
                    return;
                }
                if (wasPressed(8448)) {
                    playSound(9);
                    crowdOption = 0;
                    weatherOption = random(0, 2);
                    // Light is drawn as 0 or 1, and ground simply copies it.
                    groundOption = (lightOption = random(0, 1)) > 0 ? 1 : 0;
                    setState(104);
                    return;
                }
                break;
            case 119:
                if (wasPressed(1)) {
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                    }
                } else if (wasPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    scrollText = null;
                    setState(120);
                    scrollSpeed = 2;
                    return;
                }
                break;
            case 120:
                {
                    int shortMenu = startMode != 2 && startMode != 6 && !friendlyMode ? 0 : 1;
                    // Row count is 8 outside a match, 5 in the in-game menu, and 3 there for
                    // startMode 2, startMode 6 or friendly play. settingsItems maps each row to an
                    // item id from 70 to 77.
                    int item = cursor = moveCursor(1, 16, cursor, inGameMenu ? shortMenu != 0 ? 3 : 5 : 8, true);
                    if (wasPressed(68)) {
                        if (settingsItems[item] == 70) {
                            playSound(10);
                            firstToggleChanged = firstToggle = !firstToggle;
                        } else if (settingsItems[item] == 71) {
                            playSound(10);
                            secondToggle = !secondToggle;
                            saveSettings(true);
                        } else if (settingsItems[item] == 72) {
                            if (!(musicEnabled = !musicEnabled)) {
                                try {
                                    stopMusic();
                                } catch (Exception e1) {}
                            } else if (inGameMenu) {
                                playSound(1);
                            } else {
                                playSound(6);
                            }
                        } else if (settingsItems[item] == 73 && (soundEnabled = !soundEnabled)) {
                            try {
                                stopMusic();
                                playSound(9);
                                try {
                                    Thread.sleep(180L);
                                } catch (Exception e1) {}
                            } catch (Exception e1) {}
                        }
                    }
                    if (wasPressed(8448) && settingsItems[item] == 77 && (currentTrack != 0 || players[currentTrack] != null && players[currentTrack].getState() != 400)) {
                        playSound(6);
                    }
                    if (wasPressed(8448)) {
                        keyLocked = true;
                        menuDirty = true;
                        saveSettings(true);
                        if (settingsItems[item] == 74) {
                            playSound(9);
                            setState(121);
                            scrollSpeed = 2;
                            musicChange = true;
                        } else if (settingsItems[item] == 75) {
                            playSound(9);
                            setState(230);
                            returnState = 120;
                            musicChange = true;
                        } else if (settingsItems[item] == 76) {
                            playSound(9);
                            setState(102);
                            returnState = 120;
                        } else if (settingsItems[item] == 77) {
                            if (!musicEnabled) {
                                playSound(9);
                            }
                            setState(119);
                            musicChange = true;
                        }
                    }
                    if (wasPressed(4096)) {
                        if (previousState == 3) {
                            try {
                                stopMusic();
                            } catch (Exception e1) {}
                        }
                        playSound(9);
                        keyLocked = true;
                        menuDirty = true;
                        saveSettings(true);
                        if (inGameMenu) {
                            setState(3);
                        } else {
                            setState(101);
                            keyLocked = false;
                        }
                        backgroundDirty = true;
                        titleDirty = true;
                        return;
                    }
                    break;
                }
            case 121:
                if (wasPressed(1)) {
                    // A speed of 0 is first raised to 1, so the first press gives 2.
                    if (scrollSpeed == 0) {
                        scrollSpeed = 1;
                    }
                    if (++scrollSpeed > 4) {
                        scrollSpeed = 4;
                    }
                } else if (wasPressed(16) && (scrollSpeed /= 2) < 1) {
                    scrollSpeed = 1;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    menuDirty = true;
                    setState(120);
                    scrollText = null;
                    return;
                }
                break;
            case 122:
                savedUnlocks = unlockMask;
                // round equals teamCount / 2 only after the step at 1327, for example 16 with 32
                // teams. This path runs the final cup step and reseeds instead of playing another
                // round.
                if (round == teamCount >> 1) {
                    playCupRound();
                    byte firstFinalist = bracket[finalSlots[14]];
                    byte secondFinalist = bracket[finalSlots[15]];
                    byte ownTeam = bracket[playerSlot];
                    // Bracket entries at finalSlots 14 and 17 trade places, and so do 15 and 16.
                    // The player's team may move, so its slot is found again below by team id.
                    bracket[finalSlots[14]] = bracket[finalSlots[17]];
                    bracket[finalSlots[15]] = bracket[finalSlots[16]];
                    bracket[finalSlots[17]] = firstFinalist;
                    bracket[finalSlots[16]] = secondFinalist;
                    for (int i = 0; i < teamCount; i++) {
                        if (ownTeam == bracket[i]) {
                            selectedTeams[0] = i;
                            playerSlot = i;
                            break;
                        }
                    }
                    resetCareerStats();
                    seedCup();
                    round = 0;
                    bannerType = 0;
                    cupMode = false;
                    fromCupMenu = false;
                    // finalStage picks the banner. 0 goes to the trophy screen. 14 or 15 gives
                    // bannerType -1, and 16 or 17 gives 2. Any other value keeps 0.
                    if (finalStage == 0) {
                        bannerType = 1;
                        musicChange = true;
                        setState(113);
                        switch (random(0, 1)) {
                            case 0:
                                playSound(2);
                                break;
                            case 1:
                                playSound(5);
                                break;
                            default:
                                break;
                        }
                        showTrophy();
                        return;
                    }
                    if (finalStage == 14 || finalStage == 15) {
                        bannerType = -1;
                    }
                    if (finalStage == 16 || finalStage == 17) {
                        bannerType = 2;
                    }
                    rulesFresh = true;
                    setState(123);
                    saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                    return;
                }
                if (round == 0) {
                    playLeagueRound();
                    setState(114);
                    return;
                }
                playCupRound();
                setState(115);
                saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                return;
            case 124:
                if (wasPressed(8448) && !keyLocked) {
                    playSound(9);
                    if (cursor == 0) {
                        transitionStart = globalTick;
                        keyLocked = true;
                        confirmExit = true;
                    } else {
                        setState(inGameMenu ? 3 : 101);
                        if (!inGameMenu) {
                            keyLocked = false;
                        }
                        backgroundDirty = true;
                        titleDirty = true;
                        transitionStart = globalTick;
                        needsRepaint = true;
                        returnedToMenu = true;
                    }
                }
                // This runs on the same call that confirmed at cursor 0, because keyLocked was
                // just set, and on any call made while keyLocked is already set.
                if (keyLocked) {
                    if (exitMode == 0) {
                        loadingDone = false;
                        loadDefaults();
                        loadingDone = true;
                        for (int i = 0; i < 16; i++) {
                            lineup[i] = (byte) i;
                            if (subsRemaining != 3 && i < benchSlots.length) {
                                benchSlots[i] = -1;
                            }
                        }
                        // After a reset, startMode 2 leads to state 131 and everything else to
                        // 101. Coming from state 3 always leads to 101.
                        nextState = startMode == 2 ? 131 : 101;
                        if (previousState == 3) {
                            nextState = 101;
                        }
                        inGameMenu = false;
                    } else {
                        exitGame();
                    }
                }
                cursor = moveCursor(1, 16, cursor, 2, true);
                break;
            case 129:
                cursor = moveCursor(1, 16, cursor, settingsItems.length, true);
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    round = 0;
                    returnState = 129;
                    if (competitionKind == 0) {
                        competition = 1;
                        // cursor 1 maps to cupType 2 and other rows keep their index. groupLayout
                        // is 1 only when the result is 1.
                        groupLayout = (cupType = cursor == 1 ? 2 : cursor) == 1 ? 1 : 0;
                    } else {
                        groupLayout = 0;
                        // Second-kind competitions use cupType 3 and up (cursor + 3), always with
                        // 32 teams.
                        cupType = cursor + 3;
                        competition = 2;
                        teamCount = 32;
                        finalStage = 0;
                        setupCup();
                    }
                    hasSave = false;
                    setState(110);
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    setState(2012);
                    return;
                }
                break;
            case 131:
                if (wasPressed(8448)) {
                    playSound(9);
                    competition = 0;
                    keyLocked = true;
                    loadTeam(0, 1, 0);
                    loadTeam(1, 10, 0);
                    // Row 2 selects startMode 2. Other rows select startMode 6 with the row as
                    // drillType, and drill type 0 uses two players.
                    if (cursor == 2) {
                        startMode = 2;
                    } else {
                        startMode = 6;
                        Match.drillType = cursor;
                    }
                    weatherOption = random(0, 2);
                    beginPlay(6);
                    if (Match.drillType == 0) {
                        Match.drillPlayers = 2;
                        return;
                    }
                    Match.drillPlayers = 1;
                    return;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    setState(2012);
                    return;
                }
                break;
            case 139:
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    transitionStart = globalTick;
                    if (cursor == 0) {
                        if (previousState == 231) {
                            // A purchase costs 3000 coins and clears the item's bit in unlockMask.
                            // A set bit marks an item still for sale.
                            coins -= 3000;
                            unlockMask &= ~(1 << purchaseIndex);
                            saveCoins(true);
                            setState(231);
                            saveUnlocks(true);
                        } else if (previousState == 3) {
                            // A linkTarget of "0" is treated like no target, and the dialog then
                            // does nothing.
                            if (linkTarget != null && !linkTarget.equals("0")) {
                                try {
                                    stopMusic();
                                    Thread thread = new LinkThread();
                                    LinkThread.setOwner(GloftRF15.instance);
                                    LinkThread.setTarget(linkTarget);
                                    thread.start();
                                    Thread.sleep(500L);
                                    return;
                                } catch (Exception e1) {
                                    return;
                                }
                            }
                        } else {
                            if (returnState == 110) {
                                teamCount = cupType == 1 ? 16 : 32;
                                setupLeague();
                                knockoutStage = false;
                                secondLeg = false;
                                // The career is saved with round -1, and only then is round set to
                                // 0 in memory. Load paths accept a save only when hasSave && round
                                // >= 0, so the stored copy counts as not started.
                                round = -1;
                                saveCareer(true, new StringBuffer().append("cl_sav").append(cupType).toString());
                                round = 0;
                                rulesFresh = true;
                                setState(123);
                                return;
                            }
                            if (cupType == 2 && round >= 3 && !secondLeg) {
                                for (int row = 0; row < teamCount / 4; row++) {
                                    for (int col = 0; col < 4; col++) {
                                        cupStats[(row << 2) + col][5] = 0;
                                        cupStats[(row << 2) + col][6] = 0;
                                    }
                                }
                            }
                            prepareMatch();
                            // Skipping the match sets a 0 to 3 score and phase 99, then goes
                            // straight to state 106.
                            Match.playerTeam.score = 0;
                            Match.opponentTeam.score = 3;
                            matchPhase = 99;
                            resetMatch();
                            loadMatchAssets();
                            setState(106);
                            for (int i = 0; i < 11; i++) {
                                if (competition == 1 || competition == 2) {
                                    Match.playerTeam.squad[i].cardState = 0;
                                    Match.opponentTeam.squad[i].cardState = 0;
                                }
                            }
                        }
                    } else if (previousState == 231) {
                        setState(231);
                    } else if (previousState == 3) {
                        setState(3);
                        needsRepaint = true;
                        backgroundDirty = true;
                        titleDirty = true;
                        menuDirty = true;
                    } else if (returnState == 110) {
                        setState(110);
                    } else {
                        setState(105);
                    }
                }
                cursor = moveCursor(1, 16, cursor, 2, true);
                return;
            case 230:
                if (wasPressed(16)) {
                    playSound(10);
                    cursor = wrap(++cursor, 2);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(1)) {
                    playSound(10);
                    cursor = wrap(--cursor, 2);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(8448)) {
                    playSound(9);
                    humanHome = true;
                    friendlyMode = false;
                    if (cursor == 0) {
                        setState(232);
                        return;
                    }
                    if (cursor == 1) {
                        setState(231);
                        return;
                    }
                    break;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    setState(120);
                    backgroundDirty = true;
                    titleDirty = true;
                    needsRepaint = true;
                    keyLocked = true;
                    return;
                }
                break;
            case 231:
                if (noFundsShown) {
                    if (wasPressed(4096)) {
                        playSound(9);
                        noFundsShown = false;
                        refreshShop();
                        return;
                    }
                    break;
                }
                if (wasPressed(16)) {
                    playSound(10);
                    cursor = wrap(++cursor, 9);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(1)) {
                    playSound(10);
                    cursor = wrap(--cursor, 9);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(8448)) {
                    // Only items whose unlockMask bit is still set can be bought, and only with at
                    // least 3000 coins. Otherwise the no-funds notice is shown.
                    if ((unlockMask & 1 << cursor) != 0) {
                        playSound(9);
                        if (coins >= 3000) {
                            // Item text ids run from 719 for the nine shop rows.
                            itemTextId = 719 + cursor;
                            purchaseIndex = cursor;
                            setState(139);
                            return;
                        }
                        noFundsShown = true;
                        backgroundDirty = true;
                        return;
                    }
                    break;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    setState(230);
                    backgroundDirty = true;
                    titleDirty = true;
                    keyLocked = false;
                    return;
                }
                break;
            case 232:
                if (wasPressed(16)) {
                    playSound(10);
                    cursor = wrap(++cursor, 8);
                    needsRepaint = true;
                    // Any cursor move resets helpScroll to 19.
                    helpScroll = 19;
                    return;
                }
                if (wasPressed(1)) {
                    playSound(10);
                    cursor = wrap(--cursor, 8);
                    needsRepaint = true;
                    helpScroll = 19;
                    return;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    setState(230);
                    backgroundDirty = true;
                    titleDirty = true;
                    keyLocked = false;
                    return;
                }
                break;
            case 2012:
                if (wasPressed(16)) {
                    playSound(10);
                    cursor = wrap(++cursor, 4);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(1)) {
                    playSound(10);
                    cursor = wrap(--cursor, 4);
                    needsRepaint = true;
                    return;
                }
                if (wasPressed(8448)) {
                    playSound(9);
                    keyLocked = true;
                    humanHome = true;
                    friendlyMode = false;
                    if (cursor == 2) {
                        // gameType takes the row value 2 before the branch below opens state 131.
                        gameType = cursor;
                    }
                    if (cursor == 0) {
                        gameType = 0;
                        competitionKind = 0;
                        setState(129);
                        return;
                    }
                    if (cursor == 1) {
                        round = 0;
                        gameType = 0;
                        competition = 2;
                        showKickoffIntro = false;
                        showRulesIntro = false;
                        competitionKind = 1;
                        setState(129);
                        return;
                    }
                    if (cursor == 2) {
                        setState(131);
                        return;
                    }
                    if (cursor == 3) {
                        friendlyMode = true;
                        gameType = 0;
                        competition = 0;
                        matchDurationMs = durations[0] * 60 * 1000;
                        showKickoffIntro = true;
                        showRulesIntro = true;
                        setState(103);
                        cupType = -1;
                        return;
                    }
                    break;
                }
                if (wasPressed(4096)) {
                    playSound(9);
                    keyLocked = true;
                    setState(101);
                    backgroundDirty = true;
                    titleDirty = true;
                    return;
                }
                break;
            default:
                break;
        }
    }
}
