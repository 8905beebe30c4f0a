import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The in-game menu (GameScreen, through MenuRenderer's lists) and the start-up: the left soft key
 * opens the menu, its entries reach their screens and the right soft key goes back; the item
 * shop's prices; the pets; the logos before the game.
 */
public class MenuTest extends GameTest {
	@After
	public void restore() {
		Game.discountOpen = 0;
		PetData.states[1][0] = 2;
	}

	/** The left soft key, then Down n times and the left soft key: menu entry n. */
	private static void entry(int n) {
		key(-6);
		for (int i = 0; i < n; i++)
			key(-2);
		key(-6);
	}

	@Test
	public void menuReachesItsScreensAndBacksOut() {
		key(-6);
		assertEquals(Game.MENU_STATE, Game.currentScreen);
		assertTrue(GameScreen.menuOpen);
		assertEquals(5, MenuRenderer.state);
		key(-2);
		key(-6); // 商店
		assertEquals(1, GameScreen.menuIndex);
		key(-7); // back to the menu
		assertEquals(0, GameScreen.menuIndex);
		assertEquals(5, MenuRenderer.state);
		key(-6); // 道具商店
		frame();
		assertTrue(ShopScreen.showing);
		assertEquals(4, MenuRenderer.state);
		key(-7); // from the shop's list back to the map
		assertEquals(Game.mapState, Game.currentScreen);
		assertFalse(GameScreen.menuOpen || ShopScreen.showing);
		int x = Game.hero.getX();
		key(-3);
		frames(2);
		assertTrue(Game.hero.getX() < x); // the game runs again
	}

	@Test
	public void itemShopTakesThePriceOrShowsShortOfMoney() {
		Hero hero = Game.hero;
		hero.money = 1000;
		entry(1);
		key(-6); // 金疮药 at 100
		assertEquals(900, hero.money);
		assertTrue(hero.indexOfItem(5001) >= 0);
		frames(33); // the toast passes, the list is back
		Game.discountOpen = 1;
		hero.money = 50;
		key(-6); // at 30
		assertEquals(20, hero.money);
		frames(33);
		int free = hero.freeSlots();
		key(-6); // 30 is more than 20
		assertEquals(1, MenuRenderer.state);
		assertEquals(20, hero.money);
		assertEquals(free, hero.freeSlots());
		key(-6); // the dialog closes on the list
		assertEquals(5, MenuRenderer.state);
	}

	@Test
	public void lockedPetOpensItsOfferActiveOneShowsABox() {
		entry(2);
		key(-6); // 寒冰兽, locked
		assertTrue(ShopScreen.showing);
		key(-7); // refused: back to the map
		assertFalse(ShopScreen.showing);
		assertEquals(Game.mapState, Game.currentScreen);
		entry(2);
		key(-6);
		key(-6); // confirmed: the unpaid send fails
		frames(3);
		assertEquals(6, MenuRenderer.state);
		key(-7); // cancelled on the failure: back to the map too
		assertFalse(ShopScreen.showing);
		assertEquals(Game.mapState, Game.currentScreen);
		PetData.states[1][0] = 1;
		entry(2);
		key(-6);
		assertFalse(ShopScreen.showing);
		assertEquals(3, MenuRenderer.state);
		key(-7); // back to the pets
		assertEquals(5, MenuRenderer.state);
		assertEquals(2, GameScreen.menuIndex);
	}

	@Test
	public void logosShowInTurnThenTheGameStarts() {
		Game.logoIndex = 0;
		Game.setState(Game.LOGO_STATE);
		frames(40);
		assertEquals(0, Game.logoIndex);
		frame(); // past 40 ticks
		assertEquals(1, Game.logoIndex);
		assertEquals(Game.LOGO_STATE, Game.currentScreen);
		key(-5); // a key skips the second
		assertEquals(Game.EVENT_STATE, Game.currentScreen); // the start event over the map
		frames(100);
		key(-5);
		frame();
		assertEquals(Game.mapState, Game.currentScreen);
	}
}
