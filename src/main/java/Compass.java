/*
 * Builds and draws a scene of segments aimed at entities. spawnSegment takes a target, a start
 * point and a heading, picks a shade band from the heading and a colour from the target's type,
 * and adds the segment to segments in mode 7. drawSegment draws targeted segments through
 * Segment.draw and the others as a line from the crosshair. resetScene clears the queue and
 * restores the ring, tilt and speed settings. spawnLine, tickLimit, updateScene and draw do
 * nothing here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scene that spawns segments on request, shaded by their heading.
 */
public final class Compass extends Scene {

	private int spread;
	private int colorIndex;

	public Compass() {
		segments = new Vector<>();
		crosshair = new Segment();

		resetScene();
	}

	@Override
	public final void resetScene() {
		segments.removeAllElements();
		rotation = 0;
		offsetY = -120;

		setupRing(20, 30, 3, 1, 0, 0);
		setupTilt(32, 16, 90);
		// spread is what getSpeed returns, and spawnSegment passes it with colorIndex to setSpeed
		// for every new segment.
		spread = 60;
		colorIndex = 3;

		setSprite(crosshair.target());
		crosshair.visible = true;
		ringCount = 1;
	}

	@Override
	public final void spawnLine() {
	}

	@Override
	protected final void tickLimit() {
	}

	@Override
	public final void updateScene() {
	}

	@Override
	public final void draw(Graphics g) {
	}

	public final void spawnSegment(Entity target, int x, int y, int heading, int th, int tc, Animation pal) {
		Segment seg = newSegment();
		advance();
		seg.setTarget(target);
		// A null pal falls back to the scene's own palette.
		if (pal == null) seg.setPalette(palette);
		else seg.setPalette(pal);
		// The open diagonal bands give shades 4 to 7 and the closed cardinal bands give 0 to 3, so
		// a band edge takes the cardinal shade. For example, heading 45 gives 4, 30 gives 3 and 90
		// gives 0. A heading outside 0 to 360, such as 385 or -10, falls back to tc.
		seg.setShade((heading > 30 && heading < 60) ? 4 :
			(heading > 120 && heading < 150) ? 5 :
			(heading > 210 && heading < 240) ? 6 :
			(heading > 300 && heading < 330) ? 7 :
			(heading >= 60 && heading <= 120) ? 0 :
			(heading >= 240 && heading <= 300) ? 1 :
			(heading >= 150 && heading <= 210) ? 2 :
			(heading >= 0 && heading <= 30) || (heading >= 330 && heading <= 360) ? 3 : tc, 1);
		seg.setColor(colorFor(seg), true);
		// With no palette at all, the first setEnd argument is 0. Otherwise it is th times 16, so
		// th 5 gives 80.
		if (pal == null && palette == null) {
            seg.setPosition(x, y);
            seg.setEnd(0, heading);
            seg.setTail(0, heading);
        } else {
            seg.setPosition(x, y);
            seg.setEnd(th << 4, heading);
            seg.setTail(0, heading);
        }
		seg.setStyle(0);
		seg.setSpeed(colorIndex, spread);
		seg.setMode(7);
		segments.addElement(seg);
	}

	@Override
	public final void drawSegment(Graphics g, Segment seg, int offX, int offY) {
		if (seg.mode() == 7) {
			return;
		}
		if (seg.target() != null) {
			seg.setColor(colorFor(seg), false);
			seg.draw(g, offX, offY, false, false);
			// The hit flag is cleared once it is seen, and a target of type 17 or 19 also hides
			// the segment.
			if (seg.hit) {
				seg.hit = false;
				if (seg.target().type == 17 || seg.target().type == 19)
					seg.visible = false;
			}
			return;
		}
		// Line mode: mode 6 scales the colour by the segment's age
		if (seg.mode() == 6)
			g.setColor(GraphicsUtil.scaleColor(seg.color, seg.ageFrac() * 100));
		else
			g.setColor(seg.color);
		g.drawLine(crosshair.x(), crosshair.y(), seg.x(), seg.y());
	}

	/**
	 * Types 6 and 12 give 6, types 17 to 19 give 18, and types 7 and 11 give 7. Any other type
	 * adds 18 to the segment's current colour, so colour 2 gives 20.
	 */
	private static int colorFor(Segment seg) {
		if (seg.target().type == 6) return 6;
		if (seg.target().type == 12) return 6;
		if (seg.target().type == 17) return 18;
		if (seg.target().type == 18) return 18;
		if (seg.target().type == 19) return 18;
		if (seg.target().type == 11) return 7;
		if (seg.target().type == 7) return 7;
		return 18 + seg.color;
	}

	@Override
	public final int getSpeed() { return spread; }
}
