/*
 * Holds every stat, status flag and item of a unit as public fields that Engine and other game
 * code read and write directly, and draws the unit as a scene2d actor. Ailments are kept twice: as
 * Proc objects in ailments and as one boolean per type, which applyProc and testProcs keep in step
 * through setAilment. testProcs runs once per turn: it first ends one-turn states, then gives each
 * ailment a chance to wear off.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.LootTable;
import org.landarel.gravebound.items.weapons.Weapon;

/**
 * Base of every unit on a map: heroes, enemies, allies, summons and shopkeepers. Position is the
 * actor's x and y in pixels; location is the key of the level the unit is on, the field at first.
 */
public class Unit extends Actor {

    public String asset;
    /**
     * Drawn instead of asset while movingLeft is set. Null keeps asset in both directions.
     */
    public String assetLeft;
    public String location = "field";

    public int strength = 0;
    public int dexterity = 0;
    public int constitution = 0;
    public int intelligence = 0;
    public int luck = 0;

    public int health = 0;
    public int maxHealth = 0;
    public int sanity = 0;
    public int maxSanity = 0;
    public int armor = 0;
    public int move = 0;
    public int provisions = 0;
    public int xp = 0;
    public int accumulatedXP = 0;

    /**
     * 1 animal, 2 undead, 0 anything else.
     */
    public int type = 0;
    /**
     * 1 is a large unit drawn on the 88-pixel boss grid.
     */
    public int size = 0;
    public boolean boss = false;
    public boolean isMinion = false;

    public Weapon weapon;
    public Item offHand;
    /**
     * A dmgCap of 0 means no cap; dmgMultiplier scales attack power, as set by Charge.
     */
    public int dmgCap = 0;
    public float dmgMultiplier = 1;

    public AI ai;
    public Array<Item> loot = new Array<Item>();
    public LootTable lootTable;
    public int dropRate = 0;

    /**
     * Active Procs in the order they were applied; testProcs removes each one that wears off.
     */
    public Array<Proc> ailments = new Array<Proc>();
    public boolean diseased = false;
    public boolean disoriented = false;
    public boolean stunned = false;
    public boolean soothed = false;
    public boolean charmed = false;
    public boolean poisoned = false;
    public boolean enraged = false;
    public boolean terrified = false;
    public boolean cocooned = false;
    /**
     * Set when a cocoon wears off and cleared at the start of the next testProcs, so it lasts one
     * turn.
     */
    public boolean cocoonImmune = false;

    public boolean acted = false;
    public boolean moving = false;
    public boolean movingLeft = false;
    public boolean fleeing = false;
    public boolean hasted = false;
    public boolean pathfinding = false;
    /**
     * Turns of defending left; testProcs counts it down to 0.
     */
    public int defending = 0;
    public int poisonWeapon = 0;
    public int sageMode = 0;
    public int sageModeBoost = 0;

    public Unit() {

    }

    public Unit(String asset) {
        this.asset = asset;
    }

    public Unit(String asset, int health, int strength, int dexterity, int constitution, int intelligence, int luck) {
        this(asset);
        // Starts at full health: health and maxHealth get the same value.
        this.maxHealth = this.health = health;
        this.strength = strength;
        this.dexterity = dexterity;
        this.constitution = constitution;
        this.intelligence = intelligence;
        this.luck = luck;
    }

    /**
     * Subtracts with no lower bound, so health can go below 0; attacker is not used here.
     */
    public void takeDmg(int dmg, Unit attacker) {
        health -= dmg;
    }

    /**
     * proc types: 0 diseased, 1 disoriented, 2 stunned, 3 soothed, 4 charmed, 5 poisoned, 6
     * enraged, 7 terrified, 8 cocooned
     */
    public void applyProc(Proc proc) {
        // Each call adds a new entry, even for a type already present.
        ailments.add(proc);
        setAilment(proc.type, true);
    }

    /**
     * Each turn every ailment gets an escape roll that must exceed proc.strength, against the
     * stat it was resisted with: constitution and luck / 2 for the physical ones, intelligence for
     * rage and terror, luck for disorient, soothe and charm.
     */
    public void testProcs() {
        // Cleared before the loop, so a cocoon that wears off below sets it again for the coming
        // turn only.
        if (cocoonImmune)
            cocoonImmune = false;

        if (defending > 0)
            defending--;

        // An Iterator is used so that escaped ailments can be removed while looping.
        for (Iterator<Proc> iterator = ailments.iterator(); iterator.hasNext();) {
            Proc proc = iterator.next();

            int resist;
            // For an ENRAGE of strength 5 on a unit with intelligence 3, Engine.roll(8) must
            // return more than 5 for the rage to end.
            if (proc.type == Proc.ENRAGE || proc.type == Proc.TERRIFY)
                resist = intelligence;
            else if (proc.type == Proc.DISORIENT || proc.type == Proc.SOOTHE || proc.type == Proc.CHARM)
                resist = luck;
            else
                resist = constitution + (luck / 2);

            // The roll's argument grows with resist while the bar stays at proc.strength.
            if (Engine.roll(proc.strength + resist) > proc.strength) {
                iterator.remove();
                setAilment(proc.type, false);
                if (proc.type == Proc.COCOON) {
                    // Marks that this turn's escape was from a cocoon.
                    cocoonImmune = true;
                }
            }
        }
    }

    /**
     * Maps a proc type to its flag; an unknown type changes nothing.
     */
    private void setAilment(int type, boolean on) {
        if (type == Proc.DISEASE) {
            diseased = on;
        } else if (type == Proc.DISORIENT) {
            disoriented = on;
        } else if (type == Proc.STUN) {
            stunned = on;
        } else if (type == Proc.SOOTHE) {
            soothed = on;
        } else if (type == Proc.CHARM) {
            charmed = on;
        } else if (type == Proc.POISON) {
            poisoned = on;
        } else if (type == Proc.ENRAGE) {
            enraged = on;
        } else if (type == Proc.TERRIFY) {
            terrified = on;
        } else if (type == Proc.COCOON) {
            cocooned = on;
        }
    }

    /**
     * Draws the unit facing its way of movement, then its health bar in tenths, rounded up.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Large units use the 88-pixel square, all others one tile.
        int dim = size == 1 ? 88 : Constants.TILE_SIZE;
        // assetLeft is used only while the unit moves left and has one.
        batch.draw(Assets.get(movingLeft && assetLeft != null ? assetLeft : asset), getX(), getY(), dim, dim);

        // No bar for dead units or when maxHealth is 0, which also keeps the division below from
        // dividing by zero.
        if (health > 0 && maxHealth > 0) {
            // For 37 of 100 health, 3.7 rounds up to 4, giving healthBar[4]; any health above 0
            // shows at least bar 1.
            int healthPct = (int) Math.ceil(((double) health / maxHealth) * 10);
            // min keeps units above maxHealth at bar 10; large units take the largeHealthBar set.
            batch.draw(Assets.get((size == 1 ? "largeHealthBar[" : "healthBar[") + Math.min(10, healthPct) + "]"), getX(), getY(), dim, dim);
        }
    }
}
