/*
 * Generates a four-item shop stock from one LootTable whose rates are retuned between draws, then
 * derives a stack count for each slot. Slots 1 to 3 keep redrawing until isDuplicate finds no
 * stackable repeat of any earlier slot, so the slots must be filled in order.
 */
package org.landarel.gravebound.items;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.items.armors.Armors;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.items.weapons.Weapons;

public class Stores
{
	public static Item[] treehouseStore()
	{
		Item[] stock = new Item[4];
		LootTable loot = new LootTable
		(
			16, 16, 0, 17, 17, 0, 17, 17,
			0,
			0, 2
		);
		
		addAll
		(
			loot.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp()
		);
		
		addAll
		(
			loot.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat()
		);
		
		// base item
		
		stock[0] = loot.generateLoot();
		
		// second item
		
		loot.armorRate = 14;
		loot.weaponRate = 15;
		loot.skillRate = 15;
		loot.provisionRate = 14;
		loot.keyRate = 14;
		loot.bulletRate = 14;
		loot.consumableRate = 14;
		loot.qualityRate = 50;
		
		// For this draw the seven type rates sum to 100 (14+15+15+14+14+14+14). Null or a
		// provision, key or bullet that matches slot 0's type forces another draw.
		while(stock[1] == null || isDuplicate(stock[0], stock[1]))
		{
			stock[1] = loot.generateLoot();
		}
		
		// third item
		
		loot.armorRate = 16;
		loot.weaponRate = 17;
		loot.skillRate = 17;
		loot.provisionRate = 16;
		loot.keyRate = 16;
		loot.bulletRate = 16;
		loot.consumableRate = 0;
		loot.qualityRate = 100;
		
		while(stock[2] == null || isDuplicate(stock[0], stock[2]) || isDuplicate(stock[1], stock[2]))
		{
			stock[2] = loot.generateLoot();
		}
		
		// fourth item
		
		loot.qualityRate = 50;
		loot.rareRate = 50;
		
		// The fourth slot reuses the third slot's type rates but sets quality and rare to 50 each,
		// and it is checked against all three earlier slots.
		while(stock[3] == null || isDuplicate(stock[0], stock[3]) || isDuplicate(stock[1], stock[3]) || isDuplicate(stock[2], stock[3]))
		{
			stock[3] = loot.generateLoot();
		}
		
		return stock;
	}
	public static Integer[] getItemCounts(Item[] items)
	{
		Integer[] counts = new Integer[4];
		
		for(int j = 0; j < 4; ++j)
		{
			boolean stackable = items[j] instanceof Provision || items[j] instanceof Key || items[j] instanceof Bullet;
			
			// Stackable slots get j+1 units, so a key in slot 2 counts as 3; every other item
			// counts as 1. items must hold at least four entries.
			counts[j] = stackable ? j + 1 : 1;
		}
		
		return counts;
	}
	
	private static boolean isDuplicate(Item item1, Item item2)
	{
		// Starts true so that the three same-stackable-type branches, which leave it untouched,
		// report a duplicate. For example, Key then Key gives true, while Key then Bullet gives
		// false.
		boolean duplicate = true;
		
		if(item2 instanceof Armor || item2 instanceof Weapon || item2 instanceof SkillBook || item2 instanceof Consumable)
		{
			// weapons, armor, consumables, and skill books can have multiples in stock
			
			duplicate = false;
		}
		else if(item1 instanceof Provision && item2 instanceof Provision)
		{
			// provisions
		}
		else if(item1 instanceof Key && item2 instanceof Key)
		{
			// keys
		}
		else if(item1 instanceof Bullet && item2 instanceof Bullet)
		{
			// bullets
		}
		else
		{
			// mismatched item types
			
			duplicate = false;
		}
		
		return duplicate;
	}
	
	private static void addAll(Array list, Item... items)
	{
		for(Item i : items)
		{
			list.add(i);
		}
	}
}
