package com.jv.materialfalcon.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.client.Response;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;
import twitter4j.UserList;

/**
 * Utility functions for communicating with server
 */
public class ServerUtils {

    private static final String logTag = ServerUtils.class.getSimpleName();

    /**
     * Read from stream
     * @param in inputstream to read from
     * @return parsed string
     * @throws IOException
     */
    private static String readStream(InputStream in) throws IOException {
        // Uses the platform default charset. Lines are joined without separators, which a JSON
        // payload tolerates.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        return out.toString();
    }

    /**
     * Get user lists from the server
     *
     * @return all user lists
     * @throws JSONException
     * @throws TwitterException
     * @throws IOException
     */
    public static List<UserList> fetchUserLists() throws JSONException, TwitterException, IOException {
        List<UserList> lists = new ArrayList<>();
        // This is a blocking network call.
        Response response = Server.getServerService().getTwitterLists();
        String json = readStream(response.getBody().in());
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            // A list entry that fails to parse throws and aborts the whole fetch. fetchStatuses
            // instead skips a bad entry.
            lists.add(TwitterObjectFactory.createUserList(jsonArray.getJSONObject(i).toString()));
        }
        return lists;
    }

    /**
     * Fetch statuses from server since a certain tweet id
     *
     * @param listId  list id to fetch statuses for
     * @param sinceId id of the last known status
     * @return all fetched statuses
     * @throws TwitterException
     */
    public static List<Status> fetchStatuses(long listId, long sinceId) throws TwitterException, IOException, JSONException {
        List<Status> statuses = new ArrayList<>();

        // sinceId is sent to the server as last_id.
        Response response = Server.getServerService().getTwitterStatus(listId, sinceId);

        String json = readStream(response.getBody().in());

        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            // Only JSONException is caught per entry, so a bad entry is logged and skipped. A
            // TwitterException still aborts the whole fetch.
            try {
                statuses.add(TwitterObjectFactory.createStatus(jsonArray.getJSONObject(i).toString()));
            } catch (JSONException e) {
                Log.e(logTag, "Error parsing json", e);
            }
        }
        return statuses;
    }
}
