import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * MenuRenderer's dialogs as the game runs them: the level's start event through paint and keys,
 * then the rules they rest on (list wrap and scrolling, the toast's countdown and keys, the
 * message's close), drawNumber's modes and the glyph text loaded from the shipped files.
 */
public class DialogTest extends GameTest {
	@After
	public void restore() {
		Game.actionLatched = Game.menuLatched = false;
		Game.gemSlotOpen = 0;
	}

	/** The start event shows over the map, fire closes it once whole, and play resumes. */
	@Test
	public void startEventClosesOnFireAndPlayResumes() {
		Game.switchScene(0, 0);
		assertEquals(2, MenuRenderer.state);
		assertEquals(Game.EVENT_STATE, Game.currentScreen);
		Game.menuLatched = true;
		frames(60);
		assertEquals(2, MenuRenderer.state);
		key(-5);
		assertEquals(-1, MenuRenderer.state);
		assertFalse(Game.menuLatched);
		assertFalse(Game.pendingStart);
		frame();
		assertEquals(Game.mapState, Game.pendingState);
		assertEquals(Game.pendingState, Game.currentScreen);
	}

	/** The menu list wraps both ways and scrolls its four-row window; the shop list wraps and confirms. */
	@Test
	public void listsWrapAndScroll() {
		MenuRenderer.showScrollableList("t", new String[] { "a", "b", "c", "d", "e",
				"0123456789012345678901234567890123456789" }, 220, 0, false);
		key(-1);
		assertRow(5, 3);
		key(-2);
		assertRow(0, 0);
		for (int i = 0; i < 4; i++)
			key(-2);
		assertRow(4, 3);
		for (int i = 0; i < 3; i++)
			key(-1);
		assertRow(1, 0);
		ShopScreen.openShop();
		frame();
		assertEquals(4, MenuRenderer.state);
		key(-1);
		assertEquals(3, Game.ui.processInput());
		key(-2);
		assertEquals(0, Game.ui.processInput());
		key(-5);
		frame();
		assertEquals("selectAction opened the entry's panel", 6, MenuRenderer.state);
	}

	/** The selection, and its row in the window as painted (the one face filled white). */
	private static void assertRow(int selected, int row) {
		assertEquals(selected, Game.ui.processInput());
		Image img = Image.createImage(240, 320);
		Graphics gr = img.getGraphics();
		gr.setColor(0);
		gr.fillRect(0, 0, 240, 320);
		Game.ui.paintState(gr);
		// The long entry makes the rows 192 wide at x 24, so x 26 is inside each face, left of the text.
		int[] col = new int[320];
		img.getRGB(col, 0, 1, 26, 0, 1, 320);
		int top = 0;
		while ((col[top] & 0xffffff) != 0xffffff)
			top++;
		int shown = -1;
		for (int k = 0; k < 4; k++)
			if ((col[top + 28 * k + 12] & 0xffffff) == 0xffffff)
				shown = k;
		assertEquals(row, shown);
	}

	/** A toast of N frames shows N frames; fire closes it off the menu, F2 closes it and the menu on it. */
	@Test
	public void toastCountsDownAndTakesItsKeys() {
		MenuRenderer.showToast("t", 5);
		frames(5);
		assertEquals(0, MenuRenderer.state);
		frame();
		assertEquals(-1, MenuRenderer.state);
		MenuRenderer.showToast("t", 30);
		key(-7);
		assertEquals(0, MenuRenderer.state);
		key(-5);
		assertEquals(-1, MenuRenderer.state);
		Game.gemSlotOpen = 1;
		key(-6);
		for (int i = 0; i < 3; i++)
			key(-2);
		key(-5);
		assertEquals("the menu's gem entry shows a toast", 0, MenuRenderer.state);
		key(-5);
		assertEquals(0, MenuRenderer.state);
		key(-7);
		assertEquals(-1, MenuRenderer.state);
		assertEquals(Game.mapState, Game.currentScreen);
		assertFalse(GameScreen.menuOpen);
	}

	/** A message closes only once its text is whole; off the -300 path only the action latch is freed. */
	@Test
	public void messageClosesWhenWholeAndKeepsOtherLatches() {
		Game.lastResult = 0;
		Game.menuLatched = true;
		MenuRenderer.showIconMessage(null, "0123456789", -1);
		key(-5);
		assertEquals(2, MenuRenderer.state);
		frames(10);
		key(-5);
		assertEquals(-1, MenuRenderer.state);
		assertTrue(Game.menuLatched);
		assertTrue(Game.pendingStart);
	}

	/** Each mode covers the cells its comments give; the placeholder strips are one colour. */
	@Test
	public void drawNumberModesPlaceTheirCells() {
		// {mode, value, first x, last x} for 6-wide cells 5 apart drawn at x 120 (font 2).
		int[][] cases = { { 0, 427, 120, 135 }, { 1, 427, 105, 120 }, { 2, 427, 120, 140 }, { 3, 427, 100, 120 },
				{ 4, 427, 99, 120 }, { 5, 427, 120, 139 }, { 6, 11, 120, 125 }, { 7, 427, 111, 126 }, { 8, 427, 120, 140 } };
		for (int i = 0; i < cases.length; i++)
			assertArrayEquals("mode " + cases[i][0], new int[] { cases[i][2], cases[i][3] }, span(2, cases[i][0], cases[i][1]));
		assertNull("mode 6 draws only 10-12", span(2, 6, 427));
		assertArrayEquals(new int[] { 120, 137 }, span(3, 0, 7));
	}

	/** Empty wrapped text draws no line; insert puts the value at its position. */
	@Test
	public void wrappedEmptyTextAndInsert() {
		MenuRenderer.drawWrappedText(g, "", 4, 120, 160);
		assertArrayEquals(new short[] { 1, 9, 2, 3 }, GraphicsUtil.insert(new short[] { 1, 2, 3 }, 1, 9));
	}

	/** The first and last x drawn on the digits' second row, or null for none. */
	private static int[] span(int font, int mode, int value) {
		Image img = Image.createImage(240, 320);
		Graphics gr = img.getGraphics();
		gr.setColor(0x123456);
		gr.fillRect(0, 0, 240, 320);
		MenuRenderer.drawNumber(gr, value, 120, 100, font, mode);
		int[] row = new int[240];
		img.getRGB(row, 0, 240, 0, 101, 240, 1);
		int first = -1, last = -1;
		for (int x = 0; x < 240; x++)
			if (row[x] != row[0]) {
				if (first < 0)
					first = x;
				last = x;
			}
		return first < 0 ? null : new int[] { first, last };
	}

	/** Every text id the files draw has glyph codes inside /fd.hy's table, and draws. */
	@Test
	public void glyphTextLoadsFromShippedFiles() throws Exception {
		DataInputStream in = new DataInputStream("/fd.hy".getClass().getResourceAsStream("/fd.hy"));
		int glyphs = in.readShort();
		in.close();
		for (int id = 0; id < 40; id++) {
			short[] codes = Game.glyphCodes(id);
			assertTrue("text " + id, codes.length > 0);
			for (int i = 0; i < codes.length; i++)
				assertTrue("text " + id, codes[i] >= 0 && codes[i] < glyphs);
			Game.ui.drawTextRow(g, id, 120, 160, 0, 3);
		}
	}
}
