import javax.microedition.lcdui.Graphics;

/**
 * An animated object: a sprite sheet, the animation it plays, its place in the world (8.8 fixed
 * point, x along the pitch, y across it) and its place on the map in pixels. The statics hold
 * the table of actors, the draw list and the shared actors: the interface actor, the cursor,
 * the ball and the goals.
 */
public class Actor {

    static Actor[] actors;
    static int count;
    // Actors to draw this frame, sorted by screen y.
    static Actor[] drawList;
    static int drawCount;

    // The interface sheet, the cursor and markers, and the crest strip (menus and match).
    static Actor uiActor;
    static Actor cursor;
    static Actor crests;
    static Actor markers;
    static Actor highlights;
    // The kit preview, the menu arrow pairs and the lineup role icon (players sheet).
    static Actor player;
    static Actor lineupIcon;
    static Actor firstArrows;
    static Actor secondArrows;
    static Actor thirdArrows;
    static Actor laterArrows;
    // The match HUD: the goal animation and the overlay.
    static Actor hudAnimation;
    static Actor overlay;
    // The ball; the view hands it its own screen position back after sorting it by its shadow.
    static Actor ballActor;
    static Actor sortedBall;
    // An actor that the view leaves out, and the point a camera script moves to.
    static Actor skippedActor;
    static Actor cameraTarget;
    // Where the ball's shadow lies on the map.
    static int shadowX;
    static int shadowY;
    // The marker of a drop ball or a free kick spot (kind 1 or 10).
    static int markerKind;
    static int dropX;
    static int dropY;
    static boolean hidden;
    static boolean hasHero;
    static boolean redrawing;
    // Milliseconds since the last frame.
    static int frameMillis;

    Sprite sprite;
    // Index into Sprite.sprites.
    int type;
    // The animation, its number plus one and its step, the sheet frame shown and the time spent
    // on that step.
    int currentAnim;
    int animPlusOne;
    int animStep;
    int frameIndex;
    int frameTime;
    boolean loop;
    boolean done;
    boolean visible = true;
    boolean active;
    boolean mirrored;
    // 0 a footballer, 2 the ball, 3 anything else.
    int category = 3;
    // 2 drawn as soon as it is met, 3 left out of the view.
    int kind;
    // 0 moves by itself through step().
    int state = 1;
    int posX;
    int posY;
    int posZ;
    int velX;
    int velY;
    int velZ;
    int screenX;
    int screenY;
    int color;
    int altColor;

    Actor() {
    }

    private Actor(int type, int category, int kind, int anim) {
        this.type = type;
        this.category = category;
        this.kind = kind;
        currentAnim = anim;
    }

    // The clock of the frame: every animation advances by ms.
    static void tick(int ms) {
        frameMillis = ms;
    }

    // Builds the table of actors: the interface actor, the two keepers, the ball, the goals, the HUD and
    // the twenty outfield players, then the interface actors that the view leaves out.
    static void reset() {
        actors = new Actor[39];
        drawList = new Actor[39];
        count = 0;
        add(uiActor = new Actor(5, 3, 3, 0));
        add(GameState.playerSeat.units[0]);
        add(ballActor = new Actor(2, 2, 0, 0));
        add(new Actor(3, 3, 0, 0)).posX = -GameState.GOAL_X;
        add(hudAnimation = new Actor(4, 3, 3, 0));
        add(new Actor(3, 3, 0, 1)).posX = GameState.GOAL_X;
        add(GameState.opponentSeat.units[0]);
        for (int i = 1; i < 11; i++) {
            add(GameState.playerSeat.units[i]);
            add(GameState.opponentSeat.units[i]);
        }
        add(cursor = new Actor(5, 3, 3, 20));
        add(overlay = new Actor(4, 3, 3, 0));
        add(crests = new Actor(5, 3, 3, 19));
        add(player = new Actor(0, 3, 3, 0));
        add(firstArrows = new Actor(0, 3, 3, 0));
        add(secondArrows = new Actor(0, 3, 3, 1));
        add(thirdArrows = new Actor(0, 3, 3, 2));
        add(laterArrows = new Actor(0, 3, 3, 3));
        add(lineupIcon = new Actor(0, 3, 3, 0));
        add(markers = new Actor(4, 3, 3, 1));
        add(highlights = new Actor(4, 3, 3, 2));
        add(cameraTarget = new Actor(3, 3, 3, 0));
        sortedBall = ballActor;
        ballActor.visible = true;
    }

    private static Actor add(Actor a) {
        actors[count++] = a;
        return a;
    }

    // Puts the ball at rest at world x, y; nobody holds it.
    static void placeBall(int x, int y) {
        ballActor.posX = x;
        ballActor.posY = y;
        ballActor.posZ = 0;
        ballActor.velX = 0;
        ballActor.velY = 0;
        ballActor.velZ = 0;
        Unit.ballHolder = null;
        Unit.passTarget = null;
    }

    // True when the ball lies in front of the goal at its end of the pitch, so that it is drawn
    // after the net.
    static boolean ballInFrontOfNet() {
        Actor net = ballActor.posX < 0 ? actors[3] : actors[5];
        net.updateScreenPosition(0, 0);
        return ballActor.screenY > net.screenY;
    }

    void setAnimation(int anim, boolean loop) {
        currentAnim = anim;
        animPlusOne = anim + 1;
        animStep = 0;
        frameTime = 0;
        done = false;
        this.loop = loop;
        frameIndex = sprite != null && sprite.animLength(anim) > 0 ? sprite.animFrame(anim, 0) : 0;
    }

    // Advances the animation by the frame's time; a animation that does not loop stops on its
    // last step and sets done.
    void update() {
        int n = sprite == null ? 0 : sprite.animLength(currentAnim);
        if (n == 0) {
            done = true;
            return;
        }
        if (animStep >= n) {
            animStep = 0;
        }
        frameTime += frameMillis;
        int t;
        while (!done && (t = sprite.animTime(currentAnim, animStep)) > 0 && frameTime >= t) {
            frameTime -= t;
            if (animStep + 1 < n) {
                animStep++;
            } else if (loop || Sprite.shared.looping) {
                animStep = 0;
            } else {
                done = true;
            }
        }
        frameIndex = sprite.animFrame(currentAnim, animStep);
    }

    // Works out where the actor stands on the map; for the ball also where its shadow lies.
    void updateScreenPosition(int camX, int camY) {
        GameCanvas.project(posX, posY, posZ);
        screenX = GameCanvas.projectedX;
        screenY = GameCanvas.projectedY;
        if (category == 2) {
            GameCanvas.project(posX, posY, 0);
            shadowX = GameCanvas.projectedX;
            shadowY = GameCanvas.projectedY;
        }
    }

    void draw(Graphics g, int camX, int camY) {
        if (visible && sprite != null) {
            sprite.drawFlipped(g, screenX - camX, screenY - camY, mirrored, false, frameIndex, 2);
        }
    }

    // Draws this marker over player u.
    void renderAt(Graphics g, int camX, int camY, Unit u) {
        if (u != null && sprite != null) {
            screenX = u.screenX;
            screenY = u.screenY;
            update();
            draw(g, camX, camY);
        }
    }

    // A free actor moves by its velocity and falls back to the ground.
    void step() {
        posX += velX * frameMillis / 40;
        posY += velY * frameMillis / 40;
        posZ += velZ * frameMillis / 40;
        if (posZ > 0) {
            velZ -= 64;
        } else {
            posZ = 0;
            velZ = 0;
        }
    }

    // The ball: held, it sits at the holder's feet; free, it flies, bounces and rolls to a stop.
    void moveBall() {
        Unit u = Unit.ballHolder;
        if (u != null) {
            posX = u.posX + Unit.DIR_X[u.facing] * 1536;
            posY = u.posY + Unit.DIR_Y[u.facing] * 1536;
            posZ = 0;
            velX = u.velX;
            velY = u.velY;
            velZ = 0;
            return;
        }
        posX += velX * frameMillis / 40;
        posY += velY * frameMillis / 40;
        if (posZ > 0 || velZ > 0) {
            posZ += velZ * frameMillis / 40;
            velZ -= 48 * frameMillis / 40;
            if (posZ <= 0) {
                posZ = 0;
                velZ = velZ < -256 ? -velZ / 2 : 0;
                velX -= velX / 4;
                velY -= velY / 4;
            }
        } else {
            velX -= velX / 24;
            velY -= velY / 24;
            if (Math.abs(velX) + Math.abs(velY) < 24) {
                velX = 0;
                velY = 0;
                Unit.passTarget = null;
            }
        }
    }
}
