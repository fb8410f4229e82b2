/*
 * Builds the pool of tonics as ten slots, each bound on first use to a random effect, a random
 * maker-and-remedy name and a colour. initialize empties the slots and refills the effect and
 * colour pools. generateConsumable draws a slot and either binds it or clones what is already
 * there, so every tonic from one slot shares its name, look and effect. revealEffect turns a
 * tonic's type and stats into display text.
 */
package org.landarel.gravebound.items;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.landarel.gravebound.Engine;

public class Consumables {

    /**
     * Names that Consumable.toString checks to decide whether a tonic's effect is shown.
     */
    public static Array<String> consumed = new Array<>();
    /**
     * Ten slots, null until generateConsumable binds them; later draws from a slot are cloned from
     * the tonic stored here.
     */
    public static Array<Consumable> consumables;
    /**
     * Effects not yet bound to a slot. Each binding removes one, so no two slots share an effect,
     * and sixteen effects against ten slots means the pool outlasts the slots.
     */
    public static Array<Consumable> effects = new Array<>();
    private static String[] makerNames = new String[]{"McGillicuddy's", "Dr. Acker's", "Anderson's", "Moffat's", "Autumn Leaf", "Moxie",
            "Father Murray's", "Barker's", "Dr. Brown's", "Dr. John Bull's", "Parker's", "O'Doyle's",
            "Duffey's", "Farmer John's", "Smith's", "Henry's", "Kickapoo", "Pink", "Prickly", "Rich's",
            "Turlington's", "Warm Springs", "Warner's", "Webber's"};
    private static String[] remedyNames = new String[]{"English Elixir", "Mustang Liniment", "Cathartic Panacea", "Specific", "Nerve Food",
            "Cherry Pectoral", "Cocoa Castorine", "Celery Compound", "Liquid Beef", "Tasteless Chill Tonic",
            "Pure Malt Whiskey", "Liverwort Tar", "Medicine Shaker", "Extract of Roots", "Syrup of Figs",
            "Tiger Fat", "Stomach Bitters", "Balsam of Life", "Cordial Vegetine", "Health Tablets",
            "Magic Compound", "Vital Sparks", "Pills for Pale People", "Consumption Cure", "Celebrated Draught"};
    /**
     * Two of each of five colours, one per slot; each binding removes the colour it takes, so each
     * colour marks at most two slots.
     */
    private static List<String> colors = new ArrayList<>(Arrays.asList("red", "red", "yellow", "yellow",
            "green", "green", "blue", "blue", "orange", "orange"));

    static {
        // Runs once at class load so slots and pools exist before the first draw; calling
        // initialize again empties the slots and restores both pools.
        initialize();
    }

    public static void initialize() {
        consumed.clear();
        // The capacity argument alone leaves the size at 0, so the loop inserts ten nulls to make
        // get and set on indices 0 to 9 valid.
        consumables = new Array<>(10);
        for (int i = 0; i < 10; i++) {
            consumables.insert(i, null);
        }
        effects.clear();
        // Rebuilt rather than reused because generateConsumable removes entries from it.
        colors = new ArrayList<>(Arrays.asList("red", "red", "yellow", "yellow", "green", "green", "blue", "blue", "orange", "orange"));

        // Ten effects raise or lower one stat by 1 and keep type STAT_UP; after them comes one
        // effect for each special type.
        Consumable c = new Consumable();
        c.strength = 1;
        effects.add(c);

        c = new Consumable();
        c.strength = -1;
        effects.add(c);

        c = new Consumable();
        c.dexterity = 1;
        effects.add(c);

        c = new Consumable();
        c.dexterity = -1;
        effects.add(c);

        c = new Consumable();
        c.intelligence = 1;
        effects.add(c);

        c = new Consumable();
        c.intelligence = -1;
        effects.add(c);

        c = new Consumable();
        c.constitution = 1;
        effects.add(c);

        c = new Consumable();
        c.constitution = -1;
        effects.add(c);

        c = new Consumable();
        c.luck = 1;
        effects.add(c);

        c = new Consumable();
        c.luck = -1;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.FULL_HEAL;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.HEALTH_LOSS;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.FULL_SANITY;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.SANITY_LOSS;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.POISON;
        effects.add(c);

        c = new Consumable();
        c.type = Consumable.CURE;
        effects.add(c);
    }

    public static Consumable generateConsumable() {
        // Subtracting one maps a roll of 1 to slot 0 and a roll of 10 to slot 9.
        int slot = Engine.roll(10) - 1;
        Consumable c;
        if (consumables.get(slot) == null) {
            // removeIndex takes the effect out of the pool, so it belongs to this slot alone.
            c = effects.removeIndex(Engine.roll(effects.size) - 1);
            // Example: maker and remedy rolls of 3 each give "Anderson's Cathartic Panacea"; names
            // are not removed, so two slots can share one.
            c.name = makerNames[Engine.roll(makerNames.length) - 1] + " " + remedyNames[Engine.roll(remedyNames.length) - 1];
            // A colour roll of 1 on the full list removes "red", giving asset "redTonic" and
            // assetSm "redTonicSm".
            c.asset = colors.remove(Engine.roll(colors.size()) - 1) + "Tonic";
            c.assetSm = c.asset + "Sm";
            consumables.set(slot, c);
        } else {
            // Later draws return a copy of the stored tonic; the first draw returns the stored
            // instance itself.
            c = consumables.get(slot).clone();
        }
        return c;
    }

    /**
     * Sets effect from type and returns the same object. Any type not listed, STAT_UP included,
     * lists stat changes: constitution -1 gives "Permanent -1 CON".
     */
    public static Consumable revealEffect(Consumable c) {
        if (c.type == Consumable.FULL_HEAL) {
            c.effect = "All health restored";
        } else if (c.type == Consumable.HEALTH_LOSS) {
            c.effect = "Lose 4 health";
        } else if (c.type == Consumable.FULL_SANITY) {
            c.effect = "All sanity restored";
        } else if (c.type == Consumable.SANITY_LOSS) {
            c.effect = "Lose 2 sanity";
        } else if (c.type == Consumable.POISON) {
            c.effect = "Poisoned";
        } else if (c.type == Consumable.CURE) {
            c.effect = "Cured";
        } else {
            // Each stat effect built by initialize changes one stat, so exactly one suffix follows
            // "Permanent ".
            c.effect = "Permanent ";
            if (c.strength < 0) {
                c.effect += "-1 STR";
            } else if (c.strength > 0) {
                c.effect += "+1 STR";
            }
            if (c.dexterity < 0) {
                c.effect += "-1 DEX";
            } else if (c.dexterity > 0) {
                c.effect += "+1 DEX";
            }
            if (c.intelligence < 0) {
                c.effect += "-1 INT";
            } else if (c.intelligence > 0) {
                c.effect += "+1 INT";
            }
            if (c.constitution < 0) {
                c.effect += "-1 CON";
            } else if (c.constitution > 0) {
                c.effect += "+1 CON";
            }
            if (c.luck < 0) {
                c.effect += "-1 LUK";
            } else if (c.luck > 0) {
                c.effect += "+1 LUK";
            }
        }
        return c;
    }

}
