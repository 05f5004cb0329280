/*
 * Reads and extends one preference string set. getMutes returns a fresh list, so changes to that
 * list are not saved; only addMute writes back.
 */
package com.jv.materialfalcon.util;

import com.jv.materialfalcon.data.Prefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Muted words and screen names, kept as a string set in the preferences.
 */
public class Mutes {

    private static final String PREF_MUTES = "pref_mutes";

    public static List<String> getMutes() {
        return new ArrayList<>(Prefs.getStringSet(PREF_MUTES));
    }

    public static void addMute(String mute) {
        // Copied because the set returned from preferences must not be modified in place.
        Set<String> mutes = new HashSet<>(Prefs.getStringSet(PREF_MUTES));
        // A set, so adding an existing mute changes nothing.
        mutes.add(mute);
        Prefs.putStringSet(PREF_MUTES, mutes);
    }
}
