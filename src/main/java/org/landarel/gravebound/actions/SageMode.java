/*
 * Temporarily raises all five stats by a boost derived from their total, only while sageMode is
 * below 3. With sageMode at 0 the hero pays one sanity, the boost is stored on the unit and added
 * to each stat, maxHealth and maxSanity are rebuilt from the new constitution and intelligence,
 * and a hero's derived stats are refreshed; with sageMode already above 0 the hero pays one sanity
 * and only the counter is reset to 3.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.actors.Hero;

/**
 * All stats buff at cost of sanity
 * 
 *
 */
public class SageMode extends TargetAction {

	@Override
	public void doAct(float delta) {
		if (unit.sageMode < 3) {
			if (unit instanceof Hero) {
				((Hero) unit).loseSanity(1);
			}
			
			if (unit.sageMode > 0) {
				// Already active, only refresh the duration
				unit.sageMode = 3;
				
				battleResult = new BattleResult(Constants.SELF_TARGET_SKILL, 0);
				
				acted = true;
			} else {
				unit.sageMode = 3;
				unit.sageModeBoost = calculateSageModeBoost();
				
				unit.strength += unit.sageModeBoost;
				unit.dexterity += unit.sageModeBoost;
				unit.constitution += unit.sageModeBoost;
				unit.intelligence += unit.sageModeBoost;
				unit.luck += unit.sageModeBoost;
				
				// Health and sanity caps follow the boosted stats; current values are cut down to
				// the new caps but never raised.
				unit.maxHealth = unit.constitution + 5;
				if (unit.health > unit.maxHealth) {
					unit.health = unit.maxHealth;
				}
				
				unit.maxSanity = unit.intelligence + 5;
				if (unit.sanity > unit.maxSanity) {
					unit.sanity = unit.maxSanity;
				}
				
				if (unit instanceof Hero) {
					((Hero) unit).resetEffectiveStats();
					((Hero) unit).resetWeaponStats();
				}

				battleResult = new BattleResult(Constants.SELF_TARGET_SKILL, 0);
				
				acted = true;
			}
		}
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	@Override
	public int getDmg() {
		return 0;
	}

	@Override
	public String toString() {
		return "Sage Mode";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\n+" + calculateSageModeBoost() + " to all stats for 3 turns. -1 Sanity.\nIncreases DEX and INT growth";
	}
	
	private int calculateSageModeBoost() {
		int sageModeBoost;
		
		// A boost already stored on the unit is reused, so the description matches the active
		// buff. Otherwise a stat total of 47 gives 47 / 2 = 23, then 23 / 5 = 4 with integer
		// division.
		if (unit.sageModeBoost != 0) {
			sageModeBoost = unit.sageModeBoost;
		} else {
			int totalStats = unit.strength + unit.dexterity + unit.intelligence + unit.constitution + unit.luck;
			sageModeBoost = (totalStats / 2) / 5;
		}
		
		return sageModeBoost;
	}
}
