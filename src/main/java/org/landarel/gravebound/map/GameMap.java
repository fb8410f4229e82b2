/*
 * Holds one level's grid of Tile objects with three parallel int grids for walkability, reveal
 * state and height, all indexed [row y][column x]. Construction hands the map to the ILevel, which
 * fills it through placeTile and must validate and populate it; clearMap wipes everything between
 * attempts. Callers then query cells with or without the ranged flag, reveal areas around a
 * position, and call createTiledMap to get a two-layer libGDX TiledMap for rendering.
 */
package org.landarel.gravebound.map;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.levels.ILevel;

public class GameMap
{
    /**
     * EMPTY (0) is the default of a fresh int array, so a cell no tile was placed on reads EMPTY
     * in every grid.
     */
    public static final int EMPTY = 0;
    public static final int OPEN = 1;
    public static final int BLOCKED = 2;
    public static final int HIDDEN = 3;
    public static final int REVEALED = 4;
    public static final int SHORT = 5;
    public static final int TALL = 6;

    private ILevel level;
    /**
     * All four grids are height by width and kept in step by placeTile; clearMap replaces all four
     * at once.
     */
    private int[][] gameMap;
    private int[][] gameMapRevealed;
    private int[][] gameMapHeight;
    private Tile[][] gameTiles;

    public GameMap () { }

    public GameMap (ILevel level)
    {
        this.level = level;

        gameMap = new int[level.getTileHeight()][level.getTileWidth()];
        gameMapRevealed = new int[level.getTileHeight()][level.getTileWidth()];
        gameMapHeight = new int[level.getTileHeight()][level.getTileWidth()];
        gameTiles = new Tile[level.getTileHeight()][level.getTileWidth()];

        loadLevel();
    }

    /**
     * initialize and refine build a candidate, which is rebuilt until validate accepts it; if
     * populate then fails, the map is cleared and generation restarts recursively, so this returns
     * only after validate and populate have both succeeded.
     */
    private void loadLevel ()
    {
        level.initialize(this);
        level.refine(this);

        while (!level.validate(this))
        {
            clearMap();
            level.initialize(this);
            level.refine(this);
        }

        if (!level.populate(this))
        {
            clearMap();
            loadLevel();
        }
    }

    /**
     * Texture names fill the base layer and non-null overlay names a second layer stacked above
     * it. Every cell must hold a non-null Tile, since getTexture is called on each one.
     */
    public TiledMap createTiledMap ()
    {
        TiledMap tiledMap = new TiledMap();
        // One StaticTiledMapTile per distinct name, shared across both layers, so a map whose
        // cells all use texture grass loads that asset once.
        Map<String, TiledMapTile> tiles2TiledMapTiles = new HashMap<String, TiledMapTile>();

        TiledMapTileLayer baseLayer = new TiledMapTileLayer(level.getTileWidth(), level.getTileHeight(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        int x;
        int y;
        int xPos = 0;
        int yPos = 0;

        // Rows are written bottom-up, so the last map row becomes layer row 0
        for (y = level.getTileHeight() - 1; y >= 0; y--)
        {
            for (x = 0; x < level.getTileWidth(); x++)
            {
                TiledMapTile tiledMapTile;

                if (!tiles2TiledMapTiles.containsKey(gameTiles[y][x].getTexture()))
                {
                    tiledMapTile = new StaticTiledMapTile(Assets.get(gameTiles[y][x].getTexture()));
                    tiles2TiledMapTiles.put(gameTiles[y][x].getTexture(), tiledMapTile);
                }
                else
                {
                    tiledMapTile = tiles2TiledMapTiles.get(gameTiles[y][x].getTexture());
                }

                TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMapTile);

                baseLayer.setCell(xPos, yPos, cell);

                xPos++;
            }

            xPos = 0;
            yPos++;
        }

        tiledMap.getLayers().add(baseLayer);

        // Same bottom-up row order as the first pass, so each overlay lands over its base cell.
        TiledMapTileLayer overlayLayer = new TiledMapTileLayer(level.getTileWidth(), level.getTileHeight(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        xPos = 0;
        yPos = 0;

        for (y = level.getTileHeight() - 1; y >= 0; y--)
        {
            for (x = 0; x < level.getTileWidth(); x++)
            {
                // Cells without an overlay stay unset in this layer.
                if (gameTiles[y][x].getOverlay() != null)
                {
                    TiledMapTile tiledMapTile;

                    if (!tiles2TiledMapTiles.containsKey(gameTiles[y][x].getOverlay()))
                    {
                        tiledMapTile = new StaticTiledMapTile(Assets.get(gameTiles[y][x].getOverlay()));
                        tiles2TiledMapTiles.put(gameTiles[y][x].getOverlay(), tiledMapTile);
                    }
                    else
                    {
                        tiledMapTile = tiles2TiledMapTiles.get(gameTiles[y][x].getOverlay());
                    }

                    TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
                    cell.setTile(tiledMapTile);

                    overlayLayer.setCell(xPos, yPos, cell);
                }

                xPos++;
            }

            xPos = 0;
            yPos++;
        }

        tiledMap.getLayers().add(overlayLayer);

        return tiledMap;
    }

    /**
     * An obstacle becomes BLOCKED, otherwise OPEN; a tall tile becomes TALL, otherwise SHORT;
     * reveal state resets to HIDDEN. t must be non-null.
     */
    public void placeTile (Tile t, int x, int y)
    {
        gameTiles[y][x] = t;
        gameMap[y][x] = gameTiles[y][x].isObstacle() ? BLOCKED : OPEN;
        gameMapRevealed[y][x] = HIDDEN;
        gameMapHeight[y][x] = gameTiles[y][x].isTall() ? TALL : SHORT;
    }

    /**
     * Uses the current level's size; every int cell returns to EMPTY and every tile slot to null.
     */
    public void clearMap ()
    {
        gameMap = new int[level.getTileHeight()][level.getTileWidth()];
        gameMapRevealed = new int[level.getTileHeight()][level.getTileWidth()];
        gameMapHeight = new int[level.getTileHeight()][level.getTileWidth()];
        gameTiles = new Tile[level.getTileHeight()][level.getTileWidth()];
    }

    public boolean isTileCreated (int x, int y)
    {
        return gameMap[y][x] != EMPTY;
    }

    public boolean isTileRevealed (int x, int y)
    {
        return gameMapRevealed[y][x] == REVEALED;
    }

    /**
     * Marks a 12 by 12 block, rows y-5 to y+6 and columns x-6 to x+5, clipped to the map; at x=0,
     * y=0 that leaves rows 0-6 by columns 0-5, 42 cells.
     */
    public void reveal (int x, int y)
    {
        for (int i = y - 5; i <= y + 6; i++)
        {
            for (int j = x - 6; j <= x + 5; j++)
            {
                if (j >= 0 && j < level.getTileWidth() && i >= 0 && i < level.getTileHeight())
                {
                    gameMapRevealed[i][j] = REVEALED;
                }
            }
        }
    }

    public boolean isTileCreated (Vector2 tile)
    {
        return gameMap[(int) tile.y][(int) tile.x] != EMPTY;
    }

    /**
     * Coordinates are truncated to int. A never-placed cell is neither SHORT nor OPEN, so it is
     * not open either way.
     */
    public boolean isTileOpen (Vector2 tile, boolean ranged)
    {
        boolean open = true;

        if (tile.y >= gameMap.length || tile.x >= gameMap[0].length)
        {
            open = false;
        }
        else if (ranged)
        {
            if (gameMapHeight[(int) tile.y][(int) tile.x] != SHORT)
            {
                open = false;
            }
        }
        else if (gameMap[(int) tile.y][(int) tile.x] != OPEN)
        {
            open = false;
        }

        return open;
    }

    /**
     * A never-placed cell holds 0 in both grids, so it is neither open nor blocked; the two checks
     * are not negations of each other.
     */
    public boolean isTileBlocked (Vector2 tile, boolean ranged)
    {
        boolean blocked = true;

        // Tiles past the map edge count as blocked
        if (!(tile.y >= gameMap.length || tile.x >= gameMap[0].length))
        {
            if (ranged)
            {
                if (gameMapHeight[(int) tile.y][(int) tile.x] != TALL)
                {
                    blocked = false;
                }
            }
            else if (gameMap[(int) tile.y][(int) tile.x] != BLOCKED)
            {
                blocked = false;
            }
        }

        return blocked;
    }

    /**
     * True only when the positions are one step apart on one axis and tile1's own flag for that
     * step is set; tile2's flags are ignored. For tile1 (3,4) and tile2 (3,5) the result is
     * tile1's traverseNorth; diagonal or equal positions give false.
     */
    public boolean isTileAdjacent (Vector2 tile1, Vector2 tile2)
    {
        return tile1.x == tile2.x && tile1.y == tile2.y - 1 && gameTiles[(int) tile1.y][(int) tile1.x].isTraverseNorth() ||
               tile1.x == tile2.x && tile1.y == tile2.y + 1 && gameTiles[(int) tile1.y][(int) tile1.x].isTraverseSouth() ||
               tile1.x == tile2.x - 1 && tile1.y == tile2.y && gameTiles[(int) tile1.y][(int) tile1.x].isTraverseWest() ||
               tile1.x == tile2.x + 1 && tile1.y == tile2.y && gameTiles[(int) tile1.y][(int) tile1.x].isTraverseEast();
    }

    /**
     * Returns the live array; clearMap swaps in a new one, so references taken earlier stop
     * tracking the map.
     */
    public int[][] getGameMap ()
    {
        return gameMap;
    }

    public Tile[][] getGameTiles ()
    {
        return gameTiles;
    }

    public ILevel getLevel ()
    {
        return level;
    }

    /**
     * Grids keep their size until clearMap reallocates them from the new level's dimensions.
     */
    public void setLevel (ILevel level)
    {
        this.level = level;
    }
}
