/*
 * Board actor for a searchable object such as a corpse, chest, sarcophagus or cocoon. The int
 * constructor turns a kind constant into an image pair, a lock flag and a lootCount, rolling
 * counts through Engine.roll. The loot array starts empty and is not filled here. draw shows asset
 * until open is set, then assetOpen.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;

public class Lootable extends Actor {

    public static final int CONTAINER = 0;
    public static final int CHEST = 1;
    public static final int LOCKED_CHEST = 2;
    public static final int RANDOM = 3;
    public static final int BOSS_CHEST = 4;
    public static final int SARCOPHAGUS = 5;
    public static final int SARCOPHAGUS_EMPTY = 6;
    public static final int SARCOPHAGUS_SECRET = 7;
    public static final int COCOON_CONTAINER = 8;
    public static final int COCOON_CHEST = 9;
    public static final int COCOON_LOCKED_CHEST = 10;
    public static final int COCOON_EMPTY = 11;

    /**
     * These defaults give an unlocked container with no loot and no images; the no-arg constructor
     * leaves them as they are, and so does any kind outside the constants above.
     */
    public int type = CONTAINER;
    public boolean locked = false;
    public Array<Loot> loot = new Array<>();
    /**
     * How many items the object should hold, kept apart from loot, which this class never fills.
     */
    public int lootCount = 0;
    public boolean open = false;
    public String asset;
    public String assetOpen;

    public Lootable() {

    }

    /* constructed by type */
    public Lootable(int kind) {

        if (kind == CONTAINER) {
            type = CONTAINER;
            asset = "corpse";
            assetOpen = "corpseDefiled";
            lootCount = 1;

        } else if (kind == CHEST) {
            type = CHEST;
            asset = "chest";
            assetOpen = "chestOpen";
            lootCount = Engine.roll(2);

        } else if (kind == LOCKED_CHEST) {
            type = LOCKED_CHEST;
            asset = "chestLocked";
            assetOpen = "chestLockedOpen";
            locked = true;
            lootCount = Engine.roll(3);

        } else if (kind == RANDOM) {
            // One roll decides the kind: 5 or less gives a corpse with one item, 6 to 8 a chest,
            // and above 8 a locked chest; a roll of 7, for example, takes the chest branch and
            // then rolls its count again.
            int r = Engine.roll(10);

            if (r <= 5) {
                type = CONTAINER;
                asset = "corpse";
                assetOpen = "corpseDefiled";
                lootCount = 1;

            } else if (r <= 8) {
                type = CHEST;
                asset = "chest";
                assetOpen = "chestOpen";
                lootCount = Engine.roll(2);

            } else if (r > 8) {
                type = LOCKED_CHEST;
                asset = "chestLocked";
                assetOpen = "chestLockedOpen";
                locked = true;
                lootCount = Engine.roll(3);
            }
        } else if (kind == BOSS_CHEST) {
            // The boss chest shares the locked chest's images, lock and roll(3) count.
            asset = "chestLocked";
            assetOpen = "chestLockedOpen";
            locked = true;
            lootCount = Engine.roll(3);

        } else if (kind == SARCOPHAGUS) {
            asset = "cryptSarcophagus";
            assetOpen = "cryptSarcophagusDefiled";
            lootCount = Engine.roll(2);

        } else if (kind == SARCOPHAGUS_EMPTY) {
            // The empty sarcophagus keeps lootCount at 0; the secret one below does too, but opens
            // to a moved-lid image.
            asset = "cryptSarcophagus";
            assetOpen = "cryptSarcophagusDefiled";

        } else if (kind == SARCOPHAGUS_SECRET) {
            asset = "cryptSarcophagus";
            assetOpen = "cryptSarcophagusMoved";

        } else if (kind == COCOON_CONTAINER) {
            asset = "cocoon";
            assetOpen = "cocoonOpened";
            lootCount = 1;

        } else if (kind == COCOON_CHEST) {
            asset = "cocoon";
            assetOpen = "cocoonOpened";
            lootCount = Engine.roll(2);

        } else if (kind == COCOON_LOCKED_CHEST) {
            asset = "cocoon";
            assetOpen = "cocoonOpened";
            lootCount = Engine.roll(3);

        } else if (kind == COCOON_EMPTY) {
            asset = "cocoon";
            assetOpen = "cocoonOpened";
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Only open picks the image; locked plays no part in drawing.
        if (open)
            batch.draw(Assets.get(assetOpen), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else
            batch.draw(Assets.get(asset), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
    }

}
