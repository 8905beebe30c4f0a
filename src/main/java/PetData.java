/**
 * Pets 1-3 (index 0 unused): states[i][0] is 2 while locked, 1 once active.
 */
public final class PetData {
	public static byte[][] states = { { 0 }, { 2 }, { 2 }, { 2 } };

	public static final String[] names = { null, "寒冰兽", "烈焰兽", "弑神狮" };
}
