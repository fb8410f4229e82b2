package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

import org.landarel.gravebound.GameStage;

public abstract class DisplayFloatingCombatText extends Action {

	private Vector2 startPos, endPos;
	
	/**
	 * Adds the text and the startPos object itself to the shared GameStage lists, so moving
	 * startPos moves what is drawn.
	 */
	public DisplayFloatingCombatText(String text, Vector2 startPos, Vector2 endPos) {
		GameStage.floatingCombatText.add(text);
		this.startPos = startPos;
		GameStage.floatingCombatTextPos.add(startPos);
		this.endPos = endPos;
	}
	
	public void doAct(float delta) {
		// Caps the step at 0.1s so a long frame cannot make the text jump.
		if(delta > 0.1f) {
			delta = 0.1f;
		}

		startPos.y += GameStage.globalTextSpeed * delta;
		if(startPos.y > endPos.y) {
			startPos.y = endPos.y;
		}
				
		if(GameStage.floatingCombatTextPos.contains(startPos)) {
			GameStage.floatingCombatTextPos.set(GameStage.floatingCombatTextPos.indexOf(startPos), startPos);
		}		
	}

	public boolean isDone() {
		boolean done;
		// When this text reaches endPos.y, or another text has already cleared the shared lists, it
		// clears every entry in both, not just its own.
		if(!GameStage.floatingCombatText.isEmpty() && startPos.y != endPos.y) {
			done = false;
		} else {
			GameStage.floatingCombatText.clear();
			GameStage.floatingCombatTextPos.clear();
			done = true;
		}
		return done;
	}

}
