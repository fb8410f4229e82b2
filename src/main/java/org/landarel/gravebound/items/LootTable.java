/*
 * Rolls a random drop by mapping one roll onto consecutive bands sized by the category rates, in
 * the fixed order armour, weapon, skill book, provision, key, gold, bullet, consumable. Armour and
 * weapons are cloned from the lists here, which need entries whenever their band can be hit. The
 * clones then go through addStats, which makes a second roll for a rare or quality bonus built by
 * addStat. A roll past the last band yields null.
 */
package org.landarel.gravebound.items;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.skills.Skills;

public class LootTable {

    /**
     * Drops are made with clone() on the chosen entry, so stat bonuses land on the copy.
     */
    public Array<Armor> armors = new Array<>();
    /**
     * Each rate is the width of one band on the generateLoot roll; the defaults sum to 100
     * (15+15+15+10+10+10+10+15).
     */
    public int armorRate = 15;
    public Array<Weapon> weapons = new Array<>();
    public int weaponRate = 15;
    public int skillRate = 15;
    public int provisionRate = 10;
    public int keyRate = 10;
    public int goldRate = 10;
    public int bulletRate = 10;
    public int consumableRate = 15;
    /**
     * qualityRate and rareRate are band widths on the separate addStats roll; numStats is the
     * number of stat points one addStat call spreads.
     */
    public int qualityRate = 3;
    public int rareRate = 1;
    public int numStats = 2;

    public LootTable() {
    }

    /**
     * Takes the rates in field order. Nothing checks their sum, and a roll above the sum of the
     * category rates gives null.
     */
    public LootTable(int armorRate, int weaponRate, int skillRate, int provisionRate, int keyRate, int goldRate, int bulletRate, int consumableRate, int qualityRate, int rareRate, int numStats) {
        this.armorRate = armorRate;
        this.weaponRate = weaponRate;
        this.skillRate = skillRate;
        this.provisionRate = provisionRate;
        this.keyRate = keyRate;
        this.goldRate = goldRate;
        this.bulletRate = bulletRate;
        this.consumableRate = consumableRate;
        this.qualityRate = qualityRate;
        this.rareRate = rareRate;
        this.numStats = numStats;
    }

    public Item generateLoot() {
        Item item;
        int r = Engine.roll(100);
        // check is the running upper bound, and each else-if adds the next rate inside its
        // condition. With the defaults a roll of 40 passes armour (15) and weapon (30) and lands
        // in skill (45).
        int check = armorRate;
        if (r <= check) {
            // A roll of 1 picks index 0; the clone, not the list entry, receives the stats.
            item = armors.get(Engine.roll(armors.size) - 1).clone();
            addStats(item, qualityRate, rareRate, numStats);
        } else if (r <= (check += weaponRate)) {
            item = weapons.get(Engine.roll(weapons.size) - 1).clone();
            addStats(item, qualityRate, rareRate, numStats);
        } else if (r <= (check += skillRate)) {
            // Skill books and every category below skip addStats.
            item = Skills.generateSkillBook();
        } else if (r <= (check += provisionRate)) {
            item = new Provision();
        } else if (r <= (check += keyRate)) {
            item = new Key();
        } else if (r <= (check += goldRate)) {
            item = new Gold();
        } else if (r <= (check += bulletRate)) {
            item = new Bullet();
        } else if (r <= (check += consumableRate)) {
            // Consumables come from the shared slot pool, so repeats of a slot share name and
            // effect.
            item = Consumables.generateConsumable();
        } else {
            // Callers must handle null; it is returned when the roll passes every band.
            item = null;
        }
        return item;
    }

    /**
     * Called with the table's own fields. A roll at or below rareRate gives two stat rolls and
     * value 5, and the next qualityRate values give one stat roll and value 3; with the defaults,
     * 1 is rare and 2 to 4 are quality.
     */
    private void addStats(Item item, int qualityRate, int rareRate, int numStats) {
        int r = Engine.roll(100);
        int check = rareRate;
        if (r <= check) {
            // The base name is saved before addStat appends suffixes, so the final name is
            // "Superior " plus that base name and the two appended suffixes are replaced.
            String name = item.name;
            addStat(item, numStats);
            // Both calls may pick the same archetype, which stacks its points.
            addStat(item, numStats);
            item.name = "Superior " + name;
            item.value = 5;
        } else if (r <= (check += qualityRate)) {
            addStat(item, numStats);
            item.value = 3;
        } else {
            // On a common roll, only jewelry armour or armour with sanityResist above zero gets
            // one weaker stat roll, using numStats - 1 (1 with the default 2), and value 1; every
            // other item is left unchanged.
            if (item instanceof Armor && (((Armor) item).slot == Armor.JEWELRY || ((Armor) item).sanityResist > 0)) {
                addStat(item, numStats - 1);
                item.value = 1;
            }
        }
    }

    /**
     * Picks one of 15 archetypes and appends its title to the name. Five archetypes put all points
     * on one stat, and ten split them between a pair, covering each pair of the five stats once.
     */
    private void addStat(Item item, int numStats) {
        // Halves with integer division, and an odd remainder goes to a random half. numStats 3
        // gives 1 and 1, then one becomes 2; numStats 1 gives 0 and 0, then one becomes 1.
        int stat1 = (numStats / 2);
        int stat2 = (numStats / 2);
        if (numStats % 2 != 0) {
            if (Engine.roll(2) == 1) {
                stat1 += 1;
            } else {
                stat2 += 1;
            }
        }
        int r = Engine.roll(15);
        switch (r) {
            case 1:
                // Single-stat archetypes add 1 or 2 when numStats is 2 and the full numStats
                // otherwise; += adds to whatever stats the clone already carries.
                item.strength += (numStats == 2) ? Engine.roll(2) : numStats;
                item.name += " of the Barbarian";
                break;
            case 2:
                item.strength += stat1;
                item.dexterity += stat2;
                item.name += " of the Samurai";
                break;
            case 3:
                item.strength += stat1;
                item.constitution += stat2;
                item.name += " of the Warrior";
                break;
            case 4:
                item.strength += stat1;
                item.intelligence += stat2;
                item.name += " of the Shaman";
                break;
            case 5:
                item.strength += stat1;
                item.luck += stat2;
                item.name += " of the Rogue";
                break;
            case 6:
                item.dexterity += (numStats == 2) ? Engine.roll(2) : numStats;
                item.name += " of the Swordsman";
                break;
            case 7:
                item.dexterity += stat1;
                item.constitution += stat2;
                item.name += " of the Knight";
                break;
            case 8:
                item.dexterity += stat1;
                item.intelligence += stat2;
                item.name += " of the Monk";
                break;
            case 9:
                item.dexterity += stat1;
                item.luck += stat2;
                item.name += " of the Assassin";
                break;
            case 10:
                item.constitution += (numStats == 2) ? Engine.roll(2) : numStats;
                item.name += " of the Juggernaut";
                break;
            case 11:
                item.constitution += stat1;
                item.intelligence += stat2;
                item.name += " of the Templar";
                break;
            case 12:
                item.constitution += stat1;
                item.luck += stat2;
                item.name += " of the Mercenary";
                break;
            case 13:
                item.intelligence += (numStats == 2) ? Engine.roll(2) : numStats;
                item.name += " of the Priest";
                break;
            case 14:
                item.intelligence += stat1;
                item.luck += stat2;
                item.name += " of the Occultist";
                break;
            case 15:
                item.luck += (numStats == 2) ? Engine.roll(2) : numStats;
                item.name += " of the Trickster";
                break;
        }
    }
}
