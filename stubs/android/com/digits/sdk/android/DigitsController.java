package com.digits.sdk.android;

import android.os.ResultReceiver;
import android.widget.EditText;

/**
 * Stand-in for a Digits screen's controller: it keeps what its screen hands it (the receiver, the
 * views, the submitted text and the resend requests). No code is sent anywhere.
 */
public abstract class DigitsController {

    final ResultReceiver resultReceiver;
    final StateButton sendButton;
    final EditText editText;
    String submittedText;
    int resendCount;

    DigitsController(ResultReceiver resultReceiver, StateButton sendButton, EditText editText) {
        this.resultReceiver = resultReceiver;
        this.sendButton = sendButton;
        this.editText = editText;
    }

    void submit(String text) {
        submittedText = text;
    }

    void resend() {
        resendCount++;
    }
}
