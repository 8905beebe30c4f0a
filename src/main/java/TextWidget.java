import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of wrapped text with inline codes: `cRRGGBB a colour, `s plus a letter a size (S small,
 * L large, others medium), `d the defaults again, \n a new line. Lines break per character at the
 * width. setText lays the text out once into runs; each draw() reveals a few more characters,
 * so dialogs that never call update() show their text too.
 */
public final class TextWidget
{
	/** The default font, Font.getFont(0, 0, 8): system face, plain, small. */
	private static final Font SMALL = Font.getFont(0, 0, 8);

	/** Widest laid-out line (at most the width given) and the total height with the label row. */
	public int width;

	public int height;

	private int maxWidth;

	private int maxHeight;

	private int textColor;

	private int accentColor;

	private int lineGap;

	private String label;

	private int style;

	/** Each run is {String text, Font font, int[] {x, y, colour}}. */
	private Vector runs = new Vector();

	private int total;

	private int shown;

	/**
	 * The outline colour is not drawn. maxHeight only places the style 1 marker.
	 */
	public TextWidget(int align, int maxWidth, int maxHeight, int textColor, int outlineColor, int accentColor, int lineGap) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.textColor = textColor & 0xFFFFFF;
		this.accentColor = accentColor;
		this.lineGap = lineGap;
	}

	public TextWidget(int align, int maxWidth, int maxHeight, int textColor, int outlineColor, int accentColor, int lineGap, int padding) {
		this(align, maxWidth, maxHeight, textColor, outlineColor, accentColor, lineGap);
	}

	public void setText(String text, boolean b) {
		runs.removeAllElements();
		width = total = shown = 0;
		Font font = SMALL;
		int color = textColor, x = 0, runX = 0, y = 0, lineHeight = 0;
		StringBuffer run = new StringBuffer();
		int n = text.length();
		// One pass more than the text closes the last run and line.
		for (int i = 0; i <= n; i++) {
			char c = i < n ? text.charAt(i) : '\n';
			boolean code = c == '`' && i + 1 < n;
			if (code || c == '\n' || x + font.charWidth(c) > maxWidth && x > 0) {
				if (run.length() > 0) {
					runs.addElement(new Object[] { run.toString(), font, new int[] { runX, y, color } });
					total += run.length();
					run.setLength(0);
				}
				// A new line, unless this is the end of a text whose last line is empty.
				if (!code && (i < n || lineHeight > 0)) {
					width = Math.max(width, x);
					y += (lineHeight > 0 ? lineHeight : font.getHeight()) + lineGap;
					x = lineHeight = 0;
				}
				runX = x;
			}
			if (code) {
				c = text.charAt(++i);
				if (c == 'c') {
					color = Integer.parseInt(text.substring(i + 1, i + 7), 16);
					i += 6;
				} else if (c == 's') {
					c = text.charAt(++i);
					font = Font.getFont(0, 0, c == 'S' ? Font.SIZE_SMALL : c == 'L' ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
				} else {
					color = textColor;
					font = SMALL;
				}
			} else if (c != '\n') {
				run.append(c);
				x += font.charWidth(c);
				lineHeight = Math.max(lineHeight, font.getHeight());
			}
		}
		width = Math.min(width, maxWidth);
		height = y + (label != null ? SMALL.getHeight() : 0);
	}

	/** A button label drawn centred under the text; set it before the text. */
	public void setLabel(String label, boolean b) {
		this.label = label;
	}

	/** On (the default) the text appears a few characters a frame; off shows it whole. */
	public void setAnimated(boolean on) {
		shown = on ? 0 : total;
	}

	/** Style 1 adds a marker at the bottom right once the text is whole. */
	public void setStyle(int style) {
		this.style = style;
	}

	/** True once the text is whole and fire or the left soft key is pressed. */
	public boolean update() {
		return shown >= total && (Game.keyPressed(65568) || Game.keyPressed(131072));
	}

	public void draw(Graphics g, int x, int y) {
		if (shown < total)
			shown += 2;
		int left = shown;
		for (int i = 0; i < runs.size() && left > 0; i++) {
			Object[] run = (Object[]) runs.elementAt(i);
			String text = (String) run[0];
			int[] at = (int[]) run[2];
			if (text.length() > left)
				text = text.substring(0, left);
			left -= text.length();
			g.setFont((Font) run[1]);
			g.setColor(at[2]);
			g.drawString(text, x + at[0], y + at[1], Graphics.TOP | Graphics.LEFT);
		}
		if (label != null) {
			g.setFont(SMALL);
			g.setColor(accentColor & 0xFFFFFF);
			g.drawString(label, x + (width >> 1), y + height - SMALL.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		if (style == 1 && shown >= total) {
			// A small downward triangle in the bottom right corner of the given area.
			x += maxWidth;
			y += maxHeight;
			g.setColor(accentColor & 0xFFFFFF);
			g.fillTriangle(x - 8, y - 5, x, y - 5, x - 4, y);
		}
	}
}
