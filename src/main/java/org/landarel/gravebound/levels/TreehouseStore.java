/*
 * Lays out a small walled treehouse shop on the map, stocks it and links its exit back to the
 * field level. initialize fills the whole grid with empty tiles, then draws walls, floor and an
 * exit relative to the starting tile. It then loads inventory and counts, turns stocked slots into
 * loot and places a shopkeep unit. Last, it builds a return transfer from the field's transfers,
 * so the field level must already be in Game.levels.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.items.Stores;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Tiles;
import org.landarel.gravebound.map.Transfer;

public class TreehouseStore extends Store implements ILevel {

	private Tile empty;
	private Tile floor;
	private Tile topWall;
	private Tile leftWall;
	private Tile rightWall;
	private Tile bottomWall;
	
	public TreehouseStore() {
		super();
		this.empty = Tiles.empty();
		this.floor = Tiles.treehouseFloor();
		this.topWall = Tiles.treehouseTopWall();
		this.leftWall = Tiles.treehouseLeftWall();
		this.rightWall = Tiles.treehouseRightWall();
		this.bottomWall = Tiles.treehouseBottomWall();
	}
	
	public TreehouseStore(int tileWidth, int tileHeight, Vector2 startingLoc) {
		super(tileWidth, tileHeight, startingLoc);
		this.empty = Tiles.empty();
		this.floor = Tiles.treehouseFloor();
		this.topWall = Tiles.treehouseTopWall();
		this.leftWall = Tiles.treehouseLeftWall();
		this.rightWall = Tiles.treehouseRightWall();
		this.bottomWall = Tiles.treehouseBottomWall();
	}
	
	@Override
	public void initialize(GameMap map) {
		//fill board with empty tiles
		for (int i=0; i < this.getTileHeight(); i++) {
			for (int j=0; j < this.getTileWidth(); j++) {
				map.placeTile(empty, j, i);
			}
		}
		int startX = (int) this.getStartingLoc().x;
		int startY = (int) this.getStartingLoc().y;
		
		// With the (5,4) start from Levels, the top wall is row 1, with corners at x 4 and 12; 12
		// is the last column of the 13-wide map.
		map.placeTile(Tiles.treehouseTopLeftWall(), startX-1, startY-3);
		for (int i=0; i < 7; i++) {
			map.placeTile(topWall, startX + i, startY-3);
			map.placeTile(bottomWall, startX +i, startY+1);
		}
		map.placeTile(Tiles.treehouseTopRightWall(), startX+7, startY-3);
		// Side walls run from below the top wall down to the bottom-wall row, so they also fill
		// both bottom corners.
		for (int i=-2; i <= 1; i++) {
			map.placeTile(leftWall, startX-1, startY+i);
			map.placeTile(rightWall, startX+7, startY+i);
		}
		
		// Floor covers rows startY-2 to startY across seven columns, exactly the space inside the
		// walls.
		for (int i=0; i < 3; i++) {
			for (int j=0; j < 7; j++) {
				map.placeTile(floor, startX+j, startY-i);
			}
		}		
		// The exit is placed after the walls so it overwrites the bottom-wall tile under the
		// start; the return transfer uses this tile.
		map.placeTile(Tiles.treehouseExit(), startX, startY+1);
		
		// Inventory must be set first, because the counts and the loot both read it.
		this.setInventory(Stores.treehouseStore());
		this.setItemCounts(Stores.getItemCounts(this.getInventory()));
		addInventoryLoot();
		
		Unit shopkeep = new Unit("shopkeep");
		this.getEnemies().add(shopkeep);
		// With the default start this is (11,2), the top-right floor tile.
		Engine.positionUnit(shopkeep, this, new Vector2(startX + 6, startY - 2));
		
		ILevel field = Game.levels.get("field").getLevel();
		// One transfer is added for each field transfer that targets this store; its destination
		// is copied into a new Vector2 from that transfer's from point.
		for (Transfer t : field.getTransfers()) {
			if (t.getLevel().equals("treehouseStore")) {
				this.getTransfers().add(new Transfer(new Vector2(this.getStartingLoc().x, this.getStartingLoc().y + 1), "field", new Vector2(t.getFrom().x, t.getFrom().y)));
			}
		}
	}
	
	/**
	 * The inventory needs at least four slots. An empty slot adds a null, so there is one loot
	 * entry per slot. Stocked items sit on tile row 3, columns 8 to 11.
	 */
	private void addInventoryLoot() {
		for (int i = 0; i < 4; i++) {
            if (this.getInventory()[i] == null) {
                this.getLoots().add(null);
            }
            else {
                Loot l = new Loot();
                l.item = this.getInventory()[i];
                Vector2 pos = Engine.convertTileToVector2(this, i + 8, 3);
                l.setX(pos.x);
                l.setY(pos.y);
                this.getLoots().add(l);
            }
        }
    }

	@Override
	public void refine(GameMap map) {
		//empty
	}
	
	@Override
	public boolean validate(GameMap map) {
		// The layout is fixed, so there is nothing to check.
		return true;
	}

	@Override
	public boolean populate(GameMap map) {
		return true;
	}
	
	@Override
	public String toString() {
		// This must match the key used by Levels.get and the field transfers.
		return "treehouseStore";
	}

	@Override
	public int getEffectiveStat() {
		// The stat hooks here return constants, whatever the map holds.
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
