import javax.microedition.lcdui.Graphics;

/**
 * The map screen: walks the hero, uses the object under it, fires the quick-slot skills, runs
 * the actors and scenes, and draws the map in y order with the HUD. The left soft key opens its
 * menu, whose lists MenuRenderer hands back through activate and goBack.
 */
public final class GameScreen {
	public static boolean menuOpen;

	/** The menu list shown: 0 the main menu, 1 the item shop, 2 the pets. */
	public static int menuIndex;

	/** Set when a purchase changed the map; the draw order is sorted again. */
	public boolean refresh;

	private static GameScreen self;

	private static String[] shopEntries;

	private boolean confirming;

	/** Keys 1, 3, 7 and 9 use quick slots 0-3. */
	private static final int[] slotKeys = { 1 << 1, 1 << 3, 1 << 7, 1 << 9 };

	private static final String[] attrNames = { "攻击", "防御", "生命", "敏捷" };

	public GameScreen() {
		self = this;
		updateShop(Game.shopList);
	}

	public static GameScreen getInstance() {
		return self;
	}

	public static String attrName(int type) {
		return attrNames[type];
	}

	public final void update() {
		Hero hero = Game.hero;
		if (refresh) {
			refresh = false;
			Game.battlefield.setDirty(true);
		}
		if (Game.currentScreen == Game.MENU_STATE) {
			updateMenu();
			return;
		}
		if (MenuRenderer.state == -1 && !hero.paused) {
			int dx = Game.keyPressed(4112) ? -hero.moveSpeed : Game.keyPressed(8256) ? hero.moveSpeed : 0;
			int dy = Game.keyPressed(16388) ? -hero.moveSpeed : Game.keyPressed(33024) ? hero.moveSpeed : 0;
			MapObject body = hero.getMapObject();
			if (dx != 0 || dy != 0) {
				hero.setPosition(body.x + dx, body.y + dy);
				if (dx != 0)
					body.flipX = dx < 0;
				body.setAction(1, false);
				Game.battlefield.setDirty(true);
			} else
				body.setAction(0, false);
			if (Game.keyPressed(65568) && !Game.actionLatched) {
				Game.resetInput();
				Game.actionLatched = true;
				use(hero);
			} else if (Game.keyPressed(131072) && !Game.menuLatched) {
				Game.resetInput();
				Game.menuLatched = true;
				menuOpen = true;
				Game.setState(Game.MENU_STATE);
				showMenu(0);
			}
			for (int i = 0; i < 4; i++)
				if (Game.keyPressed(slotKeys[i])) {
					Game.resetInput();
					hero.useSkill(Battlefield.slotTable[i][1]);
				}
		}
		hero.update();
		MapObject.updateAll();
		ObjectRing.updateAll();
		// The fallen hero is offered the revive; refusing it ends the game.
		if (hero.health <= 0 && Game.isRunning()) {
			Game.setRunning(false);
			ShopScreen.openItem(5);
		}
	}

	/** Fire uses the object under the hero: the portal, equipment for sale or the save point. */
	private static void use(Hero hero) {
		int x = hero.getX(), y = hero.getY();
		for (int i = 0; i < MapObject.count - Level.extraObjectCount; i++) {
			MapObject o = MapObject.objects[i];
			if (o.hidden || x < o.x + o.left || x > o.x + o.right || y < o.y + o.top || y > o.y + o.bottom)
				continue;
			if (i == Level.portalIndex) {
				Game.switchScene(0, (Game.sceneIndex + 1) % Game.levelCount);
				return;
			}
			if (o.params != null && o.params[0] == 50) {
				ShopScreen.openEquip(o, o.params[1]);
				return;
			}
			if (i == Level.savePointIndex) {
				Game.saveRecord(Game.saveKey);
				MenuRenderer.showToast("存档成功", 30);
				return;
			}
		}
	}

	/** Dialogs over the menu close on a soft key or fire; a closed one brings its list back. */
	private void updateMenu() {
		if (MenuRenderer.state == 1 || MenuRenderer.state == 3) {
			if (confirming && Game.keyPressed(131072))
				Game.openMoreGames();
			if (Game.keyPressed(131072 | 262144 | 65568)) {
				Game.resetInput();
				confirming = false;
				showMenu(menuIndex);
			}
		} else if (MenuRenderer.state == -1)
			showMenu(menuIndex);
	}

	private static void showMenu(int kind) {
		menuIndex = kind;
		if (kind == 0) {
			String[] entries = { "道具商店", "商店", "神兽", "宝石镶嵌", "更多游戏" };
			if (Game.moreGameMode != 1) {
				String[] shorter = new String[4];
				System.arraycopy(entries, 0, shorter, 0, 4);
				entries = shorter;
			}
			MenuRenderer.showScrollableList("菜单", entries, 220, 0, false);
		} else if (kind == 1)
			MenuRenderer.showScrollableList("商店", shopEntries, 220, 1, false);
		else
			MenuRenderer.showScrollableList("神兽", new String[] { PetData.names[1], PetData.names[2], PetData.names[3] }, 220, 2, false);
	}

	/** Item shop price: three-tenths once the discount card is bought. */
	static int price(int code) {
		return ItemData.price(code) * (Game.discountOpen == 1 ? 3 : 10) / 10;
	}

	public final void activate(int kind, int index) {
		Hero hero = Game.hero;
		if (kind == 0) {
			if (index == 0)
				ShopScreen.openShop();
			else if (index == 3) {
				if (Game.gemSlotOpen == 0)
					ShopScreen.openItem(17);
				else
					MenuRenderer.showToast("已开启", 30);
			} else if (index == 4) {
				confirming = true;
				MenuRenderer.showConfirm(null, "是否访问更多游戏？", 48, 130, 144, 60, 0, false);
			} else
				showMenu(index);
		} else if (kind == 1) {
			if (index == Game.shopList.length) {
				ShopScreen.openItem(18);
				return;
			}
			int code = Game.shopList[index];
			if (hero.money < price(code)) {
				MenuRenderer.showButtonDialog(null, "银两不足", "确定", 48, 140, 144, 46, 0, false);
				return;
			}
			hero.money -= price(code);
			hero.addItem(code / 1000, code % 1000, 1);
			MenuRenderer.showToast("购买成功", 30);
		} else if (PetData.states[index + 1][0] == 2)
			ShopScreen.openCard(index + 1);
		else
			MenuRenderer.showTitledBox(PetData.names[index + 1], "已激活", 20, 110, 200, 80, 0, false);
	}

	public final void goBack() {
		if (menuIndex != 0)
			showMenu(0);
		else
			closeMenu();
	}

	public final void closeMenu() {
		menuOpen = false;
		MenuRenderer.reset();
		Game.setState(Game.mapState);
	}

	public final void closeShop() {
		closeMenu();
	}

	public final void resume() {
		closeMenu();
	}

	/** Labels the item shop's goods with their prices; the discount card while not bought. */
	public final void updateShop(int[] list) {
		shopEntries = new String[list.length + (Game.discountOpen == 1 ? 0 : 1)];
		for (int i = 0; i < list.length; i++)
			shopEntries[i] = ItemData.name(list[i] / 1000, list[i] % 1000) + " " + price(list[i]) + "两";
		if (Game.discountOpen != 1)
			shopEntries[list.length] = "三折卡";
	}

	public final void paint(Graphics g) {
		Hero hero = Game.hero;
		int camX = hero.getX() - 120, camY = hero.getY() - 200;
		DrawUtil.prepare(g);
		g.setColor(0x203018);
		g.fillRect(0, 0, 240, 320);
		MapObject[] ordered = MapObject.orderedObjects;
		if (Game.battlefield.dirty) {
			// Insertion sort by y, so nearer objects are drawn over farther ones.
			System.arraycopy(MapObject.objects, 0, ordered, 0, ordered.length);
			for (int i = 1; i < ordered.length; i++) {
				MapObject o = ordered[i];
				int j = i;
				for (; j > 0 && ordered[j - 1].y > o.y; j--)
					ordered[j] = ordered[j - 1];
				ordered[j] = o;
			}
			Game.battlefield.setDirty(false);
		}
		for (int i = 0; i < Level.drawCount; i++) {
			ordered[i].updateVisibility(camX, camY);
			if (ordered[i].isVisible())
				ordered[i].draw(g, camX, camY);
		}
		for (int i = 0; i < 10; i++)
			if (ObjectRing.slots[i] != null)
				ObjectRing.slots[i].paint(g, camX, camY);
		// HUD: the quick slots with their cooldowns, money, and the tracked enemy's health.
		Game.ui.drawItemIcons(g, 0, 316, 0);
		for (int i = 0; i < 4; i++) {
			Skill s = hero.skills[Battlefield.slotTable[i][1]];
			if (!s.ready)
				Game.ui.drawPieTimer(g, 12 + i * 24, 310, s.cooldown - s.elapsed, s.cooldown);
		}
		DrawUtil.prepare(g);
		MenuRenderer.drawNumber(g, hero.money, 4, 4, 2, 0);
		Actor enemy = Game.battlefield.tracked;
		if (enemy != null) {
			Game.barLevel = enemy.health * 8 / enemy.maxHealth;
			DrawUtil.prepare(g);
			Game.ui.drawLevelBars(g, 0, 2, 0);
		}
	}
}
