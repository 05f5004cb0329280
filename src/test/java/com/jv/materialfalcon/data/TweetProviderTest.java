/*
 * Exercises TweetProvider's synchronous and async calls against the server. Each test logs in a
 * user with a unique name from name, posts through as, then calls the provider and compares ids,
 * screen names or texts. Async calls that report to a CompletionWithContext go through await,
 * which turns the callback into a return value or a thrown AssertionError. postTweetAsync reports
 * only through a toast, which postAndWaitForToast waits for. Calls that report nothing at all are
 * checked by polling with waitFor until the server shows the change.
 */
package com.jv.materialfalcon.data;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.util.LocalMedias;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

import twitter4j.*;

import static org.junit.Assert.*;

/** TweetProvider against the stand-in server. */
public class TweetProviderTest extends AppTestCase {

    /**
     * Shared by every test in the run and only ever incremented, so each call to name gets a new
     * suffix.
     */
    private static int count;

    private final TweetProvider provider = TweetProvider.getInstance();

    /** A screen name no other test uses, as the server keeps its users for the whole run. */
    private static String name(String base) {
        // For example, the first call in the run, name("post"), gives "t3post1", and a later call
        // gets the next counter value.
        return "t3" + base + (++count);
    }

    /**
     * The tests pass 0 as inReplyTo for tweets that reply to nothing.
     */
    private static Status post(long userId, String text, long inReplyTo) throws TwitterException {
        return as(userId).updateStatus(new StatusUpdate(text).inReplyToStatusId(inReplyTo));
    }

    private static <T, R> List<R> map(List<T> items, Function<T, R> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    private static List<Long> ids(List<Status> statuses) {
        return map(statuses, Status::getId);
    }

    private static List<String> names(List<User> users) {
        return map(users, User::getScreenName);
    }

    /** Runs a call that reports to a completion; returns its result, failing on an error. */
    private static <T> T await(Consumer<CompletionWithContext<T>> call) {
        // Slot 0 holds the result, or an AssertionError wrapping the error; slot 1 is true once
        // either callback has run. An array lets the anonymous class write to both slots.
        final Object[] outcome = {null, false};
        call.accept(new CompletionWithContext<T>() {
            @Override
            public void onSuccess(Context context, T result) {
                outcome[0] = result;
                outcome[1] = true;
            }

            @Override
            public void onError(Context context, Exception error) {
                outcome[0] = new AssertionError(error);
                outcome[1] = true;
            }
        });
        // Polls until a callback has run, then rethrows any error on the test thread, so the test
        // fails here rather than inside the callback.
        waitFor(() -> (Boolean) outcome[1]);
        if (outcome[0] instanceof AssertionError) {
            throw (AssertionError) outcome[0];
        }
        // The cast is unchecked; T is whatever type the caller's completion declares.
        @SuppressWarnings("unchecked") T result = (T) outcome[0];
        return result;
    }

    private static String postAndWaitForToast(long accountId, String text, List<String> paths, long inReplyTo) {
        // The toast count is read before posting, so the wait ends on a new toast and not on one
        // left by an earlier post; the text of the latest toast is returned.
        int shown = ShadowToast.shownToastCount();
        TweetProvider.getInstance().postTweetAsync(app(), accountId, text, paths, inReplyTo);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private File image(String fileName) throws Exception {
        File file = new File(app().getCacheDir(), fileName);
        // The file holds just four bytes, not a decodable image; the post tests only need a path
        // to upload.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    // ---- compose and post ----

    @Test
    public void postsTextOneImageAndAReplyWithAtMostFourImages() throws Exception {
        // Three posts are checked: text alone, one image that yields one media entity, and five
        // images sent as a reply.
        long me = login(name("post")).getId();

        assertEquals("Tweet posted", postAndWaitForToast(me, "plain words", Collections.<String>emptyList(), 0));
        Status plain = provider.getUserTimeline(me).get(0);
        assertEquals("plain words", plain.getText());
        assertEquals(0, plain.getMediaEntities().length);

        List<String> one = Collections.singletonList(image("one.png").getPath());
        assertEquals("Tweet posted", postAndWaitForToast(me, "one picture", one, 0));
        assertEquals(1, provider.getUserTimeline(me).get(0).getMediaEntities().length);

        List<String> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            five.add(image("many" + i + ".png").getPath());
        }
        // Five paths are given, yet the reply carries only 4 media entities and is linked to the
        // plain tweet.
        assertEquals("Tweet posted", postAndWaitForToast(me, "five pictures", five, plain.getId()));
        Status reply = provider.getUserTimeline(me).get(0);
        assertTrue(reply.getText().startsWith("five pictures"));
        assertEquals(4, reply.getMediaEntities().length);
        assertEquals(plain.getId(), reply.getInReplyToStatusId());
    }

    @Test
    public void largePicturesAreScaledDownBeforeUpload() throws Exception {
        // A 4100x300 picture comes back as a different file at 1025x75; both sides are divided by
        // 4, so the ratio is kept.
        File large = new File(app().getCacheDir(), "large.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4100, 300,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", large);
        File scaled = LocalMedias.prepareForUpload(app(), large);
        assertNotEquals(large, scaled);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        assertEquals(1025, bounds.outWidth);
        assertEquals(75, bounds.outHeight);

        // A 2048x30 picture is returned as the same file, so a width of 2048 is left unscaled.
        File small = new File(app().getCacheDir(), "small.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2048, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", small);
        assertEquals(small, LocalMedias.prepareForUpload(app(), small));
    }

    @Test
    public void postingNeedsAnAccountAndReportsARefusal() throws Exception {
        long me = login(name("refuse")).getId();

        // Account id 0 gets the log-in toast.
        assertEquals("Please log in first", postAndWaitForToast(0, "nobody", Collections.<String>emptyList(), 0));
        // The server refuses a tweet with neither text nor media.
        assertEquals("Error posting tweet", postAndWaitForToast(me, "", Collections.<String>emptyList(), 0));
        // Neither attempt stored a tweet.
        assertTrue(provider.getUserTimeline(me).isEmpty());
    }

    // ---- conversation ----

    @Test
    public void conversationHasAncestorsSelfRepliesAndDirectReplies() throws Exception {
        // Builds a thread: root; tweet replying to root; the author's reply to tweet; the other
        // user's reply to tweet; the other user's reply to root; and an unrelated mention.
        String authorName = name("auth");
        long author = login(authorName).getId();
        long other = server.createUser(name("oth"));

        Status root = post(author, "root", 0);
        Status tweet = post(author, "thread goes on", root.getId());
        Status selfReply = post(author, "and more", tweet.getId());
        Status directReply = post(other, "@" + authorName + " nice", tweet.getId());
        Status aboutRoot = post(other, "@" + authorName + " about the root", root.getId());
        post(other, "@" + authorName + " unrelated", 0);

        // Given tweet and its parent root, the result is the ancestor first, then tweet itself,
        // then the author's self-reply and the direct reply. aboutRoot and the unrelated mention
        // are left out.
        assertEquals(Arrays.asList(root.getId(), tweet.getId(), selfReply.getId(), directReply.getId()),
                ids(provider.getTweetsWithReply(authorName, tweet.getId(), root.getId())));

        // Of a tweet that replies to nothing, only its replies are listed.
        assertEquals(Arrays.asList(tweet.getId(), aboutRoot.getId()),
                ids(provider.getTweetsWithReply(authorName, root.getId(), 0)));
    }

    // ---- a column's tweets per group type, older tweets ----

    @Test
    public void fetchGroupTweetsPerGroupType() throws Exception {
        // One set of tweets is checked against each group type, and every expected list is newest
        // first.
        String meName = name("col");
        long me = login(meName).getId();
        long friend = server.createUser(name("fri"));
        String tag = "#" + name("tag");
        as(me).createFriendship(friend);
        Status tagged = post(friend, "about " + tag, 0);
        Status mention = post(friend, "hi @" + meName, 0);
        Status own = post(me, "my own", 0);
        as(me).createFavorite(tagged.getId());
        UserList list = as(me).createUserList("t3cols", true, "");
        as(me).createUserListMember(list.getId(), friend);

        // Home holds the owner's tweet and the followed friend's two tweets, with the newest
        // first.
        assertEquals(Arrays.asList(own.getId(), mention.getId(), tagged.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.TIMELINE, me, 0, "home"))));
        assertEquals(Collections.singletonList(mention.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.MENTIONS, me, 0, "mentions"))));
        // The list holds only its member's tweets.
        assertEquals(Arrays.asList(mention.getId(), tagged.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.LIST, me, list.getId(), "list"))));
        assertEquals(Collections.singletonList(tagged.getId()),
                ids(provider.fetchGroupTweets(Group.createSearch(me, tag))));
        assertEquals(Collections.singletonList(tagged.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.FAVORITES, me, 0, "likes"))));
        // USER_TIMELINE and PROFILE_TWEETS use the friend's id as the group's third argument and
        // return the friend's tweets.
        assertEquals(Arrays.asList(mention.getId(), tagged.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.USER_TIMELINE, me, friend, "friend"))));
        assertEquals(Arrays.asList(mention.getId(), tagged.getId()),
                ids(provider.fetchGroupTweets(new Group(Group.Type.PROFILE_TWEETS, me, friend, "profile"))));
        assertTrue(provider.fetchGroupTweets(new Group(Group.Type.BOOKMARKS, me, 0, "")).isEmpty());

        // A group fetched a moment ago waits; once due, it asks only for tweets after its last id.
        Group home = new Group(Group.Type.TIMELINE, me, 0, "home");
        // Fetched just above, so this call returns nothing even though tweets exist.
        assertTrue(provider.fetchGroupTweets(home).isEmpty());
        Status newer = post(friend, "newer", 0);
        Data.resetLastRefresh(home);
        // After the reset, with the last id set to own, only the tweet posted later is returned.
        Data.setLastTweetId(home, own.getId());
        assertEquals(Collections.singletonList(newer.getId()), ids(provider.fetchGroupTweets(home)));
    }

    @Test
    public void fetchTimelineLoadsOlderTweetsAndGaps() throws Exception {
        // Three own tweets. In the results below both bounds act as exclusive: (0, third) gives
        // second and first, and (first, third) gives only second.
        long me = login(name("old")).getId();
        Status first = post(me, "first", 0);
        Status second = post(me, "second", 0);
        Status third = post(me, "third", 0);
        Group home = new Group(Group.Type.TIMELINE, me, 0, "home");

        assertEquals(Arrays.asList(second.getId(), first.getId()), ids(TweetProviderTest.<List<Status>>await(
                callback -> provider.fetchTimelineAsync(app(), home, 0, third.getId(), callback))));
        assertEquals(Collections.singletonList(second.getId()), ids(TweetProviderTest.<List<Status>>await(
                callback -> provider.fetchTimelineAsync(app(), home, first.getId(), third.getId(), callback))));
    }

    // ---- favoriters ----

    // ---- public calls, one family each ----

    @Test
    public void listsAndTheirMembers() throws Exception {
        long me = login(name("lst")).getId();
        String memberName = name("mem");
        long member = server.createUser(memberName);

        // The new list arrives through the completion, and it is the account's only list.
        UserList list = await(callback -> provider.createUserListAsync(app(), me, "t3 friends", callback));
        assertEquals("t3 friends", list.getName());
        assertEquals(Collections.singletonList(list.getId()), map(provider.getUserLists(me), UserList::getId));

        await(callback -> provider.addUserToListAsync(app(), list.getId(), member, callback));
        assertEquals(Collections.singletonList(memberName), names(provider.getListMembers(list.getId())));
        await(callback -> provider.removeUserFromListAsync(app(), list.getId(), member, callback));
        assertTrue(provider.getListMembers(list.getId()).isEmpty());

        // deleteUserList reports nothing back, so the test polls until the list is gone.
        provider.deleteUserList(app(), me, list.getId());
        waitFor(() -> provider.getUserLists(me).isEmpty());
    }

    @Test
    public void savedSearches() throws Exception {
        long me = login(name("srch")).getId();

        // The saved search is created async, then read back synchronously for its id.
        await(callback -> provider.createSavedSearchAsync(app(), "#t3saved", callback));
        List<SavedSearch> searches = provider.getSavedSearches(me);
        assertEquals(1, searches.size());
        assertEquals("#t3saved", searches.get(0).getQuery());

        // The delete is not awaited, so the list of saved searches is polled until it is empty.
        provider.deleteSavedSearchAsync(app(), me, searches.get(0).getId());
        waitFor(() -> provider.getSavedSearches(me).isEmpty());
    }

    @Test
    public void followUnfollowFriendshipsAndBlock() throws Exception {
        String meName = name("flw");
        long me = login(meName).getId();
        String otherName = name("tgt");
        long other = server.createUser(otherName);

        // follow is checked immediately afterward, on both sides of the relationship.
        provider.follow(me, other);
        Relationship relationship = provider.getFriendship(me, other);
        assertTrue(relationship.isSourceFollowingTarget());
        assertFalse(relationship.isSourceFollowedByTarget());
        assertEquals(Collections.singletonList(otherName), names(provider.getFriends(me)));
        assertEquals(Collections.singletonList(meName), names(provider.getFollowers(other)));

        // After the unfollow, neither side still shows the follow.
        await(callback -> provider.unfollowAsync(app(), me, other, callback));
        assertFalse(provider.getFriendship(me, other).isSourceFollowingTarget());
        assertTrue(provider.getFollowers(other).isEmpty());

        // blockUser is not awaited, so the relationship is polled until it shows the block.
        provider.blockUser(other);
        waitFor(() -> provider.getFriendship(me, other).isSourceBlockingTarget());
    }

    @Test
    public void userSearchLookupAndRetweeters() throws Exception {
        String meName = name("usr");
        long me = login(meName).getId();
        String fooName = name("foo");
        long foo = server.createUser(fooName);
        long bar = login(name("bar")).getId();

        // The unique name matches only foo, and lookupUsers returns the users in the order of the
        // ids given.
        assertEquals(Collections.singletonList(fooName), names(provider.searchUsers(fooName)));
        assertEquals(Arrays.asList(fooName, meName), names(provider.lookupUsers(new long[]{foo, me})));

        Status tweet = post(foo, "retweet me", 0);
        // bar was also logged in, so both accounts retweet; neither call is awaited, and the
        // retweeters are polled until there are two.
        provider.retweetAsync(app(), me, tweet.getId());
        provider.retweetAsync(app(), bar, tweet.getId());
        waitFor(() -> provider.getRetweeters(tweet.getId()).size() == 2);
        List<Long> retweeters = map(provider.getRetweeters(tweet.getId()), User::getId);
        assertTrue(retweeters.contains(me) && retweeters.contains(bar));
    }

    @Test
    public void trendsStatusAndUserTimeline() throws Exception {
        long me = login(name("trd")).getId();
        String tag = name("hot");
        Status tweet = post(me, "#" + tag + " once", 0);
        post(me, "#" + tag + " twice", 0);
        post(me, "#" + tag + " thrice", 0);

        // Three tweets with the same fresh tag make it appear both in the global trends and in the
        // trends near a location; a null location gives null.
        assertTrue(map(Arrays.asList(provider.getGlobalTrends(me).getTrends()), Trend::getName).contains("#" + tag));
        assertTrue(map(Arrays.asList(provider.fetchTrendsNear(me, new GeoLocation(48.8, 2.3)).getTrends()),
                Trend::getName).contains("#" + tag));
        assertNull(provider.fetchTrendsNear(me, null));

        // The status is found by its id, and the user timeline holds all three tweets.
        assertEquals("#" + tag + " once", provider.getStatus(tweet.getId()).getText());
        assertEquals(3, provider.getUserTimeline(me).size());
    }
}
