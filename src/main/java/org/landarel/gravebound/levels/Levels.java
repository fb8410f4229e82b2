/*
 * Builds new level objects, each with a fixed tile width, tile height and starting tile, and looks
 * them up by string key.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

public class Levels {
	
	public static ILevel field() {
		return new FieldLevel(70, 40, new Vector2(35, 19));
	}
	
	public static ILevel treehouseStore() {
		return new TreehouseStore(13, 8, new Vector2(5, 4));
	}
	
	public static ILevel cave() {
		return new CaveLevel(70, 32, new Vector2(0, 16));
	}
	
	/**
	 * Each call builds a new level; any other key, including null, returns null.
	 */
	public static ILevel get(String key) {
		return "field".equals(key) ? field() :
			   "treehouseStore".equals(key) ? treehouseStore() : 
			   "cave".equals(key) ? cave() :
			   null;
	}
	
}
