/*
 * Changes two options, restarts the MIDlet to check that both were stored, then opens the About
 * and Help screens from the options list. The list starts on row 70, and each DOWN or UP moves one
 * row, which is how the key counts reach the rows named in the comments.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void keepsAToggleAndTheLengthOverARestartAndShowsHelpAndAbout() throws Exception {
        Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            s.key(Session.DOWN);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 120);
            s.key(Session.DOWN);
            // RIGHT on this row turns the minimap toggle on, which the next assert reads straight
            // from the canvas field.
            s.key(Session.RIGHT); // row 71
            assertEquals(Boolean.TRUE, s.get("showMinimap"));
            for (int k = 0; k < 5; k++) {
                s.key(Session.DOWN);
            }
            s.key(Session.FIRE); // row 76
            s.waitForScreen(2, 102);
            assertEquals(1, s.i("matchLengthIndex"));
            // RIGHT moves the match length from index 1 to 2, the value the second session expects
            // to read back.
            s.key(Session.RIGHT);
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 120);
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 101);
        } finally {
            s.stop();
        }

        s = Session.start();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            assertEquals(Boolean.TRUE, s.get("showMinimap"));
            assertEquals(2, s.i("matchLengthIndex"));
            s.key(Session.DOWN);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 120);
            // UP from the first row wraps round to the last one.
            s.key(Session.UP); // row 77
            s.key(Session.FIRE);
            s.waitForScreen(2, 119);
            s.frames(5);
            String[] about = (String[]) s.get("labels");
            assertTrue(about[4].endsWith("1.0.0"));
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 120);
            // The return from About leaves the list on its first row, so four DOWNs land on row
            // 74.
            for (int k = 0; k < 4; k++) {
                s.key(Session.DOWN);
            }
            s.key(Session.FIRE); // row 74
            s.waitForScreen(2, 121);
            s.frames(5);
            Method text = s.canvasClass.getDeclaredMethod("getString", new Class[] {int.class});
            text.setAccessible(true);
            String[] help = (String[]) s.get("helpLines");
            // getString is a static method of the canvas, invoked with a null target, and the
            // first help line must equal its text for the index given.
            assertEquals(text.invoke(null, new Object[] {new Integer(297)}), help[0]);
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 120);
        } finally {
            s.stop();
        }
    }
}
