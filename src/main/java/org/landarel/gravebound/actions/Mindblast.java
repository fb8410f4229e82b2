/*
 * Single-target ranged mind attack: a hero caster pays one sanity, then an intelligence contest
 * decides whether the target takes getDmg damage or resists, and the outcome is stored as a
 * ranged-skill battle result.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Hero;

/**
 * Ranged mind attack
 * 
 *
 */
public class Mindblast extends TargetAction {

	public int dmgMod = 0;
	
	@Override
	public void doAct(float delta) {
		// Sanity is paid before the contest, so it is spent even when the target resists.
		if (unit instanceof Hero) {
			((Hero) unit).loseSanity(1);
		}
		
		if (Engine.roll(unit.intelligence + target.intelligence) <= unit.intelligence) {
			int dmg = getDmg();
			target.takeDmg(dmg, unit);
			
			battleResult = new BattleResult(Constants.RANGED_SKILL, getDmg() * -1);
		} else {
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
		// Damage is fixed, not rolled: intelligence 6 with dmgMod 0 gives 11, so both getDmg calls
		// in doAct agree.
		return unit.intelligence + 5 + dmgMod;
	}
	
	@Override
	public String toString() {
		return "Mindblast";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\nRanged mind attack for " + getDmg() + " dmg\nCosts 1 Sanity";
	}
}
