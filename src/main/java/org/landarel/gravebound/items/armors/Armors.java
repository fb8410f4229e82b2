/*
 * Factory methods that each return a new Armor with fixed asset keys, name, slot, armor value,
 * level requirement and sanity resistance, so each caller gets a separate instance it can modify.
 */
package org.landarel.gravebound.items.armors;

public class Armors {

	public static Armor leatherHat() {
		return new Armor("leatherHat", "leatherHatSm", "Leather Hat", Armor.HEAD, 1, 5, 0);
	}
	
	public static Armor leatherDuster() {
		return new Armor("leatherDuster", "leatherDusterSm", "Leather Duster", Armor.CHEST, 1, 4, 0);
	}
	
	public static Armor leatherGloves() {
		return new Armor("leatherGloves", "leatherGlovesSm", "Leather Gloves", Armor.HANDS, 1, 2, 0);
	}
	
	public static Armor blueJeans() {
		return new Armor("blueJeans", "blueJeansSm", "Blue Jeans", Armor.LEGS, 1, 3, 0);
	}
	
	public static Armor leatherBoots() {
		return new Armor("leatherBoots", "leatherBootsSm", "Leather Boots", Armor.FEET, 1, 1, 0);
	}
	
	public static Armor woodenBuckler() {
		return new Armor("woodenBuckler", "woodenBucklerSm", "Wooden Buckler", Armor.OFFHAND, 1, 6, 0);
	}
	
	public static Armor silverRing() {
		return new Armor("silverRing", "silverRingSm", "Silver Ring", Armor.JEWELRY, 0, 9, 0);
	}
	
	/**
	 * With zero armor and zero level, the tooltip shows only the name, the affix text and the 25%
	 * sanity line.
	 */
	public static Armor oldCrown() {
		return new Armor("oldCrown", "oldCrownSm", "Old Crown", Armor.HEAD, 0, 0, 25);
	}
	
	public static Armor oldScepter() {
		return new Armor("oldScepter", "oldScepterSm", "Old Scepter (OH)", Armor.OFFHAND, 0, 0, 25);
	}
}
