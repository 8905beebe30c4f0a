/**
 * Keeps the cooldown state of one skill and, as parallel static tables of nine entries, each
 * skill's name, base cooldown, effect id, duration, description, icon and unlock level. update is
 * meant to be called with the current time: while ready it keeps moving startTime forward, so once
 * ready is cleared, elapsed counts from the last ready tick and ready returns when elapsed exceeds
 * cooldown. The static helpers give a skill's effect value and its level-scaled cooldown.
 */
public final class Skill
{
	public int id = 0;

	public int level = 0;

	public long cooldown = 0L;

	public long elapsed = 0L;

	public boolean ready = true;

	private long startTime = 0L;

	public static final String[] names = { "地狱之火", "幻影突袭", "神灵之怒", "祝福光环", "一重暴击", "二重暴击", "三重暴击", "火之掌握", "冰之掌握" };

	/**
	 * Base cooldowns for the nine skill slots; getCooldown scales them by level.
	 */
	private static short[] baseCooldowns = { 1000, 1500, 2500, 2500, 1000, 1500, 2000, 2000, 2500 };

	public static final byte[] effectIds = { -1, 0, 1, 6, -1, 4, 5, 5, 6 };

	public static final int[] durations;

	public static final String[] descriptions;

	public static final byte[] iconIds;

	public static final byte[] unlockLevels;

	static {
		// Category labels; built here but not kept
		String[] categories = { "自身技能", "自身技能", "自身技能", "被动技能", "被动技能", "被动技能", "被动技能", "被动技能", "被动技能" };
		durations = new int[] { 2000, 5000, 15000, 30000, 5000, 5000, 5000, 5000, 5000 };
		descriptions = new String[] { "召唤出地狱之火给敌人巨大的伤害，造成`c10a904`%%`d伤害", "幻影般的突袭，造成多重伤害，造成`c10a904`%%`d伤害", "召唤大面积的火焰，造成毁灭性打击，造成每下`c10a904`%%`d伤害", "受到神灵的祝福，吸收大量伤害，吸收`c10a904`%`d点伤害", "增加第一击暴击率`c10a904`%%`d", "增加第二击暴击率`c10a904`%%`d", "增加第三击暴击率`c10a904`%%`d", "在第二击中加入火焰的力量，使敌人受到持续伤害，`c10a904`%%`d几率造成火焰伤害", "在第三击中加入冰冻的力量，使敌人行动迟缓，`c10a904`%%`d几率造成敌人迟缓" };
		iconIds = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		unlockLevels = new byte[] { 10, 20, 30, 30, 25, 26, 25, 25, 30 };
	}

	public final void update(long now)
	{
		if (!this.ready) {
			this.elapsed = (now - this.startTime);
			if (this.elapsed > this.cooldown)
				this.ready = true;
		} else {
			this.startTime = now;
		}
	}

	public static final int getEffectValue(int skill, int skillLevel) {
		switch (skill) {
		case 1:
			// Every case grows linearly from level 1; case 4 at level 3 gives 1000 + 500 * 2 =
			// 2000, case 25 at level 3 gives 16 + 8 = 24, and ids without a case give 0.
			return 155 + 5 * (skillLevel - 1);
		case 2:
			return 200 + 5 * (skillLevel - 1);
		case 3:
			return 120 + 10 * (skillLevel - 1);
		case 4:
			return 1000 + 500 * (skillLevel - 1);
		case 5:
			return 10 + 5 * (skillLevel - 1);
		case 6:
			return 10 + 5 * (skillLevel - 1);
		case 7:
			return 10 + 5 * (skillLevel - 1);
		case 8:
			return 10 + 5 * (skillLevel - 1);
		case 9:
			return 10 + 5 * (skillLevel - 1);
		case 13:
			return 40 + 5 * (skillLevel - 1);
		case 17:
			return 10 + 5 * (skillLevel - 1);
		case 18:
			return 10 + 5 * (skillLevel - 1);
		case 19:
			return 10 + 5 * (skillLevel - 1);
		case 20:
			return 1 + (skillLevel - 1);
		case 25:
			return 16 + ((skillLevel - 1) << 2);
		}
		return 0;
	}

	public static int getCooldown(int skill, int skillLevel) {
		// Each level cuts a tenth of the base: slot 0 at level 1 gives 1000 * 10 / 10 = 1000, at
		// level 5 gives 600, and at level 10 gives 100.
		return baseCooldowns[skill] * (11 - skillLevel) / 10;
	}
}
