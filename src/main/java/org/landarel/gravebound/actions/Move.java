/*
 * Walks a unit through a list of waypoint positions and keeps the map's occupancy grid in step.
 * The constructor sets the unit's moving flag and, unless attacking, marks the start tile 1; doAct
 * moves toward the head of path each frame and drops nodes once reached, consuming the caller's
 * list in place. When the list is empty isDone calls finish, which marks the end tile 2 unless
 * attacking, reveals the map around a hero and clears the moving flag.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;

public abstract class Move extends Action {
	
	private boolean attacking = false;
	/**
	 * When false, horizontal steps leave the unit's movingLeft facing unchanged.
	 */
	private boolean reverse = true;
	private GameMap map;
	private Unit unit;
	private List<Vector2> path;
	
	public Move(GameMap map, Unit unit, List<Vector2> path, boolean attacking) {
		this.map = map;
		this.unit = unit;
		this.path = path;
		this.attacking = attacking;
		
		unit.moving = true;
		
		Vector2 tile = Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map.getLevel().getTileHeight(), true);
		if (!attacking) {
			map.getGameMap()[(int) tile.y][(int) tile.x] = 1;
		}
	}
	
	public Move(GameMap map, Unit unit, List<Vector2> path, boolean attacking, boolean reverse) {
		this(map, unit, path, attacking);
		this.reverse = reverse;
	}
	
	/**
	 * Only a Unit replaces the current unit; any other actor is ignored.
	 */
	@Override
	public void setActor(Actor actor) {
		if (actor instanceof Unit) {
			this.unit = (Unit) actor;
		}
	}
	
	@Override
	public Actor getActor() {
		return this.unit;
	}
	
	public void doAct(float delta) {
		if (!path.isEmpty()) {
			if (!(unit instanceof Hero)) {
				// Off-screen enemies jump straight to the next node
				if (!attacking && !Engine.unitOnScreen(map, unit, Game.currentHero)) {
					unit.setX(path.get(0).x);
					unit.setY(path.get(0).y);
					path.remove(0);
					
					return;
				}
				
				GameStage.enemyMoving = true;
			} else {
				((Hero) unit).inBattle = false;
				((Hero) unit).partyLeader = false;
			}
			
			// Caps a long frame at 0.1 seconds so a stall cannot cover a large distance in one
			// step.
			if (delta > 0.1f) delta = 0.1f;
			
			// X is closed first and Y only moves once X matches the node; a node reached this
			// frame is removed on the next one.
			if (unit.getX() == path.get(0).x && unit.getY() == path.get(0).y) {
				// Finished with this node
				path.remove(0);
			} else if (unit.getX() == path.get(0).x) {
				// Move on Y
				unit.setY(step(unit.getY(), path.get(0).y, delta, GameStage.globalMoveSpeed, false));
			} else {
				// Move on X
				unit.setX(step(unit.getX(), path.get(0).x, delta, GameStage.globalMoveSpeed, true));
			}
			
			if (unit instanceof Hero) {
				Engine.moveCamera(Game.camera, map.getLevel(), (Hero) unit, true);				
			}
		}
	}
	
	/**
	 * Advances by speed * delta toward dest and clamps so it never overshoots: at 100 heading to
	 * 132 with speed 200 and delta 0.1 it returns 120, then 132 instead of 140.
	 */
	private float step(float currentPosition, float dest, float deltaTime, float speed, boolean changeAsset) {
		int dir = 1;
		
		if (dest < currentPosition) {
			dir = -1;
			
			if (changeAsset && !unit.movingLeft && reverse) {
				unit.movingLeft = true;
			}
		} else if (changeAsset && unit.movingLeft && reverse) {
			unit.movingLeft = false;
		}
		
		float step = currentPosition + (dir * speed * deltaTime);
		if (dir == 1 && step > dest) {
			step = dest;
		} else if (dir == -1 && step < dest) {
			step = dest;
		}
				
		return step;
	}
	
	public boolean isDone() {
		boolean done = true;
		
		if (path != null && !path.isEmpty()) {			
			done = false;
		} else {
			finish();
		}
		
		return done;
	}
	
	/**
	 * With an empty path it only updates the grid and flags; if called while nodes remain, it
	 * first snaps the unit to the last node.
	 */
	public void finish() {
		if (path != null && !path.isEmpty()) {
			unit.setX(path.get(path.size() - 1).x);
			unit.setY(path.get(path.size() - 1).y);
		}
		
		Vector2 tile = Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map.getLevel().getTileHeight(), true);
		if (!attacking) {
			map.getGameMap()[(int) tile.y][(int) tile.x] = 2;
		}
		if (unit instanceof Hero) {
			map.reveal((int) tile.x, (int) tile.y);
		}
		unit.moving = false;
	}
}
