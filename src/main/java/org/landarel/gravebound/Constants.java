/*
 * Shared compile-time constants: state strings, screen and tile sizes, integer codes for combat
 * results, status effects and skill kinds, text labels for those outcomes, and named skill and
 * insanity labels.
 */
package org.landarel.gravebound;

public class Constants {

    public static final String WAITING = "Waiting";
    public static final String ACTING = "ACTING";
    public static final String FLEEING = "Fleeing";

    public static final String MOVING = "";

    /**
     * A 64-unit tile means the 800 by 480 screen spans 12.5 by 7.5 tiles.
     */
    public static final int TILE_SIZE = 64;

    /**
     * Virtual resolution used by the camera and FitViewport in Game, so any window is scaled to
     * this 5:3 area with bars on the spare sides.
     */
    public static final int SCREEN_WIDTH = 800;
    public static final int SCREEN_HEIGHT = 480;

    /**
     * Result codes run 1 to 5; 0, the default result in BattleResult, matches none of them.
     */
    public static final int MISSED = 1;
    public static final int DODGED = 2;
    public static final int CRITICAL_MISSED = 3;
    public static final int CRITICAL_DODGED = 4;
    public static final int CRITICAL = 5;
    // SANITY_LOSS and FOOD_STOLEN are proc result codes (BattleResult.getProcResult); the others
    // here are result codes (getResult).
    public static final int SANITY_LOSS = 5;
    public static final int FOOD_STOLEN = 6;

    /**
     * Status codes reuse numbers from other groups; DISEASED and CRITICAL_MISSED are both 3, for
     * example. A bare int is only meaningful together with the field it was read from.
     */
    public static final int DISEASED = 3;
    public static final int DISORIENTED = 4;
    public static final int CHARMED = 9;
    public static final int COCOONED = 11;
    public static final int POISONED = 10;
    public static final int ENRAGED = 12;
    public static final int TERRIFIED = 13;
    public static final int CURED = 14;
    public static final int STUNNED = 15;

    public static final int SOOTHED = 8;
    /**
     * RESISTED and RESISTED_ON_ATTACK take 1 and 2, the same values as MISSED and DODGED, so these
     * too depend on which field holds them.
     */
    public static final int RESISTED = 1;
    public static final int RESISTED_ON_ATTACK = 2;

    public static final int DODGED_SKILL = 7;

    public static final int MAX_PROJECTILE_DISTANCE = 4;


    public static final float CAMERA_SPEED = 250f;

    /**
     * Text labels that pair by name with the codes above; nothing in this class maps a code to its
     * label, so a new code needs its label added alongside it.
     */
    public static final String MISSED_TEXT = "Miss";
    public static final String DODGED_TEXT = "Dodge";

    public static final String DODGED_SKILL_TEXT = "Avoided";

    public static final String CRITICAL_TEXT = "Critical";

    public static final String FOOD_STOLEN_TEXT = "Food Stolen";

    public static final String DISEASED_TEXT = "Diseased";
    public static final String DISORIENTED_TEXT = "Disoriented";
    public static final String CHARMED_TEXT = "Charmed";
    public static final String COCOONED_TEXT = "Cocooned";
    public static final String POISONED_TEXT = "Poisoned";
    public static final String ENRAGED_TEXT = "Enraged";
    public static final String TERRIFIED_TEXT = "Terrified";
    public static final String CURED_TEXT = "Cured";
    public static final String STUNNED_TEXT = "Stunned";

    public static final String SOOTHED_TEXT = "Soothed";
    public static final String RESISTED_TEXT = "Resisted";

    public static final float FLOATING_COMBAT_TEXT_SPEED = 50f;

    public static final String MINDBLAST = "Mindblast";

    public static final String CONSUME_FLESH = "Consume Flesh!";

    /**
     * Labels for the insanity kinds; they are plain strings, so any comparison against them must
     * match the text exactly.
     */
    public static final String INSANITY_SUICIDE = "Goodbye cruel world";
    public static final String INSANITY_BUGS = "Bugs beneath the skin";
    public static final String INSANITY_DEMENTIA = "Dementia";
    public static final String INSANITY_COMPULSION = "Compulsive overeating";

    public static final float MOVE_SPEED = 200f;

    public static final String TERRIFY = "Terrify";
    public static final String DEVOUR = "Devour";
    public static final String CLEAVE = "Cleave";
    public static final String SWARM = "Swarm";

    /**
     * Skill kind codes 6 to 11 overlap the status codes too, e.g. HEAL_SKILL and COCOONED are both
     * 11.
     */
    public static final int HEAL_SKILL = 11;

    public static final int MELEE_SKILL = 6;
    public static final int MELEE_SKILL_CRITICAL = 8;
    public static final int RANGED_SKILL = 7;
    public static final int PROC_SKILL = 9;
    public static final int SELF_TARGET_SKILL = 10;

    public static final int DRAG_SIZE = 64;

    public static final int PATH_DISTANCE_LIMIT = 16;

    public static final String CALLING_FOR_HELP = "Calling for help!";

}
