/*
 * Sets out what the game needs from a level: enemy tuning values, size and starting tile, the live
 * actor, loot, trap and transfer collections, and four generation steps. FieldLevel uses
 * initialize to seed, refine to shape, validate to repair and check, and populate to fill the map.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Transfer;

public interface ILevel {
    int getEffectiveStat();

    Weapon getEffectiveEnemyWeapon();

    int getEffectiveMinHealth();

    int getEffectiveMaxHealth();

    int getEffectiveMaxDmg();

    int getEffectiveArmor();

    int getTileWidth();

    void setTileWidth(int tileWidth);

    int getTileHeight();

    void setTileHeight(int tileHeight);

    Vector2 getStartingLoc();

    void setStartingLoc(Vector2 startingLoc);

    Array<Unit> getEnemies();

    Array<Unit> getEnemiesToMove();

    Array<Lootable> getLootables();

    Array<Loot> getLoots();

    Array<Trap> getTraps();

    Array<Transfer> getTransfers();

    /**
     * In FieldLevel this comes first, because it resets the state that validate and populate use.
     */
    void initialize(GameMap map);

    void refine(GameMap map);

    boolean validate(GameMap map);

    boolean populate(GameMap map);
}
