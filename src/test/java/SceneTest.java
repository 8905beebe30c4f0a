import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The segment scenes in ObjectRing: a Compass segment flying onto the hero through the ring's
 * update, then Compass's shade bands and colours, Radar's sweep cap and the ring's wrap.
 */
public class SceneTest extends GameTest {
	@After
	public void restore() {
		ObjectRing.allocate();
		ObjectRing.add(Game.compass);
		ObjectRing.add(Game.radar);
		Game.radar.setSprite(null);
		Game.radar.resetScene();
		Game.compass.resetScene();
	}

	/** A boss's segment aimed at the hero from 100 px moves every ring update and hurts it once. */
	@Test
	public void segmentFliesToTheHeroAndHitsOnce() {
		Actor boss = Game.battlefield.owner;
		MapObject h = Game.hero.getMapObject();
		int health = Game.hero.health;
		Game.compass.spawnSegment(boss, h.x + 100, h.y + (h.top + h.bottom) / 2, 180, 5, boss.damage,
				boss.getMapObject().animation);
		Segment s = Game.compass.segments.lastElement();
		int x = s.x();
		for (int n = 0; n < 60 && Game.compass.segments.contains(s); n++) {
			assertEquals(health, Game.hero.health);
			ObjectRing.updateAll();
			assertTrue(s.x() < x);
			x = s.x();
		}
		assertFalse(Game.compass.segments.contains(s));
		assertEquals(health - boss.damage, Game.hero.health);
		for (int n = 0; n < 10; n++)
			ObjectRing.updateAll();
		assertEquals(health - boss.damage, Game.hero.health);
	}

	/** Open diagonal bands shade 4-7, closed axis bands 0-3, tc outside 0-360; colour by the owner's type. */
	@Test
	public void compassShadesByHeadingAndColoursByType() throws Exception {
		int[][] bands = { { 0, 3 }, { 30, 3 }, { 31, 4 }, { 59, 4 }, { 60, 0 }, { 120, 0 }, { 121, 5 }, { 149, 5 },
				{ 150, 2 }, { 210, 2 }, { 211, 6 }, { 239, 6 }, { 240, 1 }, { 300, 1 }, { 301, 7 }, { 329, 7 },
				{ 330, 3 }, { 360, 3 }, { -45, 99 }, { 405, 99 } };
		// The shade is kept only in the segment (mode 7 segments are never drawn).
		Field shade = Segment.class.getDeclaredField("shade");
		shade.setAccessible(true);
		MapObject owner = new MapObject();
		for (int i = 0; i < bands.length; i++) {
			Game.compass.spawnSegment(owner, 0, 0, bands[i][0], 5, 99, null);
			Segment s = Game.compass.segments.lastElement();
			assertEquals("heading " + bands[i][0], bands[i][1], shade.getInt(s));
			assertEquals(7, s.mode());
		}
		int[][] colours = { { 6, 6 }, { 12, 6 }, { 17, 18 }, { 11, 7 }, { 3, 18 } };
		for (int i = 0; i < colours.length; i++) {
			owner.type = colours[i][0];
			Game.compass.spawnSegment(owner, 0, 0, 90, 5, 0, null);
			assertEquals("type " + colours[i][0], colours[i][1], Game.compass.segments.lastElement().color);
		}
	}

	/** Without a target the radar keeps its newest ringCount sweep lines; locked on one it keeps all. */
	@Test
	public void radarCapsSweepLinesOnlyWhileUnlocked() {
		Radar r = Game.radar;
		r.setSprite(null);
		for (int i = 0; i < 20; i++)
			r.spawnLine();
		Segment oldest = r.segments.firstElement(), newest = r.segments.lastElement();
		r.tickLimit();
		assertEquals(r.ringCount, r.segments.size());
		assertFalse(r.segments.contains(oldest));
		assertSame(newest, r.segments.lastElement());
		r.setSprite(Game.battlefield.owner);
		for (int i = 0; i < 20; i++)
			r.spawnLine();
		r.tickLimit();
		assertEquals(r.ringCount + 20, r.segments.size());
	}

	/** Ten scenes fill the ring; the eleventh add replaces the first one's slot. */
	@Test
	public void ringWrapsAfterTenAdds() {
		ObjectRing.allocate();
		Scene[] added = new Scene[11];
		int first = -1;
		for (int i = 0; i < 11; i++) {
			ObjectRing.add(added[i] = new Compass());
			if (i == 0)
				first = Arrays.asList(ObjectRing.slots).indexOf(added[0]);
		}
		assertSame(added[10], ObjectRing.slots[first]);
		for (int i = 1; i < 11; i++)
			assertTrue(Arrays.asList(ObjectRing.slots).contains(added[i]));
	}
}
