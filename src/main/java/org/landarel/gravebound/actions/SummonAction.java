/*
 * Spawns minions around the acting unit: Minions.get builds units from the stored name list, and
 * each is placed on the open tile nearest the caster, marked 2 in the occupancy grid, added to the
 * level's enemies and given a chance at loot, then a self-target battle result is recorded.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.List;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.actors.Minions;
import org.landarel.gravebound.actors.Unit;

/**
 * Calls for help
 * 
 *
 */
public class SummonAction extends TargetAction {
	
	private boolean acted = false;
	private Array<String> minions;
	
	/**
	 * Leaves minions null; the other constructor supplies the names.
	 */
	public SummonAction() {
		
	}
	
	public SummonAction(Array<String> minions) {
		this.minions = minions;
	}
	
	@Override
	public void doAct(float delta) {
		Vector2 unitTile = Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), GameStage.map.getLevel().getTileHeight(), true);
		List<Unit> units = Minions.get(minions);
		
		for (Unit minion: units) {
			// Each search starts from the caster's tile, and the chosen tile is marked 2 before
			// the next minion's search runs.
			Vector2 openTile = Engine.convertVectorToTile(Engine.findNearestOpenTile(GameStage.map, null, GameStage.map.getLevel().getLootables(), GameStage.map.getLevel().getTraps(), GameStage.map.getLevel().getTransfers(), unitTile, true), GameStage.map.getLevel().getTileHeight(), true);
			Engine.positionUnit(minion, GameStage.map.getLevel(), new Vector2(openTile.x, openTile.y));
			GameStage.map.getGameMap()[(int) openTile.y][(int) openTile.x] = 2;
			
			GameStage.map.getLevel().getEnemies().add(minion);
			
			// Percentage check: dropRate 25 grants one generated loot item when the roll is 25 or
			// below.
			int roll = Engine.roll(100);
			if (roll <= minion.dropRate) {
				minion.loot.add(minion.lootTable.generateLoot());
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
	public String toString() {
		return "Calling for help!";
	}
}
