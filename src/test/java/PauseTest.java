/*
 * Starts an exhibition match, opens the pause menu, visits the replay screen and resumes. It then
 * quits the match to the main menu and finally exits the game from there. The exit is checked
 * through static fields: the MIDlet's gameCanvas and instance become null, and the canvas stops
 * animating, once destroyApp has run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pausesResumesQuitsTheMatchAndExits() throws Exception {
        final Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            // Exhibition with the defaults: teams, kits, settings, tactics, lineup, start.
            for (int k = 0; k < 5; k++) {
                s.key(Session.FIRE);
            }
            s.key(Session.SOFT_LEFT);
            s.key(Session.SOFT_LEFT);
            // skipTutorial waits through loading and the tutorial, and the 40 frames after it let
            // open play run before the pause.
            s.skipTutorial();
            s.frames(40);

            s.key(Session.SOFT_LEFT);
            s.waitForScreen(2, 3);
            // The pause menu must have seven rows, and the key counts below rely on that order.
            assertEquals(7, ((int[]) s.get("menuItems")).length);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 50); // the replay row
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 3);
            // The second SOFT_RIGHT leaves the pause menu itself, and state 4 shows that play has
            // resumed.
            s.key(Session.SOFT_RIGHT);
            s.waitFor("the match resumed", new Session.Condition() {
                public boolean holds() throws Exception {
                    return s.i("state") == 4;
                }
            }, 5000);

            s.key(Session.SOFT_LEFT);
            s.waitForScreen(2, 3);
            for (int k = 0; k < 5; k++) {
                s.key(Session.DOWN);
            }
            s.key(Session.FIRE);
            s.waitForScreen(2, 124);
            // UP then FIRE answers the question on screen 124; reaching the main menu shows the
            // match was left.
            s.key(Session.UP);
            s.key(Session.FIRE);
            s.waitForScreen(2, 101);

            s.frames(5);
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 124);
            s.key(Session.UP);
            // The game loop ends on this key, so it is sent without waiting for frames.
            press(s, Session.FIRE);
            final java.lang.reflect.Field canvas = Session.field(s.midlet.getClass(), "gameCanvas");
            s.waitFor("destroyApp", new Session.Condition() {
                public boolean holds() throws Exception {
                    return canvas.get(null) == null;
                }
            }, 5000);
            assertNull(Session.field(s.midlet.getClass(), "instance").get(null));
            assertTrue(!((Boolean) s.get("isAnimating")).booleanValue());
        } finally {
            try {
                // stop calls destroyApp a second time after the game has already exited, so any
                // exception from it is ignored here.
                s.stop();
            } catch (Exception ended) {
            }
        }
    }

    /**
     * Sends a key as Session.key does but without waiting for painted frames, because after the
     * loop ends frames would throw once its five-second wait ran out. A fixed 200 ms sleep
     * separates the press from the release instead.
     */
    private static void press(Session s, int code) throws Exception {
        Object canvas = Session.field(s.midlet.getClass(), "gameCanvas").get(null);
        java.lang.reflect.Method pressed = s.canvasClass.getDeclaredMethod("keyPressed", new Class[] {int.class});
        java.lang.reflect.Method released = s.canvasClass.getDeclaredMethod("keyReleased", new Class[] {int.class});
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, new Object[] {new Integer(code)});
        Thread.sleep(200);
        released.invoke(canvas, new Object[] {new Integer(code)});
    }
}
