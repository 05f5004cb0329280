/*
 * Exercises the app's network clients end to end on top of AppTestCase. Each test creates or logs
 * in users through the inherited server and login helpers, calls ServerUtils, TweetProvider, IAP,
 * TweetMarker or AmpApi, and asserts on what comes back. Asynchronous Retrofit calls report into
 * an Answer, which the test polls with the inherited waitFor before reading its fields. The static
 * counter gives every generated name a unique suffix, so users made by one test never collide with
 * another's.
 */
package com.jv.materialfalcon.api;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.LastReadMarkers;
import com.jv.materialfalcon.data.model.Marker;
import com.jv.materialfalcon.data.model.Purchase;
import com.jv.materialfalcon.iap.IAP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.UserList;

import static org.junit.Assert.*;

/** The app's backend, TweetMarker and AmpApi against the stand-ins. */
public class ApiTest extends AppTestCase {

    /**
     * Shared by every test in the class and never reset, so suffixes keep growing across tests run
     * in the same process.
     */
    private static int count;

    /**
     * Adds the "t3a" prefix and the next counter value: a first call with "own" gives "t3aown1",
     * and a following call with "mem" gives "t3amem2".
     */
    private static String name(String base) {
        return "t3a" + base + (++count);
    }

    /**
     * Keeps the order in which statuses arrived, so comparing against Arrays.asList also checks
     * ordering.
     */
    private static List<Long> ids(List<Status> statuses) {
        List<Long> ids = new ArrayList<>();
        for (Status status : statuses) {
            ids.add(status.getId());
        }
        return ids;
    }

    /** A Retrofit callback that remembers its answer; waitFor(() -> answer.done()) then read it. */
    private static class Answer<T> implements Callback<T> {
        T value;
        RetrofitError error;

        /**
         * The condition polled by waitFor; it turns true once success has stored a non-null body
         * or failure has stored an error.
         */
        boolean done() {
            return value != null || error != null;
        }

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
        }
    }

    @Test
    public void freeListsAndTheirStatusesComeFromTheBackend() throws Exception {
        // Logging in first matters because the fetches below are expected to see this owner's
        // lists; the member is a separate server user whose tweets fill the list.
        long me = login(name("own")).getId();
        long member = server.createUser(name("mem"));
        UserList open = as(me).createUserList("t3 open", true, "");
        UserList closed = as(me).createUserList("t3 closed", false, "");
        as(me).createUserListMember(open.getId(), member);
        // Posted in this order so that older gets the smaller id; the backend is expected to
        // return newest first.
        Status older = as(member).updateStatus(new StatusUpdate("older"));
        Status newer = as(member).updateStatus(new StatusUpdate("newer"));

        List<Long> listIds = new ArrayList<>();
        for (UserList list : ServerUtils.fetchUserLists()) {
            listIds.add(list.getId());
        }
        assertTrue(listIds.contains(open.getId()));
        // Only the list created with the public flag set to true may come back from
        // fetchUserLists.
        assertFalse(listIds.contains(closed.getId()));

        // With 0 as the second argument the whole list comes back, newer ahead of older.
        assertEquals(Arrays.asList(newer.getId(), older.getId()), ids(ServerUtils.fetchStatuses(open.getId(), 0)));
        // A free-list column asks the backend for what follows its last tweet.
        Group column = new Group(Group.Type.FREE_LIST, me, open.getId(), "t3 open");
        // Setting the column's last tweet id to older limits fetchGroupTweets to tweets after it,
        // here only newer.
        Data.setLastTweetId(column, older.getId());
        assertEquals(Collections.singletonList(newer.getId()),
                ids(TweetProvider.getInstance().fetchGroupTweets(column)));
    }

    @Test
    public void accountSlotsAreUnpaidAndThePurchaseCheckRefuses() throws Exception {
        // IAP needs a real Activity; setup drives it through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAP iap = new IAP(activity);
        // Slot 0 is expected to produce the billing error toast, and slot 5 the account-limit
        // toast.
        iap.purchaseAccountSlot(0);
        assertEquals("Error from google play services", ShadowToast.getTextOfLatestToast());
        iap.purchaseAccountSlot(5);
        assertEquals("Maximum accounts reached", ShadowToast.getTextOfLatestToast());

        // Were a purchase made, the billing library would report it; the backend then refuses it.
        Field handler = IAP.class.getDeclaredField("billingHandler");
        handler.setAccessible(true);
        // Purchase JSON in the shape the billing library parses; its productId matches the id
        // passed as the first argument to onProductPurchased.
        String data = "{\"orderId\":\"t3order\",\"productId\":\"" + Purchase.productId1
                + "\",\"purchaseToken\":\"t3token\",\"purchaseTime\":1,\"purchaseState\":0}";
        ((BillingProcessor.IBillingHandler) handler.get(iap)).onProductPurchased(Purchase.productId1,
                new TransactionDetails(new PurchaseInfo(data, "t3signature")));
        // The validating toast appears at once, but the backend's refusal arrives later, so the
        // error toast has to be polled for.
        assertEquals("Validating...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error validating your purchase: "));
        iap.release();
    }

    @Test
    public void tweetMarkerKeepsThePostedMarker() throws Exception {
        String username = name("mark");
        login(username);
        Marker marker = new Marker();
        // Only the id is sent; username and version are expected to be filled in by the server,
        // with version 1 after this single post.
        marker.setId(123456789L);
        LastReadMarkers markers = new LastReadMarkers();
        markers.setTimeline(marker);

        Answer<Response> posted = new Answer<>();
        // The post is asynchronous while the fetch below is blocking, so the test waits for the
        // post to finish before reading.
        TweetMarker.getService().postLastReadMarkers("t3key", username, markers, posted);
        waitFor(posted::done);
        assertNull(posted.error);

        // "timeline" names the same marker slot that setTimeline filled above.
        Marker read = TweetMarker.getService().fetchLastReadMarkers("t3key", username, "timeline").getTimeline();
        assertEquals(123456789L, read.getId());
        assertEquals(username, read.getUsername());
        assertEquals(1, read.getVersion());
    }

    @Test
    public void ampBatchGetAnswersEachUrl() {
        Answer<AmpResponse> answer = new Answer<>();
        // Two URL shapes check that the amp suffix goes at the end of a bare path but ahead of a
        // query string, and that answers come back in request order.
        AmpApi.getAmpService().batchGet(new GetAmpUrlRequestBody(Arrays.asList(
                "https://news.example/story/1", "https://blog.example/post?id=2")), answer);
        waitFor(answer::done);
        assertNull(answer.error);
        assertEquals(2, answer.value.ampUrls.size());
        assertEquals("https://news.example/story/1/amp", answer.value.ampUrls.get(0).url);
        assertEquals("https://blog.example/post/amp?id=2", answer.value.ampUrls.get(1).url);
    }
}
