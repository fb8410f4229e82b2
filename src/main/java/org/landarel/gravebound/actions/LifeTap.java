/*
 * Trades health for sanity: doAct takes healthCost from the acting unit, gives only a hero one
 * sanity up to maxSanity, records the cost in the battle result and marks the action done.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.actors.Hero;

/**
 * Drain own health to restore sanity
 *
 */
public class LifeTap extends TargetAction {
	
	private int healthCost = 2;
	
	@Override
	public void doAct(float delta) {
		unit.health = unit.health - healthCost;
		if (unit instanceof Hero) {
			unit.sanity = Math.min(unit.maxSanity, unit.sanity + 1);
		}
		
		battleResult = new BattleResult(0, -healthCost);
		
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	@Override
	public int getDmg() {
		// Negative, so with the default cost of 2 this reports -2.
		return healthCost * -1;
	}

	@Override
	public String toString() {
		return "Life Tap";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\n+1 Sanity. Costs " + healthCost + " Health.\nIncreases INT and CON growth";
	}
}
