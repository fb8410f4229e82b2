package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Proc;

public class AnimalKinship extends TargetAction {
	
	@Override
	public void doAct(float delta) {	
		// Only targets of type 1 can be affected; any other type gets the failure result without a
		// roll.
		if(target.type == 1) {
			// Two luck contests in a row: winning both applies Proc 4, winning only the first
			// applies Proc 3.
			int roll = Engine.roll(unit.luck + target.luck);
			if(roll <= unit.luck) {
				roll = Engine.roll(unit.luck + target.luck);
				if(roll <= unit.luck) {
					target.applyProc(new Proc(4, target.luck, unit.luck));
					battleResult = new BattleResult(9, 0, 9, null);
				} else {
					target.applyProc(new Proc(3, target.luck, unit.luck));
					battleResult = new BattleResult(9, 0, 8, null);
				}
			} else {
				battleResult = new BattleResult(7, 0, 1, null);
			}
		} else {
			battleResult = new BattleResult(7, 0, 1, null);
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
