import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * A fighting map object: the hero, the bosses and their minions. It is built on its body and
 * keeps the combat values the AI in Pursuer and Turret reads and writes.
 */
public class Actor extends Entity {
	protected MapObject body;

	/** The body's params; MapObject.updateAll updates only actors that have one. */
	public short[] script;

	public boolean paused, moving, active = true, chasing, engaged;

	private boolean blocked;

	private int hits, step;

	public int health = 100, maxHealth = 100, damage, moveSpeed, range, rangeX = 24, rangeY = 16,
			summonRange = 80, armor, layer, groupId, frameStep, animTimer;

	public Actor(MapObject mapObject) {
		body = mapObject;
		type = mapObject.typeId;
		script = mapObject.params;
	}

	public MapObject getMapObject() {
		return body;
	}

	public void update() {
	}

	/** A step of dx now. */
	public final void move(int dx) {
		body.x += dx;
	}

	/** One step of the walk that strafe() started. */
	public final void move() {
		body.x += step;
	}

	/** Starts a sideways walk away from the hero. */
	public final void strafe() {
		moving = true;
		step = body.x < Game.hero.getX() ? -moveSpeed : moveSpeed;
	}

	public final void stopMoving() {
		moving = false;
		active = true;
	}

	public final void setPosition(int x, int y) {
		body.x = x;
		body.y = y;
	}

	public final int getCenterX() {
		return body.x;
	}

	public final int getCenterY() {
		return body.y + (body.top + body.bottom) / 2;
	}

	public final void setActive(boolean b) {
		active = b;
	}

	public final void setChasing(boolean b) {
		chasing = b;
	}

	public final void setBlocked(boolean b) {
		blocked = b;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	/** Hits taken. */
	public final int hitCount() {
		return hits;
	}

	/**
	 * Lowers health and counts the hit. At 0 the body hides, a boss's minions freeze and the
	 * hero gains experience.
	 */
	public void hit(int amount) {
		if (health <= 0)
			return;
		hits++;
		health -= amount;
		if (health > 0)
			return;
		health = 0;
		body.hidden = true;
		if (this instanceof Pursuer && this == Game.battlefield.owner)
			((Pursuer) this).freezeSlots();
		if (this instanceof Turret && this == Game.battlefield.owner)
			((Turret) this).releaseSlots();
		Game.hero.gainExp(maxHealth / 2 * Game.expRate);
	}

	public static int baseScale() {
		return 40;
	}

	/** A short tone; failures are ignored. */
	public final void playSound(int id) {
		try {
			Manager.playTone(48 + id % 36, 80, 60);
		} catch (Exception e) {
		}
	}

	/** The body, when it skips its own draw. */
	public void draw(Graphics g, int offX, int offY) {
		if (body.skipSelfDraw)
			body.drawSelf(g, offX, offY);
	}

	/** A health bar over the body. */
	public final void drawOverlay(Graphics g, int offX, int offY) {
		int x = body.x - offX - 12, y = body.y + body.top - offY - 6;
		g.setColor(0x400000);
		g.fillRect(x, y, 24, 3);
		g.setColor(0xff2020);
		g.fillRect(x, y, 24 * health / maxHealth, 3);
	}
}
