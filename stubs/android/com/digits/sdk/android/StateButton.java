package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Digits button with start, progress and finish labels: a plain button.
 */
public class StateButton extends Button {

    int startTextResId;
    int progressTextResId;
    int finishTextResId;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the labels of the start, progress and finish states. */
    void setStatesText(int startTextResId, int progressTextResId, int finishTextResId) {
        this.startTextResId = startTextResId;
        this.progressTextResId = progressTextResId;
        this.finishTextResId = finishTextResId;
    }

    /** Shows the start state. */
    void showStart() {
        setText(startTextResId);
    }
}
