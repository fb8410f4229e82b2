/*
 * Tries to disorient the target through a luck contest. The roll is skipped when the target is
 * already disoriented.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Proc;

public class Disorient extends TargetAction {
	
	@Override
	public void doAct(float delta) {		
		if(target.disoriented) {
			// An already disoriented target reports DISORIENTED but gets no new proc.
			battleResult = new BattleResult(Constants.PROC_SKILL, 0, Constants.DISORIENTED, null);
		} else {
			int roll = Engine.roll(unit.luck + target.luck);
			// The roll succeeds when it is at most the unit's luck, out of both units' luck
			// combined.
			if(roll <= unit.luck) {
				target.applyProc(new Proc(Proc.DISORIENT, target.luck, unit.luck));
				battleResult = new BattleResult(Constants.PROC_SKILL, 0, Constants.DISORIENTED, null);
			} else {
				battleResult = new BattleResult(Constants.RANGED_SKILL, 0, Constants.RESISTED, null);
			}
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
		return "Disorient";
	}
	
	public String getDescription() {
		String desc = "Disorient\n";
		desc += "Defenses down, may attack ally\n";
		desc += "Greatly increases LUK growth";
		
		return desc;
	}
	
}
