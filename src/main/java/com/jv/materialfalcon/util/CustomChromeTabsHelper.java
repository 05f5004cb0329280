/*
 * Builds a default custom tabs intent for each call and launches the parsed url from the given
 * activity.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens links in a custom tab.
 */
public class CustomChromeTabsHelper {

    public static void openUrl(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }
}
