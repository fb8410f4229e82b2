/*
 * Checks what happens when the hero steps onto things on the map. These things are picked-up gold,
 * bullets and armour, a locked chest opened with a key, a trap that drains sanity, a cocoon that
 * summons a second hero, and the insanity roll when sanity hits zero. Each case goes through
 * walkOnto. It queues the actor's placement with GameDriver.onRender, taps the chosen tile and
 * then waits with Play.waitIdle. So every assertion reads the state only after the hero's move and
 * any enemy turn have finished.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.junit.BeforeClass;
import org.junit.Test;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.items.Bullet;
import org.landarel.gravebound.items.Gold;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.Key;
import org.landarel.gravebound.items.armors.Armors;

/** Loot, lootables, traps, a rescued hero, and insanity. */
public class LootTest {
    /**
     * Runs once for the class. Play.start installs Play's pointer as Gdx.input before any test
     * taps or drags.
     */
    @BeforeClass
    public static void start() {
        Play.start();
    }

    /** Puts an actor on the next open tile beside the hero and walks onto it. */
    private static void walkOnto(Actor actor) {
        // The tile is chosen before the onRender block is queued. besideHero may first move the
        // hero so that an open neighbour exists.
        Vector2 tile = Play.besideHero();
        GameDriver.onRender(() -> {
            Vector2 pos = Engine.convertTileToVector2(Play.map().getLevel(), (int) tile.x, (int) tile.y);
            actor.setPosition(pos.x, pos.y);
            // The order of the checks is a precondition: any actor that is neither Loot nor
            // Lootable is cast to Trap, so passing another actor type throws ClassCastException.
            if (actor instanceof Loot) {
                Play.map().getLevel().getLoots().add((Loot) actor);
            } else if (actor instanceof Lootable) {
                Play.map().getLevel().getLootables().add((Lootable) actor);
            } else {
                Play.map().getLevel().getTraps().add((Trap) actor);
            }
            // Index 0 puts the actor first among the root's children, so scene2d draws it beneath
            // the actors already on the stage, the hero among them.
            Game.currentStage.getRoot().addActorAt(0, actor);
        });
        // Tapping the tile beside the hero makes the hero walk onto it. waitIdle blocks until that
        // step and its effects have settled.
        Play.tapTile(tile.x, tile.y);
        Play.waitIdle();
    }

    private static Loot loot(Item item) {
        Loot loot = new Loot();
        loot.item = item;
        return loot;
    }

    @Test
    public void pickUpOpenSpringAndRescue() {
        Play.newGame();
        Play.clearEnemies();
        Hero first = Game.heroes.get(0);
        walkOnto(loot(new Gold()));
        walkOnto(loot(new Bullet()));
        // These asserts fix what one loot of each kind yields: a Gold loot adds 1 gold, and a
        // Bullet loot adds 2 bullets.
        assertEquals(1, first.gold);
        assertEquals(2, first.bullets);
        Item hat = Armors.leatherHat();
        walkOnto(loot(hat));
        // Armour is not equipped on pickup. It lands in the first backpack slot, which is empty in
        // a new game.
        assertEquals(hat, first.backpack[0]);

        Lootable chest = new Lootable(Lootable.LOCKED_CHEST);
        chest.loot.add(loot(new Gold()));
        walkOnto(chest);
        // Without a key, stepping onto a locked chest leaves it closed.
        assertTrue(!chest.open);
        walkOnto(loot(new Key()));
        Vector2 chestTile = Play.tileOf(chest);
        // Tapping the chest again now that a key is held must open it and use up the key. Its one
        // Gold loot then becomes the only loot on the level, because every earlier loot was picked
        // up.
        Play.tapTile(chestTile.x, chestTile.y);
        Play.waitIdle();
        assertTrue(chest.open);
        assertEquals(0, first.keys);
        assertEquals(1, Play.map().getLevel().getLoots().size);

        Trap trap = new Trap("cocoon", "cocoonOpened");
        // The new game starts at full sanity, so a trap with sanityLoss 3 leaves the hero at
        // maxSanity - 3.
        trap.sanityLoss = 3;
        walkOnto(trap);
        assertTrue(trap.sprung);
        assertEquals(first.maxSanity - 3, first.sanity);

        Trap rescue = new Trap("cocoon", "cocoonOpened");
        // A cocoon with a "veteranHero" summon adds a second hero to Game.heroes and places it on
        // the stage.
        rescue.summons = new Array<>(new String[] {"veteranHero"});
        walkOnto(rescue);
        assertEquals(2, Game.heroes.size);
        assertTrue(Game.currentStage.getActors().contains(Game.heroes.get(1), true));
    }

    @Test
    public void noSanityDrivesTheHeroInsane() {
        Play.newGame();
        Play.clearEnemies();
        // Sanity is zeroed on the render side, and then the turn is ended through the on-screen
        // button so that the insanity check can run.
        GameDriver.onRender(() -> Game.currentHero.sanity = 0);
        Play.endTurn();
        Play.waitIdle();
        // Either the hero survives, with sanity set back to 1, or the run ended and the title
        // transition stage is current.
        assertTrue(Game.currentHero.sanity == 1 || Game.currentStage instanceof TransitionStage);
        // One of the insanity texts must have shown. Passing the recorded texts as the message
        // shows what did appear when the assertion fails.
        assertTrue(Play.texts.toString(), Play.texts.contains("Goodbye cruel world") || Play.texts.contains("Enraged")
                || Play.texts.contains("Bugs beneath the skin") || Play.texts.contains("Compulsive overeating")
                || Play.texts.contains("Terrified") || Play.texts.contains("Dementia"));
    }
}
