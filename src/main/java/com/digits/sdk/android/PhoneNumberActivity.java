/*
 * Builds the phone-number entry screen on the plain DigitsActivity base, doing the same as the
 * action-bar variant. It requires only "receiver" and looks up views in the phone-number layout.
 * It creates a PhoneNumberController from the receiver, send button, number field and country
 * spinner. It then runs the setup hooks, makes spinner clicks open the country list and opens the
 * keyboard on the number field.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.fabric.sdk.android.services.common.CommonUtils;

public class PhoneNumberActivity extends DigitsActivity {
    @Override
    int getLayoutResource() {
        return R.layout.dgts__activity_phone_number;
    }

    @Override
    boolean isBundleValid(Bundle bundle) {
        return BundleManager.containsKeys(bundle, "receiver");
    }

    @Override
    DigitsController setUpViews(Bundle bundle) {
        final CountryListSpinner countryCodeView = findViewById(
                R.id.dgts__countryCode);
        final StateButton sendCodeButton = findViewById(R.id.dgts__sendCodeButton);
        final EditText phoneNumberEditText = findViewById(
                R.id.dgts__phoneNumberEditText);
        final TextView termsText = findViewById(R.id.dgts__termsText);
        // The controller needs the button, field and spinner, so it is built only after every
        // lookup.
        controller = new PhoneNumberController(bundle.getParcelable("receiver"),
                sendCodeButton, phoneNumberEditText, countryCodeView);

        setUpEditText(phoneNumberEditText);
        setUpSendButton(sendCodeButton);
        setUpTermsText(termsText);
        setUpCountrySpinner(countryCodeView);

        CommonUtils.openKeyboard(this, phoneNumberEditText);
        return controller;
    }

    /**
     * Each click on the spinner calls openCountryList on that spinner.
     */
    private void setUpCountrySpinner(final CountryListSpinner spinner) {
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.openCountryList();
            }
        });
    }
}
