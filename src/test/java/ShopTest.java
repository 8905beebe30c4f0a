import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The SMS shop (ShopScreen): reached from the menu, an offer confirmed with the left soft key is
 * sent as SMS; an unpaid send shows the failure screen, a paid one grants what the offer says and
 * saves both records. A full bag or rates already doubled refuse the offer.
 */
public class ShopTest extends GameTest {
	private static final String[] RECORDS = { "SMS_HYTX_XUNYUAN", Game.saveKey };

	private final byte[][] kept = new byte[2][];

	/** Each test starts with a closed shop and no saved records; the records are put back after. */
	@Before
	public void noRecords() throws Exception {
		ShopScreen.close();
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore rs = RecordStore.openRecordStore(RECORDS[i], false);
				kept[i] = rs.getRecord(1);
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(RECORDS[i]);
			} catch (Exception e) {
			}
		}
		newGame();
		Connection.sends = 0;
	}

	@After
	public void restore() throws Exception {
		Connection.paid = false;
		Game.moneyRate = Game.expRate = 1;
		Game.gemSlotOpen = Game.discountOpen = 0;
		Game.instance().screen.updateShop(Game.shopList);
		PetData.states[1][0] = 2;
		ItemData.mapSlots[0] = 1008;
		Arrays.fill(ShopScreen.sentCounts, (byte) 0);
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore.deleteRecordStore(RECORDS[i]);
			} catch (Exception e) {
			}
			if (kept[i] != null) {
				RecordStore rs = RecordStore.openRecordStore(RECORDS[i], true);
				rs.addRecord(kept[i], 0, kept[i].length);
				rs.closeRecordStore();
			}
		}
	}

	/** Opens 道具商店 and chooses entry i with the list keys. */
	private static void offer(int i) {
		ShopScreen.openShop();
		frame();
		for (int k = 0; k < i; k++)
			key(-2);
		key(-6);
	}

	/** Confirms the offer shown with the left soft key, then the ticks its sends take. */
	private static void send(int messages) {
		for (int i = 0; i < messages; i++) {
			key(-6);
			frames(3);
		}
	}

	/** Sends, then a key leaves the success screen. */
	private static void buy(int messages) {
		send(messages);
		key(-6);
	}

	private static MapObject sword() {
		for (int i = 0;; i++)
			if (MapObject.objects[i].params != null && MapObject.objects[i].params[0] == 50)
				return MapObject.objects[i];
	}

	@Test
	public void unpaidOfferFailsAndBacksOutToTheMap() {
		key(-6); // the menu
		key(-6); // 道具商店
		frame();
		assertTrue(ShopScreen.showing);
		assertEquals(4, MenuRenderer.state);
		int money = Game.hero.money;
		key(-6); // 1万银两: its price text
		send(1);
		assertEquals(1, Connection.sends);
		assertEquals(6, MenuRenderer.state);
		send(1); // the failure screen retries
		assertEquals(2, Connection.sends);
		assertEquals(money, Game.hero.money);
		key(-7);
		frame();
		assertEquals(4, MenuRenderer.state);
		key(-7);
		assertEquals(Game.mapState, Game.currentScreen);
		assertFalse(ShopScreen.showing);
		assertFalse(GameScreen.menuOpen);
	}

	@Test
	public void paidOffersGrantWhatTheySayAndAreSaved() {
		Connection.paid = true;
		Hero hero = Game.hero;
		int money = hero.money;
		offer(0);
		buy(1);
		assertEquals(money + 10000, hero.money);
		offer(2);
		buy(1);
		assertEquals(2, Game.moneyRate);
		assertEquals(2, Game.expRate);
		offer(0);
		buy(1);
		assertEquals(money + 30000, hero.money);
		offer(1);
		buy(1);
		assertTrue(hero.indexOfItem(2007) >= 0 && hero.indexOfItem(3007) >= 0);
		int free = hero.freeSlots();
		offer(3);
		buy(1);
		assertEquals(free - 3, hero.freeSlots());
		assertTrue(hero.indexOfItem(4009) >= 0);
		key(-7);

		MapObject sword = sword();
		ShopScreen.openEquip(sword, sword.params[1]);
		buy(1);
		assertTrue(sword.hidden);
		assertEquals(-1, ItemData.mapSlots[0]);
		assertEquals(8, hero.itemAt(hero.indexOfItem(1008)).level);

		int level = hero.level;
		hero.health = 0;
		frame(); // the fallen hero is offered the revive
		buy(1);
		assertEquals(level + 5, hero.level);
		assertEquals(hero.maxHealth, hero.health);
		assertEquals(hero.expForLevel(level + 5), hero.maxExp);

		ShopScreen.openCard(1);
		buy(1);
		assertEquals(1, PetData.states[1][0]);
		ShopScreen.openItem(17);
		buy(1);
		assertEquals(1, Game.gemSlotOpen);
		ShopScreen.openItem(18);
		buy(1);
		assertEquals(1, Game.discountOpen);
		money = hero.money;
		key(-6);
		key(-2);
		key(-6); // the menu's 商店
		key(-1);
		key(-6); // its last entry: 三折卡 is gone, so 强化石 at three-tenths
		assertFalse(ShopScreen.showing);
		assertEquals(money - 300, hero.money);
		key(-7);

		ShopScreen.openSlot(2, 0);
		send(1);
		assertTrue(Game.levelLocked); // one of two messages
		buy(1);
		assertFalse(Game.levelLocked);
		assertEquals(2, Game.sceneIndex);

		money = hero.money;
		Game.moneyRate = Game.expRate = 1;
		Game.gemSlotOpen = Game.discountOpen = 0;
		PetData.states[1][0] = 2;
		ItemData.mapSlots[0] = 1008;
		Game.levelLocked = true;
		Game.loadGame();
		assertEquals(money, Game.hero.money);
		assertTrue(Game.hero.indexOfItem(1008) >= 0);
		assertEquals(2, Game.moneyRate);
		assertEquals(1, Game.gemSlotOpen);
		assertEquals(1, Game.discountOpen);
		assertEquals(1, PetData.states[1][0]);
		assertEquals(-1, ItemData.mapSlots[0]);
		assertFalse(Game.levelLocked);
		assertTrue(sword().hidden);
	}

	@Test
	public void fullBagOrDoubledRatesRefuseTheOffer() {
		Connection.paid = true;
		Hero hero = Game.hero;
		for (int i = 0; i < 10; i++)
			hero.addItem(5, 1, 1);
		offer(3); // stones with 2 free slots
		send(1);
		assertEquals(2, hero.freeSlots());
		assertEquals(4, MenuRenderer.state); // the key went back to the list
		offer(1); // the suit fits in 2
		buy(1);
		assertEquals(1, Connection.sends);
		hero.bag[0] = null;
		offer(1); // not in 1
		send(1);
		assertEquals(1, hero.freeSlots());
		Game.moneyRate = 2;
		offer(2); // 已开启
		send(1);
		assertEquals(1, Game.expRate);
		assertEquals(1, Connection.sends);
		assertEquals(4, MenuRenderer.state);
	}
}
