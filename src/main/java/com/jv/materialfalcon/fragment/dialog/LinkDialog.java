/*
 * Shows a menu for a long-pressed link, titled with the URL. The chosen index hands the URL to a
 * custom tab, the clipboard helper or the share helper.
 */
package com.jv.materialfalcon.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.util.CustomChromeTabsHelper;
import com.jv.materialfalcon.util.TweetToolbarUtils;

/**
 * Long-press menu of a link: open, copy or share the url.
 */
public class LinkDialog {

    /**
     * The context must be an Activity for opening and sharing, which cast it.
     */
    public static void show(final Context context, final String url) {
        new AlertDialog.Builder(context)
                .setTitle(url)
                .setItems(R.array.dialog_link_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cases follow the item order of R.array.dialog_link_items; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                // Opens through the custom tabs helper, not through a plain view
                                // intent.
                                CustomChromeTabsHelper.openUrl((Activity) context, url);
                                break;
                            case 1:
                                TweetToolbarUtils.copyText(context, url);
                                break;
                            case 2:
                                TweetToolbarUtils.shareText((Activity) context, url);
                                break;
                        }
                    }
                })
                .show();
    }
}
