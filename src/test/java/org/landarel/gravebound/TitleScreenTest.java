/*
 * Drives the title screen through GameDriver's simulated taps and key presses and checks which
 * screen the TransitionStage shows. The class-wide start runs once, and each test calls restart so
 * it begins on a fresh title stage. The continue test depends on save.json in local storage: a new
 * game leaves the button enabled after a restart, and deleting the file before another restart
 * disables it.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleScreenTest {
    @BeforeClass
    public static void start() {
        GameDriver.start();
    }

    @Test
    public void creditsOpenAndGoBack() {
        GameDriver.restart();
        assertTrue(Game.currentStage instanceof TransitionStage);
        TransitionStage title = (TransitionStage) Game.currentStage;
        // The tap at (700, 45) opens credits.
        GameDriver.tap(700, 45);
        assertEquals(TransitionStage.CREDITS_SCREEN, title.screen);
        // A tap at the screen middle leaves credits for the start screen.
        GameDriver.tap(400, 240);
        assertEquals(TransitionStage.START_SCREEN, title.screen);
        GameDriver.tap(700, 45);
        // Escape also closes the credits screen that the tap just before opened.
        GameDriver.key(Keys.ESCAPE);
        assertEquals(TransitionStage.START_SCREEN, title.screen);
    }

    @Test
    public void newGameReachesTheField() {
        GameDriver.restart();
        GameDriver.tap(700, 140);
        // After the new-game tap, a tap at the middle leads into a GameStage with the hero on the
        // field.
        GameDriver.tap(400, 240);
        assertTrue(Game.currentStage instanceof GameStage);
        assertEquals("field", Game.currentHero.location);
    }

    @Test
    public void continueShowsOnlyWhileASaveExists() {
        GameDriver.newGame();
        GameDriver.restart();
        assertTrue(((TransitionStage) Game.currentStage).continueEnabled);
        Gdx.files.local("save.json").delete();
        GameDriver.restart();
        TransitionStage title = (TransitionStage) Game.currentStage;
        assertFalse(title.continueEnabled);
        // A tap where continue sits does nothing while it is disabled, so the screen stays on
        // start.
        GameDriver.tap(700, 238);
        assertEquals(TransitionStage.START_SCREEN, title.screen);
    }
}
