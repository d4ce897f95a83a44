import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {
    @Test
    public void aDrillShowsItsMessagesAndTheLeftSoftKeyEndsItBackToTheDrillMenu() throws Exception {
        final Session s = Session.fresh();
        try {
            s.waitForScreen(2, 101);
            s.frames(5);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 2012);
            s.key(Session.DOWN);
            s.key(Session.DOWN);
            s.key(Session.FIRE);
            s.waitForScreen(2, 131);
            s.key(Session.FIRE);
            s.waitFor("the drill loaded", new Session.Condition() {
                public boolean holds() throws Exception {
                    return s.i("state") == 10;
                }
            }, 30000);
            s.key(Session.FIRE);
            waitForMessage(s, 363);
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

    private static void waitForMessage(final Session s, final int id) throws Exception {
        s.waitFor("message " + id, new Session.Condition() {
            public boolean holds() throws Exception {
                return s.get("GameState", "showingMessage") == Boolean.TRUE
                        && ((Number) s.get("GameState", "messageId")).intValue() == id;
            }
        }, 10000);
    }
}
