/**
 * Ring of ten scenes: add() overwrites the oldest slot, updateAll() updates
 * every filled slot.
 */
public final class ObjectRing {
	public static Scene[] slots;
	private static int nextIndex = 0;

	/**
	 * Must run before add or updateAll, since both index slots directly.
	 */
	public static void allocate() {
		slots = new Scene[10];
	}

	public static void add(Scene obj) {
		slots[nextIndex] = obj;
		// The index wraps to 0 after ten adds, so the eleventh add replaces the first.
		nextIndex++;
		if (nextIndex >= 10)
			nextIndex = 0;
	}

	public static void updateAll() {
		for (int i = 0; i < 10; i++) {
			if (slots[i] != null)
				slots[i].update();
		}
	}
}
