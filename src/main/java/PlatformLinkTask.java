import javax.microedition.midlet.MIDlet;

final class PlatformLinkTask implements Runnable {

    public final void run() {
        // Any failure of the platform request is ignored; the MIDlet ends after it either way.
        try {
            ((MIDlet) GloftRF15.instance).platformRequest(GameCanvas.downloadUrl);
        } catch (Exception ignored) {
        }
        ((MIDlet) GloftRF15.instance).notifyDestroyed();
    }
}
