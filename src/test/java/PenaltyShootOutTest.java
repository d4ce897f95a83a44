/*
 * Starts a penalty shoot-out from the game modes menu and kicks until it ends. It then checks that
 * one side won and that no coins were paid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PenaltyShootOutTest {
    @Test
    public void aShootOutIsPlayedKickByKickToAWinnerAndTheResultScreen() throws Exception {
        final Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 2012);
            // Three DOWNs select the fourth game mode, and the teams screen that follows must have
            // shoot-out mode set.
            for (int i = 0; i < 3; i++) {
                s.key(Session.DOWN);
            }
            s.key(Session.FIRE);
            s.waitForScreen(2, 103);
            assertEquals(Boolean.TRUE, s.get("shootOutMode"));
            s.key(Session.FIRE);
            s.key(Session.FIRE);
            s.waitForScreen(2, 104);
            s.key(Session.FIRE);
            s.waitFor("the shoot-out loaded", new Session.Condition() {
                public boolean holds() throws Exception {
                    return s.i("state") == 10;
                }
            }, 30000);
            s.key(Session.FIRE);
            s.waitFor("the first kick", new Session.Condition() {
                public boolean holds() throws Exception {
                    // The first kick is ready when play runs (state 4) and GameState.stage reaches
                    // 8.
                    return s.i("state") == 4 && ((Number) s.get("GameState", "stage")).intValue() == 8;
                }
            }, 10000);
            assertEquals(99, s.i("matchPeriod"));
            int gold = s.i("gold");
            int kicks = 0;
            // The player kicks on 5 (aiming up on his kicks) and dives up on the computer's.
            while (s.i("state") == 4 && kicks < 400) {
                s.key(Session.UP);
                s.key(Session.FIRE);
                s.frames(6);
                kicks++;
            }
            s.waitForScreen(2, 106);
            assertTrue("a winner", s.goals("playerSeat") != s.goals("opponentSeat"));
            assertEquals("no coins for a shoot-out", gold, s.i("gold"));
            s.key(Session.FIRE);
            s.waitForScreen(2, 101);
        } finally {
            s.stop();
        }
    }
}
