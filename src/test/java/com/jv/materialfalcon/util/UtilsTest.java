/*
 * Gathers checks on several helpers. It covers the elapsed-time and tweet-time formats, the
 * translate fallback, and the settings screen with its static getters and SeekBarPreference. It
 * also covers how Tasks delivers results and errors and the shared-element transition setup. Most
 * tests drive real views through Robolectric and then read the values back through
 * SettingsActivity's getters, so the preference keys on the screen and in the getters must match.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.tasks.Completion;
import com.jv.materialfalcon.tasks.Tasks;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Time texts, translate, transitions, the settings screen and its seek bar, Tasks and the bus. */
public class UtilsTest extends AppTestCase {

    private static String ago(long millis) {
        // Formats the timestamp of a moment the given number of milliseconds before now.
        return TimeUtilities.formatElapsed(new Date().getTime() - millis);
    }

    @Test
    public void elapsedAndTweetTimesReadAsShortTexts() {
        // A negative age, meaning a time in the future, reads as "-".
        assertEquals("-", ago(-60000));
        // The extra half second keeps the result away from a unit boundary while a few
        // milliseconds pass between the two clock reads.
        assertEquals("30s", ago(30500));
        assertEquals("5m", ago(TimeUnit.MINUTES.toMillis(5) + 500));
        // 85 minutes reads as "1h25m", but 145 minutes reads as only "2h", so minutes are shown
        // only below two hours.
        assertEquals("1h25m", ago(TimeUnit.MINUTES.toMillis(85) + 500));
        assertEquals("2h", ago(TimeUnit.MINUTES.toMillis(145)));
        // 25 hours reads as "Yesterday", and 73 hours reads as "3d " with a trailing space.
        assertEquals("Yesterday", ago(TimeUnit.HOURS.toMillis(25)));
        assertEquals("3d ", ago(TimeUnit.HOURS.toMillis(73)));
        // Timestamp 0 falls past every range and reads as "Long ago".
        assertEquals("Long ago", TimeUtilities.formatElapsed(0));

        Context context = App.getContext();
        long now = System.currentTimeMillis();
        // In 12-hour mode, 2 hours ago shows only a time with AM or PM, while 14 hours ago adds a
        // word and a two-digit day before it.
        assertTrue(TimeUtilities.formatTweetTime(context, now - TimeUnit.HOURS.toMillis(2)).matches("\\d\\d:\\d\\d[AP]M"));
        assertTrue(TimeUtilities.formatTweetTime(context, now - TimeUnit.HOURS.toMillis(14)).matches("\\w+ \\d\\d - \\d\\d:\\d\\d[AP]M"));
        // With the 24-hour setting the suffix goes away and the day comes before the word.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_24_hour_clock", true).commit();
        assertTrue(TimeUtilities.formatTweetTime(context, now - TimeUnit.HOURS.toMillis(2)).matches("\\d\\d:\\d\\d"));
        assertTrue(TimeUtilities.formatTweetTime(context, now - TimeUnit.HOURS.toMillis(14)).matches("\\d\\d \\w+ - \\d\\d:\\d\\d"));
    }

    @Test
    public void translateFallsBackToTheWebPageWhenTheAppIsMissing() {
        realm.beginTransaction();
        Tweet tweet = realm.createObject(Tweet.class);
        tweet.setText("50$ & more");
        realm.commitTransaction();
        List<Intent> started = new ArrayList<>();
        // The wrapper throws ActivityNotFoundException for any explicit component intent, as if
        // the translate app were missing, and records every other intent.
        Context noTranslateApp = new ContextWrapper(App.getContext()) {
            @Override
            public void startActivity(Intent intent) {
                if (intent.getComponent() != null) throw new ActivityNotFoundException();
                started.add(intent);
            }
        };

        TweetToolbarUtils.translateTweet(noTranslateApp, tweet);
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        // The text is form-encoded into the query, so "$" becomes %24, "&" becomes %26 and the
        // spaces become +.
        assertEquals("http://translate.google.com/m/translate?hl=en&vi=m&text=50%24+%26+more&langpair=auto|en",
                started.get(0).getDataString());
    }

    @Test
    public void settingsScreenStoresWhatTheGettersRead() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Resolving ACTION_APPLICATION_PREFERENCES within the app's own package must reach the
        // settings screen.
        ResolveInfo reached = screen.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(screen.getPackageName()), 0);
        assertEquals(SettingsActivity.class.getName(), reached.activityInfo.name);

        // These are the default values before anything is changed.
        assertEquals(0, SettingsActivity.getLongClickAction(screen));
        assertEquals(1, SettingsActivity.getFavoriteAction(screen));
        assertEquals(3, SettingsActivity.getShareAction(screen));
        assertEquals(TimeUnit.MINUTES.toMillis(15), SettingsActivity.getInteractionsRefreshInterval(screen));

        String[] checks = {"pref_mention_notifs", "pref_interaction_notifs", "pref_dm_notifs", "pref_notif_sound",
                "pref_notif_vibration", "pref_auto_refresh_interval", "pref_interactions_wifi_only", "pref_streaming",
                "pref_streaming_wifi_only", "pref_24_hour_clock"};
        for (String key : checks) {
            CheckBoxPreference check = (CheckBoxPreference) screen.findPreference(key);
            // Flipping each box stores the opposite of its default, so the array below reads the
            // defaults inverted: the first five default on and the last five default off.
            check.setChecked(!check.isChecked());
        }
        assertArrayEquals(new boolean[]{false, false, false, false, false, true, true, true, true, true}, new boolean[]{
                SettingsActivity.areMentionNotifsEnabled(screen), SettingsActivity.areInteractionNotifsEnabled(screen),
                SettingsActivity.isDirectMessageNotificationEnabled(screen), SettingsActivity.isNotifSoundEnabled(screen),
                SettingsActivity.isNotifVibrationEnabled(screen), SettingsActivity.isAutoRefreshIntervalEnabled(screen),
                SettingsActivity.isInteractionsRefreshWifiOnly(screen), SettingsActivity.isStreamingEnabled(screen),
                SettingsActivity.isStreamingWifiOnly(screen), SettingsActivity.is24HourClock(screen)});

        ((ListPreference) screen.findPreference("pref_media_size")).setValue("LARGE");
        ((ListPreference) screen.findPreference("pref_long_click_action")).setValue("5");
        ((ListPreference) screen.findPreference("pref_favorite_action")).setValue("6");
        ((ListPreference) screen.findPreference("pref_share_action")).setValue("7");
        ((ListPreference) screen.findPreference("pref_share_mode")).setValue("2");
        assertEquals(SettingsActivity.MediaSize.LARGE, SettingsActivity.getMediaSize(screen));
        assertEquals(5, SettingsActivity.getLongClickAction(screen));
        assertEquals(6, SettingsActivity.getFavoriteAction(screen));
        assertEquals(7, SettingsActivity.getShareAction(screen));
        assertEquals(2, SettingsActivity.getShareMode(screen));
        // With no ringtone chosen, the getter returns the system default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), SettingsActivity.getNotifRingtone(screen));
    }

    @Test
    public void seekBarPreferenceClampsSnapsAndPersistsTheDraggedValue() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBarPreference interval = (SeekBarPreference) screen.findPreference("pref_interactions_refresh_interval");
        View row = interval.getView(null, screen.getListView());
        // The seek bar is the first child of its container in the row that getView builds.
        SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
        TextView value = row.findViewById(R.id.seekBarPrefValue);
        // The bar runs from 0 to 60 minutes and starts at the default of 15.
        assertEquals(60, bar.getMax());
        assertEquals(15, bar.getProgress());
        assertEquals("15", value.getText().toString());
        assertEquals("minutes", ((TextView) row.findViewById(R.id.seekBarPrefUnitsRight)).getText().toString());

        bar.setProgress(7);
        // Dragging to 7 shows 5 and dragging to 8 gives 10, so the progress snaps to the nearest
        // multiple of 5.
        assertEquals("5", value.getText().toString());
        assertEquals(TimeUnit.MINUTES.toMillis(5), SettingsActivity.getInteractionsRefreshInterval(screen));
        // the interactions task takes the new interval at once
        assertEquals(300, ((PeriodicTask) GcmNetworkManager.getInstance(screen).getScheduledTask("periodic")).getPeriod());
        bar.setProgress(8);
        assertEquals(TimeUnit.MINUTES.toMillis(10), SettingsActivity.getInteractionsRefreshInterval(screen));
        // A progress of 75, past the maximum of 60, is clamped to 60.
        interval.onProgressChanged(bar, 75, true);
        assertEquals("60", value.getText().toString());
        assertEquals(TimeUnit.MINUTES.toMillis(60), SettingsActivity.getInteractionsRefreshInterval(screen));
        // a top step past max is snapped, then clamped: min 0, max 10, interval 4
        SeekBarPreference steps = new SeekBarPreference(screen, 0, 10, 4, "");
        View stepsRow = steps.getView(null, screen.getListView());
        steps.onProgressChanged(bar, 10, true);
        // 10 is snapped to 12, the nearest multiple of 4 when rounding the half up, and then
        // clamped to the maximum of 10; a snap down to 8 would show 8 instead.
        assertEquals("10", ((TextView) stepsRow.findViewById(R.id.seekBarPrefValue)).getText().toString());

        // A refused change puts the bar back on the stored value.
        interval.setOnPreferenceChangeListener((preference, newValue) -> false);
        bar.setProgress(30);
        // After the refused change, the bar goes back to the stored 60 and the stored value stays
        // the same.
        assertEquals(60, bar.getProgress());
        assertEquals(TimeUnit.MINUTES.toMillis(60), SettingsActivity.getInteractionsRefreshInterval(screen));

        // The screen opened again shows the stored value.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View reopened = again.findPreference("pref_interactions_refresh_interval").getView(null, again.getListView());
        // A newly built screen reads the stored 60 rather than the default of 15.
        assertEquals("60", ((TextView) reopened.findViewById(R.id.seekBarPrefValue)).getText().toString());
    }

    @Test
    public void tasksDeliverAnErrorOnTheMainThreadAndAllowNoCallback() {
        // The test thread is Robolectric's main thread, and callbacks are expected to run on it.
        Thread main = Thread.currentThread();
        IOException failure = new IOException("down");
        List<Object> got = new ArrayList<>();
        // The one-element array lets the lambda record the worker thread.
        Thread[] worker = new Thread[1];
        // The work throws the IOException, and onError must receive that same instance, on the
        // main thread and not on the worker thread that ran the work.
        Tasks.execute(() -> {
            worker[0] = Thread.currentThread();
            throw failure;
        }, new Completion<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.add("success");
            }

            @Override
            public void onError(Exception error) {
                got.add(error);
                got.add(Thread.currentThread());
            }
        });
        waitFor(() -> got.size() == 2);
        assertSame(failure, got.get(0));
        assertSame(main, got.get(1));
        assertNotSame(main, worker[0]);

        Context context = App.getContext();
        boolean[] ran = new boolean[2];
        // Passing a null callback is allowed: the work still runs, and an error thrown from it is
        // not reported anywhere.
        Tasks.execute(() -> ran[0] = true, null);
        Tasks.run(context, () -> {
            ran[1] = true;
            throw failure;
        }, null);
        waitFor(() -> ran[0] && ran[1]);
        // Running the main looper's queued messages makes any delivery posted for the null
        // callbacks happen inside this test, so it must not throw.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharedElementTransitionIsSetUpOnTheWindow() {
        // The activity is only built, not set up, so the window features can still be requested on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Window window = activity.getWindow();
        TransitionUtil.setupSharedElementTransition(window, null);
        assertTrue(window.hasFeature(Window.FEATURE_ACTIVITY_TRANSITIONS));
        Transition enter = window.getSharedElementEnterTransition();
        // A single 250 ms transition is used for enter, exit, return and reenter alike.
        assertEquals(250, enter.getDuration());
        assertSame(enter, window.getSharedElementExitTransition());
        assertSame(enter, window.getSharedElementReturnTransition());
        assertSame(enter, window.getSharedElementReenterTransition());
    }
}
