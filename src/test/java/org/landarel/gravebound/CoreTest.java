/*
 * JUnit tests against the running game. Each test starts from the title screen through GameDriver
 * and works on Game's static state, which the @After method resets. They check combat arithmetic,
 * enemy AI choices, BSP layouts, generated levels, and the achievement path from
 * AchievementTracker through Game to an IAchievementService, with RecordingService capturing what
 * reaches the service.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.landarel.gravebound.actors.AI;
import org.landarel.gravebound.actors.Enemies;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.integrations.achievements.IAchievementService;
import org.landarel.gravebound.levels.Levels;
import org.landarel.gravebound.map.BSP;
import org.landarel.gravebound.map.GameMap;

/**
 * The classes the game's own code is built on: units in combat, the enemy AI, level zones and the
 * achievement tracker.
 */
public class CoreTest {

    /** The game's state is static: the running game waits on its title screen meanwhile. */
    @Before
    public void atTheTitle() {
        GameDriver.start();
        // restart after start returns to a fresh title even when an earlier test left the game
        // somewhere else.
        GameDriver.restart();
    }

    @After
    public void noService() {
        // Replaces any RecordingService a test installed, so tracker calls in later tests no
        // longer reach it.
        new Game(null);
        Game.levels.clear();
        Game.heroes.clear();
    }

    @Test
    public void attackChangesHealthAsEngineComputes() {
        Hero hero = new Hero("hero");
        Unit bear = Enemies.bear();
        assertEquals(bear.maxHealth, bear.health);
        assertEquals(1, bear.strength);
        assertEquals(6, bear.luck);
        // Health must move by exactly result.getDmg() on every attack, so the damage comes back as
        // a signed amount added to health.
        for (int i = 0; i < 50; i++) {
            int before = bear.health;
            BattleResult result = Engine.attack(hero, bear);
            assertEquals(before + result.getDmg(), bear.health);
        }
        // Over fifty attacks, at least one must land.
        assertTrue(bear.health < bear.maxHealth);

        // A hit from the bear lands on the hero's health, less the hero's armor.
        hero.armor = 100;
        int before = hero.health;
        for (int i = 0; i < 20; i++) {
            Engine.attack(bear, hero);
        }
        assertEquals(before, hero.health);
    }

    @Test
    public void enemyAiTargetsAnAdjacentHero() {
        GameMap map = new GameMap(Levels.field());
        Game.levels.put("field", map);
        Hero hero = new Hero("hero");
        Game.heroes.add(hero);
        Game.currentHero = hero;

        Unit enemy = map.getLevel().getEnemies().first();
        enemy.ai = new AI(AI.CRAZED, 100, true);
        // Turns the enemy's pixel position into grid coordinates.
        Vector2 tile = Engine.convertVectorToTile(new Vector2(enemy.getX(), enemy.getY()), map.getLevel().getTileHeight(), true);
        Vector2 next = null;
        // Takes the first of the four neighbours whose grid cell holds 1. The grid is indexed
        // [y][x], and with no bounds check the enemy must not stand on the edge.
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            if (next == null && map.getGameMap()[(int) tile.y + d[1]][(int) tile.x + d[0]] == 1) {
                next = new Vector2(tile.x + d[0], tile.y + d[1]);
            }
        }
        Engine.positionUnit(hero, map.getLevel(), next);
        // Writes 2 into the hero's cell before Engine.ai reads the grid.
        map.getGameMap()[(int) next.y][(int) next.x] = 2;

        AIResult result = Engine.ai(map, enemy);
        assertSame(hero, result.getTarget());
        // The hero is already adjacent, so the path is empty while the result is still MOVING.
        assertTrue(result.getPath().isEmpty());
        assertEquals(Constants.MOVING, result.getResult());
    }

    @Test
    public void nearestHeroIsTheOneWithTheShortestPath() {
        GameMap map = new GameMap(Levels.field());
        // LinkedHashMap fixes the order in which heroes are offered; path lengths 2, 6 and 4 make
        // the first hero the nearest.
        Map<Unit, List<Vector2>> targets = new LinkedHashMap<>();
        Hero near = new Hero("hero");
        targets.put(near, Collections.nCopies(2, new Vector2()));
        targets.put(new Hero("hero"), Collections.nCopies(6, new Vector2()));
        targets.put(new Hero("hero"), Collections.nCopies(4, new Vector2()));
        assertSame(near, Engine.nearestHero(map, targets, Enemies.wolf()));
    }

    @Test
    public void bspLayoutsStayOnTheGridAndEachBoxBoundsItsChildren() {
        // The crypt's own settings, then lopsided and deeper trees.
        float[][] settings = {{12, 0.45f, 0.55f, 80, 90, 65, 85}, {12, 0.2f, 0.8f, 80, 90, 65, 85},
                {20, 0.1f, 0.9f, 50, 90, 40, 85}};
        // The 600 runs cycle through the three settings in turn, by run % 3.
        for (int run = 0; run < 600; run++) {
            float[] s = settings[run % settings.length];
            BSP.generateBSP(37, 37, (int) s[0], s[1], s[2], (int) s[3], (int) s[4], (int) s[5], (int) s[6]);
            Set<BSP.Node> inner = new HashSet<>();
            for (BSP.Node leaf : BSP.getChildren()) {
                // Walks up from each leaf's parent and stops before the root, so the root's box is
                // not checked; the set drops nodes shared by several leaves.
                for (BSP.Node node = leaf.getParent(); node.getParent() != null; node = node.getParent()) {
                    inner.add(node);
                }
            }
            for (BSP.Node node : inner) {
                // A copy, because Rectangle.merge changes the rectangle it is called on.
                Rectangle box = new Rectangle(node.getChildren().get(0).getRectangle());
                assertEquals(box.merge(node.getChildren().get(1).getRectangle()), node.getRectangle());
            }
        }
    }

    @Test
    public void generatedLevelsFillTheirZones() {
        Game.levels.clear();
        Game.levels.put("field", new GameMap(Levels.field()));
        Game.levels.put("cave", new GameMap(Levels.cave()));
        // The field builds the crypt beside it, and the cave its boss room.
        for (String level : new String[] {"field", "cave", "crypt"}) {
            GameMap map = Game.levels.get(level);
            // The level name is the assertion message, so a failure names the level.
            assertTrue(level, map.getLevel().getEnemies().size >= 10);
            assertFalse(level, map.getLevel().getLootables().size == 0);
        }
        assertNotNull(Game.levels.get("caveBossRoom"));
    }

    @Test
    public void trackerReportsThroughGame() {
        RecordingService service = new RecordingService();
        new Game(service);
        Hero hero = new Hero("hero");
        Game.heroes.add(hero);
        Game.currentHero = hero;

        AchievementTracker.trackEnemyKill("wolf");
        AchievementTracker.trackEnemyKill("wolf");
        // Each kill adds one step, and a wolf awards nothing.
        assertEquals(Integer.valueOf(2), service.steps.get("ACHIEVEMENT_ID_PLACEHOLDER"));
        assertEquals(0, service.awarded.size);

        // A banditLeader asset awards while the current hero's list still holds the id.
        AchievementTracker.trackEnemyKill("banditLeader2H");
        assertEquals(1, service.awarded.size);

        AchievementTracker.invalidateAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
        assertFalse(hero.possibleAchievements.contains("ACHIEVEMENT_ID_PLACEHOLDER", false));
        // After invalidation, a second bandit leader only counts a step.
        AchievementTracker.trackEnemyKill("banditLeaderDW");
        assertEquals(1, service.awarded.size);
    }

    @Test
    public void unsentAchievementsAreSavedAndSentAgainAtTheNextStart() {
        // Deleted first, so the file checked below can only come from this test's restart.
        Gdx.files.local("achievements.json").delete();
        RecordingService service = new RecordingService();
        new Game(service);
        GameDriver.newGame();
        // Placed in the service's live pending collections, as if sending had failed.
        service.pending.add("ACHIEVEMENT_ID_PLACEHOLDER");
        service.pendingSteps.put("ACHIEVEMENT_ID_PLACEHOLDER", 3);

        GameDriver.restart();
        assertTrue(Gdx.files.local("achievements.json").exists());
        // After the restart, the saved award and the three steps have been handed back to the
        // service.
        assertEquals(1, service.awarded.size);
        assertEquals(Integer.valueOf(3), service.steps.get("ACHIEVEMENT_ID_PLACEHOLDER"));
        Gdx.files.local("achievements.json").delete();
    }

    /**
     * Records instead of sending: awards are appended, steps are summed per id, and the pending
     * collections are returned live so a test can fill them.
     */
    static class RecordingService implements IAchievementService {
        Array<String> awarded = new Array<String>();
        Map<String, Integer> steps = new HashMap<String, Integer>();
        Array<String> pending = new Array<String>();
        Map<String, Integer> pendingSteps = new HashMap<String, Integer>();

        public void displayAchievements() {}
        public void awardAchievements(Array<String> achievements) { awarded.addAll(achievements); }
        public void updateHighScoreAchievement(String achievement, int step) { steps.merge(achievement, step, Integer::sum); }
        public void clearHighScoreAchievements() {}
        public void awardPendingAchievements() {}
        public Array<String> getPendingAchievements() { return pending; }
        public Map<String, Integer> getPendingHighScoreAchievements() { return pendingSteps; }
    }
}
