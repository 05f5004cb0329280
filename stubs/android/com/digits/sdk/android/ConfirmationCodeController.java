package com.digits.sdk.android;

import android.os.ResultReceiver;
import android.widget.EditText;

/**
 * Stand-in for the confirmation-code screen's controller; it also keeps the phone number.
 */
public class ConfirmationCodeController extends DigitsController {

    final String phoneNumber;

    ConfirmationCodeController(ResultReceiver resultReceiver, StateButton createAccountButton,
                               EditText codeEditText, String phoneNumber) {
        super(resultReceiver, createAccountButton, codeEditText);
        this.phoneNumber = phoneNumber;
    }
}
