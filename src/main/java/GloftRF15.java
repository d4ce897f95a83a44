/*
 * Runs the MIDlet lifecycle. The first startApp builds one shared canvas, shows it, reads the
 * brand flag and runs the canvas on its own thread; destroyApp clears the display and drops the
 * canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRF15 extends MIDlet
{
    static GloftRF15 instance;
    
    private static GameCanvas gameCanvas;
    
    public GloftRF15() {
        instance = this;
    }
    
    public void startApp() {
        // A null canvas marks the first start, so a resume after pauseApp neither rebuilds it nor
        // starts a second thread.
        if (GloftRF15.gameCanvas == null) {
            GloftRF15.gameCanvas = new GameCanvas();
            e.a(this, GloftRF15.gameCanvas, 400, 240);
            Display.getDisplay(this).setCurrent(GloftRF15.gameCanvas);
            try {
                // getAppProperty returns null for an absent property, so trim throws and control
                // reaches the catch.
                GameCanvas.brandEnabled = GloftRF15.instance.getAppProperty("GL-BRAND").trim().equals("1");
            }
            catch (Exception ex) {
                // property missing: fall back to the default base URL
                if (GameCanvas.baseUrl == "") {
                    GameCanvas.baseUrl = "http://rf12.vendor.example/p/";
                }
            }
            new Thread(GloftRF15.gameCanvas).start();
        }
    }
    
    public void pauseApp() {
        this.notifyPaused();
    }
    
    public void destroyApp(final boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
        GloftRF15.gameCanvas = null;
    }
}
