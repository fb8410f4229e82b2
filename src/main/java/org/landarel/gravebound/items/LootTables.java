/*
 * Builds the drop tables for containers, chests and particular foes in the field, crypt and cave
 * areas. Each factory method constructs a new LootTable from eleven integer settings, fills its
 * armor and weapon lists through addAll, and returns it; nothing is cached or shared between
 * calls. In every table here the first eight constructor values sum to 100, and the last three sit
 * outside that total. get maps a string id to the area container, chest and crypt encounter
 * factories. The crawler, skeleton king, bandit, bandit leader and animal tables are reached only
 * by calling their methods directly.
 */
package org.landarel.gravebound.items;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.items.armors.Armors;
import org.landarel.gravebound.items.weapons.Weapons;

/**
 * Holds only static factories and no fields, so its methods can be called in any order and from
 * anywhere without setup.
 */
public class LootTables
{
	/**
	 * All of the first-eight weight sits in the second slot, and the weapon list holds only
	 * Weapons.blunderbuss(), so this table has a single item behind that slot.
	 */
	public static LootTable crawlerLootTable()
	{
		LootTable table = new LootTable(0, 100, 0, 0, 0, 0, 0, 0, 12, 6, 5);
		addAll(table.weapons, Weapons.blunderbuss());
		
		return table;
	}
	
	public static LootTable caveLootTableContainer()
	{
		// Worked check: 18+8+7+0+18+22+7+20 = 100 for the first eight values, with 4, 2 and 4
		// following.
		LootTable table = new LootTable(18, 8, 7, 0, 18, 22, 7, 20, 4, 2, 4);
		
		// Cave pools are the widest here: nine armors including silverRing, oldCrown and
		// oldScepter, followed by fifteen iron sword, broadsword and dagger variants.
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler(),
			Armors.silverRing(),
			Armors.oldCrown(),
			Armors.oldScepter()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable caveLootTableChest()
	{
		// Same lists as caveLootTableContainer; only the numbers change, e.g. third value 12
		// instead of 7 and fifth 13 instead of 18, and the first eight still total 100.
		LootTable table = new LootTable(18, 8, 12, 0, 13, 17, 12, 20, 8, 4, 4);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler(),
			Armors.silverRing(),
			Armors.oldCrown(),
			Armors.oldScepter()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable caveLootTableLockedChest()
	{
		// The fifth value drops to 0 and the first rises to 23, keeping 23+13+12+0+0+20+12+20 =
		// 100.
		LootTable table = new LootTable(23, 13, 12, 0, 0, 20, 12, 20, 12, 6, 4);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler(),
			Armors.silverRing(),
			Armors.oldCrown(),
			Armors.oldScepter()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable skeletonKingLootTable()
	{
		// All of the first-eight weight is on the first slot and no weapons are added. silverRing
		// is passed twice, so the armor list ends with four entries from three factories, because
		// addAll appends without checking for repeats.
		LootTable table = new LootTable(100, 0, 0, 0, 0, 0, 0, 0, 11, 5, 4);
		
		addAll(
			table.armors,
			Armors.silverRing(),
			Armors.silverRing(),
			Armors.oldCrown(),
			Armors.oldScepter()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableBanditStash()
	{
		// These eleven values and both lists match cryptLootTableContainer exactly, so the ids
		// cryptBanditStash and cryptContainer in get yield equivalent tables.
		LootTable table = new LootTable(13, 1, 2, 0, 26, 22, 2, 34, 3, 1, 3);
		
		// Crypt pools leave out the ring, crown and scepter, keeping six armors and the same
		// fifteen iron weapons as the cave tables.
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableBuriedSheriff()
	{
		// Differs from cryptLootTableChest only in the first and eighth values (17 and 25 here, 13
		// and 29 there); both pairs sum to 42, so the eight-value total stays 100.
		LootTable table = new LootTable(17, 6, 7, 0, 21, 12, 12, 25, 7, 3, 3);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableAncientKing()
	{
		// The first eight weights split evenly, 25 each, over the first, second, third and sixth
		// slots. The armor list pairs woodenBuckler with the ring, crown and scepter.
		LootTable table = new LootTable(25, 25, 25, 0, 0, 25, 0, 0, 11, 5, 3);
		
		addAll(
			table.armors,
			Armors.woodenBuckler(),
			Armors.silverRing(),
			Armors.oldCrown(),
			Armors.oldScepter()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableContainer()
	{
		LootTable table = new LootTable(13, 1, 2, 0, 26, 22, 2, 34, 3, 1, 3);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableChest()
	{
		LootTable table = new LootTable(13, 6, 7, 0, 21, 12, 12, 29, 7, 3, 3);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable cryptLootTableLockedChest()
	{
		// Like the other locked tables, this one sets the fifth value to 0: 17+10+7+0+0+18+17+31 =
		// 100.
		LootTable table = new LootTable(17, 10, 7, 0, 0, 18, 17, 31, 11, 5, 3);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat(),
			Armors.woodenBuckler()
		);
		
		addAll(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp(),
			Weapons.ironBroadsword(),
			Weapons.ironBroadswordAccurate(),
			Weapons.ironBroadswordBalanced(),
			Weapons.ironBroadswordHardened(),
			Weapons.ironBroadswordSharp(),
			Weapons.ironBroadswordLight(),
			Weapons.ironDagger(),
			Weapons.ironDaggerAccurate(),
			Weapons.ironDaggerBalanced(),
			Weapons.ironDaggerHardened(),
			Weapons.ironDaggerSharp()
		);
		
		return table;
	}
	
	public static LootTable fieldLootTableBandit()
	{
		// Apart from lootTableAnimal, this is the only table here with a nonzero fourth value (5).
		// Like the other field tables, its lists shrink to five armors without woodenBuckler and
		// the four ironSword variants.
		LootTable table = new LootTable(18, 5, 5, 5, 20, 20, 5, 22, 2, 1, 2);
		
		addAll(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat()
		);
		
		addAll
		(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp()
		);
		
		return table;
	}
	
	public static LootTable fieldLootTableContainer()
	{
		LootTable table = new LootTable(17, 6, 11, 0, 20, 20, 7, 19, 2, 1, 2);

		addAll
		(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat()
		);
		
		addAll
		(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp()
		);
		
		return table;
	}
	
	public static LootTable fieldLootTableChest()
	{
		LootTable table = new LootTable(19, 6, 13, 0, 15, 15, 15, 17, 6, 3, 2);

		addAll
		(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat()
		);
		
		addAll
		(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp()
		);
		
		return table;
	}
	
	public static LootTable fieldLootTableLockedChest()
	{
		LootTable table = new LootTable(21, 10, 13, 0, 0, 21, 15, 20, 10, 5, 2);
		
		addAll
		(
			table.armors,
			Armors.blueJeans(),
			Armors.leatherBoots(),
			Armors.leatherDuster(),
			Armors.leatherGloves(),
			Armors.leatherHat()
		);
		
		addAll
		(
			table.weapons,
			Weapons.ironSwordAccurate(),
			Weapons.ironSwordBalanced(),
			Weapons.ironSwordHardened(),
			Weapons.ironSwordSharp()
		);
		
		return table;
	}
	
	public static LootTable fieldLootTableBanditLeader2H()
	{
		// In every single-list table in this class, the 100 sits in the second slot when only
		// weapons are listed and in the first when only armors are listed. The three bandit leader
		// tables share the trailing 10, 5, 3 and differ only in that placement and their one item.
		LootTable table = new LootTable(0, 100, 0, 0, 0, 0, 0, 0, 10, 5, 3);
		addAll(table.weapons, Weapons.ironBroadsword());
		return table;
	}
	
	public static LootTable fieldLootTableBanditLeaderDW()
	{
		LootTable table = new LootTable(0, 100, 0, 0, 0, 0, 0, 0, 10, 5, 3);
		addAll(table.weapons, Weapons.ironDagger());
		return table;
	}
	
	public static LootTable fieldLootTableBanditLeaderShield()
	{
		LootTable table = new LootTable(100, 0, 0, 0, 0, 0, 0, 0, 10, 5, 3);
		addAll(table.armors, Armors.woodenBuckler());
		return table;
	}
	
	public static LootTable lootTableAnimal()
	{
		// No list is filled: every first-eight weight is on the fourth slot and the trailing three
		// values are all 0.
		LootTable table = new LootTable(0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0);
		return table;
	}
	
	/**
	 * Appends each item in argument order to the given libGDX Array. Repeats are kept, and an
	 * empty argument list leaves the Array unchanged.
	 */
	private static void addAll(Array list, Item... items)
	{
		for(Item i : items)
		{
			list.add(i);
		}
	}
	
	/**
	 * Tests id against each literal in turn with equals called on the literal, so a null id fails
	 * every test and returns null instead of throwing. Matching is case-sensitive. Any other id,
	 * including any name for the tables not listed here, also returns null, so callers must handle
	 * that. Each match builds a fresh table.
	 */
	public static LootTable get(String id)
	{
		return 
			"fieldContainer".equals(id) ? fieldLootTableContainer() :
			"fieldChest".equals(id) ? fieldLootTableChest() :
			"fieldLockedChest".equals(id) ? fieldLootTableLockedChest() :
			
			"cryptContainer".equals(id) ? cryptLootTableContainer() :
			"cryptChest".equals(id) ? cryptLootTableChest() :
			"cryptLockedChest".equals(id) ? cryptLootTableLockedChest() :
			
			"cryptBanditStash".equals(id) ? cryptLootTableBanditStash() :
			"cryptBuriedSheriff".equals(id) ? cryptLootTableBuriedSheriff() :
			"cryptAncientKing".equals(id) ? cryptLootTableAncientKing() :
			
			"caveContainer".equals(id) ? caveLootTableContainer() :
			"caveChest".equals(id) ? caveLootTableChest() :
			"caveLockedChest".equals(id) ? caveLootTableLockedChest() :
			
			null;
	}
}
