package com.digits.sdk.android;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Stand-in for the Digits theme helper.
 */
class ThemeUtils {

    /** The theme's accent colour. */
    static int getAccentColor(Resources resources, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
