/**
 * The fight on the current level. Its body is the hero's, so the bosses aim at the hero
 * through it.
 */
public final class Battlefield extends Entity {
	/** Quick slots, four per set as {kind, id}: set 0 holds skills 0-3 (kind 1). */
	public static int[][] slotTable = { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 } };

	/** The level's boss. */
	public Actor owner;

	/** The enemy whose health the HUD shows. */
	public Actor tracked;

	/** Set when the draw order must be sorted again by y. */
	public boolean dirty = true;

	public MapObject getMapObject() {
		return Game.hero.getMapObject();
	}

	/** A minion waits hidden until its boss launches it. */
	public void register(Actor minion) {
		minion.getMapObject().hidden = true;
	}

	public void setDirty(boolean b) {
		dirty = b;
	}

	/** The HUD shows this enemy's health and the radar's crosshair locks on it. */
	public void track(Actor actor) {
		tracked = actor;
		Game.radar.setSprite(actor);
	}
}
