/*
 * Holds a weapon's hand type, weight, hit chance, damage range and critical value alongside the
 * Item fields. It has a stat-only constructor and a full one that also sets the assets, name and
 * affix text. toString turns these values into a two-line tooltip, and clone copies through the
 * full constructor plus the attribute bonuses.
 */
package org.landarel.gravebound.items.weapons;

import org.landarel.gravebound.items.Item;

public class Weapon extends Item {
	
	// Types
	public static final int MAIN_HAND = 0;
	public static final int TWO_HAND = 1;
	public static final int OFF_HAND = 2;
	
	// Attributes
	public String prefix = "";
	public String suffix = "";
	public int type = MAIN_HAND;
	public int weight = 0;
	public int accuracy = 0;
	public int minDamage = 0;
	public int maxDamage = 0;
	public int critical = 0;
	
	public Weapon() { }
	
	/**
	 * Weapon with stats only, without assets or name
	 */
	public Weapon(int weight, int accuracy, int minDamage, int maxDamage, int critical) {
		this.weight = weight;
		this.accuracy = accuracy;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
		this.critical = critical;
		this.value = 1;
	}
	
	public Weapon(String asset, String assetSm, String prefix, String name, String suffix, int type,
			int weight, int accuracy, int minDamage, int maxDamage, int critical) {
		this.asset = asset;
		this.assetSm = assetSm;
		this.prefix = prefix;
		this.name = name;
		this.suffix = suffix;
		this.type = type;
		this.weight = weight;
		this.accuracy = accuracy;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
		this.critical = critical;
		this.value = 1;
	}
	
	@Override
	public String toString() {
		// Name
		String s = name;
		// Names containing "of the" or "Superior" skip the prefix; otherwise the prefix is joined
		// by a space, so an empty prefix gives " Iron Sword".
		if (!s.contains("of the") && !s.contains("Superior"))
			s = prefix + " " + s;
		// The suffix leads the stats line, e.g. "2H, 2-6 dmg, 90 hit, 0 crit, 10 wgt" for a plain
		// broadsword.
		s += "\n" + suffix + minDamage + "-" + maxDamage + " dmg, " + accuracy + " hit, "
				+ critical + " crit, " + weight + " wgt";
		s += affix();
		return s;
	}
	
	@Override
	public Weapon clone() {
		Weapon w = new Weapon(this.asset, this.assetSm, this.prefix, this.name, this.suffix, this.type,
				this.weight, this.accuracy, this.minDamage, this.maxDamage, this.critical);
		w.strength = this.strength;
		w.dexterity = this.dexterity;
		w.constitution = this.constitution;
		w.intelligence = this.intelligence;
		w.luck = this.luck;
		return w;
	}
	
}
