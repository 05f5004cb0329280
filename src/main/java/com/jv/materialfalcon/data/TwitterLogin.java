/*
 * Runs the Twitter OAuth sign-in with twitter4j in two steps on one shared instance. startLogin
 * builds a client from the given APIKey, fetches a request token in the background, then opens
 * WebViewActivity with the authorization URL for a result under MainActivity.LOGIN_REQUEST.
 * completeLogin must come after that, since it reuses the stored client and key to trade the
 * verifier for an access token. On success the credentials are saved as an account through
 * Data.addAccount and a UserLoggedInEvent is posted on the app bus; failures at each step show a
 * toast.
 */
package com.jv.materialfalcon.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.MainActivity;
import com.jv.materialfalcon.activity.WebViewActivity;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.event.UserLoggedInEvent;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.Completion;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;

import io.realm.Realm;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * A single instance is shared so the client and key kept by startLogin are still there when
 * completeLogin runs.
 */
public class TwitterLogin {

    private static final String TAG = "TwitterLogin";

    /**
     * The Holder class is loaded on the first call, so INSTANCE is built then, and the JVM's class
     * setup makes that creation happen once.
     */
    public static TwitterLogin getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Set by startLogin and read by completeLogin; completeLogin needs an earlier startLogin to
     * have set both fields.
     */
    private APIKey apiKey;
    private Twitter twitter;

    /**
     * Stores the account on the default Realm instance; the outcome comes back through the
     * Completion callbacks.
     */
    private static void loginUser(final Context context, final FalconAuthToken token, final APIKey apiKey) {
        Data.addAccount(Realm.getDefaultInstance(), token, apiKey, new Completion<User>() {
            @Override
            public void onError(Exception error) {
                // Falls back to no message when the app context is null.
                if (App.getContext() != null) {
                    Toast.makeText(App.getContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(User result) {
                App.getBus().post(new UserLoggedInEvent());
            }
        });
    }

    public void startLogin(final Activity activity, final APIKey apiKey) {
        // Stored before the background work, so the task and a later completeLogin read the same
        // key.
        this.apiKey = apiKey;
        Tasks.execute(activity,
                new BackgroundWork<RequestToken>() {
                    @Override
                    public RequestToken doInBackground() throws Exception {
                        // Each attempt replaces the client; the request token it keeps is what
                        // getOAuthAccessToken later relies on.
                        twitter = new TwitterFactory().getInstance();
                        twitter.setOAuthConsumer(TwitterLogin.this.apiKey.getToken(), TwitterLogin.this.apiKey.getSecret());

                        // The key's name is passed as the OAuth callback URL for the request
                        // token.
                        return twitter.getOAuthRequestToken(TwitterLogin.this.apiKey.getName());
                    }
                },
                new CompletionWithContext<RequestToken>() {
                    @Override
                    public void onError(Context context, Exception error) {
                        Log.e(TAG, "Error singing in", error);
                        Toast.makeText(context, "Error connecting to Twitter: " + error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Context context, RequestToken result) {
                        try {
                            // The context is cast to Activity so the result returns to it under
                            // LOGIN_REQUEST; any exception here, such as a failed cast, is only
                            // logged.
                            final Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("extra_url", result.getAuthorizationURL());
                            ((Activity) context).startActivityForResult(intent, MainActivity.LOGIN_REQUEST);
                        } catch (Exception e) {
                            Log.e(TAG, "Error singing in", e);
                        }
                    }
                }
        );
    }

    public void completeLogin(final Context context, final String oauthVerifier) {
        // Shown at once on the caller's thread, before the exchange starts.
        Toast.makeText(context, "Connecting ...", Toast.LENGTH_SHORT).show();
        Tasks.execute(context,
                new BackgroundWork<AccessToken>() {
                    @Override
                    public AccessToken doInBackground() throws Exception {
                        // Uses the request token held by the client from startLogin together with
                        // the verifier from the web flow.
                        return twitter.getOAuthAccessToken(oauthVerifier);
                    }
                },
                new CompletionWithContext<AccessToken>() {

                    @Override
                    public void onError(Context context, Exception error) {
                        Log.e(TAG, "Error singing in", error);
                        Toast.makeText(context, "Error connecting to Twitter: " + error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Context context, AccessToken result) {
                        // A null token ends the flow silently, with no account saved and no toast.
                        if (result != null) {
                            loginUser(context, new FalconAuthToken(result.getScreenName(),
                                            result.getUserId(),
                                            result.getToken(),
                                            result.getTokenSecret()),
                                    apiKey);
                        }
                    }
                }
        );
    }

    /**
     * Immutable set of the user's identity and OAuth token pair, built from the access token and
     * handed to Data.addAccount.
     */
    public static class FalconAuthToken {
        private final String screenName;
        private final long userId;
        private final String token;
        private final String tokenSecret;

        public FalconAuthToken(final String screenName, final long userId, final String token, final String tokenSecret) {
            this.screenName = screenName;
            this.userId = userId;
            this.token = token;
            this.tokenSecret = tokenSecret;
        }

        public String getTokenSecret() {
            return tokenSecret;
        }

        public String getToken() {
            return token;
        }

        public long getUserId() {
            return userId;
        }

        public String getScreenName() {
            return screenName;
        }
    }

    /**
     * Holds the instance so it is created on first use of getInstance.
     */
    private static class Holder {
        public static TwitterLogin INSTANCE = new TwitterLogin();
    }
}
