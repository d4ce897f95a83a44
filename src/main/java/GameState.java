/**
 * The match. The statics run it: the stage (open play, kick-off, restarts, goal, half time,
 * penalties, the presentation screens), its timers and messages, and the two sides. An
 * instance is one side: its eleven players, its goals, formation and the end it attacks.
 *
 * World units are 8.8 fixed point: the pitch runs from -528 to 528 along x (the goal lines)
 * and from -336 to 336 across y; the posts stand at y = -37 and 37.
 */
public class GameState {

    static final int GOAL_X = 135168;
    static final int SIDE_Y = 86016;
    static final int POST_Y = 9472;
    static final int BAR_Z = 4096;
    static final int BOX_X = 94208;
    static final int BOX_Y = 45056;
    static final int SPOT_X = 103680;
    // Up and down in a match: the arrow keys, and 2 and 8.
    static final int UP_KEYS = 16385;
    static final int DOWN_KEYS = 65552;

    // The two sides: the player's (index 0) and the opponent's (index 1).
    static GameState[] teams = {new GameState(0), new GameState(1)};
    static GameState playerSeat = teams[0];
    static GameState opponentSeat = teams[1];

    // 0 open play, 1 goal, 2 kick-off, 3 throw-in, 4 corner, 5 goal kick, 6 free kick,
    // 7 free kick with a card, 8 penalty, 9 end of a half, 11 and 12 the presentation before the
    // match, 16 the goal replay.
    static int stage = 11;
    static int subState;
    // The side of the restart (the kicker's side in a shoot-out: 1 when the player aims).
    static int restartSide;
    // Frames since the stage or sub state began.
    static int stateTimer;
    // The training script's step.
    static int phase;
    static int step;
    static int kickoffSide;
    static int humanSide;
    static int cpuSide;
    static int homeSide;
    static int awaySide = 1;
    static int sideId;
    static int stageSide;
    static int steadyScoreSide;
    static int focusIndex = -1;
    static int introFirstSide;
    static int introSecondSide = 1;
    // Messages of the training script.
    static boolean showingMessage;
    static int messageId;
    static long messageDelay;
    static long messageClosedAt;
    static int drillType;
    static int drillPlayers;
    static int eventCode;
    static boolean paused;
    static int pulseTimer;
    static boolean animating;
    static int frameStep;
    static int endCounter;
    static int lastEvent = -1;
    static int startDelay;
    static int moveNumber;
    static boolean gameOver;
    static Object lastMove;
    static Object snapshot;
    static int hintLevel;
    static boolean showHud;
    static boolean showMenu;
    static boolean showBoard;
    static boolean soundOff;
    static boolean clipBlocked;
    static boolean forceText;
    static boolean interrupted;
    static boolean replayActive;
    static boolean flashPending;
    static boolean jinglePending;
    static int overlayMode;
    static int popupId;
    // The penalty shoot-out: kicks taken, and which of them went in.
    static int kicksTaken;
    static boolean[] kickScored = new boolean[100];
    static int penaltyAim;
    // The kicker of a penalty, the player booked, the player on the ball for the overlay.
    static Unit penaltyTaker;
    static Unit shootOutKicker;
    static Unit bookedPlayer;
    static Unit focusUnit;
    static Unit focusTarget;

    private static Unit taker;
    private static int dive;
    private static boolean scored;

    Unit[] units = new Unit[11];
    Unit keeper;
    int index;
    int goals;
    int formation;
    boolean attacksLeft;
    // 0 played from the keys, 1 by the computer.
    int mode;
    boolean hasBall;
    int attackBias;
    int defenseBias;
    int seatIndex;
    int pickX;
    int pickY;

    GameState(int index) {
        this.index = index;
        mode = index;
        for (int i = 0; i < 11; i++) {
            Unit u = new Unit();
            u.team = this;
            u.index = i;
            u.type = i == 0 ? 1 : 0;
            u.keeperFlag = i == 0 ? 1 : 0;
            units[i] = u;
        }
        keeper = units[0];
        setFormation(0);
    }

    // The x of the goal line this side attacks.
    int goalX() {
        return attacksLeft ? -GOAL_X : GOAL_X;
    }

    // Takes formation f from the table in /f: 67 bytes a formation, a byte of its own and then
    // six a player: x from the own goal line (0..16), y across (-8..8), the role, and x, y when
    // attacking, then a spare byte. Without the table every player keeps his place.
    void setFormation(int f) {
        formation = f;
        byte[] d = GameCanvas.formationData;
        if (d == null || f < 0 || (f + 1) * 67 > d.length) {
            return;
        }
        for (int i = 0; i < 11; i++) {
            int o = f * 67 + 1 + i * 6;
            Unit u = units[i];
            u.formX = d[o];
            u.formY = d[o + 1];
            u.position = i == 0 ? 0 : d[o + 2];
            u.attX = d[o + 3];
            u.attY = d[o + 4];
        }
    }

    // The side's play for one frame: who goes for the ball, and where the others stand.
    void updateAll() {
        Actor ball = Actor.ballActor;
        hasBall = Unit.ballHolder != null && Unit.ballHolder.team == this;
        boolean attacking = hasBall || Unit.ballHolder == null && (ball.posX > 0) != attacksLeft;
        int dir = attacksLeft ? -1 : 1;
        Unit chaser = null;
        int best = Integer.MAX_VALUE;
        for (int i = 1; i < 11; i++) {
            Unit u = units[i];
            if (u.blocked != 0) {
                continue;
            }
            int d = GameCanvas.approxDistance(ball.posX - u.posX, ball.posY - u.posY);
            if (d < best) {
                best = d;
                chaser = u;
            }
        }
        for (int i = 0; i < 11; i++) {
            Unit u = units[i];
            int fx = attacking ? u.attX : u.formX;
            int fy = attacking ? u.attY : u.formY;
            // The shape slides up and down the pitch with the ball, a third of the way.
            u.targetX = -goalX() + dir * fx * 7168 + (ball.posX + dir * 40000) / 3;
            u.targetY = fy * 9216 + ball.posY / 4;
            if (i == 0) {
                u.targetX = -goalX() + dir * 5120;
                u.targetY = GameCanvas.clamp(ball.posY / 3, -POST_Y, POST_Y);
            }
            u.chasing = u == chaser && !hasBall && stage == 0;
        }
        // The human plays the one a pass is meant for, else the best placed for the ball.
        Unit s = Unit.selected;
        if (mode == 0 && stage == 0 && !hasBall && chaser != null) {
            if (Unit.passTarget != null && Unit.passTarget.team == this) {
                Unit.selected = Unit.passTarget;
            } else if (s == null || s.team != this || s.blocked != 0
                    || GameCanvas.approxDistance(ball.posX - s.posX, ball.posY - s.posY) > best + 8192) {
                Unit.selected = chaser;
            }
        }
    }

    // The other side.
    GameState other() {
        return teams[1 - index];
    }

    // A fresh match: the sides' ends and roles, the players at their places, the counters clear.
    static void reset() {
        homeSide = GameCanvas.playerAtHome ? 0 : 1;
        awaySide = 1 - homeSide;
        introFirstSide = 0;
        introSecondSide = 1;
        kicksTaken = 0;
        bookedPlayer = null;
        focusUnit = null;
        penaltyTaker = null;
        Unit.selected = null;
        Unit.ballHolder = null;
        Unit.lastTouch = null;
        Unit.previousTouch = null;
        Unit.scorerOverride = null;
        Unit.passer = null;
        playerSeat.mode = 0;
        opponentSeat.mode = 1;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                Unit u = teams[t].units[i];
                u.team = teams[t];
                u.index = i;
                u.blocked = u.cardState >= 2 ? 1 : 0;
            }
        }
    }

    // Enters stage st with side taking it and the ball at world x, y.
    static void startStage(int st, int side, int x, int y) {
        enter(st, 0);
        restartSide = side;
        sideId = side;
        stageSide = side;
        Actor.placeBall(x, y);
        Unit.selected = null;
        // Play restarts: a shot on its way is over.
        Unit.controlMode = 0;
        Unit.aimLocked = false;
        taker = null;
        if (st != 11) {
            GameCanvas.resetScroll();
        }
        if (st == 8) {
            GameState kicking = teams[side];
            // The kicker: the next in the shoot-out order, or the side's best placed forward.
            penaltyTaker = kicking.units[10 - (kicksTaken / 2) % 10];
            shootOutKicker = penaltyTaker;
            restartSide = kicking.mode == 0 ? 1 : 0;
            penaltyAim = 0;
            dive = 0;
        }
        place(st);
    }

    static void enter(int st, int sub) {
        stage = st;
        subState = sub;
        stateTimer = 0;
    }

    // Puts the players where the stage wants them.
    private static void place(int st) {
        for (int t = 0; t < 2; t++) {
            GameState team = teams[t];
            team.updateAll();
            int own = -team.goalX();
            int dir = team.attacksLeft ? -1 : 1;
            for (int i = 0; i < 11; i++) {
                Unit u = team.units[i];
                if (GameCanvas.gameMode == 2 && t == 1 && i > 0) {
                    // Shooting practice: the other side has only its keeper.
                    u.blocked = 1;
                }
                u.restart();
                if (st == 2 || st == 11 || st == 12) {
                    // Kick-off: every player in his own half.
                    u.posX = own + dir * Math.min(u.formX * 6144, 126976);
                    u.posY = u.formY * 9216;
                    if (u.blocked != 0) {
                        u.posY = -SIDE_Y - 12800;
                    }
                } else if (st == 8) {
                    u.posX = -24576 + (t * 11 + i) * 512;
                    u.posY = -40960 - t * 8192 + i * 4096;
                } else {
                    u.posX = u.targetX;
                    u.posY = u.targetY;
                }
            }
        }
        if (st == 2) {
            GameState kicking = teams[restartSide];
            taker = kicking.units[10];
            taker.posX = -(kicking.attacksLeft ? -1 : 1) * 1024;
            taker.posY = Actor.ballActor.posY;
        } else if (st == 8) {
            // The kick is taken at the end where the ball lies on its spot.
            int end = Actor.ballActor.posX < 0 ? -1 : 1;
            GameState keeping = teams[1 - kickerSide()];
            keeping.keeper.posX = end * (SPOT_X + 27648);
            keeping.keeper.posY = 0;
            keeping.keeper.facing = end > 0 ? 6 : 2;
            penaltyTaker.posX = end * (SPOT_X - 4096);
            penaltyTaker.posY = 256;
            penaltyTaker.facing = end > 0 ? 2 : 6;
        }
    }

    private static int kickerSide() {
        return penaltyTaker == null ? 0 : penaltyTaker.team.index;
    }

    // The game flow for one frame.
    static void tick() {
        stateTimer++;
        Unit.tick++;
        if (paused) {
            return;
        }
        boolean skip = GameCanvas.isPressed(256) && stateTimer > 10;
        switch (stage) {
            case 11:
                if (stateTimer == 1) {
                    GameCanvas.infoTextId = 301;
                    GameCanvas.infoText = GameCanvas.formatWithHash(106 + GameCanvas.difficulty);
                }
                if (stateTimer >= 120 || skip) {
                    enter(12, 0);
                }
                break;
            case 12:
                if (stateTimer >= 550 || skip) {
                    GameCanvas.resetScroll();
                    startStage(2, kickoffSide, 0, 1536);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                restart();
                break;
            case 0:
                play();
                break;
            case 1:
                if (subState == 0 && (stateTimer >= 110 || skip)) {
                    if (GameCanvas.matchPeriod == 99 || GameCanvas.gameMode == 6 || GameCanvas.gameMode == 2) {
                        subState = 4;
                    } else {
                        enter(16, 0);
                    }
                } else if (subState == 4) {
                    startStage(2, kickoffSide, 0, 1536);
                }
                break;
            case 8:
                penalty();
                break;
            case 9:
                Unit.ballHolder = null;
                if (stateTimer == 1) {
                    GameCanvas.infoTextId = 315 + GameCanvas.randomRange(0, 3);
                    GameCanvas.infoText = GameCanvas.getString(GameCanvas.infoTextId);
                    GameCanvas.playTrack(8);
                }
                if (stateTimer >= 110 || skip && stateTimer > 40) {
                    stage = 10;
                    GameCanvas.endPeriod();
                }
                break;
            default:
                break;
        }
    }

    // Open play: goals, the ball out of play and fouls.
    private static void play() {
        Actor ball = Actor.ballActor;
        Unit last = Unit.lastTouch;
        if (Math.abs(ball.posX) > GOAL_X) {
            int end = ball.posX > 0 ? 1 : -1;
            // The side attacking this end scores when the ball went in between the posts.
            GameState attackers = teams[0].goalX() * end > 0 ? teams[0] : teams[1];
            if (Math.abs(ball.posY) < POST_Y && ball.posZ < BAR_Z) {
                goal(attackers);
            } else if (last != null && last.team != attackers) {
                countStat(attackers, 2);
                restartAt(4, attackers, end * (GOAL_X - 512), ball.posY > 0 ? SIDE_Y - 512 : -SIDE_Y + 512);
            } else {
                restartAt(5, attackers.other(), end * (GOAL_X - 15360), ball.posY > 0 ? 15360 : -15360);
            }
            return;
        }
        if (Math.abs(ball.posY) > SIDE_Y) {
            GameState side = last == null ? teams[0] : last.team.other();
            countStat(side, 6);
            restartAt(3, side, ball.posX, ball.posY > 0 ? SIDE_Y : -SIDE_Y);
        }
    }

    static void countStat(GameState team, int stat) {
        GameCanvas.countStat(team.index, stat);
    }

    private static void goal(GameState scorers) {
        scorers.goals++;
        Unit scorer = Unit.lastTouch;
        if (scorer != null) {
            GameCanvas.unitNames[scorer.index] = GameCanvas.squadNames[scorer.team.index][scorer.index];
            if (scorer.team == scorers) {
                scorer.goalsScored++;
            }
        }
        if (Unit.passer != null) {
            GameCanvas.unitNames[Unit.passer.index] = GameCanvas.squadNames[Unit.passer.team.index][Unit.passer.index];
        }
        GameCanvas.recordGoal(scorers.index);
        Unit.goalScorer = scorer;
        if (scorer != null) {
            GameCanvas.followTarget(false, scorer);
        }
        steadyScoreSide = scorers.other().index == 0 ? (GameCanvas.playerAtHome ? 0 : 1) : (GameCanvas.playerAtHome ? 1 : 0);
        kickoffSide = scorers.other().index;
        enter(1, 0);
        restartSide = kickoffSide;
        Unit.ballHolder = null;
        Actor.ballActor.velX = 0;
        Actor.ballActor.velY = 0;
    }

    // A restart of kind st for side at world x, y.
    static void restartAt(int st, GameState side, int x, int y) {
        startStage(st, side.index, GameCanvas.clamp(x, -GOAL_X + 512, GOAL_X - 512), GameCanvas.clamp(y, -SIDE_Y, SIDE_Y));
    }

    // Kick-off and the restarts: the notice, then the taker to the ball, then his kick.
    private static void restart() {
        Actor ball = Actor.ballActor;
        GameState side = teams[restartSide];
        if (taker == null) {
            taker = side.nearest(ball.posX, ball.posY, null);
        }
        if (subState == 0) {
            taker.targetX = ball.posX - (side.attacksLeft ? -1 : 1) * 1536;
            taker.targetY = ball.posY;
            if (stateTimer >= (stage == 2 ? 30 : 45)) {
                taker.posX = taker.targetX;
                taker.posY = taker.targetY;
                taker.facing = side.attacksLeft ? 6 : 2;
                subState = stage == 6 || stage == 7 ? 1 : 5;
                stateTimer = 0;
                if (stage == 7 && bookedPlayer != null) {
                    bookedPlayer.cardShown = 1;
                }
                Unit.selected = side.mode == 0 ? taker : Unit.selected;
            }
            return;
        }
        if (stateTimer < 20) {
            return;
        }
        boolean human = side.mode == 0;
        if (human ? GameCanvas.isPressed(256) : stateTimer >= 40) {
            Unit to = side.nearest(ball.posX + (side.attacksLeft ? -1 : 1) * 30720, ball.posY / 2, taker);
            Unit.ballHolder = taker;
            Unit.lastTouch = taker;
            taker.kick(to.posX, to.posY, stage == 5 || stage == 4 ? 3072 : 2304, stage == 4 || stage == 5 ? 768 : 0);
            if (bookedPlayer != null) {
                bookedPlayer.cardShown = 0;
            }
            enter(0, 0);
        }
    }

    // The player of this side nearest to world x, y, leaving out one.
    Unit nearest(int x, int y, Unit but) {
        Unit best = null;
        int d = Integer.MAX_VALUE;
        for (int i = 1; i < 11; i++) {
            Unit u = units[i];
            int e;
            if (u != but && u.blocked == 0 && (e = GameCanvas.approxDistance(x - u.posX, y - u.posY)) < d) {
                d = e;
                best = u;
            }
        }
        return best == null ? keeper : best;
    }

    // A foul by player by on the ball's holder: a free kick, and a card now and then.
    static void foul(Unit by) {
        GameState side = by.team.other();
        countStat(by.team, 3);
        if (GameCanvas.randomRange(0, 2) == 0) {
            bookedPlayer = by;
            by.cardState++;
            countStat(by.team, 4);
            if (by.cardState >= 2) {
                by.blocked = 1;
                countStat(by.team, 5);
            }
            restartAt(7, side, Actor.ballActor.posX, Actor.ballActor.posY);
        } else {
            restartAt(6, side, Actor.ballActor.posX, Actor.ballActor.posY);
        }
        if (Math.abs(Actor.ballActor.posY) < BOX_Y && side.goalX() * Actor.ballActor.posX > 0 && Math.abs(Actor.ballActor.posX) > BOX_X) {
            Unit kicker = side.units[10];
            startStage(8, side.index, side.goalX() > 0 ? SPOT_X : -SPOT_X, 256);
            penaltyTaker = kicker;
            place(8);
        }
    }

    // Each kick of a shoot-out (and a penalty in the match): aim, kick, the keeper dives, the
    // result, then the next kick or the end.
    private static void penalty() {
        Unit kicker = penaltyTaker;
        boolean shootOut = GameCanvas.matchPeriod == 99;
        boolean humanKicks = kicker.team.mode == 0;
        boolean humanKeeps = kicker.team.other().mode == 0;
        if (subState == 0) {
            if (stateTimer >= 60 || GameCanvas.isPressed(256) && stateTimer > 15) {
                subState = 5;
                stateTimer = 0;
                penaltyAim = 0;
            }
            return;
        }
        Actor ball = Actor.ballActor;
        // A shoot-out takes every kick at the same end, so the goal is the one by the spot.
        int goal = ball.posX < 0 ? -GOAL_X : GOAL_X;
        if (subState == 5) {
            if (humanKicks) {
                // UP and DOWN move the aim a corner at a time; it stays put until 5 kicks.
                penaltyAim = GameCanvas.clamp(penaltyAim + (GameCanvas.isPressed(DOWN_KEYS) ? 1 : 0) - (GameCanvas.isPressed(UP_KEYS) ? 1 : 0), -1, 1);
            } else if (humanKeeps && (GameCanvas.isPressed(UP_KEYS) || GameCanvas.isPressed(DOWN_KEYS))) {
                // The keeper may pick his corner while the kicker runs up.
                dive = GameCanvas.isPressed(UP_KEYS) ? -1 : 1;
            }
            if (!humanKicks && stateTimer == 30) {
                penaltyAim = GameCanvas.randomRange(-1, 1);
            }
            if (humanKicks ? GameCanvas.isPressed(256) : stateTimer >= 45) {
                int aimY = penaltyAim * (POST_Y - 2048);
                if (!humanKicks && GameCanvas.randomRange(0, 9) == 0) {
                    aimY = penaltyAim * (POST_Y + 4096);
                }
                Unit.ballHolder = kicker;
                kicker.kick(goal, aimY, 3584, 256);
                dive = humanKeeps ? dive : GameCanvas.randomRange(-1, 1);
                subState = 6;
                stateTimer = 0;
            }
            return;
        }
        if (subState == 6) {
            Unit keeper = kicker.team.other().keeper;
            if (humanKeeps && dive == 0) {
                dive = GameCanvas.isPressed(UP_KEYS) || GameCanvas.isHeld(UP_KEYS) ? -1 : GameCanvas.isPressed(DOWN_KEYS) || GameCanvas.isHeld(DOWN_KEYS) ? 1 : 0;
            }
            keeper.posY += dive * 640;
            if (Math.abs(ball.posX) >= GOAL_X - 4096 || stateTimer > 40) {
                int side = ball.posY < -POST_Y / 3 ? -1 : ball.posY > POST_Y / 3 ? 1 : 0;
                scored = Math.abs(ball.posY) < POST_Y && side != dive;
                ball.velX = 0;
                ball.velY = 0;
                subState = 7;
                stateTimer = 0;
                countStat(kicker.team, 0);
                if (scored) {
                    countStat(kicker.team, 1);
                    Unit.lastTouch = kicker;
                    Unit.scorerOverride = kicker;
                    Unit.passer = null;
                    kicker.team.goals++;
                    GameCanvas.unitNames[kicker.index] = GameCanvas.squadNames[kicker.team.index][kicker.index];
                    GameCanvas.recordGoal(kicker.team.index);
                    Unit.scorerOverride = null;
                }
                if (shootOut) {
                    kickScored[kicksTaken % 100] = scored;
                    kicksTaken++;
                }
            }
            return;
        }
        if (stateTimer < 50) {
            return;
        }
        if (!shootOut) {
            if (scored) {
                kickoffSide = kicker.team.other().index;
                startStage(2, kickoffSide, 0, 1536);
            } else {
                restartAt(5, kicker.team.other(), kicker.team.goalX() + (kicker.team.attacksLeft ? 15360 : -15360), 15360);
            }
            return;
        }
        // Five kicks a side, then one each until a round ends level no more.
        int a = 0;
        int b = 0;
        for (int k = 0; k < kicksTaken; k++) {
            if (kickScored[k]) {
                if (k % 2 == 0) {
                    a++;
                } else {
                    b++;
                }
            }
        }
        int kicksA = (kicksTaken + 1) / 2;
        int kicksB = kicksTaken / 2;
        boolean over = kicksA <= 5 && kicksB <= 5
                ? a > b + 5 - kicksB || b > a + 5 - kicksA
                : kicksA == kicksB && a != b;
        if (over) {
            enter(10, 0);
            GameCanvas.endPeriod();
        } else {
            startStage(8, kicker.team.other().index, SPOT_X, 256);
        }
    }

    // The training script, a step at a time: each message waits for a key. The first match's
    // tutorial runs from 0 to 41: the kick-off (3), running and passing (5, 9), shooting with the
    // gauge (11 with two players, 29 alone), a run past a defender with only the drill's players
    // on (33), the whole side back (40), then the match itself (41). A drill plays one step over
    // and over: 11 for drill type 0, 29 for drill type 1.
    static void advanceTraining() {
        if (showingMessage || GameCanvas.matchTicks < messageClosedAt + 15) {
            return;
        }
        boolean tutorial = GameCanvas.matchEntry < 2;
        Unit holder = Unit.ballHolder;
        switch (phase) {
            case 0:
                say(tutorial ? 352 : 363, tutorial ? 3 : 1);
                break;
            case 1:
                drill(drillType == 0 ? 11 : 29);
                say(drillType == 0 ? 364 : 365, phase);
                break;
            case 3:
                say(353, 5);
                break;
            case 5:
                if (stage == 0) {
                    say(354, 9);
                }
                break;
            case 9:
                if (stage == 0 && holder != null && holder.team.mode == 0 && Unit.rangeStart != Unit.rangeEnd) {
                    say(355, 11);
                }
                break;
            case 11:
            case 29:
            case 33:
                // The try is over: a goal, the ball lost or out of play, or too long on it.
                if (stage == 1) {
                    if (!tutorial) {
                        drill(phase);
                        say(360, phase);
                    } else if (phase == 33) {
                        for (int t = 0; t < 2; t++) {
                            for (int i = 0; i < 11; i++) {
                                teams[t].units[i].blocked = teams[t].units[i].cardState >= 2 ? 1 : 0;
                            }
                        }
                        startStage(2, kickoffSide, 0, 1536);
                        say(358, 40);
                    } else {
                        drill(phase == 11 ? 29 : 33);
                        say(phase == 29 ? 356 : 357, phase);
                    }
                } else if (stage == 0 && (holder != null && holder.team.mode == 1
                        || holder == null && Unit.lastTouch != null && Unit.lastTouch.team.mode == 1 || stateTimer > 900)) {
                    drill(phase);
                    say(361, phase);
                }
                break;
            case 40:
                if (stage == 0) {
                    say(359, 41);
                }
                break;
            case 41:
                // The tutorial is over: the match starts again as a match.
                GameCanvas.gameMode = 0;
                GameCanvas.setState(3);
                break;
            default:
                break;
        }
    }

    private static void say(int id, int next) {
        messageId = id;
        showingMessage = true;
        messageDelay = GameCanvas.matchTicks + 10;
        phase = next;
    }

    // A drill's start: its players just outside the box with the ball at the feet of the last,
    // the keeper in goal, in step 33 a defender between them, and everyone else off the pitch.
    private static void drill(int p) {
        phase = p;
        drillPlayers = p == 11 ? 2 : 1;
        enter(0, 0);
        Unit.ballHolder = null;
        Unit.selected = null;
        Unit.lastTouch = null;
        Unit.passer = null;
        Unit.previousTouch = null;
        int goal = playerSeat.goalX();
        int dir = goal > 0 ? 1 : -1;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                Unit u = teams[t].units[i];
                u.restart();
                boolean on = t == 0 ? i >= 11 - drillPlayers : i == 0 || p == 33 && i == 9;
                u.blocked = on ? 0 : 1;
                u.ready = on;
                u.active = on;
                u.posX = goal - dir * (t == 0 ? 61440 - (10 - i) * 5120 : i == 0 ? 5120 : 30720);
                u.posY = on ? t == 0 ? (10 - i) * 20480 : 0 : -SIDE_Y - 12800;
            }
        }
        Unit striker = playerSeat.units[10];
        Actor.placeBall(striker.posX + dir * 1536, striker.posY);
        striker.take();
    }

    // The end of a half (event 9): the whistle and the end-of-half stage.
    static void postEvent(int event, int side, int x, int y) {
        if (event == 9 && stage == 0) {
            lastEvent = event;
            sideId = side;
            enter(9, 0);
            Unit.ballHolder = null;
        }
    }

    // The half is over and its screens have taken over: nothing moves any more.
    static boolean isPeriodOver() {
        return stage == 10;
    }

    // The paused screen's squares pulse on a 16-frame wave.
    static void advancePulse() {
        pulseTimer = (pulseTimer + 1) % 64;
    }

    static void showOverlay(int id, int mode, int x, int y) {
        overlayMode = mode;
        popupId = id;
        Actor.overlay.posX = x;
        Actor.overlay.posY = y;
        Actor.overlay.setAnimation(mode, false);
    }

    // Two players of the player's side have changed places in the lineup: each takes the
    // other's role and place.
    static void swapUnits(Unit a, Unit b) {
        int x = a.formX;
        int y = a.formY;
        int p = a.position;
        int ax = a.attX;
        int ay = a.attY;
        a.formX = b.formX;
        a.formY = b.formY;
        a.position = b.position;
        a.attX = b.attX;
        a.attY = b.attY;
        b.formX = x;
        b.formY = y;
        b.position = p;
        b.attX = ax;
        b.attY = ay;
        x = a.posX;
        y = a.posY;
        a.posX = b.posX;
        a.posY = b.posY;
        b.posX = x;
        b.posY = y;
    }
}
