/*
 * Tests the combat, experience and skill rules directly, calling Engine.attack, Hero.gainXP and
 * the skills' doAct without a stage or input. Where a rule involves random rolls, the test repeats
 * the attack or act many times and checks that every outcome falls in the expected set. The unit
 * helper builds a test unit with 1000 health, so repeated hits never kill the defender.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.landarel.gravebound.actions.Devour;
import org.landarel.gravebound.actions.SageMode;
import org.landarel.gravebound.actions.SummonSpirit;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Heroes;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.items.weapons.Weapon;

/** The rules that play on the map rests on: Engine.attack, Hero.gainXP and the skills' own rolls and turns. */
public class RulesTest {
    private static Unit unit(int str, int dex, int luk) {
        // Only strength, dexterity and luck vary between tests. The name and the other stats are
        // the same for every unit.
        return new Unit("wolf", 1000, str, dex, 5, 5, luk);
    }

    @Test
    public void aSureCritTriplesStrengthPlusWeaponThenArmorComesOff() {
        Unit attacker = unit(2, 0, 0);
        // This weapon makes every attack a critical, as the loop asserts on every pass.
        attacker.weapon = new Weapon(0, 200, 3, 3, 100);
        Unit defender = unit(0, 0, 0);
        defender.armor = 5;
        for (int i = 0; i < 50; i++) {
            BattleResult result = Engine.attack(attacker, defender);
            assertEquals(Constants.CRITICAL, result.getResult());
            // Worked example: strength 2 plus weapon 3 is 5, tripled is 15, and minus armour 5
            // gives 10. The damage is reported as a negative number.
            assertEquals(-((2 + 3) * 3 - 5), result.getDmg());
        }
        // 50 sure hits of 10 each take the defender from 1000 down to 500.
        assertEquals(1000 - 50 * 10, defender.health);
    }

    @Test
    public void evadeEqualToHitRateOnlyDodgesOrMisses() {
        Unit attacker = unit(2, 0, 0);
        attacker.weapon = new Weapon(0, 50, 1, 1, 0);
        Unit defender = unit(0, 50, 0); // evade 50 = hit rate 50, and no crit chance
        Set<Integer> outcomes = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            outcomes.add(Engine.attack(attacker, defender).getResult());
        }
        // Across 300 rolls, only a miss or a dodge ever occurs, and a hit never does.
        assertEquals(new HashSet<>(java.util.Arrays.asList(Constants.MISSED, Constants.DODGED)), outcomes);
    }

    @Test
    public void unarmedAndOffHandDamage() {
        Unit defender = unit(0, 0, 100);
        defender.stunned = true; // always hit
        defender.armor = 1;
        Unit fist = unit(4, 0, 0);
        Set<Integer> dmg = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            dmg.add(-Engine.attack(fist, defender).getDmg());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3)), dmg); // 4 + (-2..0) - 1
        Weapon offHand = new Weapon(0, 90, 2, 2, 0);
        offHand.type = Weapon.OFF_HAND;
        // Struck with the off-hand weapon and the extra flag, the defender takes exactly the
        // weapon's 2 damage. The result does not vary, unlike the unarmed range above.
        assertEquals(-2, Engine.attack(fist, defender, offHand, true).getDmg()); // no strength, no armor
    }

    @Test
    public void gainXPLevelsOnceAndGrowsByGrowth() {
        Hero hero = new Hero("hero");
        hero.strGrowth = hero.dexGrowth = hero.conGrowth = hero.intGrowth = 100;
        hero.lukGrowth = 200;
        // 39 XP does not reach a level, so gainXP returns null.
        assertEquals(null, hero.gainXP(39));
        LevelUpResult result = hero.gainXP(91); // 130 in all: level 2 and 90 carried over
        assertEquals(2, hero.level);
        assertEquals(0, hero.xp);
        assertEquals(90, hero.accumulatedXP);
        // A growth of 100 adds 1 to strength, and a growth of 200 adds 2 to luck, with no
        // randomness. That takes strength from 5 to 6 and luck from 5 to 7.
        assertEquals(1, result.strength);
        assertEquals(2, result.luck);
        assertEquals(6, hero.strength);
        assertEquals(7, hero.luck);
        assertEquals(6 + 5, hero.maxHealth);
        hero.accumulateXP(10);
        hero.accumulateXP(20);
        // Accumulated XP sums the separate calls: 90 + 10 + 20 = 120.
        assertEquals(120, hero.accumulatedXP);
        // Feeding the whole 120 into gainXP must level the hero to 3 and never leave xp negative.
        assertFalse(hero.gainXP(hero.accumulatedXP) == null);
        assertEquals(3, hero.level);
        assertTrue(hero.xp >= 0);
    }

    @Test
    public void devourRollsOnTheDevourersLuckNotTheTargets() {
        Unit devourer = unit(0, 0, 0);
        Unit target = unit(0, 0, 100); // half its luck is the whole pool
        Devour devour = new Devour();
        devour.setActor(devourer);
        devour.setActionTarget(target);
        for (int i = 0; i < 20; i++) {
            devour.doAct(0);
            // The result code is the same on all 20 tries, and the target's health never changes.
            // This shows the roll ignores the target's high luck.
            assertEquals(7, devour.getBattleResult().getResult());
        }
        assertEquals(1000, target.health);
    }

    @Test
    public void summonSpiritEndsAtOnceWhileTheSpiritStands() {
        Hero summoner = new Hero("hero");
        // Game.heroes is static and shared between tests. The finally block clears it, so the
        // summoner and the spirit do not leak into other tests.
        Game.heroes.add(summoner);
        Game.heroes.add(Heroes.spiritSummon(summoner));
        try {
            SummonSpirit summon = new SummonSpirit();
            summon.setActor(summoner);
            summon.doAct(0);
            // While a spirit already stands, the act finishes at once, spends no sanity and adds
            // no third hero.
            assertTrue(summon.isDone());
            assertEquals(summoner.maxSanity, summoner.sanity);
            assertEquals(2, Game.heroes.size);
        } finally {
            Game.heroes.clear();
        }
    }

    @Test
    public void sageModeEndsWithStatsAndResistsAsBefore() {
        Hero hero = new Hero("hero");
        int physResist = hero.physResist;
        int mindResist = hero.mindResist;
        SageMode sageMode = new SageMode();
        sageMode.setActor(hero);
        sageMode.doAct(0);
        // While active, Sage Mode raises strength from 5 to 7.
        assertEquals(7, hero.strength);
        for (int turn = 0; turn < 3; turn++) {
            // Three procs end the effect. Strength and both resistances must come back to the
            // values captured before the act.
            hero.testProcs();
        }
        assertEquals(5, hero.strength);
        assertEquals(physResist, hero.physResist);
        assertEquals(mindResist, hero.mindResist);
    }
}
