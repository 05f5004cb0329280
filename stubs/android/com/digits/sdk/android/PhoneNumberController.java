package com.digits.sdk.android;

import android.os.ResultReceiver;
import android.widget.EditText;

/**
 * Stand-in for the phone-number screen's controller; it also keeps the country spinner.
 */
public class PhoneNumberController extends DigitsController {

    final CountryListSpinner countryCodeSpinner;

    PhoneNumberController(ResultReceiver resultReceiver, StateButton sendButton,
                          EditText phoneEditText, CountryListSpinner countryCodeSpinner) {
        super(resultReceiver, sendButton, phoneEditText);
        this.countryCodeSpinner = countryCodeSpinner;
    }
}
