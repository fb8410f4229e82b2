/*
 * Describes one usable skill: flags, a name and asset key, an Action, five stat values and a
 * cooldown counter lowered one step per reduceCooldown call. drawCooldown turns the ratio of
 * cooldown to maxCooldown into one of eight overlay frames drawn at an offset from the camera
 * position.
 */
package org.landarel.gravebound.skills;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;

import java.util.List;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Unit;

public class Skill {
    public boolean target = false;
    public boolean ranged = false;
    public boolean aoe = false;
    public boolean terminator = true;
    public String name = "";
    public int cooldown = 0;
    public int maxCooldown = 0;
    public int strength = 0;
    public int dexterity = 0;
    public int intelligence = 0;
    public int constitution = 0;
    public int luck = 0;
    public String asset;
    public Action action;

    public Skill() {

    }

    /**
     * Sets only maxCooldown, and cooldown stays 0, so a newly built skill is ready at once.
     */
    public Skill(String asset, String name, boolean target, boolean ranged, boolean aoe, boolean terminator, Action action, int maxCooldown, int strength, int dexterity, int intelligence, int constitution, int luck) {
        this.asset = asset;
        this.name = name;
        this.target = target;
        this.ranged = ranged;
        this.aoe = aoe;
        this.terminator = terminator;
        this.action = action;
        this.maxCooldown = maxCooldown;
        this.strength = strength;
        this.dexterity = dexterity;
        this.intelligence = intelligence;
        this.constitution = constitution;
        this.luck = luck;
    }

    public void reduceCooldown() {
        // Clamps at 0, so extra calls on a ready skill leave it at 0.
        cooldown = Math.max(0, cooldown -1);
    }

    public List<Unit> getUnits() {
        return null;
    }

    @Override
    public String toString() {
        return action.toString();
    }

    public void drawCooldown(Batch batch, int offset) {
        // Example: cooldown 3 of 8 gives ceil(3.0) = 3, and cooldown 1 of 16 gives ceil(0.5) = 1.
        // With both at 0 the division yields NaN, the test below fails and nothing is drawn.
        double cooldownFrame = Math.ceil(((double)cooldown/(double)maxCooldown) * 8);

        if(cooldownFrame > 0) {
            // Each step of offset moves the 64x64 frame 64 pixels left of camera x + 400.
            batch.draw(Assets.get("cooldown[" + (int)cooldownFrame + "]"), Game.camera.position.x + 400 - (offset * 64), Game.camera.position.y+240-64, 64,64);
        }
    }

    public boolean isOnCooldown() {
        return cooldown != 0;
    }
}
