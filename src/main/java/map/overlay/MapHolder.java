/*
 * Holds a single MapCore reference so it can be passed around as one object.
 */
package map.overlay;

public class MapHolder {
	public MapCore map;

	public MapHolder(MapCore map) {
		this.map = map;
	}
}
