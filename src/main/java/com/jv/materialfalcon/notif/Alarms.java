/*
 * Turns refresh settings into periodic background schedules. For interactions, it uses the
 * configured interval or, in auto mode, half the time since the last tweet, clamped between one
 * and thirty minutes. For a column, it reads that group's configured interval. A positive interval
 * is handed in seconds to the matching refresh helper, and zero or less cancels the schedule. The
 * static bounds are shared by every auto-mode calculation.
 */
package com.jv.materialfalcon.notif;

import android.content.Context;

import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.tasks.ColumnRefreshHelper;
import com.jv.materialfalcon.tasks.InteractionsRefreshHelper;
import com.jv.materialfalcon.util.Logger;

import java.util.concurrent.TimeUnit;

public class Alarms {

    // 30 minutes
    private static final long DEFAULT_MAX_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    private static final long DEFAULT_MIN_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private static long maxInterval = DEFAULT_MAX_INTERVAL;
    private static long minInterval = DEFAULT_MIN_INTERVAL;

    /**
     * Schedules an interactions refresh task depending on current freq rules
     */
    public static void scheduleInteractionsAlarm(Context context) {

        long interval;

        // if auto interval is enabled, then calculate interval based on last tweet time
        if (SettingsActivity.isAutoRefreshIntervalEnabled(context)) {
            // get last tweet time
            long lastTweetTime = Prefs.getLong("last_time_tweeted");

            long currentTime = System.currentTimeMillis();

            // Halving ties the refresh rate to activity; for example, a last tweet 40 minutes ago
            // gives 20 minutes, 3 hours ago gives 90 minutes (clamped to 30), and 30 seconds ago
            // gives 15 seconds (raised to 1 minute).
            interval = (currentTime - lastTweetTime) / 2;

            // After clamping, auto mode always gives at least minInterval, so only the configured
            // path can reach the cancel branch.
            interval = clampInterval(interval);
        } else {
            // use the configured interval
            interval = SettingsActivity.getInteractionsRefreshInterval(context);
        }

        if (interval > 0) {
            Logger.logInfo("scheduling alarm, interval : " + TimeUnit.MILLISECONDS
                    .toMinutes(interval) + "minutes");
            // The seconds conversion truncates, so 90,500 ms becomes 90 s.
            InteractionsRefreshHelper.INSTANCE.schedulePeriodicRefresh(context, TimeUnit
                    .MILLISECONDS.toSeconds(interval));
        } else {
            Logger.logInfo("skipping interactions refresh");
            InteractionsRefreshHelper.INSTANCE.cancelPeriodicRefresh(context);
        }
    }

    /**
     * Schedules a column refresh task depending on current freq rules
     */
    public static void scheduleColumnAlarm(Context context, Group group) {

        long interval = SettingsActivity.getColumnRefreshInterval(context, group);

        // Logged before the check, so a cancelled column also logs its zero or negative interval.
        Logger.logInfo("scheduling alarm, interval : " + TimeUnit.MILLISECONDS
                .toMinutes(interval) + "minutes for column: " + group.getLabel());

        // An interval of zero or less cancels that group's refresh.
        if (interval > 0) {
            ColumnRefreshHelper.INSTANCE.schedulePeriodicRefresh(context, group, TimeUnit
                    .MILLISECONDS.toSeconds(interval));
        } else {
            ColumnRefreshHelper.INSTANCE.cancelRefresh(context, group);
        }

    }

    /**
     * Both bounds are inclusive: exactly 30 or 1 minute passes through unchanged.
     */
    private static long clampInterval(long interval) {
        if (interval > maxInterval) {
            interval = maxInterval;
        } else if (interval < minInterval) {
            interval = minInterval;
        }
        return interval;
    }

}
