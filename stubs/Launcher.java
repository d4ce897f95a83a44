/**
 * Stand-in for the maker's launcher of the external module screen (states 132/133). It opens
 * KeyScreen with the title it is given.
 */
public final class Launcher {
    public static void start(String title) {
        KeyScreen.open(title);
    }

    public static void startDefault() {
        KeyScreen.open("");
    }
}
