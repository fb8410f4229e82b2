/*
 * Attacks with a copy of each equipped weapon given 30 extra crit. Before that, it tries an
 * instant kill on a target below half its max health.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.items.weapons.Weapon;

public class Assassinate extends TargetAction {

	@Override
	public void doAct(float delta) {
		if(target.health < (target.maxHealth/2)) {
			int roll = Engine.roll(100);
			
			int bonus = unit.luck/2;
			bonus += unit.weapon != null ? unit.weapon.critical : 0;
			// Kill chance is half the unit's luck plus weapon crit, minus the target's luck,
			// floored at 0. With luck 10, crit 15 and target luck 5 the chance is 15, so a roll of
			// 15 or less kills.
			int percent = Math.max(0, bonus-target.luck);
			
			if(roll <= percent) {
				// The damage equals the target's whole current health, negated, and the early
				// return skips the normal attack.
				battleResult = new BattleResult(0, target.health * -1);
				acted = true;
				return;
			}
		}
		
		// With a weapon in the off hand, each hand attacks separately and the two results are
		// merged into one BattleResult.
		if(unit.offHand != null && unit.offHand instanceof Weapon) {
			BattleResult mainHand = Engine.attack(unit, target, getAssassinateWeapon(unit.weapon), false);
			BattleResult offHand = Engine.attack(unit, target, getAssassinateWeapon((Weapon) unit.offHand), false);
			battleResult = new BattleResult(mainHand.getResult(), mainHand.getDmg(), offHand.getResult(), offHand.getDmg());
		} else {
			battleResult = Engine.attack(unit, target, getAssassinateWeapon(unit.weapon), false);
		}

		acted = true;
	}
	
	private Weapon getAssassinateWeapon(Weapon weapon) {
		Weapon assassinateWeapon = null;
		// With no main weapon, null is passed on to Engine.attack.
		if(weapon == null) {
			assassinateWeapon = null;
		} else {
			assassinateWeapon = weapon.clone();
			assassinateWeapon.critical += 30;
		}
		
		return assassinateWeapon;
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
		return "Assassinate";
	}
	
	public String getDescription() {
		String desc = "Assassinate\n";
		desc += "High crit chance. May kill instantly.\n";
		desc += "Increases DEX and LUK growth";
		
		return desc;
	}

}
