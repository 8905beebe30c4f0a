/**
 * Battlefield actor with two roles chosen by constructor type: type 20 becomes the battlefield
 * owner, which aims spreads of segments at the arena target, hops between fixed waypoints and
 * summons minions, and type 21 becomes one of those minions. update switches on mode: modes 1 and
 * 2 run updateBehavior, which advances animation phases through setPhase and reacts to animation
 * end flags, mode 3 waits out a counter, mode 4 runs the waypoint hop, and mode 10 moves a minion.
 * The static slots table, slotCount and arena are shared by all instances. Each minion adds its
 * actor index to slots, and the owner's assignSlot reveals and places a minion by writing its row,
 * which that minion's own mode 10 update then reads. assignSlot does nothing until at least one
 * minion is registered, and clearSlots resets the shared table.
 */
public final class Turret extends Actor
{
	/**
	 * Index into frames, and so the displayed action; updateBehavior and update branch on it, and
	 * two places set it directly to 5 without changing the action.
	 */
	private int phase;

	private static byte[][] frames = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };

	private static byte[][] directionActions = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 } };

	/**
	 * 1 is the opening state, 2 is the below-half-health state, 3 waits, 4 hops to a waypoint and
	 * 10 is a minion.
	 */
	private int mode;

	/**
	 * A single saved level, so a second pushMode before popMode overwrites the first return mode.
	 */
	private int savedMode;

	/**
	 * The total segments per volley are 2*spreadCount-1, at multiples of 90/spreadCount degrees.
	 * Example: 3 gives the aim plus ±30 and ±60.
	 */
	private int spreadCount = 0;

	private boolean summonPending = false;

	private boolean firePending = false;

	/**
	 * Reused: it counts volleys in updateBehavior, counts wait cycles in mode 3 and serves as a -1
	 * restart flag in mode 4.
	 */
	private int counter = 0;

	/**
	 * Set only for type 20 on map objects with typeId 7 or 11, and read by mode 4.
	 */
	private short[][] waypoints;

	/**
	 * Round-robin cursor into spawnPoints for move type 5.
	 */
	private int spawnIndex = 0;

	/**
	 * A permutation of the 3x3 cells. Each summon moves its five picks to indexes 4 to 8, and the
	 * order carries over to the next summon.
	 */
	private byte[] cellOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	private short[][] spawnPoints = new short[5][2];

	/**
	 * Row-major 3x3 offsets, with index 4 as the center (0, 0).
	 */
	private byte[][] cellOffsets = { { -1, -1 }, { 0, -1 }, { 1, -1 }, { -1, 0 }, { 0, 0 }, { 1, 0 }, { -1, 1 },
			{ 0, 1 }, { 1, 1 } };

	// per minion: unit index, remaining count, move type, angle, speed, base move type, action
	private static int[][] slots;

	/**
	 * Rows of slots in use. Each type 21 constructor adds one row, out of five allocated.
	 */
	private static int slotCount = 0;

	/**
	 * Reassigned by every constructor, and used as the aim and placement target.
	 */
	private static Entity arena;

	/**
	 * This minion's row in slots, or -1 while it is idle.
	 */
	private int activeSlot = -1;

	public Turret( MapObject mapObject, int type )
	{
		super( mapObject );
		// Takes the battlefield owner role and the waypoint set chosen by typeId.
		arena = Game.battlefield;
		layer = 4;
		if( type == 20 )
		{
			if( getMapObject().typeId == 7 )
			{
				waypoints = new short[][] { { 115, 130 }, { 125, 240 }, { 205, 155 }, { 305, 175 }, { 260, 250 } };
			}
			else if( getMapObject().typeId == 11 )
			{
				waypoints = new short[][] { { 185, 135 }, { 300, 155 }, { 210, 220 }, { 85, 235 }, { 305, 270 } };
			}

			Game.battlefield.owner = this;
			groupId = 4;
			damage = 2;
			spreadCount = 2;
			mode = 1;
			return;
		}

		if( type == 21 )
		{
			// Registers as a minion: the table is allocated on first use, and the actor index goes
			// in column 0.
			getMapObject().persistent = false;
			Game.battlefield.register( this );
			if( slots == null )
			{
				slots = new int[5][7];
			}

			slots[slotCount][0] = mapObject.actorIndex;
			slotCount++;
			mode = 10;
			maxHealth = 100;
			health = 100;
			// Stores 1.5 times the scaled base, e.g. 40 gives 60.
			range = Scaler.scale( Actor.baseScale() ) * 150 / 100;
			armor = 100;
		}
	}

	public final void clearSlots()
	{
		slots = null;
		slotCount = 0;
	}

	public final void releaseSlots()
	{
		// Hides every registered minion, which makes all of them free for assignSlot to reuse.
		for( int i = 0; i < slotCount; i++ )
		{
			getUnit( slots[i][0] ).getMapObject().hidden = true;
		}
	}

	private static Turret getUnit( int index )
	{
		return ( Turret ) Game.actors[index];
	}

	/**
	 * Picks the first hidden minion. With none hidden, it takes the row with the fewest remaining
	 * cycles, e.g. counts {3, 1, 2} pick row 1. It then writes the row's columns: 1 is the
	 * remaining cycles, 2 the move type, 3 and 4 the angle and speed or a position.
	 */
	private void assignSlot( int action, int moveType, int count, int sound, boolean scatter )
	{
		if( slotCount <= 0 )
		{
			return;
		}

		int chosen = -1;
		int lowest = -1;
		int lowestIndex = 0;
		for( int i = 0; i < slotCount; i++ )
		{
			MapObject minionObject = getUnit( slots[i][0] ).getMapObject();
			if( lowest == -1 || lowest > slots[i][1] )
			{
				lowest = slots[i][1];
				lowestIndex = i;
			}

			if( minionObject.hidden )
			{
				chosen = i;
				break;
			}
		}

		// no free minion: reuse the one with the smallest remaining count
		if( chosen == -1 )
		{
			chosen = lowestIndex;
		}

		final Turret minion = getUnit( slots[chosen][0] );
		minion.activeSlot = chosen;
		minion.getMapObject().hidden = false;
		// Scatter starts the minion on action directionActions[0] with move type 5. Columns 5 and 6 keep the
		// base move type and action, which mode 10 restores later.
		if( scatter )
		{
			minion.getMapObject().setAction( directionActions[0][0], true );
		}
		else
		{
			minion.getMapObject().setAction( action, true );
		}

		minion.playSound( sound );
		slots[chosen][1] = count;
		if( scatter )
		{
			slots[chosen][2] = 5;
		}
		else
		{
			slots[chosen][2] = moveType;
		}

		slots[chosen][5] = moveType;
		slots[chosen][6] = action;

		final MapObject body = minion.getMapObject();
		switch( slots[chosen][2] )
		{
		// Move type 1 starts at the arena target, 2 flies straight toward it at speed 4 to 6, 3
		// homes from the turret, 4 spawns 4 below the turret, and 5 takes the next spawn point.
		case 1:
			slots[chosen][3] = body.x = arena.getX();
			slots[chosen][4] = body.y = arena.getY();
			break;
		case 2:
			body.x = getX();
			body.y = getY();
			slots[chosen][3] = Game.angleBetween( body, arena.getMapObject() );
			slots[chosen][4] = Game.random( 4, 6 );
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
			body.x = spawnPoints[spawnIndex][0];
			body.y = spawnPoints[spawnIndex][1];
			spawnIndex++;
			if( spawnIndex > spawnPoints.length - 1 )
			{
				spawnIndex = 0;
			}
			break;
		default:
			break;
		}

		Game.battlefield.setDirty( true );
	}

	public final void setFacing( int side )
	{
		// Side 3 mirrors the sprite, side 2 unmirrors it, and any other value keeps it as it is.
		if( side == 3 )
		{
			getMapObject().flipX = true;
		}
		else
		{
			if( side == 2 )
			{
				getMapObject().flipX = false;
			}

		}

	}

	private void setPhase( int phase, int unused )
	{
		this.phase = phase;
		byte action = frames[phase][0];
		getMapObject().setAction( action, false );
	}

	public final void reset()
	{
		setPhase( 6, 0 );
	}

	private void fire()
	{
		// One minion with move type 4 and a single animation cycle.
		shootDirection( 1, 4, 1, false );
	}

	private void shootDirection( int direction, int moveType, int count, boolean scatter )
	{
		// Only directions 1 to 5 assign a minion, each with its own sound. Direction 0 does
		// nothing.
		byte action = directionActions[direction][0];

		if( direction == 4 )
		{
			assignSlot( action, moveType, count, 109, scatter );
		}
		else
		{

			if( direction == 2 )
			{
				assignSlot( action, moveType, count, 9, scatter );
			}
			else
			{

				if( direction == 3 )
				{
					assignSlot( action, moveType, count, 114, scatter );
				}
				else
				{

					if( direction == 1 )
					{
						assignSlot( action, moveType, count, 104, scatter );
					}
					else
					{

						if( direction == 5 )
						{
							assignSlot( action, moveType, count, 113, scatter );
						}

					}

				}

			}

		}

	}

	private void pushMode( int target )
	{
		savedMode = mode;
		mode = target;
	}

	private void popMode()
	{
		mode = savedMode;
	}

	private void updateBehavior()
	{
		check:
		{
			// Summon: the turret switches to phase 4, five scattered minions appear around the
			// arena target, and on the last frame of phase 4 the turret enters mode 3.
			if( summonPending )
			{
				summonPending = false;
				setActive( false );
				setPhase( 4, 0 );
				setBlocked( false );
				Game.battlefield.setDirty( true );
				Game.battlefield.track( this );

				// pick five cells around the target, moving each picked one to the end of the order
				int length;
				int remaining = length = cellOrder.length;
				boolean first = true;
				for( int n = 0; n < 5; n++ )
				{
					byte pick = ( byte ) Game.random( 0, remaining - 1 );
					// The first draw is forced to index 4 if it did not land there. Each pick is
					// then moved to the end, and remaining shrinks, so later draws only come from
					// unpicked entries.
					if( first && pick != 4 )
					{
						first = false;
						pick = 4;
					}

					byte cell = cellOrder[pick];
					System.arraycopy( cellOrder, pick + 1, cellOrder, pick, length - 1 - pick );
					cellOrder[length - 1] = cell;
					remaining--;
				}

				int centerX = arena.getMapObject().x;
				int centerY = arena.getMapObject().y;
				for( int n = 0; n < 5; n++ )
				{
					// Cells are spaced 48 apart. Example: cell 0 is (-1, -1) and gives
					// (centerX-48, centerY-48).
					spawnPoints[n][0] = ( short ) ( centerX + cellOffsets[cellOrder[n + 4]][0] * 48 );
					spawnPoints[n][1] = ( short ) ( centerY + cellOffsets[cellOrder[n + 4]][1] * 48 );
				}

				int direction = Game.random( 1, 5 );
				// Five scatter calls share one random direction. Each call claims the next free or
				// least-used minion and the next spawn point, with base move type 6 and six
				// cycles.
				shootDirection( direction, 6, 6, true );
				shootDirection( direction, 6, 6, true );
				shootDirection( direction, 6, 6, true );
				shootDirection( direction, 6, 6, true );
				shootDirection( direction, 6, 6, true );
			}
			else if( counter > 3 )
			{
				setPhase( 1, 0 );
			}
			else
			{
				// While active, the turret waits for the current animation to finish, blocks once,
				// then either idles in phase 0 or starts phase 3 with a pending volley.
				if( active )
				{
					if( !isBlocked() )
					{
						if( !getMapObject().finished )
						{
							break check;
						}

						setBlocked( true );
						if( phase == 4 )
						{
							break check;
						}
					}

					if( counter < 0 && counter % 2 == 0 && phase != 0 )
					{
						setPhase( 0, 0 );
					}
					else
					{
						setActive( false );
						setPhase( 3, 0 );
						setBlocked( false );
						firePending = true;
						counter++;
					}
				}
			}
		}

		// The volley leaves on the last frame of phase 3, aimed at the arena target, plus pairs
		// fanned to both sides.
		if( firePending && phase == 3
				&& ( getMapObject().typeId == 7 && getMapObject().frame == getMapObject().getFrameCount() - 1
						|| getMapObject().typeId == 11
								&& getMapObject().frame == getMapObject().getFrameCount() - 1 ) )
		{
			firePending = false;
			Game.battlefield.setDirty( true );
			Game.battlefield.track( this );
			Game.compass.spawnSegment( this, getCenterX(), getCenterY(),
					Game.angleBetween( getMapObject(), arena.getMapObject() ), 5, damage, getMapObject().animation );
			for( int n = 1; n < spreadCount; n++ )
			{
				Game.compass.spawnSegment( this, getCenterX(), getCenterY(),
						Game.angleBetween( getMapObject(), arena.getMapObject() ) + 90 / spreadCount * n, 5, damage,
						getMapObject().animation );
				Game.compass.spawnSegment( this, getCenterX(), getCenterY(),
						Game.angleBetween( getMapObject(), arena.getMapObject() ) - 90 / spreadCount * n, 5, damage,
						getMapObject().animation );
			}

			Game.battlefield.setDirty( true );
			Game.battlefield.track( this );
		}

		if( phase == 4 && getMapObject().frame == getMapObject().getFrameCount() - 1 )
		{
			if( phase == 4 )
			{
				pushMode( 3 );
				phase = 5;
				// The wait length is 24 divided by the frame count. Example: 6 frames gives 4,
				// counted down once per finished phase 5 cycle in mode 3.
				counter = 24 / getMapObject().getFrameCount();
			}

			Game.triggerEffect( 3 );
			Game.playEffect( 1, Game.effectLevel );
		}

		if( getMapObject().finished )
		{
			getMapObject().finished = false;

			if( phase == 4 )
			{
				pushMode( 3 );
				phase = 5;
				counter = 24 / getMapObject().getFrameCount();
				return;
			}

			if( phase == 1 )
			{
				setPosition( arena.getMapObject().x, arena.getMapObject().y );
				setPhase( 2, 0 );
				pushMode( 4 );
				return;
			}

			setPhase( 1, 0 );
			fire();
		}
	}

	public final void update()
	{
		switch( mode )
		{
		case 1:

			// Below half health (e.g. maxHealth 200 and health 99), the turret moves to mode 2 for
			// good and widens the volley to five segments.
			if( health < maxHealth >> 1 )
			{
				pushMode( 2 );

				spreadCount = 3;
			}

			updateBehavior();
			return;
		case 2:

			updateBehavior();
			return;
		case 3:

			// The counter goes negative after the last cycle, which stops motion and returns to
			// the saved mode.
			if( counter < 0 )
			{
				stopMoving();
				popMode();
			}

			setPhase( 5, 0 );
			if( getMapObject().finished )
			{
				--counter;
				getMapObject().finished = false;
				return;
			}

			break;
		case 4:

			// -1 marks a fresh hop cycle, which starts with phase 3 and a pending shot fired on
			// frame 4.
			if( counter == -1 )
			{
				setPhase( 3, 0 );
				firePending = true;
				counter = 0;
			}

			if( firePending && phase == 3 && getMapObject().frame == 4 )
			{
				firePending = false;
				fire();
			}

			if( getMapObject().finished )
			{
				getMapObject().finished = false;

				if( phase == 3 )
				{
					setPhase( 1, 0 );
					fire();
					return;
				}

				if( phase == 1 )
				{
					// Lands on a random waypoint and faces the arena target, mirroring the sprite
					// when the target lies to the right. It then returns to the saved mode with a
					// summon queued.
					int index = Game.random( 0, waypoints.length - 1 );
					setPosition( waypoints[index][0], waypoints[index][1] );

					if( getX() - arena.getX() < 0 )
					{
						setFacing( 3 );
					}
					else
					{
						setFacing( 2 );
					}

					setPhase( 2, 0 );
					popMode();
					summonPending = true;
					return;
				}

				setPhase( 0, 0 );
				counter = -1;
				return;
			}

			break;
		case 10:

			if( activeSlot >= 0 )
			{
				final MapObject body = getUnit( slots[activeSlot][0] ).getMapObject();

				if( !body.hidden )
				{
					int slot = activeSlot;

					// Uses the row's current move type. Types 4 and 6 reach the default case and
					// have no motion here.
					switch( slots[slot][2] )
					{
					case 1:

						if( body.finished )
						{
							body.x = arena.getX();
							body.y = arena.getY() + 1;
						}

						break;
					case 2:
					{
						// Speed times the cosine and sine in percent, divided by 100. y is
						// subtracted, so a positive sine moves up the screen.
						int dx = slots[slot][4] * GraphicsUtil.cosPercent( slots[slot][3] ) / 100;
						int dy = slots[slot][4] * GraphicsUtil.sinPercent( slots[slot][3] ) / 100;
						body.x += dx;
						body.y -= dy;
						break;
					}
					case 3:
					{
						int angle = Game.angleBetween( body, arena.getMapObject() );
						int dx = 4 * GraphicsUtil.cosPercent( angle ) / 100;
						int dy = 4 * GraphicsUtil.sinPercent( angle ) / 100;
						body.x += dx;
						body.y -= dy;
						break;
					}
					case 5:

						// A scatter start holds until fewer than 4 cycles remain. Example: 6
						// cycles restore the base move type and action after three finished
						// cycles.
						if( slots[activeSlot][1] < 4 )
						{
							slots[slot][2] = slots[slot][5];
							body.setAction( slots[slot][6], true );
						}

						break;
					default:
						break;
					}

					// Each finished animation uses one cycle, and the minion hides and goes idle
					// when none remain.
					if( body.finished )
					{
						body.finished = false;
						slots[activeSlot][1]--;

						if( slots[activeSlot][1] < 1 )
						{
							body.hidden = true;
							activeSlot = -1;
						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

}
