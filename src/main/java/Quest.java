/**
 * Quest states that map objects with params 40 read; -1 marks a closed quest.
 */
public final class Quest {
	public static byte[] states = new byte[8];
}
