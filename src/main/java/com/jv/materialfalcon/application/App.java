/*
 * Sets up process-wide state when the application starts. It fills the static context and event
 * bus that other classes read through getContext and getBus. It also starts crash reporting,
 * installs the default Realm configuration with its schema migration, and creates the notification
 * channel. Both static getters return null until onCreate has run.
 */
package com.jv.materialfalcon.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jv.materialfalcon.notif.Notifs;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

/**
 * Application class
 */
public class App extends Application {

    /**
     * Application context
     */
    private static Context context;

    /**
     * Bus for broadcasting events
     */
    private static Bus bus;

    /**
     * @return the global application bus
     */
    public static Bus getBus() {
        return bus;
    }

    /**
     * @return Application context
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // ThreadEnforcer.ANY lets events be posted and handled on any thread, not only the main
        // one.
        bus = new Bus(ThreadEnforcer.ANY);

        Fabric.with(context, new Crashlytics());

        Realm.init(this);
        // Schema version 4; opening a database written at a lower version runs migrate below.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(4)
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        // Each step tests oldVersion on its own. A database at version 1 therefore
                        // gains all three fields in order, while one at version 3 gains only
                        // bookmarkedAt.
                        if (oldVersion < 2) {
                            realm.getSchema().get("Tweet")
                                    .addField("quotedTweetId", Long.class, FieldAttribute.REQUIRED);
                        }
                        if (oldVersion < 3) {
                            realm.getSchema().get("Tweet")
                                    .addField("inReplyToScreenName", String.class);
                        }
                        if (oldVersion < 4) {
                            realm.getSchema().get("Tweet")
                                    .addField("bookmarkedAt", long.class);
                        }
                        Log.i("Realm", "Migration successful " + oldVersion + " -> " + newVersion);
                    }
                })
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        Notifs.createNotificationChannel(this);
    }
}
