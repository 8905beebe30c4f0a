/*
 * Loads a map's objects from the "/sc.hy" resource at a given offset and then animates, culls and
 * draws them each frame. load reads a type byte and a tag, then readObjects fills the static
 * objects array, adds extra slots counted by Level, sets up the slot after the stored records for
 * the player and collects the indices of active objects. readObjects never sets animation, and
 * animate, setAction and drawing all use it, so bindAnimations has to run before them. updateAll
 * advances animations and attached actors; draw paints the object, the hero and actor attached to
 * it, and the shared effect; clear resets the shared state.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapObject extends Entity
{
	public static short count = 0;

	public static MapObject[] objects = null;

	public static MapObject[] orderedObjects = null;

	public short index = 0;

	public short typeId = 0;

	public Area area = null;

	public short left = 0;

	public short top = 0;

	public short right = 0;

	public short bottom = 0;

	public short[] params = null;

	public byte priority = 4;

	public short animId = 0;

	public Animation animation = null;

	public boolean selected = false;

	public short actorIndex = -1;

	public boolean skipSelfDraw = false;

	public short effectIndex = -1;

	public boolean holdFrame = false;

	public static long mapTag = 0L;

	public static short activeCount = 0;

	public static short[] activeIndices = null;

	public byte[][] extraData = null;

	public int[] extraValues = null;

	public long startTime = 0L;

	public long lifeTime = -1L;

	public static byte mapType = 0;

	public int x = 0;

	public int y = 0;

	public boolean visible = false;

	public static int drawMode = 2;

	public byte tint = 0;

	public short action = 0;

	public boolean loop = true;

	public boolean finished = false;

	public short frame = 0;

	public short frameId = 0;

	private short frameTicks = 0;

	public boolean flipX = false;

	public boolean flipY = false;

	public boolean pickable = false;

	public boolean blocking = false;

	public boolean fixed = false;

	public boolean hidden = false;

	public boolean persistent = true;

	public boolean enabled = false;

	private boolean active = false;

	public byte state = 0;

	public static void load(int offset) {
		try {
			DataInputStream stream = new DataInputStream("/sc.hy".getClass().getResourceAsStream("/sc.hy"));
			Game.seek(stream, offset);
			mapType = Game.readByte(stream);
			mapTag = Game.readLong(stream);
			readObjects(stream);
			stream.close();
		} catch (Exception e) {
		}
	}

	private static void readObjects(DataInputStream stream) throws IOException {
		// storedCount keeps the number of records in the file before count grows by the extra
		// slots.
		short storedCount = count = Game.readShort(stream);
		// With 20 stored records and 2 extra slots the arrays hold 22 entries: slot 20 becomes the
		// player and slot 21 stays a default object.
		objects = new MapObject[count += Level.extraObjectCount];
		orderedObjects = new MapObject[count];
		Game.objectFlags = new short[count];
		Level.drawCount = count;
		Level.collideCount = count;
		Level.updateCount = count;

		// Sized for the case where every object is active, then trimmed to activeCount at the end.
		short[] indices = new short[count];
		activeCount = 0;
		for (int i = 0; i < count; i++) {
			MapObject obj = new MapObject();
			objects[i] = obj;
			obj.index = ((short)i);
			// The slot right after the stored objects is set up for the player; any later extra
			// slot stays blank.
			if (i == storedCount) {
				obj.initPlayer();
			} else if (i < storedCount) {
				obj.typeId = ((short)Game.readInt(stream));
				obj.animId = ((short)Game.readInt(stream));
				obj.action = Game.readShort(stream);
				if (obj.animId == 47)
					Level.portalIndex = obj.index;
				if (obj.typeId == 43)
					Level.doorIndex = obj.index;
				if (obj.typeId == 18) {
					Level.savePointIndex = obj.index;
				}
				// One bit per flag: 0x45, for example, sets flipX, blocking and enabled and leaves
				// the rest false.
				short flags = Game.readShort(stream);
				obj.flipX = ((flags & 0x1) != 0);
				obj.flipY = ((flags & 0x2) != 0);
				obj.blocking = ((flags & 0x4) != 0);
				obj.pickable = ((flags & 0x8) != 0);
				obj.fixed = ((flags & 0x10) != 0);
				obj.hidden = ((flags & 0x20) != 0);
				obj.enabled = ((flags & 0x40) != 0);
				obj.active = ((flags & 0x80) != 0);
				obj.state = 3;
				obj.x = Game.readShort(stream);
				obj.y = Game.readShort(stream);
				obj.left = Game.readShort(stream);
				obj.top = Game.readShort(stream);
				obj.right = Game.readShort(stream);
				obj.bottom = Game.readShort(stream);
				// length is a byte count and each parameter is a two-byte short, so a length of 10
				// gives 5 parameters.
				int length = Game.readInt(stream);
				if (length > 0) {
					int paramCount = length >> 1;
					obj.params = new short[paramCount];
					for (int m = 0; m < paramCount; m++)
						obj.params[m] = Game.readShort(stream);
				} else {
					stream.skip(length);
				}
			}

			// Only slot 0 can start an event, and only when its first parameter is 1000; params[1]
			// is then the event id.
			if ((i == 0) && (obj.params != null) && (obj.params[0] == 1000)) {
				Game.hasStartEvent = true;
				Game.pendingState = Game.currentScreen;
				Game.startEventId = obj.params[1];
			}
			if (obj.active)
			{
				// Visibility of some objects depends on carried items and quest state
				if ((obj.params != null) && (obj.params[0] == 40)) {
					// params[1] names an item and params[2] a quest slot; the quest test runs
					// second, so it wins when both apply.
					if ((obj.params[1] > -1) && (Game.hero.indexOfItem(Level.itemId(obj.params[1])) > -1)) {
						obj.hidden = false;
					}

					if ((obj.params[2] > -1) && (Quest.states[obj.params[2]] == -1)) {
						obj.hidden = true;
					}
				}

				if ((obj.params != null) && (obj.params[0] == 17)) {
					obj.status = 2;
				} else if ((obj.params != null) && (obj.params[0] == 6) &&
					(obj.params[6] > -1) &&
					(Game.hero.indexOfItem(Level.itemId(obj.params[6])) > -1)) {
					obj.hidden = (!obj.hidden);
				}

				// Only objects whose 0x80 flag was set are listed; the player slot and blank extra
				// slots are never active here.
				indices[activeCount] = ((short)i);
				activeCount++;
			}
		}
		activeIndices = new short[activeCount];
		System.arraycopy(indices, 0, activeIndices, 0, activeCount);
	}

	/**
	 * The save point index goes back to -1, while the portal and door indices go back to 0.
	 */
	public static void clear() {
		count = 0;
		objects = null;
		orderedObjects = null;
		activeCount = 0;
		activeIndices = null;
		Level.portalIndex = 0;
		Level.savePointIndex = -1;
		Level.drawCount = 0;
		Level.collideCount = 0;
		Level.updateCount = 0;
		Level.doorIndex = 0;
		Game.objectFlags = null;
		Game.objectCursor = 0;
	}

	public static void bindAnimations() {
		for (int i = 0; i < count; i++)
			objects[i].animation = Animation.all[objects[i].animId];
	}

	/**
	 * Copies the look, flags, status, position and bounds only; typeId, action, frame, flips and
	 * params keep their own values.
	 */
	public final void copyFrom(MapObject other)
	{
		this.animation = other.animation;
		this.animId = other.animId;
		this.blocking = other.blocking;
		this.pickable = other.pickable;
		this.fixed = other.fixed;
		this.hidden = other.hidden;
		this.enabled = other.enabled;
		this.active = other.active;
		this.status = other.status;
		this.x = other.x;
		this.y = other.y;
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
	}

	/**
	 * Takes type and animation from the current profile, or 0 without one, and starts hidden and
	 * inactive with a bounds box 16 wide spanning 32 to 8 above y.
	 */
	public final void initPlayer() {
		if (Profile.current() != null) {
			this.typeId = ((short)Profile.current().typeId);
			this.animId = ((short)Profile.current().animId);
		} else {
			this.typeId = 0;
			this.animId = 0;
		}
		this.action = 5;
		this.flipX = false;
		this.flipY = false;
		this.blocking = true;
		this.pickable = false;
		this.fixed = true;
		this.hidden = true;
		this.enabled = true;
		this.active = false;
		this.state = 3;
		this.x = 0;
		this.y = 0;
		this.left = -8;
		this.top = -32;
		this.right = 8;
		this.bottom = -8;
	}

	public final void updateVisibility(int camX, int camY) {
		// The view is 240 by 320 from (camX, camY). With x=250, left=-8 and camX=0 the left edge
		// is at 242, beyond 240, so the object is culled; a hidden object still counts when
		// skipSelfDraw is set.
		this.visible = (!((this.hidden) && (!this.skipSelfDraw)) && (this.x + this.right >= camX) && (this.x + this.left <= camX + 240) && (this.y + this.bottom >= camY) && (this.y + this.top <= camY + 320));
	}

	/**
	 * Forces active, non-fixed objects visible whatever the camera position.
	 */
	public final void markVisible() {
		if ((this.active) && (!this.fixed))
			this.visible = true;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final boolean isFixed() {
		return this.fixed;
	}

	public final void drawAt(Graphics g, int drawX, int drawY, boolean mirrorX, boolean mirrorY, int frameId, int extraTint)
	{
		this.animation.draw(true, drawMode, g, drawX, drawY, mirrorX, mirrorY, frameId, 0, false);
	}

	public static void updateAll() {
		if (!Game.isRunning()) {
			return;
		}
		// Only the first Level.updateCount slots are visited, and null, hidden or status-5 objects
		// are skipped entirely, including their actors.
		for (int i = 0; i < Level.updateCount; i++)
		{
			MapObject obj;
			if (((obj = objects[i]) != null) && (obj.status != 5) && (!obj.hidden))
			{
				obj.animate();
				Actor actor;
				// An actor runs only when it has a script and is not paused; it moves whenever
				// moving is set, even if the running check fails.
				if ((obj.actorIndex >= 0) && ((actor = Game.actors[obj.actorIndex]).script != null) && (!actor.paused))
				{
					if (Game.isRunning()) {
						actor.update();
					}
					if (actor.moving) {
						actor.move();
					}
				}
			}
		}
	}

	/**
	 * Painting order sets the layering: the object itself, then the hero if attached here, then
	 * the actor, then the effect on top.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY)
	{
		if (!this.skipSelfDraw) {
			drawSelf(g, offsetX, offsetY);
		}

		if ((Game.hero != null) && (equals(Game.hero.getAttachedObject()))) {
			Game.hero.draw(g, offsetX, offsetY);
		}

		if (this.actorIndex >= 0) {
			Actor actor = Game.actors[this.actorIndex];
			actor.draw(g, offsetX, offsetY);
			if ((actor.getMapObject().skipSelfDraw) && (Game.mode == 4)) {
				actor.drawOverlay(g, offsetX, offsetY);
			}
		}

		if (this.effectIndex >= 0) {
			MapObject effect = Game.effectObject;
			// There is a single shared effect object, placed 3 pixels right of x and at the top
			// edge of this object's bounds.
			effect.animation.draw(true, -1, g, this.x - offsetX + 3, this.y - offsetY + this.top, effect.flipX, effect.flipY, effect.frameId, 0, true);
			if ((Game.isRunning()) && (Game.isFrameDue())) {
				effect.animate();
			}
			// On completion the link is cleared before onEffectDone, so the effect is not drawn
			// again on the next pass.
			if (effect.finished) {
				this.effectIndex = -1;
				Game.onEffectDone();
			}
		}
	}

	public final void drawSelf(Graphics g, int offsetX, int offsetY)
	{
		this.animation.draw(true, drawMode, g, this.x - offsetX, this.y - offsetY, this.flipX, this.flipY, this.frameId, this.tint, true);
	}

	/**
	 * Repeating the current action is ignored unless force is set; any real change restarts at
	 * frame 0 with finished cleared.
	 */
	public final void setAction(int newAction, boolean force) {
		if ((!force) && (this.action == newAction)) {
			return;
		}
		this.action = ((short)newAction);
		this.frame = 0;
		this.frameId = ((short)this.animation.getFrameId(this.action, 0));
		this.frameTicks = 0;
		this.finished = false;
	}

	public final int getFrameCount() {
		return this.animation.getFrameCount(this.action);
	}

	public final void animate()
	{
		// frameTicks counts calls: with a frame duration of 3, the first two calls return early
		// and the third advances the frame.
		this.frameTicks += 1;
		if (this.frameTicks < this.animation.getFrameDuration(this.action, this.frame))
			return;
		this.holdFrame = false;
		this.frame = ((short)(this.frame + 1));
		// Past the last frame finished is set; a looping animation wraps to 0 and a non-looping
		// one stays on its last frame.
		if (this.frame >= this.animation.getFrameCount(this.action)) {
			this.finished = true;
			if (this.loop)
				this.frame = 0;
			else
				this.frame = ((short)(this.frame - 1));
			// -2 hides the object once its animation has played through
			if (this.lifeTime == -2L) {
				this.hidden = true;
				this.lifeTime = -1L;
			}
		}
		this.frameId = ((short)this.animation.getFrameId(this.action, this.frame));
		this.frameTicks = 0;
		// A positive lifeTime hides the object once more than that much time has passed since
		// startTime; this is checked only when a frame advances.
		if ((this.lifeTime > 0L) && (this.lifeTime < Game.currentTime - this.startTime))
		{
			this.loop = false;
			this.lifeTime = -1L;
			this.hidden = true;
		}
	}

	public final int getFrameIdAhead(int offset) {
		// Looks ahead within the current action without wrapping, and gives back the current frame
		// id when the offset runs past the end.
		if (this.frame + offset < this.animation.getFrameCount(this.action))
			return this.animation.getFrameId(this.action, this.frame + offset);
		return this.frameId;
	}
}
