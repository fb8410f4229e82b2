/*
 * Describes one map cell: a base texture name, an optional overlay name, whether it blocks walking
 * and whether it is tall, four int face codes, four per-direction traverse flags and four
 * connection flags. The constructors derive the traverse flags from obstacle, and GameMap reads
 * obstacle, tall and the traverse flags to fill its grids and answer adjacency checks. matches
 * compares two tiles by their names only.
 */
package org.landarel.gravebound.map;

public class Tile
{
    /**
     * Names of assets that GameMap.createTiledMap passes to Assets.get for the base and overlay
     * layers; overlay may be null.
     */
    private String texture;
    private String overlay;
    private boolean obstacle;
    /**
     * Read by GameMap.isTileAdjacent when leaving this tile in that direction; the constructors
     * set all four to the opposite of obstacle.
     */
    private boolean traverseNorth;
    private boolean traverseSouth;
    private boolean traverseWest;
    private boolean traverseEast;
    private boolean tall;
    /**
     * Face codes such as Tiles.GRASS or Tiles.WATER; constructors without face arguments leave
     * them at 0, which equals Tiles.NULL.
     */
    private int northFace;
    private int southFace;
    private int westFace;
    private int eastFace;
    /**
     * Default false; only setters change them, as the bridge factories in Tiles do.
     */
    private boolean connectionNorth = false;
    private boolean connectionSouth = false;
    private boolean connectionWest = false;
    private boolean connectionEast = false;

    public Tile () { }

    /**
     * Faces stay 0; an obstacle gets all four traverse flags false, a walkable tile all four true.
     */
    public Tile (String texture, String overlay, boolean obstacle, boolean tall)
    {
        this.texture = texture;
        this.overlay = overlay;
        this.obstacle = obstacle;
        this.traverseNorth = !obstacle;
        this.traverseSouth = !obstacle;
        this.traverseWest = !obstacle;
        this.traverseEast = !obstacle;
        this.tall = tall;
    }

    public Tile (String texture, String overlay, boolean obstacle, boolean tall, int northFace, int southFace, int westFace, int eastFace)
    {
        this.texture = texture;
        this.overlay = overlay;
        this.obstacle = obstacle;
        this.northFace = northFace;
        this.southFace = southFace;
        this.westFace = westFace;
        this.eastFace = eastFace;
        this.traverseNorth = !obstacle;
        this.traverseSouth = !obstacle;
        this.traverseWest = !obstacle;
        this.traverseEast = !obstacle;
        this.tall = tall;
    }

    /**
     * Leaves overlay null, so matches compares this tile by texture.
     */
    public Tile (String texture, boolean obstacle, boolean tall)
    {
        this.texture = texture;
        this.obstacle = obstacle;
        this.traverseNorth = !obstacle;
        this.traverseSouth = !obstacle;
        this.traverseWest = !obstacle;
        this.traverseEast = !obstacle;
        this.tall = tall;
    }

    public Tile (String texture, boolean obstacle, boolean tall, int northFace, int southFace, int westFace, int eastFace)
    {
        this.texture = texture;
        this.obstacle = obstacle;
        this.northFace = northFace;
        this.southFace = southFace;
        this.westFace = westFace;
        this.eastFace = eastFace;
        this.traverseNorth = !obstacle;
        this.traverseSouth = !obstacle;
        this.traverseWest = !obstacle;
        this.traverseEast = !obstacle;
        this.tall = tall;
    }

    public String getTexture ()
    {
        return texture;
    }

    public void setTexture (String texture)
    {
        this.texture = texture;
    }

    public String getOverlay ()
    {
        return overlay;
    }

    public void setOverlay (String overlay)
    {
        this.overlay = overlay;
    }

    public boolean isObstacle ()
    {
        return obstacle;
    }

    /**
     * Changes only obstacle; the traverse flags keep the values derived at construction, so they
     * must be set separately to stay consistent.
     */
    public void setObstacle (boolean obstacle)
    {
        this.obstacle = obstacle;
    }

    public boolean isTall ()
    {
        return tall;
    }

    public void setTall (boolean tall)
    {
        this.tall = tall;
    }

    public int getNorthFace ()
    {
        return northFace;
    }

    public void setNorthFace (int northFace)
    {
        this.northFace = northFace;
    }

    public int getSouthFace ()
    {
        return southFace;
    }

    public void setSouthFace (int southFace)
    {
        this.southFace = southFace;
    }

    public int getWestFace()
    {
        return westFace;
    }

    public void setWestFace (int westFace)
    {
        this.westFace = westFace;
    }

    public int getEastFace ()
    {
        return eastFace;
    }

    public void setEastFace (int eastFace)
    {
        this.eastFace = eastFace;
    }

    public boolean isTraverseNorth ()
    {
        return traverseNorth;
    }

    public void setTraverseNorth (boolean traverseNorth)
    {
        this.traverseNorth = traverseNorth;
    }

    public boolean isTraverseSouth ()
    {
        return traverseSouth;
    }

    public void setTraverseSouth (boolean traverseSouth)
    {
        this.traverseSouth = traverseSouth;
    }

    public boolean isTraverseWest ()
    {
        return traverseWest;
    }

    public void setTraverseWest (boolean traverseWest)
    {
        this.traverseWest = traverseWest;
    }

    public boolean isTraverseEast ()
    {
        return traverseEast;
    }

    public void setTraverseEast (boolean traverseEast)
    {
        this.traverseEast = traverseEast;
    }

    public boolean isConnectionNorth ()
    {
        return connectionNorth;
    }

    public void setConnectionNorth (boolean connectionNorth)
    {
        this.connectionNorth = connectionNorth;
    }

    public boolean isConnectionSouth ()
    {
        return connectionSouth;
    }

    public void setConnectionSouth (boolean connectionSouth)
    {
        this.connectionSouth = connectionSouth;
    }

    public boolean isConnectionWest ()
    {
        return connectionWest;
    }

    public void setConnectionWest (boolean connectionWest)
    {
        this.connectionWest = connectionWest;
    }

    public boolean isConnectionEast ()
    {
        return connectionEast;
    }

    public void setConnectionEast (boolean connectionEast)
    {
        this.connectionEast = connectionEast;
    }

    /**
     * Returns a match flag. Tiles that both have overlays match on overlay alone,
     * so two "trees" tiles match whatever their textures. Tiles with neither match on texture. A
     * tile with an overlay never matches one without. A null texture throws when both overlays are
     * null.
     */
    public boolean matches (Tile t)
    {
        if (t.getOverlay() != null && getOverlay() != null)
        {
            return t.getOverlay().equals(getOverlay());
        }
        else if (t.getOverlay() == null && getOverlay() == null)
        {
            return t.getTexture().equals(getTexture());
        }
        else
        {
            return false;
        }
    }
}
