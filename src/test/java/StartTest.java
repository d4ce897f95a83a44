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
        } finally {
            s.stop();
        }
    }
}
