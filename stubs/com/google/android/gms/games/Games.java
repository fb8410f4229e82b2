// Stand-in for Google Play Games' Games entry point (com.google.android.gms.games.Games), of which
// only the achievement calls GooglePlayAchievementService makes are here. Nothing is sent anywhere:
// unlocked ids and the steps set per id are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final Achievements Achievements = new Achievements();

    public static final class Achievements {
        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        /** Every unlock, in order. */
        public final List<String> unlocked = new ArrayList<String>();
        /** The last step count set per id. */
        public final Map<String, Integer> steps = new HashMap<String, Integer>();

        /**
         * The client argument is ignored here, while Play Games requires a connected client.
         */
        public void unlock(GoogleApiClient apiClient, String id) {
            unlocked.add(id);
        }

        public void setSteps(GoogleApiClient apiClient, String id, int numSteps) {
            // The value is stored as given even if it is lower, while Play Games never lowers an
            // achievement's steps.
            steps.put(id, numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
