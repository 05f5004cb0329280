/*
 * Finds the users who liked a tweet by fetching a popup for the tweet id, collecting the
 * data-user-id attributes of its img elements and resolving those ids to User objects through
 * TweetProvider. The subclass supplies the title, the empty-state text and this lookup to the list
 * dialog. Any failure along the way returns an empty list.
 */
package com.jv.materialfalcon.fragment.dialog;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.TweetProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import twitter4j.TwitterException;
import twitter4j.User;

public class FavoritersDialog extends UserListDialog {

    @Override
    protected String getTitle() {
        return App.getContext().getString(R.string.string_favorited_by);
    }

    @Override
    protected String getEmptyMessage() {
        return App.getContext().getString(R.string.string_no_user_likes);
    }

    @Override
    protected List<User> fetchFavoriters(long id) throws TwitterException {
        List<User> favoriters = new ArrayList<User>();

        HttpURLConnection conn = null;
        try {
            // The tweet id is appended directly to the base URL, so id 42 ends the URL with
            // ?id=42; a system property can replace the base.
            String url = System.getProperty("materialfalcon.favoriters.url", "https://twitter.com/i/activity/favorited_popup?id=") + id;

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Content-Type", "text/html");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("GET");
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.94 Safari/537.36");
            conn.connect();

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Lines are joined without separators, which is enough because the whole body is
            // parsed as one JSON object.
            String data = "";
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                data = data + inputLine;

            // The JSON response carries an HTML fragment in htmlUsers, and only that fragment is
            // handed to Jsoup.
            data = new JSONObject(data).getString("htmlUsers");

            org.jsoup.nodes.Document document = Jsoup.parse(data);
            Elements elements = document.select("img");

            List<Long> ids = new ArrayList<Long>();

            // The ids keep the order of the img elements, and duplicate ids are not removed.
            for (int i = 0; i < elements.size(); i++) {
                String dataUserId = elements.eq(i).attr("data-user-id");

                // entries without a numeric user id are skipped
                try {
                    // Missing or non-numeric values make parseLong throw, and that element is
                    // skipped.
                    long userId = Long.parseLong(dataUserId);
                    ids.add(userId);
                }
                catch (Exception e) {
                    continue;
                }
            }

            // Unboxed into the primitive array that lookupUsers takes.
            long[] userIds = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++)
                userIds[i] = ids.get(i);

            favoriters = TweetProvider.getInstance().lookupUsers(userIds);
        }
        catch (Exception e) { }
        finally {
            // Runs whether the request succeeded or threw, releasing the connection in both cases.
            if (conn != null)
                conn.disconnect();
        }

        // Holds the looked-up users only if every step succeeded; any exception above leaves the
        // initial empty list.
        return favoriters;
    }
}
