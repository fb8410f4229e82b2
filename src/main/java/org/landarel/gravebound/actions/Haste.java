/*
 * Flags the target as hasted and reports a self-targeted skill with no damage.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;

public class Haste extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		// The flag is a boolean, so using Haste again on a hasted target adds nothing.
		target.hasted = true;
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
		return "Haste";
	}
	
	public String getDescription() {
		String desc = "Haste\n";
		desc += "Gain an extra turn\n";
		desc += "Greatly increases DEX growth";
		
		return desc;
	}

}
