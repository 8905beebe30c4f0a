/**
 * The player's actor. It moves onto the player slot of each loaded level and carries the bag,
 * money, level and skills from level to level.
 */
public final class Hero extends Actor {
	final Item[] bag = new Item[12];

	public int money, level = 1, exp, maxExp, attack;

	/** Damage the blessing skill still absorbs. */
	public int shield;

	public final Skill[] skills = new Skill[4];

	public Hero() {
		super(new MapObject());
		moveSpeed = 4;
		range = Scaler.scale(baseScale()) * 150 / 100;
		for (int i = 0; i < 4; i++) {
			skills[i] = new Skill();
			skills[i].id = i;
			skills[i].level = 1;
		}
		maxExp = expForLevel(level);
		updateAttributes();
		fullRestore();
	}

	/** Stands on the player slot of the level just loaded; it draws in y order through it. */
	public final void attach(MapObject slot) {
		body = slot;
		body.skipSelfDraw = true;
	}

	public final MapObject getAttachedObject() {
		return body;
	}

	public final void update() {
		body.animate();
		for (int i = 0; i < 4; i++)
			skills[i].update(Game.currentTime);
	}

	/** The shield takes the hit first; the hero's fall is handled by GameScreen. */
	public final void hit(int amount) {
		int absorbed = Math.min(shield, amount);
		shield -= absorbed;
		health = Math.max(0, health - amount + absorbed);
	}

	/**
	 * Quick slot use: a ready skill starts its cooldown and hits the enemies in range; skill 3
	 * absorbs that many points instead.
	 */
	public final void useSkill(int id) {
		Skill skill = skills[id];
		if (!skill.ready)
			return;
		skill.ready = false;
		skill.cooldown = Skill.getCooldown(id, skill.level);
		int value = attack * Skill.getEffectValue(id + 1, skill.level) / 100;
		if (id == 3) {
			shield = value;
			return;
		}
		for (int i = 0; i < Game.actors.length; i++) {
			Actor a = Game.actors[i];
			if (a != null && !a.body.hidden && Game.angleOf(a.getX() - getX(), a.getY() - getY()) <= range) {
				a.hit(value);
				Game.battlefield.track(a);
			}
		}
	}

	public final void gainExp(int n) {
		exp += n;
		while (exp >= maxExp && level < 99) {
			exp -= maxExp;
			level++;
			maxExp = expForLevel(level);
			updateAttributes();
		}
	}

	public final int expForLevel(int lv) {
		return 100 + lv * lv * 20;
	}

	public final void updateAttributes() {
		maxHealth = 100 + level * 10;
		attack = 10 + level * 2;
	}

	public final void fullRestore() {
		health = maxHealth;
	}

	/** Money bought or found is multiplied by the money rate. */
	public final void addMoney(int n) {
		money += n * Game.moneyRate;
	}

	public final Item itemAt(int id) {
		return id >= 0 && id < bag.length ? bag[id] : null;
	}

	public final int indexOfItem(int code) {
		for (int i = 0; i < bag.length; i++)
			if (bag[i] != null && bag[i].folder * 1000 + bag[i].file == code)
				return i;
		return -1;
	}

	public final int freeSlots() {
		int n = 0;
		for (int i = 0; i < bag.length; i++)
			if (bag[i] == null)
				n++;
		return n;
	}

	public final void addItem(int folder, int file, int amount) {
		addEquipment(folder, file, amount, 0, -1);
	}

	/** Each entry takes a slot of its own; a full bag takes nothing. */
	public final void addEquipment(int folder, int file, int amount, int lv, int gem) {
		for (int i = 0; i < bag.length; i++)
			if (bag[i] == null) {
				bag[i] = new Item(folder, file, amount, lv, gem);
				return;
			}
	}
}
