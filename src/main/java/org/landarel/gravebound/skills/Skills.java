/*
 * Builds Skill instances from fixed argument lists: player skills with an asset key and display
 * name, monster skills with both left null, and a random skill book. Each factory call constructs
 * a fresh Skill and a fresh action, so cooldowns and action fields such as dmgMod are never shared
 * between callers. Arguments follow the Skill constructor order: asset, name, target, ranged, aoe,
 * terminator, action, maxCooldown, then strength, dexterity, intelligence, constitution and luck.
 * generateSkillBook reuses the player factories, wrapping the chosen skill with a pair of book
 * asset keys.
 */
package org.landarel.gravebound.skills;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actions.AnimalKinship;
import org.landarel.gravebound.actions.Assassinate;
import org.landarel.gravebound.actions.Bloodbath;
import org.landarel.gravebound.actions.Charge;
import org.landarel.gravebound.actions.Cleave;
import org.landarel.gravebound.actions.ConsumeFlesh;
import org.landarel.gravebound.actions.DefensiveStance;
import org.landarel.gravebound.actions.Devour;
import org.landarel.gravebound.actions.Disorient;
import org.landarel.gravebound.actions.DualStrike;
import org.landarel.gravebound.actions.Eat;
import org.landarel.gravebound.actions.Haste;
import org.landarel.gravebound.actions.Heal;
import org.landarel.gravebound.actions.HelmSplitter;
import org.landarel.gravebound.actions.LastStand;
import org.landarel.gravebound.actions.LifeTap;
import org.landarel.gravebound.actions.Mindblast;
import org.landarel.gravebound.actions.Mindscream;
import org.landarel.gravebound.actions.Pathfinding;
import org.landarel.gravebound.actions.PoisonWeapon;
import org.landarel.gravebound.actions.SageMode;
import org.landarel.gravebound.actions.Shoot;
import org.landarel.gravebound.actions.StealFood;
import org.landarel.gravebound.actions.StunningBlow;
import org.landarel.gravebound.actions.SummonAction;
import org.landarel.gravebound.actions.SummonSpirit;
import org.landarel.gravebound.actions.Swarm;
import org.landarel.gravebound.actions.Terrify;
import org.landarel.gravebound.items.SkillBook;

public class Skills {
    /**
     * Like eat, this passes null for both asset and name, the pattern also used by the monster
     * skills below.
     */
    public static Skill shoot() {
        return new Skill(null, null, true, true, false, true, new Shoot(), 0, 0, 0, 0, 0, 0);
    }

    public static Skill eat() {
        return new Skill(null, null, false, false, false, true, new Eat(), 0, 0, 0, 0, 0, 0);
    }

    public static Skill mindblast() {
        // Zero maxCooldown and zero stats; skeletonKingMindblast starts from this same
        // configuration.
        return new Skill("mindblast","Mindblast", true, true, false, true, new Mindblast(), 0, 0, 0, 0, 0, 0);
    }

    public static Skill helmSplitter() {
        // Reading the arguments: targeted, not ranged, not area, maxCooldown 8, and strength 2
        // with the other four stats 0.
        return new Skill("helmSplitter", "Helm Splitter", true, false, false, true, new HelmSplitter(), 8, 2, 0, 0, 0, 0);
    }

    public static Skill bloodbath() {
        // An area skill without the target flag, with maxCooldown 16, the highest among the player
        // skills and shared with lastStand.
        return new Skill("bloodbath","Bloodbath", false, false, true, true, new Bloodbath(), 16, 1, 1, 0, 0, 0);
    }

    public static Skill summonSpirit() {
        return new Skill("summonSpirit", "Summon Spirit", false, false, false, true, new SummonSpirit(), 0, 1, 0, 1, 0, 0);
    }

    public static Skill cleave() {
        return new Skill("cleave", "Cleave", true, false, true, true, new Cleave(), 8, 1, 0, 0, 1, 0);
    }

    public static Skill poisonWeapon() {
        // terminator is false here, as it is for haste, sageMode, defensiveStance and pathfinding;
        // every other player skill keeps it true.
        return new Skill("poisonWeapon", "Poison Weapon", false, false, false, false, new PoisonWeapon(), 8, 1, 0, 0, 0, 1);
    }

    public static Skill haste() {
        return new Skill("haste", "Haste", false, false, false, false, new Haste(), 8, 0, 2, 0, 0, 0);
    }

    public static Skill sageMode() {
        return new Skill("sageMode", "Sage Mode", false, false, false, false, new SageMode(), 0, 0, 1, 1, 0, 0);
    }

    public static Skill charge() {
        return new Skill("charge", "Charge!", true, false, false, true, new Charge(), 8, 0, 1, 0, 1, 0);
    }

    public static Skill assassinate() {
        return new Skill("assassinate", "Assassinate", true, false, false, true, new Assassinate(), 4, 0, 1, 0, 0, 1);
    }

    public static Skill mindscream() {
        // Ranged and area together without the target flag; terrify uses the same three flags.
        return new Skill("mindscream", "Mindscream", false, true, true, true, new Mindscream(), 0, 0, 0, 2, 0, 0);
    }

    public static Skill heal() {
        return new Skill("heal", "Heal", false, false, false, true, new Heal(), 0, 0, 0, 1, 1, 0);
    }

    public static Skill terrify() {
        return new Skill("terrify", "Terrify", false, true, true, true, new Terrify(), 0, 0, 0, 1, 0, 1);
    }

    public static Skill defensiveStance() {
        // Asset key and display name are the same camel-case string.
        return new Skill("defensiveStance", "defensiveStance", false, false, false, false, new DefensiveStance(), 8, 0, 0, 0, 2, 0);
    }

    public static Skill stunningBlow() {
        return new Skill("stunningBlow", "Stunning Blow", true, false, false, true, new StunningBlow(), 4, 0, 0, 0, 1, 1);
    }

    public static Skill disorient() {
        // disorient and animalKinship share identical flags, cooldown and a luck value of 2,
        // differing only in asset, name and action.
        return new Skill("disorient", "Disorient", true, true, false, true, new Disorient(), 0, 0, 0, 0, 0, 2);
    }

    public static Skill animalKinship() {
        return new Skill("animalKinship", "Animal Kinship", true, true, false, true, new AnimalKinship(), 0, 0, 0, 0, 0, 2);
    }

    public static Skill pathfinding() {
        return new Skill("pathfinding", "Pathfinding", false, false, false, false, new Pathfinding(), 8, 0, 2, 0, 0, 0);
    }

    public static Skill dualStrike() {
        return new Skill("dualStrike", "Dual Strike", true, false, false, true, new DualStrike(), 8, 1, 1, 0, 0, 0);
    }

    public static Skill lifeTap() {
        return new Skill("lifeTap", "Life Tap", false, false, false, true, new LifeTap(), 4, 0, 0, 1, 1, 0);
    }

    public static Skill lastStand() {
        return new Skill("lastStand", "Last Stand", true, false, false, true, new LastStand(), 16, 1, 0, 0, 1, 0);
    }

    /**
     * Monster skills
     */

    public static Skill banditLeaderSummonMinions() {
        // The same unit id is added twice, so the SummonAction receives a two-entry list; the
        // skeleton king and crawler versions pass a single entry.
        Array<String> units = new Array<>();
        units.add("banditLeaderMinion");
        units.add("banditLeaderMinion");

        // maxCooldown is 1 here, while the other summon skills use 0.
        return new Skill(null, null, false, false, false, true, new SummonAction(units), 1, 0, 0, 0, 0, 0);
    }

    public static Skill skeletonKingSummonMinions() {
        Array<String> units = new Array<>();
        units.add("skeletonKingMinion");

        return new Skill(null, null, false, false, false, true, new SummonAction(units), 0, 0, 0, 0, 0, 0);
    }

    public static Skill skeletonKingMindblast() {
        // Starts from the standard mindblast and lowers its action's dmgMod to -12; the cast holds
        // because mindblast() always builds its action as a new Mindblast, and since that Skill is
        // fresh the change reaches no other mindblast.
        Skill mindblast = mindblast();
        ((Mindblast)mindblast.action).dmgMod = -12;

        return mindblast;
    }

    public static Skill skeletonKingConsumeFlesh() {
        // The action is built with the string zombie, passed straight to ConsumeFlesh.
        return new Skill(null, null, false, false, false, true, new ConsumeFlesh("zombie"), 0, 0, 0, 0, 0, 0);
    }

    public static Skill stealFood() {
        // Targeted, with Integer.MAX_VALUE as maxCooldown, the only value in this class above 16.
        return new Skill(null, null, true, false, false, true, new StealFood(), Integer.MAX_VALUE, 0, 0, 0, 0, 0);
    }

    public static Skill crawlerSummonMinions() {
        Array<String> units = new Array<>();
        units.add("crawlerMinions");

        return new Skill(null, null, false, false, false, true, new SummonAction(units), 0, 0, 0, 0, 0, 0);
    }

    public static Skill devour() {
        return new Skill(null, null, true, false, false, true, new Devour(), 0, 0, 0, 0, 0, 0);
    }

    public static Skill swarm() {
        return new Skill(null, null, false, false, false, true, new Swarm(), 0, 0, 0, 0, 0, 0);
    }

    public static SkillBook generateSkillBook() {
        // Results 1 through 15 each select one book; any other value returned by Engine.roll makes
        // the method return null.
        int r = Engine.roll(15);
        // Colors repeat across skills, so a color alone does not identify the skill: purple wraps
        // mindscream, sageMode, summonSpirit and terrify. Example: a roll of 7 returns a red book
        // holding a new cleave.
        return r == 1 ? new SkillBook("redSkillBook", "redSkillBookSm", helmSplitter()) :
                r == 2 ? new SkillBook("greenSkillBook", "greenSkillBookSm", haste()) :
                r == 3 ? new SkillBook("purpleSkillBook", "purpleSkillBookSm", mindscream()) :
                r == 4 ? new SkillBook("yellowSkillBook", "yellowSkillBookSm", disorient()) :
                r == 5 ? new SkillBook("blueSkillBook", "blueSkillBookSm", defensiveStance()) :
                r == 6 ? new SkillBook("purpleSkillBook", "purpleSkillBookSm", sageMode()) :
                r == 7 ? new SkillBook("redSkillBook", "redSkillBookSm", cleave()) :
                r == 8 ? new SkillBook("greenSkillBook", "greenSkillBookSm", charge()) :
                r == 9 ? new SkillBook("purpleSkillBook", "purpleSkillBookSm", summonSpirit()) :
                r == 10? new SkillBook("blueSkillBook", "blueSkillBookSm", heal()) :
                r == 11? new SkillBook("greenSkillBook", "greenSkillBookSm", assassinate()) :
                r == 12? new SkillBook("yellowSkillBook", "yellowSkillBookSm", stunningBlow()) :
                r == 13? new SkillBook("redSkillBook", "redSkillBookSm", bloodbath()):
                r == 14? new SkillBook("yellowSkillBook", "yellowSkillBookSm", poisonWeapon()) :
                r == 15? new SkillBook("purpleSkillBook", "purpleSkillBookSm", terrify()) :
                null;
    }
}
