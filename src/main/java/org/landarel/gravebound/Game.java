/*
 * Acts as the libGDX application: create builds one sprite batch, camera, viewport and five
 * stages, and each frame the stage in currentStage is acted and drawn and receives input. Game
 * state lives in static fields (heroes, levels, currentHero, map), so static entry points such as
 * newGame, load, transfer and die work from anywhere once create has run. Saves are Base64-encoded
 * JSON of a Save object written to local files after actors are cleared from heroes and stages;
 * pause may save and resume may reload. The ad player and achievement service are used only when
 * non-null.
 */
package org.landarel.gravebound;

import static org.landarel.gravebound.Constants.SCREEN_HEIGHT;
import static org.landarel.gravebound.Constants.SCREEN_WIDTH;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.integrations.achievements.IAchievementService;
import org.landarel.gravebound.integrations.ads.IAdFinishedListener;
import org.landarel.gravebound.integrations.ads.IAdPlayer;
import org.landarel.gravebound.items.Consumables;
import org.landarel.gravebound.levels.Levels;
import org.landarel.gravebound.levels.Store;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.persistence.Save;
import org.landarel.gravebound.persistence.SavedAchievements;

public class Game implements ApplicationListener, IAdFinishedListener {

    /**
     * Ids for switchStage(int); a value matching none of them leaves currentStage as it was, yet
     * previousStage is still overwritten with it.
     */
    public static int GAME_STAGE = 0;
    public static int CHARACTER_SCREEN_STAGE = 1;
    public static int MAP_SCREEN_STAGE = 2;
    public static int STORE_STAGE = 3;
    public static int TRANSITION_SCREEN_STAGE = 4;

    /**
     * The party; newGame puts one hero at index 0, and die reads the death location from index 0,
     * so it must not be empty when die runs.
     */
    public static Array<Hero> heroes = new Array<Hero>();

    /**
     * Maps keyed by level name; transfer creates a map only the first time a level is visited, so
     * returning keeps that map's state. Save writes the whole map and load replaces it.
     */
    public static Map<String, GameMap> levels = new HashMap<String, GameMap>();

    /**
     * currentStage is acted, drawn and given input; previousStage is what was active before the
     * last switchStage, which save and die use to find the gameplay stage under an overlay screen.
     */
    public static Stage currentStage;
    public static Stage previousStage;

    private static SpriteBatch batch;
    private static GameStage stage;
    private static StoreStage store;
    private static CharacterStage characterScreen;
    private static MapStage mapScreen;
    private static TransitionStage transitionScreen;

    public static OrthographicCamera camera;
    public static Viewport viewport;

    public static Hero currentHero;
    private static GameMap map;

    /**
     * True only while a save is being written; pause skips its own save while it is set, and
     * resume waits for it to clear before loading.
     */
    private static boolean saving = false;

    private static IAchievementService achievementService;
    private static IAdPlayer adPlayer = null;
    /**
     * Both start true and are set false when an ad starts. adFinished returns to true via the ad
     * callback, resumedOutOfAd on the first resume after the ad, and adIsPlaying stays true until
     * both are back.
     */
    private static boolean adFinished = true;
    private static boolean resumedOutOfAd = true;

    public Game() {}

    /**
     * Assigns the static service field, so whichever constructor ran last decides the service for
     * every static method.
     */
    public Game(IAchievementService achievementService) {
        this.achievementService = achievementService;
    }

    /**
     * adPlayer must be non-null here; registering this instance is what delivers adFinished
     * callbacks.
     */
    public Game(IAdPlayer adPlayer, IAchievementService achievementService) {
        this.adPlayer = adPlayer;
        adPlayer.registerAdFinishedListener(this);
        this.achievementService = achievementService;
    }

    /**
     * Order matters: assets load before stages are built, and the camera and viewport exist before
     * each stage receives them. Continue is offered only if save.json already exists. Catching
     * menu and back keys keeps libGDX from passing them to the platform. Pending achievements are
     * replayed last, into the service the constructor stored.
     */
    @Override
    public void create() {
        Assets.load();

        batch = new SpriteBatch();

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        viewport = new FitViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);

        stage = new GameStage(viewport, batch);
        store = new StoreStage(viewport, batch);
        characterScreen = new CharacterStage(viewport, batch);
        characterScreen.setGameStage(stage);
        mapScreen = new MapStage(viewport, batch);
        transitionScreen = new TransitionStage(viewport, batch);
        transitionScreen.continueEnabled = Gdx.files.local("save.json").exists();

        Gdx.input.setCatchMenuKey(true);
        Gdx.input.setCatchBackKey(true);

        switchStage(TRANSITION_SCREEN_STAGE);
        loadPendingAchievements();
    }

    /**
     * The screen change and actor clearing are posted to run on the render thread later, but
     * save.json is deleted immediately, so Continue has no file to load after a death.
     */
    public static void die() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                transitionScreen.screen = TransitionStage.DEATH_SCREEN;

                transitionScreen.deathLevel = heroes.get(0).location;
                transitionScreen.generateTip();

                switchStage(TRANSITION_SCREEN_STAGE);

                currentHero.clearActors();

                for(Hero hero: heroes) {
                    hero.clearActors();
                }

                // When an overlay screen (character, map or transition) is current, the gameplay
                // stage sits in previousStage, so that one is cleared instead.
                if (currentStage instanceof GameStage) {
                    ((GameStage)currentStage).clearActors();
                } else if (currentStage instanceof StoreStage) {
                    ((StoreStage)currentStage).clearActors();
                } else if (currentStage instanceof CharacterStage || currentStage instanceof MapStage || currentStage instanceof TransitionStage) {
                    if (previousStage instanceof GameStage) {
                        ((GameStage)previousStage).clearActors();
                    } else if (previousStage instanceof StoreStage) {
                        ((StoreStage)previousStage).clearActors();
                    }
                }

            }
        });
        if (Gdx.files.local("save.json").exists()) {
            Gdx.files.local("save.json").delete();
        }
    }

    /**
     * Only changes which screen the transition stage shows; the stage itself stays active.
     */
    public static void finishDying() {
        transitionScreen.screen = TransitionStage.START_SCREEN;
    }

    /**
     * The ad is started and the new game is built at once without waiting for it; the cleared
     * flags make adIsPlaying true so pause does not save while the ad covers the game.
     */
    public static void newGame() {
        if (shouldPlayAd()) {
            adFinished = false;
            resumedOutOfAd = false;
            adPlayer.playAd();
        }

        doNewGame();
    }

    /**
     * Resets high-score achievements, maps and consumables, then starts one hero on the field map,
     * stored under "field". Every hero enters before loadActors runs, and the game stage is
     * switched in last.
     */
    private static void doNewGame() {
        if (achievementService != null) {
            achievementService.clearHighScoreAchievements();
        }

        levels.clear();

        Consumables.initialize();

        heroes.clear();

        heroes.add(new Hero("hero"));
        currentHero = heroes.get(0);

        map = new GameMap(Levels.field());
        levels.put("field", map);

        for (Hero hero: heroes) {
            stage.enter(hero, map, map.getLevel().getStartingLoc(), false, true);
        }

        stage.loadActors();

        switchStage(GAME_STAGE);
    }

    /**
     * Does nothing when save.json is missing. An ad is considered only for a load the player chose
     * (continued true), not for the reload that resume triggers. Heroes, maps and consumable state
     * are replaced wholesale from the decoded Save.
     */
    public static void load(boolean continued) {
        if (Gdx.files.local("save.json").exists()) {
            if (continued && shouldPlayAd()) {
                adFinished = false;
                resumedOutOfAd = false;
                adPlayer.playAd();
            }

            final String saveAsCode = Gdx.files.local("save.json").readString();
            final String saveAsText = Base64Coder.decodeString(saveAsCode);

            Json json = new Json();
            Save save = json.fromJson(Save.class, saveAsText);

            heroes = save.getHeroes();
            currentHero = heroes.get(save.getCurrentHero());

            levels = save.getLevels();

            Consumables.consumed = save.getConsumed();
            Consumables.consumables = save.getConsumables();
            Consumables.effects = save.getEffects();

            // The map comes from the current hero's location, so a saved location must be a key in
            // the loaded levels map.
            map = levels.get(currentHero.location);
            if (!(map.getLevel() instanceof Store)) {
                for (Hero hero : heroes) {
                    // Each hero re-enters its own level at the tile derived from its pixel
                    // position, converted with that level's tile height.
                    stage.enter(hero, levels.get(hero.location), Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()), levels.get(hero.location).getLevel().getTileHeight(), true), false, true);
                }

                stage.loadActors();

                switchStage(GAME_STAGE);
            } else {
                // In a store, only the current hero enters the store stage; the other heroes go
                // back into the game stage on their own levels.
                store.enter(currentHero, map);

                for (Hero hero : heroes) {
                    if (!currentHero.equals(hero)) {
                        stage.enter(hero, levels.get(hero.location), Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()), levels.get(hero.location).getLevel().getTileHeight(), true), false, true);
                    }
                }
                // The game stage keeps the map the hero came from
                stage.map = levels.get(currentHero.fromLocation);

                stage.loadActors();

                switchStage(STORE_STAGE);
            }
        }
    }

    public static void returnToMainMenu() {
        // The flag is raised around the save so a pause arriving meanwhile does not write a second
        // save; Continue is then enabled because the file now exists.
        saving = true;
        save("save.json");
        saving = false;

        transitionScreen.continueEnabled = true;
        transitionScreen.screen = TransitionStage.START_SCREEN;
        switchStage(TRANSITION_SCREEN_STAGE);
    }

    public static void transfer(Hero hero, String level, Vector2 to) {
        // The transfer is tracked before anything else, including the chapter-end case.
        AchievementTracker.trackTransfer(level);

        // At chapter end the regular save is deleted and progress goes to chapter1save.json
        // instead, then the win screen is shown; the hero's location is left unchanged.
        if ("chapter1End".equals(level)) {
            saving = true;
            if (Gdx.files.local("save.json").exists()) {
                Gdx.files.local("save.json").delete();
            }
            save("chapter1save.json");
            saving = false;

            transitionScreen.screen = TransitionStage.WIN_SCREEN;
            switchStage(TRANSITION_SCREEN_STAGE);
        } else {
            // fromLocation is what load uses to restore the game stage's map while the hero is in
            // a store.
            hero.fromLocation = hero.location;
            hero.location = level;

            if (!levels.containsKey(level)) {
                GameMap newMap = new GameMap(Levels.get(level));
                levels.put(level, newMap);
            }

            hero.resetEffectiveStats();
            hero.resetWeaponStats();

            // The static map is updated in every case, but a stage is entered only from the game
            // stage, or from the store into a non-store level. Store to store, or any transfer
            // while an overlay is current, changes the location and map only.
            map = levels.get(level);
            if (currentStage instanceof GameStage) {
                if (map.getLevel() instanceof Store) {
                    store.enter(hero, map);
                    switchStage(STORE_STAGE);
                } else {
                    stage.enter(hero, map, to, true, false);
                }
            } else if (currentStage instanceof StoreStage && !(map.getLevel() instanceof Store)) {
                stage.enter(hero, map, to, true, false);
                switchStage(GAME_STAGE);
            }
        }
    }

    /**
     * previousStage is captured before currentStage changes; doResize then positions the camera
     * for the new stage, and the input processor is switched so only the active stage gets input.
     */
    public static void switchStage(int stage) {
        previousStage = currentStage;

        if (stage == GAME_STAGE) {
            currentStage = Game.stage;
        } else if (stage == CHARACTER_SCREEN_STAGE) {
            currentStage = characterScreen;
        } else if (stage == MAP_SCREEN_STAGE) {
            currentStage = mapScreen;
        } else if (stage == STORE_STAGE) {
            currentStage = store;
        } else if (stage == TRANSITION_SCREEN_STAGE) {
            currentStage = transitionScreen;
        }

        doResize();

        Gdx.input.setInputProcessor(currentStage);
    }

    /**
     * Same as the id version but accepts any stage, which doResize then treats as a non-gameplay
     * screen unless it is a GameStage or StoreStage.
     */
    public static void switchStage(Stage stage) {
        previousStage = currentStage;

        currentStage = stage;

        doResize();

        Gdx.input.setInputProcessor(currentStage);
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    private static void doResize() {
        float aspectRatio = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        Vector2 crop = new Vector2(0f, 0f);
        float scale = 1f;
        if (aspectRatio > 1f) {
            scale = (float) Gdx.graphics.getHeight() / SCREEN_HEIGHT;
            crop.x = (Gdx.graphics.getWidth() - SCREEN_WIDTH * scale) / 2f;
        } else if (aspectRatio < 1f) {
            scale = (float) Gdx.graphics.getWidth() / SCREEN_WIDTH;
            crop.y = (Gdx.graphics.getHeight() - SCREEN_HEIGHT * scale) / 2f;
        } else {
            scale = (float) Gdx.graphics.getWidth() / SCREEN_WIDTH;
        }

        float width = SCREEN_WIDTH * scale;
        float height = SCREEN_HEIGHT * scale;

        // Gameplay stages move the camera to the current hero, with the flag true for the game
        // stage and false for the store, so map and currentHero must already be set; other screens
        // center on the 800 by 480 area at 400, 240.
        if (currentStage instanceof GameStage) {
            Engine.moveCamera(camera, map.getLevel(), currentHero, true);
        } else if (currentStage instanceof StoreStage) {
            Engine.moveCamera(camera, map.getLevel(), currentHero, false);
        } else {
            camera.position.set(SCREEN_WIDTH / 2f, SCREEN_HEIGHT / 2f, 0);
        }
    }

    @Override
    public void render() {
        camera.update();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        currentStage.act(Gdx.graphics.getDeltaTime());
        currentStage.draw();
    }

    @Override
    public void pause() {
        if (adPlayer != null) {
            adPlayer.pause();
        }
        Shaders.fontShader = null;
        // Saves on every pause except while a save or an ad is in progress, so leaving the app for
        // an ad does not overwrite the save.
        if (!saving && !adIsPlaying()) {
            saving = true;
            save("save.json");
            saving = false;
        }
    }

    @Override
    public void resume() {
        if (adPlayer != null) {
            // The ad player's resume is posted to run on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    adPlayer.resume();
                }
            });
        }
        // The first resume after an ad only marks the ad as left behind and keeps the running
        // game; any other resume waits for a save to finish and reloads from save.json unless the
        // transition screen is up.
        if (!resumedOutOfAd) {
            resumedOutOfAd = true;
        } else {
            while (saving) {
                // Wait until a save in progress has finished before loading
            }
            if (!currentStage.equals(transitionScreen) && Gdx.files.local("save.json").exists()) {
                load(false);
            }
        }
    }

    @Override
    public void dispose() {
    }

    private static void save(String saveFilename) {
        // Nothing is saved from the transition screen, since no run is in play there.
        if (!currentStage.equals(transitionScreen)) {
            for (Hero hero: heroes) {
                hero.clearActors();
            }

            if (currentStage instanceof GameStage) {
                ((GameStage)currentStage).clearActors();
            } else if (currentStage instanceof StoreStage) {
                ((StoreStage)currentStage).clearActors();
                // While a store is shown the game stage still holds the other heroes' actors, so
                // it is cleared as well before serializing.
                stage.clearActors();
            } else if (currentStage instanceof CharacterStage || currentStage instanceof MapStage || currentStage instanceof TransitionStage) {
                if (previousStage instanceof GameStage) {
                    ((GameStage)previousStage).clearActors();
                } else if (previousStage instanceof StoreStage) {
                    ((StoreStage)previousStage).clearActors();
                    stage.clearActors();
                }
            }

            Json json = new Json();
            // The current hero is stored as an index found by identity comparison, so currentHero
            // must be the same object as one in heroes or the index is -1.
            Save save = new Save(heroes.indexOf(currentHero, false), heroes, levels, Consumables.consumed,
                    Consumables.consumables, Consumables.effects);
            final String jsonString = json.toJson(save);
            final String encodedJson = Base64Coder.encodeString(jsonString);

            FileHandle saveFile = Gdx.files.local(saveFilename);
            // Overwrites the whole file (append false); pending achievements are written after the
            // save itself.
            saveFile.writeString(encodedJson, false);

            savePendingAchievements();
        }
    }

    private void handleInput() {
        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            camera.zoom += 0.02;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.Q)) {
            camera.zoom -= 0.02;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            camera.translate(-3, 0, 0);
        }

        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            camera.translate(3, 0, 0);
        }

        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            camera.translate(0, -3, 0);
        }

        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            camera.translate(0, 3, 0);
        }
    }

    public static void displayAchievements() {
        // Each of these delegating methods does nothing when no achievement service was given.
        if (achievementService != null) {
            achievementService.displayAchievements();
        }
    }

    public static void awardAchievements(Array<String> achievements) {
        if (achievementService != null) {
            achievementService.awardAchievements(achievements);
        }
    }

    public static void updateHighScoreAchievement(String achievement, int step) {
        if (achievementService != null) {
            achievementService.updateHighScoreAchievement(achievement, step);
        }
    }

    private static void savePendingAchievements() {
        if (achievementService != null) {
            Array<String> achievements = achievementService.getPendingAchievements();
            Map<String, Integer> highScoreAchievements = achievementService.getPendingHighScoreAchievements();
            // When nothing is pending, nothing is written, so an existing achievements.json is
            // left as it was.
            if ((achievements == null || achievements.size == 0) && (highScoreAchievements == null || highScoreAchievements.isEmpty())) {
                return;
            }
            // The map is flattened into two parallel arrays; key i pairs with score i, which is
            // how loadPendingAchievements reads them back.
            Array<String> highScoreKeys = new Array<String>();
            Array<Integer> highScores = new Array<Integer>();
            if (highScoreAchievements != null) {
                for (String key: highScoreAchievements.keySet()) {
                    highScoreKeys.add(key);
                    highScores.add(highScoreAchievements.get(key));
                }
            }

            final Json json = new Json();
            SavedAchievements save = new SavedAchievements(achievements, highScoreKeys, highScores);
            final String jsonString = json.toJson(save);
            final String encodedJson = Base64Coder.encodeString(jsonString);
            Gdx.files.local("achievements.json").writeString(encodedJson, false);
        }
    }

    private static void loadPendingAchievements() {
        if (achievementService != null) {
            if (Gdx.files.local("achievements.json").exists()) {
                final String saveAsCode = Gdx.files.local("achievements.json").readString();
                final String saveAsText = Base64Coder.decodeString(saveAsCode);

                Json json = new Json();
                SavedAchievements save = json.fromJson(SavedAchievements.class, saveAsText);

                // Replays every stored achievement and high score into the service; the file stays
                // in place, so it is replayed again on each start until overwritten.
                achievementService.awardAchievements(save.getAchievements());
                if (save.getHighScoreKeys() != null) {
                    for (int i = 0; i < save.getHighScoreKeys().size; i++) {
                        achievementService.updateHighScoreAchievement(save.getHighScoreKeys().get(i), save.getHighScores().get(i));
                    }
                }
            }
        }
    }

    /**
     * Reads lastAdPlay from preferences: missing means first launch, 0 means no ad has played yet,
     * any other value is when the last ad played. With an ad last played at time T, an ad is due
     * once now exceeds T + 1,800,000 ms (30 × 60 × 1000), so T + 1,800,001 plays one and T +
     * 1,800,000 does not.
     */
    private static boolean shouldPlayAd() {
        boolean shouldPlayAd = false;

        if (adPlayer != null) {
            Preferences prefs = Gdx.app.getPreferences("Ad Preferences");

            long lastAdPlay = prefs.getLong("lastAdPlay", -1l);

            if (lastAdPlay == -1l) {
                // No time stored yet: store 0 and don't show an ad this time
                prefs.putLong("lastAdPlay", 0l);
                prefs.flush();
            } else if (lastAdPlay == 0l) {
                shouldPlayAd = true;
            } else {
                long lastAdPlayPlus30 = lastAdPlay + (30l * 60l * 1000l);
                Date now = new Date();
                long nowMilliseconds = now.getTime();
                if (nowMilliseconds > lastAdPlayPlus30) {
                   shouldPlayAd = true;
                }
            }
        }

        return shouldPlayAd;
    }

    private boolean adIsPlaying() {
        // True from the moment an ad starts until both its finish callback and the following
        // resume have happened.
        return !(adFinished && resumedOutOfAd);
    }

    @Override
    public void adFinished(boolean adPlayed) {
        adFinished = true;

        // The time is stored only when an ad really played, so a failed ad leaves the old value
        // and a 0 stays 0, making the next check play one again.
        if (adPlayed) {
            Preferences prefs = Gdx.app.getPreferences("Ad Preferences");
            prefs.putLong("lastAdPlay", new Date().getTime());
            prefs.flush();
        }
    }
}
