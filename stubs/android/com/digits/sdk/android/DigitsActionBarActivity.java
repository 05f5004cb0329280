package com.digits.sdk.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Stand-in for the Digits sign-in screens' base with an action bar (an AppCompatActivity):
 * onCreate checks the launching extras, sets the subclass's layout and takes its controller; the
 * hooks wire the views to that controller. No code is sent anywhere.
 */
public abstract class DigitsActionBarActivity extends AppCompatActivity {

    DigitsController controller;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (!isBundleValid(extras)) {
            finish();
            return;
        }
        setContentView(getLayoutResource());
        controller = setUpViews(extras);
    }

    /** The layout id. */
    abstract int getLayoutResource();

    /** Whether the extras hold what the screen needs. */
    abstract boolean isBundleValid(Bundle bundle);

    /** Finds the views and makes the controller. */
    abstract DigitsController setUpViews(Bundle bundle);

    /** The field whose text the button hands to the controller. */
    void setUpEditText(EditText editText) {
        this.editText = editText;
    }

    void setUpSendButton(StateButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submit(editText.getText().toString());
            }
        });
    }

    /** The terms text; its links open when tapped. */
    void setUpTermsText(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The resend link asks the controller to send the code again. */
    void setUpResendButton(TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.resend();
            }
        });
    }
}
