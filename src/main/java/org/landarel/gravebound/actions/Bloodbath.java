/*
 * Collects as targets the nearby enemies that lie within the path limit and attacks with the
 * unit's normal attack on each doAct. It asks for four times normal move speed.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;
import java.util.List;

import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;

public class Bloodbath extends TargetAction {

	@Override
	public void doAct(float delta) {	
		battleResult = Engine.attack(unit, target);
		acted = true;
	}
		
	@Override
	public List<Unit> generateActionTargets(GameMap map, Unit attacker, boolean ranged) {
		targets = Engine.getEnemiesNearby(map, attacker, true, true, false);
		
		//Filter out foes further than 15 tiles away.
		for(Iterator<Unit> iterator = targets.iterator(); iterator.hasNext();) {
			Unit u = iterator.next();
			List<Vector2> path = Engine.findShortestPathToAttackRange(map, attacker, u, false, null, false);
			// A path whose length reaches Constants.PATH_DISTANCE_LIMIT drops the foe. Removing
			// through the iterator avoids a concurrent modification error.
			if(path.size() >= Constants.PATH_DISTANCE_LIMIT) {
				iterator.remove();
			}
		}
		
		boolean allBlocked = true;
		for(Unit foe : targets) {
			List<Vector2> path = Engine.findShortestPathToAttackRange(map, attacker, foe, false, null, false);
			// An empty path still counts when the foe is already adjacent.
			if(!path.isEmpty() || Engine.unitsAreAdjacent(map, attacker, foe)) {
				allBlocked = false;
				break;
			}
		}
		
		// When no remaining foe has a path or is adjacent, callers get an empty list rather than
		// only foes they cannot reach.
		if(allBlocked) {
			targets.clear();
		}
			
		return targets;
	}
	
	@Override
	public float getMoveSpeedMultiplier() {
		return 4f;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	public String toString() {
		return "";
	}
	
	public String getDescription() {
		String desc = "Bloodbath\n";
		desc += "Attack all in sight\n";
		desc += "Increases STR and DEX growth";
		
		return desc;
	}

}
