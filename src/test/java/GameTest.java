import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;

/**
 * Base of the tests: starts the emulator's device once, builds the real Game on the tests'
 * MIDlet and drives its ticks, paints and keys the way its thread and canvas do.
 */
public abstract class GameTest {
	static Game game;

	static final Graphics g = boot();

	private static Graphics boot() {
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "TestMIDlet" });
		while (TestMIDlet.started == null)
			Thread.yield();
		game = new Game(TestMIDlet.started);
		return Image.createImage(240, 320).getGraphics();
	}

	/** Each test starts on level 0 with a new hero, past the logos and the start event. */
	@Before
	public void newGame() {
		ShopScreen.showing = false;
		MenuRenderer.reset();
		Game.resetInput();
		Game.levelLocked = true;
		Game.loadGame();
		MenuRenderer.reset();
		Game.setState(Game.mapState);
	}

	/** One tick of the game's thread, then a paint of its canvas. */
	static void frame() {
		Game.currentTime = System.currentTimeMillis();
		Game.tick();
		game.paint(g);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** A key press and release on the canvas, with a frame between. */
	static void key(int code) {
		Game.View view = (Game.View) game.canvas;
		view.keyPressed(code);
		frame();
		view.keyReleased(code);
	}
}
