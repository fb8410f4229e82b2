/*
 * Holds the state that levels share: size, starting tile, live collections of actors, loot, traps
 * and transfers, and an obstacle budget. It also provides the placement helpers subclasses use
 * during generation. Each helper that takes an open-tile list removes the tile it uses, so calls
 * sharing one list never reuse a tile.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.items.LootTable;
import org.landarel.gravebound.items.LootTables;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Transfer;

public abstract class Level {
    private List<Tile> tiles = new ArrayList<>();
    private Array<Unit> enemies = new Array<>();
    private Array<Unit> enemiesToMove = new Array<>();
    private Array<Lootable> lootables = new Array<>();
    private Array<Loot> loots = new Array<>();
    private Array<Trap> traps = new Array<>();
    private Array<Transfer> transfers = new Array<>();
    private int tileWidth;
    private int tileHeight;
    private Vector2 startingLoc;

    /**
     * Set by cellularAutomataLevelInitialize; subclasses spend it directly while validating.
     */
    protected int obstaclesLeft;

    public Level() {
    }

    public Level(int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public Level(int tileWidth, int tileHeight, Vector2 startingLoc) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.startingLoc = startingLoc;
    }

    /**
     * The budget is the free share of the map minus one per border placement. Example: a 42x24 map
     * at density 40 gives (int)(1008 * 0.6) = 604, minus 132 for the four border loops, leaving
     * 472. The corners are placed and charged twice.
     */
    protected void cellularAutomataLevelInitialize(GameMap map, float density, Tile emptyTile, Tile obstacleTile) {
        // Loots, enemiesToMove and tiles are not cleared here.
        getEnemies().clear();
        getLootables().clear();
        getTransfers().clear();
        getTraps().clear();
        float d = (100f - density) / 100f;
        obstaclesLeft = (int) (getTileWidth() * getTileHeight() * d);
        int i;
        for (i = 0; i < getTileWidth(); i++) {
            map.placeTile(obstacleTile, i, 0);
            obstaclesLeft--;
        }
        for (i = 0; i < getTileHeight(); i++) {
            map.placeTile(obstacleTile, 0, i);
            obstaclesLeft--;
        }
        for (i = 0; i < getTileWidth(); i++) {
            map.placeTile(obstacleTile, i, getTileHeight() - 1);
            obstaclesLeft--;
        }
        for (i = 0; i < getTileHeight(); i++) {
            map.placeTile(obstacleTile, getTileWidth() - 1, i);
            obstaclesLeft--;
        }
        // An interior cell becomes an obstacle when roll(100) <= density, except the starting
        // tile, which is always empty.
        for (i = 1; i < getTileHeight() - 1; i++) {
            for (int j = 1; j < getTileWidth() - 1; j++) {
                if (j == (int) map.getLevel().getStartingLoc().x && i == (int) map.getLevel().getStartingLoc().y) {
                    map.placeTile(emptyTile, j, i);
                } else {
                    if (Engine.roll(100) <= density) {
                        map.placeTile(obstacleTile, j, i);
                    } else {
                        map.placeTile(emptyTile, j, i);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when no open tile is left. The cell is set to BLOCKED so later BLOCKED
     * checks see it as occupied. Drop loot is rolled once, against dropRate.
     */
    protected boolean addEnemy(GameMap map, List<Vector2> openTiles, Unit enemy) {
        boolean result;
        if (openTiles.isEmpty()) {
            result = false;
        } else {
            Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
            Engine.positionUnit(enemy, map.getLevel(), new Vector2(tile.x, tile.y));
            map.getGameMap()[(int) tile.y][(int) tile.x] = GameMap.BLOCKED;
            getEnemies().add(enemy);
            int roll = Engine.roll(100);
            if (roll <= enemy.dropRate) {
                enemy.loot.add(enemy.lootTable.generateLoot());
            }
            result = true;
        }
        return result;
    }

    /**
     * A roll above prob succeeds without placing anything; a hit with no open tiles fails. The
     * loot table is chosen by the random type, and lootCount items are generated. Unlike addEnemy,
     * this leaves the grid cell unblocked.
     */
    protected boolean addLootable(int prob, GameMap map, List<Vector2> openTiles, String[] lootTableKeys) {
        int roll = Engine.roll(100);
        boolean result;
        if (roll > prob) {
            result = true;
        } else {
            if (!openTiles.isEmpty()) {
                Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
                // The lootable stores a position converted from tile coordinates using the map
                // height, not the tile itself.
                Vector2 pos = Engine.convertTileToVector2(getTileHeight(), (int) tile.x, (int) tile.y);
                Lootable lootable = new Lootable(Lootable.RANDOM);
                lootable.setX(pos.x);
                lootable.setY(pos.y);
                LootTable lootTable = null;
                if(lootable.type == Lootable.CONTAINER){
                    lootTable = LootTables.get(lootTableKeys[0]);
                }
                if(lootable.type == Lootable.CHEST){
                    lootTable = LootTables.get(lootTableKeys[1]);
                }
                if(lootable.type == Lootable.LOCKED_CHEST){
                    lootTable = LootTables.get(lootTableKeys[2]);
                }
                for (int i = 0; i < lootable.lootCount; i++) {
                    Loot loot = new Loot();
                    loot.item = lootTable.generateLoot();
                    lootable.loot.add(loot);
                }
                getLootables().add(lootable);
                return true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Removes a random open tile and delegates; returns false only on an empty list.
     */
    protected boolean addLootable(GameMap map, List<Vector2> openTiles, String key, int lootableType) {
        boolean result;
        if (openTiles.isEmpty()) {
            result = false;
        } else {
            Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
            result = addLootable(map, tile, key, lootableType);
        }
        return result;
    }

    /**
     * Fills all lootCount items from the table named by key, and always returns true.
     */
    protected boolean addLootable(GameMap map, Vector2 tile, String key, int lootableType) {
        Vector2 pos = Engine.convertTileToVector2(getTileHeight(), (int) tile.x, (int) tile.y);
        Lootable lootable = new Lootable(lootableType);
        lootable.setX(pos.x);
        lootable.setY(pos.y);
        LootTable lootTable = LootTables.get(key);
        for (int i = 0; i < lootable.lootCount; i++) {
            Loot loot = new Loot();
            loot.item = lootTable.generateLoot();
            lootable.loot.add(loot);
        }
        getLootables().add(lootable);
        return true;
    }

    /**
     * Follows the same tile-consuming pattern as the lootable overloads; the tile overload always
     * succeeds.
     */
    protected boolean addTrap(GameMap map, List<Vector2> openTiles, Trap trap) {
        boolean result;
        if (openTiles.isEmpty()) {
            result = false;
        } else {
            Vector2 tile = openTiles.remove(Engine.roll(openTiles.size()) - 1);
            result = addTrap(map, tile, trap);
        }
        return result;
    }

    protected boolean addTrap(GameMap map, Vector2 tile, Trap trap) {
        Vector2 pos = Engine.convertTileToVector2(getTileHeight(), (int) tile.x, (int) tile.y);
        trap.setX(pos.x);
        trap.setY(pos.y);
        getTraps().add(trap);
        return true;
    }

    /**
     * Draws without replacement by removing the value from the caller's list, so repeated calls
     * deal out the whole list exactly once.
     */
    protected int pickRandomDifficulty(List<Integer> difficulties) {
        return difficulties.remove(Engine.roll(difficulties.size()) - 1);
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public Vector2 getStartingLoc() {
        return startingLoc;
    }

    public void setStartingLoc(Vector2 startingLoc) {
        this.startingLoc = startingLoc;
    }

    public List<Tile> getTiles() {
        return tiles;
    }

    public void setTiles(List<Tile> tiles) {
        this.tiles = tiles;
    }

    /**
     * These getters return the live collections, which the helpers and callers add to directly.
     */
    public Array<Unit> getEnemies() {
        return enemies;
    }

    public Array<Unit> getEnemiesToMove() {
        return enemiesToMove;
    }

    public Array<Lootable> getLootables() {
        return lootables;
    }

    public Array<Loot> getLoots() {
        return loots;
    }

    public Array<Trap> getTraps() {
        return traps;
    }

    public Array<Transfer> getTransfers() {
        return transfers;
    }
}
