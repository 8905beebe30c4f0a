import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation of /an.hy: a sheet of equal cells and, per action, its frames as (cell, ticks).
 */
public final class Animation
{
	/** Every animation, indexed by MapObject.animId. */
	public static Animation[] all = null;

	private Image sheet;

	private int cellWidth;

	private int cellHeight;

	/** Per action, frame i's cell at [2i] and its duration at [2i + 1]. */
	private short[][] frames;

	/**
	 * Reads /an.hy into all. Sheets of equal id are loaded once; any exception ends loading.
	 */
	public static void loadAll() {
		try {
			DataInputStream stream = new DataInputStream("/an.hy".getClass().getResourceAsStream("/an.hy"));
			Hashtable sheets = new Hashtable();
			all = new Animation[Game.readShort(stream)];
			for (int i = 0; i < all.length; i++) {
				Animation anim = all[i] = new Animation();
				Integer id = new Integer(Game.readShort(stream));
				if ((anim.sheet = (Image) sheets.get(id)) == null
						&& (anim.sheet = Game.loadImage("/a/" + id + ".png")) != null)
					sheets.put(id, anim.sheet);
				anim.cellWidth = Game.readShort(stream);
				anim.cellHeight = Game.readShort(stream);
				anim.frames = new short[Game.readShort(stream)][];
				for (int a = 0; a < anim.frames.length; a++) {
					short[] list = anim.frames[a] = new short[Game.readShort(stream) << 1];
					for (int f = 0; f < list.length; f++)
						list[f] = Game.readShort(stream);
				}
			}
			stream.close();
		} catch (Exception e) {
		}
	}

	/** The value at i of an action's frame list, 0 when out of range. */
	private int at(int action, int i) {
		return action < frames.length && i < frames[action].length ? frames[action][i] : 0;
	}

	public int getFrameId(int action, int frame) {
		return at(action, frame << 1);
	}

	public int getFrameDuration(int action, int frame) {
		return at(action, (frame << 1) + 1);
	}

	public int getFrameCount(int action) {
		return action < frames.length ? frames[action].length >> 1 : 0;
	}

	/**
	 * Draws cell frameId (row-major) with its bottom centre at x, y, mirrored by the Sprite
	 * transforms. The clip is left as it is; b, mode, tint and b2 change nothing.
	 */
	public void draw(boolean b, int mode, Graphics g, int x, int y, boolean mirrorX, boolean mirrorY, int frameId, int tint, boolean b2) {
		if (sheet == null)
			return;
		int cols = sheet.getWidth() / cellWidth;
		// 2 TRANS_MIRROR, 1 TRANS_MIRROR_ROT180 (vertical flip), 3 TRANS_ROT180 (both)
		int transform = (mirrorX ? 2 : 0) | (mirrorY ? 1 : 0);
		g.drawRegion(sheet, frameId % cols * cellWidth, frameId / cols * cellHeight, cellWidth, cellHeight,
				transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
