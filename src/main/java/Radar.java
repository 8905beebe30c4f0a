/*
 * Sets up a crosshair scene whose segments start at the crosshair at random headings. resetScene
 * clears the queue, passes Game.random(8, 12) to setupRing and styles the crosshair. spawnLine
 * adds one segment per call, using the heading from Game.random(0, 360), speed sweep and mode 2.
 * draw renders only the crosshair, while drawSegment renders only segments that have a target.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Radar scene: segments are spawned from the crosshair in random directions.
 */
public final class Radar extends Scene {

	private int sweep;
	private int sweepStep;

	public Radar() {
		segments = new Vector<>();
		crosshair = new Segment();

		resetScene();
	}

	@Override
	public final int getSpeed() { return sweep; }

	@Override
	public final void resetScene() {
		segments.removeAllElements();
		rotation = 0;
		offsetY = -120;

		setupRing(0, 45, Game.random(8, 12), 1, 0, 2);
		setupTilt(0, 0, 90);
		// sweep is what getSpeed returns and the speed given to each new segment.
		sweep = 10;
		sweepStep = 0;

		setSprite(crosshair.target());
		crosshair.visible = true;
		crosshair.setSize(96, size);
		crosshair.setGap(4, size);
		crosshair.setStyle(0);
		crosshair.setShade(0x00FF00, 4);
		crosshair.setColor(color, true);
	}

	@Override
	public final void updateScene() {
	}

	@Override
	protected final void tickLimit() {
		// The base limit tick is skipped while there is no crosshair or while it is locked.
		if (crosshair == null || crosshair.isLocked())
			return;
		super.tickLimit();
	}

	@Override
	public final void spawnLine() {
		Segment seg = newSegment();
		advance();
		int r = Game.random(0, 360);
		Game.random(-range, range);
		// Every segment starts at the crosshair's current position.
		int sx = crosshair.x();
		int sy = crosshair.y();
		spawnState = 5;
		seg.setPalette(palette);
		seg.setShade(0xFF0000, 1);
		seg.setColor(color, true);
		seg.setPosition(sx, sy);
		seg.setEnd(0, r);
		seg.setTail(0, r);
		seg.setStyle(0);
		seg.setSpeed(0, sweep);
		seg.setMode(2);
		segments.addElement(seg);
	}

	@Override
	public final void draw(Graphics g) {
		DrawUtil.prepare(g);
		crosshair.draw(g, 0, 0, false, false);
		DrawUtil.prepare(g);
	}

	// Only segments with a target are drawn
	@Override
	public final void drawSegment(Graphics g, Segment seg, int offX, int offY) {
		if (seg.target() == null)
			return;
		DrawUtil.prepare(g);
		seg.setColor(color, false);
		seg.draw(g, offX, offY, false, false);
	}
}
