package com.jv.materialfalcon.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.notif.Alarms;
import com.jv.materialfalcon.streaming.StreamingService;

import java.util.concurrent.TimeUnit;

/**
 * Settings screen over res/xml/settings.xml, and the getters every part reads settings with.
 * Column settings have no screen: they are stored under their key followed by the group's key.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public enum FilterOption {
        ALL, NONE, ONE_OR_MORE
    }

    public enum MediaSize {
        SMALL, LARGE
    }

    // Settings on the screen
    private static final String PREF_MENTION_NOTIFS = "pref_mention_notifs";
    private static final String PREF_INTERACTION_NOTIFS = "pref_interaction_notifs";
    private static final String PREF_DM_NOTIFS = "pref_dm_notifs";
    private static final String PREF_NOTIF_SOUND = "pref_notif_sound";
    private static final String PREF_NOTIF_VIBRATION = "pref_notif_vibration";
    private static final String PREF_NOTIF_RINGTONE = "pref_notif_ringtone";
    private static final String PREF_AUTO_REFRESH_INTERVAL = "pref_auto_refresh_interval";
    private static final String PREF_INTERACTIONS_REFRESH_INTERVAL = "pref_interactions_refresh_interval";
    private static final String PREF_INTERACTIONS_WIFI_ONLY = "pref_interactions_wifi_only";
    private static final String PREF_STREAMING = "pref_streaming";
    private static final String PREF_STREAMING_WIFI_ONLY = "pref_streaming_wifi_only";
    private static final String PREF_24_HOUR_CLOCK = "pref_24_hour_clock";
    private static final String PREF_MEDIA_SIZE = "pref_media_size";
    private static final String PREF_LONG_CLICK_ACTION = "pref_long_click_action";
    private static final String PREF_FAVORITE_ACTION = "pref_favorite_action";
    private static final String PREF_SHARE_ACTION = "pref_share_action";
    private static final String PREF_SHARE_MODE = "pref_share_mode";

    // Column settings, followed by the group's key
    private static final String PREF_COLUMN_NOTIF = "pref_column_notif";
    private static final String PREF_COLUMN_NOTIF_MUTED = "pref_column_notif_muted";
    private static final String PREF_COLUMN_REFRESH_INTERVAL = "pref_column_refresh_interval";
    private static final String PREF_COLUMN_WIFI_ONLY = "pref_column_wifi_only";
    private static final String PREF_PREDOWNLOAD = "pref_predownload";
    private static final String PREF_DAYS_TO_KEEP = "pref_days_to_keep";
    private static final String PREF_MINIMUM_INTERACTIONS = "pref_minimum_interactions";
    private static final String PREF_LINKS_FILTER = "pref_links_filter";
    private static final String PREF_MEDIA_FILTER = "pref_media_filter";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * A change takes effect at once: streaming starts or stops, the interactions task is
     * rescheduled.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (PREF_STREAMING.equals(key) || PREF_STREAMING_WIFI_ONLY.equals(key)) {
            if (StreamingService.isStreamingAllowed(this)) {
                StreamingService.startStreamingIfAllowed(this);
            } else {
                StreamingService.sendStopCommand(this);
            }
        } else if (PREF_AUTO_REFRESH_INTERVAL.equals(key) || PREF_INTERACTIONS_REFRESH_INTERVAL.equals(key)) {
            Alarms.scheduleInteractionsAlarm(this);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * List preferences store their values as strings.
     */
    private static int getListInt(Context context, String key, int defaultValue) {
        return Integer.parseInt(getPreferences(context).getString(key, String.valueOf(defaultValue)));
    }

    public static boolean areMentionNotifsEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_MENTION_NOTIFS, true);
    }

    public static boolean areInteractionNotifsEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_INTERACTION_NOTIFS, true);
    }

    public static boolean isDirectMessageNotificationEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_DM_NOTIFS, true);
    }

    public static boolean isNotifSoundEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_NOTIF_SOUND, true);
    }

    public static boolean isNotifVibrationEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_NOTIF_VIBRATION, true);
    }

    public static String getNotifRingtone(Context context) {
        return getPreferences(context).getString(PREF_NOTIF_RINGTONE,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public static boolean isAutoRefreshIntervalEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_AUTO_REFRESH_INTERVAL, false);
    }

    /**
     * Stored in minutes by the seek bar, returned in milliseconds. 0 turns the refresh off.
     */
    public static long getInteractionsRefreshInterval(Context context) {
        return TimeUnit.MINUTES.toMillis(getPreferences(context).getInt(PREF_INTERACTIONS_REFRESH_INTERVAL, 15));
    }

    public static boolean isInteractionsRefreshWifiOnly(Context context) {
        return getPreferences(context).getBoolean(PREF_INTERACTIONS_WIFI_ONLY, false);
    }

    public static boolean isStreamingEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_STREAMING, false);
    }

    public static boolean isStreamingWifiOnly(Context context) {
        return getPreferences(context).getBoolean(PREF_STREAMING_WIFI_ONLY, false);
    }

    public static boolean is24HourClock(Context context) {
        return getPreferences(context).getBoolean(PREF_24_HOUR_CLOCK, false);
    }

    public static MediaSize getMediaSize(Context context) {
        return MediaSize.valueOf(getPreferences(context).getString(PREF_MEDIA_SIZE, MediaSize.SMALL.name()));
    }

    /**
     * Action codes 0 to 8 of TweetUtils.DefaultTweetClickListener; 0 opens the detail.
     */
    public static int getLongClickAction(Context context) {
        return getListInt(context, PREF_LONG_CLICK_ACTION, 0);
    }

    /**
     * 1 toggles the favorite.
     */
    public static int getFavoriteAction(Context context) {
        return getListInt(context, PREF_FAVORITE_ACTION, 1);
    }

    /**
     * 3 shares the tweet to the composer.
     */
    public static int getShareAction(Context context) {
        return getListInt(context, PREF_SHARE_ACTION, 3);
    }

    /**
     * Modes 0 to 3 of TweetToolbarUtils.shareToComposer; 0 is the tweet's link.
     */
    public static int getShareMode(Context context) {
        return getListInt(context, PREF_SHARE_MODE, 0);
    }

    public static boolean isColumnNotificationEnabled(Context context, Group group) {
        return getPreferences(context).getBoolean(PREF_COLUMN_NOTIF + group.getKey(), true);
    }

    public static boolean isColumnNotifMuted(Context context, Group group) {
        return getPreferences(context).getBoolean(PREF_COLUMN_NOTIF_MUTED + group.getKey(), false);
    }

    /**
     * Stored in minutes, returned in milliseconds. 0, the default, means no periodic refresh.
     */
    public static long getColumnRefreshInterval(Context context, Group group) {
        return TimeUnit.MINUTES.toMillis(getPreferences(context).getInt(PREF_COLUMN_REFRESH_INTERVAL + group.getKey(), 0));
    }

    public static boolean isColumnRefreshWifiOnly(Context context, Group group) {
        return getPreferences(context).getBoolean(PREF_COLUMN_WIFI_ONLY + group.getKey(), false);
    }

    public static boolean isPredownloadEnabled(Context context, Group group) {
        return getPreferences(context).getBoolean(PREF_PREDOWNLOAD + group.getKey(), false);
    }

    public static int getDaysToKeep(Context context, Group group) {
        return getPreferences(context).getInt(PREF_DAYS_TO_KEEP + group.getKey(), 7);
    }

    public static int getMinimumInteractions(Context context, Group group) {
        return getPreferences(context).getInt(PREF_MINIMUM_INTERACTIONS + group.getKey(), 0);
    }

    public static FilterOption getLinksFilter(Context context, Group group) {
        return FilterOption.valueOf(getPreferences(context).getString(PREF_LINKS_FILTER + group.getKey(), FilterOption.ALL.name()));
    }

    public static FilterOption getMediaFilter(Context context, Group group) {
        return FilterOption.valueOf(getPreferences(context).getString(PREF_MEDIA_FILTER + group.getKey(), FilterOption.ALL.name()));
    }
}
