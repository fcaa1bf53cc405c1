import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the GameCanvas full screen and sets its loop going.
 */
public final class RaceMIDlet extends MIDlet {
    public Display display;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
        if (canvas != null)
            canvas.running = false;
        MusicPlayer.stopPlayback();
    }

    /** Ends the MIDlet, as Exit in the main menu asks. */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
