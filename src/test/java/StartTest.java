import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughTheLoadingScreensToTheMainMenu() throws Exception {
        Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            int before = s.i("cellY");
            s.key(Session.DOWN);
            assertEquals(before + 1, s.i("cellY"));
            assertTrue("title music asked for", s.i("audioIndex") >= 0);
            // A phone whose soft keys send -21 and -22: -21 is the right soft key, which asks
            // before leaving (124).
            s.key(-21);
            s.waitForScreen(2, 124);
        } finally {
            s.stop();
        }
    }
}
