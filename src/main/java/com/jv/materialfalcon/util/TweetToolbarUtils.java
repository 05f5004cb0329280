/*
 * Backs the actions of a tweet's toolbar: sharing a tweet as text, as a link or as a prefilled
 * composer draft, copying it to the clipboard, and translating it. Text-based actions flatten the
 * tweet through TweetUtils.createSpannedText, while the composer formats use the raw tweet text.
 * Sharing goes through the system chooser with a plain-text send intent. Translation targets the
 * Google Translate app directly and falls back to its web page.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.activity.TweetComposerActivity;
import com.jv.materialfalcon.data.model.Tweet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TweetToolbarUtils {

    private static final String tag = "TweetToolbarUtils";

    /**
     * Get tweet url
     */
    public static String getTweetUrl(Tweet t) {
        // Status link built from the author's screen name followed by "/status/" and the tweet id.
        return "https://twitter.com/" + t.getAuthor().getScreenName() +
                "/status/" + t.getId();
    }

    /**
     * Share tweet via chooser
     */
    public static void shareTweet(Activity a, Tweet tweet) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String link = "https://twitter.com/" + tweet.getAuthor().getScreenName() +
                "/status/" + tweet.getId();
        // The body is a "Tweet from @name:" header with the status link, a blank line, and then
        // the tweet's displayed text.
        String shareBody = "Tweet from @" + tweet.getAuthor().getScreenName() + ": " + link +
                "\n\n" + TweetUtils.createSpannedText(tweet).toString();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        a.startActivity(Intent.createChooser(sharingIntent, a.getString(R.string.share)));
    }

    /**
     * Open tweet composer
     */
    public static void shareToComposer(Activity a, Tweet tweet, long accountId) {
        String content = "";
        // Share mode picks the draft: 0 gives the link with a leading space, 1 a quoted "@name:
        // text", 2 the text with "via @name", and 3 an "RT @name" prefix; any other value opens an
        // empty composer.
        switch (SettingsActivity.getShareMode(a)) {
            case 0:
                content = " " + "https://twitter.com/" + tweet.getAuthor().getScreenName() +
                        "/status/" + tweet.getId();
                break;
            case 1:
                content = "\"@" + tweet.getAuthor().getScreenName()
                        + ": " + tweet.getText() + "\"";
                break;
            case 2:
                content = tweet.getText() + " via @" + tweet.getAuthor().getScreenName();
                break;
            case 3:
                content = "RT @" + tweet.getAuthor().getScreenName() + " " + tweet.getText();
                break;
            default:
                break;
        }
        TweetComposerActivity.startComposer(a, 0L, content, accountId);
    }

    /**
     * Open tweet chooser with text
     */
    public static void shareText(Activity a, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        a.startActivity(Intent.createChooser(sharingIntent, a.getString(R.string.share)));
    }

    /**
     * Copy tweet text to clipboard
     */
    public static void copyTweet(Context c, Tweet tweet) {
        copyText(c, TweetUtils.createSpannedText(tweet).toString());
    }

    /**
     * Copy text to clipboard
     */
    public static void copyText(Context c, String text) {
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label and the toast both name a tweet, even when copyText is called directly
        // with arbitrary text.
        ClipData clip = ClipData.newPlainText("Copied Tweet", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(c, R.string.tweet_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Share tweet url via chooser
     */
    public static void shareTweetUrl(Activity a, Tweet tweet) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = TweetToolbarUtils.getTweetUrl(tweet);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        a.startActivity(Intent.createChooser(sharingIntent, a.getString(R.string.share)));
    }

    /**
     * Translate tweet
     */
    public static void translateTweet(Context c, Tweet t) {
        String text = TweetUtils.createSpannedText(t).toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The explicit component names the Translate app's activity; if that activity cannot be
        // started, startActivity throws and the web fallback runs.
        sendIntent.setComponent(new ComponentName("com.google.android.apps.translate",
                "com.google.android.apps.translate.TranslateActivity"));

        try {
            c.startActivity(sendIntent);
        } catch (Exception e) {
            Log.w(tag, "Error launching GTranslate : ", e);
            openGoogleTranslate(c, text);
        }
    }

    private static void openGoogleTranslate(Context c, String text) {
        // The device language is used both as the interface language and as the translation
        // target, and the source language is left to auto detection.
        String lang = Locale.getDefault().getLanguage();
        try {

            String translateGoogleUrl = "http://translate.google.com/m/translate?hl=<<lang>>&vi=m&text=<<text>>&langpair=auto|<<lang>>";
            // Both values are URL-encoded before they are substituted into their placeholders.
            translateGoogleUrl = translateGoogleUrl.replaceAll("<<lang>>", URLEncoder.encode(lang, "UTF-8"));
            translateGoogleUrl = translateGoogleUrl.replaceAll("<<text>>", URLEncoder.encode(text, "UTF-8"));
            Log.d("CommentsTranslate", "lang: " + lang + " url: " + translateGoogleUrl);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(translateGoogleUrl));
            c.startActivity(i);
        } catch (UnsupportedEncodingException eUns) {
            Log.w(tag, "Error translating tweet", eUns);
        }
    }

}
