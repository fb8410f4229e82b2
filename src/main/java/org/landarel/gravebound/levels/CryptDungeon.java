/*
 * Generates and fills the crypt level in two phases. validate turns a BSP layout into tiles, picks
 * a start cell and checks that every walkable cell can be reached from it. populate splits the map
 * into zones, ranks them, and fills each with enemies, loot, traps and sarcophagi according to its
 * difficulty. The two phases share openTiles, the distance map dMap and the nodes BSP.getChildren
 * returns after generation, so validate must succeed on a map before populate runs on it. populate
 * ends by turning one sarcophagus into the entrance of a separate secret room, whose map is
 * registered in Game.levels.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Proc;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.map.BSP;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Tiles;
import org.landarel.gravebound.map.Transfer;

public class CryptDungeon extends Level implements ILevel {
	/**
	 * Distances from the start cell. validate fills it and populate reads it; validate treats
	 * Integer.MAX_VALUE as a cell that was not reached.
	 */
	private int[][] dMap;
	protected Tile	empty			= Tiles.empty();
	protected Tile	floor			= Tiles.cryptFloor();
	protected Tile	floorShadow		= Tiles.cryptFloorShadow();
	protected Tile	wallSingle		= Tiles.cryptWallSingle();
	protected Tile	wallDouble		= Tiles.cryptWallDouble();
	/**
	 * Start candidates collected by validate: only cells BSP marked as FLOOR. The chosen start is
	 * removed from it.
	 */
	private Array<Vector2> openTiles = new Array<Vector2>();
	
	public CryptDungeon() {
		super();
	}
	
	public CryptDungeon(int tileWidth, int tileHeight){
		super(tileWidth, tileHeight);
	}
	
	public CryptDungeon(int tileWidth, int tileHeight, Vector2 startingLoc){
		super(tileWidth, tileHeight, startingLoc);
	}
	
	@Override
	public void initialize(GameMap map) {
		// Empties every actor list, the transfer list and the candidate cells so a regenerated map
		// begins with no leftovers.
		getEnemies().clear();
		getLootables().clear();
		getTraps().clear();
		getTransfers().clear();
		openTiles.clear();
	}

	@Override
	public void refine(GameMap map) {
		
	}

	@Override
	public boolean validate(GameMap map) {
		boolean result = false;
		try{
			Integer[][] bsp = BSP.generateBSP(getTileWidth(), getTileHeight(), 12, 0.45f, 0.55f, 80, 90, 
											  65, 85);
			
			// BSP cells are null outside the layout and BSP.WALL for walls; any other value is
			// walkable and gets a floor tile, but only BSP.FLOOR cells become start candidates.
			for(int y = 0; y < getTileHeight(); y++){
				for(int x = 0; x < getTileWidth(); x++){
					if(bsp[y][x] == null) {
						map.placeTile(empty, x, y);
					}else if(bsp[y][x] == BSP.WALL){
						// A wall with another wall below it gets the double tile, and the lowest
						// wall of a run gets the single tile. For example, walls at rows 3 and 4
						// of one column give double at row 3 and single at row 4.
						if((bsp[y+1][x] != null) && (bsp[y+1][x] == BSP.WALL)){
							map.placeTile(wallDouble, x, y);
						}else{
							map.placeTile(wallSingle, x, y);	
						}
					}else{
						// A floor cell whose left neighbour is a wall gets the shadowed variant.
						if(bsp[y][x-1] == BSP.WALL){
							map.placeTile(floorShadow, x, y);
						}else{
							map.placeTile(floor, x, y);	
						}
						
						if(bsp[y][x] == BSP.FLOOR){
							openTiles.add(new Vector2(x, y));
						}
					}
				}
			}
		}catch(Exception e){return result;}
		
		while(true){
			// The code treats roll(n) as 1 to n, hence the minus one for the index. Candidates are
			// redrawn until one has a non-blocked cell to its left.
			Vector2 startLoc = openTiles.get(Engine.roll(openTiles.size) - 1);
			if(map.getGameMap()[(int) startLoc.y][(int) startLoc.x-1] != GameMap.BLOCKED){
				setStartingLoc(startLoc);
				openTiles.removeValue(startLoc, false);
				break;
			}
		}
		
		map.placeTile(Tiles.cryptStairsUp(), (int)getStartingLoc().x, (int)getStartingLoc().y);
		dMap = Engine.getDijkstraMap(map, getStartingLoc(), null, false);
		
		// Every non-blocked cell except the start must have a finite distance, so a single
		// unreachable pocket rejects the whole layout.
		for(int i=0; i<getTileHeight(); i++){
			for(int j=0; j<getTileWidth(); j++){
				if((map.getGameMap()[i][j] != GameMap.BLOCKED) && ((j != (int)getStartingLoc().x) || (i != (int)getStartingLoc().y))){
					if(dMap[i][j] == Integer.MAX_VALUE){
						return false;
					}
				}
			}
		}
		
		return true;
	}

	@Override
	public boolean populate(GameMap map) {
		List<Zone> zones = new ArrayList<Zone>();
		for(BSP.Node node : BSP.getChildren()){
			zones.add(new Zone((int)node.getRectangle().x, (int)node.getRectangle().y, (int)node.getRectangle().width, (int)node.getRectangle().height));	
		}
		
		Zone originZone = null;
		for(Zone zone : zones){
			// Only each rectangle's interior is scanned, skipping its one-cell border. For
			// example, a zone at x 10 with width 6 covers x 11 to 14.
			for(int y=zone.y + 1; y<(zone.y + zone.height - 1); y++){
				for(int x=zone.x + 1; x<(zone.x + zone.width - 1); x++){
					// The zone holding the start becomes the origin. The start cell itself stays
					// out of the tile list, so nothing is placed on the stairs.
					if((x == (int)map.getLevel().getStartingLoc().x) && (y == (int)map.getLevel().getStartingLoc().y)){
						originZone = zone;
					}else if(map.getGameMap()[y][x] != GameMap.BLOCKED){
						zone.tiles.add(new Vector2(x, y));
						// minDistance ends as the distance of the zone's closest walkable cell.
						if(dMap[y][x] < zone.minDistance){
							zone.minDistance = dMap[y][x];
						}
					}
				}
			}
		}
		
		Collections.sort(zones, zones.get(0).new ZoneComparator());
		// Whatever order the comparator gives, the origin zone is moved to the front.
		zones.remove(originZone);
		zones.add(0, originZone);
		// Indexes up to 12 are assigned, so at least thirteen zones are expected. The order is:
		// origin 0, two zones at 1, two at 2, six drawn from a pool of three 2s and three 3s, then
		// 4, then 5 for the boss zone.
		zones.get(0).difficulty = 0;	// origin
		zones.get(1).difficulty = 1;
		zones.get(2).difficulty = 1;
		zones.get(3).difficulty = 2;
		zones.get(4).difficulty = 2;
		List<Integer> diffs = new ArrayList<Integer>();
		Collections.addAll(diffs, new Integer[]{2, 2, 2, 3, 3, 3});
		for(int i=5; i<=10; i++){
			zones.get(i).difficulty = pickRandomDifficulty(diffs);
		}
		zones.get(11).difficulty = 4;
		zones.get(12).difficulty = 5;
		
		for(Zone zone : zones){
			// The first zone that fails to place its contents fails the whole population.
			if(!populateZone(map, zone)) return false;
		}
		
		addSecretRoom(map);
		
		// Both are released once population is done.
		openTiles = null;
		dMap = null;
		return true;
	}
	
	/**
	 * Difficulty 0 gets only the optional sarcophagi. Tiers 1 to 4 roll an enemy mix that grows
	 * with difficulty, plus one lootable drawn from the three crypt tables. Tier 5 places the boss
	 * sarcophagus trap and the boss chest. Because each branch chains its calls with &&, the first
	 * failed placement skips the rest of that branch.
	 */
	private boolean populateZone(GameMap map, Zone zone){
		String[] lootTableKeys = new String[]{"cryptContainer", "cryptChest", "cryptLockedChest"};
		int difficulty = zone.difficulty;
		boolean valid = true;
		
		if(difficulty == 1){
			if(Engine.roll(2)==1){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addLootable(10, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else{
				if(addEnemy(map, zone.tiles, Enemies.cryptWorm()) && 
						   addLootable(10, map, zone.tiles, lootTableKeys)) valid = true;	
					else valid = false;
			}
		}
		
		if(difficulty == 2){
			int roll = Engine.roll(3);
			if(roll == 1){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addLootable(20, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else if(roll == 2){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addLootable(20, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else{
				if(addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) && 
				   addLootable(20, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}
		}
		
		if(difficulty == 3){
			int roll = Engine.roll(4);
			if(roll == 1){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addLootable(45, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else if(roll == 2){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addLootable(45, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else if(roll == 3){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) &&
				   addLootable(45, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}else{
				if(addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addLootable(45, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}
		}
		
		if(difficulty == 4){
			int roll = Engine.roll(5);
			if(roll == 1){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) &&
				   addLootable(60, map, zone.tiles, lootTableKeys)){ 
					valid = true;	
				}else valid = false;
			}else if(roll == 2){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addLootable(60, map, zone.tiles, lootTableKeys)){
					valid = true;	
				}else valid = false;
			}else if(roll == 3){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) &&
				   addLootable(60, map, zone.tiles, lootTableKeys)){
					valid = true;	
				}else valid = false;
			}else if(roll == 4){
				if(addEnemy(map, zone.tiles, Enemies.zombie()) && addEnemy(map, zone.tiles, Enemies.zombie()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) &&
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addLootable(60, map, zone.tiles, lootTableKeys)){
					valid = true;	
				}else valid = false;
			}else{
				if(addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) && 
				   addEnemy(map, zone.tiles, Enemies.cryptWorm()) && addEnemy(map, zone.tiles, Enemies.cryptWorm()) && 
				   addLootable(60, map, zone.tiles, lootTableKeys)) valid = true;	
				else valid = false;
			}
		}
		
		if(difficulty == 5){
			Trap trap = new Trap("kingSarcophagus", "kingSarcophagusDefiled");
			Array<String> units = new Array<String>();
			units.add("sarcophagusKing");
			trap.summons = units;
			if(addTrap(map, zone.tiles, trap) && addLootable(map, zone.tiles, "cryptLockedChest", Lootable.BOSS_CHEST)) valid = true;	
			else valid = false;
		}
		
		// Adds zero to two extra sarcophagi; once valid is false, no more are attempted.
		int roll = Engine.roll(3)-1;
		for(int i=0; i<roll; i++){
			if(valid && addSarcophagus(map, zone.tiles)) valid = true;
			else valid = false;
		}
	
		return valid;
	}
	
	/**
	 * Picks one of three outcomes with equal chance: a loot sarcophagus from one of three tables,
	 * an empty one, or a trap. The trap either summons zombies or worms, inflicts disease, or
	 * costs one sanity. Returns whether the chosen piece was placed.
	 */
	protected boolean addSarcophagus(GameMap map, List<Vector2> openTiles){
		boolean result = false;
		int roll = Engine.roll(3);
		if(roll == 1){ // loot
			roll = Engine.roll(3);
			if(roll == 1) return addLootable(map, openTiles, "cryptBanditStash", Lootable.SARCOPHAGUS);
			if(roll == 2) return addLootable(map, openTiles, "cryptBuriedSheriff", Lootable.SARCOPHAGUS);
			if(roll == 3) return addLootable(map, openTiles, "cryptAncientKing", Lootable.SARCOPHAGUS);
		}else if(roll == 2){ // empty
			result = addLootable(map, openTiles, null, Lootable.SARCOPHAGUS_EMPTY);
		}else if(roll == 3){ // trap
			Trap trap = new Trap("cryptSarcophagus", "cryptSarcophagusDefiled");
			roll = Engine.roll(3);
			if(roll == 1){
				Array<String> units = new Array<String>();
				roll = Engine.roll(3);
				if(roll == 1){
					units.add("sarcophagusZombie");
				}else if(roll == 2){
					units.add("sarcophagusWorm");
				}else if(roll == 3){
					units.add("sarcophagusWorm");
					units.add("sarcophagusWorm");
				}
				trap.summons = units;
			}else if(roll == 2){
				trap.proc = new Proc(Proc.DISEASE, 5, 10);
			}else if(roll == 3){
				trap.sanityLoss = 1;
			}
			result = addTrap(map, openTiles, trap);
		}
		return result;
	}
	
	private void addSecretRoom(GameMap map){
		List<Actor> sarcophaguses = new ArrayList<Actor>();
		
		// Collects lootables and traps whose asset is cryptSarcophagus; one of them becomes the
		// secret entrance.
		for(Lootable lootable : getLootables()){
			if(lootable.asset.equals("cryptSarcophagus")){
				sarcophaguses.add(lootable);
			}
		}
		
		for(Trap trap : getTraps()){
			if(trap.asset.equals("cryptSarcophagus")){
				sarcophaguses.add(trap);
			}
		}
		
		Vector2 tile = null;
		Actor actor = sarcophaguses.get(Engine.roll(sarcophaguses.size())-1);
		if(actor instanceof Lootable){
			Lootable lootable = (Lootable) actor;
			// A lootable sarcophagus is emptied of loot and shows the moved asset once opened.
			lootable.assetOpen = "cryptSarcophagusMoved";
			lootable.loot = new Array<>();
			lootable.lootCount = 0;
			tile = Engine.convertVectorToTile(new Vector2(lootable.getX(), lootable.getY()), map.getLevel().getTileHeight(), true);
		}else if(actor instanceof Trap){
			Trap trap = (Trap) actor;
			// A trap sarcophagus is dropped from the trap list and replaced by a secret
			// sarcophagus lootable on the same tile.
			getTraps().removeValue(trap, false);
			tile = Engine.convertVectorToTile(new Vector2(trap.getX(), trap.getY()), map.getLevel().getTileHeight(), true);
			addLootable(map, tile, null, Lootable.SARCOPHAGUS_SECRET);
		}
		
		// The room is 14 by 8 with its stairs at (6,4). Its map is stored in Game.levels under its
		// toString name, which matches the transfer target "cryptSecretRoom".
		CryptSecretRoom secretRoom = new CryptSecretRoom(14, 8, new Vector2(6,4));
		GameMap secretRoomMap = new GameMap(secretRoom);
		Game.levels.put(secretRoom.toString(), secretRoomMap);
		getTransfers().add(new Transfer(tile, "cryptSecretRoom", secretRoom.getStartingLoc(), true));
		
		// The return transfer leads from the room's stairs back to the sarcophagus tile in the
		// crypt.
		secretRoom.getTransfers().add(new Transfer(secretRoom.getStartingLoc(), "crypt", tile));
	}
	
	@Override
	public String toString() {
		return "crypt";
	}

	/**
	 * Constant values reported for this level. getEffectiveEnemyWeapon builds a new Weapon on
	 * every call.
	 */
	@Override
	public int getEffectiveStat(){
		return 7;
	}
	
	@Override
	public Weapon getEffectiveEnemyWeapon(){
		return new Weapon(0, 75,3, 6, 5);
	}
	
	@Override
	public int getEffectiveMaxDmg(){
		return 2;
	}
	
	@Override
	public int getEffectiveMinHealth(){
		return 8;
	}
	
	@Override
	public int getEffectiveMaxHealth(){
		return 10;
	}
	
	@Override
	public int getEffectiveArmor(){
		return 0;
	}

}
