package com.digits.sdk.android;

import android.os.ResultReceiver;
import android.widget.EditText;

/**
 * Stand-in for the sign-in-code screen's controller; it also keeps the request id, user id and
 * phone number.
 */
public class LoginCodeController extends DigitsController {

    final String requestId;
    final long userId;
    final String phoneNumber;

    LoginCodeController(ResultReceiver resultReceiver, StateButton loginButton,
                        EditText codeEditText, String requestId, long userId, String phoneNumber) {
        super(resultReceiver, loginButton, codeEditText);
        this.requestId = requestId;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
    }
}
