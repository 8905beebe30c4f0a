/*
 * Runs the game loop and holds the shared state that every screen reads. The constructor loads the
 * glyphs, animations and fixed sprites, builds the hero, battlefield and map screen, and starts at
 * the logos. Then run, on its own thread, does the same steps each frame: it reads the clock,
 * applies any pending resume or reload request, ticks the current state and repaints, pacing
 * frames to about 60 ms. Key events from the inner canvas set bits in one mask that the screens
 * test and clear. switchScene builds a level and its actors from /sc.hy, and saveRecord and
 * loadGame move the hero, rates, pets and map slots through two record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine: its thread ticks the current state (logos, map, start event, in-game menu, or the
 * shop before all) and repaints, dialogs on top. It also keeps the input bits, the data readers,
 * the saved game and the shared values the screens read. It holds its canvas as an inner class,
 * since Canvas's own keyPressed(int) would clash with the static key test here.
 */
public final class Game implements Runnable {
	/**
	 * These are the values of currentScreen. tick and paint take the logo path for LOGO_STATE,
	 * tick gives EVENT_STATE its own path, and every other value goes to the map screen.
	 */
	public static final int LOGO_STATE = 0, mapState = 2, EVENT_STATE = 3, MENU_STATE = 8;

	private static Game self;

	private final MIDlet midlet;

	private Thread thread;

	public final Canvas canvas = new View();

	public GameScreen screen;

	/** Digit strips for MenuRenderer.drawNumber, loaded on first use. */
	public Image[] digitImages = new Image[5];

	public static MenuRenderer ui;

	public static Hero hero;

	public static Battlefield battlefield;

	public static Compass compass;

	public static Radar radar;

	/** Indexed like MapObject.objects: the actor built on each object, or null. */
	public static Actor[] actors = new Actor[0];

	public static MapObject barSprite, digitSprite, cornerSprite, effectObject;

	public static Image backImage;

	public static long currentTime;

	private static boolean frameDue, running;

	/**
	 * Bitmask of held keys, one bit per key as View.bit assigns them; a press sets its bit, and a
	 * release or resetInput clears it.
	 */
	private static int keys;

	/** Set while the map holds a fire or menu press; cleared on release and by closing dialogs. */
	public static boolean actionLatched, menuLatched;

	public static boolean redrawNeeded, resumePending, exitFlag, pendingStart, hasStartEvent;

	public static int currentScreen, pendingState, startEventId, lastResult, mode, barLevel, objectCursor;

	public static short[] objectFlags;

	public static int charWidth = GraphicsUtil.font.charWidth('\u4e00');

	/** Vibration length in ms. */
	public static int effectLevel = 200;

	public static int sceneIndex, levelCount = 1;

	public static boolean levelLocked = true;

	public static int lockTimer, moneyRate = 1, expRate = 1, gemSlotOpen, discountOpen;

	/** The item shop's item codes. */
	public static int[] shopList = { 5001, 5002, 4001 };

	public static String saveKey = "SAVE";

	public static int moreGameMode, logoCount, logoIndex;

	public static String moreGameUrl;

	public static int[] logoTypes = new int[2], logoColors = new int[2];

	public static String[] logoPaths;

	private static int logoTimer;

	private static Image logoImage;

	private static final Random rnd = new Random();

	public Game(MIDlet m) {
		self = this;
		midlet = m;
		ui = new MenuRenderer(this);
		ui.loadGlyphs();
		Animation.loadAll();
		// Animation.loadAll must already have run, since sprite reads Animation.all.
		barSprite = sprite(9);
		digitSprite = sprite(10);
		cornerSprite = sprite(11);
		effectObject = sprite(8);
		effectObject.loop = false;
		// The ring is allocated before the compass and radar are added to it.
		ObjectRing.allocate();
		ObjectRing.add(compass = new Compass());
		ObjectRing.add(radar = new Radar());
		hero = new Hero();
		battlefield = new Battlefield();
		screen = new GameScreen();
		ShopScreen.initGameConfig();
		setState(LOGO_STATE);
	}

	private static MapObject sprite(int anim) {
		MapObject o = new MapObject();
		o.animation = Animation.all[anim];
		return o;
	}

	public static Game instance() {
		return self;
	}

	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void run() {
		while (true) {
			// This frame start time is also the clock the skills' cooldowns read in Hero.update.
			currentTime = System.currentTimeMillis();
			frameDue = true;
			if (resumePending) {
				resumePending = false;
				setRunning(true);
			}
			// An exit request restarts play from the saved game here, between ticks, on the loop's
			// own thread.
			if (exitFlag) {
				exitFlag = false;
				loadGame();
			}
			tick();
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// Sleeps what is left of a 60 ms frame, but at least 10 ms: a tick and repaint of
				// 45 ms sleeps 15 ms, and one of 55 ms or more sleeps 10.
				Thread.sleep(Math.max(10, 60 - (System.currentTimeMillis() - currentTime)));
			} catch (InterruptedException e) {
			}
		}
	}

	static void tick() {
		if (ShopScreen.showing)
			ShopScreen.update();
		else if (currentScreen == LOGO_STATE)
			updateLogo();
		else if (currentScreen == EVENT_STATE) {
			// The event state waits while the dialog is in state 2, then switches to pendingState.
			if (MenuRenderer.state != 2)
				setState(pendingState);
		} else
			self.screen.update();
	}

	final void paint(Graphics g) {
		// A requested redraw blanks the whole screen once, before the current state paints over
		// it.
		if (redrawNeeded) {
			redrawNeeded = false;
			DrawUtil.prepare(g);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
		if (ShopScreen.showing)
			ShopScreen.paint(g);
		else if (currentScreen == LOGO_STATE)
			paintLogo(g);
		else
			screen.paint(g);
		// The UI layer paints last, so its dialogs sit over any screen.
		ui.paint(g);
	}

	/** Each logo shows for a moment or until a key; then the saved game starts. */
	private static void updateLogo() {
		// A logo ends on its 41st tick, about two and a half seconds at the 60 ms pace, or on any
		// key; clearing the input keeps that same key from skipping the next logo too.
		if (++logoTimer > 40 || anyKeyPressed()) {
			resetInput();
			logoTimer = 0;
			// Dropping the image makes paintLogo load the next logo's path.
			logoImage = null;
			if (++logoIndex >= logoCount)
				loadGame();
		}
	}

	private static void paintLogo(Graphics g) {
		if (logoImage == null)
			logoImage = loadImage(logoPaths[logoIndex]);
		DrawUtil.prepare(g);
		g.setColor(logoColors[logoIndex]);
		g.fillRect(0, 0, 240, 320);
		if (logoImage != null)
			g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static void setState(int s) {
		currentScreen = s;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean b) {
		running = b;
	}

	/** True once a tick. */
	public static boolean isFrameDue() {
		// Reading clears the flag, so only the first caller in a frame sees true.
		boolean due = frameDue;
		frameDue = false;
		return due;
	}

	public static boolean keyPressed(int mask) {
		return (keys & mask) != 0;
	}

	public static boolean anyKeyPressed() {
		return keys != 0;
	}

	public static void resetInput() {
		keys = 0;
	}

	public static void seek(DataInputStream in, int offset) throws IOException {
		in.skipBytes(offset);
	}

	public static byte readByte(DataInputStream in) throws IOException {
		return in.readByte();
	}

	public static short readShort(DataInputStream in) throws IOException {
		return in.readShort();
	}

	public static int readInt(DataInputStream in) throws IOException {
		return in.readInt();
	}

	public static long readLong(DataInputStream in) throws IOException {
		return in.readLong();
	}

	/** Null when the image is missing. */
	public static Image loadImage(String path) {
		try {
			InputStream in = path.getClass().getResourceAsStream(path);
			return in == null ? null : Image.createImage(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Inclusive at both ends. */
	public static int random(int a, int b) {
		// Needs b >= a, or nextInt gets a bound of 0 or less and throws; random(1, 3) is 1 +
		// nextInt(3), so one of 1, 2 or 3.
		return a + rnd.nextInt(b - a + 1);
	}

	/** The distance of dx, dy. */
	public static int angleOf(int dx, int dy) {
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/** The heading from one object to another in degrees 0-359, counter-clockwise with y up. */
	public static int angleBetween(MapObject from, MapObject to) {
		// dy is taken as from minus to, so that up on the screen counts as positive.
		int dx = to.x - from.x, dy = from.y - to.y;
		int a = GraphicsUtil.angleFromRatio(angleOf(dx, dy), dy);
		// The base angle is folded by the signs: dx < 0 mirrors it about 90, dy < 0 mirrors it
		// about 0, and % 360 turns a result of 360 into 0.
		if (dx < 0)
			a = 180 - a;
		if (dy < 0)
			a = 360 - a;
		return a % 360;
	}

	public static short[] glyphCodes(int id) {
		return ui.charMap[id];
	}

	public static void drawBackButton(Graphics g, int x, int y, int a, int b) {
		if (backImage != null)
			g.drawImage(backImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Soft-key labels: glyph text left bottom-left, right bottom-right, none for -1. */
	public static void drawStatus(Graphics g, int left, int right) {
		// Anchors 0x24 and 0x28 are BOTTOM|LEFT (32 + 4) and BOTTOM|RIGHT (32 + 8).
		if (left >= 0)
			ui.drawAlignedText(g, glyphCodes(left), 1, 5, 5, 230, 310, 0x24, true);
		if (right >= 0)
			ui.drawAlignedText(g, glyphCodes(right), 1, 5, 5, 230, 310, 0x28, true);
	}

	/** Plays effect action kind over the hero, who waits until it is done. */
	public static void triggerEffect(int kind) {
		effectObject.setAction(kind, true);
		// The kind is stored on the hero's body, and paused stops walking, fire and skills in
		// GameScreen until onEffectDone.
		hero.getMapObject().effectIndex = (short) kind;
		hero.paused = true;
	}

	public static void onEffectDone() {
		hero.paused = false;
	}

	/** Vibrates the phone level ms. */
	public static void playEffect(int kind, int level) {
		Display.getDisplay(self.midlet).vibrate(level);
	}

	public static void openMoreGames() {
		try {
			self.midlet.platformRequest(moreGameUrl);
		} catch (Exception e) {
		}
	}

	public static void revive() {
		hero.fullRestore();
		MenuRenderer.reset();
	}

	/**
	 * Loads level slot: while the levels are locked, one past the free ones (0 and 1) opens the
	 * unlock offer instead.
	 */
	public static void switchScene(int kind, int slot) {
		if (levelLocked && slot > 1) {
			ShopScreen.openSlot(slot, sceneIndex);
			return;
		}
		// The old boss lets go of its minion slots before the map is cleared, and the HUD drops
		// its target.
		Actor boss = battlefield.owner;
		if (boss instanceof Pursuer)
			((Pursuer) boss).resetSlots();
		if (boss instanceof Turret)
			((Turret) boss).clearSlots();
		battlefield.owner = null;
		battlefield.track(null);
		MapObject.clear();
		sceneIndex = slot;
		try {
			DataInputStream in = new DataInputStream("/sc.hy".getClass().getResourceAsStream("/sc.hy"));
			// /sc.hy starts with the level count as a short, then one int offset per level, so
			// slot 2 skips 8 bytes past the count to reach its offset.
			levelCount = readShort(in);
			seek(in, slot * 4);
			int offset = readInt(in);
			in.close();
			MapObject.load(offset);
		} catch (IOException e) {
		}
		MapObject.bindAnimations();
		// The hero takes the first of the extra objects that follow the level's own, then stands
		// on the door.
		hero.attach(MapObject.objects[MapObject.count - Level.extraObjectCount]);
		MapObject door = MapObject.objects[Level.doorIndex];
		hero.setPosition(door.x, door.y);
		// actors is rebuilt to the new object count, so an index into objects also indexes it.
		actors = new Actor[MapObject.count];
		for (int i = 0; i < MapObject.count; i++) {
			MapObject o = MapObject.objects[i];
			int code = o.params == null ? 0 : o.params[0];
			// Equipment bought from the map stays gone.
			if (code == 50 && ItemData.mapSlots[o.params[2]] == -1)
				o.hidden = true;
			// Codes 17 and 18 build a Pursuer and 20 and 21 a Turret; the object keeps its own
			// index in actorIndex.
			if (code == 17 || code == 18 || code == 20 || code == 21) {
				o.actorIndex = (short) i;
				actors[i] = code < 20 ? (Actor) new Pursuer(o, code) : new Turret(o, code);
			}
		}
		// Each filled ring slot is reset for the new scene.
		for (int i = 0; i < 10; i++)
			if (ObjectRing.slots[i] != null)
				ObjectRing.slots[i].resetScene();
		battlefield.setDirty(true);
		// A pending start event is shown once, after the level is fully set up.
		if (hasStartEvent) {
			hasStartEvent = false;
			showEvent(startEventId);
		}
	}

	private static void showEvent(int id) {
		try {
			DataInputStream in = new DataInputStream("/ev.hy".getClass().getResourceAsStream("/ev.hy"));
			// After the count, event id is reached by skipping id pairs of caption and text.
			readShort(in);
			for (int i = 0; i < id; i++) {
				in.readUTF();
				in.readUTF();
			}
			String caption = in.readUTF();
			String text = in.readUTF();
			in.close();
			lastResult = -300;
			pendingStart = true;
			MenuRenderer.showIconMessage(caption, text, 0);
			setState(EVENT_STATE);
		} catch (IOException e) {
		}
	}

	/**
	 * "SMS_HYTX_XUNYUAN" keeps the sent counts and the lock; saveKey the hero, the rates and
	 * flags, the pets, the map slots and the level.
	 */
	public static void saveRecord(String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The write order must match loadGame's reads: eleven ints, five ints per bag slot
			// with folder -1 for an empty one, a byte per pet and a short per map slot.
			if (name.equals(saveKey)) {
				int[] values = { sceneIndex, hero.getX(), hero.getY(), hero.level, hero.exp, hero.money, hero.health,
						moneyRate, expRate, gemSlotOpen, discountOpen };
				for (int i = 0; i < values.length; i++)
					out.writeInt(values[i]);
				for (int i = 0; i < hero.bag.length; i++) {
					Item it = hero.bag[i];
					int[] item = it == null ? new int[] { -1, 0, 0, 0, 0 } : new int[] { it.folder, it.file, it.amount, it.level, it.gem };
					for (int j = 0; j < 5; j++)
						out.writeInt(item[j]);
				}
				for (int i = 0; i < PetData.states.length; i++)
					out.writeByte(PetData.states[i][0]);
				for (int i = 0; i < ItemData.mapSlots.length; i++)
					out.writeShort(ItemData.mapSlots[i]);
			} else {
				out.write(ShopScreen.sentCounts);
				out.writeBoolean(levelLocked);
				out.writeInt(lockTimer);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// Each store holds one record, and RMS record ids start at 1, so the first save adds
			// it and later saves overwrite record 1.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static DataInputStream record(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	/** Starts play from the saved game, or from level 0 without one. */
	static void loadGame() {
		hero = new Hero();
		// values stays null without a save, which starts play at level 0 with the new hero's
		// level-1 defaults.
		int[] values = null;
		try {
			// A missing SMS store leaves the current counts, lock and timer as they are.
			DataInputStream in = record("SMS_HYTX_XUNYUAN");
			if (in != null) {
				in.readFully(ShopScreen.sentCounts);
				levelLocked = in.readBoolean();
				lockTimer = in.readInt();
			}
			in = record(saveKey);
			if (in != null) {
				values = new int[11];
				for (int i = 0; i < values.length; i++)
					values[i] = in.readInt();
				for (int i = 0; i < hero.bag.length; i++) {
					int folder = in.readInt(), file = in.readInt(), amount = in.readInt(), lv = in.readInt(), gem = in.readInt();
					if (folder >= 0)
						hero.bag[i] = new Item(folder, file, amount, lv, gem);
				}
				for (int i = 0; i < PetData.states.length; i++)
					PetData.states[i][0] = in.readByte();
				for (int i = 0; i < ItemData.mapSlots.length; i++)
					ItemData.mapSlots[i] = in.readShort();
			}
		} catch (IOException e) {
		}
		if (values != null) {
			hero.level = values[3];
			hero.exp = values[4];
			hero.money = values[5];
			moneyRate = values[7];
			expRate = values[8];
			gemSlotOpen = values[9];
			discountOpen = values[10];
			// maxExp and the attributes are not saved but derived from the restored level, and the
			// saved health is set after them.
			hero.maxExp = hero.expForLevel(hero.level);
			hero.updateAttributes();
			hero.health = values[6];
		}
		mode = 4;
		setRunning(true);
		setState(mapState);
		// switchScene puts the hero on the door, so the saved position is applied after it.
		switchScene(0, values == null ? 0 : values[0]);
		if (values != null)
			hero.setPosition(values[1], values[2]);
	}

	/** The canvas: forwards paint and keys to the game. */
	final class View extends Canvas {
		View() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			Game.this.paint(g);
		}

		protected void keyPressed(int code) {
			// An unmapped key gives 0 and changes nothing.
			keys |= bit(code);
		}

		protected void keyReleased(int code) {
			int b = bit(code);
			keys &= ~b;
			// 65568 is FIRE's bit 16 plus KEY_NUM5's bit 5, and 131072 is bit 17; releasing either
			// key ends its latch, so the next press acts again.
			if ((b & 65568) != 0)
				actionLatched = false;
			if ((b & 131072) != 0)
				menuLatched = false;
		}

		/** Key bits: KEY_NUMn n, * 10, # 11, LEFT 12, RIGHT 13, UP 14, DOWN 15, FIRE 16, soft keys 17 and 18. */
		private int bit(int code) {
			if (code >= KEY_NUM0 && code <= KEY_NUM9)
				return 1 << (code - KEY_NUM0);
			if (code == KEY_STAR)
				return 1 << 10;
			if (code == KEY_POUND)
				return 1 << 11;
			// -6 gives 1 << 17 and -7 gives 1 << 18.
			if (code == -6 || code == -7)
				return 1 << (11 - code);
			switch (getGameAction(code)) {
			case LEFT:
				return 1 << 12;
			case RIGHT:
				return 1 << 13;
			case UP:
				return 1 << 14;
			case DOWN:
				return 1 << 15;
			case FIRE:
				return 1 << 16;
			}
			return 0;
		}
	}
}
