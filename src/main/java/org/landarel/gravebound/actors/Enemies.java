/*
 * Factory methods that each build a new Unit with its own new AI, mixing fixed stats with values
 * drawn from Engine.roll. Variant factories such as minions and spawns call a base factory and
 * then change xp, drops or personality on the returned unit, so any change to a base factory also
 * reaches every variant built on it. Because every call creates fresh objects, a variant's edits
 * never affect other units.
 */
package org.landarel.gravebound.actors;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actions.events.ExitCaveLevel;
import org.landarel.gravebound.items.LootTables;
import org.landarel.gravebound.items.weapons.Weapons;
import org.landarel.gravebound.skills.Skills;

@SuppressWarnings("unused")
public class Enemies {
    public static Unit bandit() {
        // Engine.roll(4) is added to a base of 5 for this constructor argument, so each bandit can
        // differ; the other arguments are fixed.
        Unit _bandit = new Unit("bandit", Engine.roll(4)+5, 0, 5, 5, 0, 5);
        _bandit.move = 3;
        _bandit.xp = 10;
        _bandit.weapon = Weapons.rustyDagger();
        List<Integer> aiList = new ArrayList<>();
        aiList.add(AI.CRAZED);
        aiList.add(AI.INTELLIGENT_FLEE);
        aiList.add(AI.INTELLIGENT_PACK);
        // roll(3)-1 is used as an index into the three-entry list, which requires roll(3) to yield
        // 1 to 3; each result picks one personality.
        _bandit.ai = new AI(aiList.get(Engine.roll(3)-1), 50, true);
        _bandit.dropRate = 25;
        _bandit.lootTable = LootTables.fieldLootTableBandit();
        return _bandit;
    }

    public static Unit wolf() {
        Unit _wolf = new Unit("wolf", Engine.roll(4)+8, 0, 5, 5, 0, 5);
        _wolf.assetLeft = "wolfLeft";
        _wolf.type = 1;
        _wolf.move = 4;
        _wolf.xp = 20;
        _wolf.weapon = Weapons.wolfJaws();
        // A roll of 1 gives CRAZED; any other result gives AGGRESSIVE_PACK.
        _wolf.ai = new AI(Engine.roll(2)==1 ? AI.CRAZED : AI.AGGRESSIVE_PACK, 75, true);
        _wolf.dropRate = 25;
        _wolf.lootTable = LootTables.lootTableAnimal();
        return _wolf;
    }

    public static Unit bear() {
        Unit _bear = new Unit("bear", Engine.roll(4)+8, 1, 6, 6, 0, 6);
        _bear.assetLeft = "bearLeft";
        _bear.type = 1;
        _bear.move = 2;
        _bear.xp = 30;
        _bear.weapon = Weapons.bearPaws();
        _bear.armor = 1;
        List<Integer> aiList = new ArrayList<>();
        aiList.add(AI.CRAZED);
        aiList.add(AI.ALERT_GUARD);
        aiList.add(AI.SLEEPING_GUARD);
        // Same indexing as in bandit, choosing among CRAZED and the two guard personalities; bears
        // never chase.
        _bear.ai = new AI(aiList.get(Engine.roll(3)-1), 100, false);
        _bear.dropRate = 35;
        _bear.lootTable = LootTables.lootTableAnimal();
        return _bear;
    }

    public static Unit banditLeader() {
        Unit _banditLeader = new Unit("banditLeader2H", Engine.roll(5)+35, 0, 6, 6, 6, 6);
        _banditLeader.boss = true;
        _banditLeader.move = 3;
        _banditLeader.xp = 80;
        _banditLeader.ai = new AI(AI.BANDIT_LEADER, 100, false);
        _banditLeader.ai.skills.add(Skills.banditLeaderSummonMinions());
        _banditLeader.dropRate = 100;
        // One roll sets the whole loadout, so asset, weapons, armor and loot table always match
        // each other. Only armor 2 on the shield branch and the off-hand dagger on the dual-wield
        // branch differ beyond weapon and asset.
        int r = Engine.roll(3);
        if (r == 1) {
            _banditLeader.asset = "banditLeader2H";
            _banditLeader.weapon = Weapons.banditLeaderIronBroadsword();
            _banditLeader.lootTable = LootTables.fieldLootTableBanditLeader2H();
        }
        if (r == 2) {
            _banditLeader.asset = "banditLeaderDW";
            _banditLeader.weapon = Weapons.banditLeaderMainHandIronSword();
            _banditLeader.offHand = Weapons.banditLeaderIronDagger();
            _banditLeader.lootTable = LootTables.fieldLootTableBanditLeaderDW();
        }
        if (r == 3) {
            _banditLeader.asset = "banditLeaderShield";
            _banditLeader.weapon = Weapons.banditLeaderMainHandIronSword();
            _banditLeader.armor = 2;
            _banditLeader.lootTable = LootTables.fieldLootTableBanditLeaderShield();
        }
        return _banditLeader;
    }

    public static Unit banditLeaderMinion() {
        // Built on bandit(), so it keeps the rolled stat and dagger, but it gives no xp, drops
        // nothing, and gets a new AI that is always CRAZED with fear 100 and no chase, replacing
        // the rolled personality.
        Unit _banditMinion = Enemies.bandit();
        _banditMinion.xp = 0;
        _banditMinion.dropRate = 0;
        _banditMinion.lootTable = null;
        _banditMinion.ai = new AI(AI.CRAZED, 100, false);
        return _banditMinion;
    }

    public static Unit zombie() {
        Unit _zombie = new Unit("zombie", Engine.roll(3)+7, 0, 7, 7, 7, 7);
        _zombie.type = 2;
        _zombie.move = 2;
        _zombie.xp = 20;
        _zombie.weapon = Weapons.zombieClaws();
        _zombie.dmgCap = 2;
        _zombie.ai = new AI(AI.CROWD, 100, true);
        return _zombie;
    }

    public static Unit cryptWorm() {
        Unit _cryptWorm = new Unit("cryptWorm", Engine.roll(3)+7, 0, 7, 7, 0, 7);
        _cryptWorm.assetLeft = "cryptWormLeft";
        _cryptWorm.type = 1;
        _cryptWorm.move = 3;
        _cryptWorm.xp = 40;
        _cryptWorm.weapon = Weapons.cryptWorm();
        _cryptWorm.dmgCap = 2;
        List<Integer> aiList = new ArrayList<>();
        aiList.add(AI.CRAZED);
        aiList.add(AI.ALERT_GUARD);
        aiList.add(AI.SLEEPING_GUARD);
        _cryptWorm.ai = new AI(aiList.get(Engine.roll(3)-1), 50, false);
        _cryptWorm.dropRate = 25;
        _cryptWorm.lootTable = LootTables.lootTableAnimal();
        _cryptWorm.ai.proc = new Proc(Proc.DISEASE, 5, 10);
        return _cryptWorm;
    }

    public static Unit skeletonKing() {
        // Fixed at 90 with no roll, unlike the regular enemies.
        Unit _skeletonKing = new Unit("skeletonKing", 90, 0, 9, 9, 9, 9);
        _skeletonKing.type = 2;
        _skeletonKing.boss = true;
        _skeletonKing.move = 3;
        _skeletonKing.xp = 100;
        _skeletonKing.weapon = Weapons.zombieClaws();
        _skeletonKing.dmgCap = 2;
        _skeletonKing.ai = new AI(AI.SKELETON_KING, 100, false);
        _skeletonKing.ai.skills.add(Skills.skeletonKingSummonMinions());
        _skeletonKing.ai.skills.add(Skills.skeletonKingMindblast());
        _skeletonKing.ai.skills.add(Skills.skeletonKingConsumeFlesh());
        _skeletonKing.dropRate = 100;
        _skeletonKing.lootTable = LootTables.skeletonKingLootTable();
        return _skeletonKing;
    }

    public static Unit skeletonKingMinion() {
        // Only xp is cleared; zombie() itself sets no drop rate or loot table, so none are needed
        // here.
        Unit _minion = Enemies.zombie();
        _minion.xp = 0;
        return _minion;
    }

    public static Unit sarcophagusZombie() {
        Unit _zombie = Enemies.zombie();
        _zombie.xp = 0;
        return _zombie;
    }

    public static Unit sarcophagusWorm() {
        // Unlike the bandit minion, this keeps the worm's drop rate of 25, its loot table, rolled
        // personality and disease proc.
        Unit _worm = Enemies.cryptWorm();
        _worm.xp = 0;
        return _worm;
    }

    public static Unit ant() {
        Unit _ant = new Unit("ant", Engine.roll(3)+10, 0, 10, 10, 0, 10);
        _ant.assetLeft = "antLeft";
        _ant.type = 1;
        _ant.move = 3;
        _ant.xp = 50;
        _ant.weapon = Weapons.ant();
        _ant.dmgCap = 3;
        _ant.armor = 5;
        _ant.ai = new AI(AI.ANT, 50, true);
        _ant.ai.skills.add(Skills.stealFood());
        _ant.ai.skills.add(Skills.eat());
        _ant.dropRate = 12;
        _ant.lootTable = LootTables.lootTableAnimal();
        return _ant;
    }

    public static Unit caveWorm() {
        Unit _worm = new Unit("caveWorm", Engine.roll(3)+10, 0, 10, 10, 0, 10);
        _worm.assetLeft = "caveWormLeft";
        _worm.type = 1;
        _worm.move = 3;
        _worm.xp = 50;
        _worm.weapon = Weapons.caveWorm();
        _worm.dmgCap = 3;
        List<Integer> aiList = new ArrayList<>();
        aiList.add(AI.CRAZED);
        aiList.add(AI.ALERT_GUARD);
        aiList.add(AI.SLEEPING_GUARD);
        _worm.ai = new AI(aiList.get(Engine.roll(3)-1), 50, false);
        _worm.dropRate = 12;
        _worm.lootTable = LootTables.lootTableAnimal();
        _worm.ai.proc = new Proc(Proc.POISON, 1, 5);
        return _worm;
    }

    public static Unit wolfSpider() {
        Unit _spider = new Unit("wolfSpider", Engine.roll(3)+12, 0, 10, 10, 0, 10);
        _spider.assetLeft = "wolfSpiderLeft";
        _spider.type = 1;
        _spider.move = 4;
        _spider.xp = 50;
        _spider.weapon = Weapons.wolfSpider();
        _spider.dmgCap = 3;
        _spider.ai = new AI(Engine.roll(2)==1 ? AI.CRAZED : AI.INTELLIGENT_FLEE, 75, true);
        _spider.dropRate = 12;
        _spider.lootTable = LootTables.lootTableAnimal();
        _spider.ai.proc = new Proc(Proc.COCOON, 0, 15);
        return _spider;
    }

    public static Unit crawler() {
        // Every stat here is fixed, with no roll.
        Unit _crawler = new Unit("crawler", 250, 0, 11, 11, 11, 11);
        _crawler.assetLeft = "crawlerLeft";
        _crawler.location = "caveBossRoom";
        _crawler.type = 1;
        _crawler.size = 1;
        _crawler.boss = true;
        _crawler.move = 4;
        _crawler.xp = 240;
        _crawler.weapon = Weapons.crawler();
        _crawler.dmgCap = 3;
        _crawler.armor = 11;
        _crawler.ai = new AI(AI.CRAWLER, 100, false);
        _crawler.ai.skills.add(Skills.crawlerSummonMinions());
        _crawler.ai.skills.add(Skills.cleave());
        _crawler.ai.skills.add(Skills.terrify());
        _crawler.ai.skills.add(Skills.devour());
        _crawler.ai.skills.add(Skills.swarm());
        _crawler.ai.proc = new Proc(Proc.DISEASE, 5, 16);
        _crawler.ai.strength = 3;
        // This ExitCaveLevel action edits the caveBossRoom map, the same location set on this unit
        // above.
        _crawler.ai.onDeathEvent = new ExitCaveLevel();
        _crawler.dropRate = 100;
        _crawler.lootTable = LootTables.crawlerLootTable();
        return _crawler;
    }

    public static Unit cocoonAnt() {
        // Keeps the ant's armor, skills and drop rate of 12; only xp is cleared.
        Unit _ant = Enemies.ant();
        _ant.xp = 0;
        return _ant;
    }

    public static Unit cocoonWorm() {
        Unit _worm = Enemies.caveWorm();
        _worm.xp = 0;
        return _worm;
    }

    public static Unit cocoonSpider() {
        Unit _spider = Enemies.wolfSpider();
        _spider.xp = 0;
        return _spider;
    }

    public static Unit crawlerMinionAnt() {
        Unit _ant = Enemies.ant();
        _ant.xp = 0;
        // Edits the AI that ant() just created, so only this unit becomes ANT_CRAZED; it keeps the
        // ant skills and chase, and its drop rate rises from 12 to 25.
        _ant.ai.personality = AI.ANT_CRAZED;
        _ant.dropRate = 25;
        return _ant;
    }

    public static Unit crawlerMinionWorm() {
        Unit _worm = Enemies.caveWorm();
        _worm.xp = 0;
        // Replaces whichever personality caveWorm() rolled with CRAZED while keeping the poison
        // proc and the worm's setting of no chase.
        _worm.ai.personality = AI.CRAZED;
        _worm.dropRate = 25;
        return _worm;
    }

    public static Unit crawlerMinionSpider() {
        Unit _spider = Enemies.wolfSpider();
        _spider.xp = 0;
        // Replaces the rolled personality with CRAZED; the cocoon proc, chase and fear 75 from
        // wolfSpider() stay in place.
        _spider.ai.personality = AI.CRAZED;
        _spider.dropRate = 25;
        return _spider;
    }

}
