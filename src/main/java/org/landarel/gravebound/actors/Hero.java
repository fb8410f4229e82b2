/*
 * Defines the player-controlled unit: its level and XP, the chance for each stat to grow, ten
 * backpack slots, four skill slots and its equipment slots, plus combat figures derived from them.
 * Equipping and unequipping run through addStats and removeStats. These shift the raw stats,
 * rebuild maxHealth and maxSanity as constitution + 5 and intelligence + 5, and then call
 * resetEffectiveStats and resetWeaponStats. Those two methods measure the hero against the level
 * found at location in Game.levels, or against fixed defaults when none is found. Levelling runs
 * gainXP then levelUp. Ailments are added by applyProc and removed by testProcs rolls or cure, and
 * draw shows icons for the current state.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import org.landarel.gravebound.Assets;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.Game;
import org.landarel.gravebound.GameStage;
import org.landarel.gravebound.LevelUpResult;
import org.landarel.gravebound.actions.DisplayFloatingCombatText;
import org.landarel.gravebound.actions.Move;
import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.items.Bullet;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.items.Consumables;
import org.landarel.gravebound.items.Gold;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.Key;
import org.landarel.gravebound.items.Provision;
import org.landarel.gravebound.items.SkillBook;
import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.items.armors.Armors;
import org.landarel.gravebound.items.weapons.Gun;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.skills.Skill;
import org.landarel.gravebound.skills.Skills;

public class Hero extends Unit {

    public String portrait = "heroPortrait";
    public String mapIcon = "mapHero";
    public int level = 1;

    /**
     * Percent chance for each stat to rise on a level up, checked against Engine.roll(100). learn
     * adds 20 for each point a skill gives that stat and unlearn takes it back, so a skill with
     * strength 1 raises strGrowth from 20 to 40. A value above 100 unlocks the second-point roll
     * in levelUp.
     */
    public int strGrowth = 20;
    public int dexGrowth = 20;
    public int conGrowth = 20;
    public int intGrowth = 20;
    public int lukGrowth = 20;

    /**
     * Derived figures. resetWeaponStats rewrites the attack, hit, avoid, crit and avgKill fields,
     * and resetEffectiveStats rewrites critEvade, the two resists and avgDmg. Both strings hold
     * two decimals.
     */
    public int minAttack = 0;
    public int maxAttack = 0;
    public int hit = 0;
    public int avoid = 0;
    public int crit = 0;
    public int critEvade = 0;
    public int physResist = 0;
    public int mindResist = 0;
    public String avgKill = "";
    public String avgDmg = "";

    /**
     * Off-hand weapon figures. They are only nonzero while offHand is a Weapon, and
     * resetWeaponStats adds them to the main-hand range when computing avgKill.
     */
    public int minAttackOH = 0;
    public int maxAttackOH = 0;
    public int hitOH = 0;
    public int critOH = 0;

    /**
     * Built only from equipped Armor in addStats and removeStats. loseSanity skips the loss when
     * Engine.roll(100) is at or below this value.
     */
    public int sanityResist = 0;

    public Gun gun;
    public Skill gunSkill = Skills.shoot();
    public Skill eatSkill = Skills.eat();
    /**
     * Four slots. forgetRandomSkill and swapSkills assume exactly four, and a slot may be null.
     * gunSkill and eatSkill sit outside this array.
     */
    public Skill[] skills = new Skill[4];

    /**
     * Ten slots, with null meaning empty. delete and take loop over the literal 10, so the length
     * must stay in step with them.
     */
    public Item[] backpack = new Item[10];

    public Armor head;
    public Armor chest;
    public Armor hands;
    public Armor legs;
    public Armor feet;
    public Armor jewelry;

    /**
     * take and swap raise these counters on Game.heroes.get(0), not on the hero making the call.
     */
    public int keys = 0;
    public int gold = 0;
    public int bullets = 1;

    public String fromLocation;
    public boolean inStore = false;

    public Array<Vector2> pathMap = new Array<Vector2>();
    public Array<Vector2> attackMap = new Array<Vector2>();
    public Array<Unit> spottedHero = new Array<Unit>();
    public Vector2 distantMove = null;

    /**
     * targeting, inBattle and partyLeader only pick the status icon in draw. The constructor sets
     * inControl to true.
     */
    public boolean inControl = false;
    public boolean partyLeader = false;
    public boolean inBattle = false;
    public boolean targeting = false;

    public Array<String> possibleAchievements = new Array<String>();

    public int dodge = 0;

    /**
     * Leaves every stat, slot and derived figure at its field default. It equips no gun or weapon
     * and runs neither reset.
     */
    public Hero() {

    }

    /**
     * Base stats are all 5, so health and sanity both start at 10. The physResist and mindResist
     * set here (5 + 5 / 2 = 7) are overwritten with percentages when resetEffectiveStats runs
     * below.
     */
    public Hero(String asset) {
        super(asset);

        this.strength = 5;
        this.dexterity = 5;
        this.constitution = 5;
        this.intelligence = 5;
        this.luck = 5;
        this.maxHealth = this.health = this.constitution + 5;
        this.maxSanity = this.sanity = this.intelligence + 5;
        this.physResist = this.constitution + luck / 2;
        this.mindResist = this.intelligence + luck / 2;
        this.move = 4;
        this.provisions = 1;

        // The gun and sword go straight onto the fields rather than through equip, so addStats
        // does not run for them.
        this.gun = Weapons.flintlock();

        this.weapon = Weapons.ironSword();

        // Both resets read Game.levels at location, so the figures depend on where the hero stands
        // when it is built.
        resetEffectiveStats();
        resetWeaponStats();

        skills[0] = Skills.mindblast();

        inControl = true;

        // Copies the tracker's list once, at construction.
        possibleAchievements.addAll(AchievementTracker.getPossibleAchievements());
    }

    /**
     * Builds a fixed level-13 profile. Health and sanity are lowered below their maxima on
     * purpose, to 11 of 14 and 7 of 19. The armor goes through equip so its bonuses apply, while
     * the crown and buckler only sit in the backpack.
     */
    private void setUpTest() {
        this.level = 13;
        this.xp = 40;
        this.strength = 13;
        this.dexterity = 11;
        this.intelligence = 14;
        this.constitution = 9;
        this.luck = 7;
        this.maxHealth = this.health = this.constitution + 5;
        this.health = 11;
        this.maxSanity = this.sanity = this.intelligence + 5;
        this.sanity = 7;
        this.physResist = this.constitution + luck / 2;
        this.mindResist = this.intelligence + luck / 2;
        weapon = Weapons.ironBroadswordAccurate();
        resetEffectiveStats();
        resetWeaponStats();

        equip(Armors.leatherGloves());
        equip(Armors.leatherHat());
        equip(Armors.leatherDuster());
        equip(Armors.leatherBoots());

        Armor oldCrown = Armors.oldCrown();
        oldCrown.strength = 1;
        oldCrown.constitution = 2;
        backpack[0] = oldCrown;
        backpack[1] = Armors.woodenBuckler();

        skills[0] = Skills.mindscream();
        skills[1] = Skills.helmSplitter();
        skills[2] = Skills.cleave();
        skills[3] = Skills.haste();

        this.bullets = 2;
        this.provisions = 1;
    }

    /**
     * Holds XP without checking the threshold. gainXP sets this back to zero before adding its own
     * argument.
     */
    public void accumulateXP(int xp) {
        this.accumulatedXP += xp;
    }

    /**
     * The threshold is level * 40, and at most one level is gained per call. For example, level 1
     * with xp 0 gaining 130 reaches 130, drops to 90 at level 2, and because 90 still meets the
     * new threshold of 80, the 90 moves to accumulatedXP and xp becomes 0. Returns null when no
     * level is gained.
     */
    public LevelUpResult gainXP(int xp) {
        accumulatedXP = 0;
        this.xp += xp;

        LevelUpResult result;
        if (this.xp >= level * 40) {
            this.xp -= (level * 40);
            this.level++;
            if (this.xp >= level * 40) {
                accumulatedXP = this.xp;
                this.xp = 0;
            }
            result = levelUp();
        } else
            result = null;

        return result;
    }

    private LevelUpResult levelUp() {
        LevelUpResult result = new LevelUpResult();
        // level has already been incremented by gainXP, so this records the level before the gain.
        result.level = level - 1;

        boolean leveled = false;
        // Each stat rises by one when a 100 roll is at or under its growth. Only growth above 100
        // triggers a second roll against growth - 100, which can add another point and record 2 in
        // the result.
        int r = Engine.roll(100);
        if (r <= strGrowth) {
            this.strength++;
            leveled = true;
            result.strength = 1;

            if (strGrowth > 100) {
                r = Engine.roll(strGrowth - 100);
                if (r <= strGrowth - 100) {
                    this.strength++;
                    result.strength = 2;
                }
            }
        }
        r = Engine.roll(100);
        if (r <= dexGrowth) {
            this.dexterity++;
            leveled = true;
            result.dexterity = 1;

            if (dexGrowth > 100) {
                r = Engine.roll(dexGrowth - 100);
                if (r <= dexGrowth - 100) {
                    this.dexterity++;
                    result.dexterity = 2;
                }
            }
        }
        r = Engine.roll(100);
        if (r <= conGrowth) {
            this.constitution++;
            leveled = true;
            result.constitution = 1;

            if (conGrowth > 100) {
                r = Engine.roll(conGrowth - 100);
                if (r <= conGrowth - 100) {
                    this.constitution++;
                    result.constitution = 2;
                }
            }
        }
        r = Engine.roll(100);
        if (r <= intGrowth){
            this.intelligence++;
            leveled = true;
            result.intelligence = 1;

            if (intGrowth > 100) {
                r = Engine.roll(intGrowth - 100);
                if (r <= intGrowth - 100) {
                    this.intelligence++;
                    result.intelligence = 2;
                }
            }
        }
        r = Engine.roll(100);
        if (r <= lukGrowth){
            this.luck++;
            leveled = true;
            result.luck = 1;

            if (lukGrowth > 100) {
                r = Engine.roll(lukGrowth - 100);
                if (r <= lukGrowth - 100) {
                    this.luck++;
                    result.luck = 2;
                }
            }
        }

        // Ensures a level up always gives at least one point. When no growth roll succeeded,
        // roll(5) picks one of the five stats in the order listed.
        if (!leveled) {
            switch (Engine.roll(5)) {
                case 1:
                    this.strength++;
                    result.strength = 1;
                    break;
                case 2:
                    this.dexterity++;
                    result.dexterity = 1;
                    break;
                case 3:
                    this.constitution++;
                    result.constitution = 1;
                    break;
                case 4:
                    this.intelligence++;
                    result.intelligence = 1;
                    break;
                case 5:
                    this.luck++;
                    result.luck = 1;
                    break;
            }
        }

        // Only the maxima are rebuilt. Current health and sanity stay as they were, and since
        // stats only rise here, no clamp is needed.
        maxHealth = constitution + 5;
        maxSanity = intelligence + 5;

        resetEffectiveStats();
        resetWeaponStats();

        return result;
    }

    /**
     * Works only when slot pos (0 to 3) is empty, and refuses a skill whose name is already
     * learned. In both failure cases it returns false and leaves the book in the backpack. On
     * success it removes the book, fills the slot and raises each growth by 20 for each stat point
     * the skill carries.
     */
    public boolean learn(SkillBook skillBook, int pos) {
        boolean learned = false;

        if (skills[pos] == null) {
            for (Skill skill : skills) {
                if (skill != null)
                    if (skill.name.equals(skillBook.skill.name))
                        return learned;
            }
            delete(skillBook);
            skills[pos] = skillBook.skill;

            strGrowth += (skillBook.skill.strength * 20);
            dexGrowth += (skillBook.skill.dexterity * 20);
            intGrowth += (skillBook.skill.intelligence * 20);
            conGrowth += (skillBook.skill.constitution * 20);
            lukGrowth += (skillBook.skill.luck * 20);

            AchievementTracker.trackLearnSkill(this);
            learned = true;
        }

        return learned;
    }

    /**
     * Clears only the first slot whose skill equals the argument and reverses the growth changes
     * made in learn. It does nothing if no slot matches.
     */
    public void unlearn(Skill skill) {
        for (int i=0; i<skills.length; i++) {
            if (skills[i] != null) {
                if (skills[i].equals(skill)) {
                    skills[i] = null;

                    strGrowth -= (skill.strength * 20);
                    dexGrowth -= (skill.dexterity * 20);
                    intGrowth -= (skill.intelligence * 20);
                    conGrowth -= (skill.constitution * 20);
                    lukGrowth -= (skill.luck * 20);
                    break;
                }
            }
        }
    }

    /**
     * The guard ensures at least one slot is filled before the retry loop. The loop keeps drawing
     * roll(4) - 1 as an index until it lands on a non-null skill.
     */
    public void forgetRandomSkill() {
        if (skills[0] != null || skills[1] != null || skills[2] != null || skills[3] != null) {
            Skill s = null;
            while (s == null) {
                s = skills[Engine.roll(4) - 1];
            }
            unlearn(s);
        }
    }

    /**
     * Puts skill into slot. If skill already sat in another slot, that slot receives the previous
     * occupant of slot, or null. For example, [A, B, -, -] with swapSkills(A, 1) becomes [B, A, -,
     * -]. Growth values are not touched here.
     */
    public void swapSkills(Skill skill, int slot) {
        Skill oldSkill = null;

        if (skills[slot] != null) {
            oldSkill = skills[slot];
        }

        for (int i=0; i<4; i++) {
            if (skills[i] != null) {
                if (skills[i].equals(skill)) {
                    skills[i] = oldSkill;
                    break;
                }
            }
        }

        skills[slot] = skill;
    }

    /**
     * Handles three types: Gun, Weapon (main, two-handed or off hand) and Armor by slot.
     * Re-equipping the item already in a slot returns at once, and other types are ignored. The
     * new item leaves the backpack first. Then the old item's bonuses are removed and the new
     * one's added, and finally the old item goes back into the backpack, or is dropped if there is
     * no room. Because removeStats clamps before addStats runs, current health or sanity can fall
     * during a swap even between items with equal bonuses.
     */
    public void equip(Item item) {
        Item oldItem = null;

        if (item instanceof Gun) {
            Gun gun = (Gun) item;
            if (this.gun != null) {
                oldItem = this.gun;
                if (oldItem.equals(item))
                    return;
            }

            this.gun = gun;
            delete(item);

            if (oldItem != null)
                removeStats(oldItem);
            addStats(gun);

        } else if (item instanceof Weapon) {
            // This local shadows the weapon field. addStats(weapon) further down adds the new
            // item, not whatever the field held before.
            Weapon weapon = (Weapon) item;

            // types 0 and 1 go in the main hand (1 is two-handed), type 2 in the off hand
            if (weapon.type == Weapon.MAIN_HAND || weapon.type == Weapon.TWO_HAND) {
                if (this.weapon != null) {
                    oldItem = this.weapon;
                    if (oldItem.equals(item))
                        return;
                }
                this.weapon = weapon;
                delete(item);

                // A two-handed weapon pushes the off-hand item back to the backpack. unequip
                // removes that item's bonuses, which oldItem would not cover.
                if (weapon.type == Weapon.TWO_HAND) {
                    Item offHand = this.offHand;
                    unequip(this.offHand);
                    take(offHand, true);
                }

            } else if (weapon.type == Weapon.OFF_HAND) {
                if (this.offHand != null) {
                    oldItem = this.offHand;
                    if (oldItem.equals(item))
                        return;
                }

                this.offHand = weapon;
                delete(item);

                // The reverse rule also applies: an off-hand item evicts a two-handed weapon.
                if (this.weapon != null && this.weapon.type == Weapon.TWO_HAND) {
                    Item twoHandWeapon = this.weapon;
                    unequip(this.weapon);
                    take(twoHandWeapon, true);
                }
            }

            if (oldItem != null)
                removeStats(oldItem);
            addStats(weapon);

        } else if (item instanceof Armor) {
            Armor armor = (Armor) item;
            // If the level is too low, the armor is refused silently, and it stays in the backpack
            // with no stats changed.
            if (armor.requiredLevel > level)
                return;

            if (armor.slot == Armor.HEAD) {
                if (head != null) {
                    oldItem = head;
                    if (oldItem.equals(item))
                        return;
                }
                head = armor;
                delete(item);

            } else if (armor.slot == Armor.CHEST) {
                if (chest != null) {
                    oldItem = chest;
                    if (oldItem.equals(item))
                        return;
                }
                chest = armor;
                delete(item);

            } else if (armor.slot == Armor.HANDS) {
                if (hands != null) {
                    oldItem = hands;
                    if (oldItem.equals(item))
                        return;
                }
                hands = armor;
                delete(item);

            } else if (armor.slot == Armor.LEGS) {
                if (legs != null) {
                    oldItem = legs;
                    if (oldItem.equals(item))
                        return;
                }
                legs = armor;
                delete(item);

            } else if (armor.slot == Armor.FEET) {
                if (feet != null) {
                    oldItem = feet;
                    if (oldItem.equals(item))
                        return;
                }
                feet = armor;
                delete(item);

            } else if (armor.slot == Armor.JEWELRY) {
                if (jewelry != null) {
                    oldItem = jewelry;
                    if (oldItem.equals(item))
                        return;
                }
                jewelry = armor;
                delete(item);

            } else if (armor.slot == Armor.OFFHAND) {
                if (this.offHand != null) {
                    oldItem = this.offHand;
                    if (oldItem.equals(item))
                        return;
                }

                this.offHand = armor;
                delete(item);

                if (this.weapon != null && this.weapon.type == Weapon.TWO_HAND) {
                    Item twoHandWeapon = this.weapon;
                    unequip(this.weapon);
                    take(twoHandWeapon, true);
                }
            }

            if (oldItem != null)
                removeStats(oldItem);
            addStats(armor);

        } else {
            return;
        }

        // Returned only after delete has freed the new item's backpack slot, so a full backpack
        // still has room for the swap.
        if (oldItem != null)
            take(oldItem, true);
    }

    /**
     * Clears the first slot equal to item. Equipped slots and stats are left alone.
     */
    public void delete(Item item) {
        for (int i=0; i < 10; i++) {
            if (backpack[i] != null) {
                if (backpack[i].equals(item)) {
                    backpack[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * Never drops. A full backpack leaves the item where it is and returns false.
     */
    public boolean take(Item item) {
        return take(item, false);
    }

    /**
     * Provisions, keys, gold and bullets only increment counters on the first hero in Game.heroes
     * and never use a slot. Gold counts 1 per item. Other items take the first free slot of 10.
     * When the backpack is full, dropIfFull drops the item, yet the call still returns false.
     */
    public boolean take(Item item, boolean dropIfFull) {
        boolean taken = false;

        if (item instanceof Provision) {
            Game.heroes.get(0).provisions++;
            return true;
        } else if (item instanceof Key) {
            Game.heroes.get(0).keys++;
            return true;
        } else if (item instanceof Gold) {
            Game.heroes.get(0).gold++;
            return true;
        } else if (item instanceof Bullet) {
            Game.heroes.get(0).bullets++;
            return true;
        }

        for (int i=0; i < 10; i++) {
            if (backpack[i] == null) {
                backpack[i] = item;
                taken = true;
                break;
            }
        }

        if (!taken) {
            // drop also unequips the item and places it as loot on the stage.
            if (dropIfFull)
                drop(item);
        }

        return taken;
    }

    /**
     * Only Consumable items have any effect. Anything else returns a result with levelUp false and
     * leaves the item in place. HEALTH_LOSS and SANITY_LOSS report the full -4 and -2 even when
     * the floor at 0 cuts the real change short, while the full restores report the amount
     * actually gained, so health 6 of 10 gives result.health 4.
     */
    public LevelUpResult consume(Item item) {
        LevelUpResult result = new LevelUpResult();
        result.levelUp = false;

        if (item instanceof Consumable) {
            Consumable c = (Consumable)item;

            if (c.type == Consumable.FULL_HEAL) {
                result.health = maxHealth - health;
                health = maxHealth;
            } else if (c.type == Consumable.HEALTH_LOSS) {
                result.health = -4;
                health = Math.max(0, health - 4);
            } else if (c.type == Consumable.FULL_SANITY) {
                result.sanity = maxSanity - sanity;
                sanity = maxSanity;
            } else if (c.type == Consumable.SANITY_LOSS) {
                result.sanity = -2;
                sanity = Math.max(0, sanity - 2);
            } else if (c.type == Consumable.POISON) {
                result.poisoned = true;
                // The third argument is (constitution + luck / 2) * 3, which gives 21 for
                // constitution 5 and luck 5.
                applyProc(new Proc(Proc.POISON, 1, (constitution + (luck / 2)) * 3));
            } else if (c.type == Consumable.CURE) {
                result.cured = true;
                cure();
            } else {
                // Any other consumable changes the stats for good by the item's deltas, clamped at
                // 0. Unlike addStats, it leaves armor and sanityResist alone.
                strength += item.strength;
                result.strength = item.strength;
                if (strength < 0)
                    strength = 0;
                dexterity += item.dexterity;
                result.dexterity = item.dexterity;
                if (dexterity < 0)
                    dexterity = 0;
                constitution += item.constitution;
                result.constitution = item.constitution;
                if (constitution < 0)
                    constitution = 0;
                intelligence += item.intelligence;
                result.intelligence = item.intelligence;
                if (intelligence < 0)
                    intelligence = 0;
                luck += item.luck;
                result.luck = item.luck;
                if (luck < 0)
                    luck = 0;
            }

            // Each name is recorded once, however many times it is eaten.
            if (!Consumables.consumed.contains(item.name, false))
                Consumables.consumed.add(item.name);

            delete(item);

            // The maxima are rebuilt and current values clamped down, since the stat changes above
            // can lower constitution or intelligence.
            maxHealth = constitution + 5;
            if (this.health > maxHealth)
                this.health = maxHealth;
            maxSanity = intelligence + 5;
            if (this.sanity > maxSanity)
                this.sanity = maxSanity;
            resetEffectiveStats();
            resetWeaponStats();
        }

        return result;
    }

    /**
     * Null is ignored. An equipped item loses its bonuses before it is placed. When the current
     * stage is not a GameStage, the loot goes to the previous stage, which is cast to GameStage.
     */
    public void drop(Item item) {
        if (item != null) {
            unequip(item);
            delete(item);

            if (Game.currentStage instanceof GameStage)
                ((GameStage)Game.currentStage).placeLoot(this, item, null);
            else
                ((GameStage)Game.previousStage).placeLoot(this, item, null);
        }
    }

    /**
     * drop nulls each backpack slot as it goes. The loop reads each array index once, so nulling
     * the current slot does not skip the next one, and empty slots pass through drop harmlessly.
     */
    public void dropAll() {
        for (Item item : backpack)
            drop(item);

        dropAllEquipped();
    }

    public void dropAllEquipped() {
        drop(weapon);
        drop(offHand);
        drop(gun);

        dropAllEquippedClothes();
    }

    public void dropAllEquippedClothes() {
        drop(head);
        drop(chest);
        drop(hands);
        drop(feet);
        drop(legs);
        drop(jewelry);
    }

    /**
     * Puts item into backpack slot. Its previous occupant moves to originSlot when given, else to
     * the first free slot, or is dropped when there is none. An empty target with an origin clears
     * the origin.
     */
    public void swap(Item item, Integer originSlot, int slot) {
        // These three only raise the first hero's counter. The item is not stored and neither slot
        // changes. Gold has no case here, so it takes a backpack slot like any other item.
        if (item instanceof Provision) {
            Game.heroes.get(0).provisions++;
        } else if (item instanceof Bullet) {
            Game.heroes.get(0).bullets++;
        } else if (item instanceof Key) {
            Game.heroes.get(0).keys++;
        } else {
            // Unequipping first means an item dragged from an equipment slot loses its bonuses.
            // For an item already in the backpack this does nothing.
            unequip(item);

            Item oldItem = null;
            if (backpack[slot] != null)
                oldItem = backpack[slot];
            backpack[slot] = item;

            // For example, A from slot 2 dropped onto B in slot 5 gives slot 5 A and slot 2 B.
            if (oldItem != null && originSlot != null)
                backpack[originSlot] = oldItem;
            else if (oldItem != null)
                take(oldItem, true);
            else if (originSlot != null)
                backpack[originSlot] = null;
        }
    }

    /**
     * Checks the slots in a fixed order and clears only the first match. Bonuses are removed only
     * when it matched. The item is not put back into the backpack.
     */
    public void unequip(Item item) {
        if (item != null) {
            boolean wasEquipped = false;
            if (item.equals(head)) {
                head = null;
                wasEquipped = true;
            } else if (item.equals(chest)) {
                chest = null;
                wasEquipped = true;
            } else if (item.equals(hands)) {
                hands = null;
                wasEquipped = true;
            } else if (item.equals(legs)) {
                legs = null;
                wasEquipped = true;
            } else if (item.equals(feet)) {
                feet = null;
                wasEquipped = true;
            } else if (item.equals(weapon)) {
                weapon = null;
                wasEquipped = true;
            } else if (item.equals(jewelry)) {
                jewelry = null;
                wasEquipped = true;
            } else if (item.equals(offHand)) {
                offHand = null;
                wasEquipped = true;
            } else if (item.equals(gun)) {
                gun = null;
                wasEquipped = true;
            }
            if (wasEquipped)
                removeStats(item);
        }
    }

    /**
     * Only the four slot skills count down. gunSkill and eatSkill are left alone.
     */
    public void reduceCooldowns() {
        for (Skill skill : skills) {
            if (skill != null)
                skill.reduceCooldown();
        }
    }

    /**
     * Only Armor carries armor and sanityResist. Current health and sanity are clamped down to the
     * new maxima but never raised, so a +2 constitution item lifts the maximum by 2 and leaves
     * current health where it was.
     */
    private void addStats(Item item) {
        if (item instanceof Armor) {
            armor += ((Armor)item).armor;

            sanityResist += ((Armor)item).sanityResist;
        }

        strength += item.strength;
        dexterity += item.dexterity;
        constitution += item.constitution;
        intelligence += item.intelligence;
        luck += item.luck;

        maxHealth = constitution + 5;
        if (this.health > maxHealth)
            this.health = maxHealth;
        maxSanity = intelligence + 5;
        if (this.sanity > maxSanity)
            this.sanity = maxSanity;

        resetEffectiveStats();
        resetWeaponStats();
    }

    /**
     * The exact reverse of addStats. Health and sanity are clamped to the new maxima before those
     * maxima are stored.
     */
    private void removeStats(Item item) {
        if (item instanceof Armor) {
            armor -= ((Armor)item).armor;

            sanityResist -= ((Armor)item).sanityResist;
        }

        strength -= item.strength;
        dexterity -= item.dexterity;
        constitution -= item.constitution;
        intelligence -= item.intelligence;
        luck -= item.luck;

        if (health > constitution + 5)
            health = constitution + 5;
        maxHealth = constitution + 5;
        if (sanity > intelligence + 5)
            sanity = intelligence + 5;
        maxSanity = intelligence + 5;

        resetEffectiveStats();
        resetWeaponStats();
    }

    @Override
    public void applyProc(Proc proc) {
        // Procs stack, so two diseases take their values off twice. Each one returns its own value
        // when it is removed.
        ailments.add(proc);

        // proc types: 0 diseased, 5 poisoned, 6 enraged, 7 terrified, 8 cocooned
        if (proc.type == Proc.DISEASE) {
            diseased = true;
            // Only resetWeaponStats is refreshed here, so critEvade and the resists keep the
            // values they had.
            this.strength -= proc.value;
            this.dexterity -= proc.value;
            resetWeaponStats();
        } else if (proc.type == Proc.POISON) {
            poisoned = true;
        } else if (proc.type == Proc.ENRAGE) {
            enraged = true;
        } else if (proc.type == Proc.TERRIFY) {
            terrified = true;
        } else if (proc.type == Proc.COCOON) {
            cocooned = true;
        }
    }

    /**
     * Each call ends one-call buffs, counts down timed ones and rolls to shed each ailment.
     * cocoonImmune lasts for exactly one call after a cocoon breaks. Ending pathfinding takes back
     * 4 move.
     */
    @Override
    public void testProcs() {
        if (cocoonImmune)
            cocoonImmune = false;

        if (pathfinding) {
            pathfinding = false;
            move -= 4;
        }

        if (defending > 0)
            defending--;

        if (poisonWeapon > 0)
            poisonWeapon--;

        if (sageMode > 0) {
            sageMode--;

            // When sage mode expires, it undoes the equal boost it gave all five stats and clamps
            // health and sanity to the lowered maxima.
            if (sageMode == 0) {
                this.strength -= sageModeBoost;
                this.dexterity -= sageModeBoost;
                this.constitution -= sageModeBoost;
                this.intelligence -= sageModeBoost;
                this.luck -= sageModeBoost;
                this.sageModeBoost = 0;

                this.maxHealth = this.constitution + 5;
                if (this.health > this.maxHealth)
                    this.health = this.maxHealth;
                this.maxSanity = this.intelligence + 5;
                if (this.sanity > this.maxSanity)
                    this.sanity = this.maxSanity;

                // These interim sums are replaced at once by the percentages in
                // resetEffectiveStats.
                physResist = constitution + (luck / 2);
                mindResist = intelligence + (luck / 2);
                resetEffectiveStats();
                resetWeaponStats();
            }
        }

        for(Iterator<Proc> iterator = ailments.iterator(); iterator.hasNext();) {
            Proc proc = iterator.next();

            if (proc.type == Proc.DISEASE) {
                // An ailment ends when a roll over proc.strength + constitution + luck / 2 (or +
                // intelligence, for enrage and terrify) exceeds proc.strength. With strength 3,
                // constitution 5 and luck 4, the roll is over 10 and must exceed 3. Higher stats
                // widen the range and so make escape likelier.
                if (Engine.roll(proc.strength + constitution + (luck / 2)) > proc.strength) {
                    iterator.remove();
                    diseased = false;
                    this.strength += proc.value;
                    this.dexterity += proc.value;
                    resetWeaponStats();
                }

            } else if (proc.type == Proc.POISON) {
                if (Engine.roll(proc.strength + constitution + (luck / 2)) > proc.strength) {
                    iterator.remove();
                    poisoned = false;
                }

            } else if (proc.type == Proc.ENRAGE) {
                if (Engine.roll(proc.strength + intelligence) > proc.strength) {
                    iterator.remove();
                    enraged = false;
                }

            } else if (proc.type == Proc.TERRIFY) {
                if (Engine.roll(proc.strength + intelligence) > proc.strength) {
                    iterator.remove();
                    terrified = false;
                }

            } else if (proc.type == Proc.COCOON) {
                if (Engine.roll(proc.strength + constitution + (luck / 2)) > proc.strength) {
                    iterator.remove();
                    cocooned = false;
                    cocoonImmune = true;
                }
            }
        }
    }

    /**
     * Only disease and poison are removed, and each disease gives back its strength and dexterity
     * penalty. Enrage, terror and cocoon stay.
     */
    public void cure() {
        for(Iterator<Proc> iterator = ailments.iterator(); iterator.hasNext();) {
            Proc proc = iterator.next();

            if (proc.type == Proc.DISEASE) {
                iterator.remove();
                diseased = false;
                this.strength += proc.value;
                this.dexterity += proc.value;
                resetWeaponStats();

            } else if (proc.type == Proc.POISON) {
                iterator.remove();
                poisoned = false;
            }
        }
    }

    /**
     * There is no floor here, so sanity can drop below zero.
     */
    public void loseSanity(int sanityLoss) {
        if (Engine.roll(100) > sanityResist) {
            this.sanity -= sanityLoss;
        }
    }

    /**
     * Measures defence against the level's typical enemy. The defaults, used when no level is
     * stored at location, are stat 5, wolfJaws and no damage cap (0). The enemy stat counts 1.5
     * times for resists, because luck is taken as half.
     */
    public void resetEffectiveStats() {
        int effectiveStat;
        if (Game.levels.get(location) != null)
            effectiveStat = Game.levels.get(location).getLevel().getEffectiveStat();
        else
            effectiveStat = 5;
        int effectiveStatWithLuck = effectiveStat + (effectiveStat / 2);
        Weapon effectiveWeapon;
        if (Game.levels.get(location) != null)
            effectiveWeapon = Game.levels.get(location).getLevel().getEffectiveEnemyWeapon();
        else
            effectiveWeapon = Weapons.wolfJaws();
        int effectiveMaxDmg;
        if (Game.levels.get(location) != null)
            effectiveMaxDmg = Game.levels.get(location).getLevel().getEffectiveMaxDmg();
        else
            effectiveMaxDmg = 0;

        this.critEvade = 100 - Math.max(0, Math.min(100, (effectiveWeapon.critical + (effectiveStat / 2)) - luck));

        // physResist is the hero's share of the combined totals. Constitution 5, luck 5 and an
        // enemy stat of 5 give 7 / (7 + 7) = 50.
        this.physResist = (int) (100.0 * ((this.constitution + (luck / 2)) / (double)(this.constitution + (luck / 2) + effectiveStatWithLuck)));
        this.mindResist = (int) (100.0 * ((this.intelligence + (luck / 2)) / (double)(this.intelligence + (luck / 2) + effectiveStatWithLuck)));

        double totalDmg = 0.0;
        int c = 0;
        // avgDmg is the mean over each enemy damage value of that value minus armor, floored at 0
        // and capped when a cap exists. An enemy range of 2 to 5 against armor 2 gives 0, 1, 2 and
        // 3, shown as 1.50.
        for (int i = effectiveWeapon.minDamage; i <= effectiveWeapon.maxDamage; i++) {
            int dmg = Math.max(0, i - armor);
            if (effectiveMaxDmg != 0)
                dmg = Math.min(dmg, effectiveMaxDmg);
            totalDmg += dmg;
            c++;
        }
        avgDmg = String.format("%.2f", totalDmg / c);
    }

    /**
     * Measures offence against the level's typical enemy, using the same fallbacks as
     * resetEffectiveStats. The extra defaults are enemy health 9 to 13 and armor 0. Every chance
     * is clamped to 0 to 100.
     */
    public void resetWeaponStats() {
        int effectiveStat;
        if (Game.levels.get(location) != null)
            effectiveStat = Game.levels.get(location).getLevel().getEffectiveStat();
        else
            effectiveStat = 5;
        int effectiveStatWithLuck = effectiveStat + (effectiveStat / 2);
        Weapon effectiveWeapon;
        if (Game.levels.get(location) != null)
            effectiveWeapon = Game.levels.get(location).getLevel().getEffectiveEnemyWeapon();
        else
            effectiveWeapon = Weapons.wolfJaws();
        int effectiveMinHealth;
        if (Game.levels.get(location) != null)
            effectiveMinHealth = Game.levels.get(location).getLevel().getEffectiveMinHealth();
        else
            effectiveMinHealth = 9;
        int effectiveMaxHealth;
        if (Game.levels.get(location) != null)
            effectiveMaxHealth = Game.levels.get(location).getLevel().getEffectiveMaxHealth();
        else
            effectiveMaxHealth = 13;
        int effectiveArmor;
        if (Game.levels.get(location) != null)
            effectiveArmor = Game.levels.get(location).getLevel().getEffectiveArmor();
        else
            effectiveArmor = 0;

        if (offHand != null && offHand instanceof Weapon) {
            if (offHand != null && offHand instanceof Weapon) {
                minAttackOH = ((Weapon) offHand).minDamage;
                maxAttackOH = ((Weapon) offHand).maxDamage;
                hitOH = Math.max(0, Math.min(100, (((Weapon) offHand).accuracy + dexterity) + (luck / 2) - effectiveStatWithLuck));
                critOH = Math.max(0, Math.min(100, (((Weapon) offHand).critical + (dexterity / 2)) - effectiveStat));
            }

        } else {
            minAttackOH = 0;
            maxAttackOH = 0;
            hitOH = 0;
            critOH = 0;
        }

        if (weapon == null) {
            // Unarmed, the hero hits for strength - 2 to strength, with accuracy 90 and no crit.
            this.minAttack = this.strength - 2;
            this.maxAttack = this.strength;
            this.hit = Math.max(0, Math.min(100, (90 + dexterity) + (luck / 2) - effectiveStatWithLuck));
            int attackSpeed = dexterity;
            this.avoid = 100 - Math.max(0, Math.min(100, (effectiveWeapon.accuracy + effectiveStatWithLuck) - ((luck / 2) + attackSpeed)));
            this.crit = 0;

        } else {
            this.minAttack = this.strength + weapon.minDamage;
            this.maxAttack = this.strength + weapon.maxDamage;
            // Weapon accuracy 80, dexterity 5, luck 5 and enemy stat 5 give 80 + 5 + 2 - 7 = 80.
            this.hit = Math.max(0, Math.min(100, (weapon.accuracy + dexterity) + (luck / 2) - effectiveStatWithLuck));
            int attackSpeed = dexterity;
            // Each point of weight beyond strength costs one point of attack speed, and so one
            // point of avoid.
            if (weapon.weight > strength)
                attackSpeed -= weapon.weight - strength;
            this.avoid = 100 - Math.max(0, Math.min(100, (effectiveWeapon.accuracy + effectiveStatWithLuck) - ((luck / 2) + attackSpeed)));
            this.crit = Math.max(0, Math.min(100, (weapon.critical + (dexterity / 2)) - effectiveStat));
        }

        double hitsToKill = 0.0;
        double c = 0.0;
        // avgKill is the mean, over each enemy health and each combined main and off-hand damage
        // value, of ceil(health / (damage - armor)). Health 9 to 10 and damage 4 to 5 give 3, 2, 3
        // and 2, shown as 2.50. When damage does not exceed armor, the double division by zero
        // yields Infinity, and the string shows it.
        for (int i = effectiveMinHealth; i <= effectiveMaxHealth; i++) {
            for (int j = minAttack + minAttackOH; j <= maxAttack + maxAttackOH; j++) {
                hitsToKill += Math.ceil((double) i / Math.max(0, (double)j - effectiveArmor));
                c++;
            }
        }
        avgKill = String.format("%.2f", hitsToKill / c);
    }

    /**
     * Detaches every skill action, including those of skill books in the backpack, from this actor
     * and clears the target listeners. The casts of gunSkill and eatSkill assume TargetAction.
     * Queued moves are finished and shared floating-text state is reset before clearActions
     * empties the queue.
     */
    public void clearActors() {
        moving = false;
        spottedHero.clear();
        gunSkill.action.setActor(null);
        ((TargetAction)gunSkill.action).setCompletionListener(null);
        eatSkill.action.setActor(null);
        ((TargetAction)eatSkill.action).setCompletionListener(null);
        for (Skill skill : skills) {
            if (skill != null) {
                skill.action.setActor(null);
                if (skill.action instanceof TargetAction) {
                    ((TargetAction) skill.action).setCompletionListener(null);
                    ((TargetAction) skill.action).setActionTargets(null);
                }
            }
        }
        for (Item item : backpack) {
            if (item instanceof SkillBook)
                ((SkillBook)item).skill.action.setActor(null);
        }
        for (Action action : getActions()) {
            if (action instanceof Move)
                ((Move)action).finish();
            else if (action instanceof DisplayFloatingCombatText) {
                GameStage.floatingCombatText.clear();
                GameStage.floatingCombatTextPos.clear();
                GameStage.displayingText = false;
            }
        }
        clearActions();
    }

    /**
     * Draws up to four overlays on top of the unit. The first is one ailment icon, picked in the
     * order enraged, terrified, diseased, poisoned. The others are a sanity bar, one stance icon
     * and one status icon. Each chain draws only its first true case.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (enraged)
            batch.draw(Assets.get("enraged"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (terrified)
            batch.draw(Assets.get("terrified"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (diseased)
            batch.draw(Assets.get("diseased"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (poisoned)
            batch.draw(Assets.get("poisoned"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);

        // The bar index is ceil(sanity / maxSanity * 10): 7 of 10 picks sanityBar[7], and 1 of 19
        // picks sanityBar[1]. No bar is drawn at zero or below.
        if (sanity > 0) {
            double sanityPct = Math.ceil(((double) sanity / maxSanity) * 10);
            if (sanityPct > 0)
                batch.draw(Assets.get("sanityBar[" + (int)sanityPct + "]"), getX(), getY() - 3);
        }

        if (defending > 0)
            batch.draw(Assets.get("defending"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (poisonWeapon > 0)
            batch.draw(Assets.get("poisoning"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (sageMode > 0)
            batch.draw(Assets.get("inSageMode"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);

        if (targeting)
            batch.draw(Assets.get("targeting"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (acted)
            batch.draw(Assets.get("acted"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (inBattle)
            batch.draw(Assets.get("inBattle"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
        else if (partyLeader)
            batch.draw(Assets.get("partyLeader"), getX(), getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
    }
}
