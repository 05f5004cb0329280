package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.fabric.sdk.android.services.common.CommonUtils;

/**
 * Sign-in code screen that reuses the confirmation layout, with sign-in labels and the terms text
 * hidden.
 */
public class LoginCodeActionBarActivity extends DigitsActionBarActivity {
    TextView p;
    EditText n;
    StateButton o;

    @Override
    boolean isBundleValid(Bundle bundle) {
        return BundleManager.containsKeys(bundle, "receiver", "request_id", "user_id");
    }

    @Override
    DigitsController setUpViews(Bundle bundle) {
        n = (EditText) findViewById(R.id.dgts__confirmationEditText);
        o = (StateButton) findViewById(R.id.dgts__createAccount);
        p = (TextView) findViewById(R.id.dgts__termsTextCreateAccount);
        TextView resendButton = (TextView) findViewById(R.id.dgts__resendConfirmation);
        // c(bundle) reads fields o and n, so both lookups must come first.
        controller = c(bundle);

        setUpEditText(n);
        setUpSendButton(o);
        setUpTermsText(p);
        setUpResendButton(resendButton);

        CommonUtils.openKeyboard(this, n);
        return controller;
    }

    DigitsController c(Bundle bundle) {
        // getLong gives 0 if "user_id" holds no long; an absent "phone_number" gives null.
        return new LoginCodeController((ResultReceiver) bundle.getParcelable("receiver"),
                o, n, bundle.getString("request_id"),
                bundle.getLong("user_id"), bundle.getString("phone_number"));
    }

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
        // Labels are set and showStart() is called before super.setUpSendButton runs.
        stateButton.setStatesText(R.string.dgts__sign_in, R.string.dgts__signing_in, R.string.dgts__sign_in);
        stateButton.showStart();
        super.setUpSendButton(stateButton);
    }
}
