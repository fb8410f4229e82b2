/*
 * Robolectric tests of GraveboundAndroid. Each test builds the activity, which runs onCreate and
 * so Game's constructor. The tests then inspect Game's static fields by reflection, along with the
 * static lists on Games.Achievements that record unlocks and steps. They cover the launcher entry,
 * the sign-in step before achievements are shown, achievements queued while signed out, and the ad
 * timing rule.
 */
package org.landarel.gravebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.integrations.ads.IAdPlayer;
import org.landarel.gravebound.integrations.ads.ImmediateAdPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.manifest.IntentFilterData;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Runs the Android start under Robolectric. The GL surface never comes up there, so Game.create()
 * does not run; the tests make the calls Game makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = GraveboundAndroidTest.ShadowAndroidGraphics.class)
public class GraveboundAndroidTest {

    /** Stands in for the device's GPU: EGL has no native code under Robolectric. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        /**
         * Only this method is shadowed; the rest of AndroidGraphics runs instrumented.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    @Before
    public void clear() throws Exception {
        // Game keeps these in static fields, so they are cleared before each test to keep one
        // test's activity from reaching the next.
        setGameField("achievementService", null);
        setGameField("adPlayer", null);
        // Games.Achievements records unlocks and steps statically, so they are cleared for the
        // same reason.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
    }

    @Test
    public void startRunsGameWithAchievementServiceAndAdPlayer() throws Exception {
        GraveboundAndroid activity = Robolectric.buildActivity(GraveboundAndroid.class).setup().get();

        // The manifest as Robolectric reads it (robolectric.properties); it registers no activities
        // from it without a built APK, so its launcher entry is checked here.
        Path manifest = Paths.get(getClass().getClassLoader().getResource("android/AndroidManifest.xml").toURI());
        // Reads the first intent filter of the activity's entry.
        IntentFilterData launcher = new AndroidManifest(manifest, null, null)
                .getActivityData(GraveboundAndroid.class.getName()).getIntentFilters().get(0);
        assertEquals(Arrays.asList(Intent.ACTION_MAIN), launcher.getActions());
        assertEquals(Arrays.asList(Intent.CATEGORY_LAUNCHER), launcher.getCategories());

        // initialize made the activity the libGDX application.
        assertSame(activity, Gdx.app);
        assertTrue(activity.getApplicationListener() instanceof Game);
        assertTrue(gameField("achievementService") instanceof GooglePlayAchievementService);
        assertTrue(gameField("adPlayer") instanceof ImmediateAdPlayer);
    }

    @Test
    public void achievementsSignInFirstThenShowList() {
        GraveboundAndroid activity = Robolectric.buildActivity(GraveboundAndroid.class).setup().get();
        // No sign-in preference was stored, so onCreate did not connect.
        assertFalse(activity.isSignedIn());

        Game.displayAchievements();
        assertTrue(activity.isSignedIn());
        // The first call only signs in; no activity is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Game.displayAchievements();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The second call opens the list under the service's request code.
        assertEquals(GooglePlayAchievementService.ACHIEVEMENTS_INTENT, started.requestCode);
        assertEquals(Games.Achievements.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
    }

    @Test
    public void achievementsQueuedSignedOutAreSentAtSignIn() throws Exception {
        GraveboundAndroid activity = Robolectric.buildActivity(GraveboundAndroid.class).setup().get();
        // The tracker reports every achievement under this one id.
        String id = AchievementTracker.getPossibleAchievements().first();

        AchievementTracker.trackRecruitAlly();
        for (int i = 0; i < 3; i++) {
            AchievementTracker.trackEnemyKill("skeleton");
        }
        // What a new game does: the run's total starts again, the larger queued total stays.
        ((GooglePlayAchievementService) gameField("achievementService")).clearHighScoreAchievements();
        AchievementTracker.trackEnemyKill("skeleton");
        // While signed out, nothing reaches Games: both the award and the steps wait.
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertTrue(Games.Achievements.steps.isEmpty());

        activity.beginUserInitiatedSignIn();
        assertEquals(Arrays.asList(id), Games.Achievements.unlocked);
        // One unlock and 3 steps: the three kills before the clear, not the single kill after it
        // and not all four together.
        assertEquals(Integer.valueOf(3), Games.Achievements.steps.get(id));

        AchievementTracker.trackGoInsane();
        // Once signed in, an award goes straight through.
        assertEquals(Arrays.asList(id, id), Games.Achievements.unlocked);
    }

    @Test
    public void newGamePlaysAdOnSecondCallThenAfterThirtyMinutes() throws Exception {
        Robolectric.buildActivity(GraveboundAndroid.class).setup();
        // newGame needs Game's stages (GL), so its ad lines are run here as newGame runs them.
        Method shouldPlayAd = Game.class.getDeclaredMethod("shouldPlayAd");
        shouldPlayAd.setAccessible(true);
        IAdPlayer adPlayer = (IAdPlayer) gameField("adPlayer");
        Preferences prefs = Gdx.app.getPreferences("Ad Preferences");

        // After a fresh start the first call declines and the second allows.
        assertFalse((Boolean) shouldPlayAd.invoke(null));
        assertTrue((Boolean) shouldPlayAd.invoke(null));

        long before = System.currentTimeMillis();
        adPlayer.playAd();
        // playAd stores the time of play under lastAdPlay in the Ad Preferences store.
        assertTrue(prefs.getLong("lastAdPlay") >= before);
        assertFalse((Boolean) shouldPlayAd.invoke(null));

        // 31 minutes back is past the thirty-minute gap, so an ad is allowed again; flush commits
        // the change.
        prefs.putLong("lastAdPlay", System.currentTimeMillis() - 31 * 60 * 1000L);
        prefs.flush();
        assertTrue((Boolean) shouldPlayAd.invoke(null));
    }

    /**
     * Reads a static field of Game; get(null) works only because the field is static.
     */
    private static Object gameField(String name) throws Exception {
        Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setGameField(String name, Object value) throws Exception {
        Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
