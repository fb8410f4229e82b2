/*
 * Describes one wearable piece: an equipment slot code, an armor value, a level requirement and a
 * sanity resistance, on top of the shared Item fields. toString builds a multi-line tooltip from
 * those fields plus Item's affix() text. clone rebuilds a copy through the full constructor, then
 * copies the five attribute bonuses.
 */
package org.landarel.gravebound.items.armors;

import org.landarel.gravebound.items.Item;

public class Armor extends Item {
	
	/** Constants */
	public static final int HEAD = 0;
	public static final int CHEST = 1;
	public static final int HANDS = 2;
	public static final int LEGS = 3;
	public static final int FEET = 4;
	public static final int OFFHAND = 5;
	public static final int JEWELRY = 6;
	
	/** Attributes */
	public int slot = HEAD;
	public int armor = 0;
	public int requiredLevel = 2;
	
	/** Resistances */
	public int sanityResist = 0;
	
	public Armor() { }
	
	public Armor(String asset, String assetSm, String name, int slot, int armor, int requiredLevel, int sanityResist) {
		this.asset = asset;
		this.assetSm = assetSm;
		this.name = name;
		this.slot = slot;
		this.armor = armor;
		this.requiredLevel = requiredLevel;
		this.sanityResist = sanityResist;
		this.value = 1;
	}
	
	@Override
	public String toString() {
		String s = name;
		
		// Offhand
		if (name.contains(" (OH)")) {
			s = s.replace(" (OH)", "");
			s += " (OH)";
		}
		// Armor
		if (armor != 0) {
			s += "\n" + armor + " armor";
			if (requiredLevel > 0) s += ", requires Level " + requiredLevel;
		} else if (requiredLevel > 0)
			s += "\nRequires Level " + requiredLevel;
		// Affix
		s += affix();
		// Sanity
		if (sanityResist > 0) s += "\n+" + sanityResist + "% chance to resist sanity loss";
		return s;
	}

	@Override
	public Armor clone() {
		Armor a = new Armor(this.asset, this.assetSm, this.name, this.slot, this.armor, this.requiredLevel,
				this.sanityResist);
		// Attributes
		a.strength = strength;
		a.dexterity = dexterity;
		a.constitution = constitution;
		a.intelligence = intelligence;
		a.luck = luck;
		return a;
	}
}
