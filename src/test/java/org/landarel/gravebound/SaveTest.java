/*
 * Tests saving and continuing a run through the game's own flow. It covers the escape menu's save,
 * closing the window, loading with no save file, and saving while in the treehouse store. A run's
 * state is compared before and after GameDriver.restart. The escape-menu case also decodes the
 * saved file itself: Base64 text holding JSON for a Save.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;

import org.junit.BeforeClass;
import org.junit.Test;
import org.landarel.gravebound.map.Transfer;
import org.landarel.gravebound.persistence.Save;

public class SaveTest {
    @BeforeClass
    public static void start() {
        // Only GameDriver is started here, so Gdx.input is not replaced by Play's pointer.
        GameDriver.start();
    }

    @Test
    public void escapeYesSavesTheRunAndShowsTheTitle() {
        GameDriver.newGame();
        // An XP of 7 marks the run, so the save can be shown to carry this hero's state.
        GameDriver.onRender(() -> Game.currentHero.xp = 7);
        GameDriver.key(Keys.ESCAPE);
        // This tap is measured from the camera centre and lands on the confirmation's yes button.
        GameDriver.tap(Game.camera.position.x - 60, Game.camera.position.y - 50);
        GameDriver.waitFor(() -> Game.currentStage instanceof TransitionStage);
        GameDriver.settle();
        TransitionStage title = (TransitionStage) Game.currentStage;
        assertEquals(TransitionStage.START_SCREEN, title.screen);
        assertTrue(title.continueEnabled);

        // The local save.json holds Base64 text. It is decoded to JSON and then parsed into a
        // Save.
        Save save = new Json().fromJson(Save.class, Base64Coder.decodeString(Gdx.files.local("save.json").readString()));
        assertEquals(1, save.getHeroes().size);
        assertEquals(7, save.getHeroes().get(0).xp);
        assertEquals("field", save.getHeroes().get(0).location);
        assertTrue(save.getLevels().containsKey("field"));
        assertEquals(10, save.getConsumables().size);
    }

    @Test
    public void closingTheWindowSavesAndContinueRestoresTheRun() {
        GameDriver.newGame();
        GameDriver.onRender(() -> Game.currentHero.xp = 7);
        // The hero's exact position is captured so that the restored run can be checked to the
        // pixel.
        float x = Game.currentHero.getX();
        float y = Game.currentHero.getY();
        GameDriver.restart();
        GameDriver.tap(700, 238);
        // A single tap on the title's continue button is expected to rebuild the game stage, with
        // the hero actor attached to it.
        assertTrue(Game.currentStage instanceof GameStage);
        assertSame(Game.currentStage, Game.currentHero.getStage());
        assertEquals("field", Game.currentHero.location);
        assertEquals(7, Game.currentHero.xp);
        assertEquals(x, Game.currentHero.getX(), 0);
        assertEquals(y, Game.currentHero.getY(), 0);
    }

    @Test
    public void loadWithoutASaveDoesNothing() {
        // Starting over, deleting save.json and restarting again guarantees that the title comes
        // up with no save to load.
        GameDriver.restart();
        Gdx.files.local("save.json").delete();
        GameDriver.restart();
        Stage title = Game.currentStage;
        GameDriver.onRender(() -> Game.load(true));
        // With no save file, load leaves the current stage as it is.
        assertSame(title, Game.currentStage);
    }

    @Test
    public void saveOnTheStoreScreenRestoresIntoTheStore() {
        GameDriver.newGame();
        GameDriver.onRender(() -> {
            Transfer store = null;
            for (Transfer t : Game.levels.get("field").getLevel().getTransfers()) {
                if (t.getLevel().equals("treehouseStore")) store = t;
            }
            // The hero is transferred straight into the store level, skipping the walk to the
            // entrance.
            Game.transfer(Game.currentHero, store.getLevel(), store.getTo());
        });
        assertTrue(Game.currentStage instanceof StoreStage);
        GameDriver.restart();
        GameDriver.tap(700, 238);
        assertTrue(Game.currentStage instanceof StoreStage);
        assertSame(Game.currentStage, Game.currentHero.getStage());
        assertEquals("treehouseStore", Game.currentHero.location);
        // Both maps must be restored: the store's map on StoreStage and the field's map on
        // GameStage. Each must be the same object held in Game.levels.
        assertSame(Game.levels.get("treehouseStore"), StoreStage.map);
        assertSame(Game.levels.get("field"), GameStage.map);
    }
}
