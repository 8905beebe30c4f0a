/**
 * Item tables. An item code is folder * 1000 + file; row i of every table
 * describes codes[i].
 */
public final class ItemData {
	private static final short[] codes = { 1008, 1009, 1010, 2007, 3007, 4009, 5001, 5002, 4001, 6001 };

	private static final String[] names = { "光芒之刃", "传说之刃", "混沌之刃", "轩辕战甲", "轩辕战靴",
		"超级强化石", "金疮药", "大还丹", "强化石", "红宝石" };

	private static final byte[] grades = { 3, 4, 5, 5, 5, 0, 0, 0, 0, 1 };

	/**
	 * Attribute pairs per item: type (0 attack, 1 defence, 2 health, 3 agility), value.
	 */
	private static final short[][] attrs = { { 0, 150 }, { 0, 220, 3, 15 }, { 0, 300, 2, 300 },
		{ 1, 80, 2, 200 }, { 1, 50, 3, 20 }, {}, {}, {}, {}, { 0, 30 } };

	/** Item shop prices in money. */
	private static final short[] prices = { 0, 0, 0, 0, 0, 0, 100, 500, 1000, 0 };

	/**
	 * Map slot to the code of the equipment for sale there, -1 once bought.
	 */
	public static short[] mapSlots = { 1008, 1009, 1010 };

	private static int row(int code) {
		int i = 0;
		while (codes[i] != code)
			i++;
		return i;
	}

	public static String name(int folder, int file) {
		return names[row(folder * 1000 + file)];
	}

	public static int grade(int folder, int file) {
		return grades[row(folder * 1000 + file)];
	}

	public static short attrCount(int folder, int file) {
		return (short) (attrs[row(folder * 1000 + file)].length / 2);
	}

	public static int attrType(int folder, int file, int i) {
		return attrs[row(folder * 1000 + file)][i * 2];
	}

	public static short attrValue(int folder, int file, int i) {
		return attrs[row(folder * 1000 + file)][i * 2 + 1];
	}

	/**
	 * Enhance bonus: grows with grade and level, five times as much for health.
	 */
	public static int attrBonus(int type, int folder, int grade, int level) {
		return grade * level * (type == 2 ? 10 : 2);
	}

	public static String gemName(int code) {
		return names[row(code)];
	}

	/**
	 * The gem's first attribute as text, e.g. "攻击+30".
	 */
	public static String gemInfo(int folder, int file) {
		return GameScreen.attrName(attrType(folder, file, 0)) + "+" + attrValue(folder, file, 0);
	}

	public static int price(int code) {
		return prices[row(code)];
	}
}
