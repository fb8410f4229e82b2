/*
 * Melee hit that may stun: strength plus a weapon roll, reduced by the target's armor, is applied,
 * then if the target survived a constitution-and-luck contest decides whether a stun proc is
 * applied, and the battle result is rebuilt with that outcome.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Proc;

/**
 * Main hand attack that may stun
 * 
 *
 */
public class StunningBlow extends TargetAction {
	
	@Override
	public void doAct(float delta) {	
		int targetHealth = target.health;
		int dmg = getDmg();
		// Floors at 0, so armor can cancel the hit but never heals.
		dmg = Math.max(0, dmg - target.armor);
		
		target.takeDmg(dmg, unit);

		battleResult = new BattleResult(Constants.MELEE_SKILL, dmg * -1);
		
		// Only try to stun if the target survives the hit
		if (dmg < targetHealth) {
			// The proc is attached to the battle result whether it lands or is resisted.
			Proc proc = new Proc(Proc.STUN, target.constitution + target.luck / 2, unit.constitution + unit.luck / 2);
			
			int procResult = Constants.RESISTED_ON_ATTACK;
			// Luck counts half on both sides: constitution 6 and luck 4 score 8 against the
			// target's score, over a roll of both scores combined.
			if (Engine.roll(unit.constitution + unit.luck / 2 + target.constitution + target.luck / 2) <= unit.constitution + unit.luck / 2) {
				target.applyProc(proc);
				procResult = Constants.STUNNED;
			}
			
			battleResult = new BattleResult(Constants.MELEE_SKILL, dmg * -1, procResult, proc);
		}

		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	@Override
	public int getDmg() {
		// Without a weapon the range is -2 to 0, so strength 5 unarmed deals 5 + roll(3) - 3.
		int minDamage = -2;
		if (unit.weapon != null) {
			minDamage = unit.weapon.minDamage;
		}

		int maxDamage = 0;
		if (unit.weapon != null) {
			maxDamage = unit.weapon.maxDamage;
		}

		int dmgRoll = Engine.roll(maxDamage - minDamage + 1) - 1 + minDamage;

		return unit.strength + dmgRoll;
	}

	@Override
	public String toString() {
		return "Stunning Blow";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\nMain hand attack that may stun\nIncreases CON and LUK growth";
	}
}
