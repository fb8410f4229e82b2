/*
 * Builds a fixed cave boss room on a GameMap. It floors every tile, overlays a hand-placed wall
 * border, scatters six rocks at random over the remaining floor and places one crawler enemy at
 * (9, 4). refine does nothing, and validate and populate always return true, so initialize is the
 * only step that shapes the map.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.map.GameMap;

public class CaveBossRoom extends CaveLevel implements ILevel {

	public CaveBossRoom() { }
	
	public CaveBossRoom(int tileWidth, int tileHeight, Vector2 startingLoc) {
		super(tileWidth, tileHeight, startingLoc);
	}
	
	@Override
	public void initialize(GameMap map) {
		// Floor
		for (int y = 0; y < this.getTileHeight(); y++) {
			for (int x = 0; x < this.getTileWidth(); x++) {
				map.placeTile(this.floor, x, y);
			}
		}
		
		// Walls
		map.placeTile(this.cave14Right, 0, 0);
		map.placeTile(this.cave5Right, 1, 0);
		map.placeTile(this.cave7, 2, 0);
		map.placeTile(this.cave7, 3, 0);
		map.placeTile(this.cave7, 4, 0);
		map.placeTile(this.cave6Right, 5, 0);
		map.placeTile(this.caveRock, 6, 0);
		map.placeTile(this.cave6, 7, 0);
		map.placeTile(this.cave7, 8, 0);
		map.placeTile(this.cave7, 9, 0);
		map.placeTile(this.cave7, 10, 0);
		map.placeTile(this.cave5, 11, 0);
		map.placeTile(this.cave14, 12, 0);
		map.placeTile(this.cave2BottomRight, 0, 1);
		map.placeTile(this.cave6Right, 1, 1);
		map.placeTile(this.cave6, 11, 1);
		map.placeTile(this.cave14Bottom, 12, 1);
		map.placeTile(this.cave3Right, 0, 2);
		map.placeTile(this.cave12, 12, 2);
		map.placeTile(this.cave6Right, 0, 3);
		map.placeTile(this.cave12, 12, 3);
		map.placeTile(this.cave12, 12, 4);
		map.placeTile(this.cave9Right, 0, 5);
		map.placeTile(this.cave12, 12, 5);
		map.placeTile(this.caveCorner1, 0, 6);
		map.placeTile(this.cave9Right, 1, 6);
		map.placeTile(this.cave9, 11, 6);
		map.placeTile(this.caveCorner0, 12, 6);
		map.placeTile(this.wall, 0, 7);
		map.placeTile(this.caveCorner1, 1, 7);
		map.placeTile(this.cave10, 2, 7);
		map.placeTile(this.cave10, 3, 7);
		map.placeTile(this.cave10, 4, 7);
		map.placeTile(this.cave10, 5, 7);
		map.placeTile(this.cave10, 6, 7);
		map.placeTile(this.cave10, 7, 7);
		map.placeTile(this.cave10, 8, 7);
		map.placeTile(this.cave10, 9, 7);
		map.placeTile(this.cave10, 10, 7);
		map.placeTile(this.caveCorner0, 11, 7);
		map.placeTile(this.wall, 12, 7);
		
		// Obstacles
		List<Vector2> openTiles = new ArrayList<Vector2>();
		for (int y = 0; y < this.getTileHeight(); y++) {
			for (int x = 0; x < this.getTileWidth(); x++) {
				// Keep these tiles free of rocks
				if ((y != 4 || x != 0) && (y != 4 || x != 1) && (y != 4 || x != 2) && (y != 4 || x != 3) &&
					(y != 0 || x != 6) && (y != 1 || x != 6) && (y != 2 || x != 6) && (y != 3 || x != 6) &&
					(y != 4 || x != 9)) {
					// Only tiles that are still floor qualify, so the walls placed above are
					// skipped; the array is indexed by row y, then column x.
					if (map.getGameTiles()[y][x].equals(this.floor)) {
						openTiles.add(new Vector2(x, y));
					}
				}
			}
		}
		for (int x = 0; x < 6; x++) {
			// Engine.roll's result minus one is used as the list index, so it must lie in 1..size.
			// Removing the chosen tile stops a second rock landing on it, and at least six
			// candidates are needed.
			Vector2 v = openTiles.remove(Engine.roll(openTiles.size()) - 1);
			map.placeTile(this.caveRock, (int)v.x, (int)v.y);
		}
		
		// Enemies
		Vector2 v = new Vector2(9, 4);
		// The list is reused as a one-entry candidate set, so addEnemy receives only (9, 4).
		openTiles.clear();
		openTiles.add(v);
		addEnemy(map, openTiles, Enemies.crawler());
		
	}

	@Override
	public void refine(GameMap map) {
		// No refinement for boss room
	}

	@Override
	public boolean validate(GameMap map) {
		return true;
	}
	
	@Override
	public boolean populate(GameMap map) {
		return true;
	}
	
	@Override
	public String toString() {
		return "caveBossRoom";
	}
	
}
