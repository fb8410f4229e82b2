/*
 * Starts the Android build. It builds an ad player and a Google Play achievement service, hands
 * both to Game, and keeps a client connection used for signing in. Whether to sign in at start is
 * a boolean kept in the activity's private preferences. signIn connects and, once the client is
 * connected, has the service send the achievements it held back.
 */
package org.landarel.gravebound;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.api.GoogleApiClient;

import org.landarel.gravebound.integrations.ads.IAdPlayer;
import org.landarel.gravebound.integrations.ads.ImmediateAdPlayer;

/**
 * Android start: runs Game with Google Play achievements and ads. Sign-in is asked for once the
 * player opens the achievements; once wanted, it is done again at every start.
 */
public class GraveboundAndroid extends AndroidApplication {

    /**
     * Key of the stored flag; an absent key reads as false, so a first start never signs in.
     */
    private static final String SIGN_IN_PREFERENCE = "signIn";

    private GoogleApiClient apiClient;
    private GooglePlayAchievementService achievementService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiClient = new GoogleApiClient();

        IAdPlayer adPlayer = new ImmediateAdPlayer();
        // Configured before Game receives it.
        adPlayer.configure();
        achievementService = new GooglePlayAchievementService(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new Game(adPlayer, achievementService), config);

        // Read after initialize, so the achievement service already exists when signIn asks it to
        // send pending achievements.
        if (getPreferences(MODE_PRIVATE).getBoolean(SIGN_IN_PREFERENCE, false)) {
            signIn();
        }
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * apply writes the flag without waiting; the next onCreate reads it back.
     */
    public void setSignInPreference(boolean signIn) {
        getPreferences(MODE_PRIVATE).edit().putBoolean(SIGN_IN_PREFERENCE, signIn).apply();
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    private void signIn() {
        // When connect leaves the client unconnected, nothing is sent and the pending achievements
        // wait for a later sign-in.
        apiClient.connect();
        if (apiClient.isConnected()) {
            // Sends what was awarded while signed out.
            achievementService.awardPendingAchievements();
        }
    }
}
