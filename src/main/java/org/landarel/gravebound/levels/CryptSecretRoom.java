/*
 * Builds the fixed secret room that a crypt sarcophagus leads to, reusing the crypt's tiles and
 * placement helpers. initialize draws the walls, floor and stairs by hand, then places three
 * rounds of random contents. validate and populate just return true, so all generation happens in
 * initialize.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tiles;

public class CryptSecretRoom extends CryptDungeon implements ILevel {
	public CryptSecretRoom(){
	}
	
	public CryptSecretRoom(int tileWidth, int tileHeight, Vector2 startingLoc){
		super(tileWidth, tileHeight, startingLoc);
	}
	
	@Override
	public void initialize(GameMap map) {
		List<Vector2> openTiles = new ArrayList<Vector2>();
		for(int i = 0; i<getTileHeight(); i++){
			for(int j=0; j<getTileWidth(); j++){
				map.placeTile(empty, j, i);
			}
		}
		
		// The floor covers rows 2 to height-3 and columns 3 to width-4. The fixed rows 1 and 6 and
		// column 11 used below match the 14 by 8 room that CryptDungeon creates.
		for(int i = 2; i<getTileHeight()-2; i++){
			for(int j=3; j<getTileWidth()-3; j++){
				map.placeTile(floor, j, i);
				// A cell is kept only when both its column and its row differ from the start's.
				// With the start at (6,4), all of row 4 and column 6 stay free.
				if((j != getStartingLoc().x) && (i != getStartingLoc().y)){
					openTiles.add(new Vector2(j, i));
				}
			}
		}
		
		for(int i = 2; i<getTileWidth()-3; i++){
			map.placeTile(wallSingle, i, 1);
		}
		
		for(int i = 1; i<getTileWidth()-2; i++){
			map.placeTile(wallSingle, i, 6);
		}
		
		for(int i = 1; i<getTileHeight()-2; i++){
			map.placeTile(wallDouble, 1, i);
		}
		
		for(int i = 2; i<getTileHeight()-2; i++){
			map.placeTile(floorShadow, 2, i);
		}
		
		for(int i = 1; i<getTileHeight()-2; i++){
			map.placeTile(wallDouble, 11, i);
		}
		
		
		map.placeTile(Tiles.cryptStairsUp(), (int)getStartingLoc().x, (int)getStartingLoc().y);
		
		// Each of three rounds rolls 1 to 6 for one content bundle; failed placements are ignored
		// here.
		for(int i=0; i<3; i++){
			int roll = Engine.roll(6);
			if(roll == 1){
				addLootable(map, openTiles, "cryptChest", Lootable.CHEST);
			}else if(roll == 2){
				addLootable(map, openTiles, "cryptLockedChest", Lootable.LOCKED_CHEST);
			}else if(roll == 3){
				addLootable(map, openTiles, "cryptContainer", Lootable.CONTAINER);
				addLootable(map, openTiles, "cryptContainer", Lootable.CONTAINER);
			}else if(roll == 4){
				addSarcophagus(map, openTiles);
				addSarcophagus(map, openTiles);
			}else if(roll == 5){
				addEnemy(map, openTiles, Enemies.sarcophagusWorm());
				addEnemy(map, openTiles, Enemies.sarcophagusWorm());
			}else if(roll == 6){
				addEnemy(map, openTiles, Enemies.sarcophagusZombie());
				addEnemy(map, openTiles, Enemies.sarcophagusZombie());
				addLootable(map, openTiles, "cryptContainer", Lootable.CONTAINER);
			}
		}
	}

	@Override
	public void refine(GameMap map) {
		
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
		return "cryptSecretRoom";
	}

}
