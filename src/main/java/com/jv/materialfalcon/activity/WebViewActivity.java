/*
 * Runs an OAuth sign-in page inside a WebView and hands the verifier back to the calling activity.
 * The client is attached before the first load, so every navigation is checked. The first
 * navigation whose URL matches the callback prefix ends the activity with a result, and the page
 * at that URL is never loaded.
 */
package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.model.APIKey;

/**
 * Shows the OAuth authorization page from the "extra_url" extra. When the page goes to the API
 * key's callback URL, its "oauth_verifier" is returned to the caller.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix is the value of new APIKey().getName(); any navigation starting with
                // it counts as the callback, whatever its path.
                if (url.startsWith(new APIKey().getName())) {
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    Intent result = new Intent();
                    result.putExtra("oauth_verifier", verifier);
                    // A callback without an "oauth_verifier" parameter ends with RESULT_CANCELED;
                    // the extra is still set, holding null.
                    setResult(verifier != null ? RESULT_OK : RESULT_CANCELED, result);
                    finish();
                    // Returning true keeps the WebView from loading the callback URL itself.
                    return true;
                }
                // Every other URL is left to the WebView, so the sign-in pages can move between
                // themselves.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
