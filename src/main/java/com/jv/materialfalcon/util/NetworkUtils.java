/*
 * Each check asks the ConnectivityManager for the active network info. isOnline repeats
 * isNetworkAvailable, and isWifiConnected repeats isOnWifi.
 */
package com.jv.materialfalcon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection checks on the active network.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give null, and every
        // check treats null as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connection over mobile data or any other transport gives false here but true from
        // isNetworkAvailable.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isOnWifi(context);
    }
}
