/*
 * Tests for the map, driven through GameTest's frame and key helpers the way the game's thread and
 * canvas drive it. Each test starts from level 0 as newGame loads it. The tests move the hero by
 * key presses or by setting its position, and check the results in the shared static state of
 * MapObject, Level and Game. The helpers here hold keys across frames, close the start event, and
 * place the hero on an object so that fire acts on it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The map (issue 5): a level loads from /sc.hy with its start event, its objects are read,
 * culled, animated and drawn in y order around the hero, arrows walk the hero with the view
 * following, the portal switches levels behind the level lock, and the save point saves the
 * game that loading resumes.
 */
public class MapTest extends GameTest {
	@After
	public void restore() {
		// objectsAreRead… sets this quest state to -1 to close the quest; putting it back keeps
		// later tests' item visibility unaffected.
		Quest.states[0] = 0;
	}

	/** Fire closes the start event once its text is whole; the next tick returns to the map. */
	static void dismissEvent() {
		// Eight frames let the event's text finish before fire (-5) is pressed.
		frames(8);
		key(-5);
		frame();
	}

	static void standOn(int index) {
		MapObject o = MapObject.objects[index];
		// Fire (-5) acts on the object under the hero, so tests stand on the portal or save point
		// before pressing it.
		Game.hero.setPosition(o.x, o.y);
	}

	/**
	 * Unlike key(), the press lasts n frames, so the hero walks on each of them.
	 */
	static void hold(int code, int n) {
		Game.View view = (Game.View) game.canvas;
		view.keyPressed(code);
		frames(n);
		view.keyReleased(code);
	}

	@Test
	public void levelShowsAroundTheWalkingHeroInYOrder() {
		Game.switchScene(0, 0);
		assertEquals(Game.EVENT_STATE, Game.currentScreen);
		MapObject hero = Game.hero.getMapObject(), door = MapObject.objects[Level.doorIndex];
		MapObject portal = MapObject.objects[Level.portalIndex];
		assertEquals(door.x, hero.x);
		assertEquals(door.y, hero.y);
		// -4 is right; the event screen swallows it.
		key(-4);
		assertEquals("no walking while the event shows", door.x, hero.x);
		dismissEvent();
		assertEquals(Game.mapState, Game.currentScreen);
		assertFalse("the portal lies right of the view", portal.isVisible());
		boolean f0 = false, f1 = false;
		// Four frames are enough to see the door show both frame 0 and frame 1.
		for (int i = 0; i < 4; i++) {
			frame();
			f0 |= door.frameId == 0;
			f1 |= door.frameId == 1;
		}
		assertTrue("the door animates", f0 && f1);

		hold(-4, 12);
		// Twelve frames gave 48 px, so the hero walks 4 px per frame; the six frames down below
		// give 24 px the same way.
		assertEquals(door.x + 48, hero.x);
		assertTrue("the view followed the hero", portal.isVisible());
		Image img = Image.createImage(240, 320);
		game.paint(img.getGraphics());
		int[] rgb = new int[1];
		// x 120 is the middle of the 240-wide view; the mask drops the alpha byte before
		// comparing.
		img.getRGB(rgb, 0, 1, 120, 185, 1, 1);
		assertEquals("the hero is drawn at the view's centre", 0x3050ff, rgb[0] & 0xffffff);

		// The checks after walking read this same array, so they only pass if the game re-sorts it
		// in place.
		MapObject[] order = MapObject.orderedObjects;
		assertTrue(indexOf(order, hero) < indexOf(order, portal));
		hold(-2, 6);
		assertEquals(door.y + 24, hero.y);
		for (int i = 1; i < order.length; i++)
			assertTrue("sorted by y", order[i - 1].y <= order[i].y);
		// Walking down gave the hero a larger y than the portal, so it sorts, and draws, after it.
		assertTrue("the hero passed in front of the portal", indexOf(order, hero) > indexOf(order, portal));
	}

	static int indexOf(MapObject[] a, MapObject o) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == o)
				return i;
		// The match is by identity, and -1 means the object is absent.
		return -1;
	}

	@Test
	public void objectsAreReadWithPlayerSlotActiveListStartEventAndItemVisibility() {
		// Level 0 as the new game loaded it: 11 stored objects and the player slot.
		assertEquals(11 + Level.extraObjectCount, MapObject.count);
		assertEquals(MapObject.count, Level.drawCount);
		// The player slot follows the 11 stored objects.
		MapObject slot = MapObject.objects[11];
		assertSame(slot, Game.hero.getMapObject());
		assertTrue(slot.hidden && slot.skipSelfDraw);
		assertEquals(Profile.current().typeId, slot.typeId);
		assertEquals("every stored object is active, the player slot never", 11, MapObject.activeIndices.length);
		for (int i = 0; i < 11; i++)
			assertEquals(i, MapObject.activeIndices[i]);
		assertEquals(5, Level.doorIndex);
		assertEquals(6, Level.portalIndex);
		assertEquals(7, Level.savePointIndex);
		assertEquals(2, MapObject.objects[1].status);
		assertEquals(0, Game.startEventId);
		assertFalse(Game.hasStartEvent);

		// 40: shown by an item, hidden by a closed quest; 6: toggled by an item.
		MapObject byItem = MapObject.objects[9], toggled = MapObject.objects[10];
		assertTrue(byItem.hidden);
		assertFalse(toggled.hidden);
		// These are the items that show object 9 and toggle object 10; clear() then empties the
		// level so switchScene rereads it against the bag.
		Game.hero.addItem(2, 7, 1);
		Game.hero.addItem(4, 9, 1);
		MapObject.clear();
		assertEquals("no save point until a level names one", -1, Level.savePointIndex);
		Game.switchScene(0, 0);
		assertFalse(MapObject.objects[9].hidden);
		assertTrue(MapObject.objects[10].hidden);
		// Closing the quest hides object 9 again even with its item held.
		Quest.states[0] = -1;
		Game.switchScene(0, 0);
		assertTrue(MapObject.objects[9].hidden);

		// Level 2 has no start event; level 1 starts event 1.
		Game.levelLocked = false;
		Game.setState(Game.mapState);
		Game.switchScene(0, 2);
		assertEquals(4 + Level.extraObjectCount, MapObject.count);
		assertEquals(Game.mapState, Game.currentScreen);
		Game.switchScene(0, 1);
		assertEquals(10 + Level.extraObjectCount, MapObject.count);
		assertEquals(1, Game.startEventId);
		assertEquals(Game.EVENT_STATE, Game.currentScreen);
		assertEquals(-300, Game.lastResult);
		assertEquals(2, MenuRenderer.state);
	}

	@Test
	public void cullingKeepsObjectsOverlappingTheView() {
		// Worked bounds for the 240x320 view: camera x 56 puts the door's right edge at 40+16=56,
		// still touching the view, but 57 does not; x -216 leaves the view ending at 24, the
		// door's left edge; y -88 puts the view's bottom at 232, the door's top at 280-48.
		// Touching edges count as visible, so the even rows are visible and the odd ones are not.
		MapObject door = MapObject.objects[Level.doorIndex]; // 40, 280; box -16..16, -48..0
		int[][] cams = { { 56, 0 }, { 57, 0 }, { -216, 0 }, { -217, 0 }, { 0, 280 }, { 0, 281 }, { 0, -88 }, { 0, -89 } };
		for (int i = 0; i < cams.length; i++) {
			door.updateVisibility(cams[i][0], cams[i][1]);
			assertEquals("camera " + i, i % 2 == 0, door.isVisible());
		}
		// A hidden object is culled even inside the view.
		door.hidden = true;
		door.updateVisibility(0, 200);
		assertFalse(door.isVisible());
		MapObject hero = Game.hero.getMapObject();
		hero.updateVisibility(hero.x - 120, hero.y - 200);
		assertTrue("the hidden player slot still draws the hero", hero.isVisible());
	}

	@Test
	public void animationLifetimesHideObjects() {
		MapObject o = MapObject.objects[Level.savePointIndex]; // two frames of two ticks
		// Four ticks make one play-through here, so the fourth animate ends it.
		o.setAction(0, true);
		o.lifeTime = -2;
		for (int i = 0; i < 3; i++)
			o.animate();
		assertFalse(o.hidden);
		o.animate();
		assertTrue("hidden after one play-through", o.hidden);
		assertEquals(-1, o.lifeTime);

		o = MapObject.objects[Level.doorIndex];
		o.setAction(0, true);
		// At 1050, 50 ms have passed, which does not exceed the lifetime of 50; at 1051 it is
		// exceeded.
		o.startTime = 1000;
		o.lifeTime = 50;
		Game.currentTime = 1050;
		o.animate();
		o.animate();
		assertFalse("not yet exceeded", o.hidden);
		Game.currentTime = 1051;
		o.animate();
		assertFalse("checked only when a frame advances", o.hidden);
		o.animate();
		assertTrue(o.hidden);
		assertFalse(o.loop);
	}

	@Test
	public void portalLoadsTheNextLevelBehindTheLock() {
		standOn(Level.portalIndex);
		key(-5);
		assertEquals(1, Game.sceneIndex);
		dismissEvent();
		standOn(Level.portalIndex);
		key(-5);
		// On level 1 the lock turns fire on the portal into the unlock offer, and -7 refuses it.
		assertTrue("the unlock offer", ShopScreen.showing);
		assertEquals(1, Game.sceneIndex);
		key(-7);
		assertFalse(ShopScreen.showing);
		assertEquals(1, Game.sceneIndex);
		assertEquals(Game.mapState, Game.currentScreen);

		Game.levelLocked = false;
		frame();
		standOn(Level.portalIndex);
		key(-5);
		assertFalse(ShopScreen.showing);
		assertEquals(2, Game.sceneIndex);
		assertEquals(4 + Level.extraObjectCount, MapObject.count);
	}

	@Test
	public void savePointSavesAndLoadingResumesThere() throws Exception {
		Game.switchScene(0, 1);
		dismissEvent();
		MapObject save = MapObject.objects[Level.savePointIndex];
		standOn(Level.savePointIndex);
		Game.hero.money = 777;
		Game.hero.level = 3;
		try {
			key(-5);
			assertEquals("the toast", 0, MenuRenderer.state);
			Game.loadGame();
			assertEquals(1, Game.sceneIndex);
			assertEquals(save.x, Game.hero.getX());
			assertEquals(save.y, Game.hero.getY());
			assertEquals(777, Game.hero.money);
			assertEquals(3, Game.hero.level);
			assertTrue(Game.isRunning());
		} finally {
			// Deleting the save stops later tests' loadGame from resuming this game.
			RecordStore.deleteRecordStore(Game.saveKey);
		}
	}
}
