/*
 * Turns tweet data into display pieces and routes user gestures on tweets. resolveImageUrl maps a
 * shared link to a direct image address, falling back to youtubePattern, and createMedia stores
 * the result as a Realm Media object. createSpannedText builds the tweet text: it finds mentions
 * and hashtags first, then swaps short links for their display form, attaching spans that react to
 * taps and long presses. DefaultTweetClickListener receives TweetView callbacks and turns them
 * into screen launches or into the numbered actions chosen in settings.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jv.materialfalcon.activity.DetailActivity;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.activity.SearchActivity;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.activity.TweetComposerActivity;
import com.jv.materialfalcon.activity.ZoomablePictureActivity;
import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Mention;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.fragment.dialog.HashtagDialog;
import com.jv.materialfalcon.fragment.dialog.LinkDialog;
import com.jv.materialfalcon.fragment.dialog.UserActionsPresenter;
import com.jv.materialfalcon.view.TweetView;

import io.realm.Realm;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetUtils {
    /**
     * Matches case-insensitively; group 1 lazily takes the video id up to the first character
     * outside letters, digits, '-' and '_', or the end, so "...watch?v=abc_12&t=5" yields
     * "abc_12".
     */
    public static final Pattern youtubePattern = Pattern.compile(
            "(?:youtu\\.be\\/|youtube.com\\/(?:watch\\?.*\\bv=|embed\\/|v\\/)|ytimg\\.com\\/vi\\/)(.+?)(?:[^-a-zA-Z0-9_]|$)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns the path itself when it already ends in a known image extension, a rebuilt address
     * for each recognised host prefix, a video thumbnail when only youtubePattern matches, and
     * otherwise null; a null path throws. Prefix and extension checks are case-sensitive.
     */
    public static String resolveImageUrl(String path) {
        String url = null;
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
            return path;
        }
        if (path.startsWith("http://img.ly/")) {
            url = "http://img.ly/show/medium/" + path.replace("http://img.ly/", "");
        } else if (path.startsWith("http://twitgoo.com/")) {
            url = "http://twitgoo.com/show/img/" + path.replace("http://twitgoo.com/", "");
        } else if (path.startsWith("http://twitpic.com/")) {
            String pageId = path.replace("http://twitpic.com/", "");
            url = "http://twitpic.com/show/large/" + pageId;
        } else if (path.startsWith("http://yfrog.com/")) {
            String pageId = path.replace("http://yfrog.com/", "");
            url = "http://yfrog.com/" + pageId + ":medium";
        } else if (path.startsWith("http://instagr.am/p/") || path.startsWith("http://instagram.com/p/")
                || path.startsWith("https://instagr.am/p/") || path.startsWith("https://instagram.com/p/")
                || path.startsWith("https://www.instagr.am/p/") || path.startsWith("https://www.instagram.com/p/")) {
            String link = path;

            // Drops the query so the suffix lands on the bare post path: "…/p/abc/?x=1" becomes
            // "…/p/abc/media/?size=l", which relies on the path ending in '/'.
            if (link.contains("?")) {
                link = link.substring(0, link.indexOf("?"));
            }

            url = link + "media/?size=l";
        } else if (path.startsWith("http://lockerz.com/s") || path.startsWith("http://plixi.com/p")) {
            url = "http://api.plixi.com/api/tpapi.svc/imagefromurl?url=" + path + "&size=medium";
        } else if (path.startsWith("http://moby.to/")) {
            url = path + ":view";
        } else if (path.startsWith("http://flic.kr/p/") || path.startsWith("https://flic.kr/p/")) {
            // Both scheme prefixes are stripped, so either form rebuilds to the same http address.
            url = "http://flic.kr/p/img/" + path.replace("https://flic.kr/p/", "").replace("http://flic.kr/p/", "") + "_n.jpg";
        } else if (path.startsWith("http://d.pr/i/")) {
            url = path + "/medium";
        }

        // The thumbnail fallback runs only when no host prefix matched.
        if (url == null) {
            Matcher matcher = youtubePattern.matcher(path);
            if (matcher.find()) {
                String videoId = matcher.group(1);
                url = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
            }
        }

        return url;
    }

    /**
     * Calls Realm's createObject, so a write transaction must already be open on this realm. The
     * original link is kept as the display URL and the resolved one fills both media URL fields;
     * when nothing resolves, no object is created and null is returned.
     */
    public static Media createMedia(Realm realm, String displayUrl) {
        String mediaUrl = TweetUtils.resolveImageUrl(displayUrl);

        if (mediaUrl != null) {
            Media media = realm.createObject(Media.class);
            media.setDisplayUrl(displayUrl);
            media.setMediaUrl(mediaUrl);
            media.setUrl(mediaUrl);
            return media;
        }

        return null;
    }

    /**
     * Only the first occurrence of url is handled; if it is absent, the text is left unchanged.
     */
    private static void applyUrlSpan(SpannableStringBuilder str, String url, String displayUrl, String expandedUrl) {
        int start = str.toString().indexOf(url);

        if (start >= 0) {
            // Replacing changes the text length, e.g. a 23-character short link shown as a
            // 15-character display URL moves every later character back by 8. The span covers the
            // display text but opens the expanded URL.
            str.replace(start, start + url.length(), displayUrl);

            StyledURLSpan urlSpan = new StyledURLSpan(expandedUrl);
            str.setSpan(urlSpan, start, start + displayUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static boolean hasLinks(Tweet tweet) {
        return tweet.getLinks() != null && !tweet.getLinks().isEmpty();
    }

    /**
     * Returns the id from the first pattern match, or null when nothing matches.
     */
    public static String extractYoutubeId(String mediaUrl) {
        Matcher matcher = youtubePattern.matcher(mediaUrl);
        String vid = null;

        if (matcher.find()) {
            vid = matcher.group(1);
        }

        return vid;
    }

    public static void applyHashtagSpans(SpannableStringBuilder str, List<Hashtag> hashtags) {
        if (hashtags != null && hashtags.size() > 0) {
            // Hashtags are case-insensitive so we need to convert the entire string to lowercase
            String lowerStr = str.toString().toLowerCase();
            for (Hashtag hashtag : hashtags) {
                String search = "#" + hashtag.getText().toLowerCase();
                // Only the first occurrence gets a span, and lowerStr is taken once, so every
                // search runs on the text as it stood on entry.
                int start = lowerStr.indexOf(search);

                // Keeps the span inside the builder in case lowercasing changed the string length.
                if (start >= 0 && start + search.length() <= str.length()) {
                    // The span keeps the lowercased text including '#', and that text is what gets
                    // searched or shown in the dialog.
                    StyledHashtagSpan hashtagSpan = new StyledHashtagSpan(search);
                    str.setSpan(hashtagSpan, start, start + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static void applyMentionSpans(SpannableStringBuilder str, List<Mention> mentions) {
        if (mentions != null && mentions.size() > 0) {
            // Screen names are case-insensitive so we need to convert the entire string to lowercase
            String lowerStr = str.toString().toLowerCase();
            for (Mention mention : mentions) {
                String search = "@" + mention.getScreenName().toLowerCase();
                int start = lowerStr.indexOf(search);

                if (start >= 0 && start + search.length() <= str.length()) {
                    // Unlike hashtags, the span keeps the screen name in its original case and
                    // without the '@'.
                    StyledMentionSpan mentionSpan = new StyledMentionSpan(mention.getScreenName());
                    str.setSpan(mentionSpan, start, start + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static void applyLinkSpans(SpannableStringBuilder str, List<Link> links) {
        if (links != null && links.size() > 0) {
            // Links are applied in list order, each searching the text as already changed by
            // earlier replacements.
            for (Link link : links) {
                applyUrlSpan(str, link.getUrl(), link.getDisplayUrl(), link.getExpandedUrl());
            }
        }
    }

    public static boolean hasMedias(Tweet tweet) {
        return tweet.getMedias() != null && !tweet.getMedias().isEmpty();
    }

    public static SpannableStringBuilder createSpannedText(Tweet tweet) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(tweet.getText());

        // Mentions and hashtags are located before any link replacement, so their searches see the
        // unchanged text; the link pass runs last and rewrites it.
        applyMentionSpans(spannable, tweet.getMentions());
        applyHashtagSpans(spannable, tweet.getHashtags());
        applyLinkSpans(spannable, tweet.getLinks());

        return spannable;
    }

    /**
     * Adds a long-press callback next to ClickableSpan's tap callback.
     */
    public static abstract class LongClickableSpan extends ClickableSpan {
        public abstract void onLongClick(View view);
    }

    public static class StyledURLSpan extends LongClickableSpan {
        private final String url;

        public StyledURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onLongClick(View widget) {
            LinkDialog.show(widget.getContext(), url);
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            // The widget's context must be an Activity, or this cast throws; the same holds for
            // the other span types.
            CustomChromeTabsHelper.openUrl((Activity) context, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the colours set by the base span and removes only the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public static class StyledHashtagSpan extends LongClickableSpan {
        private final String hashtag;

        public StyledHashtagSpan(String hashtag) {
            this.hashtag = hashtag;
        }

        @Override
        public void onLongClick(View widget) {
            HashtagDialog.show(widget.getContext(), hashtag);
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();

            SearchActivity.start((Activity) context, hashtag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public static class StyledMentionSpan extends LongClickableSpan {
        private final String screenName;

        public StyledMentionSpan(String screenName) {
            this.screenName = screenName;
        }

        @Override
        public void onLongClick(View widget) {
            HashtagDialog.show(widget.getContext(), screenName);
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();

            ProfileActivity.start((Activity) context, screenName, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Binds TweetView callbacks to one account; the presenter is built once with the same
     * activity, realm and account.
     */
    public static class DefaultTweetClickListener implements TweetView.MediaClickListener {
        private final Activity activity;
        private final Realm realm;
        private final long accountId;
        private final UserActionsPresenter userActionsPresenter;

        public DefaultTweetClickListener(Activity activity, Realm realm, long accountId) {
            this.realm = realm;
            this.activity = activity;
            this.accountId = accountId;
            this.userActionsPresenter = new UserActionsPresenter(activity, realm, accountId);
        }

        /**
         * Codes 0 to 8 each map to exactly one call; any other code does nothing.
         */
        private void handleAction(int action, TweetView view, Tweet tweet) {
            switch (action) {
                case 0:
                    DetailActivity.start((Activity) view.getContext(), tweet.getId(), accountId, view);
                    break;
                case 1:
                    view.toggleFavorite(realm, accountId);
                    break;
                case 2:
                    TweetComposerActivity.start(activity, tweet.getId(), null, accountId);
                    break;
                case 3:
                    TweetToolbarUtils.shareToComposer(activity, tweet, accountId);
                    break;
                case 4:
                    // The outcome is reported back to the view only when a view is given.
                    boolean success = DropdownUtils.performAction(activity, realm, accountId, tweet, null, null);
                    if (view != null) {
                        view.setActionResult(success);
                    }
                    break;
                case 5:
                    TweetToolbarUtils.shareTweet(activity, tweet);
                    break;
                case 6:
                    TweetToolbarUtils.copyTweet(activity, tweet);
                    break;
                case 7:
                    TweetToolbarUtils.translateTweet(activity, tweet);
                    break;
                case 8:
                    TweetToolbarUtils.shareTweetUrl(activity, tweet);
                    break;
            }
        }

        @Override
        public void onAuthorClick(TweetView view, Tweet tweet) {
            ProfileActivity.start(activity, tweet.getAuthor().getScreenName(), view.getProfilePic());
        }

        @Override
        public void onMediaClick(TweetView view, Tweet tweet, int mediaIndex) {
            // Only the first media entry is checked: an empty list or a null first entry opens the
            // detail screen, otherwise the zoom screen opens at mediaIndex.
            if (tweet.getMedias().isEmpty() || tweet.getMedias().get(0) == null) {
                DetailActivity.start(activity, tweet.getId(), accountId, view);
            } else {
                ZoomablePictureActivity.start(activity, tweet.getId(), view, mediaIndex);
            }
        }

        @Override
        public void onTweetClick(TweetView view, Tweet tweet) {
            // A plain tap runs the same setting-chosen action as a long press.
            onTweetLongClick(view, tweet);
        }

        @Override
        public void onTweetLongClick(TweetView view, Tweet tweet) {
            int action = SettingsActivity.getLongClickAction(view.getContext());
            handleAction(action, view, tweet);
        }

        @Override
        public void onUserActionsClick(TweetView view, Tweet tweet) {
            userActionsPresenter.show(view, tweet);
        }

        @Override
        public void onQuoteClick(TweetView view, Tweet tweet) {
            onShareClick(view, tweet);
        }

        @Override
        public void onFavoriteClick(TweetView view, Tweet tweet) {
            // When the view has favouriting enabled, it toggles directly; otherwise the action
            // chosen in settings runs.
            if (view.isFavoriteEnabled()) {
                view.toggleFavorite(realm, accountId);
            } else {
                int action = SettingsActivity.getFavoriteAction(view.getContext());
                handleAction(action, view, tweet);
            }
        }

        @Override
        public void onShareClick(TweetView view, Tweet tweet) {
            int action = SettingsActivity.getShareAction(view.getContext());
            handleAction(action, view, tweet);
        }
    }
}
