import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the scenes in ObjectRing: a list of moving segments and a crosshair. Segments are
 * kept in world coordinates; paint takes the camera offsets.
 */
public abstract class Scene {

	protected Vector<Segment> segments;
	protected Segment crosshair;
	protected int rotation, offsetY, color, range, size, spawnState, ringCount;
	protected Animation palette;
	private int ticks;

	/**
	 * Step is not kept: every spawn adds one segment.
	 */
	protected final void setupRing(int range, int size, int ringCount, int step, int color, int spawnState) {
		this.range = range;
		this.size = size;
		this.ringCount = ringCount;
		this.color = color;
		this.spawnState = spawnState;
	}

	/**
	 * Places the crosshair at x, y with the given heading.
	 */
	protected final void setupTilt(int x, int y, int angle) {
		crosshair.setPosition(x, y);
		crosshair.setEnd(0, angle);
	}

	/**
	 * The crosshair follows e from the next update on; null leaves it where it is.
	 */
	public final void setSprite(Entity e) { crosshair.setTarget(e); }

	protected final Segment newSegment() { return new Segment(); }

	/** Marks a spawn; nothing keeps count. */
	protected final void advance() {}

	public abstract void resetScene();

	public abstract void spawnLine();

	public abstract void updateScene();

	/** Draws in world coordinates (paint has translated g by the camera). */
	public abstract void draw(Graphics g);

	public abstract void drawSegment(Graphics g, Segment seg, int offX, int offY);

	/** Ticks between two spawnLine calls. */
	public abstract int getSpeed();

	public final void update() {
		Entity e = crosshair.target();
		if (e != null)
			crosshair.setPosition(e.getX(), e.getY());
		MapObject h = Game.hero == null ? null : Game.hero.getMapObject();
		for (int i = segments.size() - 1; i >= 0; i--) {
			Segment seg = segments.elementAt(i);
			boolean alive = seg.update();
			// A segment with a target whose head enters the hero's box hits once and leaves.
			if (h != null && seg.target() != null && seg.x() >= h.x + h.left && seg.x() <= h.x + h.right
					&& seg.y() >= h.y + h.top && seg.y() <= h.y + h.bottom) {
				seg.hit = true;
				Game.hero.hit(((Actor) seg.target()).damage);
			}
			if (!alive || seg.hit)
				segments.removeElementAt(i);
		}
		updateScene();
		tickLimit();
		if (++ticks >= getSpeed()) {
			ticks = 0;
			spawnLine();
		}
	}

	/**
	 * Keeps at most ringCount segments, dropping the oldest.
	 */
	protected void tickLimit() {
		while (segments.size() > ringCount)
			segments.removeElementAt(0);
	}

	/**
	 * Each segment through drawSegment with the camera offsets, then draw(g) with g translated by
	 * them, so the crosshair's world position lands on screen.
	 */
	public final void paint(Graphics g, int offX, int offY) {
		for (int i = 0; i < segments.size(); i++)
			drawSegment(g, segments.elementAt(i), offX, offY);
		g.translate(-offX, -offY);
		draw(g);
		g.translate(offX, offY);
	}
}
