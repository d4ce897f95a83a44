import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExhibitionTest {
    // From the main menu: two teams, their kits, the settings, tactics and lineup, a short match
    // to full time and its result; the result and the coins stay stored after a restart.
    @Test
    public void playsAnExhibitionMatchToItsStoredResult() throws Exception {
        Session s = Session.fresh();
        int home;
        int outcome;
        int coins;
        try {
            s.waitForScreen(2, 101);
            coins = s.i("gold");
            s.key(Session.FIRE);
            s.waitForScreen(2, 103);
            s.key(Session.FIRE);
            s.key(Session.RIGHT);
            s.key(Session.FIRE);
            s.waitForScreen(2, 104);
            s.key(Session.FIRE);
            s.waitForScreen(2, 102);
            s.key(Session.FIRE);
            s.waitForScreen(2, 105);
            s.key(Session.FIRE);
            s.waitForScreen(2, 51);
            s.key(Session.SOFT_LEFT);
            home = ((int[]) s.get("iconIndices"))[0];
            assertEquals(home != ((int[]) s.get("iconIndices"))[1], true);
            s.set("levelTimeLimit", new Integer(20000));
            play(s);
            int mine = s.goals("playerSeat");
            int theirs = s.goals("opponentSeat");
            outcome = mine > theirs ? 0 : mine == theirs ? 1 : 2;
            s.key(Session.FIRE);
            s.waitForScreen(2, 101);
        } finally {
            s.stop();
        }
        s = Session.start();
        try {
            s.waitForScreen(2, 101);
            assertEquals(coins + new int[] {200, 100, 50}[outcome], s.i("gold"));
            assertEquals(1, ((byte[]) s.get("rankCounters"))[3 * home + outcome]);
        } finally {
            s.stop();
        }
    }

    // Plays on as a player does, until the result screen after full time: skips the tutorial,
    // kicks off and takes the restarts, leaves the goal replays, starts the second half.
    static void play(Session s) throws Exception {
        s.waitFor("the match", new Session.Condition() {
            public boolean holds() throws Exception {
                int state = s.i("state");
                int screen = s.i("screenState");
                if (state == 2 && screen == 106 && s.i("matchPeriod") != 1) {
                    return true;
                }
                if (state == 4) {
                    s.key(s.i("gameMode") == 6 ? Session.SOFT_LEFT : Session.FIRE);
                } else if (state == 10 || state == 2 && screen == 106) {
                    s.key(Session.FIRE);
                } else if (state == 2 && screen == 50) {
                    s.key(Session.SOFT_RIGHT);
                } else {
                    s.frames(5);
                }
                return false;
            }
        }, 300000);
    }
}
