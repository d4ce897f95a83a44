import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game run as its users run it, without a window: MicroEmulator's Headless runner starts
 * the MIDlet from the descriptor, with its record stores in files under user.home, so that they
 * outlive a restart. The game's classes live in the emulator's MIDlet class loader and are
 * reached by name.
 */
final class Session {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final Object midlet;
    final Class canvasClass;

    private Session(Object midlet) throws Exception {
        this.midlet = midlet;
        canvasClass = Class.forName("GameCanvas", true, midlet.getClass().getClassLoader());
    }

    // A first start: the record stores of earlier runs are gone.
    static Session fresh() throws Exception {
        java.io.File[] stores = new java.io.File(System.getProperty("user.home"), ".microemulator").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            java.io.File[] files = stores[i].listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                files[j].delete();
            }
        }
        return start();
    }

    static Session start() throws Exception {
        Thread t = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "GloftRF15",
                        "--propertiesjad", "src/main/jad/GloftRF15.jad"});
            }
        };
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals("GloftRF15")) {
                return new Session(m);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    Object get(String name) throws Exception {
        return field(canvasClass, name).get(null);
    }

    int i(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        field(canvasClass, name).set(null, value);
    }

    // A static field of another of the game's classes.
    Object get(String className, String name) throws Exception {
        return field(Class.forName(className, true, canvasClass.getClassLoader()), name).get(null);
    }

    static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // A key pressed and let go, as the phone delivers it.
    void key(int code) throws Exception {
        press(code, true);
        frames(3);
        press(code, false);
        frames(3);
    }

    // A key pressed and held, or let go.
    void press(int code, boolean down) throws Exception {
        Object canvas = field(midlet.getClass(), "gameCanvas").get(null);
        Method m = canvasClass.getDeclaredMethod(down ? "keyPressed" : "keyReleased", new Class[] {int.class});
        m.setAccessible(true);
        m.invoke(canvas, new Object[] {new Integer(code)});
    }

    // Waits for n painted frames.
    void frames(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            long t = ((Long) get("lastFrameTime")).longValue();
            long end = System.currentTimeMillis() + 5000;
            while (((Long) get("lastFrameTime")).longValue() == t) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the canvas stopped painting");
                }
                Thread.sleep(2);
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    // Waits for top state s on screen screen.
    void waitForScreen(final int s, final int screen) throws Exception {
        waitFor("state " + s + " screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                return i("state") == s && i("screenState") == screen;
            }
        }, 30000);
    }

    // The goals of a side: "playerSeat" or "opponentSeat".
    int goals(String seat) throws Exception {
        Object team = get("GameState", seat);
        return field(team.getClass(), "goals").getInt(team);
    }

    // A copy of the competition table.
    byte[][] table() throws Exception {
        byte[][] t = (byte[][]) get("teamStandings");
        byte[][] copy = new byte[t.length][];
        for (int i = 0; i < t.length; i++) {
            copy[i] = (byte[]) t[i].clone();
        }
        return copy;
    }

    // Main menu → game modes → tournaments or leagues → the first of them: a new competition
    // opens on its intro (123).
    void openCompetition(boolean league) throws Exception {
        waitForScreen(2, 101);
        frames(5);
        key(DOWN);
        key(FIRE);
        waitForScreen(2, 2012);
        if (league) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(2, 129);
        key(FIRE);
    }

    // From the match loading: 5 on "press 5", then the left soft key skips the first match's
    // tutorial, and the match runs as a match.
    void skipTutorial() throws Exception {
        waitFor("press 5", new Condition() {
            public boolean holds() throws Exception {
                return i("state") == 10;
            }
        }, 60000);
        frames(5);
        key(FIRE);
        waitFor("the tutorial", new Condition() {
            public boolean holds() throws Exception {
                return i("state") == 4;
            }
        }, 30000);
        frames(20);
        key(SOFT_LEFT);
        waitFor("the match", new Condition() {
            public boolean holds() throws Exception {
                return i("state") == 4 && i("gameMode") == 0;
            }
        }, 30000);
    }

    // Ends the MIDlet as the phone does.
    void stop() throws Exception {
        midlet.getClass().getMethod("destroyApp", new Class[] {boolean.class}).invoke(midlet, new Object[] {Boolean.TRUE});
        Thread.sleep(500);
    }
}
