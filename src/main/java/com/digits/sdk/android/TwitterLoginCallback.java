package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.lang.ref.WeakReference;

/**
 * Reports the Twitter login to the receiver: 200 on success, 400 with a "login_error" message on
 * failure.
 */
class TwitterLoginCallback extends Callback<TwitterSession> {
    final ResultReceiver b;
    private final WeakReference<Activity> c;
    final SessionManager<DigitsSession> a;

    public TwitterLoginCallback(ResultReceiver receiver, Activity activity,
                                SessionManager<DigitsSession> sessionManager) {
        this.b = receiver;
        // The weak reference does not keep the activity alive; get() returns null once it is
        // collected.
        this.c = new WeakReference<>(activity);
        this.a = sessionManager;
    }

    // Sends the result to the receiver, then always passes 200 to CommonUtils.finishWithResult
    private void a(int resultCode, Bundle resultData, Activity activity) {
        b.send(resultCode, resultData);
        CommonUtils.finishWithResult(activity, 200);
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The session is stored before the receiver gets 200.
        a.setActiveSession(DigitsSession.create(result.data));
        a(200, Bundle.EMPTY, c.get());
    }

    @Override
    public void failure(TwitterException e) {
        Bundle bundle = new Bundle();
        bundle.putString("login_error", e.getLocalizedMessage());
        a(400, bundle, c.get());
    }
}
