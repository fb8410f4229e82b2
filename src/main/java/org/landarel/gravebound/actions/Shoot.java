/*
 * Fires a gun: damage rolled from the current hero's gun range is applied to the target, a hero
 * shooter spends one bullet, and the hit is recorded as ranged.
 */
package org.landarel.gravebound.actions;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Hero;

/**
 * Ranged attack with gun
 * 
 *
 */
public class Shoot extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		int dmg = getDmg();
		target.takeDmg(dmg, unit);
		
		if (unit instanceof Hero) {
			// The bullet comes off the first hero in Game.heroes, not the shooter.
			Game.heroes.get(0).bullets--;
		}
		
		battleResult = new BattleResult(Constants.RANGED_SKILL, dmg * -1);
		
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	@Override
	public int getDmg() {
		// Rolls over the width of the range and shifts by minDamage - 1: a 3 to 6 gun gives
		// roll(4) + 2.
		return Engine.roll(Game.currentHero.gun.maxDamage - Game.currentHero.gun.minDamage + 1) - 1 + Game.currentHero.gun.minDamage;
	}
}
