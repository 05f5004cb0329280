/*
 * Checks the TweetUtils helpers that map page URLs to image URLs and extract YouTube ids, and
 * createSpannedText, which turns a stored Tweet into styled, clickable text. The span test builds
 * a Tweet in the realm with one mention, one hashtag and one link entity. It then checks that the
 * t.co URL is replaced by its display text and that each entity gets exactly one span. Clicking
 * the mention and link spans must start the profile screen and a browser view from the widget's
 * activity.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Mention;
import com.jv.materialfalcon.data.model.Tweet;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Image url resolving, YouTube ids, and the spans of a tweet's text. */
public class TweetUtilsTest extends AppTestCase {

    @Test
    public void pageUrlsResolveToImageUrls() {
        // Each pair is an input URL and the expected image URL, where null means the page is not
        // recognised as an image. The upper-case ".JPG" case shows that the direct image match is
        // case-sensitive.
        String[][] cases = {
                {"http://host/a.jpg", "http://host/a.jpg"},
                {"http://img.ly/abc", "http://img.ly/show/medium/abc"},
                {"http://twitpic.com/abc", "http://twitpic.com/show/large/abc"},
                {"http://yfrog.com/abc", "http://yfrog.com/abc:medium"},
                {"https://www.instagram.com/p/XyZ/?taken-by=a", "https://www.instagram.com/p/XyZ/media/?size=l"},
                {"https://flic.kr/p/abc", "http://flic.kr/p/img/abc_n.jpg"},
                {"https://www.youtube.com/watch?feature=x&v=dQw4w9WgXcQ&t=3", "http://img.youtube.com/vi/dQw4w9WgXcQ/0.jpg"},
                {"https://youtu.be/a-b_c1", "http://img.youtube.com/vi/a-b_c1/0.jpg"},
                {"http://host/page.JPG", null},
                {"https://example.com/watch", null}};
        for (String[] c : cases) {
            // The input URL is used as the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], TweetUtils.resolveImageUrl(c[0]));
        }

        // Ids are also taken from embed, /v/ and thumbnail paths, with any query part dropped.
        assertEquals("XYZ", TweetUtils.extractYoutubeId("https://www.youtube.com/embed/XYZ?autoplay=1"));
        assertEquals("abc", TweetUtils.extractYoutubeId("http://youtube.com/v/abc"));
        assertEquals("q1", TweetUtils.extractYoutubeId("https://i.ytimg.com/vi/q1/default.jpg"));
        assertNull(TweetUtils.extractYoutubeId("https://vimeo.com/123"));
    }

    private Tweet tweet(String text) {
        // Realm objects can only be created and changed inside a transaction.
        realm.beginTransaction();
        Tweet tweet = realm.createObject(Tweet.class);
        tweet.setId(1);
        tweet.setText(text);
        Mention mention = realm.createObject(Mention.class);
        mention.setScreenName("bob");
        tweet.getMentions().add(mention);
        Hashtag hashtag = realm.createObject(Hashtag.class);
        hashtag.setText("Tag");
        tweet.getHashtags().add(hashtag);
        Link link = realm.createObject(Link.class);
        // The t.co URL is the text found in the tweet; the span shows the display URL in its place
        // and opens the expanded URL.
        link.setUrl("https://t.co/x1");
        link.setDisplayUrl("example.com/a-long-page");
        link.setExpandedUrl("https://example.com/a-long-page");
        tweet.getLinks().add(link);
        realm.commitTransaction();
        return tweet;
    }

    private static String covered(SpannableStringBuilder text, Object span) {
        // Returns the exact stretch of text that the span covers.
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void spansCoverMentionsHashtagsAndLinksAndOpenTheirTargets() {
        // The activity is set up so its shadow records startActivity calls; the TextView handed to
        // onClick belongs to this activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView widget = new TextView(activity);
        // The text writes the mention and hashtag in different case from the entities "bob" and
        // "Tag", and it writes the hashtag twice.
        SpannableStringBuilder text = TweetUtils.createSpannedText(tweet("https://t.co/x1 by @BOB #TAG and #tag"));

        // Replacing the 15 character t.co URL with the longer display URL shifts every later
        // offset, yet the spans must still land on "@BOB" and "#TAG".
        assertEquals("example.com/a-long-page by @BOB #TAG and #tag", text.toString());
        TweetUtils.StyledURLSpan[] links = text.getSpans(0, text.length(), TweetUtils.StyledURLSpan.class);
        TweetUtils.StyledMentionSpan[] mentions = text.getSpans(0, text.length(), TweetUtils.StyledMentionSpan.class);
        TweetUtils.StyledHashtagSpan[] hashtags = text.getSpans(0, text.length(), TweetUtils.StyledHashtagSpan.class);
        assertEquals(1, links.length);
        assertEquals(1, mentions.length);
        // Although the text holds "#TAG" and "#tag", only one hashtag span is made, and it sits on
        // the first match, found regardless of case.
        assertEquals(1, hashtags.length);
        assertEquals("example.com/a-long-page", covered(text, links[0]));
        assertEquals("@BOB", covered(text, mentions[0]));
        assertEquals("#TAG", covered(text, hashtags[0]));

        mentions[0].onClick(widget);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra carries the entity's screen name "bob", not the text "BOB" as it appears in
        // the tweet.
        assertEquals("bob", profile.getStringExtra("screen_name"));

        links[0].onClick(widget);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link opens the expanded URL, not the t.co address or the shortened display text.
        assertEquals("https://example.com/a-long-page", page.getDataString());
    }

}
