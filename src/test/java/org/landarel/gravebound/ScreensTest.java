/*
 * Tests the character screen, the map screen and the treehouse store through taps and drags at
 * fixed stage points. Items are put straight into the backpack on the render side, and then moved
 * by dragging between slot positions. The tests check equipping, learning a skill book, consuming,
 * swapping into a full backpack, and buying, selling and leaving the store. Each drag point is a
 * slot's corner plus 32, so the touch lands inside the slot.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.items.Consumables;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.SkillBook;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.levels.Store;
import org.landarel.gravebound.skills.Skills;

/** The character screen, the map screen and the treehouse store. */
public class ScreensTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    @Test
    public void characterScreenEquipsLearnsAndConsumes() {
        Play.newGame();
        Play.clearEnemies();
        Item sword = Weapons.ironSwordSharp();
        SkillBook book = new SkillBook("blueSkillBook", "blueSkillBookSm", Skills.heal());
        // The generated consumable is forced to a full heal, so the health check below does not
        // depend on the random type.
        Consumable tonic = Consumables.generateConsumable();
        tonic.type = Consumable.FULL_HEAL;
        GameDriver.onRender(() -> {
            Game.currentHero.backpack[0] = sword;
            Game.currentHero.backpack[1] = book;
            Game.currentHero.backpack[2] = tonic;
            // Health is dropped to 2 so that the full heal is visible.
            Game.currentHero.health = 2;
        });
        // The top-left button, measured from the camera centre, opens the character screen.
        Play.tapUi(-400 + 32, 240 - 32);
        assertTrue(Game.currentStage instanceof CharacterStage);
        Play.drag(416 + 32, 96 + 32, 422 + 32, 254 + 32); // backpack slot 0 to the weapon slot
        assertEquals(sword, Game.currentHero.weapon);
        Play.drag(422 + 32, 254 + 32, 416 + 66 * 4 + 32, 30 + 32); // weapon slot to backpack slot 9
        assertNull(Game.currentHero.weapon);
        assertEquals(sword, Game.currentHero.backpack[9]);
        Play.drag(416 + 66 + 32, 96 + 32, 21 + 66 + 32, 120 + 32); // book to the empty skill slot 1
        assertEquals(book.skill, Game.currentHero.skills[1]);
        Play.drag(416 + 132 + 32, 96 + 32, 308 + 32, 114 + 32); // tonic to the consume button
        // Consuming an item leaves the character screen and restores full health.
        assertTrue(Game.currentStage instanceof GameStage);
        assertEquals(Game.currentHero.maxHealth, Game.currentHero.health);
        Play.waitIdle();
        // The character screen is opened again for the swap case that follows.
        Play.tapUi(-400 + 32, 240 - 32);

        // The weapon onto a taken slot of a full backpack: what lay there is dropped beside the hero.
        Play.drag(416 + 66 * 4 + 32, 30 + 32, 422 + 32, 254 + 32); // backpack slot 9 to the weapon slot
        Item dagger = Weapons.ironDagger();
        GameDriver.onRender(() -> {
            // Slots 0 to 8 are filled with fresh daggers and slot 9 with the tracked one, so no
            // empty slot is left.
            for (int i = 0; i < 9; i++) {
                Game.currentHero.backpack[i] = Weapons.ironDagger();
            }
            Game.currentHero.backpack[9] = dagger;
        });
        Play.drag(422 + 32, 254 + 32, 416 + 66 * 4 + 32, 30 + 32);
        // With no free slot, the sword takes slot 9, and the dagger that lay there becomes the
        // newest loot on the level. Array.peek returns the last one added.
        assertEquals(sword, Game.currentHero.backpack[9]);
        assertEquals(dagger, Play.map().getLevel().getLoots().peek().item);
        GameDriver.key(Keys.ESCAPE);
        assertTrue(Game.currentStage instanceof GameStage);
    }

    @Test
    public void mapScreenShowsTheLevelAndGoesBack() {
        Play.newGame();
        // The map button sits 64 to the right of the character button.
        Play.tapUi(-400 + 64 + 32, 240 - 32);
        assertTrue(Game.currentStage instanceof MapStage);
        Vector2 tile = Play.tileOf(Game.currentHero);
        // The hero's own tile is revealed when the map screen opens.
        assertTrue(Play.map().isTileRevealed((int) tile.x, (int) tile.y));
        GameDriver.key(Keys.ESCAPE);
        assertTrue(Game.currentStage instanceof GameStage);
    }

    @Test
    public void storeBuysSellsAndLetsTheHeroOut() {
        Play.newGame();
        Play.clearEnemies();
        Play.take("treehouseStore");
        assertTrue(Game.currentStage instanceof StoreStage);
        Store store = (Store) Game.levels.get("treehouseStore").getLevel();
        Item ware = Weapons.ironSwordAccurate();
        GameDriver.onRender(() -> {
            // Gold is set one short of the price, and the ware is stocked as the store's first
            // item with a count of 1.
            Game.heroes.get(0).gold = ware.value - 1;
            store.getInventory()[0] = ware;
            store.getItemCounts()[0] = 1;
        });
        // On the store screen the backpack row starts at x 456, not 416 as on the character
        // screen.
        Play.drag(21 + 32, 296 + 32, 456 + 66 * 4 + 32, 20 + 32); // the first ware to backpack slot 9
        assertNull(Game.currentHero.backpack[9]); // too little gold
        GameDriver.onRender(() -> Game.heroes.get(0).gold = 100);
        Play.drag(21 + 32, 296 + 32, 456 + 66 * 4 + 32, 20 + 32);
        assertEquals(ware, Game.currentHero.backpack[9]);
        Item bought = Game.currentHero.backpack[9];
        assertEquals(100 - bought.value, Game.heroes.get(0).gold);
        // Dropping the item on the buyback shelf refunds its full price, bringing gold back to
        // 100.
        Play.drag(456 + 66 * 4 + 32, 20 + 32, 21 + 32, 186 + 32); // back to the buyback shelf
        assertNull(Game.currentHero.backpack[9]);
        assertEquals(100, Game.heroes.get(0).gold);
        // Tile (5,5) of the store level is its way out, and tapping it takes the hero back to the
        // field.
        Vector2 exit = Engine.convertTileToVector2(Game.levels.get("treehouseStore").getLevel(), 5, 5);
        GameDriver.tap(exit.x + 32, exit.y + 32);
        Play.waitIdle();
        assertTrue(Game.currentStage instanceof GameStage);
        assertEquals("field", Game.currentHero.location);
    }
}
