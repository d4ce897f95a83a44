final class PlatformLinkTask implements Runnable {

    public final void run() {
        // Any failure of the platform request is ignored; the MIDlet ends after it either way.
        try {
            GloftRF15.instance.platformRequest(GameCanvas.downloadUrl);
        } catch (Exception ignored) {
        }
        GloftRF15.instance.notifyDestroyed();
    }
}
