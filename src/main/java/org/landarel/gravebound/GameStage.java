/*
 * Runs turn-based play on a tile map. Each frame it draws the map with movement and attack
 * overlays, the actors, the HUD, floating combat text and the level-up panel. Taps become hero
 * moves, attacks and skills, and the stage then plays out the enemies' turns. Every game step
 * queues an Action on an actor, and the Action's act method calls the next step once isDone
 * reports true: attack → displayAttackResults → finishDisplayAttackResults → endAttack →
 * endHeroTurn → advanceTurn → moveEnemy → doMoveEnemy → endEnemyTurn → moveEnemy, until a hero
 * gets control back. Continuations that start new turn logic are handed to a single-thread
 * executor, so they run one at a time off the render thread. Level swaps are posted back to the
 * render thread with Gdx.app.postRunnable. State is shared through public static fields (map, the
 * busy flags, the floating text lists, levelUpResult), read by draw and by the action classes, and
 * through Game's static hero list and current hero.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.landarel.gravebound.actions.ConsumeFlesh;
import org.landarel.gravebound.actions.DisplayFloatingCombatText;
import org.landarel.gravebound.actions.DisplayLevelUp;
import org.landarel.gravebound.actions.Move;
import org.landarel.gravebound.actions.MoveCamera;
import org.landarel.gravebound.actions.OnActionCompleted;
import org.landarel.gravebound.actions.SummonAction;
import org.landarel.gravebound.actions.SummonSpirit;
import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Minions;
import org.landarel.gravebound.actors.Proc;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.items.Bullet;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.items.Gold;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.Key;
import org.landarel.gravebound.items.Provision;
import org.landarel.gravebound.items.weapons.Gun;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Transfer;
import org.landarel.gravebound.skills.Skill;

/**
 * Overrides draw to put the tile map beneath the actors and the HUD above them. Input is handled
 * by overriding the stage's own keyDown, touchDown and touchUp rather than through actor
 * listeners, so every tap is sorted by hit-testing camera-relative rectangles and tile lookups
 * inside touchUp.
 */
public class GameStage extends Stage {
	/**
	 * Being a single-thread executor, it runs queued continuations in submission order and never
	 * two at once. The field is not final because clearActors shuts it down and swaps in a fresh
	 * executor. Being static, it is shared by every GameStage instance.
	 */
	private static ExecutorService aiThread = Executors.newSingleThreadExecutor();

	/**
	 * Skills set this to their TargetAction's multiplier times Constants.MOVE_SPEED before a lunge
	 * or approach. meleeSkill and performNonTargetMeleeAOESkillOnTargets put it back to
	 * Constants.MOVE_SPEED once the skill has been queued or has run out of targets.
	 */
	public static float globalMoveSpeed = Constants.MOVE_SPEED;
	/**
	 * Temporarily set to 60 for "Waiting", to 20 for tonic results, and to 10 for insanity and
	 * lethal tonic text. Each floating-text completion restores it to
	 * Constants.FLOATING_COMBAT_TEXT_SPEED.
	 */
	public static float globalTextSpeed = Constants.FLOATING_COMBAT_TEXT_SPEED;
	/**
	 * Busy flag, set to true before text, camera-pan and skill actions are queued and cleared in
	 * their completions. While it is true, keyDown and touchUp ignore hero input, so a tap cannot
	 * start a second chain mid-animation.
	 */
	public static boolean displayingText = false;
	/**
	 * Parallel to floatingCombatTextPos: entry i is drawn at position i by
	 * renderFloatingCombatText, so both lists must always change together. clearActors clears them
	 * as a pair.
	 */
	public static List<String> floatingCombatText = new ArrayList<>();
	public static List<Vector2> floatingCombatTextPos = new ArrayList<>();
	/**
	 * True while the level-up, tonic, new-ally or confirmation panel is on screen. It blocks hero
	 * input and makes touchUp hit-test the Yes/No buttons instead. The per-stat flags below
	 * choose, row by row, whether the panel shows the new value with its change or the old value,
	 * and every closing path resets them together.
	 */
	public static boolean displayingLevelUp = false;
	public static boolean displayingLevelUpLevel = false;
	public static boolean displayingStrengthLevelUp = false;
	public static boolean displayingDexterityLevelUp = false;
	public static boolean displayingIntelligenceLevelUp = false;
	public static boolean displayingConstitutionLevelUp = false;
	public static boolean displayingLuckLevelUp = false;
	public static boolean enemyMoving = false;
	public static int lookOffset = 0;

	/**
	 * Contents of the panel drawn by renderLevelUp; null means no panel is pending. Several
	 * turn-ending paths call endHeroTurn only while it is null, leaving the panel's own completion
	 * to carry the turn on.
	 */
	public static LevelUpResult levelUpResult;
	/**
	 * The level currently drawn and played. It is static so getLoots and other classes can reach
	 * it. advanceControl, advanceTurn and moveEnemy replace it when the acting unit stands on
	 * another level, and clearActors sets it to null, which switches off renderMap and renderUI.
	 */
	public static GameMap map;
	/**
	 * Built lazily in renderMap from map and set to null whenever the stage's level content is
	 * cleared, so the next frame builds a renderer for the new level.
	 */
	public static OrthogonalTiledMapRenderer tiledMapRenderer;

	/**
	 * Last path computed, shared by touchUp, createPathAndAttackMaps and doDistantMove. renderUI
	 * reads its size to choose between the valid and invalid selection marker.
	 */
	private List<Vector2> path;
	/**
	 * World position of the highlighted tile's bottom-left corner, drawn one TILE_SIZE square. It
	 * holds the path end, or a unit's position when that unit is out of reach; null hides the
	 * marker.
	 */
	public static Vector2 selection;
	/**
	 * The skill chosen by the hero, or by an enemy while it acts. The attack and display chain
	 * reads it to decide whether an AOE skill continues to more targets. endHeroTurn and
	 * clearActors reset it.
	 */
	private Skill targetSkill;

	/**
	 * Screen-space point of the current press, in input coordinates, or null when nothing is
	 * pressed. drag moves it forward each time lookOffset changes, so every further DRAG_SIZE
	 * pixels counts as a new step.
	 */
	private Vector2 touchDown;

	/**
	 * Cleared by advanceTurn once every hero has acted. doDistantMove sets it again only when it
	 * hands a hero back to the player, that is, one who is not enraged, terrified, a minion or
	 * cocooned.
	 */
	private boolean heroTurn = true;
	/**
	 * True only while the party has more than one non-minion hero; only then is the partyLeader
	 * flag given to the controlled hero.
	 */
	private boolean trackPartyLeader = false;
	/**
	 * Set by useSkill for skills that need a target, so the next tap on a unit applies the skill.
	 * While it is set, the character, map and end-turn buttons do not respond.
	 */
	private boolean targeting = false;
	/**
	 * Set by drag once the press has moved past DRAG_SIZE, so touchUp treats the release as the
	 * end of a drag rather than as a tap.
	 */
	private boolean dragging = false;

	/**
	 * Kept because draw begins this batch again after super.draw to lay the HUD over the actors.
	 */
	private Batch batch;

	public GameStage(Viewport viewport, Batch batch) {
		super(viewport, batch);
		this.batch = batch;
	}

	/**
	 * Enter the level with a hero.
	 * 
	 * @param hero      enter level
	 * @param map       enter with hero
	 * @param to        location hero enters on
	 * @param reposition whether location can be adjusted
	 * @param heroTurn  whether hero has a turn
	 */
	public void enter(Hero hero, GameMap map, Vector2 to, boolean reposition, boolean heroTurn) {
		// A map argument becomes the stage map only when none is set yet; the placement below
		// always uses the argument itself.
		if (GameStage.map == null) {
			GameStage.map = map;
		}
		// The last argument is false when reposition is requested or the target tile is BLOCKED,
		// and true otherwise; for example, reposition false with an open target gives true. The
		// returned position is converted to tile indices and used as [y][x] below.
		Vector2 entryTile = Engine.convertVectorToTile(
				Engine.findNearestOpenTile(map, null, null, null, null, to,
						(reposition == true || map.getGameMap()[(int) to.y][(int) to.x] == GameMap.BLOCKED) ? false : true),
				map.getLevel().getTileHeight(), true);

		// Positions the hero, reveals around the entry tile, then marks that tile BLOCKED so later
		// placement and pathing treat it as occupied.
		Engine.positionUnit(hero, map.getLevel(), entryTile);
		map.reveal((int) entryTile.x, (int) entryTile.y);
		map.getGameMap()[(int) entryTile.y][(int) entryTile.x] = GameMap.BLOCKED;

		// Compares by identity (the false argument), so re-entering a level with a hero already on
		// stage does not add the actor twice.
		if (!getActors().contains(hero, false)) {
			this.getRoot().addActor(hero);
		}

		// An entry without a turn runs endHeroTurn at once, which chains into the next hero or the
		// enemy phase.
		if (!heroTurn) {
			endHeroTurn(false);
		} else {
			if (hero.inControl) {
				hero.inBattle = Engine.isEnemyNearby(map, hero, true, true);

				if (trackPartyLeader) {
					hero.partyLeader = true;
				}
			}
		}
	}

	/**
	 * Load actors on the level.
	 */
	public void loadActors() {
		// Only non-minion heroes count toward party-leader tracking; for example, one hero plus
		// one minion gives a count of 1, so tracking stays off.
		int heroCount = 0;
		for (Hero h : Game.heroes) {
			if (!h.isMinion) {
				heroCount++;
			}
		}

		trackPartyLeader = heroCount > 1 ? true : false;
		for (Hero hero : Game.heroes) {
			// Only heroes whose location string equals this level's toString are placed on the
			// stage; heroes on other levels stay off it.
			if (hero.location.equals(map.getLevel().toString())) {
				this.getRoot().addActor(hero);

				if (trackPartyLeader && hero.inControl) {
					hero.partyLeader = true;
				} else {
					hero.partyLeader = false;
				}
			}
		}

		for (Unit unit : map.getLevel().getEnemies()) {
			this.getRoot().addActor(unit);
		}

		for (Lootable loot : map.getLevel().getLootables()) {
			// Inserting at index 0 puts lootables, loot and traps at the bottom of the draw order,
			// so units are always drawn over them.
			this.getRoot().addActorAt(0, loot);
		}

		for (Loot loot : map.getLevel().getLoots()) {
			this.getRoot().addActorAt(0, loot);
		}

		for (Trap trap : map.getLevel().getTraps()) {
			this.getRoot().addActorAt(0, trap);
		}
	}

	@Override
	public void draw() {
		// Dragging is polled every frame while a pointer is down rather than taken from drag
		// events, and needs touchDown to be set by the touchDown override first.
		if (Gdx.input.isTouched()) {
			if (touchDown != null && dragDetect()) {
				drag();
			}
		}

		// Layer order matters: tiles and overlays first, then the actors via super.draw, then the
		// HUD, text and panel in one batch pass on top.
		renderMap();
		super.draw();

		batch.begin();
		renderUI();

		renderFloatingCombatText();
		renderLevelUp();
		batch.end();
	}

	/**
	 * Detect dragging of the camera.
	 */
	private boolean dragDetect() {
		// Camera dragging is only possible during the heroes' turn.
		if (heroTurn) {
			Vector2 touch = new Vector2(Gdx.input.getX(), Gdx.input.getY());
			// True once a drag is under way, or as soon as the pointer has left a square of
			// ±DRAG_SIZE around the press point on either axis. Sideways movement also starts a
			// drag, although drag itself only reacts to vertical movement.
			if (dragging || ((touchDown.x - Constants.DRAG_SIZE > touch.x || touchDown.x + Constants.DRAG_SIZE < touch.x)
					|| (touchDown.y - Constants.DRAG_SIZE > touch.y || touchDown.y + Constants.DRAG_SIZE < touch.y))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Drag the camera based on user actions.
	 */
	private void drag() {
		dragging = true;
		Vector2 touch = new Vector2(Gdx.input.getX(), Gdx.input.getY());
		int delta = 0;
		// Input y grows downward, so moving the pointer down the screen past DRAG_SIZE gives +1
		// and moving it up gives −1. Smaller moves give 0 and change nothing.
		if (touch.y > touchDown.y) {
			if (touch.y > touchDown.y + Constants.DRAG_SIZE) {
				delta = 1;
			}
		} else if (touch.y < touchDown.y) {
			if (touch.y < touchDown.y - Constants.DRAG_SIZE) {
				delta = -1;
			}
		}

		// lookOffset is held within −2 to 2; for example, at 2 a further +1 would give 3 and the
		// step is dropped.
		if ((lookOffset + delta <= 2 && lookOffset + delta >= -2)) {
			// delta is reused to hold the new offset, so the test below is true only when a
			// non-zero step was taken. The press point is then moved to the current pointer and
			// the camera is moved again.
			delta = lookOffset + delta;
			if (lookOffset != delta) {
				touchDown = touch;
				lookOffset = delta;
				if (map != null) {
					Engine.moveCamera(Game.camera, map.getLevel(), Game.currentHero, true);
				}
			}
		}
	}

	/**
	 * Render the tile map.
	 */
	private void renderMap() {
		if (map != null) {
			// The renderer is created once per map; clearActors and clearActors(GameMap) set the
			// field to null so the next level gets a new one.
			if (tiledMapRenderer == null) {
				tiledMapRenderer = new OrthogonalTiledMapRenderer(map.createTiledMap());
			}

			// Local copy shadowing the field for the rest of this method. The view set below spans
			// camera.x−464 to camera.x+464 and camera.y−368 to camera.y+432.
			OrthogonalTiledMapRenderer tiledMapRenderer = GameStage.tiledMapRenderer;
			// Render an area slightly larger than the visible screen.
			tiledMapRenderer.setView(Game.camera.combined, (Game.camera.position.x - 400 - 64),
					(Game.camera.position.y - 240 - 128), 928, 800);
			tiledMapRenderer.render();

			Vector2 tile;
			// The overlay pass opens its own batch because the tiled renderer has already drawn;
			// every exit from the loop must call end.
			batch.begin();
			// The scan covers rows camTile.y+5 down to camTile.y−6 and columns camTile.x−7 to
			// camTile.x+7, a 12 by 15 tile window around the camera tile. Tiles outside the map's
			// row and column limits are skipped.
			Vector2 camTile = Engine.convertVectorToTile(
					new Vector2(Game.camera.position.x, Game.camera.position.y), map.getLevel().getTileHeight(), true);
			for (int y = (int) camTile.y + 5; y >= (int) camTile.y - 6; y--) {
				for (int x = (int) camTile.x - 7; x < (camTile.x + 8); x++) {
					if (y >= 0 && y <= map.getLevel().getTileHeight() - 1 && x >= 0
							&& x <= map.getLevel().getTileWidth() - 1) {
						// Any exception while drawing a tile ends the overlay for this frame; the
						// batch is closed before returning so the next begin call does not fail.
						try {
							Vector2 pos = Engine.convertTileToVector2(map.getLevel(), x, y);
							tile = new Vector2(x, y);

							// Only non-EMPTY tiles get an overlay. A tile in both lists is drawn
							// with the attack graphic, since attackMap is checked first; contains
							// with false compares Vector2 values, not identity.
							if (map.getGameMap()[y][x] != GameMap.EMPTY) {
								if (Game.currentHero.attackMap.size > 0 && Game.currentHero.attackMap.contains(tile, false)) {
									batch.draw(Assets.get("attackMap"), pos.x, pos.y, Constants.TILE_SIZE, Constants.TILE_SIZE);
								} else if (Game.currentHero.pathMap.size > 0 && Game.currentHero.pathMap.contains(tile, false)) {
									batch.draw(Assets.get("pathMap"), pos.x, pos.y, Constants.TILE_SIZE, Constants.TILE_SIZE);
								}
							}
						} catch (Exception e) {
							// Stop rendering the overlay, a tile could not be rendered.
							batch.end();
							return;
						}
					}
				}
			}
			batch.end();
		}
	}

	/**
	 * Render the UI.
	 */
	private void renderUI() {
		// The HUD is hidden while an enemy is moving. Every element is placed relative to the
		// camera position, with the top-left at (x−400, y+240) and the bottom-right at (x+400,
		// y−240).
		if (map != null) {
			if (!enemyMoving) {
				if (selection != null) {
					// The marker shows as invalid when the last path is empty or longer than the
					// hero's move allowance, the same test touchUp uses to refuse a move.
					if (path.isEmpty() || path.size() > Game.currentHero.move) {
						batch.draw(Assets.get("invalidSelection"), selection.x, selection.y, Constants.TILE_SIZE, Constants.TILE_SIZE);
					} else {
						batch.draw(Assets.get("selection"), selection.x, selection.y, Constants.TILE_SIZE, Constants.TILE_SIZE);
					}
				}

				// Portrait in the top-left corner and the map button right of it; touchUp's
				// character and map rectangles sit over these two icons.
				batch.draw(Assets.get(Game.currentHero.portrait), Game.camera.position.x - 400,
						Game.camera.position.y + 240 - 64, 64, 64);

				batch.draw(Assets.get("map"), Game.camera.position.x - 400 + 64, Game.camera.position.y + 240 - 64, 64,
						64);

				int xPos = 1;
				// Slots are walked from 3 down to 0, and xPos counts only filled slots, so the
				// icons pack leftward from the top-right corner with no gaps. For example, with
				// slots 0 and 2 filled, slot 2 sits at x+400−64 and slot 0 at x+400−128. touchUp
				// builds its hit boxes with the same loop.
				for (int i = 3; i >= 0; i--) {
					Skill skill = Game.currentHero.skills[i];
					if (skill != null) {
						// The selected background goes under the icon and the selected frame over
						// it, and the frame appears only for skills that need a target.
						if (targetSkill != null && targetSkill.equals(skill)) {
							batch.draw(Assets.get("skillSelectedBg"), Game.camera.position.x + 400 - (xPos * 64),
									Game.camera.position.y + 240 - 64, 64, 64);
						}

						batch.draw(Assets.get(skill.asset), Game.camera.position.x + 400 - (xPos * 64),
								Game.camera.position.y + 240 - 64, 64, 64);

						skill.drawCooldown(batch, xPos);

						if (targetSkill != null && targetSkill.equals(skill) && targetSkill.target) {
							batch.draw(Assets.get("skillSelected"), Game.camera.position.x + 400 - (xPos * 64),
									Game.camera.position.y + 240 - 64, 64, 64);
						}
						xPos += 1;
					}
				}

				// The gun slot sits at x+400−192 on the bottom row, with food at −128 and end turn
				// at −64, matching touchUp's shoot, food and end-turn rectangles.
				if (targetSkill != null && targetSkill.equals(Game.currentHero.gunSkill)) {
					batch.draw(Assets.get("skillSelectedBg"), Game.camera.position.x + 400 - 192,
							Game.camera.position.y - 240, 64, 64);
				}

				// Asset name used when the hero has no gun, so the slot is never empty.
				String gunAsset = "flintlockPistol";
				Gun gun = Game.currentHero.gun;
				if (gun != null) {
					gunAsset = gun.asset;
				}

				batch.draw(Assets.get(gunAsset), Game.camera.position.x + 400 - 192, Game.camera.position.y - 240, 64,
						64);

				if (targetSkill != null && targetSkill.equals(Game.currentHero.gunSkill)) {
					batch.draw(Assets.get("skillSelected"), Game.camera.position.x + 400 - 192,
							Game.camera.position.y - 240, 64, 64);
				}

				// Bullets and provisions are read from the first hero in Game.heroes. The gun slot
				// is dimmed when the current hero has no gun or that shared count is 0, which is
				// the same condition that makes touchUp ignore a shoot tap.
				if (Game.currentHero.gun == null || Game.heroes.get(0).bullets == 0) {
					batch.draw(Assets.get("skillSelectedBg"), Game.camera.position.x + 400 - 192,
							Game.camera.position.y - 240, 64, 64);
				}

				batch.draw(Assets.get("food"), Game.camera.position.x + 400 - 128, Game.camera.position.y - 240, 64, 64);
				if (Game.heroes.get(0).provisions == 0) {
					batch.draw(Assets.get("skillSelectedBg"), Game.camera.position.x + 400 - 128,
							Game.camera.position.y - 240, 64, 64);
				}

				batch.draw(Assets.get("endTurn"), Game.camera.position.x + 400 - 64, Game.camera.position.y - 240, 64,
						64);

				// The font shader is needed only for distance-field text and is removed
				// afterwards, so sprites drawn later use the default shader.
				batch.setShader(Shaders.getFontShader());
				
				BitmapFont font = Assets.getFont("floatingDistanceFont");
				font.setColor(Color.WHITE);
				font.setScale(0.55f);
				// Counts are drawn 146 and 82 pixels left of the right edge, 22 above the bottom,
				// which places them inside the gun and food icons.
				font.draw(batch, String.valueOf(Game.heroes.get(0).bullets), Game.camera.position.x + 400 - 146,
						Game.camera.position.y - 240 + 22);
				font.draw(batch, String.valueOf(Game.heroes.get(0).provisions), Game.camera.position.x + 400 - 82,
						Game.camera.position.y - 240 + 22);
			
				batch.setShader(null);
			}
		}
	}

	/**
	 * Render the floating combat text.
	 */
	public void renderFloatingCombatText() {
		List<String> floatingCombatText = GameStage.floatingCombatText;
		List<Vector2> floatingCombatTextPos = GameStage.floatingCombatTextPos;

		if (floatingCombatText != null && floatingCombatTextPos != null) {
			batch.setShader(Shaders.getFontShader());

			BitmapFont font = Assets.getFont("floatingDistanceFont");
			font.setScale(0.6f);
			// Colour is reset to red for every entry, so plain damage numbers are red unless one
			// of the branches below changes it.
			for (int i = 0; i < floatingCombatText.size(); i++) {
				font.setColor(Color.RED);
				String text = floatingCombatText.get(i);

				// Status, skill-name and insanity words are drawn white at the smaller 0.45 scale.
				if ("Miss".equals(text) || "Dodge".equals(text) || "Avoided".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if ("Waiting".equals(text) || "Fleeing".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if ("Calling for help!".equals(text) || "Mindblast".equals(text)
						|| "Consume Flesh!".equals(text) || "Terrify".equals(text) || "Cleave".equals(text)
						|| "Devour".equals(text) || "Swarm".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if ("Resisted".equals(text) || "Diseased".equals(text) || "Disoriented".equals(text)
						|| "Food Stolen".equals(text) || "Soothed".equals(text) || "Charmed".equals(text)
						|| "Poisoned".equals(text) || "Enraged".equals(text) || "Terrified".equals(text)
						|| "Cured".equals(text) || "Stunned".equals(text) || "Cocooned".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if ("Goodbye cruel world".equals(text) || "Bugs beneath the skin".equals(text)
						|| "Compulsive overeating".equals(text) || "Dementia".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if ("Haste".equals(text) || "Defensive Stance".equals(text) || "Sage Mode".equals(text)
						|| "Pathfinding".equals(text) || "Poison Weapon".equals(text)) {
					font.setScale(0.45f);
					font.setColor(Color.WHITE);
				} else if (text.contains("S")) {
					font.setColor(Color.BLUE);
					text = text.replace("S", "");
				}

				// Each entry is drawn at its matching position in floatingCombatTextPos, raised by
				// 2 pixels.
				font.draw(batch, text, floatingCombatTextPos.get(i).x, floatingCombatTextPos.get(i).y + 2);
			}

			batch.setShader(null);
		}
	}

	/**
	 * Render the leveling menu.
	 */
	public void renderLevelUp() {
		if (displayingLevelUp) {
			Hero levelUpHero;
			// When a minion is current, the panel shows the hero one index before it in
			// Game.heroes, the same rule killEnemy uses to choose who gains XP.
			if (!Game.currentHero.isMinion) {
				levelUpHero = Game.currentHero;
			} else {
				levelUpHero = Game.heroes.get((Game.heroes.indexOf(Game.currentHero, false) - 1));
			}

			// The 270 by 230 panel spans camera.x−135 to camera.x+135 and camera.y−100 to
			// camera.y+130. Every row below is offset from this corner.
			float xOffset = Game.camera.position.x - 135;
			float yOffset = Game.camera.position.y - 100;
			batch.draw(Assets.get("levelUpScreen"), xOffset, yOffset, 270, 230);

			// The underline under the title is drawn for every panel except a confirmation.
			if (!levelUpResult.confirmation) {
				batch.draw(Assets.get("underline"), xOffset + 5, yOffset + 173, 256, 6);
			}

			batch.setShader(Shaders.getFontShader());

			BitmapFont titleFont = Assets.getFont("distanceFont");
			titleFont.setColor(Color.BLACK);
			titleFont.setScale(0.6f);

			// The new-ally panel has only a title and a message, so it resets the shader and
			// returns before any stat rows are drawn.
			if (levelUpResult.newAlly) {
				titleFont.draw(batch, "N E W   A L L Y !", 20 + xOffset, 203 + yOffset);
				titleFont.drawWrapped(batch, "You have rescued a fellow hero. In return, they wish to join your cause.",
						xOffset + 20, yOffset + 163, 210);
				batch.setShader(null);
				return;
			}

			if (levelUpResult.levelUp) {
				titleFont.draw(batch, "L E V E L   U P !", 20 + xOffset, 203 + yOffset);

				if (displayingLevelUpLevel) {
					titleFont.draw(batch, "Lv  " + levelUpHero.level, 190 + xOffset, 203 + yOffset);
				}
			} else if (levelUpResult.confirmation) {
				// Confirmation panels show the wrapped question. Yes/No labels and icons appear
				// only while yesNo is null; once the player answers, the same panel shows just the
				// new text, such as "Saving...".
				titleFont.drawWrapped(batch, levelUpResult.confirmationText, xOffset + 20, yOffset + 203, 210);

				if (levelUpResult.yesNo == null) {
					titleFont.draw(batch, "Yes", 20 + xOffset + 64, 60 + yOffset);
					titleFont.draw(batch, "No", 270 + xOffset - 64, 60 + yOffset);
				}

				// The shader is reset before the Yes/No sprites are drawn, because they are plain
				// images.
				batch.setShader(null);
				
				if (levelUpResult.yesNo == null) {
					batch.draw(Assets.get("yes"), xOffset + 20, yOffset + 20, 64, 64);
					batch.draw(Assets.get("no"), 270 + xOffset - 64 - 64, yOffset + 20, 64, 64);
				}
				return;
			} else {
				// Neither a level-up nor a confirmation: the result of a drink, whose stat changes
				// are listed under this title.
				titleFont.draw(batch, "B o t t o m s   U p !", 20 + xOffset, 203 + yOffset);
			}

			// Stat rows sit at y offsets 163, 133, 103, 73 and 43, with the value at x+140 and the
			// change at x+190.
			titleFont.draw(batch, "Strength", 20 + xOffset, 163 + yOffset);
			titleFont.draw(batch, "Dexterity", 20 + xOffset, 133 + yOffset);
			titleFont.draw(batch, "Intelligence", 20 + xOffset, 103 + yOffset);
			titleFont.draw(batch, "Constitution", 20 + xOffset, 73 + yOffset);
			titleFont.draw(batch, "Luck", 20 + xOffset, 43 + yOffset);

			// Until the row's flag is set, the old value (current minus change) is shown; after
			// that, the current value and the signed change. For example, strength 12 with change
			// 2 shows "10", then "12  + 2". A change of −1 shows "- 1", and a change of 0 shows "-
			// 0", since only values above zero get "+".
			if (displayingStrengthLevelUp) {
				titleFont.draw(batch, "" + levelUpHero.strength, 140 + xOffset, 163 + yOffset);
				if (levelUpResult.strength > 0) {
					titleFont.draw(batch, "+ " + levelUpResult.strength, 190 + xOffset, 163 + yOffset);
				} else {
					titleFont.draw(batch, "- " + levelUpResult.strength * -1, 190 + xOffset, 163 + yOffset);
				}
			} else {
				titleFont.draw(batch, "" + (levelUpHero.strength - levelUpResult.strength), 140 + xOffset, 163 + yOffset);
			}

			if (displayingDexterityLevelUp) {
				titleFont.draw(batch, "" + levelUpHero.dexterity, 140 + xOffset, 133 + yOffset);
				if (levelUpResult.dexterity > 0) {
					titleFont.draw(batch, "+ " + levelUpResult.dexterity, 190 + xOffset, 133 + yOffset);
				} else {
					titleFont.draw(batch, "- " + levelUpResult.dexterity * -1, 190 + xOffset, 133 + yOffset);
				}
			} else {
				titleFont.draw(batch, "" + (levelUpHero.dexterity - levelUpResult.dexterity), 140 + xOffset, 133 + yOffset);
			}

			if (displayingIntelligenceLevelUp) {
				titleFont.draw(batch, "" + levelUpHero.intelligence, 140 + xOffset, 103 + yOffset);
				if (levelUpResult.intelligence > 0) {
					titleFont.draw(batch, "+ " + levelUpResult.intelligence, 190 + xOffset, 103 + yOffset);
				} else {
					titleFont.draw(batch, "- " + levelUpResult.intelligence * -1, 190 + xOffset, 103 + yOffset);
				}
			} else {
				titleFont.draw(batch, "" + (levelUpHero.intelligence - levelUpResult.intelligence), 140 + xOffset,
						103 + yOffset);
			}

			if (displayingConstitutionLevelUp) {
				titleFont.draw(batch, "" + levelUpHero.constitution, 140 + xOffset, 73 + yOffset);
				if (levelUpResult.constitution > 0) {
					titleFont.draw(batch, "+ " + levelUpResult.constitution, 190 + xOffset, 73 + yOffset);
				} else {
					titleFont.draw(batch, "- " + levelUpResult.constitution * -1, 190 + xOffset, 73 + yOffset);
				}
			} else {
				titleFont.draw(batch, "" + (levelUpHero.constitution - levelUpResult.constitution), 140 + xOffset,
						73 + yOffset);
			}

			if (displayingLuckLevelUp) {
				titleFont.draw(batch, "" + levelUpHero.luck, 140 + xOffset, 43 + yOffset);
				if (levelUpResult.luck > 0) {
					titleFont.draw(batch, "+ " + levelUpResult.luck, 190 + xOffset, 43 + yOffset);
				} else {
					titleFont.draw(batch, "- " + levelUpResult.luck * -1, 190 + xOffset, 43 + yOffset);
				}
			} else {
				titleFont.draw(batch, "" + (levelUpHero.luck - levelUpResult.luck), 140 + xOffset, 43 + yOffset);
			}

			batch.setShader(null);
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// Keys are honoured only when the hero may act: heroes' turn, no enemy or hero moving, and
		// no text or panel showing.
		if (heroTurn && !enemyMoving && !Game.currentHero.moving && !displayingText && !displayingLevelUp) {
			// Back, Menu and Escape all open the same save-and-quit confirmation through the
			// level-up panel.
			if (keycode == Keys.BACK || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
				// If displaying level up stats, pressing these buttons should not have an effect.
				if (!displayingLevelUp) {
					displayingLevelUp = true;

					// levelUp false and confirmation true make renderLevelUp draw the question
					// with Yes/No buttons, and make touchUp route taps to those buttons.
					LevelUpResult msg = new LevelUpResult();
					msg.levelUp = false;
					msg.confirmation = true;
					msg.confirmationText = "Save and return to main menu?";
					levelUpResult = msg;

					// The panel action runs on the current hero. Once it reports done, the yesNo
					// answer that touchUp stored is read here.
					Action levelUp = new DisplayLevelUp() {
						@Override
						public boolean act(float delta) {
							boolean finished = false;
							doAct(delta);
							if (isDone()) {
								boolean yesNo = levelUpResult.yesNo;
								
								// On yes, a second panel showing "Saving..." is queued through
								// Gdx.app.postRunnable, so it starts on the render thread on a
								// later frame, outside this act call. Its completion clears the
								// panel and calls Game.returnToMainMenu.
								if (yesNo) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											LevelUpResult msg = new LevelUpResult();
											msg.levelUp = false;
											msg.confirmation = true;
											msg.confirmationText = "Saving...";
											msg.yesNo = yesNo;
											levelUpResult = msg;

											Action levelUp = new DisplayLevelUp() {
												@Override
												public boolean act(float delta) {
													boolean finished = false;
													doAct(delta);
													if (isDone()) {
														displayingLevelUp = false;
														levelUpResult = null;
														Game.returnToMainMenu();
														finished = true;
													}
													return finished;
												}
											};
											Game.currentHero.addAction(levelUp);
										}
									});
								} else {
									// On no, the panel simply closes and play continues where it
									// stopped.
									displayingLevelUp = false;
									levelUpResult = null;
								}
								finished = true;
							}
							return finished;
						}
					};
					Game.currentHero.addAction(levelUp);
				}
			}
		}
		// Returns false whatever happened, so the key is never reported as handled.
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Stores the press in screen coordinates for dragDetect and drag; nothing is selected
		// until the release.
		touchDown = new Vector2(x, y);
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// The press is cleared first so draw stops polling for a drag, whatever branch the release
		// takes below.
		touchDown = null;
		// A release that ends a drag only ends the drag and never counts as a tap.
		if (dragging) {
			dragging = false;
		} else if (displayingLevelUp && levelUpResult.confirmation && levelUpResult.yesNo == null) {
			// While the confirmation awaits an answer, only two boxes respond, in stage
			// coordinates: Yes spans camera.x−110 to −10 and No spans camera.x+12 to +112, both
			// from camera.y−75 to −25. Yes also swaps the text to "Saving...".
			Vector2 touch = screenToStageCoordinates(new Vector2(x, y));

			/* Check yes button location */
			Rectangle rect = new Rectangle(Game.camera.position.x - 110, Game.camera.position.y - 75,
					100, 50);
			if (rect.contains(touch.x, touch.y)) {
				levelUpResult.yesNo = true;
				levelUpResult.confirmationText = "Saving...";
				return false;
			} else {
				/* Check no button location */
				Rectangle noRect = new Rectangle(Game.camera.position.x + 12, Game.camera.position.y - 75,
						100, 50);
				if (noRect.contains(touch.x, touch.y)) {
					levelUpResult.yesNo = false;
					return false;
				}
			}
		} else if (heroTurn && !enemyMoving && !Game.currentHero.moving && !displayingText && !displayingLevelUp) {
			// From here the tap is hero input. It is converted to stage coordinates so it can be
			// compared with actor positions and with the camera-relative HUD rectangles.
			Vector2 touch = screenToStageCoordinates(new Vector2(x, y));

			/* Select or unselect Game.currentHero */
			Rectangle heroRect = new Rectangle(Game.currentHero.getX(), Game.currentHero.getY(),
					Constants.TILE_SIZE, Constants.TILE_SIZE);
			// A tap on the hero toggles the movement and attack overlay. A tap anywhere else first
			// clears the overlay, then goes on to the checks below.
			if (heroRect.contains(touch.x, touch.y)) {
				selection = null; // Clear out any other selections.
				if (Game.currentHero.pathMap.size > 0 || Game.currentHero.attackMap.size > 0) {
					clearPathAndAttackMaps();
				} else {
					createPathAndAttackMaps();
				}
				return false;
			} else if (Game.currentHero.pathMap.size > 0 || Game.currentHero.attackMap.size > 0) {
				clearPathAndAttackMaps();
			}

			/* Shoot */
			Rectangle shootRect = new Rectangle(Game.camera.position.x + 400 - 192, Game.camera.position.y - 240, 64, 64);
			// A tap on the gun slot is always consumed. It acts only when the hero has not acted,
			// holds a gun and the shared bullet count is non-zero.
			if (shootRect.contains(touch.x, touch.y)) {
				if (!Game.currentHero.acted && Game.currentHero.gun != null && Game.heroes.get(0).bullets != 0) {
					// Tapping the gun while already aiming with it cancels aiming and restores the
					// inBattle and partyLeader flags that useSkill cleared.
					if (targeting && targetSkill.equals(Game.currentHero.gunSkill)) {
						targeting = false;
						targetSkill = null;
						Game.currentHero.targeting = false;
						Game.currentHero.inBattle = Engine.isEnemyNearby(map, Game.currentHero, true, true);

						if (trackPartyLeader && Game.currentHero.inControl) {
							Game.currentHero.partyLeader = true;
						}
					} else {
						selection = null; // Clear out any other selections.
						useSkill(Game.currentHero.gunSkill);
					}
				}
				return false;
			}

			/* Eat */
			Rectangle foodRect = new Rectangle(Game.camera.position.x + 400 - 128, Game.camera.position.y - 240,
					64, 64);
			// The food slot applies eatSkill at once, but only when the hero has not acted and the
			// shared provisions count is non-zero; the tap is consumed either way.
			if (foodRect.contains(touch.x, touch.y)) {
				if (!Game.currentHero.acted && Game.heroes.get(0).provisions != 0) {
					selection = null; // Clear out any other selections.
					useSkill(Game.currentHero.eatSkill);
				}
				return false;
			}

			// Hit boxes are built with the same right-to-left packing renderUI uses to draw, so
			// box n lines up with the nth filled slot counted from the right.
			int xPos = 1;
			/* Select or unselect Hero skill */
			for (int i = 3; i >= 0; i--) {
				if (Game.currentHero.skills[i] != null) {
					Rectangle skillRect = new Rectangle(Game.camera.position.x + 400 - (xPos * 64),
							Game.camera.position.y + 240 - 64, 64, 64);
					if (skillRect.contains(touch.x, touch.y)) {
						// A tap on a skill icon is consumed even when the hero has acted or the
						// skill is cooling down. Tapping the skill already being aimed cancels it
						// instead of using it again.
						if (!Game.currentHero.acted && !Game.currentHero.skills[i].isOnCooldown()) {
							if (targeting && targetSkill != null && targetSkill.equals(Game.currentHero.skills[i])) {
								targeting = false;
								targetSkill = null;
								Game.currentHero.targeting = false;
								Game.currentHero.inBattle = Engine.isEnemyNearby(map, Game.currentHero, true, true);

								if (trackPartyLeader && Game.currentHero.inControl) {
									Game.currentHero.partyLeader = true;
								}
								return false;
							} else {
								selection = null;
								useSkill(Game.currentHero.skills[i]);
							}
						}
						return false;
					}
					xPos++;
				}
			}

			/* Character screen, map screen and end turn buttons */
			if (!targeting) {
				// The character and map buttons are each widened to 76 pixels by the forgiveness
				// margin. The character box spans camera.x−400 to −324 and the map box
				// camera.x−324 to −248, so they touch without overlapping.
				int forgiveness = 12;
				Rectangle characterScreenRect = new Rectangle((Game.camera.position.x - 400),
						Game.camera.position.y + 240 - 64, 64 + forgiveness, 64);

				if (characterScreenRect.contains(touch.x, touch.y)) {
					Game.switchStage(Game.CHARACTER_SCREEN_STAGE);
					return false;
				} else {
					Rectangle mapScreenRect = new Rectangle(
							(Game.camera.position.x - 400 + 64 + forgiveness),
							Game.camera.position.y + 240 - 64, 64 + forgiveness, 64);
					if (mapScreenRect.contains(touch.x, touch.y)) {
						Game.switchStage(Game.MAP_SCREEN_STAGE);
						return false;
					} else {
						Rectangle endTurnRect = new Rectangle(Game.camera.position.x + 400 - 64,
								Game.camera.position.y - 240, 64, 64);
						if (endTurnRect.contains(touch.x, touch.y)) {
							// If the hero has not acted, endHeroTurn runs the full turn-end
							// sequence (item kick, poison, procs, sanity) and marks the hero as
							// acted. If the hero has already acted, control just passes to the
							// next hero who has not.
							if (!Game.currentHero.acted) {
								endHeroTurn(false);
							} else {
								advanceControl();
							}
							return false;
						}
					}
				}
			}

			/* Examining an enemy or fellow hero */
			Vector2 tile = Engine.convertVectorToTile(touch, map.getLevel().getTileHeight(), false);
			// The tapped tile decides everything below: a cocooned hero to free, another hero to
			// switch to, an enemy to fight, or an empty tile to walk to.
			Unit heroOnTile = Engine.getHeroOnTile(map, tile);
			// Tapping a cocooned hero frees them: at once if adjacent, or after walking into melee
			// range if that path fits within the move allowance. Otherwise the cocooned hero is
			// only highlighted.
			if (!Game.currentHero.acted && heroOnTile != null && heroOnTile.cocooned) {
				selection = null; // Clear out any other selections.
				if (Engine.unitsAreAdjacent(map, Game.currentHero, heroOnTile)) {
					loveTap(Game.currentHero, heroOnTile);
				} else {
					path = Engine.findShortestPathToMeleeRange(map, Game.currentHero, heroOnTile, false);
					if (!path.isEmpty() && path.size() <= Game.currentHero.move) {
						Action move = new Move(map, Game.currentHero, path, false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									loveTap(Game.currentHero, heroOnTile);
									finished = true;
								}
								return finished;
							}
						};

						Game.currentHero.addAction(move);
					} else {
						selection = new Vector2(heroOnTile.getX(), heroOnTile.getY());
					}
				}
				return false;
			}

			/* Control another fellow hero */
			if (heroOnTile != null && !heroOnTile.isMinion) {
				// Switching to another non-minion hero works even after the current hero has
				// acted. Control flags move at once, but Game.currentHero changes only when the
				// camera pan finishes.
				Game.currentHero.inControl = false;
				Game.currentHero.partyLeader = false;
				Game.currentHero.inBattle = false;

				Hero hero = (Hero) heroOnTile;
				hero.inControl = true;
				if (trackPartyLeader) {
					hero.partyLeader = true;
				}
				hero.inBattle = Engine.isEnemyNearby(map, hero, true, true);

				// Input is blocked during the pan; the MoveCamera completion clears the flag and
				// makes the tapped hero current.
				displayingText = true;

				Action moveCamera = new MoveCamera(
						Engine.getCameraPosition(Game.camera, map.getLevel(), hero,
								true)) {
					@Override
					public boolean act(float delta) {
						boolean finished = false;
						doAct(delta);
						if (isDone()) {
							displayingText = false;
							Game.currentHero = hero;
							finished = true;
						}
						return finished;
					}
				};
				hero.addAction(moveCamera);
				return false;
			}

			/* Going for battle configurations below */
			if (Game.currentHero.acted) { // Do not allow further actions from this point onward.
				return false;
			}

			Unit enemyOnTile;
			if (heroOnTile != null && (heroOnTile.enraged || heroOnTile.isMinion)) {
				enemyOnTile = heroOnTile; // Enraged heroes and minions can be targeted as enemies.
			} else {
				enemyOnTile = Engine.getEnemyOnTile(map, tile);
			}

			/* If targeting, move into position and use targeting skill */
			if (targeting && enemyOnTile != null) {
				// Aiming at an enemy: when adjacent, a melee skill lunges at the skill's movement
				// speed and a ranged skill fires where it stands. A tap on a tile with no enemy
				// while aiming falls through every branch and does nothing.
				if (Engine.unitsAreAdjacent(map, Game.currentHero, enemyOnTile)) {
					Game.currentHero.targeting = false;

					if (!targetSkill.ranged) {
						globalMoveSpeed = ((TargetAction) targetSkill.action).getMoveSpeedMultiplier() * Constants.MOVE_SPEED;
						meleeSkill(targetSkill, Game.currentHero, enemyOnTile);
					} else {
						performSkillOnTarget(targetSkill, Game.currentHero, enemyOnTile);
					}
				} else if (targetSkill.ranged) { // Only ranged skills can hit distant enemies.
					// A ranged skill at a distant enemy gets a path to a firing point. A path
					// longer than the move allowance ignores the tap and keeps aiming; a non-empty
					// path within range walks then fires; a null path fires in place; an empty,
					// non-null path does nothing.
					path = Engine.findPathToRangedPoint(map, Game.currentHero, enemyOnTile);

					if (path != null && path.size() > Game.currentHero.move) {
						return false;
					} else if (path != null && !path.isEmpty()) {
						Game.currentHero.targeting = false;

						Action move = new Move(map, Game.currentHero, path, false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									performSkillOnTarget(targetSkill, Game.currentHero, enemyOnTile);
									finished = true;
								}
								return finished;
							}
						};

						Game.currentHero.addAction(move);
					} else if (path == null) {
						performSkillOnTarget(targetSkill, Game.currentHero, enemyOnTile); // Fire from where we're at.
					}
				} else {
					// A melee skill at a distant enemy walks only if the skill's own action
					// accepts the path to melee range; otherwise the tap is ignored and aiming
					// continues.
					path = Engine.findShortestPathToMeleeRange(map, Game.currentHero, enemyOnTile, false);
					if (((TargetAction) targetSkill.action).validatePath(path, Game.currentHero, enemyOnTile)) {
						globalMoveSpeed = ((TargetAction) targetSkill.action).getMoveSpeedMultiplier() * Constants.MOVE_SPEED;
						Game.currentHero.targeting = false;

						Action move = new Move(map, Game.currentHero, path, false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									meleeSkill(targetSkill, Game.currentHero, enemyOnTile);
									finished = true;
								}
								return finished;
							}
						};

						Game.currentHero.addAction(move);
					}
				}
				return false;
			} else if (!targeting && enemyOnTile != null) {
				/* Attack an adjacent enemy or find path to one. */
				selection = null; // Clear out any other selections.
				// A plain tap on an enemy attacks at once if adjacent, or walks into melee range
				// first when that path fits within the move allowance. Otherwise the enemy's
				// square is shown as the out-of-reach selection.
				if (Engine.unitsAreAdjacent(map, Game.currentHero, enemyOnTile)) {
					attack(Game.currentHero, enemyOnTile);
				} else {
					path = Engine.findShortestPathToMeleeRange(map, Game.currentHero, enemyOnTile, false);
					if (!path.isEmpty() && path.size() <= Game.currentHero.move) {
						Action move = new Move(map, Game.currentHero, path, false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									attack(Game.currentHero, enemyOnTile);
									finished = true;
								}
								return finished;
							}
						};

						Game.currentHero.addAction(move);
					} else {
						selection = new Vector2(enemyOnTile.getX(), enemyOnTile.getY());
					}
				}
				return false;
			} else if (!targeting) {
				/* Derive path or unavailable space. */
				path = Engine.findPath(map,
						Engine.convertVectorToTile(new Vector2(Game.currentHero.getX(),
								Game.currentHero.getY()), map.getLevel().getTileHeight(), true),
						tile, false, true);
				// The selection marks the last tile of the path, that is, where the hero is
				// heading.
				if (!path.isEmpty()) {
					selection = path.get(path.size() - 1);

					// A destination too far for one turn is kept as distantMove when no enemy is
					// nearby, and the path is cut to the move allowance; doDistantMove walks the
					// rest on later turns. For example, with move 4 and a 10-step path, the hero
					// walks 4 steps now.
					if (path.size() > Game.currentHero.move
							&& !Engine.isEnemyNearby(map, Game.currentHero, true, true)) {
						Game.currentHero.distantMove = new Vector2(tile.x, tile.y);
						path = Engine.truncatePath(path, Game.currentHero.move);
					}

					// A long path with an enemy nearby gets no distantMove and no Move, so only
					// the selection marker, drawn invalid by renderUI, shows the result.
					if (path.size() <= Game.currentHero.move || Game.currentHero.distantMove != null) {
						Action move = new Move(map, Game.currentHero, path, false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									boolean trap = false;
									// Loot and traps are checked only at the final destination,
									// not at each stop of a distant move. When a trap springs,
									// springTrap takes over the turn and endHeroMovement is
									// skipped.
									if (Game.currentHero.distantMove == null) {
										trap = loot(tile);
									}

									if (!trap) {
										endHeroMovement(trap);
									}
									finished = true;
								}
								return finished;
							}
						};

						Game.currentHero.addAction(move);
					}
				} else if (!map.isTileBlocked(tile, false)) {
					selection = Engine.convertTileToVector2(map.getLevel(), (int) tile.x, (int) tile.y);
				} else {
					selection = null; // Clear out any other selections.
				}
			}
		}
		return false;
	}

	/**
	 * Surface pathing and attack areas visually for the hero.
	 */
	private void createPathAndAttackMaps() {
		// Overlays are built only for a hero who has not acted, so a hero who has acted gets none
		// and the next tap on them has nothing to toggle off.
		if (!Game.currentHero.acted) {
			Vector2 unitTile = Engine.convertVectorToTile(
					new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
					map.getLevel().getTileHeight(), true);
			// The hero's own tile is always added, so pathMap is non-empty after this call and the
			// next tap on the hero clears the overlay.
			Game.currentHero.pathMap.add(unitTile);
			// One distance map from the hero's tile is computed once and passed to every path
			// query in the scan, instead of searching from scratch for each tile.
			int[][] dMap = Engine.getDijkstraMap(map, new Vector2(unitTile.x, unitTile.y), null, false);
			/* Scan the tiles up to one step beyond the hero's movement range. */
			for (int y = (int) unitTile.y - (Game.currentHero.move + 1); y <= (int) unitTile.y
					+ Game.currentHero.move + 1; y++) {
				// The scan covers a square of move+1 tiles in every direction; with move 3 that is
				// 9 by 9 tiles, each checked against the map's row and column limits.
				if (y >= 0 && y < map.getLevel().getTileHeight()) {
					for (int x = (int) unitTile.x - (Game.currentHero.move + 1); x <= (int) unitTile.x
							+ Game.currentHero.move + 1; x++) {
						if (x >= 0 && x < map.getLevel().getTileWidth()) {
							Vector2 tile = new Vector2(x, y);

							Unit unitOnTile = Engine.getEnemyOnTile(map, tile);
							/* Mark enemies that can be reached and attacked this turn. */
							if (unitOnTile != null && Engine.inAttackRange(map, Game.currentHero,
									unitOnTile, Engine.findShortestPathToAttackRange(map, Game.currentHero,
											unitOnTile, false, dMap, false))) {
								// An enemy that can be reached and attacked this turn is marked in
								// the attack colour.
								Game.currentHero.attackMap.add(tile);
							} else {
								// Open tiles within the move allowance go to pathMap. Tiles
								// exactly one step further go to attackMap, drawing a ring just
								// outside movement range. Blocked tiles without an attackable
								// enemy stay unmarked.
								if (!map.isTileBlocked(tile, false)) {
									path = Engine.findPath(map, unitTile, tile, dMap, false, true);
									if (!path.isEmpty() && path.size() <= Game.currentHero.move) {
										Game.currentHero.pathMap.add(tile);
									} else if (!path.isEmpty() && path.size() <= Game.currentHero.move + 1) {
										Game.currentHero.attackMap.add(tile);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clear out the path and attack maps for the hero.
	 */
	private void clearPathAndAttackMaps() {
		// Both lists must be empty for the next tap on the hero to rebuild the overlay, since
		// touchUp toggles on their sizes.
		Game.currentHero.pathMap.clear();
		Game.currentHero.attackMap.clear();
	}

	/**
	 * Lunge toward an adjacent defender and perform a melee skill on it.
	 * 
	 * @param skill         to use
	 * @param attacker      Unit using skill
	 * @param defender      enemy target
	 */
	private void meleeSkill(Skill skill, Unit attacker, Unit defender) {
		Vector2 atkPoint;
		Vector2 startLoc = new Vector2(attacker.getX(), attacker.getY());
		// The lunge point is 32 pixels from the attacker toward the defender. Same-row units lunge
		// sideways; any other pair lunges vertically. For example, an attacker at (64,96) and a
		// defender at (96,96) give (96,96).
		if (attacker.getY() == defender.getY()) {
			if (attacker.getX() < defender.getX()) {
				atkPoint = new Vector2((attacker.getX() + 32), attacker.getY());
			} else {
				atkPoint = new Vector2((attacker.getX() - 32), attacker.getY());
			}
		} else {
			if (attacker.getY() < defender.getY()) {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() + 32));
			} else {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() - 32));
			}
		}

		List<Vector2> atkPath = new ArrayList<>();
		atkPath.add(atkPoint);

		// When the lunge finishes, the skill runs with startLoc, so endAttack can walk the
		// attacker back. The move speed is then restored for later movement.
		Action move = new Move(map, attacker, atkPath, true) {
			@Override
			public boolean act(float delta) {
				boolean finished = false;
				doAct(delta);
				if (isDone()) {
					performSkillOnTarget(skill, attacker, defender, startLoc);
					globalMoveSpeed = Constants.MOVE_SPEED;
					finished = true;
				}
				return finished;
			}
		};

		attacker.addAction(move);
	}

	/**
	 * Move an attacker toward an adjacent enemy to perform an attack and display the results.
	 * @param attacker
	 * @param defender
	 */
	private void attack(Unit attacker, Unit defender) {
		Vector2 atkPoint;
		Vector2 startLoc = new Vector2(attacker.getX(), attacker.getY());

		int offset;
		// The lunge is 32 pixels when neither unit has size 1, and 12 pixels otherwise; for
		// example, a size-1 hero against a size-2 enemy lunges 12.
		if (attacker.size != 1 && defender.size != 1) {
			offset = 32;
		} else {
			offset = 12;
		}

		if (attacker.getY() == defender.getY()) {
			if (attacker.getX() < defender.getX()) {
				atkPoint = new Vector2((attacker.getX() + offset), attacker.getY());
			} else {
				atkPoint = new Vector2((attacker.getX() - offset), attacker.getY());
			}
		} else {
			if (attacker.getY() < defender.getY()) {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() + offset));
			} else {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() - offset));
			}
		}

		List<Vector2> atkPath = new ArrayList<>();
		atkPath.add(atkPoint);

		// Once the lunge ends, the blow is resolved and shown with reduceCooldowns true, so a
		// plain hit or critical can shorten cooldowns or break a cocoon.
		Action move = new Move(map, attacker, atkPath, true) {
			@Override
			public boolean act(float delta) {
				boolean finished = true;
				doAct(delta);
				if (isDone()) {
					displayAttackResults(attacker, defender, startLoc, true);
				} else {
					finished = false;
				}
				return finished;
			}
		};

		attacker.addAction(move);
	}

	/**
	 * Called to display the battle results between Unit attacker and Unit defender.
	 * 
	 * @param attacker
	 * @param defender
	 * @param startLoc attacker's original location
	 * @param reduceCooldowns whether cooldowns should be reduced due to this battle taking place
	 */
	private void displayAttackResults(Unit attacker, Unit defender, Vector2 startLoc, boolean reduceCooldowns) {
		// During a non-target melee AOE skill, each blow goes through the skill's TargetAction for
		// this one defender instead of Engine.attack. Its result is shown from the completion
		// listener, which is replaced on every call because the same action object is reused for
		// each defender.
		if (targetSkill != null && targetSkill.aoe && !targetSkill.target && !targetSkill.ranged) {
			TargetAction targetAction = (TargetAction) targetSkill.action;
			targetAction.setActionTarget(defender);
			targetAction.setCompletionListener(new OnActionCompleted() {
				@Override
				public void completed() {
					displayAttackResults(targetAction.getBattleResult(), attacker, defender, startLoc, false);
				}
			});
			attacker.addAction(targetAction);			
		} else {
			// Every other blow is resolved by Engine.attack and shown straight away.
			BattleResult result = Engine.attack(attacker, defender);
			displayAttackResults(result, attacker, defender, startLoc, reduceCooldowns);
		}
	}
	
	/**
	 * Called to display the battle results between Unit attacker and Unit defender.
	 * 
	 * @param result result of the attack
	 * @param attacker attacking unit
	 * @param defender defender unit
	 * @param startLoc attacker's original location
	 * @param reduceCooldowns whether cooldowns should be reduced due to this battle taking place
	 */
	private void displayAttackResults(BattleResult result, Unit attacker, Unit defender, Vector2 startLoc, boolean reduceCooldowns) {
		// A non-null second result means a second weapon; after the first result is shown,
		// finishDisplayAttackResults feeds the second one back through this method with
		// reduceCooldowns false.
		boolean dualWield = result.getResult2() != null ? true : false;

		/* Eye candy critical */
		if (result.getResult() == Constants.CRITICAL || result.getResult() == Constants.MELEE_SKILL_CRITICAL || result.getResult() == Constants.CRITICAL_MISSED || result.getResult() == Constants.CRITICAL_DODGED) {
			// The "Critical" text floats 48 pixels left of the attacker, from 40 to 60 above it,
			// and the normal result follows only once that text finishes.
			int xOffset = -32 - 16;

			Action displayText = new DisplayFloatingCombatText("Critical",
					new Vector2(attacker.getX() + xOffset, attacker.getY() + 40),
					new Vector2(attacker.getX() + xOffset, attacker.getY() + 60)) {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						finishDisplayAttackResults(result, attacker, defender, startLoc, dualWield, reduceCooldowns);
						finished = true;
					}
					return finished;
				}
			};

			// Input stays blocked until the last text of the chain clears the flag.
			displayingText = true;
			attacker.addAction(displayText);
		} else {
			finishDisplayAttackResults(result, attacker, defender, startLoc, dualWield, reduceCooldowns);
		}
	}

	/**
	 * Called to display the battle results between Unit attacker and Unit defender.
	 * 
	 * @param results collection of battle results
	 * @param attacker unit attacking
	 * @param defenders units defending
	 */
	private void displayAttackResults(Array<BattleResult> results, Unit attacker, List<Unit> defenders) {
		// Results and defenders are paired by index, so both lists must have the same order and at
		// least one entry. Only the last text ends the attack, so the turn moves on once for the
		// whole group.
		displayingText = true;

		Action displayText;
		// Every result except the last gets a text that just plays and finishes. Resisted and
		// Terrified are offset 32 pixels; numbers are offset 44, with "+" added for positive
		// values.
		for (int i = 0; i < results.size - 1; i++) {
			String combatText;
			int xOffset;
			if (results.get(i).getProcResult() == Constants.RESISTED) {
				combatText = "Resisted";
				xOffset = 32;
			} else if (results.get(i).getProcResult() == Constants.TERRIFIED) {
				combatText = "Terrified";
				xOffset = 32;
			} else {
				combatText = String.valueOf(results.get(i).getDmg());
				if (results.get(i).getDmg() > 0) {
					combatText = "+" + combatText;
				}
				xOffset = 44;
			}

			displayText = new DisplayFloatingCombatText(combatText,
					new Vector2(xOffset + defenders.get(i).getX(), defenders.get(i).getY() + 40),
					new Vector2(xOffset + defenders.get(i).getX(), defenders.get(i).getY() + 60)) {
				@Override
				public boolean act(float delta) {
					doAct(delta);
					return isDone();
				}
			};
			defenders.get(i).addAction(displayText);
		}

		String combatText;
		int xOffset;
		if (results.get(results.size - 1).getProcResult() == Constants.RESISTED) {
			combatText = "Resisted";
			xOffset = 32;
		} else if (results.get(results.size - 1).getProcResult() == Constants.TERRIFIED) {
			combatText = "Terrified";
			xOffset = 32;
		} else {
			combatText = String.valueOf(results.get(results.size - 1).getDmg());
			if (results.get(results.size - 1).getDmg() > 0) {
				combatText = "+" + combatText;
			} else if (results.get(results.size - 1).getDmg() == 0) {
				combatText = "";
			}
			xOffset = 44;
		}
		int lastIndex = results.size - 1;

		displayText = new DisplayFloatingCombatText(combatText,
				new Vector2(xOffset + defenders.get(lastIndex).getX(), defenders.get(lastIndex).getY() + 40),
				new Vector2(xOffset + defenders.get(lastIndex).getX(), defenders.get(lastIndex).getY() + 60)) {
			@Override
			public boolean act(float delta) {
				boolean finished = false;
				doAct(delta);
				if (isDone()) {
					displayingText = false;
					// The last text clears the busy flag and hands all defenders to
					// endAttack(Unit, List), which removes the dead and ends the turn of whoever
					// acted.
					endAttack(attacker, defenders);
					finished = true;
				}
				return finished;
			}
		};
		defenders.get(lastIndex).addAction(displayText);
	}

	/**
	 * Finish displaying attack results - called if animation Action critical has completed.
	 * @param result
	 * @param attacker		Unit attacking
	 * @param defender		Unit defending
	 * @param startLoc		starting location of the attacking Unit
	 * @param dualWield		whether there are two weapons used
	 * @param reduceCooldowns whether cooldowns should be reduced due to this battle taking place
	 */
	private void finishDisplayAttackResults(BattleResult result, Unit attacker, Unit defender, Vector2 startLoc, boolean dualWield,
			boolean reduceCooldowns) {
		// A self-target result with no current skill, or a skill with a blank name, shows no text
		// and ends the attack with endTurn true.
		if (result.getResult() == Constants.SELF_TARGET_SKILL && (targetSkill == null || "".equals(targetSkill.toString()))) {
			displayingText = false;
			endAttack(attacker, defender, startLoc, true);
		} else if (result.getProcResult() == Constants.RESISTED || result.getProcResult() == Constants.DODGED_SKILL || result.getResult() == Constants.PROC_SKILL) { // Eye candy resist or avoided
			displayProcResult(result, attacker, defender, startLoc, false);
		} else {
			int xOffset = 32;
			int yOffset;
			// Size-1 defenders get 40 extra pixels, so their text rises from 80 to 100 above them,
			// while larger units' text rises from 40 to 60.
			if (defender.size == 1) {
				yOffset = 40;
			} else {
				yOffset = 0;
			}

			String combatText;
			// Self-targeted skills show the skill's name; misses and dodges, including their
			// critical forms, show a word; anything else shows the damage number with "+" when
			// positive.
			if (result.getResult() == Constants.SELF_TARGET_SKILL && targetSkill != null) {
				combatText = targetSkill.toString();
				xOffset = 44;
			} else if (result.getResult() == Constants.MISSED || result.getResult() == Constants.CRITICAL_MISSED) { // Miss
				combatText = "Miss";
			} else if (result.getResult() == Constants.DODGED || result.getResult() == Constants.CRITICAL_DODGED) { // Dodge
				combatText = "Dodge";
			} else {
				combatText = String.valueOf(result.getDmg());
				if (result.getDmg() > 0) {
					combatText = "+" + combatText;
				}
				xOffset = 44;

				// Only a plain hit (0) or a critical with reduceCooldowns set has a side effect. A
				// hero attacker shortens Game.currentHero's cooldowns. A hit on a cocooned hero
				// breaks the cocoon, unless the same hit applied it.
				if (reduceCooldowns && (result.getResult() == 0 || result.getResult() == Constants.CRITICAL)) {
					if (attacker instanceof Hero) {
						Game.currentHero.reduceCooldowns();
					} else if (defender instanceof Hero) {
						if (result.getProcResult() != Constants.COCOONED && defender.cocooned) {
							defender.cocooned = false;
						}
					}
				}
			}

			Action displayText = new DisplayFloatingCombatText(combatText,
					new Vector2(defender.getX() + xOffset, defender.getY() + 40 + yOffset),
					new Vector2(defender.getX() + xOffset, defender.getY() + 60 + yOffset)) {
				@Override
				public boolean act(float delta) {
					boolean finished = true;
					doAct(delta);
					if (isDone()) {
						globalTextSpeed = Constants.FLOATING_COMBAT_TEXT_SPEED;
						// After the text, a second weapon is shown first, then a proc, then a
						// targeted AOE skill spreading to other targets; otherwise the attack ends
						// with endTurn true.
						if (!dualWield) {
							// Proc.
							if (result.getProc() != null) {
								displayProcResult(result, attacker, defender, startLoc, false);
							} else if (targetSkill != null && targetSkill.aoe && targetSkill.target) {
								performSkillOnTargets(targetSkill, attacker);
								endAttack(attacker, defender, startLoc, targetSkill == null);
							} else {
								displayingText = false;
								endAttack(attacker, defender, startLoc, true);
							}
						} else {
							// The second weapon's result is shown with reduceCooldowns false, so
							// cooldowns are shortened at most once per attack.
							displayAttackResults(new BattleResult(result.getResult2().intValue(), result.getDmg2()), attacker, defender, startLoc, false);
						}
					} else {
						finished = false;
					}
					return finished;
				}
			};

			displayingText = true;
			defender.addAction(displayText);
		}
	}

	/**
	 * Display the outcome of a proc on a defending Unit. Only called if
	 * there is a result from the proc or avoiding the proc.
	 * 
	 * @param result proc to display
	 * @param attacker
	 * @param defender
	 * @param startLoc attacker's location
	 * @param insanity whether called from insanity vector
	 */
	private void displayProcResult(BattleResult result, Unit attacker, Unit defender, Vector2 startLoc, boolean insanity) {
		// Maps the proc result code to a word. Codes without a word leave the text empty, but the
		// text action still runs and continues the chain.
		String combatText = "";
		int xOffset = 32;

		// Both the resisted codes produce "Resisted".
		if (result.getProcResult() == Constants.RESISTED || result.getProcResult() == Constants.RESISTED_ON_ATTACK) {
			combatText = "Resisted";
		} else if (result.getProcResult() == Constants.RESISTED_ON_ATTACK || result.getProcResult() == Constants.DODGED_SKILL) {
			combatText = "Avoided";
		} else {
			if (result.getProcResult() == Constants.DISEASED) {
				combatText = "Diseased";
			} else if (result.getProcResult() == Constants.DISORIENTED) {
				combatText = "Disoriented";
			} else if (result.getProcResult() == Constants.STUNNED) {
				combatText = "Stunned";
			} else if (result.getProcResult() == Constants.SOOTHED) {
				combatText = "Soothed";
			} else if (result.getProcResult() == Constants.CHARMED) {
				combatText = "Charmed";
			} else if (result.getProcResult() == Constants.POISONED) {
				combatText = "Poisoned";
			} else if (result.getProcResult() == Constants.CURED) {
				combatText = "Cured";
			} else if (result.getProcResult() == Constants.ENRAGED) {
				combatText = "Enraged";
			} else if (result.getProcResult() == Constants.TERRIFIED) {
				combatText = "Terrified";
			} else if (result.getProcResult() == Constants.COCOONED) {
				combatText = "Cocooned";
			} else if (result.getProcResult() == Constants.FOOD_STOLEN) {
				combatText = "Food Stolen";
			} else if (result.getProcResult() == Constants.SANITY_LOSS) { // Sanity change, drawn in blue
				combatText = String.valueOf(result.getDmg());
				if (result.getDmg() > 0) {
					combatText = "+" + combatText;
				}
				combatText = "S" + combatText;
				xOffset = 44;
			}
		}

		Action displayText = new DisplayFloatingCombatText(combatText,
				new Vector2(defender.getX() + xOffset, defender.getY() + 40),
				new Vector2(defender.getX() + xOffset, defender.getY() + 60)) {
			@Override
			public boolean act(float delta) {
				boolean finished = true;
				doAct(delta);
				if (isDone()) {
					globalTextSpeed = Constants.FLOATING_COMBAT_TEXT_SPEED;
					displayingText = false;
					// With no attacker, the proc came from a trap, a drink or insanity. Insanity
					// results continue with doFinishEndHeroTurn, skipping the sanity check that
					// led here. The others call endHeroTurn(true), which skips the poison tick and
					// testProcs.
					if (attacker != null) {
						endAttack(attacker, defender, startLoc, true);
					} else {
						if (insanity) {
							doFinishEndHeroTurn(false);
						} else {
							endHeroTurn(true);
						}
					}
				} else {
					finished = false;
				}
				return finished;
			}
		};

		displayingText = true;
		defender.addAction(displayText);
	}

	/**
	 * Called to display love tap.
	 * 
	 * @param attacker
	 * @param defender
	 */
	private void loveTap(Unit attacker, Unit defender) {
		// Same 32-pixel lunge as meleeSkill. On arrival the defender's cocoon is removed, and
		// endAttack walks the attacker back and ends the turn.
		Vector2 atkPoint;
		Vector2 startLoc = new Vector2(attacker.getX(), attacker.getY());
		if (attacker.getY() == defender.getY()) {
			if (attacker.getX() < defender.getX()) {
				atkPoint = new Vector2((attacker.getX() + 32), attacker.getY());
			} else {
				atkPoint = new Vector2((attacker.getX() - 32), attacker.getY());
			}
		} else {
			if (attacker.getY() < defender.getY()) {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() + 32));
			} else {
				atkPoint = new Vector2(attacker.getX(), (attacker.getY() - 32));
			}
		}

		List<Vector2> atkPath = new ArrayList<>();
		atkPath.add(atkPoint);

		Action move = new Move(map, attacker, atkPath, true) {
			@Override
			public boolean act(float delta) {
				boolean finished = true;
				doAct(delta);
				if (isDone()) {
					if (defender.cocooned) {
						defender.cocooned = false;
					} 
					endAttack(attacker, defender, startLoc, true);
				} else {
					finished = false;
				}
				return finished;
			}
		};

		attacker.addAction(move);
	}

	/** Finish attack.
	 * 
	 * @param attacker
	 * @param defender
	 * @param startLoc location of attacker
	 * @param endTurn whether to end turn
	 */
	private void endAttack(Unit attacker, Unit defender, Vector2 startLoc, boolean endTurn) {
		// With a null startLoc the return path is empty, so the Move only serves as the step that
		// schedules the continuation.
		List<Vector2> atkPath = new ArrayList<>();
		if (startLoc != null) {
			atkPath.add(startLoc);
		}

		// The return-walk Move is built with two flags, unlike the lunges. Once it reports done,
		// the rest of the turn logic is sent to aiThread so it runs after earlier queued
		// continuations.
		Action move = new Move(map, attacker, atkPath, true, false) {
			@Override
			public boolean act(float delta) {
				boolean finished = false;
				doAct(delta);

				if (isDone()) {
					/* Continue the turn on the AI thread. */
					aiThread.execute(new Runnable() {
						@Override
						public void run() {
							// Remove a defeated enemy.
							if (!(defender instanceof Hero)) {
								// Dead non-hero defenders are removed here. Dead heroes are left
								// for advanceTurn and moveEnemy, which check health at the start
								// of each step.
								if (defender.health <= 0) {
									killEnemy(defender);
								}
							}

							// While a non-target melee AOE skill is active, the next target is
							// attacked and the turn does not end here; the skill ends the turn
							// itself once targets run out.
							if (targetSkill != null && (!targetSkill.target && targetSkill.aoe && !targetSkill.ranged)) {
								performNonTargetMeleeAOESkillOnTargets(targetSkill, attacker);
							} else if (endTurn) {
								// During the heroes' turn, or for a hero attacker, the turn ends
								// only when no panel is pending. Otherwise gainXPAndLevel's or
								// displayTonicResult's completion ends it once the panel closes.
								if (heroTurn || attacker instanceof Hero) {
									if (levelUpResult == null) {
										endHeroTurn(false);
									}
								} else {
									endEnemyTurn(attacker);
								}
							}
						}
					});
					finished = true;
				}
				return finished;
			}
		};

		attacker.addAction(move);
	}

	/** Finish the attack.
	 * 
	 * @param attacker
	 * @param defenders
	 */
	private void endAttack(Unit attacker, List<Unit> defenders) {
		// Removes every dead non-hero defender before passing the turn on.
		for (Unit defender : defenders) {
			if (!(defender instanceof Hero)) {
				if (defender.health <= 0) {
					killEnemy(defender);
				}
			}
		}

		// The turn that ends follows heroTurn: the enemy's during the enemy phase, the hero's
		// otherwise, and the hero's only when no panel is pending.
		if (!heroTurn) {
			endEnemyTurn(attacker);
		} else {
			if (levelUpResult == null) {
				endHeroTurn(false);
			}
		}
	}

	/**
	 * Use the selected skill.
	 * 
	 * @param skill
	 */
	private void useSkill(Skill skill) {
		// inBattle and partyLeader are cleared while a skill is chosen; the cancel paths in
		// touchUp put them back.
		Game.currentHero.inBattle = false;
		Game.currentHero.partyLeader = false;
		targetSkill = skill;

		// A targeted skill only arms aiming here, and the next tap on a unit applies it.
		if (skill.target) {
			targeting = true;
			Game.currentHero.targeting = true;
		} else if (skill.aoe) {
			// A ranged AOE skill hits all its targets at once. A melee AOE skill first collects
			// targets; with none, the skill is dropped without a cooldown or a turn cost.
			if (skill.ranged) {
				performSkillOnTargets(targetSkill, Game.currentHero);
			} else {
				TargetAction targetAction = (TargetAction) skill.action;
				targetAction.generateActionTargets(map, Game.currentHero, true);
				if (targetAction.targets.isEmpty()) {
					targetSkill = null;
				} else {
					globalMoveSpeed = ((TargetAction) targetSkill.action).getMoveSpeedMultiplier() * Constants.MOVE_SPEED;
					performNonTargetMeleeAOESkillOnTargets(targetSkill, Game.currentHero);
				}
			}
		} else {
			// Any skill that is neither targeted nor AOE is used on the hero itself.
			performSkillOnTarget(targetSkill, Game.currentHero, Game.currentHero);
		}
	}

	/**
	 * Perform the targeted skill on the specified Unit target.
	 * @param skill
	 * @param attacker
	 * @param target
	 */
	private void performSkillOnTarget(Skill skill, Unit attacker, Unit target) {
		performSkillOnTarget(skill, attacker, target, null);
	}

	/**
	 * Perform the targeted skill on the specified Unit target.
	 * @param skill
	 * @param attacker
	 * @param target
	 * @param startLoc attacker's starting location
	 */
	private void performSkillOnTarget(Skill skill, Unit attacker, Unit target, Vector2 startLoc) {
		// The cooldown starts when the skill is used, before the action plays. heroesSize is
		// captured so the completion can tell whether a summon added a hero.
		skill.cooldown = skill.maxCooldown;
		TargetAction targetAction = (TargetAction) skill.action; 
		targetAction.setActionTarget(target);
		int heroesSize = Game.heroes.size;
		displayingText = true;

		targetAction.setCompletionListener(new OnActionCompleted() {
			@Override
			public void completed() {
				// Special cases where allies or enemies are summoned, or enemies are consumed.
				if (targetAction instanceof SummonSpirit) {
					// A spirit summon that added no hero clears the skill and the busy flag and
					// shows nothing, and the turn does not end.
					if (heroesSize == Game.heroes.size) {
						targetSkill = null;
						displayingText = false;
						return;
					}

					// Newly added heroes on this level are put on the stage, after an identity
					// check that avoids adding any hero twice.
					for (Hero hero : Game.heroes) {
						if (hero.location.equals(map.getLevel().toString()) && !getActors().contains(hero, false)) {
							GameStage.this.addActor(hero);
						}
					}
				} else if (targetAction instanceof SummonAction) {
					// Summoned enemies already appear in the level's enemy list, so the stage adds
					// any that are not yet on it.
					for (Unit unit : map.getLevel().getEnemies()) {
						if (!getActors().contains(unit, false)) {
							GameStage.this.addActor(unit);
						}
					}
				} else if (targetAction instanceof ConsumeFlesh) {
					// Units eaten by ConsumeFlesh are removed as kills, which also drops their
					// loot and awards XP.
					for (Unit unit : ((ConsumeFlesh) targetAction).units) {
						killEnemy(unit);
					}
				}

				// The skill's result goes through the normal display chain with reduceCooldowns
				// false, and with startLoc for the walk back.
				displayAttackResults(targetAction.getBattleResult(), attacker, target, startLoc, false);
			}
		});
		attacker.addAction(targetAction);
	}

	/**
	 * Perform the targeted skill all units affected aoe by the skill. Results will be generated to
	 * go through and display.
	 *
	 * @param skill
	 * @param attacker
	 */
	private void performSkillOnTargets(Skill skill, Unit attacker) {
		TargetAction targetAction = (TargetAction) skill.action;
		// The third argument is true when the skill is ranged or AOE. The returned list is later
		// paired by index with the action's battleResults.
		final List<Unit> targets = targetAction.generateActionTargets(map, attacker,
				(skill.ranged || skill.aoe) ? true : false);

		// With no targets, the skill is dropped without a cooldown. finishDisplayAttackResults
		// relies on this null to end the turn.
		if (targets.isEmpty()) {
			targetSkill = null;
		} else {
			// Cooldown and busy flag are set only when targets exist; the completion hands every
			// result to the multi-defender display.
			skill.cooldown = skill.maxCooldown;
			displayingText = true;

			targetAction.setCompletionListener(new OnActionCompleted() {
				@Override
				public void completed() {
					displayAttackResults(targetAction.battleResults, attacker, targets);
				}
			});
			attacker.addAction(targetAction);
		}
	}

	/**
	 * Attack the next remaining target of a non-targeted melee AOE skill, moving into range first
	 * if needed. Finishes the skill when no targets remain.
	 * 
	 * @param skill
	 * @param attacker
	 */
	private void performNonTargetMeleeAOESkillOnTargets(Skill skill, Unit attacker) {
		TargetAction targetAction = (TargetAction) skill.action;

		// The map from units to approach paths is cut down to units still in the action's target
		// list. Each call removes the target it picks, so repeated calls walk through the targets
		// one by one.
		Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker, false, false);
		for (Iterator<Unit> iterator = targetMap.keySet().iterator(); iterator.hasNext();) {
			Unit unit = iterator.next();
			if (!targetAction.targets.contains(unit)) {
				iterator.remove();
			}
		}

		// With no targets left, the skill finishes: speed reset, cooldown started, and all XP
		// gathered during the skill awarded at once. The cast to Hero holds because useSkill is
		// the only caller that starts this chain.
		if (targetMap.isEmpty()) {
			globalMoveSpeed = Constants.MOVE_SPEED;
			skill.cooldown = skill.maxCooldown;
			gainXPAndLevel((Hero) attacker, attacker.accumulatedXP);

			// The turn ends here only when no level-up panel opened; otherwise the panel's
			// completion continues.
			if (levelUpResult == null) {
				endHeroTurn(false);
			}
		} else {
			/* Target the nearest unit in the target map. */
			final Unit defender = Engine.nearestHero(map, targetMap, attacker);

			// No nearest unit means no reachable target, which finishes the skill exactly as an
			// empty target map does.
			if (defender == null) {
				globalMoveSpeed = Constants.MOVE_SPEED;
				skill.cooldown = skill.maxCooldown;
				gainXPAndLevel((Hero) attacker, attacker.accumulatedXP);

				if (levelUpResult == null) {
					endHeroTurn(false);
				}
			} else {
				// Removing the target before attacking means the call that endAttack makes after
				// this blow picks the next unit.
				targetAction.targets.remove(defender);

				// An empty path means the target is already in melee range, so the attack starts
				// at once.
				if (targetMap.get(defender).isEmpty()) {
					attack(Game.currentHero, defender);
				} else {
					displayingText = true;

					Action move = new Move(map, attacker, targetMap.get(defender), false) {
						@Override
						public boolean act(float delta) {
							boolean finished = false;
							doAct(delta);
							if (isDone()) {
								final Unit hero = (Unit) getActor();

								// After the approach, the attack starts on aiThread, in order with
								// any other queued continuation.
								aiThread.execute(new Runnable() {
									@Override
									public void run() {
										displayingText = false;
										attack(hero, defender);
									}
								});
								finished = true;
							}
							return finished;
						}
					};

					Game.currentHero.addAction(move);
				}
			}
		}
	}

	/**
	 * Kick an item on the hero's tile to the nearest open tile, unless it is a provision,
	 * key, gold or bullet, which the hero takes instead.
	 */
	private void kickItem() {
		// Runs at every hero turn end, so loot cannot stay under a hero's tile.
		Vector2 tile = Engine.convertVectorToTile(
				new Vector2(Game.currentHero.getX(), Game.currentHero.getY()), map.getLevel().getTileHeight(),
				true);

		Loot loot = Engine.getLootOnTile(map, map.getLevel().getLoots(), tile);
		if (loot != null) {
			// The loot is removed from both the level list and the stage before its new place is
			// searched, so its old tile is not treated as taken by it.
			map.getLevel().getLoots().removeValue(loot, false);
			this.getRoot().removeActor(loot);

			// Provisions, keys, gold and bullets are taken; whether take succeeds is not checked,
			// so the loot is gone either way.
			if (loot.item instanceof Provision || loot.item instanceof Key || loot.item instanceof Gold
					|| loot.item instanceof Bullet) {
				Game.currentHero.take(loot.item);
			} else {
				// Any other item is moved to the nearest open tile around the hero and re-added
				// under the other actors.
				Vector2 lootDrop = Engine.findNearestOpenTile(map, map.getLevel().getLoots(),
						map.getLevel().getLootables(), map.getLevel().getTraps(), map.getLevel().getTransfers(),
						tile, true);
				loot.setX(lootDrop.x);
				loot.setY(lootDrop.y);

				map.getLevel().getLoots().add(loot);
				this.getRoot().addActorAt(0, loot);
			}
		}
	}

	/**
	 * Attempt to take loot at the specified tile.
	 * @param tileLoc location to attempt to loot
	 * @return whether a trap was sprung
	 */
	private boolean loot(Vector2 tileLoc) {
		// Returns true only when an unsprung trap was sprung here. A trap already sprung on the
		// tile lets the lootable and loot checks below run.
		boolean trapped = true;
		Trap trap = Engine.getTrapOnTile(map, tileLoc);
		// Springing a trap takes over the turn, so the caller must not call endHeroMovement.
		if (trap != null && !trap.sprung) {
			springTrap(trap);
		} else {
			Lootable lootable = Engine.getLootableOnTile(map, tileLoc);
			if (lootable != null) {
				// A closed lootable opens when it is unlocked or the lead hero holds a key. A
				// locked one uses one key from the first hero in Game.heroes.
				if (!lootable.open && (!lootable.locked || Game.heroes.get(0).keys > 0)) {
					AchievementTracker.trackLootLootable(lootable.asset);

					lootable.open = true;
					if (lootable.locked) {
						Game.heroes.get(0).keys -= 1;
					}

					// Each item is placed on the nearest open tile around the lootable. The list
					// is then cleared, so a lootable can only spill its contents once.
					for (Loot loot : lootable.loot) {
						Vector2 lootDrop = Engine.findNearestOpenTile(map, map.getLevel().getLoots(),
								map.getLevel().getLootables(), map.getLevel().getTraps(), map.getLevel().getTransfers(),
								tileLoc, true);
						loot.setX(lootDrop.x);
						loot.setY(lootDrop.y);

						map.getLevel().getLoots().add(loot);
						this.getRoot().addActorAt(0, loot);
					}
					lootable.loot.clear();
				}
			} else {
				Loot loot = Engine.getLootOnTile(map, map.getLevel().getLoots(), tileLoc);
				if (loot != null) {
					// Ground loot is removed only when take reports success, so an item the hero
					// cannot take stays where it is.
					if (Game.currentHero.take(loot.item)) {
						map.getLevel().getLoots().removeValue(loot, false);
						this.getRoot().removeActor(loot);
					}
				}
			}
			trapped = false;
		}
		return trapped;
	}

	/**
	 * Spring the trap.
	 * @param trap to spring
	 */
	private void springTrap(Trap trap) {
		// A sprung trap is marked at once, so loot on a later visit moves on to the lootable and
		// loot checks.
		selection = null; // Clear out any other selections.
		trap.sprung = true;

		// Each summoned unit is placed on the nearest open tile around the hero and its tile
		// marked BLOCKED, so the next unit gets a different tile.
		if (trap.summons != null) {
			List<Unit> units = Minions.get(trap.summons);
			Vector2 unitTile = Engine.convertVectorToTile(
					new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
					map.getLevel().getTileHeight(), true);
			for (Unit unit : units) {
				Vector2 openTile = Engine.convertVectorToTile(
						Engine.findNearestOpenTile(map, getLoots(), map.getLevel().getLootables(),
								map.getLevel().getTraps(), map.getLevel().getTransfers(), unitTile, true),
						map.getLevel().getTileHeight(), true);
				Engine.positionUnit(unit, map.getLevel(), new Vector2(openTile.x, openTile.y));
				map.getGameMap()[(int) openTile.y][(int) openTile.x] = GameMap.BLOCKED;

				if (!this.getActors().contains(unit, false)) {
					this.getRoot().addActor(unit);
				}

				// Special case where an ally is recruited.
				if (unit instanceof Hero) {
					((Hero) unit).location = map.getLevel().toString();
					((Hero) unit).resetEffectiveStats();
					((Hero) unit).resetWeaponStats();
					// A summoned Hero joins the party: it is added to Game.heroes, party-leader
					// tracking turns on, and the new-ally panel opens. The return skips any
					// remaining units, the endHeroTurn call and the trap's proc.
					Game.heroes.add((Hero) unit);
					trackPartyLeader = true;

					LevelUpResult msg = new LevelUpResult();
					msg.levelUp = false;
					msg.newAlly = true;
					displayTonicResult(msg);
					AchievementTracker.trackRecruitAlly();
					// The new-ally panel's completion calls endHeroTurn, so the turn still ends
					// once the player closes it.
					return;
				}

				map.getLevel().getEnemies().add(unit);

				// Each summoned enemy gets generated loot when a roll of 100 is at or below its
				// dropRate.
				int roll = Engine.roll(100);
				if (roll <= unit.dropRate) {
					unit.loot.add(unit.lootTable.generateLoot());
				}
			}

			// The hero's turn ends after the summons are placed; any proc or sanity loss below is
			// still shown afterwards.
			endHeroTurn(false);
		}
		
		// A proc is tested on the current hero and shown with no attacker. A sanity loss is
		// applied at once and shown as a negative blue number.
		if (trap.proc != null) {
			displayProcResult(Engine.testProc(Game.currentHero, trap.proc), null, Game.currentHero, null,
					false);
		} else if (trap.sanityLoss > 0) {
			Game.currentHero.loseSanity(trap.sanityLoss);
			displayProcResult(new BattleResult(Constants.PROC_SKILL, trap.sanityLoss * -1, Constants.SANITY_LOSS, null), null, Game.currentHero, null, false);
		}
	}

	/**
	 * Finish movement, accounting for transfers.
	 * @param trap whether a trap was sprung
	 */
	public void endHeroMovement(boolean trap) {
		// Transfers count only when the hero stands on the transfer's start tile and has no
		// pending distant move, or has reached its end.
		selection = null; // Clear out any other selections.
		for (Transfer t : map.getLevel().getTransfers()) {
			if ((Game.currentHero.distantMove == null
					|| Engine.compareCoordsToTileLocation(
							new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
							new Vector2(Game.currentHero.distantMove.x, Game.currentHero.distantMove.y),
							map.getLevel().getTileHeight()))
					&& Engine.compareCoordsToTileLocation(
							new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
							new Vector2(t.getFrom().x, t.getFrom().y),
							map.getLevel().getTileHeight())) {
				// A secret transfer is only revealed on its first use; the hero stays put and the
				// turn ends normally.
				if (t.isSecret()) {
					t.setSecret(false);
				} else {
					// A real transfer drops the pending distant move and spotted enemies, takes
					// the hero off the stage and frees its tile. Game.transfer then takes over, so
					// this turn is not ended here.
					Game.currentHero.distantMove = null;
					Game.currentHero.spottedHero.clear();

					this.getRoot().removeActor(Game.currentHero);

					Vector2 tile = Engine.convertVectorToTile(
							new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
							map.getLevel().getTileHeight(), true);
					map.getGameMap()[(int) tile.y][(int) tile.x] = GameMap.OPEN;

					Game.transfer(Game.currentHero, t.getLevel(), t.getTo());
					return;
				}
				// Only the first transfer on the hero's tile is considered.
				break;
			}
		}
		endHeroTurn(trap);
	}

	/**
	 * Clear out all actors on the levels the heroes occupy and reset the stage state.
	 */
	public void clearActors() {
		// shutdown lets continuations already queued finish, for up to 2000 ms; an interruption is
		// ignored, and a new executor replaces the old one either way.
		try {
			aiThread.shutdown();
			aiThread.awaitTermination(2000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		aiThread = Executors.newSingleThreadExecutor();

		// Tracks levels already cleared, so a level shared by several heroes is cleared only once.
		List<String> cleared = new ArrayList<>();
		heroTurn = true;
		enemyMoving = false;

		for (Hero hero : Game.heroes) {
			this.getRoot().removeActor(hero);

			String locationToClear;
			// A hero in a store is cleared by the level it came from, and no tile is freed for it.
			// Other heroes free their tile on their own level.
			if (!hero.inStore) {
				locationToClear = hero.location;
				Vector2 heroTile = Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()),
						map.getLevel().getTileHeight(), true);

				// Free the tile the hero stood on.
				Game.levels.get(hero.location).getGameMap()[(int) heroTile.y][(int) heroTile.x] = GameMap.OPEN;
			} else {
				locationToClear = hero.fromLocation;
			}

			if (!cleared.contains(locationToClear)) {
				cleared.add(locationToClear);

				for (Unit unit : Game.levels.get(locationToClear).getLevel().getEnemies()) {
					// Completion listeners on enemy skill actions are detached, so callbacks set
					// up earlier by this stage are no longer attached to them.
					if (unit.ai != null && unit.ai.skills != null) {
						for (Skill skill : unit.ai.skills) {
							if (skill.action instanceof TargetAction) {
								((TargetAction) skill.action).setCompletionListener(null);
							}
						}
					}

					// Pending moves are finished through finish(). A pending floating text empties
					// the shared text lists and releases the busy flag, and then every action is
					// cleared.
					for (Action action : unit.getActions()) {
						if (action instanceof Move) {
							((Move) action).finish();
						} else if (action instanceof DisplayFloatingCombatText) {
							floatingCombatText.clear();
							floatingCombatTextPos.clear();
							displayingText = false;
						}
					}
					unit.clearActions();

					this.getRoot().removeActor(unit);
				}

				for (Lootable loot : Game.levels.get(locationToClear).getLevel().getLootables()) {
					this.getRoot().removeActor(loot);
				}

				for (Loot loot : Game.levels.get(locationToClear).getLevel().getLoots()) {
					this.getRoot().removeActor(loot);
				}

				for (Trap trap : Game.levels.get(locationToClear).getLevel().getTraps()) {
					this.getRoot().removeActor(trap);
				}
			}
		}

		// Reset any level up display in progress.
		if (displayingLevelUp) {
			// A panel in progress is closed, along with every per-row flag it uses.
			displayingLevelUp = false;
			displayingLevelUpLevel = false;
			displayingStrengthLevelUp = false;
			displayingDexterityLevelUp = false;
			displayingIntelligenceLevelUp = false;
			displayingConstitutionLevelUp = false;
			displayingLuckLevelUp = false;
			levelUpResult = null;
		}

		// With map null, renderMap and renderUI draw nothing until a level is entered again.
		map = null;
		tiledMapRenderer = null;
		selection = null; // Clear out any other selections.
		targeting = false;
		targetSkill = null;
	}

	/**
	 * Remove the heroes and the given level's actors from the stage.
	 */
	public void clearActors(GameMap map) {
		// Every hero actor is removed, whatever level they are on. The level's enemy queue is
		// emptied only when no hero stands on it.
		boolean noHeroes = true;
		for (Hero hero : Game.heroes) {
			if (hero.location.equals(map.getLevel().toString())) {
				noHeroes = false;
			}

			this.getRoot().removeActor(hero);
		}

		if (noHeroes) {
			map.getLevel().getEnemiesToMove().clear();
		}

		// Each enemy has its skill listeners detached and its actions finished or dropped before
		// it leaves the stage, as in clearActors.
		for (Unit unit : map.getLevel().getEnemies()) {
			if (unit.ai != null && unit.ai.skills != null) {
				for (Skill skill : unit.ai.skills) {
					if (skill.action instanceof TargetAction) {
						((TargetAction) skill.action).setCompletionListener(null);
					}
				}
			}

			for (Action action : unit.getActions()) {
				if (action instanceof Move) {
					((Move) action).finish();
				} else if (action instanceof DisplayFloatingCombatText) {
					floatingCombatText.clear();
					floatingCombatTextPos.clear();
					displayingText = false;
				}
			}
			unit.clearActions();

			this.getRoot().removeActor(unit);
		}

		for (Lootable loot : map.getLevel().getLootables()) {
			this.getRoot().removeActor(loot);
		}

		for (Loot loot : map.getLevel().getLoots()) {
			this.getRoot().removeActor(loot);
		}

		for (Trap trap : map.getLevel().getTraps()) {
			this.getRoot().removeActor(trap);
		}

		// Only the renderer is reset here. Callers set map to the new level and call loadActors
		// themselves.
		tiledMapRenderer = null;
	}

	/**
	 * Finish the hero's turn.
	 * @param trap whether a trap triggered
	 */
	private void endHeroTurn(boolean trap) {
		// The hero's battle, leader and aiming flags and the selection are cleared before anything
		// else, since every later branch assumes a clean state.
		Game.currentHero.inBattle = false;
		Game.currentHero.partyLeader = false;
		targeting = false;
		Game.currentHero.targeting = false;
		selection = null; // Clear out any other selections.

		// A skill that is not a terminator does not end the turn. It is cleared, and the hero
		// keeps acting as long as sanity is above 0.
		if (targetSkill != null && !targetSkill.terminator) {
			targetSkill = null;
			Game.currentHero.inBattle = Engine.isEnemyNearby(map, Game.currentHero, true, true);
			if (Game.currentHero.sanity > 0) {
				return;
			}
		}
		
		targetSkill = null;
		// Loot under the hero is taken or kicked aside at every turn end.
		kickItem();

		// Poison ticks once per turn unless the turn ended through a trap. The damage is applied
		// at once, and death or the rest of the turn end follows when its text finishes.
		if (!trap && Game.currentHero.poisoned) {
			Proc poison = null;
			for (Proc proc : Game.currentHero.ailments) {
				if (proc.type == Proc.POISON) {
					poison = proc;
					break;
				}
			}
			Game.currentHero.health = Game.currentHero.health - poison.value;
			String combatText = String.valueOf(poison.value * -1);

			Action displayText = new DisplayFloatingCombatText(combatText,
					new Vector2(Game.currentHero.getX() + 44, Game.currentHero.getY() + 40),
					new Vector2(Game.currentHero.getX() + 44, Game.currentHero.getY() + 60)) {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						displayingText = false;
						// A dead hero who is not the lead is removed and the turn end carries on;
						// a dead lead ends the game inside killHero.
						if (Game.currentHero.health <= 0) {
							if (!killHero(Game.currentHero)) {
								finishEndHeroTurn(trap);
							}
						} else {
							finishEndHeroTurn(trap);
						}
						finished = true;
					}

					return finished;
				}
			};

			displayingText = true;
			Game.currentHero.addAction(displayText);
		} else {
			finishEndHeroTurn(trap);
		}
	}

	/**
	 * Finish the hero's turn, by testing against all procs applied to the hero.
	 * @param trap whether a trap was sprung
	 */
	private void finishEndHeroTurn(boolean trap) {
		// Procs are tested only on turns that did not end through a trap.
		if (!trap) {
			Game.currentHero.testProcs();
		}
		// A non-minion at sanity 0 or below rolls for insanity; its results continue through
		// doFinishEndHeroTurn.
		if (Game.currentHero.sanity <= 0 && !Game.currentHero.isMinion) {
			goInsane(trap);
		} else {
			doFinishEndHeroTurn(trap);
		}
	}

	/**
	 * Finish the hero's turn
	 * @param trap whether a trap was sprung
	 */
	private void doFinishEndHeroTurn(boolean trap) {
		// A hasted hero spends the haste and acts again at once, so acted is not set. The enemy
		// queue on this level is emptied, and doDistantMove gives the same hero another action.
		if (Game.currentHero.hasted) {
			Game.currentHero.hasted = false;

			map.getLevel().getEnemiesToMove().clear();
			// A hasted hero who died is removed here. If the game ended, nothing more happens.
			if (Game.currentHero.health <= 0) {
				if (killHero(Game.currentHero)) {
					return;
				} else {
					advanceTurn();
				}
			}

			doDistantMove(false);
		} else {
			// Every other hero is marked as acted, and advanceTurn picks the next hero or starts
			// the enemy phase.
			Game.currentHero.acted = true;
			advanceTurn();
		}
	}

	/**
	 * Go to the next party member.
	 */
	private void advanceControl() {
		// The hero giving up control loses its control and leader flags before the next one gets
		// them.
		Game.currentHero.inControl = false;
		Game.currentHero.partyLeader = false;

		Hero nextHero = Game.currentHero;
		// Walks Game.heroes cyclically to the first hero who has not acted. At least one such hero
		// must exist, or the loop never ends.
		while (nextHero.acted) {
			int currentHeroIndex = Game.heroes.indexOf(nextHero, false);
			if (currentHeroIndex != Game.heroes.size - 1) {
				nextHero = Game.heroes.get(currentHeroIndex + 1);
			} else {
				nextHero = Game.heroes.get(0);
			}
		}
		Game.currentHero = nextHero;

		// When the next hero is on another level, that level's actors replace the current ones.
		if (!Game.currentHero.location.equals(map.getLevel().toString())) {
			clearActors(map);
			map = Game.levels.get(Game.currentHero.location);
			loadActors();
		}

		Game.currentHero.inControl = true;
		if (trackPartyLeader) {
			Game.currentHero.partyLeader = true;
		}
		// Input is blocked until the camera reaches the new hero.
		displayingText = true;

		Action moveCamera = new MoveCamera(
				Engine.getCameraPosition(Game.camera, map.getLevel(), Game.currentHero, true)) {
			@Override
			public boolean act(float delta) {
				boolean finished = false;
				doAct(delta);
				if (isDone()) {
					displayingText = false;
					finished = true;
				}
				return finished;
			}
		};

		Game.currentHero.addAction(moveCamera);
	}

	/**
	 * Move to the next party member that has not acted. Once all heroes have acted, start the
	 * enemies' turn.
	 */
	private void advanceTurn() {
		/* Remove dead heroes first; the game ends if the lead hero has died. */
		for (int i = 0; i < Game.heroes.size; i++) {
			// Dead heroes are removed first; killHero returns true only when the lead died and the
			// game ended.
			if (Game.heroes.get(i).health <= 0) {
				if (killHero(Game.heroes.get(i))) {
					return;
				}
				// removeValue shifts later heroes down by one, so the index steps back to check
				// the hero now at i.
				i--;
			}
		}

		boolean allHeroesActed = true;
		for (Hero hero : Game.heroes) {
			if (!hero.acted) {
				allHeroesActed = false;
				break;
			}
		}

		// When every hero has acted, the enemy phase starts and every acted flag is reset for the
		// next round.
		if (allHeroesActed) {
			heroTurn = false; // All heroes have acted. Time for monsters!

			for (Hero hero : Game.heroes) {
				hero.acted = false;
			}

			// Builds a hero order starting at the current hero and wrapping around; with four
			// heroes and the current one at index 2 the order is [2,3,0,1].
			List<Integer> loopIndexes = new ArrayList<>();
			for (int i = 0; i < Game.heroes.size; i++) {
				if (loopIndexes.isEmpty() && i == Game.heroes.indexOf(Game.currentHero, false)) {
					loopIndexes.add(i);
				} else if (!loopIndexes.isEmpty()) {
					loopIndexes.add(i);
				}
			}

			for (int i = 0; i < Game.heroes.size; i++) {
				if (!loopIndexes.contains(i)) {
					loopIndexes.add(i);
				}
			}

			// If the first hero in that order is the controlled one, it is moved to the end, so
			// [2,3,0,1] becomes [3,0,1,2].
			if (Game.heroes.get(loopIndexes.get(0)).inControl) {
				loopIndexes.add(loopIndexes.remove(0));
			}

			/* Go through the heroes, and mark monsters of interest */
			for (int i : loopIndexes) {
				// Enemies near each hero are queued on that hero's level without duplicates and
				// added to the hero's spotted list.
				Hero hero = Game.heroes.get(i);
				List<Unit> nearbyEnemies = Engine.getEnemiesNearby(Game.levels.get(hero.location), hero, true,
						false, false);
				for (Unit unit : nearbyEnemies) {
					if (!Game.levels.get(hero.location).getLevel().getEnemiesToMove().contains(unit, false)) {
						Game.levels.get(hero.location).getLevel().getEnemiesToMove().add(unit);
					}

					if (!hero.spottedHero.contains(unit, false)) {
						hero.spottedHero.add(unit);
					}
				}
			}

			/* Go through the heroes, and remove from consideration monsters not of interest */
			for (int i : loopIndexes) {
				// Enemies spotted earlier but not queued this round: chasers are queued again. An
				// enemy with a flee point and no pack mate is forgotten, with its flee point
				// cleared, when a roll of 100 is at or below its fear; otherwise it is queued. Any
				// other enemy is forgotten.
				Hero hero = Game.heroes.get(i);
				for (Iterator<Unit> iterator = hero.spottedHero.iterator(); iterator.hasNext();) {
					Unit unit = iterator.next();
					if (!Game.levels.get(hero.location).getLevel().getEnemiesToMove().contains(unit, false)) {
						if (unit.ai.fleePoint == null || unit.ai.packMate != null) {
							if (unit.ai.chase) {
								Game.levels.get(hero.location).getLevel().getEnemiesToMove().add(unit);
							} else {
								iterator.remove();
							}
						} else {
							if (Engine.roll(100) <= unit.ai.fear) {
								unit.ai.fleePoint = null;
								iterator.remove();
							} else {
								Game.levels.get(hero.location).getLevel().getEnemiesToMove().add(unit);
							}
						}
					}
				}
			}

			// With no enemy to move anywhere, control goes straight back to the controlled hero. A
			// level swap happens on the render thread before doDistantMove runs.
			if (!enemiesToMove()) {
				for (Hero h : Game.heroes) {
					if (h.inControl) {
						Game.currentHero = h;
						break;
					}
				}

				if (!Game.currentHero.location.equals(map.getLevel().toString())) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							clearActors(map);
							map = Game.levels.get(Game.currentHero.location);
							loadActors();
							doDistantMove(true);
						}
					});
				} else {
					doDistantMove(false);
				}
			} else {
				moveEnemy();
			}
		} else {
			// Otherwise the next hero who has not acted, in cyclic order, takes the turn, with the
			// same level swap when needed.
			Hero nextHero = Game.currentHero;
			while (nextHero.acted) {
				int currentHeroIndex = Game.heroes.indexOf(nextHero, false);
				if (currentHeroIndex != Game.heroes.size - 1) {
					nextHero = Game.heroes.get(currentHeroIndex + 1);
				} else {
					nextHero = Game.heroes.get(0);
				}
			}
			Game.currentHero = nextHero;

			if (!Game.currentHero.location.equals(map.getLevel().toString())) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						clearActors(map);
						map = Game.levels.get(Game.currentHero.location);
						loadActors();
						doDistantMove(true);
					}
				});
			} else {
				doDistantMove(false);
			}
		}
	}

	/**
	 * Performs a distant move if one is queued up for the next hero.
	 */
	private void doDistantMove(boolean mapSwitch) {
		// A pending distant move continues only when no enemy is nearby and the destination is not
		// blocked.
		if (Game.currentHero.distantMove != null
				&& !Engine.isEnemyNearby(map, Game.currentHero, (!Game.currentHero.isMinion), true)
				&& !map.isTileBlocked(Game.currentHero.distantMove, false)) {
			path = Engine.findPath(map,
					Engine.convertVectorToTile(new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
							map.getLevel().getTileHeight(), true),
					Game.currentHero.distantMove, false, true);
			// An empty path drops the destination and does nothing more.
			if (!path.isEmpty()) {
				selection = path.get(path.size() - 1);

				// Truncate the path if necessary for distant moves.
				if (path.size() > Game.currentHero.move) {
					// The path is cut to the move allowance again. A destination within reach
					// clears distantMove, so arrival triggers looting and transfers.
					path = Engine.truncatePath(path, Game.currentHero.move);
				} else {
					// Clear if in immediate range.
					Game.currentHero.distantMove = null;
				}

				// The camera pans to the hero before the move is queued, and the walk starts only
				// when the pan finishes.
				Action moveCamera = new MoveCamera(
						Engine.getCameraPosition(Game.camera, map.getLevel(), Game.currentHero, true)) {
					@Override
					public boolean act(float delta) {
						boolean finished = false;
						doAct(delta);
						if (isDone()) {
							displayingText = false;

							Action move = new Move(map, Game.currentHero, path, false) {
								@Override
								public boolean act(float delta) {
									boolean finished = true;
									doAct(delta);
									if (isDone()) {
										// Looting happens only at the final destination. When no
										// trap sprang, endHeroMovement runs on aiThread; a sprung
										// trap leaves the turn to springTrap.
										if (Game.currentHero.distantMove == null) {
											boolean trap = loot(Engine.convertVectorToTile(
													new Vector2(Game.currentHero.getX(), Game.currentHero.getY()),
													map.getLevel().getTileHeight(), true));
											if (!trap) {
												aiThread.execute(new Runnable() {
													@Override
													public void run() {
														endHeroMovement(trap);
													}
												});
											}
										} else {
											// A stop partway along a distant move also ends
											// through endHeroMovement, which can still take a
											// transfer once the hero stands on its destination.
											aiThread.execute(new Runnable() {
												@Override
												public void run() {
													endHeroMovement(false);
												}
											});
										}
									} else {
										finished = false;
									}

									return finished;
								}
							};

							Game.currentHero.addAction(move);
							finished = true;
						}
						return finished;
					}
				};
				Game.currentHero.addAction(moveCamera);
			} else {
				Game.currentHero.distantMove = null;
			}
		} else {
			// No distant move: the hero is handed to the player unless enraged, terrified, a
			// minion or cocooned; those heroes are played automatically below.
			Game.currentHero.distantMove = null;
			if (!Game.currentHero.enraged && !Game.currentHero.terrified && !Game.currentHero.isMinion
					&& !Game.currentHero.cocooned) {
				Game.currentHero.inBattle = Engine.isEnemyNearby(map, Game.currentHero, true, true);

				if (trackPartyLeader && Game.currentHero.inControl) {
					Game.currentHero.partyLeader = true;
				}

				heroTurn = true;
			}
			
			// Without a level swap, the camera pans first. A cocooned hero then ends the turn, and
			// enraged, terrified and minion heroes move by AI. An uncontrolled hero with no enemy
			// nearby moves by AI without a pan.
			if (!mapSwitch) {
				if (!Engine.isEnemyNearby(map, Game.currentHero, (!Game.currentHero.isMinion ? true : false), true)
						&& !Game.currentHero.inControl) {
					moveHero();
				} else {
					displayingText = true;

					Action moveCamera = new MoveCamera(
							Engine.getCameraPosition(Game.camera, map.getLevel(), Game.currentHero, true)) {
						@Override
						public boolean act(float delta) {
							boolean finished = false;
							doAct(delta);
							if (isDone()) {
								displayingText = false;
								if (Game.currentHero.cocooned) {
									endHeroTurn(false);
								} else if (Game.currentHero.enraged || Game.currentHero.terrified
										|| Game.currentHero.isMinion) {
									moveHero();
								}
								finished = true;
							}
							return finished;
						}
					};
					Game.currentHero.addAction(moveCamera);
				}
			} else {
				// After a level swap the camera jumps rather than pans, and the same rules then
				// pick between ending the turn, AI movement or waiting for the player.
				Engine.moveCamera(Game.camera, map.getLevel(), Game.currentHero, true);
				if (Game.currentHero.cocooned) {
					endHeroTurn(false);
				} else if (Game.currentHero.enraged || Game.currentHero.terrified || Game.currentHero.isMinion) {
					moveHero();
				} else if (!Engine.isEnemyNearby(map, Game.currentHero, (!Game.currentHero.isMinion ? true : false), true)
						&& !Game.currentHero.inControl) {
					moveHero();
				}
			}
		}
	}

	/**
	 * Move the current hero under AI control toward its chosen target, attacking if it
	 * ends up adjacent.
	 */
	private void moveHero() {
		// Engine.ai chooses the target and path for a hero that is not under player control.
		final AIResult result = Engine.ai(map, Game.currentHero);

		final Unit defender = result.getTarget();
		if (defender != null) {
			// With nothing to walk, a minion attacks an adjacent non-hero and an enraged hero
			// attacks any adjacent target; otherwise the move just ends.
			if (result.getPath().isEmpty()) {
				if (Game.currentHero.isMinion && !(defender instanceof Hero)
						&& Engine.unitsAreAdjacent(map, Game.currentHero, defender)) {
					attack(Game.currentHero, defender);
				} else if (Game.currentHero.enraged && Engine.unitsAreAdjacent(map, Game.currentHero, defender)) {
					attack(Game.currentHero, defender);
				} else {
					endHeroMovement(false);
				}
			} else {
				// With a path, the camera pans, the hero walks, and adjacency is checked again on
				// aiThread, because the target may not be adjacent when the walk ends.
				displayingText = true;

				Action moveCamera = new MoveCamera(
						Engine.getCameraPosition(Game.camera, map.getLevel(), Game.currentHero, true)) {
					@Override
					public boolean act(float delta) {
						boolean finished = false;
						doAct(delta);
						if (isDone()) {
							Action move = new Move(map, Game.currentHero, result.getPath(), false) {
								@Override
								public boolean act(float delta) {
									boolean finished = false;
									doAct(delta);
									if (isDone()) {
										final Unit hero = (Unit) getActor();
										aiThread.execute(new Runnable() {
											@Override
											public void run() {
												displayingText = false;
												if (Game.currentHero.isMinion && !(defender instanceof Hero)
														&& Engine.unitsAreAdjacent(map, Game.currentHero,
																defender)) {
													attack(Game.currentHero, defender);
												} else if (hero.enraged
														&& Engine.unitsAreAdjacent(map, hero, defender)) {
													attack(hero, defender);
												} else {
													endHeroMovement(false);
												}
											}
										});
										finished = true;
									}

									return finished;
								}
							};

							Game.currentHero.addAction(move);
							finished = true;
						}
						return finished;
					}
				};
				Game.currentHero.addAction(moveCamera);
			}
		} else {
			endHeroMovement(false);
		}
	}

	/**
	 * Move the next enemy that could potentially target a hero.
	 */
	private void moveEnemy() {
		// Dead heroes are removed before each enemy moves; if the lead died, the enemy phase
		// stops.
		for (int i = 0; i < Game.heroes.size; i++) {
			if (Game.heroes.get(i).health <= 0) {
				if (killHero(Game.heroes.get(i))) {
					return;
				}
				i--;
			}
		}

		// With the queues empty, every enemy on the current level is marked ready again and
		// control returns to the controlled hero, swapping levels on the render thread when
		// needed.
		if (!enemiesToMove()) {
			for (final Unit enemy : map.getLevel().getEnemies()) {
				enemy.acted = false;
			}

			enemyMoving = false;
			for (Hero hero : Game.heroes) {
				if (hero.inControl) {
					Game.currentHero = hero;
					break;
				}
			}

			if (!Game.currentHero.location.equals(map.getLevel().toString())) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						clearActors(map);
						map = Game.levels.get(Game.currentHero.location);

						for (final Unit enemy : map.getLevel().getEnemies()) {
							enemy.acted = false;
						}

						loadActors();
						doDistantMove(true);
					}
				});
			} else {
				doDistantMove(false);
			}
		} else {
			GameMap enemyMap = null;
			// Heroes are scanned from last to first, and the first one whose level still has
			// queued enemies gives the level to move on.
			for (int i = Game.heroes.size - 1; i >= 0; i--) {
				Hero hero = Game.heroes.get(i);
				if (Game.levels.get(hero.location).getLevel().getEnemiesToMove().size != 0) {
					enemyMap = Game.levels.get(hero.location);
					break;
				}
			}

			/* Take the first enemy waiting to move. A hasted enemy stays in the queue
			 * for its second move. */
			Unit enemyToMove = enemyMap.getLevel().getEnemiesToMove().get(0);
			// A hasted enemy stays at the head of the queue with its haste spent, so it is picked
			// again and acts twice; others are removed as they act.
			if (!enemyToMove.hasted) {
				enemyToMove = enemyMap.getLevel().getEnemiesToMove().removeIndex(0);
			} else {
				enemyToMove.hasted = false;
			}

			final Unit enemy = enemyToMove;

			final AIResult result = Engine.ai(enemyMap, enemy);

			final Unit defender = result.getTarget();

			// An enemy without a target simply ends its turn.
			if (defender == null) {
				endEnemyTurn(enemy);
			} else {
				if (defender instanceof Hero) {
					// For a target on the current level, the camera pans to the target when the
					// enemy uses a skill, has an empty result or is on screen; otherwise the move
					// is processed directly.
					if (((Hero) defender).location.equals(map.getLevel().toString())) {
						if (result.getResult().equals("ACTING") || result.getResult().equals("")
								|| Engine.unitOnScreen(map, enemy, (Hero) defender)) {
							Action moveCamera = new MoveCamera(
									Engine.getCameraPosition(Game.camera, map.getLevel(), (Hero) defender, true)) {
								@Override
								public boolean act(float delta) {
									doAct(delta);
									if (isDone()) {
										// Processing starts on aiThread only after the pan
										// finishes, so the enemy's move is visible.
										aiThread.execute(new Runnable() {
											@Override
											public void run() {
												processEnemyMove(result, enemy, defender);
											}
										});
										return true;
									}
									return false;
								}
							};
							defender.addAction(moveCamera);
						} else {
							processEnemyMove(result, enemy, defender);
						}
					} else {
						// For a target on another level, that level is loaded on the render thread
						// and the camera jumps there before processing.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								clearActors(map);

								map = Game.levels.get(((Hero) defender).location);
								loadActors();
								Engine.moveCamera(Game.camera, map.getLevel(), (Hero) defender, true);
								processEnemyMove(result, enemy, defender);
							}
						});
					}
				} else {
					processEnemyMove(result, enemy, defender);
				}
			}
		}
	}

	/**
	 * Display floating text for the move being processed for the enemy, and perform movement.
	 */
	private void processEnemyMove(AIResult result, Unit enemy, Unit defender) {
		// An enemy that decides to wait is removed from every hero's spotted list.
		if (result.getResult().equals("Waiting")) {
			for (Hero hero : Game.heroes) {
				hero.spottedHero.removeValue(enemy, false);
			}
		}

		Action displayText;
		// For a skill, the skill's name floats above the enemy, then the enemy walks its path,
		// then the skill is used.
		if (result.getResult().equals("ACTING")) {
			enemyMoving = true;

			final Skill skill = result.getSkill();
			int yOffset;
			if (enemy.size == 1) {
				yOffset = 40;
			} else {
				yOffset = 0;
			}

			displayText = new DisplayFloatingCombatText(skill.toString(),
					new Vector2(enemy.getX() + 40, enemy.getY() + 40 + yOffset),
					new Vector2(enemy.getX() + 40, enemy.getY() + 60 + yOffset)) {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						Action move = new Move(map, enemy, result.getPath(), false) {
							@Override
							public boolean act(float delta) {
								boolean finished = false;
								doAct(delta);
								if (isDone()) {
									// Targeted melee skills lunge, untargeted AOE skills hit every
									// target, and targeted ranged skills fire at the defender; any
									// other skill targets the enemy itself. targetSkill is set for
									// the targeted kinds so the display chain reads the enemy's
									// skill.
									if (skill.target && !skill.ranged) { 
										targetSkill = skill;
										meleeSkill(skill, enemy, defender);
									} else if (!skill.target && skill.aoe) {
										performSkillOnTargets(skill, enemy);
									} else if (skill.target && skill.ranged) {
										targetSkill = skill;
										performSkillOnTarget(skill, enemy, defender);
									} else {
										performSkillOnTarget(skill, enemy, enemy);
									}
									finished = true;
								}
								return finished;
							}
						};
						enemy.addAction(move);
						finished = true;
					}

					return finished;
				}
			};
			displayingText = true;
			enemy.addAction(displayText);
		} else if (result.getResult().equals("") || !Engine.unitOnScreen(map, enemy, (Hero) defender)) {
			doMoveEnemy(enemy, result, defender);
		} else {
			enemyMoving = true;

			// A waiting enemy is marked as acted and shows "Waiting" at speed 60, 30 pixels higher
			// for size-1 enemies; the move follows on aiThread.
			if (result.getResult().equals("Waiting")) {
				enemy.acted = true;

				globalTextSpeed = 60;
				displayText = new DisplayFloatingCombatText("Waiting",
						new Vector2(enemy.getX() + 40, enemy.getY() + 40 + (enemy.size == 1 ? 30 : 0)),
						new Vector2(enemy.getX() + 40, enemy.getY() + 60 + (enemy.size == 1 ? 30 : 0))) {
					@Override
					public boolean act(float delta) {
						boolean finished = false;
						doAct(delta);
						if (isDone()) {
							globalTextSpeed = Constants.FLOATING_COMBAT_TEXT_SPEED;
							displayingText = false;
							aiThread.execute(new Runnable() {
								@Override
								public void run() {
									doMoveEnemy(enemy, result, defender);
								}
							});
							finished = true;						
						}
						return finished;
					}
				};
				displayingText = true;
				enemy.addAction(displayText);
			} else if (result.getResult().equals("Fleeing")) { // Do not animate text
				// A fleeing enemy is marked fleeing and moves without text; endEnemyTurn clears
				// the mark.
				enemy.fleeing = true;
				doMoveEnemy(enemy, result, defender);
			}
		}
	}

	/**
	 * Move an enemy based on provided AI parameters - the enemy should be moved at most
	 * adjacent to their chosen target.
	 * @param enemy
	 * @param result
	 * @param defender
	 */
	private void doMoveEnemy(final Unit enemy, final AIResult result, final Unit defender) {
		// With no path, a charmed, soothed or stunned enemy facing a hero ends its turn. An
		// adjacent enemy that is not terrified attacks. Any other enemy is forgotten by every hero
		// and ends its turn.
		if (result.getPath().isEmpty()) {
			if (defender instanceof Hero && (enemy.charmed || enemy.soothed || enemy.stunned)) {
				endEnemyTurn(enemy);
			} else if (Engine.unitsAreAdjacent(map, enemy, defender) && !enemy.terrified) {
				enemyMoving = true;
				attack(enemy, defender);
			} else {
				for (Hero hero : Game.heroes) {
					hero.spottedHero.removeValue(enemy, false);
				}

				endEnemyTurn(enemy);
			}
		} else {
			Action move = new Move(map, enemy, result.getPath(), false) {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						final Unit enemy = (Unit) getActor();
						// After walking, the same checks run on aiThread, except that an enemy
						// left out of reach stays in the heroes' spotted lists.
						aiThread.execute(new Runnable() {
							@Override
							public void run() {
								if (defender instanceof Hero && (enemy.charmed || enemy.soothed || enemy.stunned)) {
									endEnemyTurn(enemy);
								} else if (Engine.unitsAreAdjacent(map, enemy, defender) && !enemy.terrified) {
									attack(enemy, defender);
								} else {
									endEnemyTurn(enemy);
								}
							}
						});
						finished = true;
					}
					return finished;
				}
			};

			enemy.addAction(move);
		}
	}

	/** Finish enemy turn.
	 * 
	 * @param enemy finishing turn
	 */
	private void endEnemyTurn(Unit enemy) {
		// The fleeing mark lasts only for the enemy's own turn.
		enemy.fleeing = false;
		if (enemy.poisoned) {
			Proc poison = null;
			for (Proc proc : enemy.ailments) {
				if (proc.type == Proc.POISON) {
					poison = proc;
					break;
				}
			}
			// Poison damage is applied at once. Its text is placed over the enemy but queued on
			// Game.currentHero's actions; when it finishes, the enemy dies or tests its procs, and
			// then the next enemy moves.
			enemy.health = enemy.health - poison.value;
			String combatText = String.valueOf(poison.value * -1);

			Action displayText = new DisplayFloatingCombatText(combatText,
					new Vector2(enemy.getX() + 44, enemy.getY() + 40),
					new Vector2(enemy.getX() + 44, enemy.getY() + 60)) {
				@Override
				public boolean act(float delta) {
					boolean finished = true;
					doAct(delta);
					if (isDone()) {
						displayingText = false;
						if (enemy.health <= 0) {
							killEnemy(enemy);
						} else {
							enemy.testProcs();
						}

						if (!enemiesToMove() && !enemy.acted) {
							enemy.acted = false;
						} else {
							enemy.acted = true;
						}
						moveEnemy();
					} else {
						finished = false;
					}

					return finished;
				}
			};

			displayingText = true;
			Game.currentHero.addAction(displayText);
		} else {
			enemy.testProcs();

			// acted stays false only when no enemy is left in any queue and this one had not
			// acted; otherwise it is set to true. moveEnemy then takes the next enemy or ends the
			// phase.
			if (!enemiesToMove() && !enemy.acted) {
				enemy.acted = false;
			} else {
				enemy.acted = true;
			}
			moveEnemy();
		}
	}

	/**
	 * Check whether any level still has enemies waiting to move.
	 * @return whether enemy is available to be moved
	 */
	private boolean enemiesToMove() {
		// Checks every level in Game.levels, not just the current one, so heroes on different
		// levels all see the enemy phase through.
		Iterator<String> levels = Game.levels.keySet().iterator();
		while (levels.hasNext()) {
			String level = levels.next();
			if (Game.levels.get(level).getLevel().getEnemiesToMove().size != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hero is dead. The game ends if it is the lead hero, otherwise the hero is removed from the party.
	 * 
	 * @param hero who died
	 * @return game has ended, or not
	 */
	private boolean killHero(final Hero hero) {
		// Index 0 is the lead hero, whose death ends the game at once.
		if (Game.heroes.indexOf(hero, false) == 0) {
			enemyMoving = false;
			Game.die();
			return true;
		} else {
			final Vector2 tile = Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()),
					map.getLevel().getTileHeight(), true);

			// The hero's tile is freed and its items dropped before it leaves the party.
			map.getGameMap()[(int) tile.y][(int) tile.x] = GameMap.OPEN;
			this.getRoot().removeActor(hero);
			hero.dropAll();

			// If the dead hero had control, it passes to the next hero in the list, wrapping to
			// index 0. The partyLeader flag moves too while tracking is on.
			if (hero.inControl) {
				int currentHeroIndex = Game.heroes.indexOf(hero, false);
				if (currentHeroIndex != Game.heroes.size - 1) {
					Game.heroes.get(currentHeroIndex + 1).inControl = true;
					if (trackPartyLeader) {
						Game.heroes.get(currentHeroIndex + 1).partyLeader = true;
					}
				} else {
					Game.heroes.get(0).inControl = true;
					if (trackPartyLeader) {
						Game.heroes.get(0).partyLeader = true;
					}
				}
			}

			/* Determine if this hero was the lone hero on the map. */
			boolean onlyHero = true;
			// A hero alone on its level takes that level's actors and enemy queue with it, so no
			// enemy keeps moving there.
			for (Hero h : Game.heroes) {
				if (!h.equals(hero) && hero.location.equals(h.location)) {
					onlyHero = false;
					break;
				}
			}

			if (onlyHero) {
				GameMap heroMap = Game.levels.get(hero.location);
				heroMap.getLevel().getEnemiesToMove().clear();
				clearActors(heroMap);
			}
			// Removing the hero shifts later indexes down, which the callers' loops account for.
			Game.heroes.removeValue(hero, false);

			int heroCount = 0;
			for (Hero h : Game.heroes) {
				if (!h.isMinion) {
					heroCount++;
				}
			}

			// Party-leader tracking is recomputed from the remaining non-minion heroes; with one
			// left it turns off.
			trackPartyLeader = heroCount > 1 ? true : false;
			return false;
		}
	}

	/**
	 * Hero has failed a sanity check.
	 * 
	 * @param trap whether a trap was sprung
	 */
	private void goInsane(final boolean trap) {
		AchievementTracker.trackGoInsane();

		// Every outcome except instant death first sets sanity back to 1, so the hero does not
		// roll again at the next turn end.
		int roll = Engine.roll(6);
		if (roll == 1) { // 1 - instant death
			displayInsanityResults(trap, true, "Goodbye cruel world");
		} else if (roll == 2) { // 2 - rage
			Game.currentHero.sanity = 1;
			// Rage and terror apply a proc whose third value is intelligence × 3, for example 15
			// at intelligence 5. The outcome is then shown with insanity true, so the turn
			// continues through doFinishEndHeroTurn.
			Game.currentHero.applyProc(new Proc(Proc.ENRAGE, 1, Game.currentHero.intelligence * 3));

			displayProcResult(new BattleResult(Constants.PROC_SKILL, 0, Constants.ENRAGED, null), null, Game.currentHero, null, true);
		} else if (roll == 3) { // 3 - drop clothes and succumb to tonic
			Game.currentHero.sanity = 1;
			displayInsanityResults(trap, false, "Bugs beneath the skin");
		} else if (roll == 4) { // 4 - devour remaining provisions
			Game.currentHero.sanity = 1;
			displayInsanityResults(trap, false, "Compulsive overeating");
		} else if (roll == 5) { // 5 - terror
			Game.currentHero.sanity = 1;
			Game.currentHero.applyProc(new Proc(Proc.TERRIFY, 1, Game.currentHero.intelligence * 3));

			displayProcResult(new BattleResult(Constants.PROC_SKILL, 0, Constants.TERRIFIED, null), null, Game.currentHero, null, true);
		} else if (roll == 6) { // 6 - forget random skill
			Game.currentHero.sanity = 1;
			displayInsanityResults(trap, false, "Dementia");
		}
	}

	/** Display insanity results, to perform the indicated reward based on rolling for insanity.
	 * 
	 * @param trap whether a trap has been sprung
	 * @param end whether the hero dies
	 * @param text floating text to display in the battle results
	 */
	private void displayInsanityResults(final boolean trap, boolean end, String text) {
		// The insanity text plays at speed 10, slower than combat text, and the outcome is applied
		// only when it finishes.
		Action displayText = new DisplayFloatingCombatText(text,
				new Vector2(Game.currentHero.getX() + 32, Game.currentHero.getY() + 40),
				new Vector2(Game.currentHero.getX() + 32, Game.currentHero.getY() + 60)) {
			@Override
			public boolean act(float delta) {
				boolean finished;
				doAct(delta);
				if (isDone()) {
					globalTextSpeed = Constants.FLOATING_COMBAT_TEXT_SPEED;
					displayingText = false;
					if (!end) {
						// "Bugs beneath the skin" removes the hero's equipped clothing and applies
						// a health-loss drink. The drink's result is shown by displayTonicResult,
						// whose own completion continues the turn.
						if ("Bugs beneath the skin".equals(text)) {
							Game.currentHero.dropAllEquippedClothes();

							Consumable tonic = new Consumable();
							tonic.type = Consumable.HEALTH_LOSS;
							LevelUpResult result = Game.currentHero.consume(tonic);
							displayTonicResult(result);
						} else if ("Compulsive overeating".equals(text)) {
							// Compulsive overeating empties the provisions held by the first hero
							// in Game.heroes.
							Game.heroes.get(0).provisions = 0;
							doFinishEndHeroTurn(trap);
						} else if ("Dementia".equals(text)) {
							Game.currentHero.forgetRandomSkill();
							doFinishEndHeroTurn(trap);
						} else {
							doFinishEndHeroTurn(trap);
						}
					} else {
						// Instant death removes the hero; for any hero but the lead, advanceTurn
						// continues the round.
						if (!killHero(Game.currentHero)) {
							advanceTurn();
						}
					}
					
					finished = true;
				} else {
					finished = false;
				}
				return finished;
			}
		};

		// Speed and busy flag are set before the action is queued, so the text plays slowly and
		// input stays blocked from its first frame.
		globalTextSpeed = 10;
		displayingText = true;
		Game.currentHero.addAction(displayText);
	}

	/**
	 * Enemy has died, so handle removing the enemy from the game and handle any
	 * death events.
	 * 
	 * @param enemy who died
	 */
	private void killEnemy(final Unit enemy) {
		// The dead enemy leaves the move queue, every hero's spotted list and the level's enemy
		// list, so no later step targets it.
		if (map.getLevel().getEnemiesToMove() != null) {
			map.getLevel().getEnemiesToMove().removeValue(enemy, false);
		}

		/* Prevent other heroes from targeting this corpse. */
		for (Hero hero : Game.heroes) {
			hero.spottedHero.removeValue(enemy, false);
		}
		map.getLevel().getEnemies().removeValue(enemy, false);

		AchievementTracker.trackEnemyKill(enemy.asset);

		final Vector2 tile = Engine.convertVectorToTile(new Vector2(enemy.getX(), enemy.getY()),
				map.getLevel().getTileHeight(), true);
		// The tile is freed before loot drops, so loot can land on the enemy's own tile.
		map.getGameMap()[(int) tile.y][(int) tile.x] = GameMap.OPEN;
		dropLoot(enemy, tile);

		// A death event plays before the actor is removed, with input blocked until it completes;
		// without one the actor is removed at once.
		if (enemy.ai.onDeathEvent != null) {
			displayingText = true;

			enemy.ai.onDeathEvent.setCompletionListener(new OnActionCompleted() {
				@Override
				public void completed() {
					displayingText = false;
					GameStage.this.getRoot().removeActor(enemy);
				}
			});
			enemy.addAction(enemy.ai.onDeathEvent);
		} else {
			this.getRoot().removeActor(enemy);
		}

		final Hero heroToGainXP;
		// XP goes to the current hero or, when a minion made the kill, to the hero one index
		// before it.
		if (!Game.currentHero.isMinion) {
			heroToGainXP = Game.currentHero;
		} else {
			heroToGainXP = Game.heroes.get((Game.heroes.indexOf(Game.currentHero, false) - 1));
		}

		// A non-target melee AOE skill gathers XP until it runs out of targets; any other kill
		// awards XP and may level up at once.
		if (targetSkill != null && (!targetSkill.target && targetSkill.aoe && !targetSkill.ranged)) {
			/* Melee AOE skills accumulate experience until the skill has finished. */
			heroToGainXP.accumulateXP(enemy.xp);
		} else {
			gainXPAndLevel(heroToGainXP, enemy.xp);
		}
	}

	/** Allow a Hero to gain XP, which could result in a level up and stat increase.
	 * 
	 * @param hero
	 * @param xp
	 */
	public void gainXPAndLevel(final Hero hero, int xp) {
		// gainXP returns null when no level is gained, and then nothing is shown.
		final LevelUpResult result = hero.gainXP(xp);
		if (result != null) {
			displayingLevelUp = true;
			levelUpResult = result;

			Action levelUp = new DisplayLevelUp() {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						displayingLevelUp = false;
						displayingLevelUpLevel = false;
						displayingStrengthLevelUp = false;
						displayingDexterityLevelUp = false;
						displayingIntelligenceLevelUp = false;
						displayingConstitutionLevelUp = false;
						displayingLuckLevelUp = false;
						levelUpResult = null;

						// After the panel closes, XP still gathered is awarded in another round,
						// and otherwise the turn ends. This happens only during the heroes' turn
						// or for an enraged, terrified or cocooned current hero.
						aiThread.execute(new Runnable() {
							@Override
							public void run() {
								if (GameStage.this.heroTurn || Game.currentHero.enraged || Game.currentHero.terrified
										|| Game.currentHero.cocooned) {
									if (hero.accumulatedXP != 0) {
										gainXPAndLevel(hero, hero.accumulatedXP);
									} else {
										endHeroTurn(false);
									}
								}
							}
						});
						finished = true;
					}
					return finished;
				}
			};
			Game.currentHero.addAction(levelUp);
		}
	}

	/**
	 * Display tonic result.
	 * 
	 * @param result stats increased if tonic results in a level up
	 */
	public void displayTonicResult(LevelUpResult result) {
		// Branches are tried in order: health change, sanity change, poisoned, cured, then the
		// stat panel. springTrap's new-ally message reaches the panel as long as its health and
		// sanity are null and poisoned and cured are false.
		if (result.health != null) {
			globalTextSpeed = 20;

			// A lethal drink slows the text further, from 20 to 10.
			if (Game.currentHero.health <= 0) {
				globalTextSpeed = 10;
			}

			// A health change is shown as an attack by the hero on itself that returns to its own
			// tile, so the normal display chain ends the turn.
			displayAttackResults(new BattleResult(0, result.health), Game.currentHero, Game.currentHero,
					new Vector2(Game.currentHero.getX(), Game.currentHero.getY()), false);
		} else if (result.sanity != null) {
			globalTextSpeed = 20;
			// A sanity change goes through the proc display and shows as a blue number; with no
			// attacker, the turn then ends through endHeroTurn(true).
			displayProcResult(new BattleResult(Constants.PROC_SKILL, result.sanity, Constants.SANITY_LOSS, null), null, Game.currentHero, null, false);
		} else if (result.poisoned) {
			globalTextSpeed = 20;
			displayProcResult(new BattleResult(Constants.PROC_SKILL, 0, Constants.POISONED, null), null, Game.currentHero, null, false);
		} else if (result.cured) {
			globalTextSpeed = 20;
			displayProcResult(new BattleResult(Constants.PROC_SKILL, 0, Constants.CURED, null), null, Game.currentHero, null, false);
		} else {
			// Anything else opens the stat panel; when it closes, all its flags are reset and the
			// turn ends on aiThread.
			displayingLevelUp = true;
			levelUpResult = result;

			Action levelUp = new DisplayLevelUp() {
				@Override
				public boolean act(float delta) {
					boolean finished = false;
					doAct(delta);
					if (isDone()) {
						displayingLevelUp = false;
						displayingLevelUpLevel = false;
						displayingStrengthLevelUp = false;
						displayingDexterityLevelUp = false;
						displayingIntelligenceLevelUp = false;
						displayingConstitutionLevelUp = false;
						displayingLuckLevelUp = false;
						levelUpResult = null;

						aiThread.execute(new Runnable() {
							@Override
							public void run() {
								endHeroTurn(false);
							}
						});
						finished = true;
					}
					return finished;
				}
			};
			Game.currentHero.addAction(levelUp);
		}
	}

	/**
	 * Drop loot from the enemy.
	 * 
	 * @param enemy dropping loot
	 * @param tile  with enemy
	 */
	private void dropLoot(Unit enemy, Vector2 tile) {
		// Only the first item in the enemy's loot list drops, and at most one provision however
		// many the enemy held.
		if (enemy.loot != null && enemy.loot.size > 0) {
			placeLoot(Game.currentHero, enemy.loot.get(0), tile);
		}

		if (enemy.provisions > 0) {
			placeLoot(Game.currentHero, new Provision(), tile);
		}
	}

	/**
	 * Place loot given a hero, item, and tile coordinates to place the generated
	 * loot.
	 * 
	 * @param hero target
	 * @param item dropping
	 * @param tile coordinates to place loot
	 */
	public void placeLoot(Hero hero, Item item, Vector2 tile) {
		// A null tile means the loot drops around the hero instead.
		final Vector2 originTile = (tile == null
				? Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()),
						map.getLevel().getTileHeight(), true)
				: tile);

		Loot loot = new Loot();
		// The nearest open tile skips loot, lootables, traps and transfers, so dropped items never
		// stack on those.
		Vector2 lootDrop = Engine.findNearestOpenTile(map, map.getLevel().getLoots(),
				map.getLevel().getLootables(), map.getLevel().getTraps(), map.getLevel().getTransfers(),
				originTile, true);
		loot.setX(lootDrop.x);
		loot.setY(lootDrop.y);
		loot.item = item;

		map.getLevel().getLoots().add(loot);
		// The new loot goes to the back of the stage and into the level's list, so looting and
		// kickItem can find it.
		this.getRoot().addActorAt(0, loot);
	}

	/**
	 * Gather the loot for the current map.
	 * 
	 * @return loot on the map
	 */
	public static Array<Loot> getLoots() {
		// The static map must be set; this fails while no level is loaded.
		return map.getLevel().getLoots();
	}
}
