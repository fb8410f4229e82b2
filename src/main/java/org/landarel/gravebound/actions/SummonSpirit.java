/*
 * Lets a hero summon a spirit ally into the party. An existing spirit is recognized as the hero
 * right after the summoner in Game.heroes having the asset spiritSummon, in which case the cast
 * ends with no cost. Otherwise a hero summoner pays one sanity, and the spirit is built from the
 * summoner, placed on the nearest open tile, marked 2 in the grid and inserted right after the
 * summoner, where the next cast will find it.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Heroes;

/**
 * Summons a "spirit" ally
 * 
 *
 */
public class SummonSpirit extends TargetAction {
	
	private boolean acted = false;
	
	@Override
	public void doAct(float delta) {
		if (unit instanceof Hero) {
			int heroIndex = Game.heroes.indexOf((Hero) unit, false);
			// The size check keeps the last hero in the list from reading past the end.
			if (heroIndex != Game.heroes.size - 1 && "spiritSummon".equals(Game.heroes.get(heroIndex + 1).asset)) {
				// Spirit already summoned
				acted = true;
				return;
			}
			
			((Hero) unit).loseSanity(1);
		}
		
		Vector2 unitTile = Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), GameStage.map.getLevel().getTileHeight(), true);
		Hero spirit = Heroes.spiritSummon((Hero) unit);
		spirit.location = unit.location;
		Vector2 openTile = Engine.convertVectorToTile(Engine.findNearestOpenTile(GameStage.map, GameStage.getLoots(), GameStage.map.getLevel().getLootables(), GameStage.map.getLevel().getTraps(), GameStage.map.getLevel().getTransfers(), unitTile, true), GameStage.map.getLevel().getTileHeight(), true);
		Engine.positionUnit(spirit, GameStage.map.getLevel(), new Vector2(openTile.x, openTile.y));
		GameStage.map.getGameMap()[(int) openTile.y][(int) openTile.x] = 2;
		
		Game.heroes.insert(Game.heroes.indexOf((Hero) unit, false) + 1, spirit);
		
		battleResult = new BattleResult(Constants.SELF_TARGET_SKILL, 0);
		
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public String toString() {
		return "";
	}
	
	@Override
	public String getDescription() {
		int minDmg = unit.strength - 2;
		int maxDmg = unit.strength;
		// Figures for the description only: maxSanity 17 gives (int) 3.4 = 3, so 3 * 2 + 1 = 7
		// health, and anything below 5 is raised to 5.
		int health = Math.max(5, (int) (unit.maxSanity * .2f) * 2 + 1);
		return "Summon Spirit\n" + minDmg + "-" + maxDmg + " dmg, " + health + " health. Costs 1 Sanity.\nIncreases STR and INT growth";
	}
}
