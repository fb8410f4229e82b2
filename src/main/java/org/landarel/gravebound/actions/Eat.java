/*
 * Restores up to 4 health to the target and uses one provision. When the acting unit is a Hero,
 * the provision comes from the first hero.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Hero;

public class Eat extends TargetAction {
	
	private int healthBack = 0;

	@Override
	public void doAct(float delta) {
		// At 28 of 30 health, healthBack is 2.
		healthBack = Math.min(4, target.maxHealth - target.health);
		// getDmg returns healthBack negated, so subtracting it adds health; healthBack must be set
		// first.
		target.health = Math.min(target.health - getDmg(), target.maxHealth);
		if(unit instanceof Hero) {
			Game.heroes.get(0).provisions--;
		} else {
			unit.provisions--;
		}
		
		battleResult = new BattleResult(0, healthBack);
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		return healthBack*-1;
	}

}
