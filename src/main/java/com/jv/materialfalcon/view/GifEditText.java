/*
 * Each time a keyboard connects, onCreateInputConnection declares image/gif as accepted content.
 * It then wraps the connection so that committed content goes to the listener set beforehand.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The composer's text field: it takes the GIFs a keyboard commits and hands them to its listener.
 */
public class GifEditText extends EditText {

    private InputConnectionCompat.OnCommitContentListener onCommitContentListener;

    public GifEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only read when the next input connection is created, so a listener set later applies to
     * later connections only.
     */
    public void setOnCommitContentListener(InputConnectionCompat.OnCommitContentListener listener) {
        this.onCommitContentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // Keyboards offer rich content only for the MIME types listed here.
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/gif"});
        return InputConnectionCompat.createWrapper(connection, editorInfo, onCommitContentListener);
    }
}
