package org.landarel.gravebound.actions.events;

import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;

import org.landarel.gravebound.Game;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Transfer;

public class ExitCaveLevel extends TargetAction {
    @Override
    public void doAct(float delta) {
        GameMap map = Game.levels.get("caveBossRoom");

        // If the map or its level is missing, nothing changes, but the action still completes.
        if (map != null && map.getLevel() != null) {
            map.placeTile(new Tile("caveFloor", false, false), 6, 0);
            // The renderer is rebuilt from the map so the placed tile shows. The new transfer sits
            // on that same tile, (6, 0). The old renderer's batch is released first.
            if (GameStage.tiledMapRenderer != null) {
                GameStage.tiledMapRenderer.dispose();
            }
            GameStage.tiledMapRenderer = new OrthogonalTiledMapRenderer(map.createTiledMap());
            map.getLevel().getTransfers().add(new Transfer(new Vector2(6, 0), "chapter1End", null));
        }

        acted = true;
    }

    @Override
    public boolean isDone() {
        return acted;
    }
}
