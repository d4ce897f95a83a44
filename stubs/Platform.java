/**
 * Stand-in for the maker's device probes that decide whether the main menu offers the two
 * portal items (36 and 47). Both answer yes, so the items the game offers are reachable.
 */
public final class Platform {
    public static boolean checkFeature() {
        return true;
    }

    public static boolean checkExtraFeature() {
        return true;
    }
}
