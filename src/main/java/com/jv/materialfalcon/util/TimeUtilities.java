/*
 * Turns millisecond timestamps into short labels. One form is a compact age measured against the
 * current clock. The other is a clock time, in 12- or 24-hour style per the app setting, which
 * gains a date once the timestamp is more than 12 hours old. The shared formatters are built once,
 * using the locale at class load.
 */
package com.jv.materialfalcon.util;

import android.content.Context;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.application.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utils class for managing time format
 */
public class TimeUtilities {

    public static final SimpleDateFormat monthDayTime12Format =
            new SimpleDateFormat("MMM dd' -' hh:mma", Locale.getDefault());

    public static final SimpleDateFormat dayMonthTime24Format =
            new SimpleDateFormat("dd MMM' -' HH:mm", Locale.getDefault());

    public static final SimpleDateFormat time12Format =
            new SimpleDateFormat("hh:mma", Locale.getDefault());

    public static final SimpleDateFormat time24Format =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Format elapsed time since timestamp as a short text ("5m", "2h", "3d ", ...)
     */
    public static String formatElapsed(long timestamp) {
        // Age is split into seconds and whole minutes, and minutes are then carried into hours and
        // days; for example, 1530 minutes becomes 1 day, 1 hour and 30 minutes.
        long elapsedTime = new Date().getTime() - timestamp;
        int elapsedSeconds = (int) (elapsedTime / 1000);
        int elapsedMinutes = (int) (elapsedTime / 60000);

        int days = 0;
        int hours = 0;

        // A timestamp in the future gives "-", and an age under a minute gives seconds, such as
        // "42s".
        if (elapsedSeconds < 0) return "-";
        else if (elapsedSeconds < 60) return elapsedSeconds + "s";
        else {
            if (elapsedMinutes > 59) {
                hours = elapsedMinutes / 60;
                elapsedMinutes = elapsedMinutes - hours * 60;
            }
            if (hours > 23) {
                days = hours / 24;
                hours = hours - days * 24;
            }
        }
        String timestring;
        // Exactly one day reads as the yesterday string, 2 to 999 days as "Nd ", and more than
        // that as the no-date string; 1 hour keeps its minutes ("1h30m"), while 2 to 23 hours drop
        // them.
        if (days > 0) {
            if (days == 1) timestring = App.getContext().getString(R.string.yesterday);
            else if (days < 1000) timestring = days + "d ";
            else timestring = App.getContext().getString(R.string.no_date);
        } else if (hours > 0) {
            if (hours == 1) timestring = hours + "h" + elapsedMinutes + "m";
            else timestring = hours + "h";
        } else timestring = elapsedMinutes + "m";
        return timestring;
    }

    /**
     * Format tweet time stamp
     */
    public static String formatTweetTime(Context context, long timestamp) {
        boolean is24HourClock = SettingsActivity.is24HourClock(context);
        long elapsedTime = new Date().getTime() - timestamp;
        Date date = new Date(timestamp);
        int elapsedMinutes = (int) (elapsedTime / 60000);
        int hours = elapsedMinutes > 59 ? elapsedMinutes / 60 : 0;

        SimpleDateFormat currentFormat;
        // Hours counts whole hours only, so an age of 12h59m shows just the time, and 13h shows
        // the date and time.
        if (hours > 12) {
            if (is24HourClock) currentFormat = dayMonthTime24Format;
            else currentFormat = monthDayTime12Format;
        } else {
            if (is24HourClock) currentFormat = time24Format;
            else currentFormat = time12Format;
        }
        return currentFormat.format(date);
    }

}
