import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the maker's external module screen. It shows the title it was opened with and
 * the last key code it got; code 26 (back) leaves it.
 */
public final class KeyScreen {
    static String title = "";
    static int lastKey;

    static void open(String t) {
        title = t;
        lastKey = 0;
    }

    public static boolean handleKey(int code) {
        if (code != 0) {
            lastKey = code;
        }
        return code == 26;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(title, 88, 90, Graphics.TOP | Graphics.HCENTER);
        g.drawString("key " + lastKey, 88, 110, Graphics.TOP | Graphics.HCENTER);
    }
}
