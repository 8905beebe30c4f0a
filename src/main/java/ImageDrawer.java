import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws 16x16 icons from the sheets /i/<id>.png, each loaded once.
 */
public final class ImageDrawer
{
	private static Hashtable cache = new Hashtable();

	/**
	 * Draws cell frame (row-major, 16x16 cells) of sheet image with its top left at x, y. A sheet
	 * that fails to load draws nothing.
	 */
	public static void draw(Graphics g, int image, int x, int y, int frame) {
		Integer key = new Integer(image);
		Image img = (Image) cache.get(key);
		if (img == null) {
			if ((img = Game.loadImage("/i/" + image + ".png")) == null)
				return;
			cache.put(key, img);
		}
		int cols = img.getWidth() >> 4;
		DrawUtil.drawRegion(g, img, frame % cols << 4, frame / cols << 4, 16, 16, 0, x, y);
	}

	/** Drops every cached sheet. */
	public static void flush() {
		cache.clear();
	}
}
