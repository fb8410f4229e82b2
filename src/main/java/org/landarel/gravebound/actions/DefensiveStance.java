package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;

public class DefensiveStance extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		// Sets the flag on the target, not the caster; the 3 matches the "3 turns" in the
		// description.
		target.defending = 3;
		battleResult = new BattleResult(10, 0);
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
