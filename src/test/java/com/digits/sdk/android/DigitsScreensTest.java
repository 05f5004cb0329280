/*
 * Opens each sign-in screen through Robolectric with a hand-built extras bundle and checks that
 * its controller got the receiver, the extras and the screen's own views. The bundles are built by
 * copying: the login, confirmation and fallback bundles all start from the one holding the
 * receiver, so every screen sees the same ResultReceiver instance. Typing into the bound fields
 * and clicking send or resend then shows that the controller recorded the text or counted a
 * resend.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jv.materialfalcon.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

/**
 * The six sign-in screens open with their layouts and hand their views and extras to
 * their controllers.
 */
public class DigitsScreensTest extends AppTestCase {

    /**
     * One receiver, created with a null Handler, is shared by all screens, so the confirmation
     * screen can be checked with assertSame against the very object passed in.
     */
    private final ResultReceiver receiver = new ResultReceiver(null);

    @Test
    public void screensOpenWithTheirLayouts() {
        Bundle phone = new Bundle();
        phone.putParcelable("receiver", receiver);
        PhoneNumberActivity number = open(PhoneNumberActivity.class, phone);
        checkPhoneNumber(number, (PhoneNumberController) number.controller);
        PhoneNumberActionBarActivity numberBar = open(PhoneNumberActionBarActivity.class, phone);
        checkPhoneNumber(numberBar, (PhoneNumberController) numberBar.controller);

        // new Bundle(phone) copies the receiver entry, so the login screens get it alongside their
        // request id, user id and phone number.
        Bundle login = new Bundle(phone);
        login.putString("request_id", "request-1");
        login.putLong("user_id", 42L);
        login.putString("phone_number", "+15550100");
        LoginCodeActivity code = open(LoginCodeActivity.class, login);
        checkLoginCode(code, (LoginCodeController) code.controller);
        LoginCodeActionBarActivity codeBar = open(LoginCodeActionBarActivity.class, login);
        checkLoginCode(codeBar, (LoginCodeController) codeBar.controller);

        Bundle confirm = new Bundle(phone);
        confirm.putString("phone_number", "+15550100");
        ConfirmationCodeActionBarActivity confirmation = open(ConfirmationCodeActionBarActivity.class, confirm);
        ConfirmationCodeController controller = (ConfirmationCodeController) confirmation.controller;
        assertSame(receiver, controller.resultReceiver);
        assertEquals("+15550100", controller.phoneNumber);
        assertSame(confirmation.editText, controller.editText);
        assertSame(confirmation.sendButton, controller.sendButton);
        assertEquals(View.VISIBLE, confirmation.termsText.getVisibility());
        // A single click on the resend view must raise the controller's resend count from 0 to 1.
        confirmation.findViewById(R.id.dgts__resendConfirmation).performClick();
        assertEquals(1, controller.resendCount);

        Bundle fallback = new Bundle(phone);
        // The fallback reason travels as a Serializable exception; the screen is expected to turn
        // it into the associated-with-Twitter title and text.
        fallback.putSerializable("fallback_reason", new DigitsException("taken", 269));
        TwitterLoginActionBarActivity twitter = open(TwitterLoginActionBarActivity.class, fallback);
        assertEquals(twitter.getString(R.string.dgts__associated_with_twitter_error),
                ((TextView) twitter.findViewById(R.id.dgts__permission_title)).getText().toString());
        assertEquals(twitter.getString(R.string.dgts__associated_with_twitter_error_alternative),
                ((TextView) twitter.findViewById(R.id.dgts__permission_text)).getText().toString());
        // The screen's login callback must be the one installed on its login button, and that
        // button must be the view from its layout.
        assertSame(twitter.loginCallback, twitter.loginButton.getCallback());
        assertSame(twitter.loginButton, twitter.findViewById(R.id.tw__login_button));
    }

    /** Each screen checks its own extras: one missing closes it, or for the Twitter login is refused. */
    @Test
    public void screensRefuseMissingExtras() {
        Bundle onlyReceiver = new Bundle();
        onlyReceiver.putParcelable("receiver", receiver);
        // An empty bundle lacks the receiver, so the phone number screen finishes itself during
        // setup instead of throwing.
        assertTrue(open(PhoneNumberActivity.class, new Bundle()).isFinishing());
        assertTrue(open(LoginCodeActivity.class, onlyReceiver).isFinishing());
        assertTrue(open(LoginCodeActionBarActivity.class, onlyReceiver).isFinishing());
        assertTrue(open(ConfirmationCodeActionBarActivity.class, onlyReceiver).isFinishing());
        // The Twitter login screen does not finish; it throws an IllegalAccessError out of setup,
        // which the test catches to check the message.
        try {
            open(TwitterLoginActionBarActivity.class, new Bundle());
            fail("opened without a receiver");
        } catch (IllegalAccessError expected) {
            assertEquals("This activity can only be started from Digits", expected.getMessage());
        }
    }

    private static void checkPhoneNumber(Activity screen, PhoneNumberController controller) {
        assertSame(screen.findViewById(R.id.dgts__countryCode), controller.countryCodeSpinner);
        assertSame(screen.findViewById(R.id.dgts__sendCodeButton), controller.sendButton);
        EditText number = screen.findViewById(R.id.dgts__phoneNumberEditText);
        assertSame(number, controller.editText);
        assertNotNull(controller.resultReceiver);
        // Typing a number and clicking the controller's send button must hand the typed text to
        // the controller unchanged.
        number.setText("5550100");
        controller.sendButton.performClick();
        assertEquals("5550100", controller.submittedText);
    }

    private static void checkLoginCode(Activity screen, LoginCodeController controller) {
        assertEquals("request-1", controller.requestId);
        assertEquals(42L, controller.userId);
        assertEquals("+15550100", controller.phoneNumber);
        assertNotNull(controller.resultReceiver);
        assertSame(screen.findViewById(R.id.dgts__confirmationEditText), controller.editText);
        // On the login code screens the create-account terms are hidden and the send button reads
        // as sign in.
        assertEquals(View.GONE, screen.findViewById(R.id.dgts__termsTextCreateAccount).getVisibility());
        assertEquals(screen.getString(R.string.dgts__sign_in), controller.sendButton.getText().toString());
        controller.editText.setText("123456");
        controller.sendButton.performClick();
        assertEquals("123456", controller.submittedText);
        screen.findViewById(R.id.dgts__resendConfirmation).performClick();
        assertEquals(1, controller.resendCount);
    }

    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        // setup() drives the activity through create, start and resume, so its views and
        // controller exist when it returns; the extras ride on an explicit intent for that class.
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtras(extras)).setup().get();
    }
}
