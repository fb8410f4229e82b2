/*
 * Hastes the caster's allies: when the target is not a hero, each unit returned by the
 * enemies-nearby search around the caster is flagged hasted, and a self-target battle result is
 * recorded either way.
 */
package org.landarel.gravebound.actions;

import java.util.List;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;

/**
 * Hasten all nearby enemies
 * 
 *
 */
public class Swarm extends TargetAction {
	
	@Override
	public void doAct(float delta) {
		if (!(target instanceof Hero)) {
			List<Unit> units = Engine.getEnemiesNearby(Game.levels.get(target.location), unit, true, true, true);
			for (Unit enemy: units) {
				// A flag rather than a counter, so repeat casts do not stack.
				enemy.hasted = true;	
			}
		}
		
		battleResult = new BattleResult(Constants.SELF_TARGET_SKILL, 0);
		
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
	
	@Override
	public String toString() {
		return "Swarm";
	}
}
