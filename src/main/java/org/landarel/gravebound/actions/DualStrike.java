/*
 * Attacks once with a weapon built from both hands when the off hand holds a weapon, and otherwise
 * with the main weapon. getDescription shows the figures of the same weapon.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.items.weapons.Weapon;

public class DualStrike extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		battleResult = Engine.attack(unit, target, getDualStrikeWeapon(), false);
		acted = true;
	}	

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		return 0;
	}
	
	public String toString() {
		return "Dual Strike";
	}
	
	public String getDescription() {
		String desc = "";
		
		desc += "Dual Strike\n";
		Weapon weapon = getDualStrikeWeapon();
		if(weapon != null) {
			desc += (weapon.minDamage + unit.strength) + "-" + (weapon.maxDamage + unit.strength) + " dmg";
			desc += ", " + (weapon.accuracy + unit.dexterity + (unit.luck/2)) + " hit";
			desc += ", " + (weapon.critical + (unit.dexterity/2)) + " crit";
		} else {
			// The unarmed figures here are fixed text: strength minus 2 up to strength, 90 hit and
			// 0 crit.
			desc += (unit.strength-2) + "-" + (unit.strength) + " dmg";
			desc += ", 90 hit";
			desc += ", 0 crit";
		}
		
		desc += "\nIncreases STR and DEX growth";
		
		return desc;
	}
	
	private Weapon getDualStrikeWeapon() {
		Weapon dualStrikeWeapon = null;
		if(unit.weapon != null && unit.offHand != null && unit.offHand instanceof Weapon) {
			Weapon offhand = (Weapon) unit.offHand;
			dualStrikeWeapon = new Weapon();
			// The built weapon takes the better accuracy and crit of the two, and adds strength to
			// the summed damage: ranges 2-4 and 1-3 with strength 5 give 8-12.
			dualStrikeWeapon.accuracy = Math.max(unit.weapon.accuracy, offhand.accuracy);
			dualStrikeWeapon.critical = Math.max(unit.weapon.critical, offhand.critical);
			dualStrikeWeapon.minDamage = unit.strength + unit.weapon.minDamage + offhand.minDamage;
			dualStrikeWeapon.maxDamage = unit.strength + unit.weapon.maxDamage + offhand.maxDamage;
		} else if(unit.weapon != null){
			// With no off-hand weapon, the main weapon itself is returned; with no weapon at all
			// the result is null.
			dualStrikeWeapon = unit.weapon;
		}
		
		return dualStrikeWeapon;
	}

}
