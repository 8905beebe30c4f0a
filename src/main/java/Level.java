/**
 * Counts and special object indices of the loaded level, filled by MapObject.readObjects.
 */
public final class Level {
	/** Slots added after the stored objects: the player slot. */
	public static final int extraObjectCount = 1;

	public static int drawCount, collideCount, updateCount;

	public static int portalIndex, doorIndex, savePointIndex;

	/** A level param names an item by its code (folder * 1000 + file). */
	public static int itemId(int param) {
		return param;
	}
}
