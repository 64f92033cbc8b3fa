import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point; the game canvas is created with the field initialisers, so it exists before
 * the constructor makes it the current display.
 */
public class TheMain extends MIDlet implements CommandListener  {
    private Display display = null;
    private GameView canvas = new GameView(this);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    public TheMain() {

        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void startApp() throws MIDletStateChangeException {
    }

    public void pauseApp() {
    	// Invoke the Canvas Element Game Pause Logic; a game the player has paused stays paused
        if (!canvas.game.paused) canvas.game.togglePause();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Stop the Canvas Game Display Elements
    	display.setCurrent(null);
    	// The display is released before the canvas is stopped, so nothing is shown while the game
    	// loop ends.
    	canvas.stop();
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Ends the MIDlet without going through destroyApp, so the canvas is stopped here first.
     */
    public void exit() {
    	canvas.stop();
    	notifyDestroyed();
    }
}
