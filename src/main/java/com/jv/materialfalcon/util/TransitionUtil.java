package com.jv.materialfalcon.util;

import android.annotation.TargetApi;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Window;

import com.jv.materialfalcon.R;

/**
 * Window transition setup for activity shared-element animations.
 */
public class TransitionUtil {

    /**
     * Transition duration
     */
    public static int transitionDuration = 250;

    /**
     * Add shared element transition to window
     */
    @TargetApi(21)
    public static void setupSharedElementTransition(Window window, Transition transition) {
        // requestFeature must run before the window's content is set, or the platform throws.
        // Callers must therefore call this before setContentView.
        if (VersionUtils.isLollipopOrLater()) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            window.setAllowEnterTransitionOverlap(true);
            window.setAllowReturnTransitionOverlap(true);
            Transition shareTransition = TransitionInflater.from(window.getContext()).
                    inflateTransition(R.transition.change_image_transform);
            // transitionDuration is read at call time, so later changes affect only later setups.
            shareTransition.setDuration(transitionDuration);
            window.setSharedElementEnterTransition(shareTransition);
            window.setSharedElementExitTransition(shareTransition);
            // One transition instance serves enter, exit, reenter and return.
            window.setSharedElementReenterTransition(shareTransition);
            window.setSharedElementReturnTransition(shareTransition);
            window.setSharedElementsUseOverlay(true);
        }
    }

}
