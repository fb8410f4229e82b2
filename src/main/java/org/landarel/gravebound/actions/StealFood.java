/*
 * Tries to move one provision from the party's stock, held on the first hero, to the acting unit,
 * decided by a dexterity-and-luck contest.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;

/**
 * Stealing food from the party's food pool
 *
 */
public class StealFood extends TargetAction {
	
	@Override
	public void doAct(float delta) {	
		// With no provisions nothing is rolled and battleResult is not set, yet the action still
		// completes.
		if (Game.heroes.get(0).provisions > 0) {
			// Luck counts half with integer division: dexterity 6 and luck 5 score 8, so against a
			// target scoring 5 the roll is over 13 and must land at 8 or below.
			if (Engine.roll(unit.dexterity + unit.luck / 2 + target.dexterity + target.luck / 2) <= unit.dexterity + unit.luck / 2) {
				unit.provisions += 1;
				Game.heroes.get(0).provisions -= 1;
				battleResult = new BattleResult(Constants.PROC_SKILL, 0, Constants.FOOD_STOLEN, null);
			} else {
				battleResult = new BattleResult(7, 0, Constants.DODGED_SKILL, null);
			}
		}

		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
}
