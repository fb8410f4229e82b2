/*
 * Plain holder of a unit's behaviour settings, which the enemy factories fill in. personality
 * takes one of the integer codes below, and the no-argument constructor leaves it CRAZED with fear
 * 50 and chasing off.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.skills.Skill;

@SuppressWarnings("unused")
 public class AI {

    public static final int CRAZED = 0;
    public static final int CROWD = 1;
    public static final int INTELLIGENT_FLEE = 2;
    public static final int INTELLIGENT_PACK = 3;
    public static final int AGGRESSIVE_PACK = 4;
    public static final int ALERT_GUARD = 5;
    public static final int SLEEPING_GUARD = 6;
    public static final int BANDIT_LEADER = 7;
    public static final int SKELETON_KING = 8;
    public static final int ANT = 9;
    public static final int ANT_CRAZED = 10;
    public static final int CRAWLER = 11;

    public int personality = CRAZED;
    public int fear = 50;
    public int pain = 0;
    public int strength = 0;
    public boolean chase = false;
    public boolean waiting = false;
    public Vector2 fleePoint = null;
    public Integer packMate = null;
    /**
     * Starts empty for every AI; factories add a unit's special skills after construction.
     */
    public Array<Skill> skills = new Array<>();
    public TargetAction onDeathEvent = null;
    /**
     * Left null unless a factory assigns one, as the worm, spider and crawler factories do.
     */
    public Proc proc;

    public AI() {}

    public AI (int personality, int fear, boolean chase) {
        this.personality = personality;
        this.fear = fear;
        this.chase = chase;
    }
}
