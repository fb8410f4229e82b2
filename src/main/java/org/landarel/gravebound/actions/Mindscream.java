/*
 * Area version of the mind attack: a hero caster pays two sanity once, then each unit in targets
 * gets its own intelligence contest, and one ranged-skill battle result per target is appended in
 * the same order as targets.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;

/**
 * AOE mind attack
 * 
 *
 */
public class Mindscream extends TargetAction {

	public int dmgMod = 0;
	
	@Override
	public void doAct(float delta) {
		if (unit instanceof Hero) {
			((Hero) unit).loseSanity(2);
		}
		
		// A fresh list on each call, so results from an earlier cast are not carried over.
		battleResults = new Array<BattleResult>();
		for (Unit target: targets) {
			// The roll's range is the sum of both intelligences and success needs a result no
			// higher than the caster's, so each target is checked against its own intelligence.
			if (Engine.roll(unit.intelligence + target.intelligence) <= unit.intelligence) {
				int dmg = getDmg();
				target.takeDmg(dmg, unit);
				
				battleResults.add(new BattleResult(Constants.RANGED_SKILL, getDmg() * -1));
			} else {
				battleResults.add(new BattleResult(Constants.RANGED_SKILL, 0, Constants.RESISTED, null));
			}
		}
		
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	@Override
	public int getDmg() {
		return unit.intelligence + 5 + dmgMod;
	}
	
	@Override
	public String toString() {
		return "";
	}
	
	@Override
	public String getDescription() {
		return "Mindscream\n" + "Mindblast all for " + getDmg() + " dmg. -2 Sanity.\nGreatly increases INT growth";
	}
}
