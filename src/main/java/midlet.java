/*
 * Runs the MIDlet lifecycle around one GameCanvas: the first startApp builds and starts it, later
 * startApp and pauseApp calls stop or restart its ticks depending on y, and destroyApp or an EXIT
 * command releases it. Both fields are null before the first start and after destruction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet
        implements CommandListener {

    private Display display;
    private GameCanvas gameField;
    protected final String midletVersion = getAppProperty("MIDlet-Version");
    /**
     * The leading "" forces string concatenation, so properties "120" and "45" give "120.45", and
     * a missing property shows as "null".
     */
    protected final String sourceVersion = "" + getAppProperty("SVN-Source-Version") + "." + getAppProperty("SVN-Scripts-Version");

    public void startApp() {
        // A null gameField marks the first start; later calls are resumes after pauseApp.
        if(gameField == null){
            display = Display.getDisplay(this);
            gameField = new GameCanvas(display, this);
            gameField.start();
        } else {

            // resuming: LOADING and PLAY are left as they were
            if(gameField.y != GameCanvas.LOADING && gameField.y != GameCanvas.PLAY){
                if(gameField.ticker != null) gameField.ticker.stopTicks();
                // Both the ticker and the canvas are stopped before startTicks(-1), so the restart
                // begins from stopped ticks.
                gameField.stopTicks();

                gameField.startTicks(-1);
            }
        }
        display.setCurrent(gameField);
    }

    public void pauseApp() {
        if(gameField.y == GameCanvas.LOADING || gameField.y == GameCanvas.PLAY)
            gameField.paused = 1;
        if(gameField.ticker != null)
        {
            if(gameField.ticker.isTicking()) {
                gameField.ticker.stopTicks();
                gameField.stopTicks();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        // A MIDlet destroyed while paused before its first startApp has no game yet.
        if(gameField != null){
            gameField.cleanUp(true);
            gameField.stop();
        }
        
        display = null;
        gameField = null;
        Runtime.getRuntime().gc();
        System.gc();
        notifyDestroyed();
    }
    public void commandAction(Command command, Displayable disp) {
        if (command.getCommandType() == Command.EXIT) {
            // EXIT runs the same cleanup as a platform-driven destroy, with unconditional set.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
