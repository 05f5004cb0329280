/*
 * Builds the confirmation-code screen on the action-bar base activity. The launch bundle must hold
 * "receiver" and "phone_number". setUpViews finds the code field, send button, terms text and
 * resend link in the confirmation layout and passes the receiver, button, field and phone number
 * to a ConfirmationCodeController. It then runs each base setup hook and opens the keyboard on the
 * code field.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import io.fabric.sdk.android.services.common.CommonUtils;

public class ConfirmationCodeActionBarActivity extends DigitsActionBarActivity {
    TextView termsText;
    EditText editText;
    StateButton sendButton;
    /**
     * Kept as a field but used only inside setUpViews.
     */
    private TextView resendButton;

    @Override
    boolean isBundleValid(Bundle bundle) {
        // Both keys named here are read again in createController(Bundle).
        return BundleManager.containsKeys(bundle, "receiver", "phone_number");
    }

    @Override
    DigitsController setUpViews(Bundle bundle) {
        editText = findViewById(R.id.dgts__confirmationEditText);
        sendButton = findViewById(R.id.dgts__createAccount);
        termsText = findViewById(R.id.dgts__termsTextCreateAccount);
        resendButton = findViewById(R.id.dgts__resendConfirmation);
        // createController(bundle) reads sendButton and editText, so both lookups must come first.
        controller = createController(bundle);

        setUpEditText(editText);
        setUpSendButton(sendButton);
        setUpTermsText(termsText);
        setUpResendButton(resendButton);

        CommonUtils.openKeyboard(this, editText);
        return controller;
    }

    /**
     * Unlike the sign-in screens, no request id or user id goes in: the controller gets only the
     * receiver, the two views and the phone number.
     */
    DigitsController createController(Bundle bundle) {
        return new ConfirmationCodeController(bundle.getParcelable("receiver"),
                sendButton, editText, bundle.getString("phone_number"));
    }

    @Override
    int getLayoutResource() {
        return R.layout.dgts__activity_confirmation;
    }
}
