/*
 * Shows a menu for a long-pressed hashtag or mention, titled with its text. The chosen index picks
 * search, mute or copy, each handled by a helper outside this class.
 */
package com.jv.materialfalcon.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SearchActivity;
import com.jv.materialfalcon.util.Mutes;
import com.jv.materialfalcon.util.TweetToolbarUtils;

/**
 * Long-press menu of a hashtag or mention: search, mute or copy the text. The text is muted as
 * given, so the mute filter hides tweets containing it (a "#tag") or by that screen name.
 */
public class HashtagDialog {

    /**
     * The context must be an Activity when search is chosen, since it is cast for
     * SearchActivity.start.
     */
    public static void show(final Context context, final String text) {
        new AlertDialog.Builder(context)
                .setTitle(text)
                .setItems(R.array.dialog_hashtag_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cases follow the item order of R.array.dialog_hashtag_items; any
                        // other index does nothing.
                        switch (which) {
                            case 0:
                                SearchActivity.start((Activity) context, text);
                                break;
                            case 1:
                                // The text is stored exactly as shown, "#" or "@" included.
                                Mutes.addMute(text);
                                break;
                            case 2:
                                TweetToolbarUtils.copyText(context, text);
                                break;
                        }
                    }
                })
                .show();
    }
}
