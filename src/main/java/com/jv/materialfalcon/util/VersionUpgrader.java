package com.jv.materialfalcon.util;

import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;

import io.realm.Realm;

import java.util.List;

public class VersionUpgrader {
    /**
     * Runs only for version code 9 and only once. The flag is written after the loop, so a crash
     * mid-way repeats the reset next launch, which is harmless since it only writes zeros. The
     * Groups are built only to get their keys and are never saved. The flag is set even when there
     * are no accounts.
     */
    public static void upgrade(Realm realm, int versionCode) {
        // One-time reset of the last tweet ids of the favorites and mentions groups
        if (versionCode == 9 && !Prefs.getBoolean("upgraded_to" + versionCode, false)) {
            List<Account> accounts = Data.getAccounts(realm);

            if (accounts != null && !accounts.isEmpty()) {
                for (Account account : accounts) {
                    Group favoritesGroup = new Group(Group.Type.FAVORITES, account.getId(), 0L,
                            Group.getTypeName(Group.Type.FAVORITES));
                    Group mentionsGroup = new Group(Group.Type.MENTIONS, account.getId(), 0L,
                            Group.getTypeName(Group.Type.MENTIONS));

                    Prefs.putLong("pref_last_tweet_id" + favoritesGroup.getKey(), 0L);
                    Prefs.putLong("pref_last_tweet_id" + mentionsGroup.getKey(), 0L);
                }
            }

            Prefs.putBoolean("upgraded_to" + versionCode, true);
        }
    }
}
