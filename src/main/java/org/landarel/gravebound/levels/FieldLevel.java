/*
 * Builds the field overworld. initialize seeds a grass-and-trees grid through Level's
 * cellular-automata setup, and refine smooths it and draws a staircase river from near the
 * top-left to near the bottom-right. validate turns every walkable tile the start cannot reach
 * into trees and checks the obstacle budget. populate splits the map into 14x8 zones, ranks them
 * and fills each with enemies, loot and one-off features. The store and crypt fields are shared by
 * all zones in a pass, so initialize must reset them before each generation.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Tiles;
import org.landarel.gravebound.map.Transfer;

public class FieldLevel extends Level implements ILevel {
    private Tile riverH = Tiles.riverHorizontal();
    private Tile riverV = Tiles.riverVertical();
    private Tile bridgeHorizontal = Tiles.riverBridgeHorizontal();
    private Tile bridgeVertical = Tiles.riverBridgeVertical();
    private Tile grass = Tiles.grass();
    private Tile trees = Tiles.trees();
    /**
     * Set once the single treehouse store is placed, so later difficulty-3 zones skip it.
     */
    private boolean addedStore = false;
    /**
     * Countdown for the store: each difficulty-3 zone that misses lowers it, so the
     * 1-in-storeChances roll gets likelier with every zone.
     */
    private int storeChances = 7;
    /**
     * 2 means the crypt is undecided, 1 means a cave went first so the next difficulty-4 zone must
     * take the crypt, and 0 means the crypt is placed.
     */
    private int cryptChances = 2;

    public FieldLevel() {
    }

    public FieldLevel(int tileWidth, int tileHeight, Vector2 startingLoc) {
        super(tileWidth, tileHeight, startingLoc);
    }

    @Override
    public void initialize(GameMap map) {
        addedStore = false;
        storeChances = 7;
        cryptChances = 2;
        // 40 is the obstacle density in percent; grass is the empty tile and trees the obstacle.
        cellularAutomataLevelInitialize(map, 40, grass, trees);
    }

    @Override
    public void refine(GameMap map) {
        // The river is drawn after smoothing, so its tiles are placed over the smoothed grid.
        Engine.cellularAutomata(map, grass, trees, 6, 4, 5, 2);
        createRiver(map, Tiles.riverBeginVertical(), new Vector2(Engine.roll(6), Engine.roll(6)), Tiles.riverEndVertical(), new Vector2((getTileWidth() - 1) - Engine.roll(Engine.roll(6)), (getTileHeight() - 1) - Engine.roll(6)));
    }

    /**
     * Walks columns with an error term like Bresenham's line. e gains the slope dY/dX once per
     * column, and once it reaches 0.5 that column gets a vertical run between a bendNE and a
     * bendSW; otherwise it gets a horizontal run. Example: dX 50 and dY 30 give dE 0.6. After the
     * source, e is -1, then -0.4 and 0.2 give horizontal runs, and 0.8 gives a vertical run,
     * leaving e at -0.2.
     */
    private void createRiver(GameMap map, Tile startTile, Vector2 startLoc, Tile endTile, Vector2 endLoc) {
        int x0 = (int) startLoc.x;
        int x1 = (int) endLoc.x;
        int y0 = (int) startLoc.y;
        int y1 = (int) endLoc.y;
        map.placeTile(startTile, x0, y0);
        Tile bendSW = Tiles.riverBendSW();
        Tile bendNE = Tiles.riverBendNE();
        List<Integer> stretch = new ArrayList<>();
        float dX = x1 - x0;
        float dY = y1 - y0;
        float e = 0f;
        float dE = Math.abs(dY / dX);
        int y = y0;
        for (int x = x0; x <= x1; x++) {
            if (x != x0 || y != y0) {
                // Reaching the last column, or coming within one row of y1, closes the river with
                // a bend and then endTile one row lower, and returns without drawing the remaining
                // columns.
                if (x == x1 || y >= y1 - 1) {
                    map.placeTile(bendNE, x, y);
                    y++;
                    map.placeTile(endTile, x, y);
                    return;
                }
                // stretch holds only this run's coordinates, so the bridge is always chosen from
                // the current segment.
                stretch.clear();
                e += dE;
                int bridgePos;
                if (e >= 0.5f) {
                    map.placeTile(bendNE, x, y);
                    // the stretch length is re-rolled on every loop check
                    for (int i = 0; i < Engine.roll(6) - 1; i++) {
                        y++;
                        // Backing off at y1 - 2 leaves room for the bendSW below the run and for
                        // the closing bend and endTile.
                        if (y >= y1 - 2) {
                            y--;
                            break;
                        }
                        map.placeTile(riverV, x, y);
                        stretch.add(y);
                    }
                    // A bridge is tried only on runs of two or more tiles, and it is placed only
                    // where Engine.isMatchingTile accepts it.
                    if (stretch.size() > 1) {
                        bridgePos = stretch.get(Engine.roll(stretch.size() - 1));
                        if (Engine.isMatchingTile(map, bridgeVertical, x, bridgePos)) {
                            map.placeTile(bridgeVertical, x, bridgePos);
                        }
                    }
                    // The bendSW goes one row below the last river tile, and the outer x++ carries
                    // the river on from that row in the next column.
                    y++;
                    map.placeTile(bendSW, x, y);
                    e -= 1;
                } else {
                    // The decrement lets the first x++ place riverH on the current column. If the
                    // loop runs zero times, x ends one lower and the outer x++ revisits this
                    // column with a larger e.
                    x--;
                    for (int i = 0; i < Engine.roll(12) - 1; i++) {
                        x++;
                        // Runs stop short of x1; the break leaves x at x1 - 1, so the next outer
                        // pass meets the end condition.
                        if (x >= x1) {
                            x--;
                            break;
                        }
                        map.placeTile(riverH, x, y);
                        stretch.add(x);
                    }
                    if (stretch.size() > 1) {
                        bridgePos = stretch.get(Engine.roll(stretch.size() - 1));
                        if (Engine.isMatchingTile(map, bridgeHorizontal, bridgePos, y)) {
                            map.placeTile(bridgeHorizontal, bridgePos, y);
                        }
                    }
                }
            } else {
                // Only the very first pass lands here, putting a bendSW under the source. e starts
                // at -1, so the next columns run horizontally unless dE is at least 1.5.
                y++;
                e -= 1;
                map.placeTile(bendSW, x, y);
            }
        }
    }

    @Override
    public boolean validate(GameMap map) {
        boolean result = false;
        int i, j;
        for (i = 0; i < getTileHeight(); i++) {
            for (j = 0; j < getTileWidth(); j++) {
                // Grids are indexed [row][column], so i is y and j is x in both passes.
                if (map.getGameTiles()[i][j].matches(trees)) {
                    obstaclesLeft--;
                }
            }
        }
        int[][] dMap = Engine.getDijkstraMap(map, new Vector2(getStartingLoc().x, getStartingLoc().y), null, false);
        for (i = 0; i < getTileHeight(); i++) {
            for (j = 0; j < getTileWidth(); j++) {
                if (map.getGameMap()[i][j] != GameMap.BLOCKED && !(j == (int) getStartingLoc().x && i == (int) getStartingLoc().y)) {
                    // Integer.MAX_VALUE marks a cell the distance search never reached.
                    if (dMap[i][j] == Integer.MAX_VALUE) {
                        if (map.getGameTiles()[i][j].matches(bridgeHorizontal)) {
                            map.placeTile(riverH, j, i);
                        } else if (map.getGameTiles()[i][j].matches(bridgeVertical)) {
                            map.placeTile(riverV, j, i);
                        } else {
                            map.placeTile(trees, j, i);
                            obstaclesLeft--;
                            if (obstaclesLeft == 0) {
                                return result;
                            }
                        }
                    }
                }
            }
        }
        if (obstaclesLeft >= 0) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean populate(GameMap map) {
        boolean result = true;
        int[][] dMap = Engine.getDijkstraMap(map, new Vector2(getStartingLoc().x, getStartingLoc().y), null, false);
        // Integer division drops partial zones, so map edges past the last full 14x8 block belong
        // to no zone.
        int zoneWidth = map.getLevel().getTileWidth() / 14;
        int zoneHeight = map.getLevel().getTileHeight() / 8;
        List<Zone> zones = new ArrayList<>();
        int i, j;
        for (i = 0; i < zoneHeight; i++) {
            for (j = 0; j < zoneWidth; j++) {
                zones.add(new Zone(j, i));
            }
        }
        Zone originZone = null;
        for (Zone zone : zones) {
            for (int y = zone.y * 8; y < (zone.y * 8) + 8; y++) {
                for (int x = zone.x * 14; x < (zone.x * 14) + 14; x++) {
                    if (x == (int) map.getLevel().getStartingLoc().x && y == (int) map.getLevel().getStartingLoc().y) {
                        originZone = zone;
                    }
                    if (map.getGameMap()[y][x] != GameMap.BLOCKED) {
                        for (i = 0; i < getTileHeight(); i++) {
                            for (j = 0; j < getTileWidth(); j++) {
                                // Bridge tiles are kept out of the placement pool; the break stops
                                // the scan of that row once the cell is found.
                                if (map.getGameMap()[i][j] != GameMap.BLOCKED && (!map.getGameTiles()[i][j].equals(bridgeHorizontal) && !map.getGameTiles()[i][j].equals(bridgeVertical))) {
                                    if (j == x && i == y) {
                                        zone.tiles.add(new Vector2(x, y));
                                        if (dMap[y][x] < zone.minDistance) {
                                            // minDistance keeps the shortest start distance among
                                            // the zone's tiles.
                                            zone.minDistance = dMap[y][x];
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // After sorting, the start zone is moved to index 0, so the ranks count from it and it
        // keeps the default difficulty a new Zone has.
        Collections.sort(zones, zones.get(0).new ZoneComparator());
        zones.remove(originZone);
        zones.add(0, originZone);
        for (i = 1; i <= 4; i++) {
            zones.get(i).difficulty = 1;
        }
        for (i = 5; i <= 8; i++) {
            zones.get(i).difficulty = 2;
        }
        List<Integer> diffs = new ArrayList<>();
        // Twelve draws from twelve values empty the pool, so ranks 9-20 get an exact shuffle and
        // the next addAll refills it from empty.
        Collections.addAll(diffs, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3);
        for (i = 9; i <= 20; i++) {
            zones.get(i).difficulty = pickRandomDifficulty(diffs);
        }
        Collections.addAll(diffs, 3, 4, 4, 5);
        for (i = 21; i <= 24; i++) {
            zones.get(i).difficulty = pickRandomDifficulty(diffs);
        }
        for (Zone zone : zones) {
            // Stops at the first zone that fails, so the caller can reject the whole map.
            if (!populateZone(map, zone)) {
                result = false;
                return result;
            }
        }
        return result;
    }

    /**
     * Picks an enemy mix for the zone's difficulty by roll, then maybe one lootable, with a chance
     * of 12, 32, 53 or 73 percent by difficulty. A chain fails only when the zone runs out of open
     * tiles, and && skips the placements after a failure. Any difficulty outside 1-5 places
     * nothing and returns true.
     */
    private boolean populateZone(GameMap map, Zone zone) {
        int difficulty = zone.difficulty;
        // The order matters: addLootable reads container, chest and locked chest from indices 0, 1
        // and 2.
        String[] lootTableKeys = new String[]{"fieldContainer", "fieldChest", "fieldLockedChest"};

        boolean valid = true;
        if (difficulty == 1) {
            if (addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(12, map, zone.tiles, lootTableKeys)) {
                valid = true;
            } else {
                valid = false;
            }
        }
        if (difficulty == 2) {
            int roll = Engine.roll(2);
            if (roll == 1) {
                if (addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(32, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else {
                if (addEnemy(map, zone.tiles, Enemies.wolf()) && addLootable(32, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
        }
        if (difficulty == 3) {
            int roll = Engine.roll(4);
            if (roll == 1 || roll == 2) {
                if (addEnemy(map, zone.tiles, Enemies.bear()) && addLootable(53, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else if (roll == 3) {
                if (addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.wolf()) && addLootable(53, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else if (roll == 4) {
                if (addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(53, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            // &= still calls addStore after a failed chain, so the store countdown advances in
            // every difficulty-3 zone.
            valid &= addStore(map, zone.tiles);
        }
        if (difficulty == 4) {
            int roll = Engine.roll(4);
            if (roll == 1) {
                if (addEnemy(map, zone.tiles, Enemies.bear()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(73, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else if (roll == 2) {
                if (addEnemy(map, zone.tiles, Enemies.wolf()) && addEnemy(map, zone.tiles, Enemies.wolf()) && addLootable(73, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else if (roll == 3) {
                if (addEnemy(map, zone.tiles, Enemies.wolf()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(73, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else if (roll == 4) {
                if (addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addEnemy(map, zone.tiles, Enemies.bandit()) && addLootable(73, map, zone.tiles, lootTableKeys)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            // With two difficulty-4 zones, a coin flip gives the first one the crypt or a cave;
            // after a cave, cryptChances 1 forces the crypt into the second. Entrances are placed
            // only if the enemies and loot succeeded.
            if (cryptChances > 0) {
                if (cryptChances == 1 || Engine.roll(2) == 1) {
                    cryptChances = 0;
                    if (valid && addCrypt(map, zone.tiles)) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                } else {
                    cryptChances = 1;
                    if (valid && addCaveEntrance(map, zone.tiles)) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                }
            } else {
                if (valid && addCaveEntrance(map, zone.tiles)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
        }
        if (difficulty == 5) {
            // The boss chest bypasses the random type and the probability roll.
            if (addEnemy(map, zone.tiles, Enemies.banditLeader()) && addLootable(map, zone.tiles, "fieldLockedChest", Lootable.BOSS_CHEST)) {
                valid = true;
            } else {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Places at most one store per pass. A zone with no open tiles still spends a chance, and it
     * fails only when that empties the count; a missed roll never fails.
     */
    private boolean addStore(GameMap map, List<Vector2> openTiles) {
        boolean result = true;
        if (!addedStore) {
            if (openTiles.isEmpty()) {
                storeChances--;
                if (storeChances == 0) {
                    result = false;
                }
            } else {
                int roll = Engine.roll(storeChances);
                if (roll != 1) {
                    storeChances--;
                } else {
                    addedStore = true;
                    Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
                    map.placeTile(Tiles.treehouse(), (int) tile.x, (int) tile.y);
                    ILevel store = Levels.treehouseStore();
                    // The arrival point is one row below the store level's starting location.
                    getTransfers().add(new Transfer(new Vector2(tile.x, tile.y), "treehouseStore", new Vector2(store.getStartingLoc().x, store.getStartingLoc().y + 1)));
                }
            }
        }
        return result;
    }

    private boolean addCrypt(GameMap map, List<Vector2> openTiles) {
        boolean result;
        if (openTiles.isEmpty()) {
            result = false;
        } else {
            Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
            // A fresh 37x37 crypt is created and its map registered in Game.levels under its
            // toString key. The two Transfers link this tile and the crypt's start in both
            // directions.
            CryptDungeon crypt = new CryptDungeon(37, 37);
            GameMap cryptMap = new GameMap(crypt);
            Game.levels.put(crypt.toString(), cryptMap);
            map.placeTile(Tiles.crypt(), (int) tile.x, (int) tile.y);
            getTransfers().add(new Transfer(tile, "crypt", crypt.getStartingLoc()));
            crypt.getTransfers().add(new Transfer(crypt.getStartingLoc(), "field", tile));
            result = true;
        }
        return result;
    }

    private boolean addCaveEntrance(GameMap map, List<Vector2> openTiles) {
        boolean result;
        if (openTiles.isEmpty()) {
            result = false;
        } else {
            Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
            map.placeTile(Tiles.cave(), (int) tile.x, (int) tile.y);
            // The cave arrival point is fixed at (0, 16) and is not read from a cave level.
            getTransfers().add(new Transfer(tile, "cave", new Vector2(0, 16)));
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        return "field";
    }

    @Override
    public int getEffectiveStat() {
        return 5;
    }

    @Override
    public Weapon getEffectiveEnemyWeapon() {
        return Weapons.wolfJaws();
    }

    @Override
    public int getEffectiveMaxDmg() {
        return 0;
    }

    @Override
    public int getEffectiveMinHealth() {
        return 9;
    }

    @Override
    public int getEffectiveMaxHealth() {
        return 13;
    }

    @Override
    public int getEffectiveArmor() {
        return 0;
    }
}
