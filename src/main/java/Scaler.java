/**
 * Lengths given for a 240-wide screen, scaled to the canvas width.
 */
public final class Scaler {
	public static int scale(int v) {
		return v * Game.instance().canvas.getWidth() / 240;
	}
}
