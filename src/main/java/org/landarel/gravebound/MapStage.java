/*
 * Shows a full-screen minimap of the current level with a close button, drawn over a menu
 * background. draw paints the background, then the stage's actors, then the close icon and the map
 * in one batch pass. renderMap reads the tile reveal state and the enemy, loot, trap and transfer
 * lookups from the shared GameStage map and Engine. A touch on the close square, or the back or
 * escape key, switches to the game stage.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Transfer;

/**
 * Map screen.
 */
public class MapStage extends Stage {

    private Batch batch;

    public MapStage(Viewport viewport, Batch spriteBatch) {
        super(viewport, spriteBatch);
        this.batch = spriteBatch;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        // Screen pixels are converted to stage units so the fixed close square matches where draw
        // paints the close icon.
        Vector2 touch = screenToStageCoordinates(new Vector2(x, y));

        Rectangle close = new Rectangle(729, 413, 64, 64);

        if (close.contains(touch.x, touch.y)) {

            Game.switchStage(Game.GAME_STAGE);
        }

        // Returns false even after switching, so the touch is not reported as handled.
        return false;
    }

    @Override
    public void draw() {

        // Background
        batch.begin();
        batch.draw(Assets.get("menuBG"), 0, 0, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        batch.end();

        // The background batch pass is ended first because super.draw begins and ends the same
        // batch itself.
        super.draw();

        // Close
        batch.begin();
        batch.draw(Assets.get("close"), 729, 413, 64, 64);

        // Render Map
        renderMap();

        batch.end();
    }

    private void renderMap() {

        // Calculate Starting Position
        int xStart = 50 + (70 - GameStage.map.getLevel().getTileWidth()) / 2 * 10;
        int yStart = 430 - (40 - GameStage.map.getLevel().getTileHeight()) / 2 * 10;

        // Render map
        for (int i = 0; i < GameStage.map.getLevel().getTileHeight(); i++) {

            for (int j = 0; j < GameStage.map.getLevel().getTileWidth(); j++) {

                // isTileRevealed takes column then row, while getGameMap is indexed row first.
                if (!GameStage.map.isTileRevealed(j, i)) {

                    batch.draw(Assets.get("pixelGray"), (j * 10) + xStart, yStart - (10 * i), 10, 10);
                } else {

                    if (GameStage.map.getGameMap()[i][j] == GameMap.BLOCKED) {

                        // A blocked tile shows an enemy marker if one stands there: a 16-pixel
                        // boss icon shifted 4 pixels to centre it on the cell, or an 8-pixel red
                        // dot. Otherwise it shows a plain wall dot.
                        Unit unit = Engine.getEnemyOnTile(GameStage.map, new Vector2(j, i));

                        if (unit != null) {

                            if (unit.boss) {
                                batch.draw(Assets.get("mapBoss"), (j * 10) + xStart - 4, yStart - 4 - (10 * i), 16, 16);
                            } else {
                                batch.draw(Assets.get("pixelRed"), (j * 10) + xStart, yStart - (10 * i), 8, 8);
                            }
                        } else {
                            batch.draw(Assets.get("pixel"), (j * 10) + xStart, yStart - (10 * i), 8, 8);
                        }
                    } else {

                        Lootable lootable = Engine.getLootableOnTile(GameStage.map, new Vector2(j, i));

                        // Unopened loot and unsprung traps both show as the same gold dot.
                        if (lootable != null && !lootable.open) {

                            batch.draw(Assets.get("pixelGold"), (j * 10) + xStart, yStart - (10 * i), 8, 8);
                        } else {

                            Trap trap = Engine.getTrapOnTile(GameStage.map, new Vector2(j, i));

                            if (trap != null && !trap.sprung) {

                                batch.draw(Assets.get("pixelGold"), (j * 10) + xStart, yStart - (10 * i), 8, 8);
                            }
                        }
                    }
                }
            }
        }

        // Render Transfers
        for (Transfer t : GameStage.map.getLevel().getTransfers()) {

            if (GameStage.map.isTileRevealed((int) t.getFrom().x, (int) t.getFrom().y)) {

                // A transfer whose level name contains Store gets a store icon. Any other transfer
                // shows stairs only when no unsprung trap or unopened lootable covers it.
                if (t.getLevel().contains("Store")) {
                    batch.draw(Assets.get("mapStore"), xStart - 1 + (10 * t.getFrom().x), yStart - 1 - (10 * t.getFrom().y), 10, 10);
                } else {
                    Trap trap = Engine.getTrapOnTile(GameStage.map, new Vector2(t.getFrom().x, t.getFrom().y));
                    Lootable lootable = Engine.getLootableOnTile(GameStage.map, new Vector2(t.getFrom().x, t.getFrom().y));

                    if ((trap == null || trap.sprung) && (lootable == null || lootable.open)) {
                        batch.draw(Assets.get("mapStairs"), xStart - 1 + (10 * t.getFrom().x), yStart - 1 - (10 * t.getFrom().y), 10, 10);
                    }
                }
            }
        }

        // Render Player
        for (Hero hero : Game.heroes) {

            if (hero.location.equals(GameStage.map.getLevel().toString())) {

                // Only heroes whose location matches this level are drawn, with their world
                // position converted to a tile.
                Vector2 tile = Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()), GameStage.map.getLevel().getTileHeight(), true);
                batch.draw(Assets.get(hero.mapIcon), xStart - 4 + (10 * tile.x), yStart - 4 - (10 * tile.y), 16, 16);
            }
        }
    }
    
    @Override
    public boolean keyDown(int keycode) {

        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {

            Game.switchStage(Game.GAME_STAGE);
        }
        return false;
    }
}
