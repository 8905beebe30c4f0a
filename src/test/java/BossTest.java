/*
 * Drives the Pursuer and Turret levels through frame and key calls, reading the bosses' private
 * phase, mode, slots and shuffle order by reflection. The Pursuer is the boss the tests start on;
 * the Turret tests first call Game.switchScene(0, 1) and dismiss its start event. Summon checks
 * use MapObject.objects indices 2-4 for the Pursuer's bots and 2-6 for the Turret's minions. They
 * require every shown body to stand on a legal spot and no two bodies to share one. Skill tests
 * check each cooldown against Game.currentTime and check the damage against Skill.getEffectValue.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Bosses and skills (issue 6): the Pursuer and the Turret run their phases through
 * MapObject.updateAll on their levels, the hero's quick-slot skills hit them and cool down, and
 * the fallen hero is offered the revive.
 */
public class BossTest extends GameTest {
	/** Pursuer.WAYPOINTS. */
	static final int[][] WAYPOINTS = { { 160, 135 }, { 195, 155 }, { 110, 155 }, { 95, 205 }, { 155, 225 },
			{ 195, 220 }, { 150, 170 }, { 125, 225 } };

	/**
	 * Reads a declared field regardless of its access modifier; pass null as o for a static field,
	 * as the slots read below does.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int phase(Pursuer p) throws Exception {
		return (Integer) field(Pursuer.class, p, "phase");
	}

	static MapObject body(int i) {
		return MapObject.objects[i];
	}

	static boolean isWaypoint(MapObject o) {
		for (int i = 0; i < WAYPOINTS.length; i++)
			if (o.x == WAYPOINTS[i][0] && o.y == WAYPOINTS[i][1])
				return true;
		return false;
	}

	/** The hero stands under the boss: in its skills' range, out of the boss's reach. */
	static Pursuer pursuerInRange() {
		// 30 pixels below the boss puts the hero straight under it.
		Pursuer boss = (Pursuer) Game.actors[1];
		Game.hero.setPosition(boss.getX(), boss.getY() + 30);
		return boss;
	}

	@Test
	public void pursuerClosesInThenSummonsItsBotsAfterFourHits() throws Exception {
		Pursuer boss = (Pursuer) Game.actors[1];
		assertEquals(1, phase(boss));
		frame();
		assertEquals("closing in", 4, phase(boss));
		frames(20);
		assertTrue(Math.abs(boss.getX() - Game.hero.getX()) <= 50);
		assertEquals(1, phase(boss));

		// Keys 1, 3 and 7 each land one skill hit; the next frame sees health below half and
		// enters phase 2.
		pursuerInRange();
		key('1');
		key('3');
		key('7');
		assertEquals(3, boss.hitCount());
		frame();
		assertEquals("below half health", 2, phase(boss));
		// Skill 0 cools down on the clock, so the test sleeps past its level 1 cooldown before the
		// fourth hit.
		Thread.sleep(Skill.getCooldown(0, 1) + 100);
		frame();
		key('1');
		assertEquals(4, boss.hitCount());
		// Waits up to 40 frames for the summon to show bot 2.
		for (int i = 0; i < 40 && body(2).hidden; i++)
			frame();
		assertEquals(3, phase(boss));
		for (int i = 2; i < 5; i++) {
			assertFalse(body(i).hidden);
			assertTrue(isWaypoint(body(i)));
			for (int j = 2; j < i; j++)
				assertFalse(body(i).x == body(j).x && body(i).y == body(j).y);
		}
	}

	@Test
	public void turretFiresSpreadsTeleportsAndSummonsFiveMinions() throws Exception {
		Game.switchScene(0, 1);
		MapTest.dismissEvent();
		Turret boss = (Turret) Game.actors[1];
		MapObject hero = Game.hero.getMapObject();
		int volley = 0, shown = 0;
		boolean teleported = false, mode4 = false;
		for (int i = 0; i < 300 && shown < 5; i++) {
			frame();
			volley = Math.max(volley, Game.compass.segments.size());
			teleported |= boss.getX() == hero.x && boss.getY() == hero.y;
			mode4 |= (Integer) field(Turret.class, boss, "mode") == 4;
			shown = 0;
			for (int m = 2; m < 7; m++)
				shown += body(m).hidden ? 0 : 1;
		}
		assertTrue("a spread of three", volley >= 3);
		assertTrue("onto the hero", teleported);
		assertTrue(mode4);
		assertEquals(5, shown);
		for (int m = 2; m < 7; m++) {
			int dx = body(m).x - hero.x, dy = body(m).y - hero.y;
			// Each offset must be -48, 0 or 48 on both axes, so dx -48 with dy 0 passes and dx 96
			// fails.
			assertTrue("a cell around the hero", dx % 48 == 0 && dy % 48 == 0 && Math.abs(dx) <= 48 && Math.abs(dy) <= 48);
			for (int n = 2; n < m; n++)
				assertFalse(body(m).x == body(n).x && body(m).y == body(n).y);
		}
	}

	@Test
	public void quickSlotKeyUsesASkillThatCoolsDown() {
		Pursuer boss = pursuerInRange();
		Skill s = Game.hero.skills[0];
		frame();
		// Taken after the frame, so the cooldown checks below measure from the moment the key was
		// used.
		long start = Game.currentTime;
		int health = boss.health;
		key('1');
		assertFalse(s.ready);
		assertEquals(Skill.getCooldown(0, 1), s.cooldown);
		assertEquals(health - Game.hero.attack * Skill.getEffectValue(1, 1) / 100, boss.health);
		assertSame(boss, Game.battlefield.tracked);
		key('1');
		assertEquals("not ready: no second hit", 1, boss.hitCount());
		// Still not ready at exactly start plus the cooldown, and ready one millisecond later.
		s.update(start + s.cooldown);
		assertFalse(s.ready);
		s.update(start + s.cooldown + 1);
		assertTrue(s.ready);
		// 200 to the side is out of range: the key spends the skill, yet the hit count stays 1.
		Game.hero.setPosition(boss.getX() + 200, boss.getY());
		key('1');
		assertFalse(s.ready);
		assertEquals("out of range", 1, boss.hitCount());

		// Key 9 raises the absorb; a hit sized by skill 4's level 1 effect then costs no health.
		key('9');
		health = Game.hero.health;
		Game.hero.hit(Game.hero.attack * Skill.getEffectValue(4, 1) / 100);
		assertEquals("skill 3 absorbs", health, Game.hero.health);
	}

	@Test
	public void summonTakesTheFirstHiddenBotElseTheOneWithLeastLifetime() throws Exception {
		Pursuer boss = pursuerInRange();
		// Each slot's second entry is set to 5, and each bot is parked at x -100 - i so it shows
		// whether a summon moved it.
		int[][] slots = (int[][]) field(Pursuer.class, null, "slots");
		for (int i = 0; i < 3; i++) {
			slots[i][1] = 5;
			body(2 + i).x = -100 - i;
		}
		body(2).hidden = body(3).hidden = false;
		body(4).hidden = true;
		for (int i = 0; i < 4; i++)
			boss.hit(1);
		for (int i = 0; i < 40 && body(4).hidden; i++)
			frame();
		// Bot 2 is the first hidden one; once out, its lifetime 2 is the least, so it takes all three.
		assertFalse(body(4).hidden);
		assertTrue(isWaypoint(body(4)));
		assertEquals(-100, body(2).x);
		assertEquals(-101, body(3).x);
	}

	@Test
	public void waypointShuffleStaysAPermutation() throws Exception {
		Pursuer boss = pursuerInRange();
		byte[] order = (byte[]) field(Pursuer.class, boss, "shuffleOrder");
		for (int i = 0; i < 4; i++)
			boss.hit(1);
		int summons = 0, last = phase(boss);
		for (int i = 0; i < 600 && summons < 6; i++) {
			// Time runs ahead so phase 3's wait of 1500 ms passes at once.
			Game.currentTime = System.currentTimeMillis() + 2000;
			Game.tick();
			int p = phase(boss);
			if (p == 3 && last != 3) {
				summons++;
				int seen = 0;
				// Sets one bit per order entry; 255 means the eight entries hold 0 to 7 once each.
				for (int k = 0; k < 8; k++)
					seen |= 1 << order[k];
				assertEquals(255, seen);
			}
			last = p;
		}
		assertEquals(6, summons);
	}

	@Test
	public void spreadsGoAtAimAndFortyFiveThenThirtyAndSixtyBelowHalfHealth() {
		Game.switchScene(0, 1);
		MapTest.dismissEvent();
		assertSpread(0, 45, -45);
		Game.switchScene(0, 1);
		MapTest.dismissEvent();
		((Turret) Game.actors[1]).health = 40;
		assertSpread(0, 30, -30, 60, -60);
	}

	/** The first volley's headings, from where each segment has moved to from the boss's centre. */
	static void assertSpread(int... offsets) {
		Turret boss = (Turret) Game.actors[1];
		for (int i = 0; i < 100 && Game.compass.segments.isEmpty(); i++)
			frame();
		assertEquals(offsets.length, Game.compass.segments.size());
		int aim = Game.angleBetween(boss.getMapObject(), Game.hero.getMapObject());
		int cx = boss.getCenterX(), cy = boss.getCenterY();
		frames(15);
		for (int i = 0; i < offsets.length; i++) {
			Segment seg = Game.compass.segments.elementAt(i);
			// The screen's y grows downward, so cy - seg.y() turns it into the y-up angle the
			// segments' headings use.
			double heading = Math.toDegrees(Math.atan2(cy - seg.y(), seg.x() - cx));
			// Wraps the difference into -180..180, e.g. heading 314, aim 0, offset -45: (359 % 360
			// + 540) % 360 - 180 = -1.
			double off = ((heading - aim - offsets[i]) % 360 + 540) % 360 - 180;
			assertEquals("segment " + i, 0, off, 2.5);
		}
	}

	@Test
	public void cooldownsAndEffectValuesFollowTheirLevels() {
		assertEquals(1500, Skill.getCooldown(1, 1));
		assertEquals(1750, Skill.getCooldown(2, 4));
		// At level 11, skill 0 has no cooldown.
		assertEquals(0, Skill.getCooldown(0, 11));
		assertEquals(165, Skill.getEffectValue(1, 3));
		assertEquals(205, Skill.getEffectValue(2, 2));
		assertEquals(130, Skill.getEffectValue(3, 2));
		assertEquals(2000, Skill.getEffectValue(4, 3));
		assertEquals(20, Skill.getEffectValue(25, 2));
		assertEquals(0, Skill.getEffectValue(10, 1));
	}

	@Test
	public void fallenHeroIsOfferedTheReviveAndRefusingEndsTheGame() {
		// A hit for the whole health fells the hero; the next frame pauses the game and shows the
		// revive offer.
		Game.hero.hit(Game.hero.health);
		frame();
		assertTrue(ShopScreen.showing);
		assertFalse(Game.isRunning());
		// Key -7 refuses the revive and sets exitFlag.
		key(-7);
		assertFalse(ShopScreen.showing);
		assertTrue(Game.exitFlag);
		// The game's loop honours exitFlag by loading the saved game.
		Game.exitFlag = false;
		Game.loadGame();
		assertTrue(Game.isRunning());
		assertEquals(Game.hero.maxHealth, Game.hero.health);
	}
}
