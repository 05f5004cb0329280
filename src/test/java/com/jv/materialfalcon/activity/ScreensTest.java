/*
 * Drives the app's screens end to end under Robolectric against a test server object that
 * AppTestCase provides. Each test makes users with randomized screen names through fresh and
 * client, posts with twitter4j clients, then either opens MainActivity with one registered column
 * through showColumn or builds a screen activity from an Intent. Results are read back in three
 * ways: through the column's TweetListAdapter with texts, through rows laid out by row, and
 * through Intents that the activity shadow records as started. Background loads are awaited with
 * waitFor, and the main looper is idled after setup, taps and presses so that posted work runs
 * before the assertions.
 */
package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.adapter.TweetListAdapter;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.GroupManager;
import com.jv.materialfalcon.data.Interactions;
import com.jv.materialfalcon.data.InteractionsRefresh;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.fragment.TweetListFragment;
import com.jv.materialfalcon.util.TweetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens a column leads to: its tweet list, the composer, detail, profile, search, picture
 * viewer and direct-message conversation, each against the stand-in server. Its public helpers
 * serve the other screen tests too.
 */
public class ScreensTest extends AppTestCase {

    /** A timeline column lists the account's home timeline; pull to refresh adds the newer tweets on top. */
    @Test
    public void timelineColumnListsHomeTimelineAndRefreshes() throws Exception {
        Account alice = login(fresh("alice"));
        String bobName = fresh("bob");
        Twitter bob = client(bobName);
        // Alice follows bob, so bob's tweet belongs in her home timeline; carol's tweet is never
        // followed and must stay out of every list below.
        client(alice.getUsername()).createFriendship(bobName);
        bob.updateStatus("hello from bob");
        client(alice.getUsername()).updateStatus("alice here");
        client(fresh("carol")).updateStatus("not followed");
        TweetListFragment column = column(showColumn(timeline(alice)));
        waitFor(() -> !texts(column).isEmpty());
        // Newest first: alice posted after bob, so her tweet is row 0.
        assertEquals(Arrays.asList("alice here", "hello from bob"), texts(column));

        bob.updateStatus("second from bob");
        pull(column);
        // Three rows, not four, proves the refresh added only bob's new tweet and still left
        // carol's out.
        waitFor(() -> texts(column).size() == 3);
        assertEquals("second from bob", texts(column).get(0));
    }

    /** Pulling an interactions column runs the interactions refresh, which stores a new mention unread and silently. */
    @Test
    public void interactionsColumnPullsThroughTheInteractionsRefresh() throws Exception {
        Account alice = login(fresh("alice"));
        client(alice.getUsername()).updateStatus("mine");
        TweetListFragment column = column(showColumn(Group.fromAccount(alice)));
        // Alice's own tweet is the column's single row before any mention exists.
        waitFor(() -> texts(column).size() == 1);
        Status mention = client(fresh("bob")).updateStatus("@" + alice.getUsername() + " hi");
        pull(column);
        waitFor(() -> texts(column).size() == 2);
        // The stored copy is looked up by the column's group and the server id of the mention.
        Tweet stored = Data.getTweet(realm, Group.fromAccount(alice), mention.getId());
        assertEquals(TweetType.MENTION.ordinal(), stored.getType());
        assertTrue(stored.isUnread());
        // Nothing may be posted under this notification id, since this refresh path stores the
        // mention without notifying.
        assertNull(notification(13337));
    }

    /**
     * Reaches the layout's private listener by reflection and calls onRefresh directly, which does
     * what a finished swipe triggers without simulating the gesture; if that field name changes in
     * the support library, the lookup throws NoSuchFieldException.
     */
    private static void pull(TweetListFragment column) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(column.getView().findViewById(R.id.swipe_refresh))).onRefresh();
    }

    /** The bottom row's "load more" adds the older tweets and keeps the column's newest id. */
    @Test
    public void bottomRowLoadsOlderTweets() throws Exception {
        Account alice = login(fresh("alice"));
        Twitter me = client(alice.getUsername());
        me.updateStatus("old one");
        Status seen = me.updateStatus("old two");
        Status newest = me.updateStatus("new");
        Group timeline = timeline(alice);
        // Marking "old two" as the last seen tweet makes the column load only tweets newer than
        // it, which leaves the single row "new".
        Data.setLastTweetId(timeline, seen.getId());
        TweetListFragment column = column(showColumn(timeline));
        waitFor(() -> !texts(column).isEmpty());
        assertEquals(Collections.singletonList("new"), texts(column));

        // The only row is also the bottom row, so its gap view is the "load more" control.
        row(column.getView().findViewById(R.id.tweet_list), 0).findViewById(R.id.gap).performClick();
        waitFor(() -> texts(column).size() == 3);
        assertEquals(Arrays.asList("new", "old two", "old one"), texts(column));
        // Loading older tweets must leave the stored last id at the newest tweet, under the key
        // built from the group key.
        assertEquals(newest.getId(), Prefs.getLong("pref_last_tweet_id" + timeline.getKey()));
    }

    /** A DM column lists the account's conversations; a row opens its conversation. */
    @Test
    public void dmColumnListsConversations() throws Exception {
        Account alice = login(fresh("alice"));
        String bobName = fresh("bob");
        // client calls createUser again with the same name below; the assertion on
        // user_with_convo_id relies on both calls giving the same id.
        long bob = server.createUser(bobName);
        client(bobName).directMessages().sendDirectMessage(alice.getId(), "hi alice");
        client(fresh("carol")).directMessages().sendDirectMessage(alice.getId(), "from carol");
        MainActivity activity = showColumn(Group.createDm(alice.getId()));
        RecyclerView list = column(activity).getView().findViewById(R.id.tweet_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Carol wrote after bob, so her conversation is row 0 and bob's is row 1.
        View row = row(list, 1);
        assertEquals("hi alice", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(bobName, ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        // A row click starts a new activity, which the shadow records instead of launching.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DMConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(alice.getId(), open.getLongExtra("user_id", 0));
        assertEquals(bob, open.getLongExtra("user_with_convo_id", 0));
    }

    /** The conversation lists the two users' messages and reads them; a sent one reaches the other user. */
    @Test
    public void dmConversationListsAndSends() throws Exception {
        Account alice = login(fresh("alice"));
        String bobName = fresh("bob");
        Twitter bob = client(bobName);
        long bobId = server.createUser(bobName);
        DirectMessage hi = bob.directMessages().sendDirectMessage(alice.getId(), "hi alice");
        client(fresh("carol")).directMessages().sendDirectMessage(alice.getId(), "from carol");
        // The messages are fetched and stored before the screen opens, so the conversation finds
        // them locally.
        Data.storeDirectMessages(realm, TweetProvider.getInstance().fetchNewDirectMessages(app(), Group.createDm(alice.getId())));
        // Bob's message is marked unread here so that the check on the unread list after opening
        // shows that the screen reads it.
        Interactions.addUnreadDm(alice.getId(), hi.getId());

        Intent intent = new Intent(app(), DMConversationActivity.class)
                .putExtra("user_id", alice.getId()).putExtra("user_with_convo_id", bobId);
        DMConversationActivity screen = Robolectric.buildActivity(DMConversationActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.dm_list);
        // Only bob's message belongs to this conversation; carol's stays out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Interactions.getUnreadDmIds(alice.getId()).isEmpty());

        EditText text = screen.findViewById(R.id.dm_text);
        text.setText("hi bob");
        screen.findViewById(R.id.dm_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", text.getText().toString());
        // The newest message in bob's inbox must be alice's reply, sent from her to him.
        DirectMessage received = bob.directMessages().getDirectMessages(50).get(0);
        assertEquals("hi bob", received.getText());
        assertEquals(alice.getId(), received.getSenderId());
        assertEquals(bobId, received.getRecipientId());
    }

    /** The reply action of a mention notification opens the composer; the reply reaches the server. */
    @Test
    public void replyFromMentionNotificationIsPosted() throws Exception {
        Account alice = login(fresh("alice"));
        String bobName = fresh("bob");
        Twitter bob = client(bobName);
        client(alice.getUsername()).updateStatus("first");
        // This first refresh runs before any mention exists, so the mention posted next is new to
        // the second refresh.
        InteractionsRefresh.refreshInteractions(app(), false);
        Status mention = bob.updateStatus("@" + alice.getUsername() + " ping");
        Data.resetLastRefresh(Group.fromAccount(alice));
        InteractionsRefresh.refreshInteractions(app(), false);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The mention notification is the only one posted, so index 0 is it.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first action's PendingIntent holds the composer Intent that the reply button would
        // start.
        Intent reply = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        TweetComposerActivity composer = composer(reply);
        EditText text = composer.findViewById(R.id.composer_text);
        assertEquals("@" + bobName + " ", text.getText().toString());
        // a reply is typed after the mention
        text.onCreateInputConnection(new EditorInfo()).commitText("pong", 1);
        Status posted = send(composer, alice);
        assertTrue(composer.isFinishing());
        assertEquals("@" + bobName + " pong", posted.getText());
        assertEquals(mention.getId(), posted.getInReplyToStatusId());
    }

    /** Two pictures picked in the composer are copied and posted as one tweet with two media. */
    @Test
    public void composerPostsPickedPictures() throws Exception {
        Account alice = login(fresh("alice"));
        // The second argument is the id replied to, as in the GIF test; 0 here makes a plain
        // tweet.
        TweetComposerActivity composer = composer(TweetComposerActivity.createIntent(app(), 0, "two", 0));
        // The button starts a picker for a result; the result is fed back against that same
        // started Intent below.
        composer.findViewById(R.id.composer_add_picture).performClick();
        // Both URIs sit in one ClipData, the shape a picker returns for a multiple selection.
        ClipData picked = ClipData.newRawUri("", content("one.png", pngBytes()));
        picked.addItem(new ClipData.Item(content("two.png", pngBytes())));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("2 attached", ((TextView) composer.findViewById(R.id.composer_attached)).getText().toString());
        assertEquals(2, send(composer, alice).getMediaEntities().length);
    }

    /** A GIF that the keyboard commits to the text field is posted as the reply's one media. */
    @Test
    public void composerPostsAGifFromTheKeyboard() throws Exception {
        Account alice = login(fresh("alice"));
        Status parent = client(fresh("bob")).updateStatus("gif please");
        TweetComposerActivity composer = composer(TweetComposerActivity.createIntent(app(), parent.getId(), "here", 0));
        EditorInfo editor = new EditorInfo();
        InputConnection input = ((EditText) composer.findViewById(R.id.composer_text)).onCreateInputConnection(editor);
        // The field advertises GIF as its only accepted keyboard content type.
        assertArrayEquals(new String[]{"image/gif"}, EditorInfoCompat.getContentMimeTypes(editor));
        assertTrue(input.commitContent(new InputContentInfo(content("funny.gif", pngBytes()),
                new ClipDescription("gif", new String[]{"image/gif"})), 0, null));
        Status posted = send(composer, alice);
        assertEquals(1, posted.getMediaEntities().length);
        assertEquals(parent.getId(), posted.getInReplyToStatusId());
    }

    /**
     * setup carries the activity through create, start and resume, so its views exist when this
     * returns.
     */
    public static TweetComposerActivity composer(Intent intent) {
        return Robolectric.buildActivity(TweetComposerActivity.class, intent).setup().get();
    }

    /** Sends from the composer and returns the tweet that reached the server. */
    public static Status send(TweetComposerActivity composer, Account account) throws Exception {
        composer.findViewById(R.id.composer_send).performClick();
        // The "tweet posted" toast marks the end of the background send.
        waitFor(() -> app().getString(R.string.tweet_posted).equals(ShadowToast.getTextOfLatestToast()));
        // Assumes nothing else posted as this user since the send, because it takes the newest
        // tweet of the user timeline.
        return client(account.getUsername()).getUserTimeline().get(0);
    }

    /** A content URI that reads those bytes. */
    private static Uri content(String name, byte[] bytes) {
        // ShadowContentResolver hands back the registered stream when the app opens this URI.
        Uri uri = Uri.parse("content://media/" + name);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * A tap on a reply opens its detail: its ancestors, itself and its direct replies,
     * oldest first; the detail of a tweet without a parent starts with it.
     */
    @Test
    public void detailShowsAncestorsAndReplies() throws Exception {
        Account alice = login(fresh("alice"));
        String bob = "@" + fresh("bob");
        Twitter carol = client(fresh("carol"));
        // substring(1) drops the "@" so bob's client uses the bare screen name.
        Status root = client(bob.substring(1)).updateStatus("root");
        Status middle = client(alice.getUsername()).updateStatus(new StatusUpdate(bob + " middle").inReplyToStatusId(root.getId()));
        String answer = "@" + alice.getUsername() + " " + bob + " answer";
        carol.updateStatus(new StatusUpdate(answer).inReplyToStatusId(middle.getId()));
        // A tweet mentioning bob that is not a reply must appear in neither detail.
        carol.updateStatus(bob + " unrelated");
        MainActivity activity = showColumn(timeline(alice));
        TweetListFragment column = column(activity);
        waitFor(() -> !texts(column).isEmpty());
        // Row 0 is alice's reply "middle", whose detail runs from root to carol's answer.
        row(column.getView().findViewById(R.id.tweet_list), 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());

        assertEquals(Arrays.asList("root", bob + " middle", answer), detail(open));
        // The same Intent with root's id: root has no parent, so its detail is root and its direct
        // reply only; carol's answer is a reply to middle and stays out.
        assertEquals(Arrays.asList("root", bob + " middle"), detail(new Intent(open).putExtra("tweet_id", root.getId())));
    }

    /** The profile of a screen name shows the user and his tweets; an unknown name says so. */
    @Test
    public void profileShowsUserAndHisTweets() throws Exception {
        login(fresh("alice"));
        String bobName = fresh("bob");
        Twitter bob = client(bobName);
        bob.updateStatus("one");
        bob.updateStatus("two");
        client(fresh("carol")).updateStatus("other");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.createIntent(app(), bobName)).setup().get();
        // The header is filled asynchronously, so the test waits for the screen name before
        // reading the tweets.
        waitFor(() -> ("@" + bobName).equals(((TextView) profile.findViewById(R.id.profile_screen_name)).getText().toString()));
        TweetListFragment tweets = (TweetListFragment) fragment(profile, R.id.profile_tweets);
        waitFor(() -> !texts(tweets).isEmpty());
        // Newest first; carol's tweet stays out.
        assertEquals(Arrays.asList("two", "one"), texts(tweets));

        // An unknown screen name ends in the load-error toast instead of a profile.
        Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.createIntent(app(), fresh("nobody"))).setup();
        waitFor(() -> app().getString(R.string.screen_load_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on a hashtag in a column's tweet opens the search of that hashtag. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hashtagOpensSearch() throws Exception {
        // Native graphics gives the text real glyph positions, which press needs to hit the
        // hashtag span.
        Account alice = login(fresh("alice"));
        String tag = fresh("tag");
        client(alice.getUsername()).updateStatus("learning #" + tag + " today");
        // Another user's tweet with the tag in upper case is found too, so the search ignores
        // case.
        client(fresh("bob")).updateStatus("#" + tag.toUpperCase() + " is nice");
        client(fresh("bob")).updateStatus("#java too");
        MainActivity activity = showColumn(timeline(alice));
        TweetListFragment column = column(activity);
        waitFor(() -> !texts(column).isEmpty());
        // A 50 ms press is a plain tap on the hashtag span.
        press(row(column.getView().findViewById(R.id.tweet_list), 0).findViewById(R.id.text), TweetUtils.StyledHashtagSpan.class, 50);

        Intent open = shadowOf(activity).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals("#" + tag, search.getTitle().toString());
        TweetListFragment results = (TweetListFragment) fragment(search, R.id.search_tweets);
        waitFor(() -> !texts(results).isEmpty());
        // Results come newest first, and the "#java" tweet is left out.
        assertEquals(Arrays.asList("#" + tag.toUpperCase() + " is nice", "learning #" + tag + " today"), texts(results));
    }

    /** A tap on a tweet's picture opens the viewer, which shows that picture. */
    @Test
    public void pictureViewerShowsTheMedia() throws Exception {
        Account alice = login(fresh("alice"));
        // twitter4j uploads media from a File, so the PNG bytes go to a temporary file first.
        File png = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(pngBytes());
        }
        client(alice.getUsername()).updateStatus(new StatusUpdate("look").media(png));
        MainActivity activity = showColumn(timeline(alice));
        TweetListFragment column = column(activity);
        waitFor(() -> !texts(column).isEmpty());
        View picture = row(column.getView().findViewById(R.id.tweet_list), 0).findViewById(R.id.media);
        // A down and an up 50 ms apart at (5, 5) inside the picture make a tap.
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // One second of looper time lets any delayed tap handling run before the started Intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomablePictureActivity.class.getName(), open.getComponent().getClassName());
        ZoomablePictureActivity viewer = Robolectric.buildActivity(ZoomablePictureActivity.class, open).setup().get();
        ImageView image = viewer.findViewById(R.id.zoomable_picture);
        // The picture loads asynchronously, so the test waits until the view has a drawable.
        waitFor(() -> image.getDrawable() != null);
    }

    public static Group timeline(Account account) {
        return new Group(Group.Type.TIMELINE, account.getId(), 0, "Timeline");
    }

    public static MainActivity showColumn(Group group) {
        // The group is registered before MainActivity is built, so the activity finds it among its
        // columns during setup.
        GroupManager.getInstance().addGroup(group);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets pending fragment transactions commit, so column finds the TweetListFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static TweetListFragment column(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TweetListFragment) {
                return (TweetListFragment) fragment;
            }
        }
        // Fails the test when the activity shows no tweet list fragment.
        throw new AssertionError("no column");
    }

    private static Fragment fragment(android.support.v7.app.AppCompatActivity activity, int container) {
        // Pending fragment commits must run first, or findFragmentById finds nothing in the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static List<String> texts(TweetListFragment column) {
        return texts((TweetListAdapter) ((RecyclerView) column.getView().findViewById(R.id.tweet_list)).getAdapter());
    }

    private static List<String> texts(TweetListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        // The adapter's tweet order is the displayed order, so the returned list reads top to
        // bottom.
        for (Tweet tweet : adapter.getTweets()) {
            texts.add(tweet.getText());
        }
        return texts;
    }

    /** Opens the detail screen and waits for its conversation. */
    private static List<String> detail(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TweetListAdapter adapter = (TweetListAdapter) ((RecyclerView) detail.findViewById(R.id.detail_list)).getAdapter();
        // Waiting for more than one row means a detail holding only the opened tweet makes waitFor
        // time out.
        waitFor(() -> adapter.getItemCount() > 1);
        return texts(adapter);
    }

    /** The laid-out row at that position. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only once it is measured and laid out, so a fixed
        // 480 by 1600 size is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Returns null for a position outside the laid-out rows, so asking for such a row throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the text on its span of that type for so many milliseconds, as a finger does. */
    public static void press(TextView text, Class<?> type, long millis) {
        Spanned spanned = (Spanned) text.getText();
        // Uses the first span of that type and throws when there is none; the offset one past its
        // start lands inside the span, not on its edge.
        int offset = spanned.getSpanStart(spanned.getSpans(0, text.length(), type)[0]) + 1;
        Layout layout = text.getLayout();
        // Layout coordinates exclude padding, so the total padding is added; y sits 1 pixel below
        // the line top so it falls inside that line.
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + text.getTotalPaddingTop() + 1;
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Clock time advances by the press length between down and up, so handlers timed within
        // that span, such as long-press checks, run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 1x1 PNG. */
    private static byte[] pngBytes() {
        return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    }

    /** A screen name no other test uses, as the stand-in server lives through all tests. */
    public static String fresh(String name) {
        // The suffix is a six-digit number from 100000 to 999999, for example bob123456.
        return name + (100000 + new Random().nextInt(900000));
    }

    /** A Twitter client of the stand-in user with that screen name. */
    public static Twitter client(String screenName) {
        // Creates the user or looks it up, so the same name can be passed repeatedly, and the
        // server issues the OAuth token and secret for that id.
        long id = server.createUser(screenName);
        return new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey("key").setOAuthConsumerSecret("secret")
                .setOAuthAccessToken(server.tokenFor(id)).setOAuthAccessTokenSecret(server.secretFor(id))
                .setUploadBaseURL(server.baseUrl() + "/upload/1.1/")
                .build()).getInstance();
    }
}
