/*
 * Bundles one saved game's state into six fields: a current hero number, the heroes, a map of
 * levels keyed by string, consumed names, and two lists of Consumable values. The full constructor
 * sets every field at once, while the empty one plus the setters lets an instance be filled field
 * by field. Every constructor argument and setter stores the given reference as is, and every
 * getter hands back that same reference.
 */
package org.landarel.gravebound.persistence;

import com.badlogic.gdx.utils.Array;

import java.util.Map;

import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.map.GameMap;

public class Save {
    private int currentHero;
    private Array<Hero> heroes;
    private Map<String,GameMap> levels;
    private Array<String> consumed;
    private Array<Consumable> consumables;
    private Array<Consumable> effects;

    /**
     * Leaves currentHero at 0 and every other field null until a setter is called.
     */
    public Save() {

    }

    public Save(int currentHero, Array<Hero> heroes, Map<String, GameMap> levels, Array<String> consumed, Array<Consumable> consumables, Array<Consumable> effects) {
        this.currentHero = currentHero;
        this.heroes = heroes;
        this.levels = levels;
        this.consumed = consumed;
        this.consumables = consumables;
        this.effects = effects;
    }

    public int getCurrentHero() {
        return currentHero;
    }

    public void setCurrentHero(int currentHero) {
        this.currentHero = currentHero;
    }

    /**
     * The returned Array is the stored one, so adding to it changes this Save's contents.
     */
    public Array<Hero> getHeroes() {
        return heroes;
    }

    public void setHeroes(Array<Hero> heroes) {
        this.heroes = heroes;
    }

    public Map<String, GameMap> getLevels() {
        return levels;
    }

    public void setLevels(Map<String, GameMap> levels) {
        this.levels = levels;
    }

    public Array<String> getConsumed() {
        return consumed;
    }

    public void setConsumed(Array<String> consumed) {
        this.consumed = consumed;
    }

    public Array<Consumable> getConsumables() {
        return consumables;
    }

    public void setConsumables(Array<Consumable> consumables) {
        this.consumables = consumables;
    }

    public Array<Consumable> getEffects() {
        return effects;
    }

    public void setEffects(Array<Consumable> effects) {
        this.effects = effects;
    }
}
