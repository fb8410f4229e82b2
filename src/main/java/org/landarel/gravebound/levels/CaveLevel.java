/*
 * Builds a random cave map in stages and then fills it. initialize seeds the grid with a
 * cellular-automata fill and adds return transfers for field transfers that lead into the cave.
 * refine smooths the grid, digs eastward ant-crawl paths from the entry cell and from every
 * cut-off pocket, then walls off whatever the Dijkstra map from the starting location still cannot
 * reach. validate counts open cells, and populate dresses walls with tile art, splits open cells
 * into 20 zones in comparator order, and places enemies, loot, cocoons, one hero cocoon and a
 * boss-room link. The Tile fields are shared by the digging code and the four refineTiles passes,
 * and tileIsOpen treats caveRock as open throughout.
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
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Transfer;

/**
 * <strong>CaveLevel</strong> is a randomly generated Level of the {@link Game}. Its layout is built
 * with a Cellular Automata pass, and the resulting pockets are connected together by an Ant-Crawler
 * before being filled with {@link Enemies}, loot and cocoons.
 */
public class CaveLevel extends Level implements ILevel {
	
	// FLOOR, WALL AND ROCK TILES, PLUS THE WALL VARIANTS USED TO BLEND CAVE WALLS WITH OPEN TILES
	protected Tile floor = new Tile("caveFloor", false, false);
	/**
	 * The plain wall tile; later passes use matches(wall) to find walls that have not yet been
	 * given a face, top or corner variant.
	 */
	protected Tile wall = new Tile("caveWall", true, true);
	/**
	 * Rock placed by the first refineTiles pass on thin or exposed walls; tileIsOpen counts it as
	 * open, so the later wall passes shape faces around it as if it were floor.
	 */
	protected Tile caveRock = new Tile("caveFloor", "caveRock", true, false);
	/**
	 * Wall variants chosen by the second and third refineTiles passes; each Right form is picked
	 * where the mirrored test looks at the east neighbour (j + 1) instead of the west one.
	 */
	protected Tile cave0 = new Tile("cave0", true, true);
	protected Tile cave0Right = new Tile("cave0Right", true, true);
	protected Tile cave1 = new Tile("cave1", true, true);
	protected Tile cave2 = new Tile("cave2", true, true);
	protected Tile cave2Right = new Tile("cave2Right", true, true);
	protected Tile cave2Bottom = new Tile("cave2Bottom", true, true);
	protected Tile cave2BottomRight = new Tile("cave2BottomRight", true, true);
	protected Tile cave3 = new Tile("cave3", true, true);
	protected Tile cave3Right = new Tile("cave3Right", true, true);
	protected Tile cave4 = new Tile("cave4", true, true);
	protected Tile cave5 = new Tile("cave5", true, true);
	protected Tile cave5Right = new Tile("cave5Right", true, true);
	protected Tile cave6 = new Tile("cave6", true, true);
	protected Tile cave6Right = new Tile("cave6Right", true, true);
	protected Tile cave7 = new Tile("cave7", true, true);
	protected Tile cave8 = new Tile("cave8", true, true);
	protected Tile cave8Right = new Tile("cave8Right", true, true);
	protected Tile cave8Middle = new Tile("cave8Middle", true, true);
	protected Tile cave9 = new Tile("cave9", true, true);
	protected Tile cave9Right = new Tile("cave9Right", true, true);
	protected Tile cave10 = new Tile("cave10", true, true);
	protected Tile cave11 = new Tile("cave11", true, true);
	protected Tile cave11Right = new Tile("cave11Right", true, true);
	protected Tile cave12 = new Tile("cave12", true, true);
	protected Tile cave12Right = new Tile("cave12Right", true, true);
	protected Tile cave14 = new Tile("cave14", true, true);
	protected Tile cave14Right = new Tile("cave14Right", true, true);
	protected Tile cave15 = new Tile("cave15", true, true);
	protected Tile cave15Right = new Tile("cave15Right", true, true);
	protected Tile cave16 = new Tile("cave16", true, true);
	protected Tile cave17 = new Tile("cave17", true, true);
	protected Tile cave17Right = new Tile("cave17Right", true, true);
	/**
	 * Corner tiles placed only by the last refineTiles pass, either on walls still plain or in
	 * place of specific earlier variants.
	 */
	protected Tile caveCorner0 = new Tile("caveCorner0", true, true);
	protected Tile caveCorner1 = new Tile("caveCorner1", true, true);
	protected Tile caveCorner2 = new Tile("caveCorner2", true, true);
	protected Tile caveCorner3 = new Tile("caveCorner3", true, true);
	protected Tile caveCorner4 = new Tile("caveCorner4", true, true);
	protected Tile caveCorner4Right = new Tile("caveCorner4Right", true, true);
	protected Tile caveCorner5 = new Tile("caveCorner5", true, true);
	protected Tile caveCorner5Right = new Tile("caveCorner5Right", true, true);
	protected Tile cave0Corner = new Tile("cave0Corner", true, true);
	protected Tile cave0CornerRight = new Tile("cave0CornerRight", true, true);
	protected Tile cave1Corner = new Tile("cave1Corner", true, true);
	protected Tile cave1CornerRight = new Tile("cave1CornerRight", true, true);
	protected Tile cave2Corner = new Tile("cave2Corner", true, true);
	protected Tile cave2CornerRight = new Tile("cave2CornerRight", true, true);
	protected Tile cave9Corner = new Tile("cave9Corner", true, true);
	protected Tile cave9CornerRight = new Tile("cave9CornerRight", true, true);
	protected Tile cave10Corner = new Tile("cave10Corner", true, true);
	protected Tile cave10CornerRight = new Tile("cave10CornerRight", true, true);
	protected Tile cave12CornerBottom = new Tile("cave12CornerBottom", true, true);
	protected Tile cave12CornerBottomRight = new Tile("cave12CornerBottomRight", true, true);
	protected Tile cave12CornerTop = new Tile("cave12CornerTop", true, true);
	protected Tile cave12CornerTopRight = new Tile("cave12CornerTopRight", true, true);
	protected Tile cave14Corner = new Tile("cave14Corner", true, true);
	protected Tile cave14CornerRight = new Tile("cave14CornerRight", true, true);
	protected Tile cave14CornerTop = new Tile("cave14CornerTop", true, true);
	protected Tile cave14CornerTopRight = new Tile("cave14CornerTopRight", true, true);
	protected Tile cave14Bottom = new Tile("cave14Bottom", true, true);
	protected Tile cave14RightBottom = new Tile("cave14RightBottom", true, true);
	
	public CaveLevel() {}
	
	/**
	 * The dimensions and starting location go to Level; the starting location is the Dijkstra
	 * origin used by refine and populate.
	 */
	public CaveLevel(int tileWidth, int tileHeight, Vector2 startingLoc) {
		super(tileWidth, tileHeight, startingLoc);
	}

	/**
	 * Initializes the Cave level with a Cellular Automata pass across the map, then adds a transfer
	 * back to the field for every field transfer that leads into the cave.
	 */
	@Override
	public void initialize(GameMap map) {
		// Seeds the grid with the inherited cellular-automata fill, choosing between this level's
		// floor and wall tiles.
		cellularAutomataLevelInitialize(map, 50.0f, floor, wall);
		
		// With no "field" level registered, no return transfer is added.
		if (Game.levels.get("field") != null) {
			for (Transfer t : Game.levels.get("field").getLevel().getTransfers()) {
				// Comparing from the literal side keeps a transfer with a null target from
				// throwing; "cave" is this level's toString name.
				if ("cave".equals(t.getLevel())) {
					// Each matching field transfer adds its own return transfer at cell (0, 16),
					// which refine forces open, leading back to that transfer's origin; two such
					// transfers give two transfers on the same cell.
					getTransfers().add(new Transfer(new Vector2(0, 16), "field", t.getFrom()));
				}
			}
		}
	}

	/**
	 * Refines the cave layout by running a Cellular Automata pass across the map with different
	 * outcomes before being processed by an Ant-Crawler. The Ant-Crawler finds the small rooms
	 * left by the Cellular Automata algorithm and connects them all together so the player can
	 * walk all around the Cave map.
	 */
	@Override
	public void refine(GameMap map) {
		// Runs a second automata pass on the seeded grid before any digging; the numeric arguments
		// are passed as they stand.
		Engine.cellularAutomata(map, floor, wall, 5, 5, 5, 1);
		// Forces the entry cell open, so the return transfer and the first crawl both start on
		// floor.
		map.placeTile(floor, 0, 16);
		
		// The first crawl has no Dijkstra map, so it runs east until the column limit instead of
		// stopping at connected ground, and it never touches skipVectors, which is why null is
		// passed.
		antCrawl(map, 0, 16, null, null);
		
		// Start cells whose crawl reached the east limit without meeting connected ground; they
		// are not crawled from again.
		List<Vector2> skipVectors = new ArrayList<Vector2>();
		boolean crawl = true;
		// The Dijkstra map is computed once per scan and goes stale as crawls dig, so whole scans
		// repeat until one finds no unreachable, unskipped cell.
		while (crawl) {
			crawl = false;
			// Cells the start cannot reach hold Integer.MAX_VALUE, which is the test used below
			// and inside antCrawl.
			int[][] dMap = Engine.getDijkstraMap(map, new Vector2(getStartingLoc().x, getStartingLoc().y), null, false);

			for (int i = 0; i < getTileHeight(); i++) {
				for (int j = 0; j < getTileWidth(); j++) {
					if (map.getGameMap()[i][j] != GameMap.BLOCKED) {
						if (!(j == (int) getStartingLoc().x && i == (int) getStartingLoc().y)) {
							if (dMap[i][j] == Integer.MAX_VALUE) {
								if (!vectorContains(j, i, skipVectors)) {
									crawl = true;
									// Passing dMap makes the crawl stop as soon as it stands on an
									// open cell already reachable from the start, joining this
									// pocket to the main cave.
									antCrawl(map, j, i, dMap, skipVectors);
								}
							}
						}
					}
				}
			}
		}
			
		// Any non-blocked cell that is still unreachable, such as one whose crawl was skipped, is
		// set back to wall, so the open cells left are the ones this map says the start can reach.
		int[][] dMap = Engine.getDijkstraMap(map, new Vector2(getStartingLoc().x, getStartingLoc().y), null, false);
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				if (map.getGameMap()[i][j] != GameMap.BLOCKED) {
					if (!(j == (int) getStartingLoc().x && i == (int) getStartingLoc().y)) {
						if (dMap[i][j] == Integer.MAX_VALUE) {
							map.placeTile(wall, j, i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Crawls east from the given cell; when a wall is ahead, collects the open cells above and below,
	 * chooses one randomly and repeats. Blocked cells are tracked as well and one of them is dug out
	 * when no open cell is available. With a Dijkstra map, the crawl stops as soon as it reaches a cell
	 * connected to the start, otherwise the starting cell is recorded in skipVectors.
	 * @param map
	 * @param ix
	 * @param iy
	 * @param dMap
	 * @param skipVectors
	 */
	private void antCrawl(GameMap map, int ix, int iy, int[][] dMap, List<Vector2> skipVectors) {
		// The start coordinates are kept in ix and iy because x and y move, and the start is what
		// gets recorded in skipVectors.
		int x = ix;
		int y = iy;
		
		// Candidate lists for a single turn; they are filled only when the cell ahead is blocked
		// and cleared before the next step.
		List<Vector2> emptyCells = new ArrayList<Vector2>();
		List<Vector2> blockedCells = new ArrayList<Vector2>();
		
		// The last vertical turn: while going down the open cell above is not a walking candidate
		// and goes to the dig list instead, and the reverse holds while going up, so the crawl
		// does not step straight back.
		boolean goingUp = false;
		boolean goingDown = false;
				
		// The loop reads column x + 1, so it must end before the last column. Example with width
		// 40: with no dMap x runs to 38 and the crawl may dig column 39; with a dMap x stops at
		// 37, so later crawls never open the last column.
		int xBorder;
		if (dMap == null) {
			xBorder = 1;
		} else {
			xBorder = 2;
		}
		while (x < map.getLevel().getTileWidth() - xBorder) {
			if (dMap != null) {
				// Stopping here means the path already walked links the start cell to connected
				// ground, so the start is not added to skipVectors.
				if (map.getGameMap()[y][x] != GameMap.BLOCKED && dMap[y][x] != Integer.MAX_VALUE) {
					return;
				}
			}
			//check for wall ahead
			if (map.getGameMap()[y][x + 1] != GameMap.BLOCKED) {
				x++;
				goingUp = false;
				goingDown = false;
				continue;
			}
			
			//		the cell ahead is a wall
			blockedCells.add(new Vector2(x + 1, y));
			
			//		check for wall above
			if (map.getGameMap()[y - 1][x] != GameMap.BLOCKED && !goingDown) {
				// Candidates only ever differ from the current cell by one row, so choosing one
				// always sets a vertical direction.
				emptyCells.add(new Vector2(x, y - 1));
			} else {
				// Rows 0 and height - 1 are never dug from here: the cell above is skipped when y
				// is 1, the cell below when y is height - 2, and column 0 adds no vertical dig
				// cells at all.
				if (x != 0 && y != 1) {
					blockedCells.add(new Vector2(x, y - 1));
				}				
			}
			
			//		check for wall below
			if (map.getGameMap()[y + 1][x] != GameMap.BLOCKED && !goingUp) { 
				emptyCells.add(new Vector2(x, y + 1));
			} else {
				if (x != 0 && y != map.getLevel().getTileHeight() - 2) {
					blockedCells.add(new Vector2(x, y + 1));
				}				
			}
			
			if (!emptyCells.isEmpty()) {
				// The code uses roll(n) - 1 as a list index, so it relies on roll returning a
				// value from 1 to n.
				Vector2 traversal = emptyCells.get(Engine.roll(emptyCells.size())-1);
				
				if (traversal.y < y) {
					goingUp = true;
					goingDown = false;
				} else if (traversal.y > y) {
					goingUp = false;
					goingDown = true;
				}
				
				x = (int) traversal.x;
				y = (int) traversal.y;
			} else {
				// Digging happens only when no open neighbour is a candidate; the dig list always
				// holds at least the cell ahead.
				Vector2 traversal = blockedCells.get(Engine.roll(blockedCells.size())-1);
				
				// If the cell ahead is chosen, the row is unchanged and both direction flags keep
				// their old values.
				if (traversal.y < y) {
					goingUp = true;
					goingDown = false; 
				} else if (traversal.y > y) {
					goingUp = false;
					goingDown = true;
				}
				
				x = (int) traversal.x;
				y = (int) traversal.y;
				
				// The chosen blocked cell becomes floor, extending the path the crawl walks.
				map.placeTile(floor, x, y);
			}
			
			emptyCells.clear();
			blockedCells.clear();
		}
		
		// Only crawls that had a Dijkstra map and reached the column limit get here, meaning no
		// link was found from this start.
		if (dMap != null) {
			skipVectors.add(new Vector2(ix, iy));
		}		
	}
	
	/**
	 * Linear search comparing integer-truncated coordinates, so (3.7, 2.0) matches x 3, y 2.
	 */
	private boolean vectorContains(int x, int y, List<Vector2> vectors) {
		for (Vector2 vector : vectors) {
			if ((int) vector.x == x) {
				if ((int) vector.y == y) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean validate(GameMap map) {
		boolean valid = true;
		
		// REQUIRE A MINIMUM NUMBER OF OPEN TILES
		int openTiles = 0;
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				// Only cells equal to OPEN are counted, and a map with fewer than 850 of them is
				// rejected; otherwise true is returned.
				if (map.getGameMap()[i][j] == GameMap.OPEN) {
					openTiles++;
				}
			}
		}
		if (openTiles < 850) {
			return false;
		}
		
		return valid;
	}

	@Override
	public boolean populate(GameMap map) {
		// Tile art is chosen before any placement, because everything below reads the grid
		// afterward.
		refineTiles(map);
		
		// NEED A SORTED LIST OF OPEN TILES, USE DIJKSTRA MAP, SORT BY OPEN TILE VALUES
		int[][] dMap = Engine.getDijkstraMap(map, new Vector2(getStartingLoc().x, getStartingLoc().y), null, false);
		
		// Zone is used here with a single cell and its Dijkstra distance so the cells can be
		// sorted.
		List<Zone> distances = new ArrayList<Zone>();
		
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				if (map.getGameMap()[i][j] == GameMap.OPEN) {
					// Cells with x up to 12 and y from 13 to 20 are left out, a block that
					// contains the entry cell (0, 16), so nothing is placed there.
					if (!(j <= 12 && i >= 13 && i <= 20)) {
						distances.add(new Zone(j, i, dMap[i][j]));
					}
				}
			}
		}
		
		// The comparator is an inner class, so distances.get(0) serves only as its outer instance;
		// the list must therefore hold at least one cell.
		Collections.sort(distances, distances.get(0).new ZoneComparator());
		List<Zone> zones = new ArrayList<Zone>();
		
		// BREAK OPEN TILES INTO A LIST OF 20 ZONES
		final int size = distances.size() / 20;
		// c resets after size + 1 cells, so each zone holds size + 1 cells except the last.
		// Example: 900 cells give size 45, 19 zones of 46 take 874 and the 20th gets 26. Any count
		// from 400 up yields exactly 20 zones, which the indices 0 to 19 below need.
		Zone currentZone = null;
		int c = 0;
		for (Zone distance : distances) {
			if (c == 0) {
				currentZone = new Zone();
				zones.add(currentZone);
			}
			currentZone.tiles.add(new Vector2(distance.x, distance.y));
			c++;
			if (c > size) {
				c = 0;
			}
		}
		
		// ASSIGN ZONE DIFFICULTIES; ENEMIES, LOOT AND COCOONS ARE ROLLED PER ZONE

		// EASY ZONES / ENEMIES
		zones.get(0).difficulty = 1;
		// Difficulty is both the number of enemy rolls in the zone and the key for its loot value
		// in populateZone.
		zones.get(1).difficulty = 1;
		zones.get(2).difficulty = 1;
		zones.get(3).difficulty = 1;
		
		// MEDIUM ZONES / ENEMIES
		zones.get(4).difficulty = 2;
		zones.get(5).difficulty = 2;
		zones.get(6).difficulty = 2;
		
		// HARD ZONES / ENEMIES
		List<Integer> diffs = new ArrayList<Integer>();
		// Six 2s and six 3s, one pool entry per zone from 7 to 18.
		Collections.addAll(diffs, 2,2,2,2,2,2,3,3,3,3,3,3);
		for (int i = 7; i <= 18; i++) {
			zones.get(i).difficulty = pickRandomDifficulty(diffs);
		}
		
		// SUPER HARD ZONES / ENEMIES
		zones.get(19).difficulty = 4;
		
		// FILL ZONES WITH ENEMIES, THEN ADD COCOONS
		for (Zone zone : zones) {
			// The result of each zone's placement is not checked here.
			populateZone(map, zone);
		}
		
		// ONE COCOON WITHIN THE CAVE MUST BE A HERO TRAP
		addHeroCocoon(map);
		
		// CAVE BOSS ROOM IS REACHED FROM THE EAST EDGE
		addBossRoom(map);
		
		return true;
	}

	private boolean populateZone(GameMap map, Zone zone) {
		// Loot table keys handed to addLootable for the zone's treasure.
		String[] lootTableKeys = new String[] { "caveContainer", "caveChest", "caveLockedChest" };
		
		// Once any placement returns false, every later placement in this zone is skipped and
		// valid stays false.
		boolean valid = true;
		
		// ADD ENEMIES
		for (int i = 0; i < zone.difficulty; i++) {
			// Each of the difficulty rolls adds one of three enemy kinds, chosen by roll(3).
			int r = Engine.roll(3);
			if (r == 1) {
				if (valid) { valid = addEnemy(map, zone.tiles, Enemies.ant()); } else { valid = false; }
			} else if (r == 2) {
				if (valid) { valid = addEnemy(map, zone.tiles, Enemies.caveWorm()); } else { valid = false; }
			} else if (r == 3) {
				if (valid) { valid = addEnemy(map, zone.tiles, Enemies.wolfSpider()); } else { valid = false; }
			}
		}		
		
		// ADD LOOTABLE / TREASURE
		int lootPct = 0;
		// The value rises by 20 per difficulty step from 14 at 1 to 74 at 4; any other difficulty
		// leaves 0, and no treasure is added.
		if (zone.difficulty == 1) {
			lootPct = 14;
		} else if (zone.difficulty == 2) {
			lootPct = 34;
		} else if (zone.difficulty == 3) {
			lootPct = 54;
		} else if (zone.difficulty == 4) {
			lootPct = 74;
		}
		
		if (lootPct != 0) {
			if (valid) { valid = addLootable(lootPct, map, zone.tiles, lootTableKeys); } else { valid = false; }
		}
		
		// ADD COCOONS
		int r = Engine.roll(3) - 1;
		for (int i = 0; i < r; i++) {
			if (valid) { valid = addCocoon(map, zone.tiles); } else { valid = false; }
		}
		
		// Returns true whatever the placements returned.
		return true;
	}
	
	private boolean addCocoon(GameMap map, List<Vector2> openTiles) {
		// Each outcome has a one-in-three chance; on 1, a second roll picks which loot cocoon to
		// add, and each of its three cases returns, so the checks below see only an outer 2 or 3.
		int r = Engine.roll(3);
		if (r == 1) {
			r = Engine.roll(3);
			if (r == 1) {
				return addLootable(map, openTiles, "caveContainer", Lootable.COCOON_CONTAINER);
			}
			else if (r == 2) {
				return addLootable(map, openTiles, "caveChest", Lootable.COCOON_CHEST);
			}
			else if (r == 3) {
				return addLootable(map, openTiles, "caveLockedChest", Lootable.COCOON_LOCKED_CHEST);
			}
		}
		if (r == 2) {
			// An empty cocoon: no loot table key is passed.
			return addLootable(map, openTiles, null, Lootable.COCOON_EMPTY);
		} else if (r == 3) {
			// A trap cocoon that summons a single unit, an ant or a worm by roll(2).
			Trap trap = new Trap("cocoon", "cocoonOpened");
			Array<String> units = new Array<String>();
			r = Engine.roll(2);
			if (r == 1) {
				units.add("cocoonAnt");
			} else if (r == 2) {
				units.add("cocoonWorm");
			}
			trap.summons = units;
			return addTrap(map, openTiles, trap);
		}
		
		// Reached only if a roll falls outside its 1-to-n range.
		return false;
	}
	
	private void addHeroCocoon(GameMap map) {
		
		// Gathers every lootable and trap whose asset is "cocoon"; at least one must exist for the
		// pick below.
		List<Actor> cocoons = new ArrayList<Actor>();
		
		for (Lootable lootable : getLootables()) {
			if (lootable.asset.equals("cocoon")) {
				cocoons.add(lootable);
			}
		}
		for (Trap trap : getTraps()) {
			if (trap.asset.equals("cocoon")) {
				cocoons.add(trap);
			}
		}
		
		Actor actor = cocoons.get(Engine.roll(cocoons.size())-1);
		
		if (actor instanceof Lootable) {
			Lootable lootable = (Lootable) actor;
			// Array.removeValue with identity false removes by equals; the cocoon's loot is
			// dropped and a trap takes its cell.
			getLootables().removeValue(lootable, false);
			// The actor's world position is converted back to a tile cell so the new trap lands
			// where the cocoon was.
			Vector2 tile = Engine.convertVectorToTile(new Vector2(lootable.getX(), lootable.getY()), map.getLevel().getTileHeight(), true);
			
			Trap trap = new Trap("cocoon", "cocoonOpened");
			Array<String> units = new Array<String>();
			
			// Each of the four heroes is picked for one roll value; the final else catches any
			// other value.
			int r = Engine.roll(4);
			if (r == 1) {
				units.add("rangerHero");
			} else if (r == 2) {
				units.add("duelistHero");
			} else if (r == 3) {
				units.add("bloodMageHero");
			} else {
				units.add("veteranHero");
			}
			
			trap.summons = units;
			addTrap(map, tile, trap);
		} else if (actor instanceof Trap) {
			// An existing trap keeps its cell; its summons list is replaced, so the ant or worm it
			// held is no longer summoned.
			Trap trap = (Trap) actor;
			Array<String> units = new Array<String>();
			
			int r = Engine.roll(4);
			if (r == 1) {
				units.add("rangerHero");
			} else if (r == 2) {
				units.add("duelistHero");
			} else if (r == 3) {
				units.add("bloodMageHero");
			} else {
				units.add("veteranHero");
			}
			
			trap.summons = units;
		}
		
	}
	
	private void addBossRoom(GameMap map) {
		// A 13-by-8 boss room whose starting location is (0, 4).
		CaveBossRoom bossRoom = new CaveBossRoom(13, 8, new Vector2(0, 4));
		GameMap bossRoomMap = new GameMap(bossRoom);
		
		// The room's map is registered in Game.levels under its toString name.
		Game.levels.put(bossRoom.toString(), bossRoomMap);
		
		int exitY = 0;
		// Scans the east column from the top for the first tile that is not an obstacle; if none
		// is found, exitY stays 0.
		for (int i = 0; i < map.getLevel().getTileHeight(); i++) {
			if (!map.getGameTiles()[i][map.getLevel().getTileWidth() - 1].isObstacle()) {
				exitY = i;
				break;
			}
		}
		
		// Paired transfers: the cave's exit cell leads to the room's start, and the room's start
		// leads back to that exit cell.
		getTransfers().add(new Transfer(new Vector2(map.getLevel().getTileWidth() - 1, exitY), "caveBossRoom", bossRoom.getStartingLoc()));
		bossRoom.getTransfers().add(new Transfer(bossRoom.getStartingLoc(), "cave", new Vector2(map.getLevel().getTileWidth() - 1, exitY)));
	}

	private void refineTiles(GameMap map) {
		// place rocks on wall tiles that are too exposed to open tiles, until none are left
		boolean placedRock = true;
		// Each rock makes the walls next to it more exposed, since tileIsOpen counts rock as open,
		// so the pass repeats until a whole scan places none.
		while (placedRock) {
			placedRock = false;
			for (int i = 0; i < getTileHeight(); i++) {
				for (int j = 0; j < getTileWidth(); j++) {
					// Open cells and existing rocks are skipped; only wall tiles can become rock.
					if (map.getGameMap()[i][j] == GameMap.OPEN || map.getGameTiles()[i][j].matches(caveRock)) {
						continue;
					}
					int emptySides = 0;
					// The north side counts once at most: the cell above, or failing that the cell
					// two rows up.
					if (i != 0 && tileIsOpen(map, j, i - 1)) {
						emptySides++;
					} else if (i > 1 && tileIsOpen (map, j, i - 2)) {
						emptySides++;
					}
					if (i != getTileHeight() - 1 && tileIsOpen(map, j, i + 1)) {
						emptySides++;
					}
					if (j != 0 && tileIsOpen(map, j - 1, i)) {
						emptySides++;
					}
					if (j != getTileWidth() - 1 && tileIsOpen(map, j + 1, i)) {
						emptySides++;
					}
					
					// Example: a wall open to the north, south and west scores 3 and becomes rock.
					if (emptySides >= 3) {
						map.placeTile(caveRock, j, i);
						placedRock = true;
					} else if (!(j == 0 || j == getTileWidth() - 1) && tileIsOpen(map, j - 1, i) && tileIsOpen(map, j + 1, i)) {
						map.placeTile(caveRock, j, i);
						placedRock = true;
					} else if (!(i == getTileHeight() - 1)) {
						// With open ground below, the remaining checks rock a wall whose cell two
						// rows up or diagonal neighbours above are open, so short wall stubs are
						// cleared away.
						if (tileIsOpen(map, j, i + 1)) {
							if (i >= 2 && tileIsOpen(map, j, i - 2)) {
								map.placeTile(caveRock, j, i);
								placedRock = true;		
							} else if (!(j == 0 || j == getTileWidth() - 1)) {
								if (i >= 1) {
									if (!tileIsOpen(map, j - 1, i) && !tileIsOpen(map, j + 1, i) && tileIsOpen(map, j + 1, i - 1)) {
										map.placeTile(caveRock, j, i);
										placedRock = true;
									} else if (!tileIsOpen(map, j - 1, i) && tileIsOpen(map, j + 1, i) && tileIsOpen(map, j - 1, i - 1)) {
										map.placeTile(caveRock, j, i);
										placedRock = true;
									} else if (i >= 2) {
										if (tileIsOpen(map, j - 1, i) && !tileIsOpen(map, j + 1, i) && tileIsOpen(map, j + 1, i - 2)) {
											map.placeTile(caveRock, j, i);
											placedRock = true;
										} else if (!tileIsOpen(map, j - 1, i) && tileIsOpen(map, j - 1, i - 2)) {
											map.placeTile(caveRock, j, i);
											placedRock = true;
										} else if (!tileIsOpen(map, j - 1, i) && !tileIsOpen(map, j + 1, i) && tileIsOpen(map, j + 1, i - 2)) {
											map.placeTile(caveRock, j, i);
											placedRock = true;
										} else if (!(i > getTileHeight() - 3)) {
											if (!tileIsOpen(map, j - 1, i) && !tileIsOpen(map, j + 1, i) && tileIsOpen(map, j + 1, i - 2) && tileIsOpen(map, j + 1, i + 2)) {
												map.placeTile(caveRock, j, i);
												placedRock = true;
											}
										}
									}
								}
							}
						} 															
					}
				}
			}
		}
		
		// wall faces above open tiles
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				// Second pass: a plain wall above an open cell gets a front face chosen by which
				// side is open, and the tile above it gets a matching top piece.
				if (map.getGameMap()[i][j] == GameMap.OPEN || map.getGameTiles()[i][j].matches(caveRock)) {
					continue;
				}
				if (!(i == getTileHeight() - 1)) {
					if (tileIsOpen(map, j, i + 1)) {
						if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
							// West side open: cave6 face, topped by cave3 if the cell diagonally
							// up-left is open, otherwise cave5.
							map.placeTile(cave6, j, i);
							if (!(i == 0)) {
								if (!(j == 0) && tileIsOpen(map, j - 1, i - 1)) {
									map.placeTile(cave3, j, i - 1);
								} else {
									map.placeTile(cave5, j, i - 1);
								}
							}
						} else if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
							// East side open: the mirrored Right tiles, testing the up-right cell
							// instead.
							map.placeTile(cave6Right, j, i);
							if (!(i == 0)) {
								if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i - 1)) {
									map.placeTile(cave3Right, j, i - 1);
								} else {
									map.placeTile(cave5Right, j, i - 1);
								}
							}
						} else if ((j == getTileWidth() - 1) || (!(j == getTileWidth() - 1) && !tileIsOpen(map, j + 1, i))) {
							// Neither side open: cave7 face with cave4 above; row 0 gets no top
							// piece.
							map.placeTile(cave7, j, i);
							if (!(i == 0)) {
								map.placeTile(cave4, j, i - 1);
							}
						}
					}
				}
			}
		}
		
		// blend the remaining walls with their neighbours
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				
				// matches(wall) holds only for tiles that are still plain wall, so the faces and
				// tops from the previous pass are kept. This pass must run after that one because
				// it reads them. The scan is row-major, so the row above already holds this pass's
				// results when the cave8, cave9, cave11, cave12 and cave14 checks read it.
				if (map.getGameTiles()[i][j].matches(wall)) {
					// Walls standing above a west-side top piece pick their tile from what is open
					// above and to the west, and from the face tile to their west.
					if (!(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j].matches(cave3) || map.getGameTiles()[i + 1][j].matches(cave5))) {
						if (!(i == 0) && tileIsOpen(map, j, i - 1)) {
							if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
								map.placeTile(cave15, j, i);
							} else {
								map.placeTile(cave17, j, i);
							}
						} else if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
							map.placeTile(cave0, j, i);
						} else if (map.getGameTiles()[i][j - 1].matches(cave6) || map.getGameTiles()[i][j - 1].matches(cave7)) {
							map.placeTile(cave2Bottom, j, i);
						} else {
							map.placeTile(cave2, j, i);
						}
					} else if (!(i == getTileHeight() -1) && (map.getGameTiles()[i + 1][j].matches(cave3Right) || map.getGameTiles()[i + 1][j].matches(cave5Right))) {
						if (!(i == 0) && tileIsOpen(map, j, i - 1)) {
							if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
								map.placeTile(cave15Right, j, i);
							} else {
								map.placeTile(cave17Right, j, i);
							}
						} else if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
							map.placeTile(cave0Right, j, i);
						} else if (map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7)) {
							map.placeTile(cave2BottomRight, j, i);
						} else {
							map.placeTile(cave2Right, j, i);
						}
					} else if (!(i == getTileHeight() - 1) && map.getGameTiles()[i + 1][j].matches(cave4)) {
						if (!(i == 0) && tileIsOpen(map, j, i - 1)) {
							map.placeTile(cave16, j, i);
						} else {
							map.placeTile(cave1, j, i);
						}
					} else if (!(i == 0) && tileIsOpen(map, j, i - 1)) {
						if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
							map.placeTile(cave9, j, i);
						} else if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
							map.placeTile(cave9Right, j, i);
						} else if (!(j == 0) && (map.getGameTiles()[i][j - 1].matches(cave3) || map.getGameTiles()[i][j - 1].matches(cave4) || map.getGameTiles()[i][j - 1].matches(cave5) || map.getGameTiles()[i][j - 1].matches(cave6) || map.getGameTiles()[i][j - 1].matches(cave7))) {
							map.placeTile(cave11, j, i);
						} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right) || map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7))) {
							map.placeTile(cave11Right, j, i);
						} else {
							map.placeTile(cave10, j, i);
						}
					} else if (!(i == 0) && (map.getGameTiles()[i - 1][j].matches(cave8) || map.getGameTiles()[i - 1][j].matches(cave8Middle) || map.getGameTiles()[i - 1][j].matches(cave9) || map.getGameTiles()[i - 1][j].matches(cave11) || map.getGameTiles()[i - 1][j].matches(cave12) || map.getGameTiles()[i - 1][j].matches(cave14) || map.getGameTiles()[i - 1][j].matches(cave14Bottom))) {
						if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
							if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right) || map.getGameTiles()[i][j + 1].matches(cave6Right))) {
								map.placeTile(cave8Right, j, i);
							} else {
								map.placeTile(cave12, j, i);
							}
						} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right))) {
							map.placeTile(cave14Right, j, i);
						} else if (!(j == 0) && (map.getGameTiles()[i][j - 1].matches(cave6) || map.getGameTiles()[i][j - 1].matches(cave7))) {
							if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
								map.placeTile(cave8, j, i);
							} else if (!(j == 0) && (map.getGameTiles()[i][j -1].matches(cave6) || map.getGameTiles()[i][j - 1].matches(cave7))) {
								map.placeTile(cave14Bottom, j, i);
							} else {
								map.placeTile(cave14, j, i);
							}
						}						
					} else if (!(i == 0) && (map.getGameTiles()[i - 1][j].matches(cave8Right) || map.getGameTiles()[i - 1][j].matches(cave8Middle) || map.getGameTiles()[i - 1][j].matches(cave9Right) || map.getGameTiles()[i - 1][j].matches(cave11Right) || map.getGameTiles()[i - 1][j].matches(cave12Right) || map.getGameTiles()[i - 1][j].matches(cave14Right) || map.getGameTiles()[i - 1][j].matches(cave14RightBottom))) {
						if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
							if (!(j == 0) && (map.getGameTiles()[i][j-1].matches(cave3) || map.getGameTiles()[i][j - 1].matches(cave4) || map.getGameTiles()[i][j - 1].matches(cave5))) {
								map.placeTile(cave8, j, i);
							} else {
								map.placeTile(cave12Right, j, i);
							}
						} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3) || map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right) || map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7))) {
							if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
								map.placeTile(cave8Right, j, i);
							} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7))) {
								map.placeTile(cave14RightBottom, j, i);
							} else {
								map.placeTile(cave14Right, j, i);
							}
							 
						} else if (!(j == getTileWidth() - 1) && map.getGameTiles()[i][j + 1].matches(cave4)) {
							if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
								map.placeTile(cave8, j, i);
							} else {
								map.placeTile(cave8Middle, j, i);
							}							
						} else if (!(j == 0) && (map.getGameTiles()[i][j - 1].matches(cave3) || map.getGameTiles()[i][j - 1].matches(cave4) || map.getGameTiles()[i][j - 1].matches(cave5))) {
							if (!(j == getTileWidth() - 1) && tileIsOpen(map, j + 1, i)) {
								map.placeTile(cave8, j, i);
							} else {
								map.placeTile(cave14, j, i);
							}
						}						
					} else if (!(j == 0) && (map.getGameTiles()[i][j - 1].matches(cave3) || map.getGameTiles()[i][j - 1].matches(cave4) || map.getGameTiles()[i][j - 1].matches(cave5) || map.getGameTiles()[i][j-1].matches(cave7))) {
						map.placeTile(cave14, j, i);
					} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right) || map.getGameTiles()[i][j+1].matches(cave6Right))) {
						map.placeTile(cave14Right, j, i);
					} else if (i == 0 && !(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave3) || map.getGameTiles()[i][j + 1].matches(cave3Right) || map.getGameTiles()[i][j + 1].matches(cave4) || map.getGameTiles()[i][j + 1].matches(cave5Right) || map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7))) {
						if (!(j == 0) && tileIsOpen(map, j - 1, i)) {
							map.placeTile(cave8Right, j, i);
						} else if (!(j == getTileWidth() - 1) && (map.getGameTiles()[i][j + 1].matches(cave6Right) || map.getGameTiles()[i][j + 1].matches(cave7))) {
							map.placeTile(cave14RightBottom, j, i);
						} else {
							map.placeTile(cave14Right, j, i);
						}
						
					}
				}
			}
		}
		
		// finalizing pass, adding corner tiles
		for (int i = 0; i < getTileHeight(); i++) {
			for (int j = 0; j < getTileWidth(); j++) {
				
				// Last pass: walls still plain after the blending pass, and certain variants,
				// become corner tiles when a diagonal neighbour is open or is a top piece.
				if (map.getGameTiles()[i][j].matches(wall)) {					
					// Open up-left: caveCorner4 or caveCorner5 if a top piece sits diagonally
					// below, otherwise caveCorner0.
					if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
							map.placeTile(caveCorner4, j, i);
						} else if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
							map.placeTile(caveCorner5, j, i);
						} else {
							map.placeTile(caveCorner0, j, i);
						}						
					} else if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						if (!(j == 0) && !(i == getTileHeight() -1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
							map.placeTile(caveCorner5Right, j, i);
						} else if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
							map.placeTile(caveCorner4Right, j, i);
						} else {
							map.placeTile(caveCorner1, j, i);
						}
					} else if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
						if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
							map.placeTile(caveCorner5Right, j, i);
						} else {
							map.placeTile(caveCorner2, j, i);
						}							
					} else if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
						if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
							map.placeTile(caveCorner4Right, j, i);
						} else {
							map.placeTile(caveCorner3, j, i);
						}								
					}
				} else if (map.getGameTiles()[i][j].matches(cave0)) {
					if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						map.placeTile(cave0Corner, j, i);
					}  
				} else if (map.getGameTiles()[i][j].matches(cave0Right)) {
					if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						map.placeTile(cave0CornerRight, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave1)) {
					if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						map.placeTile(cave1Corner, j, i);
					} else if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						map.placeTile(cave1CornerRight, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave2) || map.getGameTiles()[i][j].matches(cave2Bottom)) {
					if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						map.placeTile(cave2Corner, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave2Right) || map.getGameTiles()[i][j].matches(cave2BottomRight)) {
					if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						map.placeTile(cave2CornerRight, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave9)) {
					if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
						map.placeTile(cave9Corner, j, i);
					}					
				} else if (map.getGameTiles()[i][j].matches(cave9Right)) {
					if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
						map.placeTile(cave9CornerRight, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave10)) {
					if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
						map.placeTile(cave10Corner, j, i);
					} else if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
						map.placeTile(cave10CornerRight, j, i);
					}					
				} else if (map.getGameTiles()[i][j].matches(cave12)) {
					if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
						map.placeTile(cave12CornerBottom, j, i);
					} else if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						map.placeTile(cave12CornerTop, j, i);
					}					
				} else if (map.getGameTiles()[i][j].matches(cave12Right)) {
					if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
						map.placeTile(cave12CornerBottomRight, j, i);
					} else if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						map.placeTile(cave12CornerTopRight, j, i);
					}					
				} else if (map.getGameTiles()[i][j].matches(cave14) || map.getGameTiles()[i][j].matches(cave14Bottom)) {
					if (!(j == getTileWidth() - 1) && !(i == 0) && tileIsOpen(map, j + 1, i - 1)) {
						map.placeTile(cave14CornerTop, j, i);
					} else if (!(j == getTileWidth() - 1) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j + 1].matches(cave3Right) || map.getGameTiles()[i + 1][j + 1].matches(cave4) || map.getGameTiles()[i + 1][j + 1].matches(cave5Right))) {
						map.placeTile(cave14Corner, j, i);
					}
				} else if (map.getGameTiles()[i][j].matches(cave14Right) || map.getGameTiles()[i][j].matches(cave14RightBottom)) {
					if (!(j == 0) && !(i == 0) && tileIsOpen(map, j - 1, i - 1)) {
						map.placeTile(cave14CornerTopRight, j, i);
					} else if (!(j == 0) && !(i == getTileHeight() - 1) && (map.getGameTiles()[i + 1][j - 1].matches(cave3) || map.getGameTiles()[i + 1][j - 1].matches(cave4) || map.getGameTiles()[i + 1][j - 1].matches(cave5))) {
						
						map.placeTile(cave14CornerRight, j, i);
					}
				}
			}
		}

	}
	
	private boolean tileIsOpen(GameMap map, int x, int y) {
		// Coordinates are not bounds-checked, so every caller tests the edge first; rock counts as
		// open so the art passes treat it like floor.
		return map.getGameMap()[y][x] == GameMap.OPEN || map.getGameTiles()[y][x].matches(caveRock);
	}
	
	@Override
	public String toString() { return "cave"; }
	@Override
	public int getEffectiveStat() { return 10; }
	@Override
	public Weapon getEffectiveEnemyWeapon() { return new Weapon(0,75,4,8,0); }
	@Override
	public int getEffectiveMaxDmg() { return 3; }
	@Override
	public int getEffectiveMinHealth() { return 11; }
	@Override
	public int getEffectiveMaxHealth() { return 15; }
	@Override
	public int getEffectiveArmor() { return 0; }
		
}
