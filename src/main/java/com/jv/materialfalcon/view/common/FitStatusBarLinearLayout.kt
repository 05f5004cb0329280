/*
 * A LinearLayout that places itself below the status bar by setting its own top margin, not its
 * padding. On KITKAT_WATCH and later, the margin comes from the window insets in
 * onApplyWindowInsets, which then consumes them. On older versions, in portrait only, the margin
 * is the status bar height from getStatusBarHeight. The margin changes only when the layout params
 * are MarginLayoutParams.
 */
package com.jv.materialfalcon.view.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import com.jv.materialfalcon.R

class FitStatusBarLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /******** Fit windows APIs are here  */
    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform has no such dimen, so the app's own
        // statusbar_height is used instead.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            resources.getDimensionPixelSize(R.dimen.statusbar_height)
        }
    }

    @SuppressLint("NewApi")
    override fun fitSystemWindows(insets: Rect?): Boolean {
        // The cast yields null for layout params that are not margin params, and then no margin is
        // set.
        val lp = layoutParams as? ViewGroup.MarginLayoutParams?

        if (VERSION.SDK_INT < VERSION_CODES.KITKAT_WATCH) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && lp != null) {
                lp.topMargin = getStatusBarHeight()
            }
        }

        return super.fitSystemWindows(insets)
    }

    @TargetApi(VERSION_CODES.KITKAT_WATCH)
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams?
        return if (VERSION.SDK_INT >= VERSION_CODES.KITKAT_WATCH) {
            // With null insets, the margin is reset to 0.
            lp?.topMargin = insets?.getSystemWindowInsetTop() ?: 0
            // Consuming the insets stops them from being passed further down the view tree. With
            // null insets, this falls back to super.
            insets?.consumeSystemWindowInsets() ?: super.onApplyWindowInsets(insets)
        } else {
            // This uses the same portrait-only rule as fitSystemWindows for versions before
            // KITKAT_WATCH.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && lp != null) {
                lp.topMargin = getStatusBarHeight()
            }
            super.onApplyWindowInsets(insets)
        }
    }
}
