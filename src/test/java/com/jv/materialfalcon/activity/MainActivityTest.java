/*
 * Drives MainActivity under Robolectric with accounts and columns prepared through login and
 * GroupManager, then checks the pager, the menu, the login flow, the chooser and the drawer. Every
 * test starts the activity through start, which also idles the main looper so that posted work has
 * run. The chooser is found through the fragment manager as the GroupChooserFragment that has a
 * view, and its rows are matched by label text. Asynchronous loads are awaited with waitFor
 * polling those rows.
 */
package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.adapter.ColumnListAdapter;
import com.jv.materialfalcon.adapter.MainFragmentPagerAdapter;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.GroupManager;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.fragment.GroupChooserFragment;
import com.jv.materialfalcon.fragment.TweetListFragment;
import com.jv.materialfalcon.notif.Notifs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import twitter4j.UserList;

import static com.jv.materialfalcon.activity.ScreensTest.client;
import static com.jv.materialfalcon.activity.ScreensTest.fresh;
import static com.jv.materialfalcon.activity.ScreensTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen: its pager of columns, the login it starts, the column chooser and the drawer.
 */
public class MainActivityTest extends AppTestCase {

    /** The app is set up; one page per stored column, then the chooser; extras pick page and drawer. */
    @Test
    public void startsOnTheColumnsPager() {
        Account alice = login(fresh("alice"));
        Group timeline = new Group(Group.Type.TIMELINE, alice.getId(), 0, "Timeline");
        // One stored column plus the chooser page gives the pager two pages.
        GroupManager.getInstance().addGroup(timeline);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(Notifs.MAIN_CHANNEL_ID));
        assertNotNull(App.getBus());
        // A notification is posted under 13338 before the start; the last assertion expects the
        // activity to have cancelled it.
        notifications.notify(13338, new Notification());

        // The extras ask for the second page and an open drawer.
        Intent intent = new Intent(app(), MainActivity.class)
                .putExtra("extra_show_drawer", true).putExtra("extra_page_position", 1);
        MainActivity activity = start(intent);
        MainFragmentPagerAdapter pages = pages(activity);
        assertEquals(2, pages.getCount());
        assertEquals(timeline, pages.getGroup(0));
        assertTrue(pages.getItem(0) instanceof TweetListFragment);
        assertTrue(pages.getItem(1) instanceof GroupChooserFragment);
        assertEquals(1, pager(activity).getCurrentItem());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // the streamed events shown are seen
        assertNull(shadowOf(notifications).getNotification(13338));
    }

    /** The menu's Settings opens the settings screen; Add account reaches the billing call and ends unpaid. */
    @Test
    public void menuOpensSettingsAndAddAccountEndsUnpaid() {
        login(fresh("alice"));
        MainActivity activity = start(new Intent(app(), MainActivity.class));
        // RoboMenu gives the activity a menu to inflate its items into, so they can be looked up
        // by id and passed back as selections.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_account));
        // Add account shows the billing error toast, starts no screen and leaves the single stored
        // account in place.
        assertEquals("Error from google play services", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, Data.getAccounts(realm).size());
    }

    /**
     * Without an account the login page opens for request 2669; a denied page returns
     * no verifier; the callback's verifier logs the user in and the chooser gets his columns.
     */
    @Test
    public void logsInThroughTheScreens() throws Exception {
        MainActivity activity = start(new Intent(app(), MainActivity.class));
        // With no account stored, the pager holds only the chooser page, and the chooser has a
        // view but no rows, hence 0 rather than -1.
        assertEquals(1, pages(activity).getCount());
        assertEquals(0, chooserRows(activity));
        ShadowActivity main = shadowOf(activity);
        // The login screen is requested only after background work, so the looper is pumped until
        // the request is queued.
        waitFor(() -> main.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = main.getNextStartedActivityForResult();
        assertEquals(2669, login.requestCode);
        assertEquals(WebViewActivity.class.getName(), login.intent.getComponent().getClassName());
        String page = login.intent.getStringExtra("extra_url");
        assertTrue(page, page.startsWith(server.baseUrl() + "/oauth/authorize?oauth_token="));

        // A first web screen built from the same intent checks the denied path: the callback URL
        // carrying denied is intercepted and the result is RESULT_CANCELED.
        WebViewActivity denied = Robolectric.buildActivity(WebViewActivity.class, login.intent).setup().get();
        WebView deniedView = denied.findViewById(R.id.webview);
        assertTrue(shadowOf(deniedView).getWebViewClient().shouldOverrideUrlLoading(deniedView, "falconapp:///?denied=x"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, login.intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false lets the WebView load the authorize page itself instead of treating it
        // as the callback.
        assertFalse(client.shouldOverrideUrlLoading(webView, page));
        // The user sends his screen name; the page redirects to the callback.
        String alice = fresh("alice");
        // The form is sent straight to the stub server with redirects turned off, so the callback
        // URL is read from the Location header instead of being followed.
        HttpURLConnection form = (HttpURLConnection) new URL(page + "&screen_name=" + alice).openConnection();
        form.setInstanceFollowRedirects(false);
        String callback = form.getHeaderField("Location");
        assertTrue(client.shouldOverrideUrlLoading(webView, callback));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Handing the web screen's result intent back under the login intent completes the login;
        // the chooser fills only once the account's columns load.
        main.receiveResult(login.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        waitFor(() -> chooserRows(activity) > 0);
        Account account = Data.getActiveAccount(realm);
        assertEquals(alice, account.getUser().getScreenName());
        assertNotNull(chooserRow(activity, alice));
    }

    /**
     * The chooser lists the column types, the account's lists and the backend's free lists;
     * a choice is stored once, shown in the pager and disabled in the chooser.
     */
    @Test
    public void chooserAddsAColumn() throws Exception {
        Account alice = login(fresh("alice"));
        String friends = fresh("friends");
        // The boolean is twitter4j's isPublicList: alice gets a private list, while bob's public
        // list is the kind the chooser offers as a free list.
        client(alice.getUsername()).createUserList(friends, false, "");
        UserList news = client(fresh("bob")).createUserList(fresh("news"), true, "");
        MainActivity activity = start(new Intent(app(), MainActivity.class));
        // Both lists arrive asynchronously, so the test waits until rows with both names exist.
        waitFor(() -> findRow(activity, friends) != null && findRow(activity, news.getName()) != null);
        for (String label : Arrays.asList("Timeline", "Mentions", "Likes", alice.getUsername(), "Messages", "Bookmarks", friends)) {
            assertTrue(label, chooserRow(activity, label).isEnabled());
        }
        assertEquals(Group.getTypeName(Group.Type.LIST), ((TextView) chooserRow(activity, friends).findViewById(R.id.type)).getText());

        chooserRow(activity, news.getName()).performClick();
        // The expected column has type FREE_LIST with bob's list id and name, owned by alice's
        // account.
        Group column = new Group(Group.Type.FREE_LIST, alice.getId(), news.getId(), news.getName());
        // The chosen list becomes the only stored column; the pager grows to two pages and moves
        // to it.
        assertEquals(Collections.singletonList(column), GroupManager.getInstance().getGroups());
        assertEquals(2, pages(activity).getCount());
        assertEquals(column, pages(activity).getGroup(pager(activity).getCurrentItem()));
        // The chooser is rebuilt after the choice, so its row is waited for again before checking
        // that it is now disabled.
        waitFor(() -> findRow(activity, news.getName()) != null);
        assertFalse(chooserRow(activity, news.getName()).isEnabled());
        assertTrue(chooserRow(activity, "Timeline").isEnabled());
    }

    /** The drawer lists the columns; a tap shows one, moves and removals are saved and followed by the pager. */
    @Test
    public void drawerSelectsMovesAndRemovesColumns() {
        Account alice = login(fresh("alice"));
        Group timeline = new Group(Group.Type.TIMELINE, alice.getId(), 0, "Timeline");
        Group mentions = new Group(Group.Type.MENTIONS, alice.getId(), 0, "Mentions");
        Group favorites = new Group(Group.Type.FAVORITES, alice.getId(), 0, "Favorites");
        for (Group group : Arrays.asList(timeline, mentions, favorites)) {
            GroupManager.getInstance().addGroup(group);
        }
        MainActivity activity = start(new Intent(app(), MainActivity.class));
        RecyclerView drawer = activity.findViewById(R.id.column_list);
        ColumnListAdapter columns = (ColumnListAdapter) drawer.getAdapter();
        // Three stored columns give four drawer items; row 1 is the second column, Mentions,
        // labelled with the owner's @ screen name.
        assertEquals(4, columns.getItemCount());
        View second = row(drawer, 1);
        assertEquals("Mentions", ((TextView) second.findViewById(R.id.label)).getText().toString());
        assertEquals("@" + alice.getUsername(), ((TextView) second.findViewById(R.id.owner)).getText().toString());
        second.performClick();
        assertEquals(1, pager(activity).getCurrentItem());

        // Moving index 0 to 2 turns [timeline, mentions, favorites] into [mentions, favorites,
        // timeline]; removing index 0 leaves [favorites, timeline], which saveColumns stores in
        // that order.
        columns.moveColumn(0, 2);
        columns.removeColumn(0);
        activity.saveColumns();
        assertEquals(Arrays.asList(favorites, timeline), GroupManager.getInstance().getGroups());
        // Two columns plus the chooser make three pages, with timeline on page 1.
        assertEquals(3, pages(activity).getCount());
        assertEquals(timeline, pages(activity).getGroup(1));

        // A move past the end changes nothing, so nothing is saved and the pager stays.
        PagerAdapter shown = pager(activity).getAdapter();
        columns.moveColumn(0, 9);
        activity.saveColumns();
        // assertSame proves the pager kept the same adapter object rather than getting a rebuilt
        // one.
        assertSame(shown, pager(activity).getAdapter());
        assertEquals(Arrays.asList(favorites, timeline), GroupManager.getInstance().getGroups());
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling the main looper afterwards runs whatever the activity posted during setup, before
        // the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static MainFragmentPagerAdapter pages(MainActivity activity) {
        return (MainFragmentPagerAdapter) pager(activity).getAdapter();
    }

    private static ViewGroup chooser(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a chooser fragment that already has a view counts; null means none is shown
            // yet.
            if (fragment instanceof GroupChooserFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.group_list);
            }
        }
        return null;
    }

    private static int chooserRows(MainActivity activity) {
        ViewGroup rows = chooser(activity);
        // Returning -1 for a missing chooser keeps that case apart from a shown chooser with no
        // rows, which counts 0.
        return rows == null ? -1 : rows.getChildCount();
    }

    private static View findRow(MainActivity activity, String label) {
        ViewGroup rows = chooser(activity);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched on the exact text of their label view, and the first match wins.
            if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static View chooserRow(MainActivity activity, String label) {
        View row = findRow(activity, label);
        // chooserRow turns a missing row into a failing assertion that names the label, whereas
        // findRow returns null so waitFor can keep polling.
        assertNotNull("no chooser row " + label, row);
        return row;
    }
}
