import javax.microedition.midlet.MIDlet;

/** The tests' own MIDlet: the emulator starts it, and the tests build and drive the game. */
public final class TestMIDlet extends MIDlet {
	static volatile TestMIDlet started;

	protected void startApp() {
		started = this;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
