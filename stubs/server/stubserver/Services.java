// Stands in for the app's own backend (free lists and their statuses, taken from the Twitter
// stand-in; purchase check, which always refuses), the TweetMarker last-read service and the AMP url
// service, as the Retrofit interfaces in com.jv.materialfalcon.api call them.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Services {

    private final Twitter twitter;
    private final Map<String, ObjectNode> markers = new HashMap<>();

    Services(Twitter twitter) {
        this.twitter = twitter;
    }

    boolean handle(StubServer.Req r) throws IOException {
        switch (r.path) {
            case "/backend/twitter_lists":
                r.json(200, twitter.publicLists());
                return true;
            case "/backend/twitter_status":
                r.json(200, twitter.listStatusesAfter(r.getLong("list_id", 0), r.getLong("last_id", 0)));
                return true;
            case "/backend/verify":
                r.json(403, StubServer.MAPPER.createObjectNode().put("error", "Purchase not verified"));
                return true;
            case "/tweetmarker/v2/lastread":
                lastRead(r);
                return true;
            case "/amp/v1/ampUrls:batchGet":
                amp(r);
                return true;
            default:
                return false;
        }
    }

    /** POST stores each collection's marker of the body for the username; GET returns them. */
    private synchronized void lastRead(StubServer.Req r) throws IOException {
        String user = r.get("username");
        ObjectNode out = StubServer.MAPPER.createObjectNode();
        if (r.method.equals("POST") && r.json != null) {
            for (Iterator<Map.Entry<String, JsonNode>> it = r.json.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                ObjectNode marker = e.getValue().deepCopy();
                ObjectNode old = markers.get(user + "/" + e.getKey());
                marker.put("version", old == null ? 1 : old.path("version").asInt() + 1).put("username", user);
                markers.put(user + "/" + e.getKey(), marker);
                out.set(e.getKey(), marker);
            }
        } else if (r.get("collection") != null) {
            for (String collection : r.get("collection").split(",")) {
                if (markers.containsKey(user + "/" + collection)) {
                    out.set(collection, markers.get(user + "/" + collection));
                }
            }
        }
        r.json(200, out);
    }

    /** Each requested url gets an AMP url made from it: "/amp" added to its path. */
    private void amp(StubServer.Req r) throws IOException {
        ObjectNode out = StubServer.MAPPER.createObjectNode();
        ArrayNode urls = out.putArray("ampUrls");
        for (JsonNode url : r.json == null ? StubServer.MAPPER.createArrayNode() : r.json.path("urls")) {
            urls.addObject().put("url", url.asText().replaceFirst("/?(\\?|#|$)", "/amp$1"));
        }
        r.json(200, out);
    }
}
