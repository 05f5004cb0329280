/*
 * Shows a Twitter sign-in screen reached from Digits with a fallback reason. onCreate applies the
 * Digits theme and checks the extras for "receiver", finishing and throwing if it is missing. It
 * builds a TwitterLoginCallback around that receiver and swaps in Twitter-association text for
 * error code 269. It attaches the callback to the TwitterLoginButton and tints the header image
 * with the theme accent colour. onActivityResult forwards each result to the button so the
 * callback can be reached.
 */
package com.digits.sdk.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginActionBarActivity extends AppCompatActivity {

    TwitterLoginCallback loginCallback;
    TwitterLoginButton loginButton;

    /**
     * Replaces the layout's default title and body text of the permission panel.
     */
    private void setPermissionText(int titleResId, int textResId) {
        TextView primaryText = findViewById(R.id.dgts__permission_title);
        TextView secondaryText = findViewById(R.id.dgts__permission_text);
        primaryText.setText(titleResId);
        secondaryText.setText(textResId);
    }

    private boolean isBundleValid(Bundle bundle) {
        return BundleManager.containsKeys(bundle, "receiver");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loginButton is only assigned in onCreate, so forwarding here relies on onCreate having
        // completed.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = Digits.getInstance().getTheme();
        // The theme is set before super.onCreate and setContentView so the inflated views and the
        // accent lookup below use it.
        setTheme(theme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dgts__activity_twitter_login);
        final Bundle intentExtras = getIntent().getExtras();

        if (!isBundleValid(intentExtras)) {
            // finish() is requested before the throw so the activity is already marked finishing
            // when the error propagates.
            finish();
            throw new IllegalAccessError(
                    "This activity can only be started from Digits");
        }

        final ResultReceiver receiver = intentExtras.getParcelable("receiver");
        loginCallback = new TwitterLoginCallback(receiver, this, Digits.getSessionManager());
        final DigitsException reason = (DigitsException) intentExtras
                .getSerializable("fallback_reason");

        // Error code 269 switches to the Twitter-association permission text
        if (reason.getErrorCode() == 269) {
            setPermissionText(R.string.dgts__associated_with_twitter_error,
                    R.string.dgts__associated_with_twitter_error_alternative);
        }

        loginButton = findViewById(R.id.tw__login_button);
        loginButton.setCallback(loginCallback);

        // The accent colour comes from the theme set at the start of onCreate.
        int headerImageColor = ThemeUtils.getAccentColor(getResources(), getTheme());
        ImageView headerImage = findViewById(R.id.dgts__header_image);
        headerImage.setColorFilter(headerImageColor, PorterDuff.Mode.SRC_IN);
    }
}
