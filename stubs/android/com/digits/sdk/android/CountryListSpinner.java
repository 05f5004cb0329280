package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Digits country-code picker: a plain button.
 */
public class CountryListSpinner extends Button {

    public CountryListSpinner(Context context) {
        super(context);
    }

    public CountryListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would open the country list; the stand-in holds none, so nothing opens. */
    void openCountryList() {
    }
}
