/*
 * A two-stage luck contest that charms or soothes a target whose type is 1, stores the outcome in
 * battleResult and marks the action done.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Proc;

public class AnimalKinship extends TargetAction {
	
	@Override
	public void doAct(float delta) {	
		if(target.type == 1) {
			// Each roll succeeds when it is at most the unit's luck, out of a pool of both units'
			// luck. A first success leads to a second roll, which picks charm over soothe.
			int roll = Engine.roll(unit.luck + target.luck);
			if(roll <= unit.luck) {
				roll = Engine.roll(unit.luck + target.luck);
				if(roll <= unit.luck) {
					target.applyProc(new Proc(Proc.CHARM, target.luck, unit.luck));
					battleResult = new BattleResult(Constants.PROC_SKILL, 0, Constants.CHARMED, null);
				} else {
					target.applyProc(new Proc(Proc.SOOTHE, target.luck, unit.luck));
					battleResult = new BattleResult(Constants.PROC_SKILL, 0, Constants.SOOTHED, null);
				}
			} else {
				battleResult = new BattleResult(Constants.RANGED_SKILL, 0, Constants.RESISTED, null);
			}
		} else {
			// Any other target type is resisted without a roll.
			battleResult = new BattleResult(Constants.RANGED_SKILL, 0, Constants.RESISTED, null);
		}
				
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
		return "Animal Kinship";
	}
	
	public String getDescription() {
		String desc = "Animal Kinship\n";
		desc += "Soothe or charm animal\n";
		desc += "Greatly increases LUK growth";
		
		return desc;
	}
	
}
