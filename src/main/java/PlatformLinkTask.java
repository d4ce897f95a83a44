import javax.microedition.midlet.MIDlet;

final class PlatformLinkTask implements Runnable {

    public final void run() {
        ((MIDlet) GloftRF15.instance).notifyDestroyed();
        // Any failure of the platform request is ignored; run simply returns.
        try {
            ((MIDlet) GloftRF15.instance).platformRequest(GameCanvas.downloadUrl);
            return;
        } catch (Exception ignored) {
            return;
        }
    }
}
