/*
 * Compares the running device's SDK level against fixed API levels or a given one, returning true
 * when it is equal or later.
 */
package com.jv.materialfalcon.util;

import android.os.Build;

public class VersionUtils {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastSdk(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
