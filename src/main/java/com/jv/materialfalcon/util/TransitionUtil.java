/*
 * Configures a window for shared-element activity transitions and launches activities with or
 * without such an animation.
 */
package com.jv.materialfalcon.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;

import com.jv.materialfalcon.R;

public class TransitionUtil {

    /**
     * Transition duration
     */
    public static int transitionDuration = 250;

    /**
     * Add shared element transition to window
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupSharedElementTransition(Window window, Transition transition) {
        // Applies only on Lollipop and later; older windows are left untouched. requestFeature has
        // to run before the window's content is set, so callers invoke this early in activity
        // setup.
        if (VersionUtils.isLollipopOrLater()) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            window.setAllowEnterTransitionOverlap(true);
            window.setAllowReturnTransitionOverlap(true);
            // A single transition inflated from resources, with transitionDuration applied, serves
            // enter, exit, reenter and return.
            Transition shareTransition = TransitionInflater.from(window.getContext()).
                    inflateTransition(R.transition.change_image_transform);
            shareTransition.setDuration(transitionDuration);
            window.setSharedElementEnterTransition(shareTransition);
            window.setSharedElementExitTransition(shareTransition);
            window.setSharedElementReenterTransition(shareTransition);
            window.setSharedElementReturnTransition(shareTransition);
            window.setSharedElementsUseOverlay(true);
        }
    }

    /**
     * Starts the activity with a shared-element animation of the view under that name, or plainly
     * when no view is given.
     */
    public static void startWithSharedElement(Activity activity, Intent intent, View view, String name) {
        // Without a view there is nothing to animate from, so the intent is started with no
        // options.
        if (view != null) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, name).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}
