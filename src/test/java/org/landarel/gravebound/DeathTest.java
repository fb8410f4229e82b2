/*
 * Plays out a death from a saved game on the field. The hero's health is set to 0 on the render
 * thread and a tap continues play. The test then checks the death screen and its tip, that the
 * save was deleted, and the title screen that follows.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeathTest {
    @BeforeClass
    public static void start() {
        GameDriver.start();
    }

    @Test
    public void deathShowsATipThenTheTitleAndTheSaveIsGone() throws Exception {
        GameDriver.newGame();
        GameDriver.restart();
        GameDriver.tap(700, 238);
        assertTrue(Gdx.files.local("save.json").exists());

        GameDriver.onRender(() -> Game.currentHero.health = 0);
        // Offset from the camera position, so the tap lands at the same place on screen wherever
        // the camera has moved.
        GameDriver.tap(Game.camera.position.x + 400 - 32, Game.camera.position.y - 240 + 32);
        GameDriver.waitFor(() -> Game.currentStage instanceof TransitionStage);
        GameDriver.settle();
        TransitionStage screen = (TransitionStage) Game.currentStage;
        assertEquals(TransitionStage.DEATH_SCREEN, screen.screen);
        assertEquals("field", TransitionStage.deathLevel);
        Field tip = TransitionStage.class.getDeclaredField("tip");
        tip.setAccessible(true);
        // The tip must have text after its prefix.
        assertTrue(((String) tip.get(null)).length() > "Tip:   ".length());
        assertFalse(Gdx.files.local("save.json").exists());

        GameDriver.tap(400, 240);
        assertEquals(TransitionStage.START_SCREEN, screen.screen);
        assertFalse(screen.continueEnabled);
    }
}
