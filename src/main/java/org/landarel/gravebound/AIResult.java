/*
 * Carries one decision from Engine.ai back to its caller; the constructor fixes target, path and
 * result, and the skill is added afterwards through setSkill.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.skills.Skill;

/**
 * What Engine.ai decided for a unit: the target, the path to walk, a result from Constants
 * (WAITING, ACTING, FLEEING or MOVING) and, when ACTING, the skill to use.
 */
public class AIResult {
    private Unit target;
    private List<Vector2> path;
    private String result;
    /**
     * Stays null unless setSkill is called after construction.
     */
    private Skill skill;

    public AIResult(Unit target, List<Vector2> path, String result) {
        this.target = target;
        this.path = path;
        this.result = result;
    }

    public Unit getTarget() {
        return target;
    }

    /**
     * The list is returned as given, not copied; it can be empty, as when the target already
     * stands on a neighbouring tile.
     */
    public List<Vector2> getPath() {
        return path;
    }

    public String getResult() {
        return result;
    }

    public Skill getSkill() {
        return skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }
}
