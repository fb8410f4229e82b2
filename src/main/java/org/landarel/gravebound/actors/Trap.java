/*
 * Board actor whose sprung flag picks which of two tile-sized images draw shows; summons holds
 * names as an Array of strings, the type Minions.get takes.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;

// environmental element on the board - may carry a proc, summons or a sanity loss

public class Trap extends Actor {

    public boolean sprung = false;
    public Proc proc;
    public Array<String> summons;
    public int sanityLoss = 0;
    public String asset;
    public String assetSprung;

    /**
     * The no-arg form leaves both image names null, while the two-argument form sets them.
     */
    public Trap() {

    }

    public Trap(String asset, String assetSprung) {
        this.asset = asset;
        this.assetSprung = assetSprung;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (sprung)
            batch.draw(Assets.get(assetSprung), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else
            batch.draw(Assets.get(asset), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
    }

}
