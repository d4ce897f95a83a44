/*
 * Opens the entry on the fourth row of the main menu, checks the key that screen records, and
 * leaves with the right soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PortalTest {
    @Test
    public void opensThePortalScreenAndLeavesItToTheMainMenu() throws Exception {
        Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            for (int k = 0; k < 3; k++) {
                s.key(Session.DOWN);
            }
            // Three DOWNs put the cursor on row 3, whose menu item must hold 36 before it is
            // opened.
            assertEquals(36, ((int[]) s.get("menuItems"))[s.i("cellY")]);
            s.key(Session.FIRE);
            s.waitForScreen(2, 132);
            s.key(Session.DOWN);
            assertEquals(32, ((Number) s.get("KeyScreen", "lastKey")).intValue());
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 101);
        } finally {
            s.stop();
        }
    }
}
