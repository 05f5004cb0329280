// Stands in for Twitter as twitter4j 4.0.7 and the app reach it: the OAuth 1.0a pages, the REST API
// 1.1 calls the app makes, the user stream, the favorited_popup web page. All state is in memory and
// comes from what clients sent; the caller is the user whose access token is in the OAuth header.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Twitter {

    static final int MEDIA_W = 96;
    static final int MEDIA_H = 64;

    private static final Pattern MENTION = Pattern.compile("(?<!\\w)@(\\w{1,15})");
    private static final Pattern HASHTAG = Pattern.compile("(?<![\\w&])#(\\w+)");
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");
    private static final Pattern STATUS_URL = Pattern.compile("https?://[^\\s/]+/\\w+/status/(\\d+)(?![\\w/])");
    private static final Pattern ID_SUFFIX = Pattern.compile("(.+)/(\\d+)");
    private static final String CLOSE = new String("close");

    private final String base;
    private long lastId = 1000;
    private long lastTime;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Tweet> tweets = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, Dm> dms = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, UserList> lists = new LinkedHashMap<>();
    private final Map<Long, Search> searches = new LinkedHashMap<>();
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    private final List<Stream> streams = new CopyOnWriteArrayList<>();

    Twitter(String base) {
        this.base = base;
    }

    static class User {
        long id;
        String screenName;
        String token;
        String secret;
        long createdAt;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> blocking = new LinkedHashSet<>();
    }

    static class Tweet {
        long id;
        long userId;
        String text;
        long createdAt;
        long inReplyTo;
        long retweetOf;
        long quotedId;
        boolean deleted;
        String mediaLink;
        List<Long> media = new ArrayList<>();
        List<Long> mentions = new ArrayList<>();
        final Set<Long> favoritedBy = new LinkedHashSet<>();
    }

    static class Dm {
        long id;
        long senderId;
        long recipientId;
        long createdAt;
        String text;
    }

    static class UserList {
        long id;
        long ownerId;
        long createdAt;
        String name;
        String description;
        String mode;
        final Set<Long> members = new LinkedHashSet<>();
    }

    static class Search {
        long id;
        long userId;
        long createdAt;
        String query;
    }

    static class RequestToken {
        String token;
        String secret;
        String callback;
        String verifier;
        long userId;
    }

    static class Stream {
        final long userId;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Stream(long userId) {
            this.userId = userId;
        }
    }

    /** An API error as twitter4j reads it: HTTP status plus {"errors":[{code, message}]}. */
    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static ObjectNode error(int code, String message) {
        ObjectNode n = StubServer.MAPPER.createObjectNode();
        n.putArray("errors").addObject().put("code", code).put("message", message);
        return n;
    }

    // ---- entry points ----

    boolean handle(StubServer.Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/oauth/")) {
            oauth(r, p.substring(7));
        } else if (p.startsWith("/1.1/")) {
            api(r, p.substring(5));
        } else if (p.startsWith("/upload/1.1/")) {
            api(r, p.substring(12));
        } else if (p.equals("/userstream/1.1/user.json")) {
            stream(r);
        } else if (p.equals("/i/activity/favorited_popup")) {
            favoritedPopup(r);
        } else {
            return false;
        }
        return true;
    }

    synchronized long createUser(String screenName) {
        User u = byName(screenName);
        if (u == null) {
            u = new User();
            u.id = nextId();
            u.screenName = screenName;
            u.token = u.id + "-" + random();
            u.secret = random();
            u.createdAt = now();
            users.put(u.id, u);
        }
        return u.id;
    }

    synchronized String token(long userId, boolean secret) {
        User u = users.get(userId);
        return u == null ? null : secret ? u.secret : u.token;
    }

    void closeStreams() {
        for (Stream s : streams) {
            s.lines.offer(CLOSE);
        }
    }

    /** The public lists, as the app's backend hands them out. */
    synchronized ArrayNode publicLists() {
        ArrayNode a = StubServer.MAPPER.createArrayNode();
        for (UserList l : lists.values()) {
            if ("public".equals(l.mode)) {
                a.add(list(l, null));
            }
        }
        return a;
    }

    /** Statuses of a list's members newer than lastId, newest first, as the app's backend hands them out. */
    synchronized ArrayNode listStatusesAfter(long listId, long lastId) {
        UserList l = lists.get(listId);
        ArrayNode a = StubServer.MAPPER.createArrayNode();
        for (Tweet t : l == null ? Collections.<Tweet>emptyList() : filter(t -> l.members.contains(t.userId) && t.id > lastId)) {
            if (a.size() < 200) {
                a.add(status(t, null));
            }
        }
        return a;
    }

    // ---- OAuth 1.0a ----

    private void oauth(StubServer.Req r, String step) throws IOException {
        Map<String, String> o = r.oauth();
        synchronized (this) {
            if (step.equals("request_token")) {
                RequestToken t = new RequestToken();
                t.token = random();
                t.secret = random();
                t.callback = o.get("oauth_callback");
                requestTokens.put(t.token, t);
                r.text(200, "application/x-www-form-urlencoded", "oauth_token=" + t.token
                        + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
            } else if (step.equals("authorize") || step.equals("authenticate")) {
                RequestToken t = requestTokens.get(r.get("oauth_token"));
                String name = r.get("screen_name");
                if (t == null) {
                    r.text(401, "text/html", "<html><body>Unknown or used request token.</body></html>");
                } else if (name == null || !name.matches("\\w{1,15}")) {
                    r.text(200, "text/html", "<!DOCTYPE html><html><head><title>Authorize app</title>"
                            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                            + "<form method=\"get\" action=\"/oauth/" + step + "\">"
                            + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + t.token + "\">"
                            + "<label>Screen name <input type=\"text\" name=\"screen_name\" id=\"screen_name\"></label>"
                            + "<input type=\"submit\" id=\"allow\" value=\"Authorize app\"></form></body></html>");
                } else {
                    t.userId = createUser(name);
                    t.verifier = random();
                    if (t.callback == null || t.callback.equals("oob")) {
                        r.text(200, "text/html", "<html><body>PIN <code id=\"pin\">" + t.verifier + "</code></body></html>");
                    } else {
                        r.redirect(t.callback + (t.callback.contains("?") ? "&" : "?")
                                + "oauth_token=" + t.token + "&oauth_verifier=" + t.verifier);
                    }
                }
            } else if (step.equals("access_token")) {
                RequestToken t = requestTokens.get(o.get("oauth_token"));
                // Here the consumer key and signature are not checked, only the request token and
                // its verifier, unlike Twitter, which also rejects a request token exchanged under
                // a bad signature.
                if (t == null || t.verifier == null || !t.verifier.equals(o.get("oauth_verifier"))) {
                    r.text(401, "text/plain", "Invalid request token.");
                } else {
                    requestTokens.remove(t.token);
                    User u = users.get(t.userId);
                    r.text(200, "application/x-www-form-urlencoded", "oauth_token=" + u.token + "&oauth_token_secret="
                            + u.secret + "&user_id=" + u.id + "&screen_name=" + u.screenName);
                }
            } else {
                r.json(404, error(34, "Sorry, that page does not exist."));
            }
        }
    }

    // ---- REST API 1.1 ----

    private void api(StubServer.Req r, String path) throws IOException {
        path = path.endsWith(".json") ? path.substring(0, path.length() - 5) : path;
        Matcher m = ID_SUFFIX.matcher(path);
        if (m.matches()) {
            path = m.group(1);
            r.params.put("id", m.group(2));
        }
        synchronized (this) {
            // Here the caller is found from oauth_token alone, and the oauth_signature and
            // timestamp are never checked, unlike Twitter, which rejects a request whose signature
            // does not verify.
            User me = byToken(r.oauth().get("oauth_token"));
            try {
                if (me == null) {
                    throw new ApiError(401, 89, "Invalid or expired token.");
                }
                Object result = call(me, r, path);
                if (result == null) {
                    throw new ApiError(404, 34, "Sorry, that page does not exist.");
                }
                r.json(200, result);
            } catch (ApiError e) {
                r.json(e.status, error(e.code, e.getMessage()));
            }
        }
    }

    private Object call(User me, StubServer.Req r, String path) {
        switch (path) {
            case "account/verify_credentials":
                return user(me, me);
            case "statuses/home_timeline":
                return statuses(page(r, 20, 200, filter(t -> t.userId == me.id || me.following.contains(t.userId))), me);
            case "statuses/mentions_timeline":
                return statuses(page(r, 20, 200, filter(t -> t.retweetOf == 0 && t.userId != me.id && t.mentions.contains(me.id))), me);
            case "statuses/user_timeline": {
                User u = userParam(r, "", me);
                boolean rts = !"false".equals(r.get("include_rts"));
                return statuses(page(r, 20, 200, filter(t -> t.userId == u.id && (rts || t.retweetOf == 0))), me);
            }
            case "statuses/show":
                return status(tweet(r.getLong("id", 0)), me);
            case "statuses/update":
            case "statuses/update_with_media":
                return status(post(me, r), me);
            case "statuses/destroy": {
                Tweet t = tweet(r.getLong("id", 0));
                if (t.userId != me.id) {
                    throw new ApiError(403, 183, "You may not delete another user's status.");
                }
                t.deleted = true;
                for (Tweet rt : retweets(t)) {
                    rt.deleted = true;
                }
                return status(t, me);
            }
            case "statuses/retweet": {
                Tweet o = original(tweet(r.getLong("id", 0)));
                if (retweetBy(me, o) != null) {
                    throw new ApiError(403, 327, "You have already retweeted this Tweet.");
                }
                Tweet rt = newTweet(me, "RT @" + users.get(o.userId).screenName + ": " + o.text);
                rt.retweetOf = o.id;
                rt.media = o.media;
                rt.mediaLink = o.mediaLink;
                deliver(rt);
                return status(rt, me);
            }
            case "statuses/retweeters/ids": {
                List<Long> ids = new ArrayList<>();
                for (Tweet rt : retweets(original(tweet(r.getLong("id", 0))))) {
                    ids.add(rt.userId);
                }
                return cursored("ids", StubServer.MAPPER.valueToTree(ids));
            }
            case "media/upload": {
                ObjectNode n = obj();
                long id = nextId();
                n.put("media_id", id).put("media_id_string", String.valueOf(id));
                n.put("size", r.files.containsKey("media") ? r.files.get("media").length : 0);
                // Here every upload is reported as a PNG of MEDIA_W by MEDIA_H whatever bytes were
                // sent, unlike Twitter, which reports the type and size of the image actually
                // uploaded.
                n.putObject("image").put("image_type", "image/png").put("w", MEDIA_W).put("h", MEDIA_H);
                return n;
            }
            case "favorites/create": {
                Tweet o = original(tweet(r.getLong("id", 0)));
                if (!o.favoritedBy.add(me.id)) {
                    throw new ApiError(403, 139, "You have already favorited this status.");
                }
                event("favorite", me, users.get(o.userId), o, true);
                return status(o, me);
            }
            case "favorites/destroy": {
                Tweet o = original(tweet(r.getLong("id", 0)));
                if (!o.favoritedBy.remove(me.id)) {
                    throw new ApiError(404, 144, "No status found with that ID.");
                }
                return status(o, me);
            }
            case "favorites/list": {
                User u = userParam(r, "", me);
                return statuses(page(r, 20, 200, filter(t -> t.favoritedBy.contains(u.id))), me);
            }
            case "friendships/create": {
                User u = userParam(r, "", null);
                if (u.id != me.id && me.following.add(u.id)) {
                    event("follow", me, u, null, true);
                }
                return user(u, me);
            }
            case "friendships/destroy": {
                User u = userParam(r, "", null);
                me.following.remove(u.id);
                return user(u, me);
            }
            case "friendships/show":
                return relationship(userParam(r, "source_", null), userParam(r, "target_", null));
            case "users/show":
                return user(userParam(r, "", null), me);
            case "users/lookup": {
                ArrayNode a = StubServer.MAPPER.createArrayNode();
                for (String key : new String[]{"user_id", "screen_name"}) {
                    for (String v : r.get(key) == null || r.get(key).isEmpty() ? new String[0] : r.get(key).split(",")) {
                        User u = key.equals("user_id") ? users.get(Long.parseLong(v.trim())) : byName(v.trim());
                        if (u != null) {
                            a.add(user(u, me));
                        }
                    }
                }
                return a;
            }
            case "users/search": {
                String q = String.valueOf(r.get("q")).toLowerCase(Locale.US);
                List<User> found = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.screenName.toLowerCase(Locale.US).contains(q)) {
                        found.add(u);
                    }
                }
                int count = (int) Math.min(20, r.getLong("count", r.getLong("per_page", 20)));
                int from = (int) Math.min(found.size(), (Math.max(1, r.getLong("page", 1)) - 1) * count);
                return users(found.subList(from, Math.min(found.size(), from + count)), me);
            }
            case "blocks/create": {
                User u = userParam(r, "", null);
                me.blocking.add(u.id);
                me.following.remove(u.id);
                u.following.remove(me.id);
                return user(u, me);
            }
            case "followers/list":
            case "friends/list": {
                User u = userParam(r, "", me);
                List<User> found = new ArrayList<>();
                for (User f : users.values()) {
                    if (path.startsWith("followers") ? f.following.contains(u.id) : u.following.contains(f.id)) {
                        found.add(f);
                    }
                }
                int count = (int) Math.min(200, r.getLong("count", 20));
                return cursored("users", users(found.subList(0, Math.min(found.size(), count)), me));
            }
            case "lists/create": {
                UserList l = new UserList();
                l.id = nextId();
                l.ownerId = me.id;
                l.createdAt = now();
                l.name = String.valueOf(r.get("name"));
                l.mode = "private".equals(r.get("mode")) ? "private" : "public";
                l.description = r.get("description") == null ? "" : r.get("description");
                lists.put(l.id, l);
                return list(l, me);
            }
            case "lists/destroy": {
                UserList l = listParam(r);
                if (l.ownerId != me.id) {
                    throw new ApiError(403, 34, "Sorry, that page does not exist.");
                }
                lists.remove(l.id);
                return list(l, me);
            }
            case "lists/list": {
                User u = userParam(r, "", me);
                ArrayNode a = StubServer.MAPPER.createArrayNode();
                for (UserList l : lists.values()) {
                    if (l.ownerId == u.id && (u.id == me.id || "public".equals(l.mode))) {
                        a.add(list(l, me));
                    }
                }
                return a;
            }
            case "lists/members": {
                List<User> members = new ArrayList<>();
                for (long id : listParam(r).members) {
                    members.add(users.get(id));
                }
                return cursored("users", users(members, me));
            }
            case "lists/members/create":
            case "lists/members/destroy": {
                UserList l = listParam(r);
                User u = userParam(r, "", null);
                if (path.endsWith("create")) {
                    l.members.add(u.id);
                } else {
                    l.members.remove(u.id);
                }
                return list(l, me);
            }
            case "lists/statuses": {
                UserList l = listParam(r);
                return statuses(page(r, 20, 200, filter(t -> l.members.contains(t.userId))), me);
            }
            case "saved_searches/create": {
                Search s = new Search();
                s.id = nextId();
                s.userId = me.id;
                s.createdAt = now();
                s.query = String.valueOf(r.get("query"));
                searches.put(s.id, s);
                return search(s);
            }
            case "saved_searches/list": {
                ArrayNode a = StubServer.MAPPER.createArrayNode();
                for (Search s : searches.values()) {
                    if (s.userId == me.id) {
                        a.add(search(s));
                    }
                }
                return a;
            }
            case "saved_searches/destroy": {
                Search s = searches.get(r.getLong("id", 0));
                if (s == null || s.userId != me.id) {
                    throw new ApiError(404, 34, "Sorry, that page does not exist.");
                }
                searches.remove(s.id);
                return search(s);
            }
            case "trends/place":
                // Here the woeid only labels the returned location and never changes the trends,
                // unlike Twitter, whose trends differ by place.
                return trends((int) r.getLong("id", 1));
            case "trends/closest":
                return StubServer.MAPPER.createArrayNode().add(location(1));
            case "search/tweets":
                return searchTweets(r, me);
            case "direct_messages/events/list": {
                ArrayNode events = StubServer.MAPPER.createArrayNode();
                long count = Math.min(50, r.getLong("count", 20));
                for (Dm d : dms.values()) {
                    if ((d.senderId == me.id || d.recipientId == me.id) && events.size() < count) {
                        events.add(dm(d));
                    }
                }
                ObjectNode n = obj();
                n.set("events", events);
                return n;
            }
            case "direct_messages/events/new": {
                JsonNode create = r.json == null ? null : r.json.path("event").path("message_create");
                User to = create == null ? null : users.get(create.path("target").path("recipient_id").asLong());
                if (to == null) {
                    throw new ApiError(404, 108, "Cannot find specified user.");
                }
                Dm d = new Dm();
                d.id = nextId();
                d.senderId = me.id;
                d.recipientId = to.id;
                d.createdAt = Math.max(System.currentTimeMillis(), lastTime + 1);
                lastTime = d.createdAt;
                d.text = create.path("message_data").path("text").asText();
                dms.put(d.id, d);
                ObjectNode line = obj();
                line.set("direct_message", dm(d));
                for (Stream s : streams) {
                    if (s.userId == me.id || s.userId == to.id) {
                        s.lines.offer(line.toString());
                    }
                }
                ObjectNode n = obj();
                n.set("event", dm(d));
                return n;
            }
            default:
                return null;
        }
    }

    private Tweet post(User me, StubServer.Req r) {
        String text = r.get("status") == null ? "" : r.get("status");
        List<Long> media = new ArrayList<>();
        for (String id : r.get("media_ids") == null ? new String[0] : r.get("media_ids").split(",")) {
            media.add(Long.parseLong(id.trim()));
        }
        for (int i = 0; i < r.files.size(); i++) {
            media.add(nextId());
        }
        if (text.isEmpty() && media.isEmpty()) {
            throw new ApiError(403, 170, "Missing required parameter: status.");
        }
        Tweet t = newTweet(me, text);
        Tweet parent = tweets.get(r.getLong("in_reply_to_status_id", 0));
        t.inReplyTo = parent == null || parent.deleted ? 0 : parent.id;
        if (!media.isEmpty()) {
            t.media = media;
            t.mediaLink = base + "/" + me.screenName + "/status/" + t.id + "/photo/1";
            t.text = text.isEmpty() ? t.mediaLink : text + " " + t.mediaLink;
        }
        Matcher q = STATUS_URL.matcher((r.get("attachment_url") == null ? "" : r.get("attachment_url") + " ") + text);
        while (q.find() && t.quotedId == 0) {
            Tweet quoted = tweets.get(Long.parseLong(q.group(1)));
            t.quotedId = quoted == null || quoted.deleted ? 0 : original(quoted).id;
        }
        deliver(t);
        if (t.quotedId != 0 && tweets.get(t.quotedId).userId != me.id) {
            event("quoted_tweet", me, users.get(tweets.get(t.quotedId).userId), t, false);
        }
        return t;
    }

    private Tweet newTweet(User me, String text) {
        Tweet t = new Tweet();
        t.id = nextId();
        t.userId = me.id;
        t.text = text;
        t.createdAt = now();
        t.mentions = mentionIds(text);
        tweets.put(t.id, t);
        return t;
    }

    private ObjectNode searchTweets(StubServer.Req r, User me) {
        String q = String.valueOf(r.get("q"));
        List<Predicate<Tweet>> terms = new ArrayList<>();
        for (String term : q.trim().split("[\\s+]+")) {
            String lower = term.toLowerCase(Locale.US);
            if (lower.equals("exclude:retweets")) {
                terms.add(t -> t.retweetOf == 0);
            } else if (lower.startsWith("from:")) {
                terms.add(t -> users.get(t.userId).screenName.equalsIgnoreCase(lower.substring(5)));
            } else if (lower.startsWith("#") || lower.startsWith("@")) {
                Pattern word = Pattern.compile("(?<!\\w)" + Pattern.quote(lower) + "(?!\\w)", Pattern.CASE_INSENSITIVE);
                terms.add(t -> word.matcher(t.text).find());
            } else if (!lower.isEmpty()) {
                terms.add(t -> t.text.toLowerCase(Locale.US).contains(lower));
            }
        }
        List<Tweet> found = page(r, 15, 100, filter(t -> terms.stream().allMatch(p -> p.test(t))));
        ObjectNode n = obj();
        n.set("statuses", statuses(found, me));
        ObjectNode meta = n.putObject("search_metadata");
        long maxId = found.isEmpty() ? 0 : found.get(0).id;
        // completed_in is a fixed 0.001 here, unlike Twitter, which reports the time the search
        // took.
        meta.put("completed_in", 0.001).put("max_id", maxId).put("max_id_str", String.valueOf(maxId));
        meta.put("query", q).put("count", found.size()).put("since_id", r.getLong("since_id", 0));
        meta.put("refresh_url", "?since_id=" + maxId + "&q=" + q);
        return n;
    }

    private ArrayNode trends(int woeid) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        // Trends here are just the ten most frequent hashtags over all live non-retweet statuses
        // ever stored, with no time window, unlike Twitter, which ranks recent activity.
        for (Tweet t : filter(t -> t.retweetOf == 0)) {
            Matcher m = HASHTAG.matcher(t.text);
            while (m.find()) {
                String key = m.group(1).toLowerCase(Locale.US);
                names.putIfAbsent(key, "#" + m.group(1));
                counts.merge(key, 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        ObjectNode place = obj();
        ArrayNode list = place.putArray("trends");
        for (String key : keys.subList(0, Math.min(10, keys.size()))) {
            ObjectNode trend = list.addObject();
            trend.put("name", names.get(key)).put("query", "%23" + key).put("url", base + "/search?q=%23" + key);
            trend.put("tweet_volume", counts.get(key));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        place.put("as_of", iso.format(new Date())).put("created_at", iso.format(new Date()));
        place.putArray("locations").add(location(woeid));
        return StubServer.MAPPER.createArrayNode().add(place);
    }

    private ObjectNode location(int woeid) {
        ObjectNode n = obj();
        // Any woeid other than 1 gets an invented town name and an empty country here, unlike
        // Twitter, which returns the real place or an error for an unknown woeid.
        n.put("name", woeid == 1 ? "Worldwide" : "Place " + woeid).put("woeid", woeid).put("country", "");
        n.putObject("placeType").put("code", woeid == 1 ? 19 : 7).put("name", woeid == 1 ? "Supername" : "Town");
        n.put("url", base + "/trends/" + woeid).put("parentid", 0);
        return n;
    }

    // ---- user stream ----

    private void stream(StubServer.Req r) throws IOException {
        Stream s;
        ObjectNode friends = obj();
        synchronized (this) {
            User me = byToken(r.oauth().get("oauth_token"));
            if (me == null) {
                r.json(401, error(89, "Invalid or expired token."));
                return;
            }
            s = new Stream(me.id);
            friends.set("friends", StubServer.MAPPER.valueToTree(me.following));
            streams.add(s);
        }
        try {
            r.ex.getResponseHeaders().set("Content-Type", "application/json");
            r.ex.sendResponseHeaders(200, 0);
            OutputStream out = r.ex.getResponseBody();
            for (String line = friends.toString(); line != CLOSE; line = s.lines.poll(15, TimeUnit.SECONDS)) {
                // an empty line is the keep-alive twitter4j skips
                out.write(((line == null ? "" : line) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            // client gone or server stopping
        } finally {
            streams.remove(s);
        }
    }

    /** Sends a new status to the streams of its author, his followers and the users it mentions. */
    private void deliver(Tweet t) {
        for (Stream s : streams) {
            User u = users.get(s.userId);
            if (t.userId == u.id || u.following.contains(t.userId) || t.mentions.contains(u.id)) {
                s.lines.offer(status(t, u).toString());
            }
        }
    }

    private void event(String name, User source, User target, Tweet object, boolean toSource) {
        ObjectNode e = obj();
        e.put("event", name).put("created_at", date(now()));
        e.set("source", user(source, null));
        e.set("target", user(target, null));
        if (object != null) {
            e.set("target_object", status(object, null));
        }
        for (Stream s : streams) {
            if (s.userId == target.id || (toSource && s.userId == source.id)) {
                s.lines.offer(e.toString());
            }
        }
    }

    // ---- favorited_popup web page ----

    private synchronized void favoritedPopup(StubServer.Req r) throws IOException {
        StringBuilder html = new StringBuilder("<ol class=\"activity-popup-users\">");
        Tweet t = tweets.get(r.getLong("id", 0));
        for (long id : t == null ? Collections.<Long>emptySet() : original(t).favoritedBy) {
            User u = users.get(id);
            html.append("<li class=\"account\" data-screen-name=\"").append(u.screenName).append("\"><img class=\"avatar\" src=\"")
                    .append(avatar(u)).append("\" data-user-id=\"").append(u.id).append("\" alt=\"\"></li>");
        }
        ObjectNode n = obj();
        n.put("htmlUsers", html.append("</ol>").toString());
        r.json(200, n);
    }

    // ---- lookups ----

    private long nextId() {
        return ++lastId;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private User byName(String screenName) {
        for (User u : users.values()) {
            if (u.screenName.equalsIgnoreCase(screenName)) {
                return u;
            }
        }
        return null;
    }

    private User byToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private User userParam(StubServer.Req r, String prefix, User fallback) {
        String id = r.get(prefix + "user_id") != null ? r.get(prefix + "user_id") : r.get(prefix + "id");
        String name = r.get(prefix + "screen_name");
        User u = id != null ? users.get(Long.parseLong(id)) : name != null ? byName(name) : fallback;
        if (u == null) {
            throw new ApiError(404, 50, "User not found.");
        }
        return u;
    }

    private UserList listParam(StubServer.Req r) {
        UserList l = lists.get(r.getLong("list_id", 0));
        if (l == null) {
            throw new ApiError(404, 34, "Sorry, that page does not exist.");
        }
        return l;
    }

    private Tweet tweet(long id) {
        Tweet t = tweets.get(id);
        if (t == null || t.deleted) {
            throw new ApiError(404, 144, "No status found with that ID.");
        }
        return t;
    }

    private Tweet original(Tweet t) {
        return t.retweetOf != 0 ? tweets.get(t.retweetOf) : t;
    }

    private List<Tweet> retweets(Tweet o) {
        return filter(t -> t.retweetOf == o.id);
    }

    private Tweet retweetBy(User u, Tweet o) {
        for (Tweet t : retweets(o)) {
            if (t.userId == u.id) {
                return t;
            }
        }
        return null;
    }

    /** Live tweets matching, newest first. */
    private List<Tweet> filter(Predicate<Tweet> p) {
        List<Tweet> out = new ArrayList<>();
        for (Tweet t : tweets.values()) {
            if (!t.deleted && p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** since_id (exclusive), max_id (inclusive), count and page over a newest-first list. */
    private static List<Tweet> page(StubServer.Req r, int defaultCount, int maxCount, List<Tweet> all) {
        long since = r.getLong("since_id", 0);
        long max = r.getLong("max_id", 0);
        int count = (int) Math.min(maxCount, r.getLong("count", defaultCount));
        List<Tweet> out = new ArrayList<>();
        for (Tweet t : all) {
            if (t.id > since && (max <= 0 || t.id <= max)) {
                out.add(t);
            }
        }
        int from = (int) Math.min(out.size(), (Math.max(1, r.getLong("page", 1)) - 1) * count);
        return out.subList(from, Math.min(out.size(), from + count));
    }

    private List<Long> mentionIds(String text) {
        List<Long> ids = new ArrayList<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            User u = byName(m.group(1));
            if (u != null && !ids.contains(u.id)) {
                ids.add(u.id);
            }
        }
        return ids;
    }

    // ---- JSON as twitter4j 4.0.7 parses it ----

    private static ObjectNode obj() {
        return StubServer.MAPPER.createObjectNode();
    }

    private static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static ObjectNode cursored(String field, JsonNode items) {
        ObjectNode n = obj();
        n.set(field, items);
        // Cursors are always 0 here, so a client never asks for a second page, and followers/list,
        // friends/list and lists/members just cut at count, unlike Twitter, which returns a
        // next_cursor while more results remain.
        n.put("next_cursor", 0).put("next_cursor_str", "0").put("previous_cursor", 0).put("previous_cursor_str", "0");
        return n;
    }

    private String avatar(User u) {
        return base + "/profile_images/" + u.id + "/avatar_normal.png";
    }

    private ObjectNode user(User u, User viewer) {
        int followers = 0;
        int listed = 0;
        int favourites = 0;
        int statuses = 0;
        for (User f : users.values()) {
            followers += f.following.contains(u.id) ? 1 : 0;
        }
        for (UserList l : lists.values()) {
            listed += l.members.contains(u.id) ? 1 : 0;
        }
        for (Tweet t : filter(t -> true)) {
            favourites += t.favoritedBy.contains(u.id) ? 1 : 0;
            statuses += t.userId == u.id ? 1 : 0;
        }
        ObjectNode n = obj();
        // The display name is always the screen name, and the location, description and url are
        // always empty here, unlike Twitter, which returns the profile the user set.
        n.put("id", u.id).put("id_str", String.valueOf(u.id)).put("name", u.screenName).put("screen_name", u.screenName);
        n.put("location", "").put("description", "").putNull("url");
        // protected and verified are always false here, so a protected account never hides its
        // statuses.
        n.put("protected", false).put("verified", false);
        n.put("followers_count", followers).put("friends_count", u.following.size()).put("listed_count", listed);
        n.put("favourites_count", favourites).put("statuses_count", statuses);
        n.put("created_at", date(u.createdAt)).put("lang", "en");
        n.put("profile_image_url", avatar(u)).put("profile_image_url_https", avatar(u));
        n.put("profile_banner_url", base + "/profile_banners/" + u.id);
        n.put("default_profile", true).put("default_profile_image", false);
        n.put("following", viewer != null && viewer.following.contains(u.id)).put("follow_request_sent", false);
        return n;
    }

    private ArrayNode users(List<User> list, User viewer) {
        ArrayNode a = StubServer.MAPPER.createArrayNode();
        for (User u : list) {
            a.add(user(u, viewer));
        }
        return a;
    }

    private ObjectNode status(Tweet t, User viewer) {
        Tweet o = original(t);
        String text = escape(t.text);
        ObjectNode n = obj();
        n.put("created_at", date(t.createdAt)).put("id", t.id).put("id_str", String.valueOf(t.id));
        // "text" only, also for tweet_mode=extended: twitter4j reads it alike, and with "full_text" too
        // it would shift the entity indices twice; the stream needs "text" to see a status
        n.put("text", text).put("truncated", false).put("lang", "en");
        // source always names this server and lang is always "en" here, unlike Twitter, which
        // names the posting app and detects each status's language.
        n.put("source", "<a href=\"" + base + "\" rel=\"nofollow\">Stand-in</a>");
        n.set("entities", entities(text, t.mentions, t.mediaLink, t.media));
        if (!t.media.isEmpty()) {
            n.putObject("extended_entities").set("media", n.get("entities").get("media"));
        }
        Tweet parent = tweets.get(t.inReplyTo);
        if (parent != null) {
            n.put("in_reply_to_status_id", parent.id).put("in_reply_to_status_id_str", String.valueOf(parent.id));
            n.put("in_reply_to_user_id", parent.userId).put("in_reply_to_user_id_str", String.valueOf(parent.userId));
            n.put("in_reply_to_screen_name", users.get(parent.userId).screenName);
        } else {
            n.putNull("in_reply_to_status_id").putNull("in_reply_to_user_id").putNull("in_reply_to_screen_name");
        }
        n.set("user", user(users.get(t.userId), viewer));
        if (t.retweetOf != 0) {
            n.set("retweeted_status", status(o, viewer));
        }
        Tweet quoted = tweets.get(t.quotedId);
        n.put("is_quote_status", quoted != null);
        if (quoted != null && !quoted.deleted) {
            n.put("quoted_status_id", quoted.id).put("quoted_status_id_str", String.valueOf(quoted.id));
            n.set("quoted_status", status(quoted, viewer));
        }
        Tweet myRetweet = viewer == null ? null : retweetBy(viewer, o);
        n.put("retweet_count", retweets(o).size()).put("favorite_count", o.favoritedBy.size());
        n.put("favorited", viewer != null && o.favoritedBy.contains(viewer.id)).put("retweeted", myRetweet != null);
        if (myRetweet != null) {
            n.putObject("current_user_retweet").put("id", myRetweet.id).put("id_str", String.valueOf(myRetweet.id));
        }
        // possibly_sensitive is always false here, whatever media is attached.
        n.put("possibly_sensitive", false);
        return n;
    }

    private ArrayNode statuses(List<Tweet> list, User viewer) {
        ArrayNode a = StubServer.MAPPER.createArrayNode();
        for (Tweet t : list) {
            a.add(status(t, viewer));
        }
        return a;
    }

    /** Entities of an escaped text; indices count chars of that text, as twitter4j slides them. */
    private ObjectNode entities(String text, List<Long> mentions, String mediaLink, List<Long> media) {
        ObjectNode e = obj();
        ArrayNode tags = e.putArray("hashtags");
        e.putArray("symbols");
        ArrayNode names = e.putArray("user_mentions");
        ArrayNode urls = e.putArray("urls");
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            tags.addObject().put("text", m.group(1)).putArray("indices").add(m.start()).add(m.end());
        }
        m = MENTION.matcher(text);
        while (m.find()) {
            User u = byName(m.group(1));
            if (u != null && mentions.contains(u.id)) {
                ObjectNode n = names.addObject().put("screen_name", u.screenName).put("name", u.screenName);
                n.put("id", u.id).put("id_str", String.valueOf(u.id)).putArray("indices").add(m.start()).add(m.end());
            }
        }
        m = URL.matcher(text);
        while (m.find()) {
            String url = m.group().replace("&amp;", "&");
            if (!url.equals(mediaLink)) {
                ObjectNode n = urls.addObject().put("url", url).put("expanded_url", url);
                n.put("display_url", url.replaceFirst("^https?://", "")).putArray("indices").add(m.start()).add(m.end());
            }
        }
        if (!media.isEmpty()) {
            ArrayNode items = e.putArray("media");
            int at = text.indexOf(mediaLink);
            for (long id : media) {
                ObjectNode n = items.addObject().put("id", id).put("id_str", String.valueOf(id)).put("type", "photo");
                n.putArray("indices").add(at).add(at + mediaLink.length());
                n.put("media_url", base + "/media/" + id + ".png").put("media_url_https", base + "/media/" + id + ".png");
                n.put("url", mediaLink).put("expanded_url", mediaLink).put("display_url", mediaLink.replaceFirst("^https?://", ""));
                ObjectNode sizes = n.putObject("sizes");
                for (String size : new String[]{"thumb", "small", "medium", "large"}) {
                    sizes.putObject(size).put("w", MEDIA_W).put("h", MEDIA_H).put("resize", "fit");
                }
            }
        }
        return e;
    }

    private ObjectNode list(UserList l, User viewer) {
        User owner = users.get(l.ownerId);
        String slug = l.name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]+", "-");
        ObjectNode n = obj();
        n.put("id", l.id).put("id_str", String.valueOf(l.id)).put("name", l.name).put("slug", slug);
        n.put("full_name", "@" + owner.screenName + "/" + slug).put("uri", "/" + owner.screenName + "/lists/" + slug);
        // following is always false and subscriber_count always 0 here, and no subscribe call
        // exists, unlike Twitter, which tracks list subscribers.
        n.put("description", l.description).put("mode", l.mode).put("following", false);
        n.put("member_count", l.members.size()).put("subscriber_count", 0).put("created_at", date(l.createdAt));
        n.set("user", user(owner, viewer));
        return n;
    }

    private ObjectNode search(Search s) {
        ObjectNode n = obj();
        n.put("id", s.id).put("id_str", String.valueOf(s.id)).put("name", s.query).put("query", s.query);
        n.putNull("position").put("created_at", date(s.createdAt));
        return n;
    }

    private ObjectNode relationship(User source, User target) {
        ObjectNode n = obj();
        ObjectNode rel = n.putObject("relationship");
        ObjectNode s = rel.putObject("source").put("id", source.id).put("id_str", String.valueOf(source.id));
        s.put("screen_name", source.screenName).put("following", source.following.contains(target.id));
        s.put("followed_by", target.following.contains(source.id)).put("blocking", source.blocking.contains(target.id));
        // muting is always false, can_dm always true and notifications off here, whatever the two
        // users did, unlike Twitter, which reports the real settings.
        s.put("muting", false).put("can_dm", true).put("notifications_enabled", false).put("want_retweets", true);
        ObjectNode t = rel.putObject("target").put("id", target.id).put("id_str", String.valueOf(target.id));
        t.put("screen_name", target.screenName).put("following", target.following.contains(source.id));
        t.put("followed_by", source.following.contains(target.id));
        return n;
    }

    /** A direct message in the events format of direct_messages/events. */
    private ObjectNode dm(Dm d) {
        String text = escape(d.text);
        ObjectNode n = obj();
        n.put("type", "message_create").put("id", String.valueOf(d.id)).put("created_timestamp", String.valueOf(d.createdAt));
        ObjectNode create = n.putObject("message_create");
        create.putObject("target").put("recipient_id", String.valueOf(d.recipientId));
        create.put("sender_id", String.valueOf(d.senderId));
        ObjectNode data = create.putObject("message_data").put("text", text);
        // DM entities here never include media or attachments, because only text is stored.
        data.set("entities", entities(text, mentionIds(d.text), null, Collections.<Long>emptyList()));
        return n;
    }
}
