/*
 * Arms the target's weapon with poison by setting its poisonWeapon counter to 3 and recording a
 * self-target battle result.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;

/**
 * Give the target's weapon a chance to poison
 *
 */
public class PoisonWeapon extends TargetAction {
	
	@Override
	public void doAct(float delta) {	
		// Assigned rather than added, so recasting resets the counter to 3 instead of stacking.
		target.poisonWeapon = 3;
		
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

	@Override
	public String toString() {
		return "Poison Weapon";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\nChance to poison for 3 turns\nIncreases STR and LUK growth";
	}
}
