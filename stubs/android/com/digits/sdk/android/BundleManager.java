package com.digits.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Digits extras check.
 */
class BundleManager {

    /** True when the bundle is there and holds every key. */
    static boolean containsKeys(Bundle bundle, String... keys) {
        if (bundle == null) {
            return false;
        }
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
}
