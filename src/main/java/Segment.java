import javax.microedition.lcdui.Graphics;

/**
 * A line from a position along a heading (degrees, counter-clockwise, y up): its tail and its
 * end (the head) lie at two radii that grow by the speed every update. With an arm size it is
 * drawn as a crosshair instead.
 */
public final class Segment {

	/** Palette index. */
	public int color;
	public boolean hit;
	public boolean visible = true;
	private int posX, posY, heading, end, tail, speed, life, age, mode, shade, size, gap;
	private Entity target;

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setEnd(int r, int heading) {
		end = r;
		this.heading = heading;
	}

	public void setTail(int r, int heading) {
		tail = r;
		this.heading = heading;
	}

	/**
	 * Life is in ticks; 0 never runs out.
	 */
	public void setSpeed(int speed, int life) {
		this.speed = speed;
		this.life = life;
	}

	public int mode() { return mode; }

	public void setMode(int mode) { this.mode = mode; }

	/** b is not used. */
	public void setColor(int c, boolean b) { color = c; }

	/** The RGB the segment is drawn in; n is not used. */
	public void setShade(int shade, int n) { this.shade = shade; }

	/** Segments are drawn in their shade, so the palette is not kept. */
	public void setPalette(Animation palette) {}

	/** Lines are always solid, so the style is not kept. */
	public void setStyle(int style) {}

	public void setTarget(Entity target) { this.target = target; }

	public Entity target() { return target; }

	/** True while the segment has a target to follow. */
	public boolean isLocked() { return target != null; }

	/** Arm length of a crosshair, scaled by the scene size in percent. */
	public void setSize(int len, int sceneSize) { size = len * sceneSize / 100; }

	/** Gap at the crosshair's centre, scaled like the arms. */
	public void setGap(int gap, int sceneSize) { this.gap = gap * sceneSize / 100; }

	/**
	 * Grows both radii by the speed and ages one tick; false once the life has run out.
	 */
	boolean update() {
		end += speed;
		tail += speed;
		age++;
		return life == 0 || age < life;
	}

	/** 2 when new down to 0 at the end of the life (0 when endless); times 100 is an alpha. */
	public int ageFrac() { return life == 0 ? 0 : (life - age) * 2 / life; }

	public int x() { return posX + end * GraphicsUtil.cosPercent(heading) / 100; }

	public int y() { return posY - end * GraphicsUtil.sinPercent(heading) / 100; }

	/**
	 * Draws at the world position minus the offsets, in the shade colour; a and b are not used.
	 */
	public void draw(Graphics g, int offX, int offY, boolean a, boolean b) {
		if (!visible)
			return;
		int hx = x() - offX;
		int hy = y() - offY;
		g.setColor(shade);
		if (size > 0) {
			// Four arms from the gap out to the arm length
			g.drawLine(hx - size, hy, hx - gap, hy);
			g.drawLine(hx + gap, hy, hx + size, hy);
			g.drawLine(hx, hy - size, hx, hy - gap);
			g.drawLine(hx, hy + gap, hx, hy + size);
		} else {
			g.drawLine(posX + tail * GraphicsUtil.cosPercent(heading) / 100 - offX,
					posY - tail * GraphicsUtil.sinPercent(heading) / 100 - offY, hx, hy);
		}
	}
}
