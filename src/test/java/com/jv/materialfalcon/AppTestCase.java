/*
 * Prepares every test: a stub server started once and then shared, a Realm store emptied and
 * opened before each test and closed after it, and reloaded tweet clients. login adds an account
 * through the app's own Data.addAccount and blocks in waitFor until its completion fires, pumping
 * the main looper meanwhile. The remaining helpers reach system services and preferences through
 * the App context.
 */
package com.jv.materialfalcon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.TwitterLogin;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.tasks.Completion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import io.realm.Realm;
import stubserver.StubServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh store, the stand-in servers, and helpers to log in an account and to
 * wait for work that the app runs in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;
    protected Realm realm;

    @Before
    public void setUpStore() {
        // The server is started lazily by the first test and then kept for the rest.
        if (server == null) {
            server = StubServer.start();
        }
        // A test in another Robolectric sandbox has its own server, and may have pointed the app there.
        server.properties().forEach(System::setProperty);
        realm = Realm.getDefaultInstance();
        // Deleting everything inside one transaction gives each test an empty store, whatever
        // earlier tests wrote.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        // TweetProvider reloads its clients only after the store has been cleared.
        TweetProvider.getInstance().loadClients();
    }

    @After
    public void closeStore() {
        realm.close();
    }

    /** Logs in the account of a new stand-in user with that screen name, as completeLogin does. */
    protected Account login(String screenName) {
        long id = server.createUser(screenName);
        // A one-element array lets the anonymous callback flip a flag that the enclosing method
        // reads, since captured locals must be effectively final.
        final boolean[] done = {false};
        Data.addAccount(realm, new TwitterLogin.FalconAuthToken(screenName, id, server.tokenFor(id),
                server.secretFor(id)), new APIKey(), new Completion<twitter4j.User>() {
            @Override
            public void onSuccess(twitter4j.User result) {
                done[0] = true;
            }

            @Override
            public void onError(Exception error) {
                // A login failure surfaces as an AssertionError thrown from the callback.
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        // The account is read back from the store by the user id the server assigned.
        return Data.getAccount(realm, id);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // assertTrue throws AssertionError, an Error rather than an Exception, so a
                // timeout passes through the catch below unchanged.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Idling runs the callbacks posted to the main looper, and the 10 ms sleep gives
                // background threads time to progress before the next check.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A stand-in user's own twitter4j client, to act as the other side. */
    protected static Twitter as(long userId) {
        return new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey("key").setOAuthConsumerSecret("secret")
                .setOAuthAccessToken(server.tokenFor(userId))
                .setOAuthAccessTokenSecret(server.secretFor(userId)).build()).getInstance();
    }

    protected static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    protected static String extra(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of a null reference.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    protected static void setting(String key, boolean value) {
        // commit writes synchronously, so the setting is stored before the test's next step.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
    }

    protected static App app() {
        return (App) App.getContext();
    }
}
