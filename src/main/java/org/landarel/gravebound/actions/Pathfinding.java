/*
 * Grants extra movement for one turn: the target gains 4 move and the pathfinding flag, and when
 * the target is a hero each hero returned by the nearby search around the caster gets the same,
 * after which a self-target battle result is recorded.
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
 * Pathfinding skill, extra move for nearby heroes
 *
 */
public class Pathfinding extends TargetAction {

	@Override
	public void doAct(float delta) {
		target.pathfinding = true;
		// Adds to the current value, so a second cast stacks another 4.
		target.move = target.move + 4;
		
		if (target instanceof Hero) {
			List<Unit> heroes = Engine.getHeroesNearby(Game.levels.get(target.location), this.unit, true, true, true);
			// Each hero found gets its own +4.
			for (Unit hero: heroes) {
				hero.pathfinding = true;
				hero.move += 4;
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
		return "Pathfinding";
	}
	
	@Override
	public String getDescription() {
		return toString() + "\nAll nearby heroes +4 move for 1 turn\nGreatly increases DEX growth";
	}
}
