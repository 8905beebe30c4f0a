/**
 * The hero's look: the type and animation the player slot takes.
 */
public final class Profile {
	public int typeId = 1;

	public int animId = 0;

	private static final Profile hero = new Profile();

	public static Profile current() {
		return hero;
	}
}
