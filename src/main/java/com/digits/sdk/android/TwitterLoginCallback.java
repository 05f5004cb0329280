/*
 * Turns a Twitter login outcome into a Digits result. On success it stores a DigitsSession built
 * from the Twitter session as active, then sends 200 with an empty bundle to the ResultReceiver.
 * On failure it sends 400 with the error's localized message under "login_error". Both paths then
 * finish the activity through CommonUtils.finishWithResult.
 */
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

class TwitterLoginCallback extends Callback<TwitterSession> {
    final ResultReceiver resultReceiver;
    /**
     * Held weakly so a pending callback does not keep the activity from being collected.
     */
    private final WeakReference<Activity> activityReference;
    final SessionManager<DigitsSession> sessionManager;

    public TwitterLoginCallback(ResultReceiver receiver, Activity activity,
                                SessionManager<DigitsSession> sessionManager) {
        this.resultReceiver = receiver;
        this.activityReference = new WeakReference<>(activity);
        this.sessionManager = sessionManager;
    }

    // Sends the result to the receiver, then always passes 200 to CommonUtils.finishWithResult
    private void sendResultAndFinish(int resultCode, Bundle resultData, Activity activity) {
        resultReceiver.send(resultCode, resultData);
        CommonUtils.finishWithResult(activity, 200);
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The session is stored before the result is sent, so a receiver reacting to 200 finds it
        // already active.
        sessionManager.setActiveSession(DigitsSession.create(result.data));
        sendResultAndFinish(200, Bundle.EMPTY, activityReference.get());
    }

    @Override
    public void failure(TwitterException e) {
        Bundle bundle = new Bundle();
        // The failure bundle carries only the message text, not the exception.
        bundle.putString("login_error", e.getLocalizedMessage());
        sendResultAndFinish(400, bundle, activityReference.get());
    }
}
