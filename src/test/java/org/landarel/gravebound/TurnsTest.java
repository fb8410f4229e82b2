/*
 * Plays one full hero turn on the starting field: a move, melee until a level-up, a gunshot, a
 * meal, three skills and the hourglass that hands the turn to the enemies. A second test checks
 * that several allies at zero health all leave the party in one end of turn. Enemies come from the
 * wolf helper, which fixes their health and AI personality before placing them. Hero and ally
 * fields are set through GameDriver.onRender, and each tap that starts an action is followed by
 * Play.waitIdle before the result is checked.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.landarel.gravebound.actors.AI;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Heroes;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.skills.Skills;

/** A hero's turn on the field and the enemies' answer. */
public class TurnsTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    private static Unit wolf(int health, Vector2 tile) {
        Unit wolf = Enemies.wolf();
        // Setting both makes the wolf start at full health with exactly the given value.
        wolf.health = wolf.maxHealth = health;
        wolf.ai.personality = AI.CRAZED;
        Play.placeEnemy(wolf, tile);
        return wolf;
    }

    @Test
    public void moveFightShootEatSkillsAndEnemyTurn() {
        Play.newGame();
        Play.clearEnemies();
        Vector2 start = Play.tileOf(Game.currentHero);

        // The hero shows its path map; a tile two steps away in it is walked to.
        Play.tapHero();
        // The path map stays within the hero's move.
        for (Vector2 t : Game.currentHero.pathMap) {
            // Reach is measured as |dx| + |dy|, so a tile 2 right and 1 up of the start counts as
            // 3 steps.
            assertTrue(Math.abs(t.x - start.x) + Math.abs(t.y - start.y) <= Game.currentHero.move);
        }
        Vector2 to = null;
        for (Vector2 t : Game.currentHero.pathMap) {
            // The tile must have an open neighbour for the wolf and must not be a transfer, so
            // walking there keeps the level; of several matches, the last one found wins.
            if (Math.abs(t.x - start.x) + Math.abs(t.y - start.y) == 2 && Play.openBeside(t) != null && !Play.isTransfer(t)) {
                to = t;
            }
        }
        assertNotNull(to);
        // A second tap on the hero hides the path map and empties it.
        Play.tapHero();
        assertEquals(0, Game.currentHero.pathMap.size);
        Play.tapTile(to.x, to.y);
        Play.waitIdle();
        assertEquals(to, Play.tileOf(Game.currentHero));

        // Melee on an adjacent enemy until it dies: XP, and at 40 XP the level-up display.
        GameDriver.onRender(() -> Game.currentHero.xp = 39);
        Vector2 beside = Play.openBeside(to);
        Unit prey = wolf(1, beside);
        // A miss leaves the 1-health wolf alive; the cap of 20 attacks keeps the test from looping
        // forever.
        for (int i = 0; i < 20 && prey.health > 0; i++) {
            Play.tapTile(beside.x, beside.y);
            Play.waitIdle();
        }
        // With identity true, contains looks for this exact wolf object.
        assertFalse(Play.map().getLevel().getEnemies().contains(prey, true));
        assertEquals(2, Game.currentHero.level);
        assertTrue(Play.levelUpShown);

        // Gun, food, then a targeted, an area and a self skill on a tough neighbour.
        Unit target = wolf(500, Play.besideHero());
        Vector2 targetTile = Play.tileOf(target);
        // The offsets are from the screen centre: x = 400 - 192 + 32 = 240 and y = -240 + 32 =
        // -208 give the icon third from the right in the bottom row, which the bullet check below
        // shows is the gun.
        Play.tapUi(400 - 192 + 32, -240 + 32);
        Play.tapTile(targetTile.x, targetTile.y);
        Play.waitIdle();
        assertEquals(0, Game.heroes.get(0).bullets);
        assertTrue(target.health < 500);

        GameDriver.onRender(() -> {
            Game.currentHero.armor = 100; // the wolf's bites do no harm from here on
            Game.currentHero.health = 1;
        });
        Play.tapUi(400 - 128 + 32, -240 + 32);
        Play.waitIdle();
        // One meal uses up the first hero's provisions and brings it from 1 health to 5.
        assertEquals(0, Game.heroes.get(0).provisions);
        assertEquals(5, Game.currentHero.health);

        GameDriver.onRender(() -> {
            // Skill slots run left to right over the top-row icons, so slot 0 stays Mindblast and
            // slots 1 and 2 become Mindscream and Heal.
            Game.currentHero.skills[1] = Skills.mindscream();
            Game.currentHero.skills[2] = Skills.heal();
        });
        int sanity = Game.currentHero.sanity;
        Play.tapUi(400 - 192 + 32, 240 - 32); // Mindblast, the third icon from the right
        Play.tapTile(targetTile.x, targetTile.y);
        Play.waitIdle();
        assertEquals(sanity - 1, Game.currentHero.sanity);
        Play.tapUi(400 - 128 + 32, 240 - 32); // Mindscream hits every enemy in reach
        Play.waitIdle();
        // The running total shows the costs: Mindblast takes 1 sanity and Mindscream 2, giving
        // sanity - 3.
        assertEquals(sanity - 3, Game.currentHero.sanity);
        // Health goes back to 1 so the heal's effect can be seen.
        GameDriver.onRender(() -> Game.currentHero.health = 1);
        Play.tapUi(400 - 64 + 32, 240 - 32); // Heal on the hero
        Play.waitIdle();
        assertEquals(5, Game.currentHero.health);

        // The hourglass: the enemy beside the hero acts by its AI and the turn comes back.
        Play.texts.clear();
        Play.endTurn();
        Play.waitIdle();
        assertTrue(Play.heroTurn());
        assertFalse(Play.texts.isEmpty());
    }

    @Test
    public void alliesFallenInTheSameTurnAllLeaveTheParty() {
        Play.newGame();
        Play.clearEnemies();
        // Each ally is placed beside the hero, has already acted and has 0 health, so both fall in
        // the same end of turn.
        for (Hero ally : new Hero[] {Heroes.veteran(), Heroes.ranger()}) {
            Vector2 tile = Play.besideHero();
            GameDriver.onRender(() -> {
                Engine.positionUnit(ally, Play.map().getLevel(), tile);
                // The game map grid is indexed row first, as [y][x].
                Play.map().getGameMap()[(int) tile.y][(int) tile.x] = 2;
                Game.heroes.add(ally);
                Game.currentStage.addActor(ally);
                ally.acted = true; // both have had their turn this round
                ally.health = 0;
            });
        }
        Play.endTurn();
        Play.waitIdle();
        // Only the starting hero remains, so both allies were removed and not just the first.
        assertEquals(1, Game.heroes.size);
        assertTrue(Play.heroTurn());
    }
}
