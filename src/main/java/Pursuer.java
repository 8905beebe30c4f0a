/**
 * Drives two kinds of actor. Type 17 is a chaser that runs a phase machine of melee, ranged and
 * relocation behaviour against Game.battlefield, and type 18 registers itself as a helper bot in a
 * static slot table. update switches on phase: phases 1, 2 and 4 call updateAi, which picks an
 * animation state from distance and hit count. On the last frame of state 2 it fires segments
 * through Game.compass, and on the last frame of state 3 it can activate helper bots at shuffled
 * waypoints. Helper bots run phase 10, moving by their slot's motion code until their lifetime
 * runs out. The slot table, its count, the arena and the switch time are static and so shared by
 * every instance.
 */
public final class Pursuer extends Actor {
	private int state, phase, previousPhase, cooldown = 0;
	private static byte[][] FRAMES = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 } };
	private boolean pendingShuffle;
	private int retreatTimer = 0;
	/**
	 * This is a permutation of indexes into WAYPOINTS. Each shuffle moves three random entries to
	 * its tail, and targets are then read from positions 1 to 3.
	 */
	private byte[] shuffleOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Holds the three waypoint positions taken from the last shuffle, and activateSlot's motion 5
	 * cycles through them with targetIndex.
	 */
	private short[][] targets = new short[3][2];
	private int targetIndex = 0;
	private static short[][] WAYPOINTS = {
			{ 160, 135 }, { 195, 155 }, { 110, 155 }, { 95, 205 },
			{ 155, 225 }, { 195, 220 }, { 150, 170 }, { 125, 225 } };
	private static int attackCount = 0;
	private static long lastSwitchTime = 0;
	/**
	 * Each row belongs to one helper bot and holds its actor index, remaining lifetime, motion
	 * code and two motion parameters. Only the first slotCount rows are filled.
	 */
	private static int[][] slots;
	private static int slotCount = 0;
	private int activeSlot = -1;
	private static Entity arena;

	public Pursuer(MapObject mapObject, int type) {
		super(mapObject);
		arena = Game.battlefield;
		moveSpeed = 4;

		// A chaser whose map object has type id 12 starts out already chasing and engaged.
		if (type == 17) {
			if (getMapObject().typeId == 12) {
				chasing = true;
				engaged = true;
			} else {
				chasing = false;
			}
			Game.battlefield.owner = this;

			frameStep = 4;
			damage = 2;
			cooldown = 10;
			setPhase(1);
			return;

		} else if (type == 18) {
			getMapObject().persistent = false;
			Game.battlefield.register(this);
			short slot = mapObject.actorIndex;

			// The first helper allocates the shared table, which then lasts until resetSlots, and
			// each later helper takes the next row.
			if (slots == null) {
				slots = new int[3][5];
			}
			slots[slotCount][0] = slot;
			slotCount++;

			setPhase(10);
			animTimer = 0;
			// For example, a scaled base of 20 gives a range of 30.
			range = Scaler.scale(Actor.baseScale()) * 150 / 100;
			health = 100;
		}
	}

	public final void resetSlots() {
		// Clearing the static table makes the next type 18 constructor allocate a fresh one.
		slots = null;
		slotCount = 0;
	}

	public final void freezeSlots() {
		for (int i = 0; i < slotCount; i++) {
			// Hiding every registered bot makes activateSlot treat them all as free.
			slotBot(slots[i][0]).getMapObject().hidden = true;
		}
	}

	/**
	 * slots[i][0] holds the unit index recorded from actorIndex.
	 */
	private static Pursuer slotBot(int i) {
		return (Pursuer) Game.actors[i];
	}

	// Picks an inactive slot bot (or the one with the least time left) and launches it.
	private void activateSlot(int frame, int lifetime, int motion, int sound) {
		if (slots == null)
			return;
		int found = -1;
		int shortestTime = -1;
		int shortestIdx = 0;
		for (int i = 0; i < slotCount; i++) {
			MapObject obj = slotBot(slots[i][0]).getMapObject();
			// The shortest-lifetime candidate is updated before the hidden check. So when no bot
			// is hidden, the bot with the smallest remaining lifetime is reused, with the earliest
			// one winning ties.
			if (shortestTime == -1 || shortestTime > slots[i][1]) {
				shortestTime = slots[i][1];
				shortestIdx = i;
			}
			if (obj.hidden) {
				found = i;
				break;
			}
		}
		if (found == -1)
			found = shortestIdx;
		Pursuer bot = slotBot(slots[found][0]);
		bot.activeSlot = found;
		bot.getMapObject().hidden = false;
		bot.getMapObject().setAction(frame, true);
		bot.playSound(109);
		// Lifetime counts animation ends in phase 10, so a value of 2 deactivates the bot on its
		// second end. Motion 5 always takes the last case below and has no branch in update, so the
		// bot stays at its waypoint.
		slots[found][1] = 2; // lifetime
		slots[found][2] = 5; // motion
		MapObject body = bot.getMapObject();
		switch (slots[found][2]) {
			case 1:
				slots[found][3] = body.x = arena.getX();
				slots[found][4] = body.y = arena.getY();
				break;
			case 2:
				body.x = getX();
				body.y = getY();
				slots[found][3] = Game.angleBetween(body, arena.getMapObject());
				slots[found][4] = Game.random(4, 6);
				break;
			case 3:
				body.x = getX();
				body.y = getY();
				break;
			case 4:
				body.x = getX();
				body.y = getY() + 4;
				break;
			case 5:
				body.x = targets[targetIndex][0];
				body.y = targets[targetIndex][1];
				// targetIndex wraps after 2, so three activations in a row use each target once.
				targetIndex++;
				if (targetIndex > targets.length - 1)
					targetIndex = 0;
				break;
		}
		Game.battlefield.setDirty(true);
	}

	public final void setFacing(int side) {
		if (side == 3) {
			getMapObject().flipX = true;
			return;
		}
		// A side other than 2 or 3 leaves the mirror flag as it is.
		if (side == 2) {
			getMapObject().flipX = false;
			return;
		}
	}

	private void setFrame(int f, int arg) {
		state = f;
		// FRAMES maps each state from 0 to 9 to the action of the same number, and the second
		// argument is not read.
		byte action = FRAMES[f][0];
		getMapObject().setAction(action, false);
	}

	public final void idle() {
		setFrame(5, 0);
	}

	private void setPhase(int p) {
		previousPhase = phase;
		phase = p;
	}

	private void updateAi() {
		int px = arena.getMapObject().x;
		int py = arena.getMapObject().y;

		// Drifting more than 50 pixels horizontally while chasing starts relocation phase 4 and
		// stamps the switch time that phase 4 measures from.
		if (chasing && Math.abs(getMapObject().x - Game.battlefield.getMapObject().x) > 50) {
			lastSwitchTime = System.currentTimeMillis();
			setFrame(9, 0);
			setPhase(4);
		}

		// Shared attack state
		int dxTo = px - getMapObject().x;
		int dyTo = py - getMapObject().y - 8;

		// When attackActive is true, an animation in progress or an attack choice has handled this
		// tick, and the ranged and retreat check below is skipped.
		boolean attackActive;
		decide: {
			if (!active) {
				attackActive = true;
				break decide;
			}
			if (!isBlocked()) {
				if (!getMapObject().finished) {
					attackActive = true; // animation in progress
					break decide;
				}
				setBlocked(true);
				if (state == 3) {
					attackActive = false;
					break decide;
				}
			}
			// In range with under four hits, the pursuer starts melee state 1. With four or more
			// hits, it stops and enters state 3, which arms a shuffle.
			if (rangeY > Math.abs(dyTo)
					&& rangeX > Math.abs(dxTo)
					&& (hitCount() < 4)) {
				setFacing(2); // don't mirror on approach
				setChasing(false);
				setFrame(1, 0);
				setBlocked(false);
				Game.battlefield.setDirty(true);
				Game.battlefield.track(this);
				attackActive = true;
			} else if (hitCount() >= 4) {
				stopMoving();
				setChasing(false);
				setFacing(2);
				setFrame(3, 0);
				setBlocked(false);
				Game.battlefield.setDirty(true);
				Game.battlefield.track(this);
				pendingShuffle = true;
				attackActive = true;
			} else if (hitCount() > 3) {
				strafe();
				attackActive = true;
			} else {
				attackActive = false;
			}
		}
		if (!attackActive) {
			// Ranged state 2 starts only once retreatTimer has dropped below zero. With cooldown
			// 10, that takes eleven ticks without an attack after the last volley.
			int distance = Game.angleOf(dxTo, dyTo);
			if (distance > summonRange && retreatTimer < 0) {
				setFrame(2, 0);
				setBlocked(false);
				pendingShuffle = true;
			}
			retreatTimer--;
		}
		// shuffle trigger at the last frame of state 3
		if (state == 3 && getMapObject().frame == getMapObject().getFrameCount() - 1) {
			Game.triggerEffect(3);
			Game.playEffect(1, Game.effectLevel);
			if (state == 3 && pendingShuffle) {
				pendingShuffle = false;
				// Each pass moves a random entry from the first last positions to the end and
				// shifts the rest left. For example, picking index 2 from 0 to 7 gives
				// 0,1,3,4,5,6,7,2.
				int n = shuffleOrder.length;
				int last = n;
				for (int i = 0; i < 3; i++) {
					byte pick = (byte) Game.random(0, last - 1);
					byte waypoint = shuffleOrder[pick];
					System.arraycopy(shuffleOrder, pick + 1, shuffleOrder, pick, n - 1 - pick);
					shuffleOrder[n - 1] = waypoint;
					last--;
				}
				for (int i = 0; i < 3; i++) {
					targets[i][0] = WAYPOINTS[shuffleOrder[i + 1]][0];
					targets[i][1] = WAYPOINTS[shuffleOrder[i + 1]][1];
				}
				byte action = FRAMES[7][0];
				// Each of the three calls places one bot, reusing a bot if none is hidden, at the
				// next shuffled target.
				this.activateSlot(action, 5, 2, 109);
				this.activateSlot(action, 5, 2, 109);
				this.activateSlot(action, 5, 2, 109);
				// setPhase records the current phase so that phase 3 can return to it after 1500
				// ms.
				setPhase(3);
				state = 4;
				lastSwitchTime = System.currentTimeMillis();
			}
		}
		// fire three segments at the last frame of state 2
		if (state == 2 && pendingShuffle
				&& getMapObject().frame == getMapObject().getFrameCount() - 1) {
			pendingShuffle = false;
			Game.battlefield.setDirty(true);
			Game.battlefield.track(this);
			Game.compass.spawnSegment(this, getCenterX(), getCenterY(), Game.angleBetween(getMapObject(), arena.getMapObject()), 5, damage, this.getMapObject().animation);
			for (int i = 1; i < 2; i++) {
				// The offset headings can leave the 0 to 360 range. For example, 340 plus 45 is
				// 385, and spawnSegment then shades that segment by damage.
				Game.compass.spawnSegment(this, getCenterX(), getCenterY(), Game.angleBetween(getMapObject(), arena.getMapObject()) + 45, 5, damage, this.getMapObject().animation);
				Game.compass.spawnSegment(this, getCenterX(), getCenterY(), Game.angleBetween(getMapObject(), arena.getMapObject()) - 45, 5, damage, this.getMapObject().animation);
			}
		}

		// Any finished animation goes back to state 0, but only a finished state 2 restarts the
		// cooldown.
		if (getMapObject().finished) {
			getMapObject().finished = false;
			if (state == 2) {
				setFrame(0, 0);
				retreatTimer = cooldown;
			} else
				setFrame(0, 0);
		}
	}

	public final void update() {
		switch (phase) {

			case 1:
				// Below half health, e.g. under 50 of 100, the pursuer fires ranged attacks with
				// no cooldown.
				if (health < maxHealth >> 1) {
					setPhase(2);
					cooldown = 0; // aggressive mode
				}
				updateAi();
				break;

			case 2:
				updateAi();
				break;

			case 3:
				if (Game.currentTime - lastSwitchTime > 1500) {
					stopMoving();
					// The phase is assigned directly rather than through setPhase, so
					// previousPhase keeps its old value.
					phase = previousPhase;
				}
				setFrame(4, 0);
				if (getMapObject().finished) {
					attackCount--;
					getMapObject().finished = false;
				}
				return;

			case 4:
				// The pursuer returns to phase 1 only while it is within 3000 ms of the switch and
				// within 50 pixels. Otherwise it steps 5 pixels toward the battlefield's x.
				if (Game.currentTime - lastSwitchTime <= 3000 && (Math.abs(getMapObject().x - Game.battlefield.getMapObject().x) <= 50)) {
					setPhase(1);
				} else {
					if (getMapObject().x - Game.battlefield.getMapObject().x > 0) {
						move(-5);
					} else if (getMapObject().x - Game.battlefield.getMapObject().x <= 0) {
						move(5);
					}
				}
				updateAi();
				break;

			case 10: // slot bot movement
				if (activeSlot >= 0) {
					MapObject obj = slotBot(slots[activeSlot][0]).getMapObject();
					if (!obj.hidden) {
						switch (slots[activeSlot][2]) {
							case 1:
								if (obj.finished) {
									obj.x = arena.getX();
									obj.y = arena.getY() + 1;
								}
								break;
							case 2: {
								// Speed times a percent cosine, e.g. speed 5 at 50 percent gives 2
								// after integer division. vy is subtracted, so a positive sine
								// lowers y.
								int vx = slots[activeSlot][4] * GraphicsUtil.cosPercent(slots[activeSlot][3]) / 100;
								int vy = slots[activeSlot][4] * GraphicsUtil.sinPercent(slots[activeSlot][3]) / 100;
								obj.x += vx;
								obj.y -= vy;
								break;
							}
							case 3: {
								int angle = Game.angleBetween(obj, arena.getMapObject());
								int vx = 4 * GraphicsUtil.cosPercent(angle) / 100;
								int vy = 4 * GraphicsUtil.sinPercent(angle) / 100;
								obj.x += vx;
								obj.y -= vy;
								break;
							}
						}
						// Each finished animation uses up one lifetime unit. When the lifetime
						// drops below 1, the bot hides and its slot is free for activateSlot
						// again.
						if (obj.finished) {
							obj.finished = false;
							slots[activeSlot][1]--;
							if (slots[activeSlot][1] < 1) {
								obj.hidden = true;
								activeSlot = -1;
							}
						}
					}
				}
				break;
		}
	}
}
