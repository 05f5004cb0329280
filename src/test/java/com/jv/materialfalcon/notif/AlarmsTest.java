/*
 * Checks that Alarms turns the refresh-interval settings into periodic tasks in GcmNetworkManager.
 * There is one task per column, whose extras carry the column's fields, and one interactions task
 * under a fixed tag. Each test writes a preference, calls a schedule method and then reads the
 * task back by its tag, so the tag strings used here must match the ones Alarms uses. An interval
 * of 0 minutes must remove the task, while the auto-interval setting takes the period from the
 * time of the last tweet.
 */
package com.jv.materialfalcon.notif;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.model.Group;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The periodic column and interactions tasks that Alarms hands to the scheduler. */
public class AlarmsTest extends AppTestCase {

    /**
     * The single interactions task is scheduled, cancelled and looked up under this tag.
     */
    private static final String INTERACTIONS_TAG = "periodic";

    private Context context() {
        return app();
    }

    private GcmNetworkManager scheduler() {
        return GcmNetworkManager.getInstance(context());
    }

    @Test
    public void columnAlarmSchedulesTaskCarryingTheColumnAndZeroCancelsIt() {
        Group group = new Group(Group.Type.LIST, 42, 7, "Friends", 3);
        // The tag comes from group.hashCode(), and the second half of the test expects the same
        // tag after setPosition(5), so the hash must not depend on the column's position.
        String tag = "colum_periodic_" + group.hashCode();
        // The interval key is suffixed with the group's key, so each column keeps its own
        // interval; 10 minutes is stored here.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("pref_column_refresh_interval" + group.getKey(), 10).commit();

        Alarms.scheduleColumnAlarm(context(), group);

        PeriodicTask task = (PeriodicTask) scheduler().getScheduledTask(tag);
        assertEquals(ColumnRefreshIntentService.class.getName(), task.getServiceName());
        // Periods are in seconds, so 10 minutes gives 600.
        assertEquals(600, task.getPeriod());
        Bundle extras = task.getExtras();
        // The group type travels in the extras as its ordinal int and the ids as longs, so the
        // service that receives the task must read them back with the same types.
        assertEquals(Group.Type.LIST.ordinal(), extras.getInt("group_type"));
        assertEquals(42, extras.getLong("group_owner_id"));
        assertEquals(7, extras.getLong("group_id"));
        assertEquals("Friends", extras.getString("group_label"));
        assertEquals(3, extras.getInt("group_position"));

        // the same column at another position keeps its tag, and 0 minutes cancels its task
        group.setPosition(5);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("pref_column_refresh_interval" + group.getKey(), 0).commit();
        Alarms.scheduleColumnAlarm(context(), group);
        // Rescheduling with 0 minutes removes the task under the same tag rather than leaving the
        // old 600 second one.
        assertNull(scheduler().getScheduledTask(tag));
    }

    @Test
    public void interactionsAlarmUsesTheSettingAndZeroCancels() {
        // default setting: 15 minutes
        Alarms.scheduleInteractionsAlarm(context());
        // With no stored interval the default of 15 minutes applies, which is 900 seconds.
        assertEquals(TimeUnit.MINUTES.toSeconds(15), interactionsPeriod());

        setInt("pref_interactions_refresh_interval", 7);
        Alarms.scheduleInteractionsAlarm(context());
        PeriodicTask task = (PeriodicTask) scheduler().getScheduledTask(INTERACTIONS_TAG);
        assertEquals(RefreshIntentService.class.getName(), task.getServiceName());
        assertEquals(TimeUnit.MINUTES.toSeconds(7), task.getPeriod());

        setInt("pref_interactions_refresh_interval", 0);
        Alarms.scheduleInteractionsAlarm(context());
        assertNull(scheduler().getScheduledTask(INTERACTIONS_TAG));
    }

    @Test
    public void autoIntervalIsHalfTheTimeSinceTheLastTweetClampedToOneToThirtyMinutes() {
        // The fixed interval is 0, which on its own would cancel the task, so any period read
        // below proves that the auto setting takes precedence over it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("pref_auto_refresh_interval", true)
                .putInt("pref_interactions_refresh_interval", 0).commit();
        long now = System.currentTimeMillis();

        // 40 minutes since the last tweet, halved, gives 20 minutes, which lies inside the 1 to 30
        // minute range.
        assertEquals(TimeUnit.MINUTES.toSeconds(20), autoPeriod(now - TimeUnit.MINUTES.toMillis(40)));
        // 2 hours halved is 60 minutes, which is lowered to the 30 minute maximum.
        assertEquals(TimeUnit.MINUTES.toSeconds(30), autoPeriod(now - TimeUnit.HOURS.toMillis(2)));
        // 10 seconds halved is 5 seconds, which is raised to the 1 minute minimum.
        assertEquals(TimeUnit.MINUTES.toSeconds(1), autoPeriod(now - TimeUnit.SECONDS.toMillis(10)));
        // a last tweet time in the future is raised to the minimum, never cancelling
        assertEquals(TimeUnit.MINUTES.toSeconds(1), autoPeriod(now + TimeUnit.HOURS.toMillis(1)));
    }

    private long autoPeriod(long lastTweetTime) {
        Prefs.putLong("last_time_tweeted", lastTweetTime);
        // Cancelling first means a scheduling call that posts nothing cannot be hidden by the task
        // left from the previous case.
        scheduler().cancelTask(INTERACTIONS_TAG, RefreshIntentService.class);
        Alarms.scheduleInteractionsAlarm(context());
        return interactionsPeriod();
    }

    private long interactionsPeriod() {
        // Casts because getScheduledTask returns the general task type; it throws a
        // NullPointerException if nothing is scheduled under the tag.
        return ((PeriodicTask) scheduler().getScheduledTask(INTERACTIONS_TAG)).getPeriod();
    }

    private void setInt(String key, int value) {
        // commit() writes synchronously, so the schedule call that follows already reads the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt(key, value).commit();
    }
}
