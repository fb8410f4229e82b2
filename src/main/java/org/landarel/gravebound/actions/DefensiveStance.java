/*
 * Sets a defending counter of 3 on the target and reports a self-targeted skill with no damage.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;

public class DefensiveStance extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		// This overwrites any count left from an earlier use rather than adding to it.
		target.defending = 3;
		battleResult = new BattleResult(Constants.SELF_TARGET_SKILL, 0);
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
		return "Defensive Stance";
	}
	
	public String getDescription() {
		String desc = "Defensive Stance\n";
		desc += "Half dmg for 3 turns\n";
		desc += "Greatly increases CON growth";
		
		return desc;
	}

}
