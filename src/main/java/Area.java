/**
 * The map area an object belongs to (MapObject.area); the shipped levels assign none.
 */
public final class Area {
}
