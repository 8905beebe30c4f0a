/**
 * Base of everything placed on the map: map objects, actors and the battlefield. A map object
 * is its own body; the others hand on to theirs.
 */
public abstract class Entity {
	/** An actor's body typeId, which Compass.colorFor reads. */
	public int type = 0;

	/** Map state of the object; 5 keeps MapObject.updateAll from updating it. */
	public int status = 0;

	public int getX() {
		return getMapObject().x;
	}

	public int getY() {
		return getMapObject().y;
	}

	public MapObject getMapObject() {
		return (MapObject) this;
	}
}
