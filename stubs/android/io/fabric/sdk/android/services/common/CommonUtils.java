package io.fabric.sdk.android.services.common;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Stand-in for the sign-in screens' helpers: ending a screen with a result code, and opening the
 * keyboard on a field.
 */
public class CommonUtils {

    /** Sets the result and finishes; the activity may be gone already (null). */
    public static void finishWithResult(Activity activity, int resultCode) {
        if (activity != null) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /** Focuses the field and shows the keyboard for it. */
    public static void openKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }
}
