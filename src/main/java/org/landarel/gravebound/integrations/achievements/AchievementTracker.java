/*
 * Static hooks that game code calls at events such as kills, level transfers, purchases and
 * learned skills. Each hook decides whether the event earns something and forwards it to Game,
 * either as a one-off award through award or as a counted step through
 * Game.updateHighScoreAchievement. Per-hero state lives in Hero.possibleAchievements, which
 * invalidateAchievement trims and trackEnemyKill checks.
 */
package org.landarel.gravebound.integrations.achievements;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.Game;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.skills.Skill;

/**
 * Turns game events into achievements, reported through Game. Every achievement id is kept out of
 * the code as ACHIEVEMENT_ID_PLACEHOLDER.
 */
public class AchievementTracker {
    private static final String ACHIEVEMENT_ID = "ACHIEVEMENT_ID_PLACEHOLDER";

    /**
     * Achievements a new hero can still earn; Engine takes one out when the bandit leader gets to
     * use a skill.
     */
    public static Array<String> getPossibleAchievements() {
        // A fresh Array on every call, so each caller gets a list of its own to trim.
        Array<String> possible = new Array<String>();
        possible.add(ACHIEVEMENT_ID);
        return possible;
    }

    public static void invalidateAchievement(String achievement) {
        for (Hero hero : Game.heroes) {
            // Matches by equals, not identity, and removes one occurrence from every hero in
            // Game.heroes.
            hero.possibleAchievements.removeValue(achievement, false);
        }
    }

    public static void trackTransfer(String level) {
        if ("chapter1End".equals(level)) {
            award(ACHIEVEMENT_ID);
        }
    }

    public static void trackLootLootable(String asset) {
        // One step for each lootable opened, whatever its asset.
        Game.updateHighScoreAchievement(ACHIEVEMENT_ID, 1);
    }

    public static void trackRecruitAlly() {
        award(ACHIEVEMENT_ID);
    }

    public static void trackGoInsane() {
        award(ACHIEVEMENT_ID);
    }

    /**
     * Kills add a step; a bandit leader killed while its achievement is still possible awards it.
     */
    public static void trackEnemyKill(String asset) {
        Game.updateHighScoreAchievement(ACHIEVEMENT_ID, 1);

        // A null asset or no current hero only counts the step.
        if (asset != null && asset.startsWith("banditLeader") && Game.currentHero != null
                && Game.currentHero.possibleAchievements.contains(ACHIEVEMENT_ID, false)) {
            award(ACHIEVEMENT_ID);
        }
    }

    /**
     * Awarded once all four skill slots are filled.
     */
    public static void trackLearnSkill(Hero hero) {
        for (Skill skill : hero.skills) {
            // Returns at the first empty slot, so only a full set of skills reaches award.
            if (skill == null) {
                return;
            }
        }
        award(ACHIEVEMENT_ID);
    }

    /**
     * Awarded when a purchase leaves the store's inventory empty.
     */
    public static void trackStorePurchase(Item[] inventory) {
        for (Item item : inventory) {
            if (item != null) {
                return;
            }
        }
        award(ACHIEVEMENT_ID);
    }

    private static void award(String achievement) {
        // Game takes a list, so the single id is wrapped in one.
        Array<String> achievements = new Array<String>();
        achievements.add(achievement);
        Game.awardAchievements(achievements);
    }
}
