/*
 * Factory methods that build each kind of Tile with its texture, overlay, obstacle and height
 * flags and face codes, plus the int face codes those tiles use. Each call returns a new Tile, so
 * callers can change one instance, as the bridge factories do, without touching others.
 */
package org.landarel.gravebound.map;

public class Tiles
{
    /**
     * Face code 0 matches the default of Tile's int fields, so tiles built without faces report
     * NULL on every side.
     */
    public static final int NULL = 0;

    public static final int GRASS = 1;
    public static final int WATER = 2;

    /**
     * Blocks walking and is tall, so it fails both ranged and non-ranged open checks.
     */
    public static Tile empty ()
    {
        return new Tile("empty", null, true, true);
    }

    public static Tile grass ()
    {
        return new Tile("grass", null, false, false, GRASS, GRASS, GRASS, GRASS);
    }

    /**
     * Same texture as grass but a trees overlay, blocking and tall; matches pairs trees tiles by
     * overlay alone.
     */
    public static Tile trees ()
    {
        return new Tile("grass", "trees", true, true, GRASS, GRASS, GRASS, GRASS);
    }

    /**
     * River tiles block walking but are short, so GameMap.isTileOpen with ranged set treats them
     * as open while the plain check does not.
     */
    public static Tile riverBeginVertical ()
    {
        return new Tile("riverBeginVertical", "riverSourceCave", true, false, GRASS, WATER, GRASS, GRASS);
    }

    public static Tile riverBendNE ()
    {
        return new Tile("riverBendNE", null, true, false, GRASS, WATER, WATER, GRASS);
    }

    public static Tile riverHorizontal ()
    {
        return new Tile("riverHorizontal", null, true, false, GRASS, GRASS, WATER, WATER);
    }

    public static Tile riverBendSW ()
    {
        return new Tile("riverBendSW", null, true, false, WATER, GRASS, GRASS, WATER);
    }

    public static Tile riverVertical ()
    {
        return new Tile("riverVertical", null, true, false, WATER, WATER, GRASS, GRASS);
    }

    public static Tile riverEndVertical ()
    {
        return new Tile("riverEndVertical", null, true, false, WATER, GRASS, GRASS, GRASS);
    }

    /**
     * Walkable through the obstacle=false constructor, then west and east traversal are switched
     * off, leaving only north and south steps out of the tile, and the north and south connections
     * are set.
     */
    public static Tile riverBridgeHorizontal ()
    {
        Tile tile = new Tile("riverHorizontal", "bridgeVertical", false,false, GRASS, GRASS, WATER, WATER);

        tile.setTraverseWest(false);
        tile.setTraverseEast(false);
        tile.setConnectionNorth(true);
        tile.setConnectionSouth(true);

        return tile;
    }

    /**
     * Rotated counterpart of the bridge above: only west and east steps remain out of the tile,
     * with west and east connections set.
     */
    public static Tile riverBridgeVertical ()
    {
        Tile tile = new Tile("riverVertical", "bridgeHorizontal", false,false, WATER, WATER, GRASS, GRASS);

        tile.setTraverseNorth(false);
        tile.setTraverseSouth(false);
        tile.setConnectionWest(true);
        tile.setConnectionEast(true);

        return tile;
    }

    public static Tile treehouse ()
    {
        return new Tile("grass", "treehouse", false, false);
    }

    /**
     * The treehouse wall and floor tiles below all block walking and are tall; treehouseExit
     * differs from the floor only in those two flags.
     */
    public static Tile treehouseTopLeftWall ()
    {
        return new Tile("treehouseTopLeftWall", null, true, true);
    }

    public static Tile treehouseTopWall ()
    {
        return new Tile("treehouseTopWall", null, true, true);
    }

    public static Tile treehouseTopRightWall ()
    {
        return new Tile("treehouseTopRightWall", null, true, true);
    }

    public static Tile treehouseLeftWall ()
    {
        return new Tile("treehouseLeftWall", null, true, true);
    }

    public static Tile treehouseRightWall ()
    {
        return new Tile("treehouseRightWall", null, true, true);
    }

    public static Tile treehouseFloor ()
    {
        return new Tile("treehouseFloor", null, true, true);
    }

    /**
     * Same texture as treehouseFloor and neither has an overlay, so matches treats the two as
     * equal even though only this one is walkable and short.
     */
    public static Tile treehouseExit ()
    {
        return new Tile("treehouseFloor", null, false,  false);
    }

    public static Tile treehouseBottomWall ()
    {
        return new Tile("treehouseBottomWall", null, true, true);
    }

    public static Tile crypt ()
    {
        return new Tile("grass", "crypt", false, false);
    }

    public static Tile cryptWallDouble ()
    {
        return new Tile("cryptWallDouble", null, true, true);
    }

    public static Tile cryptWallSingle ()
    {
        return new Tile("cryptWallSingle", null, true, true);
    }

    public static Tile cryptFloor ()
    {
        return new Tile("cryptFloor", null, false, false);
    }

    public static Tile cryptFloorShadow ()
    {
        return new Tile("cryptFloorShadow", null, false, false);
    }

    /**
     * Floor texture with a stairs overlay, walkable and short.
     */
    public static Tile cryptStairsUp ()
    {
        return new Tile("cryptFloor", "cryptStairsUp", false, false);
    }

    public static Tile cave ()
    {
        return new Tile("grass", "cave", false, false);
    }
}
