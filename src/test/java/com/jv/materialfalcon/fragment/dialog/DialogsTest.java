/*
 * UI tests for the likers dialog and the long-press menus of a tweet's text, built on
 * ScreensTest's helpers to create users, show a timeline column and find its rows. Dialogs and
 * menu actions are posted to the main looper, so favoriters and choose idle it before looking for
 * the dialog or checking results. Loading is awaited with waitFor.
 */
package com.jv.materialfalcon.fragment.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.MainActivity;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.fragment.TweetListFragment;
import com.jv.materialfalcon.util.TweetUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import twitter4j.Status;
import twitter4j.Twitter;

import static com.jv.materialfalcon.activity.ScreensTest.client;
import static com.jv.materialfalcon.activity.ScreensTest.column;
import static com.jv.materialfalcon.activity.ScreensTest.fresh;
import static com.jv.materialfalcon.activity.ScreensTest.press;
import static com.jv.materialfalcon.activity.ScreensTest.row;
import static com.jv.materialfalcon.activity.ScreensTest.showColumn;
import static com.jv.materialfalcon.activity.ScreensTest.texts;
import static com.jv.materialfalcon.activity.ScreensTest.timeline;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs a column's tweet opens: who liked it, and the long-press menus of hashtags and links.
 */
public class DialogsTest extends AppTestCase {

    /** The user actions of a liked tweet list its likers, who open their profile; one liked by none says so. */
    @Test
    public void userActionsListTheLikers() throws Exception {
        // Alice posts "liked" and then "ignored", so the column shows "ignored" in row 0 and
        // "liked" in row 1; bob and carol like only the first tweet.
        Account alice = login(fresh("alice"));
        Twitter me = client(alice.getUsername());
        Status liked = me.updateStatus("liked");
        me.updateStatus("ignored");
        String bob = fresh("bob");
        String carol = fresh("carol");
        client(bob).createFavorite(liked.getId());
        client(carol).createFavorite(liked.getId());
        MainActivity activity = showColumn(timeline(alice));
        TweetListFragment column = column(activity);
        waitFor(() -> texts(column).size() == 2);

        // Opens the user actions of row 1, the liked tweet.
        row(list(column), 1).findViewById(R.id.user_actions).performClick();
        FavoritersDialog dialog = favoriters(activity);
        RecyclerView likers = dialog.getDialog().findViewById(R.id.dialog_user_list);
        // The adapter is set only once the likers have loaded.
        waitFor(() -> likers.getAdapter() != null);
        assertEquals(2, likers.getAdapter().getItemCount());
        // The likers appear in the order they liked: bob, then carol.
        View first = row(likers, 0);
        assertEquals("@" + bob, ((TextView) first.findViewById(R.id.screen_name)).getText().toString());
        assertEquals("@" + carol, ((TextView) row(likers, 1).findViewById(R.id.screen_name)).getText().toString());
        // Tapping a liker starts ProfileActivity with that liker's screen_name as an extra.
        first.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("screen_name"));
        dialog.dismiss();

        // Row 0, the tweet nobody liked, shows the empty view with the no-likes string instead of
        // a list.
        row(list(column), 0).findViewById(R.id.user_actions).performClick();
        TextView empty = favoriters(activity).getDialog().findViewById(R.id.dialog_user_list_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.string_no_user_likes), empty.getText().toString());
    }

    /**
     * A long press on a link opens its menu, not the link, and the menu copies it; muting a
     * hashtag from its long-press menu hides the column's tweets with it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hashtagMuteAndLinkCopy() throws Exception {
        // The column shows the link tweet in row 0, the hashtag tweet in row 1 and the plain tweet
        // in row 2.
        Account alice = login(fresh("alice"));
        String tag = fresh("tag");
        Twitter me = client(alice.getUsername());
        me.updateStatus("plain words");
        me.updateStatus("about #" + tag);
        me.updateStatus("see https://example.com/" + tag);
        MainActivity activity = showColumn(timeline(alice));
        TweetListFragment column = column(activity);
        waitFor(() -> texts(column).size() == 3);

        // A long press on the link span starts no activity, and menu item 1 copies the full URL to
        // the clipboard.
        press(row(list(column), 0).findViewById(R.id.text), TweetUtils.StyledURLSpan.class, 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        choose(1);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/" + tag, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 1 of the hashtag's menu mutes it, and after a reload only the link tweet and the
        // plain tweet remain.
        press(row(list(column), 1).findViewById(R.id.text), TweetUtils.StyledHashtagSpan.class, 1000);
        choose(1);
        column.reload();
        assertEquals(Arrays.asList("see https://example.com/" + tag, "plain words"), texts(column));
    }

    /** Picks the item of the long-press menu just shown. */
    private static void choose(int item) {
        // The chosen index is passed as both the position and the id of the clicked item.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        // Idles the main looper so that the item's action has run before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FavoritersDialog favoriters(MainActivity activity) {
        // Idles first so that the dialog fragment has been committed before it is looked up by the
        // "favoriters" tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (FavoritersDialog) activity.getSupportFragmentManager().findFragmentByTag("favoriters");
    }

    private static RecyclerView list(TweetListFragment column) {
        return column.getView().findViewById(R.id.tweet_list);
    }
}
