import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the maker's start-up helper that fits the canvas to a device's display. The
 * emulator's screen already is the game's 176x220, so it only keeps what it was given.
 */
public final class e {
    static MIDlet midlet;
    static Canvas canvas;
    static int width;
    static int height;

    public static void a(MIDlet m, Canvas c, int w, int h) {
        midlet = m;
        canvas = c;
        width = w;
        height = h;
    }
}
