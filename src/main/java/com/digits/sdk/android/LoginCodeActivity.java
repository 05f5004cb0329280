/*
 * Builds the sign-in code screen on the plain DigitsActivity base, mirroring the action-bar
 * variant step for step. It checks the bundle for "receiver", "request_id" and "user_id" and looks
 * up views in the confirmation layout. It creates a LoginCodeController and then runs the setup
 * hooks in order: edit text, send button, terms text, resend link. The terms text is hidden and
 * the button gets sign-in labels.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.fabric.sdk.android.services.common.CommonUtils;

public class LoginCodeActivity extends DigitsActivity {
    TextView termsText;
    EditText editText;
    StateButton sendButton;

    @Override
    int getLayoutResource() {
        return R.layout.dgts__activity_confirmation;
    }

    // The terms text is hidden on the sign-in screen
    @Override
    void setUpTermsText(TextView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    void setUpSendButton(StateButton stateButton) {
        // The three state labels and the start state are applied before delegating to
        // super.setUpSendButton.
        stateButton.setStatesText(R.string.dgts__sign_in, R.string.dgts__signing_in, R.string.dgts__sign_in);
        stateButton.showStart();
        super.setUpSendButton(stateButton);
    }

    @Override
    boolean isBundleValid(Bundle bundle) {
        // phone_number is read in createController but is not required here.
        return BundleManager.containsKeys(bundle, "receiver", "request_id", "user_id");
    }

    @Override
    DigitsController setUpViews(Bundle bundle) {
        editText = findViewById(R.id.dgts__confirmationEditText);
        sendButton = findViewById(R.id.dgts__createAccount);
        termsText = findViewById(R.id.dgts__termsTextCreateAccount);
        final TextView resendButton = findViewById(R.id.dgts__resendConfirmation);
        // createController(bundle) reads editText and sendButton, so both lookups must come first.
        controller = createController(bundle);

        setUpEditText(editText);
        setUpSendButton(sendButton);
        setUpTermsText(termsText);
        setUpResendButton(resendButton);

        CommonUtils.openKeyboard(this, editText);
        return controller;
    }

    DigitsController createController(Bundle bundle) {
        // Bundle.getLong is safe here because isBundleValid already required "user_id".
        return new LoginCodeController(bundle.getParcelable("receiver"),
                sendButton, editText, bundle.getString("request_id"),
                bundle.getLong("user_id"), bundle.getString("phone_number"));
    }
}
