/*
 * Builds tweet rows the way the lists do, with a TweetListAdapter and the default click listener
 * bound to one stored tweet. It then checks that clicks, long clicks, touches and media slots
 * start the right activities, dialogs, toasts and server calls. Each test signs in as alice in
 * host, posts through that account's Twitter client, stores the returned status in realm under a
 * group, and builds a row from it. Preferences are written with commit before a click, and the
 * next click follows them. Server effects are polled with waitFor, while started activities are
 * read one at a time from the activity's shadow.
 */
package com.jv.materialfalcon.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.DetailActivity;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.activity.ScreensTest;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.activity.TweetComposerActivity;
import com.jv.materialfalcon.activity.ZoomablePictureActivity;
import com.jv.materialfalcon.adapter.TweetListAdapter;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.fragment.dialog.FavoritersDialog;
import com.jv.materialfalcon.fragment.dialog.UserListDialog;
import com.jv.materialfalcon.util.TweetUtils;
import com.jv.materialfalcon.view.common.FitStatusBarLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tweet actions from a bound row and inline media slots. */
public class TweetViewTest extends AppTestCase {

    /**
     * The signed-in account; its id selects the client, owns the stored group and is expected as
     * account_id in every started intent.
     */
    private Account account;
    /**
     * The client for that account, so posts and server-side checks act as alice.
     */
    private Twitter client;
    private AppCompatActivity activity;

    @Before
    public void host() {
        account = login("alice");
        client = TweetProvider.createClients().get(account.getId());
        // A bare AppCompatActivity set up through its lifecycle hosts the rows; its shadow records
        // the activities they start, and its fragment manager receives their dialogs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Wraps one status in a list so storeTweets returns exactly one saved tweet, taken with
     * get(0); the group ties it to this account and the given type.
     */
    private Tweet store(Status status, Group.Type type) {
        return Data.storeTweets(realm, Collections.singletonList(status),
                new Group(type, account.getId(), 0, "col")).get(0);
    }

    private Tweet post(String text) throws Exception {
        return store(client.updateStatus(text), Group.Type.TIMELINE);
    }

    private Tweet postWithPhoto(String text) throws Exception {
        // A temporary .png file is attached through StatusUpdate.media, so the stored tweet
        // carries a photo media entry that the media tests expect in the first slot.
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return store(client.updateStatus(new StatusUpdate(text).media(png)), Group.Type.TIMELINE);
    }

    /** A row as the lists make it: the adapter's view with the default click listener. */
    private TweetView row(Tweet tweet) {
        // The adapter holds a one-tweet list, so position 0 is always this tweet; rows use the
        // NORMAL type and SMALL media.
        TweetListAdapter adapter = new TweetListAdapter(activity, Collections.singletonList(tweet),
                new TweetUtils.DefaultTweetClickListener(activity, realm, account.getId()), null,
                TweetView.Type.NORMAL, SettingsActivity.MediaSize.SMALL);
        // The adapter's own view type for position 0 picks the row class (a STAT tweet gives a
        // StatsTweetView), and binding fills the texts and wires the listeners the tests click.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return (TweetView) holder.itemView;
    }

    private void setPref(String key, String value) {
        // commit writes synchronously, so the value is in place before the next click reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest recorded start, or null when none is left, so tests must
        // read starts in the order they happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String sharedText(Intent chooser) {
        // Share actions wrap the text in a chooser, so the text is read from the inner intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private boolean serverFavorites(long tweetId) throws Exception {
        // Scans alice's favorites as the server reports them; true once the tweet id appears.
        for (Status status : client.getFavorites()) {
            if (status.getId() == tweetId) return true;
        }
        return false;
    }

    @Test
    public void likeButtonTogglesTheLikeLocallyAndOnTheServer() throws Exception {
        Tweet tweet = post("like me");
        TweetView view = row(tweet);
        TextView like = view.findViewById(R.id.favorite);
        TextView likes = view.findViewById(R.id.favorite_count);

        // One click flips the flag on the tweet object and in the store at once and updates the
        // label and count, from 0 to "1 likes"; the server call finishes later, hence waitFor.
        like.performClick();
        assertTrue(tweet.isFavoritededByUser());
        assertTrue(Data.isFavoritedByUser(realm, account.getId(), tweet));
        assertEquals("Liked", like.getText().toString());
        assertEquals("1 likes", likes.getText().toString());
        waitFor(() -> serverFavorites(tweet.getId()));

        // A second click undoes all of it, back to "0 likes", and waits until the server no longer
        // lists the tweet.
        like.performClick();
        assertFalse(tweet.isFavoritededByUser());
        assertFalse(Data.isFavoritedByUser(realm, account.getId(), tweet));
        assertEquals("Like", like.getText().toString());
        assertEquals("0 likes", likes.getText().toString());
        waitFor(() -> !serverFavorites(tweet.getId()));
    }

    @Test
    public void tweetClickAndLongClickRunTheConfiguredAction() throws Exception {
        Tweet tweet = post("hello #world");
        TweetView view = row(tweet);
        // The status link that the share forms below contain for this tweet id.
        String url = "https://twitter.com/alice/status/" + tweet.getId();

        // default 0: the detail
        view.performClick();
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tweet.getId(), detail.getLongExtra("tweet_id", 0));
        assertEquals(account.getId(), detail.getLongExtra("account_id", 0));

        // With long-click action 2, a long click opens the composer as a reply, passing the tweet
        // as in_reply_to_id and the account along.
        setPref("pref_long_click_action", "2");
        view.performLongClick();
        Intent reply = nextStarted();
        assertEquals(TweetComposerActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(tweet.getId(), reply.getLongExtra("in_reply_to_id", 0));
        assertEquals(account.getId(), reply.getLongExtra("account_id", 0));

        // From here on a plain click follows the same preference: 5 shares author, link and text
        // through a chooser.
        setPref("pref_long_click_action", "5");
        view.performClick();
        assertEquals("Tweet from @alice: " + url + "\n\nhello #world", sharedText(nextStarted()));

        // 6 copies the bare text to the clipboard and confirms with a toast.
        setPref("pref_long_click_action", "6");
        view.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello #world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Tweet copied", ShadowToast.getTextOfLatestToast());

        // 7 hands the text to the translate app's package.
        setPref("pref_long_click_action", "7");
        view.performClick();
        Intent translate = nextStarted();
        assertEquals("com.google.android.apps.translate", translate.getComponent().getPackageName());
        assertEquals("hello #world", translate.getStringExtra(Intent.EXTRA_TEXT));

        // 8 shares only the link.
        setPref("pref_long_click_action", "8");
        view.performClick();
        assertEquals(url, sharedText(nextStarted()));

        // 9 starts nothing, so the queue of started activities stays empty.
        setPref("pref_long_click_action", "9");
        view.performClick();
        assertNull(nextStarted());
    }

    @Test
    public void quoteOpensTheComposerWithTheTextOfEachShareMode() throws Exception {
        Tweet tweet = post("hi there");
        View quote = row(tweet).findViewById(R.id.quote);
        // Expected composer text for share modes 0 to 3; mode 0 is a leading space followed by the
        // link.
        String[] expected = {
                " https://twitter.com/alice/status/" + tweet.getId(),
                "\"@alice: hi there\"",
                "hi there via @alice",
                "RT @alice hi there"};
        for (int mode = 0; mode < expected.length; mode++) {
            setPref("pref_share_mode", String.valueOf(mode));
            quote.performClick();
            Intent composer = nextStarted();
            assertEquals(TweetComposerActivity.class.getName(), composer.getComponent().getClassName());
            assertEquals(expected[mode], composer.getStringExtra("text"));
            // The -1 default shows the extra is present and set to 0, so a quote is never sent as
            // a reply.
            assertEquals(0L, composer.getLongExtra("in_reply_to_id", -1));
            assertEquals(account.getId(), composer.getLongExtra("account_id", 0));
        }
        // a comment typed into mode 0's composer goes in front of the link, so the tweet quotes
        setPref("pref_share_mode", "0");
        quote.performClick();
        TweetComposerActivity composer = ScreensTest.composer(nextStarted());
        ((EditText) composer.findViewById(R.id.composer_text)).onCreateInputConnection(new EditorInfo()).commitText("so true", 1);
        // ScreensTest.send posts for the account; the quoted status id shows that the trailing
        // link made the post a quote of the tweet.
        assertEquals(tweet.getId(), ScreensTest.send(composer, account).getQuotedStatusId());
    }

    @Test
    public void likeOnAStatsRowRunsTheFavoriteActionAndRetweetsOnlyOnce() throws Exception {
        // Stored as an interactions tweet, then marked STAT inside a transaction because managed
        // realm objects change only within one; row then builds a StatsTweetView.
        Tweet tweet = store(client.updateStatus("my stats"), Group.Type.INTERACTIONS);
        realm.beginTransaction();
        tweet.setType(TweetType.STAT.ordinal());
        realm.commitTransaction();
        // With favorite action 4 the like button retweets instead, as the asserts below show.
        setPref("pref_favorite_action", "4");
        TweetView view = row(tweet);
        assertTrue(view instanceof StatsTweetView);

        // The click leaves the like flag off, sets retweeted, toasts "Done" and raises the shown
        // retweet count to 1, then the server's retweeter list is polled for one id.
        view.findViewById(R.id.favorite).performClick();
        assertFalse(tweet.isFavoritededByUser());
        assertTrue(tweet.isRetweetedByUser());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("1 retweets", ((TextView) view.findViewById(R.id.retweet_count)).getText().toString());
        waitFor(() -> client.getRetweeterIds(tweet.getId(), -1).getIDs().length == 1);

        // A second click only toasts "Already done"; the count stays 1, so no second retweet is
        // made.
        view.findViewById(R.id.favorite).performClick();
        assertEquals("Already done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tweet.getRetweetCount());
    }

    @Test
    public void authorAndMediaTapsOpenTheProfileAndThePicture() throws Exception {
        // A photo plus a YouTube link gives two media slots, with the photo first.
        Tweet tweet = postWithPhoto("look https://youtu.be/abc123");
        TweetView view = row(tweet);

        view.findViewById(R.id.author_name).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("screen_name"));

        // The slot layout is the media container's first child; media_2 holds the second media, so
        // tapping it sends media_index 1.
        ViewGroup slots = (ViewGroup) ((ViewGroup) view.findViewById(R.id.media_container)).getChildAt(0);
        View second = slots.findViewById(R.id.media_2).findViewById(R.id.media);
        // A single down and up; the idle time inside touch lets the delayed single tap fire, which
        // opens the picture.
        touch(second, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Intent picture = nextStarted();
        assertEquals(ZoomablePictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(tweet.getId(), picture.getLongExtra("tweet_id", 0));
        assertEquals(1, picture.getIntExtra("media_index", -1));

        // A double tap likes; a long press runs the long-click action (the detail by default).
        View first = slots.findViewById(R.id.media_1).findViewById(R.id.media);
        // Two taps 50 ms apart make a double tap, which likes the tweet and starts nothing.
        touch(first, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(tweet.isFavoritededByUser());
        assertNull(nextStarted());
        // A down held through the second of idling becomes a long press and opens the detail; the
        // later up only ends the gesture.
        touch(first, MotionEvent.ACTION_DOWN);
        assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        touch(first, MotionEvent.ACTION_UP);
    }

    /** Sends the touches 50 ms apart, then lets a second pass so delayed taps and long presses fire. */
    private static void touch(View view, int... actions) {
        // Every event shares one down time and is stamped 50 ms after the previous one, so four
        // actions land at +0, +50, +100 and +150 ms, all at point (5, 5).
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, actions[i], 5, 5, 0));
            // Advancing the main looper 50 ms after each event runs the view's scheduled callbacks
            // in time order, as real touch timing would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The final second outlasts the pending single-tap and long-press timeouts, so they fire
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void likeAndLikersOfARetweetGoToTheOriginal() throws Exception {
        Tweet original = post("worth a retweet");
        long bob = login("bob").getId();
        // bob retweets alice's post, so the stored row is a retweet wrapping the original.
        Status retweet = TweetProvider.createClients().get(bob).retweetStatus(original.getId());
        Tweet row = store(retweet, Group.Type.TIMELINE);
        assertTrue(row.isRetweet());
        TweetView view = row(row);
        assertEquals("Retweeted by bob", ((TextView) view.findViewById(R.id.retweeted_by)).getText().toString());

        // The like is applied to the original's id, which the server then lists among alice's
        // favorites.
        view.findViewById(R.id.favorite).performClick();
        waitFor(() -> serverFavorites(original.getId()));

        view.findViewById(R.id.user_actions).performClick();
        // The dialog is shown through a fragment transaction, so the looper is idled before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FavoritersDialog dialog = (FavoritersDialog) activity.getSupportFragmentManager().findFragmentByTag("favoriters");
        assertNotNull(dialog);
        // The dialog's tweet id argument is the original's, not the retweet row's.
        assertEquals(original.getId(), dialog.getArguments().getLong(UserListDialog.ARG_TWEET_ID));
    }

    @Test
    public void inlineMediaShowsOneSlotPerMediaWithPlayMarksForVideoAndYouTube() throws Exception {
        Tweet tweet = postWithPhoto("clip https://youtu.be/abc123");
        assertEquals(2, tweet.getMedias().size());
        ViewGroup container = row(tweet).findViewById(R.id.media_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        View slots = container.getChildAt(0);
        assertNull(slots.findViewById(R.id.media_3));
        // The photo slot has no play mark, while the YouTube slot has one.
        assertEquals(View.GONE, slots.findViewById(R.id.media_1).findViewById(R.id.playButton).getVisibility());
        assertEquals(View.VISIBLE, slots.findViewById(R.id.media_2).findViewById(R.id.playButton).getVisibility());

        // A media whose display url starts with video_url_ gets a play mark in its slot, as
        // asserted below; it is added inside a transaction.
        realm.beginTransaction();
        Media video = realm.createObject(Media.class);
        video.setDisplayUrl("video_url_http://127.0.0.1/v.mp4");
        video.setMediaUrl("http://127.0.0.1/v.png");
        video.setUrl("http://127.0.0.1/v");
        tweet.getMedias().add(video);
        realm.commitTransaction();
        // A fresh row is bound so the slots are rebuilt for three media; there is still no fourth
        // slot.
        slots = ((ViewGroup) row(tweet).findViewById(R.id.media_container)).getChildAt(0);
        assertNull(slots.findViewById(R.id.media_4));
        assertEquals(View.VISIBLE, slots.findViewById(R.id.media_3).findViewById(R.id.playButton).getVisibility());

        // With no media, the whole container is hidden.
        TweetView plain = row(post("no media"));
        assertEquals(View.GONE, plain.findViewById(R.id.media_container).getVisibility());
    }

    @Test
    public void fitStatusBarLayoutTakesTheTopInsetAsMargin() {
        FitStatusBarLinearLayout layout = new FitStatusBarLinearLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(layout, new FrameLayout.LayoutParams(100, 100));
        // Insets with only a 48 px top.
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build();

        // The layout turns the top inset into its top margin and returns insets whose top is
        // consumed to 0.
        WindowInsets left = layout.onApplyWindowInsets(insets);
        assertEquals(48, ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).topMargin);
        assertEquals(0, left.getSystemWindowInsetTop());
    }
}
