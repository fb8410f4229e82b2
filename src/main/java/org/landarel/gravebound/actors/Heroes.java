/*
 * Each class builder makes a fresh Hero and fills its display assets, level, base stats and the
 * pools derived from them. It then sets a weapon, runs both stat resets, equips the same four
 * leather pieces and puts two class skills in slots 0 and 1. The builders differ only in numbers,
 * off-hand, skills and growth rates, and none takes input. spiritSummon instead derives a minion
 * from a summoner's current state, and setupTest changes an already built hero in place.
 */
package org.landarel.gravebound.actors;

import org.landarel.gravebound.items.armors.Armors;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.skills.Skills;

// creates hero instances - starting class archetypes are predefined, with specific
// pre-equipped items and a couple of skills

public class Heroes {

    /**
     * The summoner's ailments, intelligence and maxSanity are read once, at call time, so the
     * spirit reflects the summoner as it is when summoned.
     */
    public static Hero spiritSummon(Hero summoner) {
        Hero spirit = new Hero();

        spirit.asset = "spiritSummon";
        spirit.mapIcon = "mapSpiritSummon";
        spirit.isMinion = true;

        // strength is the summoner's strength plus the values of its disease ailments;
        // the other stats all take the summoner's intelligence

        spirit.strength = summoner.strength;

        for (Proc proc : summoner.ailments)
            if (proc.type == Proc.DISEASE)
                spirit.strength += proc.value;

        spirit.dexterity = summoner.intelligence;
        spirit.constitution = summoner.intelligence;
        spirit.intelligence = summoner.intelligence;
        spirit.luck = summoner.intelligence;

        // Sanity is truncated after scaling and before doubling, so the result is always odd and
        // at least 5: maxSanity 11 gives 2.2, cut to 2, then 5; maxSanity 17 gives 7; maxSanity 25
        // gives 11.
        spirit.maxHealth = spirit.health = Math.max(5, (int) (summoner.maxSanity * 0.2f) * 2 + 1);

        // The spirit gets no sanity pool at all.
        spirit.sanity = 0;
        spirit.maxSanity = 0;

        spirit.move = 4;

        return spirit;
    }

    public static Hero ranger() {
        Hero ranger = new Hero();

        ranger.asset = "ranger";
        ranger.portrait = "rangerPortrait";
        ranger.mapIcon = "mapRanger";
        ranger.level = 6;
        ranger.strength = 6;
        ranger.dexterity = 8;
        ranger.constitution = 6;
        ranger.intelligence = 6;
        ranger.luck = 9;
        // Ranger pools and resistances come to health 11, sanity 11, physResist 6 + 9/2 = 10 and
        // mindResist 10, with the luck half using integer division.
        ranger.maxHealth = ranger.health = (5 + ranger.constitution);
        ranger.maxSanity = ranger.sanity = (5 + ranger.intelligence);
        ranger.physResist = ranger.constitution + (ranger.luck / 2);
        ranger.mindResist = ranger.intelligence + (ranger.luck / 2);

        ranger.move = 4;

        ranger.weapon = Weapons.ironSword();

        // The two resets run once the weapon fields are set and before any armor is equipped, and
        // every builder keeps this order.
        ranger.resetEffectiveStats();
        ranger.resetWeaponStats();

        ranger.equip(Armors.leatherBoots());
        ranger.equip(Armors.leatherDuster());
        ranger.equip(Armors.leatherGloves());
        ranger.equip(Armors.blueJeans());

        ranger.skills[0] = Skills.animalKinship();
        ranger.skills[1] = Skills.pathfinding();

        // Only the growths named here are set; the others keep whatever value a new Hero starts
        // with.
        ranger.lukGrowth = 60;
        ranger.dexGrowth = 60;

        return ranger;
    }

    public static Hero duelist() {
        Hero duelist = new Hero();

        duelist.asset = "duelist";
        duelist.portrait = "duelistPortrait";
        duelist.mapIcon = "mapDuelist";
        duelist.level = 6;
        duelist.strength = 7;
        duelist.dexterity = 10;
        duelist.constitution = 6;
        duelist.intelligence = 6;
        duelist.luck = 6;
        // With luck 6 the duelist gets health 11, sanity 11 and both resistances at 9.
        duelist.maxHealth = duelist.health = (5 + duelist.constitution);
        duelist.maxSanity = duelist.sanity = (5 + duelist.intelligence);
        duelist.physResist = duelist.constitution + (duelist.luck / 2);
        duelist.mindResist = duelist.intelligence + (duelist.luck / 2);

        duelist.move = 4;

        duelist.weapon = Weapons.ironSword();
        // The off-hand dagger separates the duelist and blood mage gear from the ranger and
        // veteran, who carry only the sword.
        duelist.offHand = Weapons.ironDagger();

        duelist.resetEffectiveStats();
        duelist.resetWeaponStats();

        duelist.equip(Armors.leatherBoots());
        duelist.equip(Armors.leatherDuster());
        duelist.equip(Armors.leatherGloves());
        duelist.equip(Armors.blueJeans());

        duelist.skills[0] = Skills.dualStrike();
        duelist.skills[1] = Skills.haste();

        duelist.strGrowth = 40;
        duelist.dexGrowth = 80;

        return duelist;
    }

    public static Hero bloodMage() {
        Hero bloodMage = new Hero();

        bloodMage.asset = "bloodMage";
        bloodMage.portrait = "bloodMagePortrait";
        bloodMage.mapIcon = "mapBloodMage";
        bloodMage.level = 6;
        bloodMage.strength = 6;
        bloodMage.dexterity = 6;
        bloodMage.constitution = 7;
        bloodMage.intelligence = 9;
        bloodMage.luck = 7;
        // Constitution 7 and intelligence 9 give health 12 and sanity 14.
        bloodMage.maxHealth = bloodMage.health = (5 + bloodMage.constitution);
        bloodMage.maxSanity = bloodMage.sanity = (5 + bloodMage.intelligence);

        bloodMage.move = 4;

        bloodMage.weapon = Weapons.ironSword();
        bloodMage.offHand = Weapons.ironDagger();

        bloodMage.resetEffectiveStats();
        bloodMage.resetWeaponStats();

        bloodMage.equip(Armors.leatherBoots());
        bloodMage.equip(Armors.leatherDuster());
        bloodMage.equip(Armors.leatherGloves());
        bloodMage.equip(Armors.blueJeans());

        bloodMage.skills[0] = Skills.lifeTap();
        bloodMage.skills[1] = Skills.terrify();

        bloodMage.intGrowth = 60;
        bloodMage.conGrowth = 40;
        bloodMage.lukGrowth = 40;

        return bloodMage;
    }

    public static Hero veteran() {
        Hero veteran = new Hero();

        veteran.asset = "veteran";
        veteran.portrait = "veteranPortrait";
        veteran.mapIcon = "mapVeteran";
        veteran.level = 6;
        veteran.strength = 8;
        veteran.dexterity = 6;
        veteran.constitution = 9;
        veteran.intelligence = 6;
        veteran.luck = 6;
        // Constitution 9 lifts health to 14 and physResist to 9 + 3 = 12, while mindResist stays
        // at 9.
        veteran.maxHealth = veteran.health = (5 + veteran.constitution);
        veteran.maxSanity = veteran.sanity = (5 + veteran.intelligence);
        veteran.physResist = veteran.constitution + (veteran.luck / 2);
        veteran.mindResist = veteran.intelligence + (veteran.luck / 2);

        veteran.move = 4;

        veteran.weapon = Weapons.ironSword();

        veteran.resetEffectiveStats();
        veteran.resetWeaponStats();

        veteran.equip(Armors.leatherBoots());
        veteran.equip(Armors.leatherDuster());
        veteran.equip(Armors.leatherGloves());
        veteran.equip(Armors.blueJeans());

        veteran.skills[0] = Skills.lastStand();
        veteran.skills[1] = Skills.cleave();

        veteran.strGrowth = 60;
        veteran.conGrowth = 60;

        return veteran;
    }

    // sets up a hero with boosted stats, better gear and extra skills for testing
    private static void setupTest(Hero hero) {
        hero.level = 8;
        hero.xp = 180;
        hero.strength = 12;
        hero.dexterity = 11;
        hero.intelligence = 12;
        hero.constitution = 7;
        hero.luck = 6;
        // The chained assignment sets maxHealth to 12, then health is overwritten to 7 so the test
        // hero starts wounded; sanity does the same below, with a max of 17 and a current value of
        // 11.
        hero.maxHealth = hero.health = (5 + hero.constitution);
        hero.health = 7;
        hero.maxSanity = hero.sanity = (5 + hero.intelligence);
        hero.sanity = 11;
        // Resistances come to 7 + 3 = 10 and 12 + 3 = 15.
        hero.physResist = hero.constitution + (hero.luck / 2);
        hero.mindResist = hero.intelligence + (hero.luck / 2);

        // Unlike in the class builders, these weapons go through equip, and the resets follow
        // them.
        hero.equip(Weapons.ironSwordHardened());
        hero.equip(Weapons.ironDaggerSharp());

        hero.resetEffectiveStats();
        hero.resetWeaponStats();

        // Slots 2 and 3 sit next to the class skills in slots 0 and 1 when the hero came from one
        // of the builders above.
        hero.skills[2] = Skills.helmSplitter();
        hero.skills[3] = Skills.mindscream();
    }

}
