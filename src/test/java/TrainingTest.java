/*
 * Two drill tests reach training through the menus, driving the game with key presses and reading
 * its fields through the Session helper. openDrill walks from the main menu to a drill row and
 * waits for the load and the first message, and waitForMessage polls until a given message id is
 * showing. The first test dismisses the opening messages and ends the drill with the left soft
 * key. The second repeats runs and shots until the player's side scores, then checks that the
 * gauge knob moves again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {
    @Test
    public void aDrillShowsItsMessagesAndTheLeftSoftKeyEndsItBackToTheDrillMenu() throws Exception {
        // It is final because the anonymous Condition classes below capture it.
        final Session s = Session.fresh();
        try {
            openDrill(s, 0);
            assertEquals(6, s.i("gameMode"));
            s.key(Session.FIRE);
            waitForMessage(s, 364);
            assertEquals(11, ((Number) s.get("GameState", "phase")).intValue());
            assertEquals(2, ((Number) s.get("GameState", "drillPlayers")).intValue());
            s.key(Session.FIRE);
            assertEquals(Boolean.FALSE, s.get("GameState", "showingMessage"));
            s.key(Session.SOFT_LEFT);
            s.waitForScreen(2, 131);
            assertTrue(s.i("cellY") >= 0);
        } finally {
            s.stop();
        }
    }

    // On a first start, drill row 1: the player runs at goal and shoots until one goes in. The
    // goal is counted, 360 shows over a canvas that still paints, and on the next try the gauge's
    // knob sweeps again.
    @Test
    public void aGoalInADrillIsCountedAndTheNextTryFindsTheKnobSweeping() throws Exception {
        final Session s = Session.fresh();
        try {
            openDrill(s, 1);
            s.key(Session.FIRE);
            waitForMessage(s, 365);
            s.key(Session.FIRE);
            Object seat = s.get("GameState", "playerSeat");
            // attacksLeft is read once, before the loop, and picks the key held for each run.
            final boolean left = Session.field(seat.getClass(), "attacksLeft").getBoolean(seat);
            // Each pass is one try; the loop ends on the first goal and fails after 40 tries.
            for (int tries = 0; s.goals("playerSeat") == 0; tries++) {
                assertTrue("no goal in 40 tries", tries < 40);
                // 7 runs to the left goal, 3 to the right one, up to the edge of the box.
                s.press(left ? 55 : 51, true);
                s.waitFor("the run at goal", new Session.Condition() {
                    public boolean holds() throws Exception {
                        Object ball = s.get("Actor", "ballActor");
                        // The run ends once the ball's x position passes 112000 on either side of
                        // zero, so the same check serves both goals.
                        return Math.abs(Session.field(ball.getClass(), "posX").getInt(ball)) > 112000;
                    }
                }, 10000);
                s.press(left ? 55 : 51, false);
                s.press(53, true);
                s.frames(12);
                s.press(53, false);
                s.waitFor("the end of the try", new Session.Condition() {
                    public boolean holds() throws Exception {
                        return s.get("GameState", "showingMessage") == Boolean.TRUE;
                    }
                }, 10000);
                // A missed try shows message 361, which must be dismissed before the next run.
                if (s.goals("playerSeat") == 0) {
                    waitForMessage(s, 361);
                    s.key(Session.FIRE);
                }
            }
            waitForMessage(s, 360);
            s.frames(10);
            s.key(Session.FIRE);
            s.frames(5);
            assertEquals(0, ((Number) s.get("Unit", "controlMode")).intValue());
            // Two readings taken three frames apart must differ, which shows the knob is moving.
            int knob = s.i("gaugeKnobX");
            s.frames(3);
            assertTrue(knob != s.i("gaugeKnobX"));
        } finally {
            s.stop();
        }
    }

    // Main menu → game modes → training → drill row, loaded: its first message shows.
    private static void openDrill(final Session s, int row) throws Exception {
        s.waitForScreen(2, 101);
        s.frames(5);
        s.key(Session.DOWN);
        s.key(Session.FIRE);
        s.waitForScreen(2, 2012);
        s.key(Session.DOWN);
        s.key(Session.DOWN);
        s.key(Session.FIRE);
        s.waitForScreen(2, 131);
        // Each DOWN moves one row from the top, so row 0 presses nothing.
        for (int i = 0; i < row; i++) {
            s.key(Session.DOWN);
        }
        s.key(Session.FIRE);
        s.waitFor("the drill loaded", new Session.Condition() {
            public boolean holds() throws Exception {
                // Loading can take long, hence the 30000 limit rather than the 10000 used
                // elsewhere.
                return s.i("state") == 10;
            }
        }, 30000);
        s.key(Session.FIRE);
        waitForMessage(s, 363);
    }

    private static void waitForMessage(final Session s, final int id) throws Exception {
        s.waitFor("message " + id, new Session.Condition() {
            public boolean holds() throws Exception {
                // Both checks are needed, because a message can be showing with a different id.
                return s.get("GameState", "showingMessage") == Boolean.TRUE
                        && ((Number) s.get("GameState", "messageId")).intValue() == id;
            }
        }, 10000);
    }
}
