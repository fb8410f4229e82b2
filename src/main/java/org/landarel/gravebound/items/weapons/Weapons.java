/*
 * Static factories for weapon stat blocks: stat-only entries built with zero weight and no name,
 * two Gun types, and named iron sword, broadsword and dagger lines with affixed variants. Each
 * call constructs a fresh object.
 */
package org.landarel.gravebound.items.weapons;

/**
 * Basic weapons and affixed variants
 */
public class Weapons {

	public static Gun blunderbuss() {
		return new Gun("blunderbuss", "blunderbussSm", "Blunderbuss", 24, 32);
	}
	
	public static Gun flintlock() {
		return new Gun("flintlockPistol", "flintlockPistolSm", "Flintlock", 12, 16);
	}
	
	public static Weapon rustyDagger() {
		// The stat-only arguments run weight, accuracy, min damage, max damage, critical; these
		// entries carry no name or assets.
		return new Weapon(0, 66, 1, 2, 0);
	}
	
	public static Weapon wolfJaws() {
		return new Weapon(0, 75, 1, 3, 0);
	}
	
	public static Weapon bearPaws() {
		return new Weapon(0, 66, 3, 5, 0);
	}
	
	public static Weapon banditLeaderMainHandIronSword() {
		return new Weapon(0, 90, 3, 5, 0);
	}
	public static Weapon banditLeaderIronDagger() {
		// The stat-only constructor leaves type at MAIN_HAND, so the off-hand type is set
		// afterwards.
		Weapon w = new Weapon(0, 66, 1, 2, 0);
		w.type = Weapon.OFF_HAND;
		return w;
	}
	
	public static Weapon banditLeaderIronBroadsword() {
		return new Weapon(0, 90, 3, 7, 0);
	}
	
	public static Weapon zombieClaws() {
		return new Weapon(0, 50, 3, 6, 5);
	}
	
	public static Weapon cryptWorm() {
		return new Weapon(0, 70, 3, 6, 0);
	}
	
	/**
	 * One-line stat-only factories with the same argument order; e.g. ant hits for 6-8 at 75
	 * accuracy.
	 */
	public static Weapon ant() { return new Weapon(0, 75, 6, 8, 0); }
	public static Weapon wolfSpider() { return new Weapon(0, 90, 4, 6, 0); }
	public static Weapon caveWorm() { return new Weapon(0, 75, 4, 7, 0); }
	public static Weapon crawler() { return new Weapon(0, 75, 5, 8, 0); }
	
	/** Iron Sword */
	public static Weapon ironSword() {
		// Base line for the affixed variants below. Each variant keeps the asset, name and suffix
		// and changes one stat: Accurate raises hit from 90 to 96, Balanced raises minimum damage
		// from 1 to 2, Hardened raises maximum damage from 3 to 4, and Sharp raises critical from
		// 0 to 7.
		return new Weapon("ironSword", "ironSwordSm", "", "Iron Sword", "", Weapon.MAIN_HAND, 5, 90, 1, 3, 0);
	}
	public static Weapon ironSwordAccurate() {
		return new Weapon("ironSword", "ironSwordSm", "Accurate", "Iron Sword", "", Weapon.MAIN_HAND, 5, 96, 1, 3, 0);
	}
	public static Weapon ironSwordBalanced() {
		return new Weapon("ironSword", "ironSwordSm", "Balanced", "Iron Sword", "", Weapon.MAIN_HAND, 5, 90, 2, 3, 0);
	}
	public static Weapon ironSwordHardened() {
		return new Weapon("ironSword", "ironSwordSm", "Hardened", "Iron Sword", "", Weapon.MAIN_HAND, 5, 90, 1, 4, 0);
	}
	public static Weapon ironSwordSharp() {
		return new Weapon("ironSword", "ironSwordSm", "Sharp", "Iron Sword", "", Weapon.MAIN_HAND, 5, 90, 1, 3, 7);
	}
	
	/** Iron Broadsword */
	public static Weapon ironBroadsword() {
		// The "2H, " suffix is shown at the front of the stat line, and the type is TWO_HAND;
		// weight 10 is twice the sword's.
		return new Weapon("ironBroadsword", "ironBroadswordSm", "", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 10, 90, 2, 6, 0);
	}
	public static Weapon ironBroadswordAccurate() {
		return new Weapon("ironBroadsword", "ironBroadswordSm", "Accurate", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 10, 96, 2, 6, 0);
	}
	public static Weapon ironBroadswordBalanced() {
		return new Weapon("ironBroadsword", "ironBroadswordSm", "Balanced", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 10, 90, 3, 6, 0);
	}
	public static Weapon ironBroadswordHardened() {
		return new Weapon("ironBroadsword", "ironBroadswordSm", "Hardened", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 10, 90, 2, 7, 0);
	}
	public static Weapon ironBroadswordSharp() {
		return new Weapon("ironBroadsword", "ironBroadswordSm", "Sharp", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 10, 90, 2, 6, 7);
	}
	public static Weapon ironBroadswordLight() {
		// Light is the one broadsword variant that alters weight, halving it from 10 to 5.
		return new Weapon("ironBroadsword", "ironBroadswordSm", "Light", "Iron Broadsword", "2H, ", Weapon.TWO_HAND, 5, 90, 2, 6, 0);
	}
	
	/** Iron Dagger */
	public static Weapon ironDagger() {
		// Dagger variants use bigger steps than the sword ones: Accurate raises hit from 66 to 90,
		// Sharp sets critical to 18, and Balanced makes damage a fixed 2-2.
		return new Weapon("ironDagger", "ironDaggerSm", "", "Iron Dagger", "OH, ", Weapon.OFF_HAND, 0, 66, 1, 2, 0);
	}
	public static Weapon ironDaggerAccurate() {
		return new Weapon("ironDagger", "ironDaggerSm", "Accurate", "Iron Dagger", "OH, ", Weapon.OFF_HAND, 0, 90, 1, 2, 0);
	}
	public static Weapon ironDaggerBalanced() {
		return new Weapon("ironDagger", "ironDaggerSm", "Balanced", "Iron Dagger", "OH, ", Weapon.OFF_HAND, 0, 66, 2, 2, 0);	
	}
	public static Weapon ironDaggerHardened() {
		return new Weapon("ironDagger", "ironDaggerSm", "Hardened", "Iron Dagger", "OH, ", Weapon.OFF_HAND, 0, 66, 1, 3, 0);
	}
	public static Weapon ironDaggerSharp() {
		return new Weapon("ironDagger", "ironDaggerSm", "Sharp", "Iron Dagger", "OH, ", Weapon.OFF_HAND, 0, 66, 1, 2, 18);
	}
}
