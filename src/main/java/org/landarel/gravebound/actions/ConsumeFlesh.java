/*
 * Heals the unit by the combined health of nearby enemies whose asset equals unitType, capped at
 * its missing health. The matching enemies are kept in units.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.utils.Array;

import java.util.List;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.actors.Unit;

public class ConsumeFlesh extends TargetAction {
	
	public Array<Unit> units;
	public String unitType = "";

	public ConsumeFlesh() {}
	
	public ConsumeFlesh(String unitType) {
		this.unitType = unitType;
	}
	
	@Override
	public void doAct(float delta) {
		// units is rebuilt on each act, so it holds only this act's matches.
		units = new Array<Unit>();
		List<Unit> nearbyEnemies = Engine.getEnemiesNearby(GameStage.map, unit, true, true, true);
		int totalHealth = 0;
		for(Unit enemy : nearbyEnemies) {
			if(enemy.asset.equals(unitType)) {
				this.units.add(enemy);
				totalHealth += enemy.health;
			}
		}
		
		// Capping at missing health makes the reported heal exact: at 20 of 30 health, with 25
		// total enemy health, the heal is 10.
		int healthBack = Math.min(totalHealth, unit.maxHealth - unit.health);
		
		unit.health = Math.min(unit.health+healthBack,unit.maxHealth);
		
		battleResult = new BattleResult(Constants.HEAL_SKILL, healthBack);
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}
	
	public String toString() {
		return "Consume Flesh!";
	}

}
