/*
 * Pans Game.camera in a straight line to a target point. The constructor fixes each axis's
 * direction and scales the shorter axis's speed so both axes arrive together; doAct translates by
 * an amount proportional to the total distance and clamps each axis at the target, and isDone
 * reports when both axes have reached it.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Game;

/**
 * Move camera
 *
 */
public abstract class MoveCamera extends Action {

	private int xDirection = 0;
	private int yDirection = 0;
	private float xSpeed = 1f;
	private float ySpeed = 1f;
	private float distance = 0;
	private Vector2 to;
	
	public MoveCamera(Vector2 to) {
		this.to = to;
		
		xDirection = Game.camera.position.x > to.x ? -1 : 1;
		yDirection = Game.camera.position.y > to.y ? -1 : 1;
		
		float xDist = xDirection == -1 ? Game.camera.position.x - to.x : to.x - Game.camera.position.x;
		float yDist = yDirection == -1 ? Game.camera.position.y - to.y : to.y - Game.camera.position.y;
		// Scale the shorter axis so both axes arrive together
		if (xDist > yDist) {
			// From (0,0) to (300,100) ySpeed becomes 1/3 while xSpeed stays 1; equal distances
			// keep both at 1.
			ySpeed = yDist / xDist;
		} else if (xDist < yDist) {
			xSpeed = xDist / yDist;
		}
		
		// Zero when the camera is already at the target, which makes isDone true at once and
		// avoids any movement.
		distance = (float) Math.sqrt(Math.pow(Game.camera.position.x - to.x, 2) + Math.pow(Game.camera.position.y - to.y, 2));
	}
	
	public void doAct(float delta) {
		// Scaling by distance / 100 makes a longer pan move faster, so short and long pans take
		// about the same time.
		Game.camera.translate(xDirection * delta * Constants.CAMERA_SPEED * (distance / 100f) * xSpeed, yDirection * delta * Constants.CAMERA_SPEED * (distance / 100f) * ySpeed);
		
		if (xDirection == -1 && Game.camera.position.x < to.x) {
			Game.camera.position.x = to.x;
		} else if (xDirection == 1 && Game.camera.position.x > to.x) {
			Game.camera.position.x = to.x;
		}
		
		if (yDirection == 1 && Game.camera.position.y > to.y) {
			Game.camera.position.y = to.y;
		} else if (yDirection == -1 && Game.camera.position.y < to.y) {
			Game.camera.position.y = to.y;
		}
	}

	public boolean isDone() {
		return distance == 0 || ((!(xDirection == -1 && Game.camera.position.x > to.x)) && (!(xDirection == 1 && Game.camera.position.x < to.x)) && (!(yDirection == -1 && Game.camera.position.y > to.y)) && (!(yDirection == 1 && Game.camera.position.y < to.y)));
	}
}
