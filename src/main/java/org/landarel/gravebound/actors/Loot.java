/*
 * Board actor that draws the small image of its held item as one tile at its own position; item
 * must be set before the first draw.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.items.Item;

public class Loot extends Actor {

    public Item item;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(Assets.get(item.assetSm), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
    }

}
