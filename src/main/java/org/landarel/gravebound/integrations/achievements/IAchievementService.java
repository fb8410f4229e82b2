/*
 * Game calls these. updateHighScoreAchievement adds step to a running total that
 * clearHighScoreAchievements starts again, and the two getPending methods return what the service
 * still holds unsent.
 */
package org.landarel.gravebound.integrations.achievements;

import com.badlogic.gdx.utils.Array;

import java.util.Map;

/**
 * The platform's achievements, as Game reports and shows them. What cannot be sent yet is kept
 * pending, so Game can write it with a save and hand it back at the next start.
 */
public interface IAchievementService {
    void displayAchievements();

    void awardAchievements(Array<String> achievements);

    void updateHighScoreAchievement(String achievement, int step);

    void clearHighScoreAchievements();

    void awardPendingAchievements();

    Array<String> getPendingAchievements();

    Map<String, Integer> getPendingHighScoreAchievements();
}
