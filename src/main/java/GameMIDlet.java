import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game once, shows its canvas and starts its thread.
 */
public final class GameMIDlet extends MIDlet {
	private Game game;

	protected void startApp() {
		if (game == null)
			game = new Game(this);
		Display.getDisplay(this).setCurrent(game.canvas);
		game.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
