/*
 * Checks that a login completed with a wrong verifier shows an error toast and stores no account.
 * The test waits until startLogin has started an activity for result before calling completeLogin.
 * The toast is polled because the failure is reported later, and the account count is checked only
 * after it appears.
 */
package com.jv.materialfalcon.data;

import android.app.Activity;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.model.APIKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login's error path (MainActivityTest logs in through the screens): a refused verifier. */
public class TwitterLoginTest extends AppTestCase {

    @Test
    public void refusedVerifierShowsTheErrorAndStoresNoAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterLogin.getInstance().startLogin(activity, new APIKey());
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        TwitterLogin.getInstance().completeLogin(activity, "not-the-verifier");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error connecting to Twitter: "));
        assertEquals(0, Data.getAccounts(realm).size());
    }
}
