/*
 * Walks the hero through every level transfer of the first chapter, kills the boss, then takes the
 * exit to the win screen. The take helper follows a named transfer with Play.take, checks that the
 * hero's location and the loaded level agree, and clears enemies after each arrival so no fight
 * interrupts the walk. The test expects a transfer to chapter1End once the boss has died.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.landarel.gravebound.actors.Proc;
import org.landarel.gravebound.actors.Unit;

/** Travel: field, crypt, cave and boss room, the boss's death and the chapter end. */
public class TravelTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    private static void take(String level, String arrive) {
        Play.take(level);
        assertEquals(arrive, Game.currentHero.location);
        assertEquals(arrive, Play.map().getLevel().toString());
        Play.clearEnemies();
    }

    @Test
    public void throughCryptAndCaveToTheChapterEnd() {
        Play.newGame();
        Play.clearEnemies();
        take("crypt", "crypt");
        take("field", "field");
        take("cave", "cave");
        take("caveBossRoom", "caveBossRoom");
        // The cave and boss room are entered a second time to check the way back and re-entry.
        take("cave", "cave");
        take("caveBossRoom", "caveBossRoom");

        Unit boss = org.landarel.gravebound.actors.Enemies.crawler();
        // The boss is set up to die from one hit: 1 health, no armor and a long stun.
        GameDriver.onRender(() -> {
            boss.health = 1;
            boss.armor = 0;
            boss.applyProc(new Proc(Proc.STUN, 0, 1000000)); // a stunned unit is always hit
        });
        Vector2 bossTile = Play.besideHero();
        Play.placeEnemy(boss, bossTile);
        Play.tapTile(bossTile.x, bossTile.y);
        Play.waitIdle();
        assertNotNull(Play.transferTo("chapter1End"));

        // The chapter save is deleted first, so finding it afterwards shows that finishing the
        // chapter wrote it.
        Gdx.files.local("chapter1save.json").delete();
        Play.placeHero(new Vector2(6, 1));
        // From (6, 1) the hero steps up onto (6, 0), which the test expects to end the chapter.
        Play.tapTile(6, 0);
        Play.waitIdle();
        assertTrue(Game.currentStage instanceof TransitionStage);
        assertEquals(TransitionStage.WIN_SCREEN, ((TransitionStage) Game.currentStage).screen);
        assertTrue(Gdx.files.local("chapter1save.json").exists());
    }
}
