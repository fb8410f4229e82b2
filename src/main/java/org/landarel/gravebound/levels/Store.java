/*
 * Base for shop levels: holds an item array and a count array, four slots each until a setter
 * swaps either one out.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import org.landarel.gravebound.items.Item;

public abstract class Store extends Level {

	private Item[] inventory;
	private Integer[] itemCounts;
	
	public Store() {
		super();
		// Slots start null; TreehouseStore.addInventoryLoot reads exactly four slots.
		inventory = new Item[4];
		itemCounts = new Integer[4];
	}
	
	public Store(int tileWidth, int tileHeight, Vector2 startingLoc) {
		super(tileWidth, tileHeight, startingLoc);
		inventory = new Item[4];
		itemCounts = new Integer[4];
	}

	public Item[] getInventory() {
		// Returns the live array, so editing it changes the store's stock directly.
		return inventory;
	}
	
	public void setInventory(Item[] inventory) {
		this.inventory = inventory;
	}
	
	public Integer[] getItemCounts() {
		return itemCounts;
	}
	
	public void setItemCounts(Integer[] itemCounts) {
		this.itemCounts = itemCounts;
	}
	
}
