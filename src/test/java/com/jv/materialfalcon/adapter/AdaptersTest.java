/*
 * Exercises the app's RecyclerView adapters and its pager adapter directly inside a bare
 * AppCompatActivity. Small helpers create Tweet, User and DM objects in Realm, each in its own
 * transaction, and show attaches an adapter to a RecyclerView laid out at a fixed large size so
 * every row exists for inspection. Listener callbacks are recorded as strings or positions in
 * lists and compared with expected sequences. Alice, created before each test with id 1, is the
 * author of every tweet and the own user of the DM adapters.
 */
package com.jv.materialfalcon.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.view.StatsTweetView;
import com.jv.materialfalcon.view.TweetView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/** The list and pager adapters as the screens use them (row types, binding, clicks, edits). */
public class AdaptersTest extends AppTestCase {

    private AppCompatActivity activity;
    private User alice;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        alice = user(1, "Alice A", "alice");
    }

    private User user(long id, String name, String screenName) {
        // Realm objects can be created and changed only inside a transaction, and it is committed
        // before any adapter reads them.
        realm.beginTransaction();
        User user = realm.createObject(User.class);
        user.setId(id);
        user.setName(name);
        user.setScreenName(screenName);
        realm.commitTransaction();
        return user;
    }

    private Tweet tweet(long id, TweetType type, long minutesAgo) {
        realm.beginTransaction();
        Tweet tweet = realm.createObject(Tweet.class);
        tweet.setId(id);
        tweet.setGroupType(Group.Type.INTERACTIONS.ordinal());
        tweet.setType(type.ordinal());
        tweet.setAuthor(alice);
        tweet.setText("tweet " + id);
        // minutesAgo is turned into milliseconds; 2 gives a tweet created two minutes before now.
        tweet.setCreatedAt(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        realm.commitTransaction();
        return tweet;
    }

    private DM dm(long id, long sender, String senderName, long recipient, String recipientName, String text) {
        realm.beginTransaction();
        DM dm = realm.createObject(DM.class);
        dm.setId(id);
        dm.setSenderId(sender);
        dm.setSenderScreenName(senderName);
        dm.setRecipientId(recipient);
        dm.setRecipientScreenName(recipientName);
        dm.setText(text);
        // Five minutes back is what the inbox row shows as "5m".
        dm.setCreatedAt(new Date(System.currentTimeMillis() - 5 * 60000));
        realm.commitTransaction();
        return dm;
    }

    /** Shows the adapter in a laid out list, as the screens do. */
    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // At 8000 pixels high, all rows of these short lists are laid out, so getChildAt(i) is the
        // row at position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    private static String text(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        return text == null ? null : text.toString();
    }

    private static List<Integer> types(RecyclerView.Adapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    /**
     * Records each callback as text so the order and arguments of the calls can be compared.
     */
    private static class Gaps implements TweetView.GapClickListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onGapClick(Tweet tweet, int position) {
            calls.add("gap " + tweet.getId() + "@" + position);
        }

        @Override
        public void onLoadMoreClick(Tweet tweet) {
            calls.add("more " + tweet.getId());
        }
    }

    @Test
    public void tweetListRowsAreNormalStatsOrGapRows() {
        Tweet stat = tweet(3, TweetType.STAT, 2);
        realm.beginTransaction();
        // The differences set here are what the stats row shows as "+2 retweets, +3 likes".
        stat.setDiffRT(2);
        stat.setDiffFAV(3);
        realm.commitTransaction();
        List<Tweet> tweets = Arrays.asList(tweet(4, TweetType.MENTION, 1), stat, tweet(2, TweetType.GAP, 3),
                tweet(1, TweetType.TWEET, 4));
        Gaps gaps = new Gaps();
        TweetListAdapter adapter = new TweetListAdapter(activity, tweets, null, gaps,
                TweetView.Type.NORMAL, SettingsActivity.MediaSize.SMALL);
        // With a gap listener, the types are 0 for a plain row, 1 for a stat row and 2 for a gap
        // row.
        assertEquals(Arrays.asList(0, 1, 2, 0), types(adapter));
        // With last read id 3, tweet 4 is newer and shows its unread marker, while tweet 1 is
        // older and hides it.
        adapter.setLastReadId(3);

        RecyclerView list = show(adapter);
        assertEquals("tweet 4", text(list.getChildAt(0), R.id.text));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unread_marker).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.unread_marker).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.gap).getVisibility());
        TweetView stats = (TweetView) list.getChildAt(1);
        assertTrue(stats instanceof StatsTweetView);
        assertEquals("+2 retweets, +3 likes", text(stats, R.id.stats));
        assertFalse(stats.isFavoriteEnabled());
        // The gap row at position 2 reports onGapClick with tweet 2 and that position; the last
        // row's gap view reports "load more" for tweet 1.
        list.getChildAt(2).findViewById(R.id.gap).performClick();
        list.getChildAt(3).findViewById(R.id.gap).performClick();
        assertEquals(Arrays.asList("gap 2@2", "more 1"), gaps.calls);

        // Without a gap listener a gap tweet is a plain row.
        assertEquals(Arrays.asList(0, 1, 0, 0), types(new TweetListAdapter(activity, tweets, null, null,
                TweetView.Type.NORMAL, SettingsActivity.MediaSize.SMALL)));
    }

    @Test
    public void userRowsShowNameAndScreenNameAndReportTheClickedUser() throws Exception {
        Account account = login("carol");
        long dave = server.createUser("dave");
        List<twitter4j.User> found = TweetProvider.getInstance().lookupUsers(new long[]{dave});
        List<String> clicks = new ArrayList<>();
        UserListAdapter adapter = new UserListAdapter(UserListAdapter.fromTwitterUsers(found),
                (id, screenName, pic) -> clicks.add(id + " " + screenName));
        // Carol's row ends up at position 0, ahead of dave's row, which came first.
        adapter.addUsers(UserListAdapter.toHolders(Collections.singletonList(account.getUser())));

        RecyclerView list = show(adapter);
        assertEquals(2, list.getChildCount());
        assertEquals("@carol", text(list.getChildAt(0), R.id.screen_name));
        View daveRow = list.getChildAt(1);
        assertEquals(found.get(0).getName(), text(daveRow, R.id.name));
        assertEquals("@dave", text(daveRow, R.id.screen_name));
        // The extra icon stays hidden for a plain user row.
        assertEquals(View.GONE, daveRow.findViewById(R.id.extra_icon).getVisibility());
        daveRow.performClick();
        assertEquals(Collections.singletonList(dave + " dave"), clicks);

        // only a listed id removes a row and reports it
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        // An id that is not listed changes nothing; dave's id removes one row at position 1.
        adapter.removeUser(-1);
        adapter.removeUser(dave);
        assertEquals(Collections.singletonList(1), removed);
    }

    @Test
    public void dmRowsShowTheOtherPartyAndTheConversationSides() {
        user(2, "Bob B", "bob");
        DM received = dm(10, 2, "bob", 1, "alice", "hi alice");
        DM sent = dm(11, 1, "alice", 2, "bob", "hi bob");

        // The fourth argument is the own user id and false asks for inbox rows, so the row for a
        // sent message names the other party, bob, with the name taken from his Realm user.
        View inboxRow = show(new DMListAdapter(activity, realm, Collections.singletonList(sent), 1, false)).getChildAt(0);
        assertEquals("Bob B", text(inboxRow, R.id.name));
        assertEquals("@bob", text(inboxRow, R.id.screen_name));
        assertEquals("5m", text(inboxRow, R.id.time));

        // With true, the rows are the two sides of one conversation, ordered as given.
        RecyclerView conversation = show(new DMListAdapter(activity, realm, Arrays.asList(received, sent), 1, true));
        LinearLayout fromBob = (LinearLayout) conversation.getChildAt(0);
        LinearLayout mine = (LinearLayout) conversation.getChildAt(1);
        assertEquals("Bob B", text(fromBob, R.id.name));
        assertEquals("Alice A", text(mine, R.id.name));
        assertEquals("hi bob", text(mine, R.id.text));
        // The horizontal part of the gravity is masked out: other users' messages align to the
        // start and the own user's to the end.
        assertEquals(Gravity.START, fromBob.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, mine.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void pagerPagesAreTheViewsAtTheirCurrentIndex() {
        MainPagerAdapter pager = new MainPagerAdapter();
        View a = new View(activity), b = new View(activity), c = new View(activity);
        // appendView returns the new page's index.
        assertEquals(0, pager.appendView(a));
        assertEquals(1, pager.appendView(b));
        // Inserting at 0 moves a to 1 and b to 2, as the positions below show.
        assertEquals(0, pager.addView(c, 0));
        assertEquals(3, pager.getCount());
        assertEquals(1, pager.getItemPosition(a));
        assertEquals(2, pager.getItemPosition(b));
        assertEquals(PagerAdapter.POSITION_NONE, pager.getItemPosition(new View(activity)));

        FrameLayout container = new FrameLayout(activity);
        // instantiateItem adds the page's own view to the container and uses that view as the page
        // object; destroyItem takes it out again.
        Object page = pager.instantiateItem(container, 1);
        assertSame(a, page);
        assertTrue(pager.isViewFromObject(a, page));
        assertSame(a, container.getChildAt(0));
        pager.destroyItem(container, 1, page);
        assertEquals(0, container.getChildCount());
    }
}
