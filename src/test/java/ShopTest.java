/*
 * Plays a short exhibition to earn coins and an achievement, then buys a team in the shop with
 * added coins. It restarts the MIDlet to check that the purchase, the coins and the achievement
 * were stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    @Test
    public void earnsAnAchievementBuysATeamAndKeepsBothOverARestart() throws Exception {
        final Session s = Session.fresh();
        int earned;
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            // Exhibition without extra time: teams, kits, then settings row 2.
            for (int k = 0; k < 4; k++) {
                s.key(Session.FIRE);
            }
            s.waitForScreen(2, 102);
            // Two DOWNs reach settings row 2, and RIGHT changes its value before FIRE and the two
            // left soft keys start the match.
            s.key(Session.DOWN);
            s.key(Session.DOWN);
            s.key(Session.RIGHT);
            s.key(Session.FIRE);
            s.key(Session.SOFT_LEFT);
            s.key(Session.SOFT_LEFT);
            s.skipTutorial();
            // levelTimeLimit is cut to 6000 right after the tutorial so that the match can reach
            // full time within the loop's two-minute limit.
            Session.field(s.canvasClass, "levelTimeLimit").set(null, new Integer(6000));
            // Plays on to the main menu: FIRE now and then in the match and on the result screens.
            long end = System.currentTimeMillis() + 120000;
            while (!(s.i("state") == 2 && s.i("screenState") == 101)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the match did not end");
                }
                s.key(Session.FIRE);
                s.frames(30);
            }
            earned = s.i("gold");
            assertTrue(earned >= 50); // 50, 100 or 200 for a match
            assertEquals(1, ((int[]) s.get("achievements"))[1]);

            // The 3000 added coins pay for the team; gold must be back at earned afterwards, so
            // the team cost exactly 3000.
            s.set("gold", new Integer(earned + 3000));
            s.key(Session.DOWN);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 120);
            for (int k = 0; k < 5; k++) {
                s.key(Session.DOWN);
            }
            s.key(Session.FIRE); // row 75
            s.waitForScreen(2, 230);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 231);
            s.key(Session.FIRE);
            s.waitForScreen(2, 139);
            // UP then FIRE confirms the purchase on screen 139.
            s.key(Session.UP);
            s.key(Session.FIRE);
            s.waitForScreen(2, 231);
            assertEquals(earned, s.i("gold"));
        } finally {
            s.stop();
        }

        Session r = Session.start();
        try {
            r.waitForScreen(2, 101);
            r.frames(5);
            // 511 & ~1 is 510, with bits 1 to 8 set and bit 0 clear, the mask expected after this
            // one purchase.
            assertEquals(511 & ~1, r.i("unlockMask"));
            assertEquals(earned, r.i("gold"));
            r.key(Session.DOWN);
            r.key(Session.DOWN);
            r.key(Session.FIRE);
            r.waitForScreen(2, 120);
            for (int k = 0; k < 5; k++) {
                r.key(Session.DOWN);
            }
            r.key(Session.FIRE);
            r.waitForScreen(2, 230);
            // FIRE on the shop's first row opens screen 232, and the achievement from the first
            // session must still be counted.
            r.key(Session.FIRE);
            r.waitForScreen(2, 232);
            assertEquals(1, ((int[]) r.get("achievements"))[1]);
        } finally {
            r.stop();
        }
    }
}
