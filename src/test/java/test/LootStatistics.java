/*
 * Estimates how much loot one generated level yields by building the level's map RUNS times and
 * averaging item counts per map. Each run collects the level's enemies and lootables, rolls drops
 * for units summoned by traps, and records how many distinct armor slots the enemy and container
 * loot cover. After the loop, printLootStatistics divides the pooled per-type counts by RUNS, and
 * printSlotCountDistribution turns the per-run slot counts into a histogram.
 */
package test;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Minions;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.items.Bullet;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.items.Gold;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.Key;
import org.landarel.gravebound.items.Provision;
import org.landarel.gravebound.items.SkillBook;
import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.levels.ILevel;
import org.landarel.gravebound.levels.Levels;
import org.landarel.gravebound.map.GameMap;
import org.junit.Test;

public class LootStatistics {
    /**
     * Sets how many maps are generated and is the divisor that turns pooled totals into per-map
     * averages.
     */
    private final static int RUNS = 1000;
    /**
     * Created once when the class loads, so every run builds its GameMap from this same level
     * object.
     */
    private final static ILevel level = Levels.cave();

    @Test
    public void runSimulations() {
        // These pools grow across all runs rather than being reset per map, which is why the
        // printed figures are divided by RUNS.
        Array<Unit> totalEnemies = new Array<>();
        Array<Lootable> totalLootables = new Array<>();
        // Gets exactly one entry per run: the number of distinct armor slots found in that run.
        List<Integer> slotCounts = new ArrayList<>();

        for (int run = 0; run < RUNS; run++) {
            GameMap map = new GameMap(level);
            totalEnemies.addAll(map.getLevel().getEnemies());
            totalLootables.addAll(map.getLevel().getLootables());

            // A list with a contains check gives distinct slot values; for example, two helmets
            // sharing a slot and one boot add 2, not 3.
            List<Integer> slots = new ArrayList<>();
            for (Unit enemy : map.getLevel().getEnemies()) {
                for (Item item : enemy.loot) {
                    if (item instanceof Armor) {
                        int slot = ((Armor) item).slot;
                        if (!slots.contains(slot)) {
                            slots.add(slot);
                        }
                    }
                }
            }
            for (Lootable lootable : map.getLevel().getLootables()) {
                for (Loot loot : lootable.loot) {
                    Item item = loot.item;
                    if (item instanceof Armor) {
                        int slot = ((Armor) item).slot;
                        if (!slots.contains(slot)) {
                            slots.add(slot);
                        }
                    }
                }
            }
            // Only enemy and container loot reach the slot list above, because minion drops are
            // rolled after it and never feed into slots.
            for (Trap trap : map.getLevel().getTraps()) {
                // Skips traps with no summons, and traps whose only summon entry contains "Hero".
                if (trap.summons != null &&
                        !(trap.summons.size == 1 && trap.summons.get(0).contains("Hero"))) {
                    for (Unit minion : Minions.get(trap.summons)) {
                        // A mixed summon list can still yield Hero units, so this check drops them
                        // one by one.
                        if (!(minion instanceof Hero)) {
                            // A minion gets one generated drop when the roll is at or below its
                            // dropRate. It is counted as an enemy whether or not it drops
                            // anything.
                            int roll = Engine.roll(100);
                            if (roll <= minion.dropRate) {
                                minion.loot.add(minion.lootTable.generateLoot());
                            }
                            totalEnemies.add(minion);
                        }
                    }
                }
            }
            slotCounts.add(slots.size());
        }
        printLootStatistics(totalEnemies, totalLootables);
        printSlotCountDistribution(slotCounts);
    }

    private void printLootStatistics(Array<Unit> totalEnemies, Array<Lootable> totalLootables) {
        double weapons = 0;
        double armors = 0;
        double skillBooks = 0;
        double food = 0;
        double keys = 0;
        double lockedChests = 0;
        double gold = 0;
        double bullets = 0;
        double tonics = 0;

        // The else-if chain counts each item once under its first matching type. Items of none of
        // these types are ignored, so a type that also extends Consumable counts under its earlier
        // match.
        for (Unit enemy : totalEnemies) {
            for (Item loot : enemy.loot) {
                if (loot instanceof Weapon) {
                    weapons++;
                } else if (loot instanceof Armor) {
                    armors++;
                } else if (loot instanceof SkillBook) {
                    skillBooks++;
                } else if (loot instanceof Provision) {
                    food++;
                } else if (loot instanceof Key) {
                    keys++;
                } else if (loot instanceof Gold) {
                    gold++;
                } else if (loot instanceof Bullet) {
                    bullets++;
                } else if (loot instanceof Consumable) {
                    tonics++;
                }
            }
        }

        for (Lootable lootable : totalLootables) {
            // Locked chests are counted per container, not per item, and are printed next to keys
            // so the two can be compared.
            if (lootable.locked) {
                lockedChests++;
            }
            for (Loot loot : lootable.loot) {
                Item item = loot.item;
                if (item instanceof Weapon) {
                    weapons++;
                } else if (item instanceof Armor) {
                    armors++;
                } else if (item instanceof SkillBook) {
                    skillBooks++;
                } else if (item instanceof Provision) {
                    food++;
                } else if (item instanceof Key) {
                    keys++;
                } else if (item instanceof Gold) {
                    gold++;
                } else if (item instanceof Bullet) {
                    bullets++;
                } else if (item instanceof Consumable) {
                    tonics++;
                }
            }
        }
        // A run total of 2500 weapons with RUNS at 1000 prints 2.5 weapons per map.
        System.out.println("Weapons: " + (weapons / RUNS));
        System.out.println("Armors: " + (armors / RUNS));
        System.out.println("Skill Books: " + (skillBooks / RUNS));
        System.out.println("Keys: " + (keys / RUNS) + ", Locked chests: " + (lockedChests / RUNS));
        System.out.println("Gold: " + (gold / RUNS));
        System.out.println("Bullets: " + (bullets / RUNS));
        System.out.println("Tonics: " + (tonics / RUNS));
        System.out.println("FOOD: " + (food / RUNS));
        // Food and keys are left out of this total.
        double total = weapons + armors + skillBooks + gold + bullets + tonics;
        System.out.println("TOTAL (no food or keys): " + (total / RUNS));
    }

    private void printSlotCountDistribution(List<Integer> slotCounts) {
        int zero = 0;
        int one = 0;
        int two = 0;
        int three = 0;
        int four = 0;
        int five = 0;
        int six = 0;

        // Each run's count goes into one bucket. Counts above 6 hit the default branch and appear
        // in no column. For runs with counts 2, 2 and 0, the histogram gets two=2 and zero=1.
        for (Integer count : slotCounts) {
            switch (count) {
                case 0: zero++; break;
                case 1: one++; break;
                case 2: two++; break;
                case 3: three++; break;
                case 4: four++; break;
                case 5: five++; break;
                case 6: six++; break;
                default: break;
            }
        }

        System.out.println("Armor slot distribution");
        System.out.println("0   1   2   3   4   5   6");
        // Uneven spacing loosely lines the numbers up under the header row.
        System.out.println(zero + "  " + one + " " + two + " " + three + " " +
                four + " " + five+ "  " + six + " ");
    }
}
