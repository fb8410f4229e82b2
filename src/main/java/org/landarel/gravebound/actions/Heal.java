/*
 * Restores 20 percent of the target's max health, at least 4, and costs a Hero caster 1 sanity.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.actors.Hero;

public class Heal extends TargetAction {
	
	private int healthBack = 0;

	@Override
	public void doAct(float delta) {
		if(unit instanceof Hero) {
			((Hero)unit).loseSanity(1);
		}
		
		// Max health 30 gives 6; max 15 gives 3, which is raised to 4.
		int healAmount = Math.max(4, (int)(target.maxHealth * 0.2f));
		healthBack = Math.min(healAmount, target.maxHealth - target.health);
		// getDmg negates healthBack, so subtracting it heals; healthBack must be set on the line
		// above first.
		target.health = Math.min(target.health - getDmg(), target.maxHealth);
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
	
	public String toString() {
		return "Heal";
	}
	
	public String getDescription() {
		// The text uses the caster's max health, while doAct uses the target's.
		int healthRestore = Math.max(4, (int)(unit.maxHealth * 0.2f));
		
		String desc = "Heal\n";
		desc += "Restores " + healthRestore + " health. Costs 1 Sanity.\n";
		desc += "Increases INT and CON growth";
		
		return desc;
	}

}
