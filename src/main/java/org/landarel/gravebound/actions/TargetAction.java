/*
 * Base for scene2d actions in which a unit acts on other units. A subclass does its work in doAct
 * and reports completion through isDone. act runs doAct on each frame and, once isDone is true,
 * calls the completion listener and returns true, which makes scene2d drop the action from its
 * actor. Targets are either handed in through setActionTargets or gathered by
 * generateActionTargets, and both write the same targets field that subclasses read.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.List;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;

@SuppressWarnings("unused")
public abstract class TargetAction extends Action {
    protected Unit unit;
    protected boolean acted = false;
    public Array<BattleResult> battleResults;

    protected BattleResult battleResult;
    protected Unit target;
    public List<Unit> targets;

    private OnActionCompleted completionListener;

    public List<Unit> getTargets() {
        return targets;
    }

    public void setActionTarget(Unit target) {
        this.target = target;
    }

    public void setActionTargets(List<Unit> targets) {
        this.targets = targets;
    }

    /**
     * Heroes gather nearby enemies and every other unit gathers nearby heroes. The result is
     * stored in targets as well as returned, so a later doAct sees the filtered list.
     */
    public List<Unit> generateActionTargets(GameMap map, Unit unit, boolean ranged) {
        if (unit instanceof Hero) {
            targets = Engine.getEnemiesNearby(map, unit, true, ranged, false);
        } else {
            targets = Engine.getHeroesNearby(map, unit, true, ranged, false);
        }

        // Drop targets that are too far away to reach
        Iterator<Unit> it = targets.iterator();
        while (it.hasNext()) {
            Unit u = it.next();
            List<Vector2> path = Engine.findShortestPathToAttackRange(map, unit, u, false, null, true);
            // A path of exactly PATH_DISTANCE_LIMIT steps already counts as too far.
            if (path.size() >= Constants.PATH_DISTANCE_LIMIT) {
                // Removing through the iterator keeps the ongoing loop valid while the list
                // shrinks.
                it.remove();
            }
        }

        return targets;
    }

    @Override
    public void setActor(Actor actor) {
        if (actor instanceof Unit) {
            unit = (Unit) actor;
        } else if (actor == null) {
            unit = null;
            target = null;
        }

    }

    @Override
    public Actor getActor() {
        return unit;
    }

    @Override
    public boolean act(float delta) {
        doAct(delta);
        boolean isDone = false;

        if (isDone()) {
            isDone = true;
            completionListener.completed();
        }

        return isDone;
    }

    public void setCompletionListener(OnActionCompleted listener) {
        completionListener = listener;
    }

    public abstract void doAct(float delta);
    public abstract boolean isDone();

    public int getDmg() {
        return 0;
    }

    public BattleResult getBattleResult() {
        return battleResult;
    }

    /**
     * Accepts a path with at least one step and no more steps than unit.move; with move 3, paths
     * of 1 to 3 steps pass and one of 4 fails.
     */
    public boolean validatePath(List<Vector2> path, Unit unit, Unit target) {
        return !(path.isEmpty() || path.size() > unit.move);
    }

    public float getMoveSpeedMultiplier() {
        return 1.0f;
    }

    public String toString() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
