/**
 * A bag entry: cell file of the icon sheet /i/<folder>.png, its amount,
 * enhance level and gem (a gem item code, -1 for none).
 */
public final class Item {
	public int folder;
	public int file;
	public int amount;
	public int level;
	public int gem;

	public Item(int folder, int file, int amount, int level, int gem) {
		this.folder = folder;
		this.file = file;
		this.amount = amount;
		this.level = level;
		this.gem = gem;
	}

	public int image() {
		return folder;
	}

	public int frame() {
		return file;
	}

	public int amount() {
		return amount;
	}
}
