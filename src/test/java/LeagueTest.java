/*
 * Plays a new league through its first round by forfeiting the player's match, then restarts the
 * MIDlet and checks the stored league. The first session sets up the league, copies the slot
 * layout and the table after round one, and then stops. The second session reopens the competition
 * and compares the slot, the teams and every table row with those copies. Keys and screens must
 * follow in this order, since each waitForScreen blocks until the previous key has moved the game
 * on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueTest {
    @Test
    public void forfeitsTheFirstRoundAndContinuesAfterARestart() throws Exception {
        Session s = Session.fresh();
        try {
            s.openCompetition(true);
            s.waitForScreen(2, 123);
            s.key(Session.FIRE);
            s.waitForScreen(2, 102);
            s.key(Session.FIRE);
            s.waitForScreen(2, 103);
            s.key(Session.FIRE); // the picked team goes into the first free slot
            s.key(Session.SOFT_LEFT); // the other slots are filled from the division's teams
            s.key(Session.SOFT_LEFT);
            s.waitForScreen(2, 114);
            int slot = s.i("playerSlot");
            byte[] board = (byte[]) s.get("slotTeams");
            // Each of the 32 slots must hold a team, since a negative byte counts as empty, and
            // the pairwise loop over all 496 pairs rejects any team placed twice.
            for (int i = 0; i < 32; i++) {
                assertTrue("slot " + i + " filled", board[i] >= 0);
                for (int j = i + 1; j < 32; j++) {
                    assertTrue("each team once in the league", board[i] != board[j]);
                }
            }
            // 114 → fixtures 116 → kits 104 → tactics 105; back there forfeits the match (139, yes).
            s.key(Session.FIRE);
            s.waitForScreen(2, 116);
            // The second icon on the fixtures screen is taken as the opponent; its index is later
            // read as that team's row in the table.
            int opponent = ((int[]) s.get("iconIndices"))[1];
            s.key(Session.FIRE);
            s.waitForScreen(2, 104);
            s.key(Session.FIRE);
            s.waitForScreen(2, 105);
            s.key(Session.SOFT_RIGHT);
            s.waitForScreen(2, 139);
            s.key(Session.UP);
            s.key(Session.FIRE);
            s.waitForScreen(2, 115); // 106 → 122 (the other results) → 115
            s.key(Session.FIRE);
            s.waitForScreen(2, 114);
            assertEquals(1, s.i("currentRound"));
            byte[][] before = s.table();
            assertEquals("player's points", 0, before[slot][1]);
            assertEquals("player's losses", 1, before[slot][4]);
            // Bytes 5 and 6 hold the goal difference, high byte first: a 0–3 forfeit stores 0xFF,
            // 0xFD, which makes 65533, and the short cast turns that into -3.
            assertEquals("goal difference", -3, (short) ((before[slot][5] & 255) << 8 | before[slot][6] & 255));
            assertEquals("opponent's points", 3, before[opponent][1]);
            for (int i = 0; i < 32; i++) {
                assertEquals("every team played once", 1, before[i][2] + before[i][3] + before[i][4]);
            }
            // The first session is stopped here so that the new one reads the record stores it
            // wrote; the finally block then stops whichever session s holds.
            s.stop();

            s = Session.start();
            s.openCompetition(true);
            s.waitForScreen(2, 110);
            // A few frames let the menu place its cursor before cellY is read.
            s.frames(3);
            assertEquals("the cursor starts on Continue", 1, s.i("cellY"));
            s.key(Session.FIRE);
            s.waitForScreen(2, 114);
            assertEquals(1, s.i("currentRound"));
            assertEquals(slot, s.i("playerSlot"));
            assertArrayEquals(board, (byte[]) s.get("slotTeams"));
            byte[][] after = s.table();
            for (int i = 0; i < 32; i++) {
                assertArrayEquals("league table row " + i, before[i], after[i]);
            }
            // The next fixture comes from the rebuilt round-robin table.
            s.key(Session.FIRE);
            s.waitForScreen(2, 116);
            assertTrue("a new opponent", ((int[]) s.get("iconIndices"))[1] != opponent);
        } finally {
            s.stop();
        }
    }
}
