/**
 * A footballer: an actor of his side, with his place in the formation, his record of the match
 * and his play. The human side's selected player runs with the arrow keys and passes or shoots
 * with 5; everyone else runs to his place, and the side's nearest player goes for the ball.
 */
public class Unit extends Actor {

    // World direction of each facing (0 up-left on the screen, then clockwise).
    static final int[] DIR_X = {0, 1, 1, 1, 0, -1, -1, -1};
    static final int[] DIR_Y = {-1, -1, 0, 1, 1, 1, 0, -1};

    // The human's player.
    static Unit selected;
    // On the ball, the one before him, and the one a pass is meant for.
    static Unit ballHolder;
    static Unit previousHolder;
    static Unit passTarget;
    // The scorer shown after a goal.
    static Unit goalScorer;
    // The last touches, the scorer when set, and the one who passed before the last touch.
    static Unit lastTouch;
    static Unit previousTouch;
    static Unit scorerOverride;
    static Unit passer;
    static Unit[] pending = new Unit[2];
    static boolean[] flags = new boolean[2];
    static Object queue;
    // Frames the holder has had the ball.
    static int holdFrames;
    // The shot gauge: the reach across the goal mouth, the aim it maps to, and 3 while a shot
    // is on its way.
    static int controlMode;
    static int rangeStart;
    static int rangeEnd;
    static int aimStart;
    static int aimEnd;
    static boolean aimLocked;
    static boolean aimSaved;
    // The power bar: its phase (2 loading), how full it is (0..12) and how long it stays.
    static int powerBarPhase;
    static int powerCharge;
    static int lastPower;
    static long powerBarUntil;
    // The last direction pressed, -1 with none.
    static int heldDirection = -1;
    static boolean ballSortedBehind;
    static int tick;
    static long lastKickTime;

    GameState team;
    int index;
    // 0 keeper, 1 defender, 2 midfielder, 3 forward.
    int position;
    int formX;
    int formY;
    int attX;
    int attY;
    int targetX;
    int targetY;
    boolean chasing;
    // 1 booked, 2 sent off; blocked while off the pitch.
    int cardState;
    int blocked;
    int rating = 6;
    int lastMinute;
    int fatigue;
    int energy = 99;
    int tacklesWon;
    int possessions;
    int shots;
    int goalsScored;
    int assists;
    int cooldown;
    int idleTime;
    int facing;
    boolean ready;
    int jumpState;
    int animState;
    // Cards shown over him now.
    int cardShown;
    int keeperFlag;
    int action;
    int actionTime;
    long ticks;
    int spent;

    Unit() {
        category = 0;
        kind = 0;
    }

    // All players, once a frame: the ball changes hands, the human's player is picked.
    static void updateAll() {
        if (ballHolder != null) {
            holdFrames++;
        }
        Actor ball = ballActor;
        if (ball == null || GameState.stage != 0 && GameState.stage != 8) {
            return;
        }
        if (ballHolder == null && ball.posZ < 2048) {
            Unit best = null;
            int d = 3072;
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < 11; i++) {
                    Unit u = GameState.teams[t].units[i];
                    int e;
                    if (u.blocked == 0 && u.cooldown == 0 && (e = GameCanvas.approxDistance(ball.posX - u.posX, ball.posY - u.posY)) < d) {
                        d = e;
                        best = u;
                    }
                }
            }
            if (best != null && GameState.stage == 0) {
                best.take();
            }
        }
        if (selected != null && selected.team.mode == 0 && ballHolder != null && ballHolder.team == selected.team) {
            selected = ballHolder;
        }
    }

    // This player gets the ball.
    void take() {
        if (ballHolder != this) {
            previousHolder = ballHolder;
            if (lastTouch != null && lastTouch != this) {
                previousTouch = lastTouch;
                passer = lastTouch.team == team ? lastTouch : null;
                if (passer != null) {
                    GameState.countStat(team, 8);
                }
            }
            lastTouch = this;
            ballHolder = this;
            holdFrames = 0;
            // A shot on its way is over: the gauge's knob sweeps again.
            controlMode = 0;
            aimLocked = false;
            passTarget = null;
            team.hasBall = true;
            if (team.mode == 0) {
                selected = this;
            }
            possessions++;
        }
    }

    // Kicks the ball towards world x, y: speed along the ground, and a lift.
    void kick(int x, int y, int speed, int lift) {
        Actor ball = ballActor;
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        int d = GameCanvas.approxDistance(dx, dy);
        if (d == 0) {
            d = 1;
        }
        ballHolder = null;
        lastTouch = this;
        ball.velX = (int) ((long) dx * speed / d);
        ball.velY = (int) ((long) dy * speed / d);
        ball.velZ = lift;
        ball.posZ = lift > 0 ? 1 : 0;
        cooldown = 24;
        lastKickTime = GameCanvas.matchTicks;
        passTarget = team.nearest(x, y, this);
        setAnimation(2, false);
    }

    // The match clock reached a new minute: the player tires.
    void minuteUpdate(int minute) {
        if (minute == lastMinute) {
            return;
        }
        lastMinute = minute;
        fatigue += 1 + (Math.abs(velX) + Math.abs(velY) > 512 ? 1 : 0);
        energy = 99 - GameCanvas.clamp(fatigue, 0, 99);
    }

    // His play for one frame: the human's player follows the keys, the others run to their
    // places or for the ball.
    void playFrame() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (blocked != 0) {
            active = false;
            return;
        }
        active = true;
        ticks++;
        Actor ball = ballActor;
        int speed = 640 + (energy << 2) + (position == 3 ? 64 : 0);
        int vx = 0;
        int vy = 0;
        if (GameState.stage == 0 && this == selected && team.mode == 0) {
            // The arrows, or the keypad with its diagonals 1, 3, 7 and 9.
            vx = (GameCanvas.isHeld(32768 | 4 | 2 | 8) ? 1 : 0) - (GameCanvas.isHeld(131072 | 64 | 128 | 32) ? 1 : 0);
            vy = (GameCanvas.isHeld(65536 | 16 | 32 | 8) ? 1 : 0) - (GameCanvas.isHeld(16384 | 1 | 128 | 2) ? 1 : 0);
            // On the screen right runs up the pitch and down runs across it.
            int wx = vx - vy;
            int wy = vx + vy;
            vx = GameCanvas.clamp(wx, -1, 1) * speed;
            vy = GameCanvas.clamp(wy, -1, 1) * speed;
            heldDirection = vx == 0 && vy == 0 ? -1 : face(vx, vy);
            aim();
            control();
        } else if (GameState.stage == 0) {
            int tx = targetX;
            int ty = targetY;
            if (chasing || this == passTarget || keeperFlag == 1 && ballHolder == null && Math.abs(ball.posX - posX) < 30720 && Math.abs(ball.posY) < GameState.BOX_Y) {
                tx = ball.posX;
                ty = ball.posY;
            }
            if (ballHolder == this && team.mode == 1) {
                think(ball);
                tx = team.goalX();
                ty = posY / 2;
            }
            int dx = tx - posX;
            int dy = ty - posY;
            if (Math.abs(dx) + Math.abs(dy) > 1024) {
                int d = GameCanvas.approxDistance(dx, dy);
                int s = ballHolder == this || chasing ? speed * (8 + GameCanvas.difficulty) / 12 : speed * 3 / 4;
                vx = (int) ((long) dx * s / d);
                vy = (int) ((long) dy * s / d);
            }
            // A chaser meets the holder of the ball: a tackle, now and then a foul.
            if (chasing && ballHolder != null && ballHolder.team != team && cooldown == 0
                    && GameCanvas.approxDistance(ballHolder.posX - posX, ballHolder.posY - posY) < 3072) {
                tackle();
            }
        }
        // The keeper holds a slow ball; a shot he stops now and then, the more often the harder
        // the computer plays.
        if (keeperFlag == 1 && ballHolder == null && GameState.stage == 0 && ball.posZ < GameState.BAR_Z * 2
                && GameCanvas.approxDistance(ball.posX - posX, ball.posY - posY) < 6144
                && (Math.abs(ball.velX) + Math.abs(ball.velY) < 1536 || GameCanvas.randomRange(0, 99) < (team.mode == 1 ? 6 + 2 * GameCanvas.difficulty : 10))) {
            take();
        }
        velX = vx;
        velY = vy;
        posX = GameCanvas.clamp(posX + vx * Actor.frameMillis / 40, -GameState.GOAL_X - 8192, GameState.GOAL_X + 8192);
        posY = GameCanvas.clamp(posY + vy * Actor.frameMillis / 40, -GameState.SIDE_Y - 8192, GameState.SIDE_Y + 8192);
        if (vx != 0 || vy != 0) {
            facing = face(vx, vy);
            super.mirrored = DIR_X[facing] < 0;
            if (currentAnim != 1) {
                setAnimation(1, true);
            }
            idleTime = 0;
        } else {
            if (currentAnim != 0 && (done || currentAnim == 1)) {
                setAnimation(0, true);
            }
            idleTime++;
        }
        update();
    }

    // The facing that points along vx, vy.
    static int face(int vx, int vy) {
        int sx = vx > 0 ? 1 : vx < 0 ? -1 : 0;
        int sy = vy > 0 ? 1 : vy < 0 ? -1 : 0;
        for (int f = 0; f < 8; f++) {
            if (DIR_X[f] == sx && DIR_Y[f] == sy) {
                return f;
            }
        }
        return 0;
    }

    // The shot gauge of the human's player: open when he is on the ball within reach of goal.
    private void aim() {
        int dist = Math.abs(team.goalX() - posX);
        if (ballHolder == this && dist < 81920) {
            int reach = 6144 + dist / 4;
            rangeStart = posY / 2 - reach;
            rangeEnd = posY / 2 + reach;
            aimStart = rangeStart;
            aimEnd = rangeEnd;
        } else if (controlMode != 3) {
            rangeStart = 0;
            rangeEnd = 0;
        }
    }

    // Key 5 of the human's player: held, it loads the power bar; let go, he passes, or shoots
    // at the gauge's aim when the gauge is open. Without the ball it tackles.
    private void control() {
        if (ballHolder != this) {
            if (GameCanvas.isPressed(256) && ballHolder != null && ballHolder.team != team
                    && GameCanvas.approxDistance(ballHolder.posX - posX, ballHolder.posY - posY) < 6144) {
                tackle();
            }
            return;
        }
        if (GameCanvas.isHeld(256)) {
            powerBarPhase = 2;
            if (powerCharge < 12) {
                powerCharge++;
            }
            return;
        }
        if (powerBarPhase != 2) {
            return;
        }
        int power = powerCharge;
        powerBarPhase = 3;
        powerBarUntil = GameCanvas.matchTicks + 20;
        lastPower = power;
        powerCharge = 0;
        if (rangeStart != rangeEnd) {
            controlMode = 3;
            aimLocked = true;
            aimSaved = false;
            shoot(aimStart + (aimEnd - aimStart) * (GameCanvas.gaugeKnobX - GameCanvas.powerGaugeX) / 66, power);
            return;
        }
        Unit to = pickPass();
        kick(to.posX + DIR_X[to.facing] * 2048, to.posY + DIR_Y[to.facing] * 2048, 1792 + power * 96, power > 8 ? 768 : 0);
        GameState.countStat(team, 10);
    }

    private void shoot(int y, int power) {
        kick(team.goalX(), y, 2560 + power * 128, 128 + power * 24);
        GameState.countStat(team, 0);
        if (Math.abs(y) < GameState.POST_Y) {
            GameState.countStat(team, 1);
        }
        shots++;
    }

    // The team mate the pass goes to: the best placed one ahead in the way he faces.
    private Unit pickPass() {
        Unit best = null;
        int score = Integer.MIN_VALUE;
        for (int i = 1; i < 11; i++) {
            Unit u = team.units[i];
            if (u == this || u.blocked != 0) {
                continue;
            }
            int dx = u.posX - posX;
            int dy = u.posY - posY;
            int d = GameCanvas.approxDistance(dx, dy);
            int along = (dx * DIR_X[facing] + dy * DIR_Y[facing]) / 256;
            int s = along * 4 - d / 256 - (d > 76800 ? 1000 : 0);
            if (s > score) {
                score = s;
                best = u;
            }
        }
        return best == null ? team.keeper : best;
    }

    // The computer's player on the ball: shoot in range, pass when pressed, or run on.
    private void think(Actor ball) {
        int level = GameCanvas.difficulty;
        int dist = Math.abs(team.goalX() - posX);
        if (holdFrames < 10) {
            return;
        }
        if (dist < 40960 + level * 4096 && GameCanvas.randomRange(0, 20) < 2 + level) {
            int miss = (6 - level) * 2048;
            shoot(GameCanvas.randomRange(-GameState.POST_Y - miss, GameState.POST_Y + miss), 6 + level);
            return;
        }
        Unit near = team.other().nearest(posX, posY, null);
        boolean pressed = GameCanvas.approxDistance(near.posX - posX, near.posY - posY) < 10240;
        if (pressed && GameCanvas.randomRange(0, 12) < 2 + level || holdFrames > 90 || keeperFlag == 1) {
            Unit to = pickPass();
            kick(to.posX, to.posY, 2048, 0);
            GameState.countStat(team, 10);
        }
    }

    // A tackle on the holder of the ball: won, lost, or a foul.
    private void tackle() {
        cooldown = 12;
        GameState.countStat(team, 11);
        int roll = GameCanvas.randomRange(0, 9);
        if (roll < 1) {
            GameState.foul(this);
        } else if (roll < 5) {
            GameState.countStat(team, 9);
            tacklesWon++;
            ballHolder.cooldown = 20;
            ballHolder = null;
            take();
        }
    }

    // The end of a round: the match's own record goes.
    void clear() {
        goalsScored = 0;
        assists = 0;
        tacklesWon = 0;
        possessions = 0;
        shots = 0;
        fatigue = 0;
        energy = 99;
        lastMinute = 0;
        cardShown = 0;
    }

    // Back to the start of a phase of play: standing, fresh to act.
    void restart() {
        velX = 0;
        velY = 0;
        posZ = 0;
        cooldown = 0;
        action = 0;
        actionTime = 0;
        jumpState = 0;
        chasing = false;
        ready = true;
        active = blocked == 0;
        setAnimation(0, true);
    }

    // The kit and sheet changed: take them up now.
    void reloadSheet(boolean force) {
        if (force || sprite == null) {
            sprite = Sprite.sprites == null ? null : Sprite.sprites[keeperFlag == 1 ? 1 : 0];
        }
        setAnimation(0, true);
    }

    // After a lineup change: the keeper's role and sheet follow slot 0.
    void refresh() {
        keeperFlag = index == 0 ? 1 : 0;
        if (keeperFlag == 1) {
            position = 0;
            team.keeper = this;
        }
        reloadSheet(true);
    }

    // He can be played: on the pitch and not knocked off his feet.
    boolean isActive() {
        return blocked == 0 && cooldown == 0;
    }

    // Drawn in his side's kit.
    void draw(javax.microedition.lcdui.Graphics g, int camX, int camY) {
        if (visible && sprite != null && blocked == 0) {
            sprite.drawFlipped(g, screenX - camX, screenY - camY, super.mirrored, false, frameIndex, team == null ? 2 : team.index);
        }
    }
}
