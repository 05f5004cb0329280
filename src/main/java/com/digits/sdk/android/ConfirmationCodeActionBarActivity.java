package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import io.fabric.sdk.android.services.common.CommonUtils;

/**
 * Confirmation-code screen; the controller takes the receiver and phone number from the launching
 * extras.
 */
public class ConfirmationCodeActionBarActivity extends DigitsActionBarActivity {
    TextView p;
    EditText n;
    StateButton o;
    private TextView r;

    @Override
    boolean isBundleValid(Bundle bundle) {
        // Both keys named here are read again in c(Bundle).
        return BundleManager.containsKeys(bundle, "receiver", "phone_number");
    }

    @Override
    DigitsController setUpViews(Bundle bundle) {
        n = (EditText) findViewById(R.id.dgts__confirmationEditText);
        o = (StateButton) findViewById(R.id.dgts__createAccount);
        p = (TextView) findViewById(R.id.dgts__termsTextCreateAccount);
        r = (TextView) findViewById(R.id.dgts__resendConfirmation);
        // c(bundle) reads fields o and n, so both lookups must come first.
        controller = c(bundle);

        setUpEditText(n);
        setUpSendButton(o);
        setUpTermsText(p);
        setUpResendButton(r);

        CommonUtils.openKeyboard(this, n);
        return controller;
    }

    DigitsController c(Bundle bundle) {
        return new ConfirmationCodeController((ResultReceiver) bundle.getParcelable("receiver"),
                o, n, bundle.getString("phone_number"));
    }

    @Override
    int getLayoutResource() {
        return R.layout.dgts__activity_confirmation;
    }
}
