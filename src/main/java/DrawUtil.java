import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Clip and region helpers shared by the screens.
 */
public final class DrawUtil
{
	/**
	 * Clips to the whole 240x320 screen, whatever translation the caller has set.
	 */
	public static void prepare(Graphics g) {
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
	}

	public static void prepare(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/**
	 * Draws a region with its top left at x, y. Transforms 0-3 are Sprite's: 0 none,
	 * 1 TRANS_MIRROR_ROT180 (vertical flip), 2 TRANS_MIRROR, 3 TRANS_ROT180.
	 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
