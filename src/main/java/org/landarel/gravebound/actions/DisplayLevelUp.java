/*
 * Drives the level-up display through shared GameStage flags. Each 0.5 seconds of accumulated time
 * turns on the next flag: first the level, then each changed stat in a fixed order. It finishes
 * after 3 seconds plus 0.5 per stat up, or, when the result asks for confirmation, only once yesNo
 * is set.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

import org.landarel.gravebound.GameStage;

public abstract class DisplayLevelUp extends Action {
	private float time = 0f;
	private float step = 0f;
	/**
	 * A new ally counts as 3 stat ups; otherwise each stat that rose adds one.
	 */
	int statUps = 0;
	
	public DisplayLevelUp() {
		if(GameStage.levelUpResult.newAlly) {
			statUps = 3;
		} else {
			if(GameStage.levelUpResult.strength > 0) {
				statUps++;
			}
			if(GameStage.levelUpResult.dexterity > 0) {
				statUps++;
			}
			if(GameStage.levelUpResult.intelligence > 0) {
				statUps++;
			}
			if(GameStage.levelUpResult.constitution > 0) {
				statUps++;
			}
			if(GameStage.levelUpResult.luck > 0) {
				statUps++;
			}
		}
	}
	
	public void doAct(float delta) {
		// Capping delta at 0.1 keeps one long frame from jumping the timers far ahead.
		if(delta > 0.1f) {
			delta = 0.1f;
		}
		
		time += delta;
		step += delta;
		
		if(step >= 0.5) {
			// step resets to 0 rather than subtracting 0.5, so at most one flag turns on per call.
			step = 0f;
			displayNextStatUp();
		}
	}
	
	private void displayNextStatUp() {
		if(!GameStage.displayingLevelUpLevel) {
			GameStage.displayingLevelUpLevel = true;
		} else {
			// The checks here use != 0 while the constructor counts only > 0, so a negative change
			// is shown but adds no time.
			if(GameStage.levelUpResult.strength != 0 && !GameStage.displayingStrengthLevelUp) {
				GameStage.displayingStrengthLevelUp = true;
			} else if(GameStage.levelUpResult.dexterity != 0 && !GameStage.displayingDexterityLevelUp) {
				GameStage.displayingDexterityLevelUp = true;
			} else if(GameStage.levelUpResult.intelligence != 0 && !GameStage.displayingIntelligenceLevelUp) {
				GameStage.displayingIntelligenceLevelUp = true;
			} else if(GameStage.levelUpResult.constitution != 0 && !GameStage.displayingConstitutionLevelUp) {
				GameStage.displayingConstitutionLevelUp = true;
			} else if(GameStage.levelUpResult.luck != 0 && !GameStage.displayingLuckLevelUp) {
				GameStage.displayingLuckLevelUp = true;
			}
		}
	}

	public boolean isDone() {
		boolean done = true;
		
		if(GameStage.levelUpResult.confirmation && GameStage.levelUpResult.yesNo != null) {
			done = true;
		} else if(GameStage.levelUpResult.confirmation) {
			done = false;
		} else if(!(time >= 3 + (statUps*0.5))) {
			done = false;
		}
		
		return done;
	}

}
