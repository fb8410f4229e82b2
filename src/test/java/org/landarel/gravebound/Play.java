/*
 * Static helpers that let tests play the game through its own input: starting a new game from the
 * title, tapping tiles and camera-relative buttons, dragging, and waiting until the hero can act
 * again. Pointer replaces Gdx.input, so a drag can hold a touch across a rendered frame. The texts
 * set and levelUpShown are filled by a recorder actor that newGame adds to the game stage. Changes
 * to the map are queued through GameDriver.onRender. Grid cells hold 1 for open ground and 2 where
 * a unit stands, as clearEnemies, placeEnemy and placeHero write them.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;

/**
 * Helpers for play on the map: a new game from the title, a pointer for drags, tile taps and a record of
 * the combat text shown.
 */
final class Play {
    /** Pointer state for drags; MockInput reports no touch. */
    static final class Pointer extends MockInput {
        /**
         * These are volatile because test code writes them inside onRender callbacks and the game
         * reads them through Gdx.input, so each write has to be visible to the other thread.
         */
        volatile boolean touched;
        volatile int x, y;

        @Override
        public boolean isTouched() {
            return touched;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }
    }

    /**
     * A single instance, installed as Gdx.input every time start runs.
     */
    static final Pointer pointer = new Pointer();
    /** Every combat text drawn since the last newGame. */
    static final Set<String> texts = new LinkedHashSet<>();
    /** Whether a level-up display (not a confirmation or new ally) was shown since newGame. */
    static volatile boolean levelUpShown;

    private Play() {}

    /**
     * Gdx.input is replaced after GameDriver.start, so the pointer is the input in place whenever
     * a test continues.
     */
    static void start() {
        GameDriver.start();
        Gdx.input = pointer;
    }

    /** Back to the title as the game does it, then NEW GAME and the story tap. */
    static void newGame() {
        start();
        waitIdle();
        GameDriver.onRender(() -> {
            // If the run is not already at the transition stage, the heroes', the store's and the
            // game stage's actors are cleared and the stage is switched. In either case the screen
            // is then forced to the start screen, so the taps that follow always hit the title
            // menu.
            if (!(Game.currentStage instanceof TransitionStage)) {
                for (Hero hero : Game.heroes) {
                    hero.clearActors();
                }
                if (Game.currentStage instanceof StoreStage) {
                    ((StoreStage) Game.currentStage).clearActors();
                }
                gameStage().clearActors();
                Game.switchStage(Game.TRANSITION_SCREEN_STAGE);
            }
            ((TransitionStage) Game.currentStage).screen = TransitionStage.START_SCREEN;
        });
        GameDriver.tap(700, 140);
        GameDriver.tap(400, 240);
        // Blocks until the story tap has brought up the game stage, so the recorder below is added
        // to the right stage.
        GameDriver.waitFor(() -> Game.currentStage instanceof GameStage);
        GameDriver.onRender(() -> {
            texts.clear();
            levelUpShown = false;
            // The recorder's act runs on each frame the stage acts. It copies whatever combat text
            // is floating at that moment. It latches levelUpShown only when the level-up result
            // really is a level-up, so confirmations and new allies do not count.
            Game.currentStage.addActor(new Actor() {
                @Override
                public void act(float delta) {
                    texts.addAll(GameStage.floatingCombatText);
                    if (GameStage.displayingLevelUp && GameStage.levelUpResult != null && GameStage.levelUpResult.levelUp) {
                        levelUpShown = true;
                    }
                }
            });
        });
        waitIdle();
    }

    static GameStage gameStage() {
        try {
            // Game.stage is read by reflection, and field.get(null) works because the field is
            // static. A reflection failure becomes an AssertionError, so the test fails without
            // callers handling a checked exception.
            Field field = Game.class.getDeclaredField("stage");
            field.setAccessible(true);
            return (GameStage) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean heroTurn() {
        try {
            // heroTurn is an instance field, so it is read from the GameStage object that
            // gameStage returns.
            Field field = GameStage.class.getDeclaredField("heroTurn");
            field.setAccessible(true);
            return (boolean) field.get(gameStage());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the hero can act again: no move, text, level-up or enemy turn under way. */
    static void waitIdle() {
        GameDriver.waitFor(() -> {
            // The one-element array lets the onRender lambda hand its result back, because a
            // lambda cannot assign a local variable.
            boolean[] idle = new boolean[1];
            // On the store screen, idle means only that the hero is not moving and has no pending
            // actions. On the game stage the hero's turn must also be on, with no enemy moving, no
            // text and no level-up showing. Any other stage counts as idle at once.
            GameDriver.onRender(() -> idle[0] = Game.currentStage instanceof StoreStage
                    ? !Game.currentHero.moving && Game.currentHero.getActions().size == 0
                    : !(Game.currentStage instanceof GameStage) || (heroTurn() && !GameStage.enemyMoving && !GameStage.displayingText
                    && !GameStage.displayingLevelUp && !Game.currentHero.moving
                    && Game.currentHero.getActions().size == 0));
            return idle[0];
        });
        // Once idle is seen, GameDriver.settle runs before control returns to the test.
        GameDriver.settle();
    }

    static GameMap map() {
        return GameStage.map;
    }

    static Vector2 tileOf(Actor unit) {
        return Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map().getLevel().getTileHeight(), true);
    }

    static void tapTile(float x, float y) {
        Vector2 pos = Engine.convertTileToVector2(map().getLevel(), (int) x, (int) y);
        // The 32 offset on each axis moves the tap off the tile's corner point and into the tile.
        GameDriver.tap(pos.x + 32, pos.y + 32);
    }

    /** A tap on a button drawn relative to the camera. */
    static void tapUi(float dx, float dy) {
        // Offsets are measured from the camera's centre, so UI buttons are hit wherever the camera
        // has scrolled.
        GameDriver.tap(Game.camera.position.x + dx, Game.camera.position.y + dy);
    }

    static void tapHero() {
        GameDriver.tap(Game.currentHero.getX() + 32, Game.currentHero.getY() + 32);
    }

    static void endTurn() {
        tapUi(400 - 32, -240 + 32);
    }

    static org.landarel.gravebound.map.Transfer transferTo(String level) {
        // Returns the first transfer whose target level matches, or null when the level has none.
        for (org.landarel.gravebound.map.Transfer t : map().getLevel().getTransfers()) {
            if (t.getLevel().equals(level)) {
                return t;
            }
        }
        return null;
    }

    /** Stands the hero beside the transfer to a level and walks onto it. */
    static void take(String level) {
        org.landarel.gravebound.map.Transfer t = transferTo(level);
        Vector2 hero = tileOf(Game.currentHero);
        // This is a Manhattan-distance test. For example, a hero at (3,4) and a transfer at (5,4)
        // are 2 apart, so the hero is moved to a neighbour of the transfer first.
        if (Math.abs(hero.x - t.getFrom().x) + Math.abs(hero.y - t.getFrom().y) != 1) {
            Vector2 beside = openBeside(t.getFrom());
            if (beside == null) {
                // The fallback accepts any neighbour whose grid cell is 1, without the edge, trap,
                // loot and transfer checks that free makes.
                beside = beside(t.getFrom(), next -> map().getGameMap()[(int) next.y][(int) next.x] == 1);
            }
            placeHero(beside);
        }
        // From a neighbouring tile, a tap on the transfer moves the hero onto it.
        tapTile(t.getFrom().x, t.getFrom().y);
        waitIdle();
    }

    /** A drag between two stage points: press, move with a frame drawn, release. */
    static void drag(float fromX, float fromY, float toX, float toY) {
        GameDriver.onRender(() -> {
            com.badlogic.gdx.scenes.scene2d.Stage stage = Game.currentStage;
            // The stage points are converted to screen coordinates, because Stage.touchDown and
            // touchUp take screen coordinates.
            Vector2 from = stage.stageToScreenCoordinates(new Vector2(fromX, fromY));
            Vector2 to = stage.stageToScreenCoordinates(new Vector2(toX, toY));
            // The press goes straight to the stage, and the pointer then reports the target point
            // as touched. Anything polling Gdx.input during the next frame sees the drag already
            // over the target.
            stage.touchDown((int) from.x, (int) from.y, 0, 0);
            pointer.x = (int) to.x;
            pointer.y = (int) to.y;
            pointer.touched = true;
        });
        // This empty callback makes one frame pass with the pointer held down between the press
        // and the release.
        GameDriver.onRender(() -> { });
        GameDriver.onRender(() -> {
            pointer.touched = false;
            // The release uses the pointer's stored screen point, which the first frame already
            // converted.
            Game.currentStage.touchUp(pointer.x, pointer.y, 0, 0);
        });
        GameDriver.settle();
    }

    /** Takes every enemy off the hero's level so nothing else acts. */
    static void clearEnemies() {
        GameDriver.onRender(() -> {
            Array<Unit> enemies = map().getLevel().getEnemies();
            for (Unit enemy : enemies) {
                Vector2 tile = tileOf(enemy);
                // Each enemy's cell is set back to 1 before the enemy is removed, so the tile is
                // walkable and passes free.
                map().getGameMap()[(int) tile.y][(int) tile.x] = 1;
                enemy.remove();
            }
            enemies.clear();
            // Pending enemy moves and the hero's spotted list are cleared too. Without this,
            // nothing queued from before could still act or block the hero's turn.
            map().getLevel().getEnemiesToMove().clear();
            Game.currentHero.spottedHero.clear();
        });
    }

    /** An open tile beside a tile in one of the four directions, or null. */
    static Vector2 openBeside(Vector2 tile) {
        return beside(tile, Play::free);
    }

    /** The first tile beside a tile, in one of the four directions, that passes ok, or null. */
    private static Vector2 beside(Vector2 tile, Predicate<Vector2> ok) {
        // Directions are tried in the fixed order right, left, down one row, up one row, and the
        // first that passes wins. This keeps tile choices the same from run to run.
        int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] step : d) {
            Vector2 next = new Vector2(tile.x + step[0], tile.y + step[1]);
            if (ok.test(next)) {
                return next;
            }
        }
        return null;
    }

    /** An open tile beside the hero; where there is none, the hero is first moved where there is. */
    static Vector2 besideHero() {
        Vector2 next = openBeside(tileOf(Game.currentHero));
        // The rows are scanned from y = 1 and the columns across the inner width. The hero is
        // placed on the first free tile that has a free neighbour.
        for (int y = 1; next == null; y++) {
            for (int x = 1; x < map().getLevel().getTileWidth() - 1 && next == null; x++) {
                Vector2 tile = new Vector2(x, y);
                if (free(tile) && openBeside(tile) != null) {
                    placeHero(tile);
                    // The neighbour is taken from the scanned tile rather than from the hero's
                    // position, because placeHero only queues the move.
                    next = openBeside(tile);
                }
            }
        }
        return next;
    }

    /** Open, inside the map's edge, and holding no trap, lootable, loot or transfer. */
    private static boolean free(Vector2 next) {
        // Row 0, column 0 and the last row and column are all rejected, so only tiles inside the
        // border qualify.
        return next.x > 0 && next.y > 0 && next.x < map().getLevel().getTileWidth() - 1
                && next.y < map().getLevel().getTileHeight() - 1
                && map().getGameMap()[(int) next.y][(int) next.x] == 1
                && Engine.getTrapOnTile(map(), next) == null && Engine.getLootableOnTile(map(), next) == null
                && Engine.getLootOnTile(map(), map().getLevel().getLoots(), next) == null
                && !isTransfer(next);
    }

    static boolean isTransfer(Vector2 tile) {
        for (org.landarel.gravebound.map.Transfer t : map().getLevel().getTransfers()) {
            // Exact float comparison works here because tile coordinates are whole numbers.
            if (t.getFrom().x == tile.x && t.getFrom().y == tile.y) {
                return true;
            }
        }
        return false;
    }

    /** Puts an enemy on the hero's level at a tile, as the level's own populate does. */
    static void placeEnemy(Unit enemy, Vector2 tile) {
        GameDriver.onRender(() -> {
            Engine.positionUnit(enemy, map().getLevel(), tile);
            // Marking the cell 2 makes the enemy's tile count as occupied for free and for the
            // hero's pathing.
            map().getGameMap()[(int) tile.y][(int) tile.x] = 2;
            map().getLevel().getEnemies().add(enemy);
            Game.currentStage.addActor(enemy);
        });
    }

    /** Moves the hero to a tile on its level. */
    static void placeHero(Vector2 tile) {
        GameDriver.onRender(() -> {
            Vector2 from = tileOf(Game.currentHero);
            // The old cell is freed before the new one is marked, so the grid never shows the hero
            // on two tiles.
            map().getGameMap()[(int) from.y][(int) from.x] = 1;
            Engine.positionUnit(Game.currentHero, map().getLevel(), tile);
            map().getGameMap()[(int) tile.y][(int) tile.x] = 2;
            // The new tile is revealed and the camera is moved onto the hero, so later
            // camera-relative taps line up with the new position.
            map().reveal((int) tile.x, (int) tile.y);
            Engine.moveCamera(Game.camera, map().getLevel(), Game.currentHero, true);
        });
    }
}
