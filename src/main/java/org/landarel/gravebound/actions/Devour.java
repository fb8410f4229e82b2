package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;

public class Devour extends TargetAction {

	@Override
	public void doAct(float delta) {
		// Pool is both units' dexterity plus half luck. Success needs the roll to be at most the
		// unit's dexterity plus half its own luck.
		int roll = Engine.roll(unit.dexterity + (unit.luck/2) + target.dexterity + (target.luck/2));
		if(roll <= unit.dexterity + (unit.luck/2)) {
			// Success sets health straight to 0 and records the previous health as damage.
			int dmg = target.health;
			target.health = 0;
			battleResult = new BattleResult(Constants.MELEE_SKILL, dmg * -1);
		} else {
			battleResult = new BattleResult(7, 0, Constants.DODGED_SKILL, null);
		}
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	public String toString() {
		return "Devour";
	}

}
