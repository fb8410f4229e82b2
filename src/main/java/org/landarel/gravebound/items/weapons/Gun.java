/*
 * A Weapon with only a damage range and an item value of 3; its tooltip lists the name and damage,
 * e.g. "Blunderbuss\n24-32 dmg", plus the affix text.
 */
package org.landarel.gravebound.items.weapons;

public class Gun extends Weapon {

	public Gun() { }
	
	public Gun(String asset, String assetSm, String name, int minDamage, int maxDamage) {
		this.asset = asset;
		this.assetSm = assetSm;
		this.name = name;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
		this.value = 3;
	}

	@Override
	public String toString() {
		String s = name;	
		s += "\n" + minDamage + "-" + maxDamage + " dmg";
		s += affix();
		return s;
	}
	
	@Override
	public Weapon clone() {
		Gun g = new Gun(this.asset, this.assetSm, this.name, this.minDamage, this.maxDamage);
		// The Gun constructor takes no prefix or suffix, so clone copies them by hand.
		g.prefix = this.prefix;
		g.suffix = this.suffix;
		g.strength = this.strength;
		g.dexterity = this.dexterity;
		g.constitution = this.constitution;
		g.intelligence = this.intelligence;
		g.luck = this.luck;
		return g;
	}
	
}
