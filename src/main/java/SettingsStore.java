/**
 * Display settings read by MenuRenderer.drawItemIcons.
 */
public final class SettingsStore {
	/** On: item slots show the amount as a number instead of a header box. */
	public static boolean textLabels = true;

	public static int headerWidth = 154, headerHeight = 56;
}
