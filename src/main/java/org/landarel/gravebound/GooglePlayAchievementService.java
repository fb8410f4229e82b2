/*
 * Reports achievements to Google Play Games through the activity's API client, and queues them
 * while the player is signed out. One-shot achievements are unlocked or held in a pending list.
 * Incremental ones keep a running total per id, which is either sent as a step count or held in a
 * pending map. awardPendingAchievements later replays both queues, and displayAchievements opens
 * the Play achievements screen or starts sign-in.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.landarel.gravebound.integrations.achievements.IAchievementService;

public class GooglePlayAchievementService implements IAchievementService {

    private GraveboundAndroid activity;

    // Request code to use when launching the user achievement UI:
    public final static int ACHIEVEMENTS_INTENT = 10001;

    /**
     * Achievement ids waiting to be unlocked once signed in; the same id may appear more than
     * once.
     */
    private Array<String> pendingAchievements = new Array<String>();
    /**
     * Running step total per achievement id across updateHighScoreAchievement calls; only
     * clearHighScoreAchievements resets it.
     */
    private Map<String, Integer> highScoreAchievements = new HashMap<String, Integer>();
    /**
     * Totals held while signed out, keyed by id; entries are removed as they are sent.
     */
    private Map<String, Integer> pendingHighScoreAchievements = new HashMap<String, Integer>();

    public GooglePlayAchievementService(GraveboundAndroid activity) {
        this.activity = activity;
    }

    @Override
    public void clearHighScoreAchievements() {
        highScoreAchievements.clear();
    }

    @Override
    public void displayAchievements() {

        if(activity.isSignedIn()) {

            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()),
                    ACHIEVEMENTS_INTENT);

        } else {

            activity.setSignInPreference(true);
            activity.beginUserInitiatedSignIn();

        }
    }

    @Override
    public void awardAchievements(Array<String> achievements) {

        if(achievements == null) {
            return;
        }

        if(!activity.isSignedIn()) {

            pendingAchievements.addAll(achievements);

        } else {

            Iterator<String> iterator = achievements.iterator();
            while(iterator.hasNext()) {
                String next = iterator.next();
                Games.Achievements.unlock(activity.getApiClient(), next);
                // Each unlocked id is removed from the caller's array, so passing
                // pendingAchievements empties that queue as it is sent.
                iterator.remove();

            }
        }

    }

    @Override
    public void updateHighScoreAchievement(String achievement, int step) {

        // The step is added to the stored total: a stored 5 plus a step of 3 sends or queues 8.
        int highScore = step;
        if(highScoreAchievements.containsKey(achievement)) {
            highScore += highScoreAchievements.get(achievement);
        }
        highScoreAchievements.put(achievement, highScore);

        if(!activity.isSignedIn()) {

            // Queued only when the id is new or the total grew, so a pending value never goes
            // down.
            if (!pendingHighScoreAchievements.containsKey(achievement) ||
                    highScore > pendingHighScoreAchievements.get(achievement)) {

                pendingHighScoreAchievements.put(achievement, highScore);
            }

        } else {
            // When signed in, this total is sent, then everything queued while signed out is
            // flushed.
            Games.Achievements.setSteps(activity.getApiClient(), achievement, highScore);
            Iterator<String> iterator = pendingHighScoreAchievements.keySet().iterator();
            while(iterator.hasNext()) {
                String pending = iterator.next();
                Games.Achievements.setSteps(activity.getApiClient(),
                        pending,
                        pendingHighScoreAchievements.get(pending));
                iterator.remove();
            }
        }
    }

    @Override
    public void awardPendingAchievements() {
        awardAchievements(pendingAchievements);
        Iterator<String> iterator = pendingHighScoreAchievements.keySet().iterator();
        while(iterator.hasNext()){
            String achievement = iterator.next();
            Games.Achievements.setSteps(
                    activity.getApiClient(),
                    achievement,
                    pendingHighScoreAchievements.get(achievement));
            iterator.remove();
        }
    }

    @Override
    public Array<String> getPendingAchievements() {
        // Returns the live list, so callers see and can change the queue itself.
        return pendingAchievements;
    }

    @Override
    public Map<String, Integer> getPendingHighScoreAchievements(){
        return pendingHighScoreAchievements;
    }
}
