/*
 * Holds achievement names and high scores as three libGDX Arrays, with an empty constructor, an
 * all-fields constructor and getter/setter pairs that store and return the given references
 * directly.
 */
package org.landarel.gravebound.persistence;

import com.badlogic.gdx.utils.Array;

public class SavedAchievements {
    private Array<String> achievements;
    /**
     * Nothing here keeps highScoreKeys and highScores the same length, since each is set
     * independently.
     */
    private Array<String> highScoreKeys;
    private Array<Integer> highScores;

    /**
     * Leaves all three arrays null.
     */
    public SavedAchievements() {

    }

    public SavedAchievements(Array<String> achievements, Array<String> highScoreKeys, Array<Integer> highScores) {
        this.achievements = achievements;
        this.highScoreKeys = highScoreKeys;
        this.highScores = highScores;
    }

    public Array<String> getAchievements() {
        return achievements;
    }

    public void setAchievements(Array<String> achievements) {
        this.achievements = achievements;
    }

    public Array<String> getHighScoreKeys() {
        return highScoreKeys;
    }

    public void setHighScoreKeys(Array<String> highScoreKeys) {
        this.highScoreKeys = highScoreKeys;
    }

    public Array<Integer> getHighScores() {
        return highScores;
    }

    public void setHighScores(Array<Integer> highScores) {
        this.highScores = highScores;
    }
}
