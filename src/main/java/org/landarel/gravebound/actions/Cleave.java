/*
 * Deals fixed damage, less armor, first to the chosen target. On a later doAct with target null,
 * it hits one other nearby unit picked by generateActionTargets. initialTarget carries the first
 * victim between these calls so it can be excluded, and is then cleared.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;

public class Cleave extends TargetAction {
	
	private Unit initialTarget = null;

	@Override
	public void doAct(float delta) {	
		if(target != null) {
			initialTarget = target;
			battleResult = strike(target);
		} else {
			battleResults = new Array<BattleResult>();
			// With no target set, only the first entry of targets is struck, so targets must be
			// non-empty. The result goes into battleResults instead of battleResult.
			battleResults.add(strike(targets.get(0)));
		}
		acted = true;
	}
	
	private BattleResult strike(Unit strikeTarget) {
		int dmg = getDmg();
		// Armor lowers the damage but never below 0: 12 damage against 5 armor deals 7.
		dmg = Math.max(0, dmg - strikeTarget.armor);
		strikeTarget.takeDmg(dmg, unit);
		return new BattleResult(Constants.MELEE_SKILL, dmg * -1);
	}

	@Override
	public List<Unit> generateActionTargets(GameMap map, Unit attacker, boolean ranged) {		
		targets = new ArrayList<Unit>();
		Map<Unit,List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker, true, true);
		for (Iterator<Unit> iterator = targetMap.keySet().iterator(); iterator.hasNext();) {
			Unit candidate = iterator.next();
			if(candidate.equals(initialTarget)) {
				// Removing through the key set iterator drops the entry from targetMap itself,
				// before nearestHero picks from it.
				iterator.remove();
			}
		}
		initialTarget = null;
		if(!targetMap.isEmpty()) {
			Unit defender = Engine.nearestHero(map, targetMap, attacker);
			targets.add(defender);
		}
		
		return targets;
	}
	
	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		// Weapon max damage plus 1.5 times strength, halved as an integer: strength 7 with max 4
		// gives 4 + 7 + 3 = 14.
		return unit.weapon != null ? unit.weapon.maxDamage + unit.strength + (unit.strength/2) : unit.strength + (unit.strength/2);
	}
	
	public String toString() {
		return "Cleave";
	}
	
	public String getDescription() {
		String desc = "Cleave\n";
		desc += "Melee for " + getDmg() + " dmg and strike nearby\n";
		desc += "Increases STR and CON growth";
		
		return desc;
	}

}
