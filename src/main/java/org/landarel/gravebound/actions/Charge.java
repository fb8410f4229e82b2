/*
 * Attacks with a damage multiplier that grows with the length of the approach path. validatePath
 * must record that length in pathSize before doAct runs, and it accepts only straight horizontal
 * or vertical paths.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Unit;

public class Charge extends TargetAction {
	
	private int pathSize = 0;

	@Override
	public void doAct(float delta) {
		// The multiplier is 1 plus 0.5 per path step, capped at 3: a 2-step path gives 2.0 and 4
		// or more steps give 3.0. With pathSize 0 the result would be 1, so it is raised to 1.25.
		unit.dmgMultiplier = Math.min(1 + (0.5f * pathSize), 3f);
		if(unit.dmgMultiplier == 1) {
			unit.dmgMultiplier = 1.25f;
		}
		battleResult = Engine.attack(unit, target);
		// Resetting the multiplier and pathSize after the attack keeps the bonus out of later
		// attacks.
		unit.dmgMultiplier = 1;
		pathSize = 0;
		acted = true;
	}

	@Override
	public boolean isDone() {
		return acted;
	}

	@Override
	public int getDmg() {
		return unit.weapon != null ? unit.weapon.maxDamage + (unit.strength * 2) : (unit.strength*2);
	}
	
	@Override
	public boolean validatePath(List<Vector2> path, Unit attacker, Unit defender) {
		boolean valid = false;
		// An empty path is never valid and leaves pathSize as it was.
		if(!path.isEmpty()) {
			pathSize = path.size();
			boolean straightVertical = true;
			float defenderXPos = defender.getX();
			// The path is vertical only when the attacker shares the defender's x and every path
			// tile has that x. The horizontal check below does the same with y.
			if(attacker.getX() == defenderXPos) {
				for(Vector2 pos : path) {
					if (pos.x != defenderXPos) {
						straightVertical = false;
						break;
					}
				}
			} else {
				straightVertical = false;
			}
			
			boolean straightHorizontal = true;
			float defenderYPos = defender.getY();
			if(attacker.getY() == defenderYPos) {
				for(Vector2 pos : path) {
					if (pos.y != defenderYPos) {
						straightHorizontal = false;
						break;
					}
				}
			} else {
				straightHorizontal = false;
			}
			
			valid = straightHorizontal || straightVertical;
		}
		return valid;
	}
	
	@Override
	public float getMoveSpeedMultiplier() {
		return 4f;
	}
	
	public String toString() {
		return "Charge!";
	}
	
	public String getDescription() {
		String desc = "Charge!\n";
		desc += "Attack in a straight line, dmg X dist\n";
		desc += "Increases DEX and CON growth";
		
		return desc;
	}

}
