/*
 * Deals weapon max damage plus twice strength to the target, with no armor subtracted.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;

public class HelmSplitter extends TargetAction {

	@Override
	public void doAct(float delta) {
		target.takeDmg(getDmg(), unit);
		battleResult = new BattleResult(Constants.MELEE_SKILL, getDmg() * -1);
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		// Max damage 6 with strength 5 gives 16; unarmed, the same strength gives 10.
		return unit.weapon != null ? unit.weapon.maxDamage + (unit.strength*2) : (unit.strength*2);
	}
	
	public String toString() {
		return "Helm Splitter";
	}
	
	public String getDescription() {
		String desc = "Helm Splitter\n";
		desc += "Melee for " + getDmg() + " dmg, ignoring armor\n";
		desc += "Greatly increases STR growth";
		
		return desc;
	}

}
