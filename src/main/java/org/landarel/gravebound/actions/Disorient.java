package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Proc;

public class Disorient extends TargetAction {
	
	@Override
	public void doAct(float delta) {		
		// A target that is already disoriented gets the success result with no roll and no new
		// proc, so the proc never stacks.
		if(target.disoriented) {
			battleResult = new BattleResult(9, 0, 4, null);
		} else {
			int roll = Engine.roll(unit.luck + target.luck);
			if(roll <= unit.luck) {
				target.applyProc(new Proc(1, target.luck, unit.luck));
				battleResult = new BattleResult(9, 0, 4, null);
			} else {
				battleResult = new BattleResult(7, 0, 1, null);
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
