/*
 * Hits for damage that grows with the unit's current health, then sets that health to 1.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;

public class LastStand extends TargetAction {
	@Override
	public void doAct(float delta) {
		// Damage is read before health drops to 1, which would reduce the bonus to 0.
		target.takeDmg(getDmg(), unit);
		battleResult = new BattleResult(Constants.MELEE_SKILL, getDmg() * -1);
		unit.health = 1;
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		// Each 4 health above 1 adds another multiple of strength: health 21 gives a bonus of 5,
		// so strength 6 with max damage 5 deals 5 + 6*9 = 59.
		int healthBonus = (int)((unit.health-1)/4.0);
		return unit.weapon != null ? unit.weapon.maxDamage + unit.strength*(healthBonus + 4) : unit.strength*(healthBonus + 4);
	}
	
	public String toString() {
		return "Last Stand";
	}
	
	public String getDescription() {
		String desc = "Last Stand\n";
		desc += "Massive dmg but health reduced to 1\n";
		desc += "Increases STR and CON growth";
		
		return desc;
	}

}
