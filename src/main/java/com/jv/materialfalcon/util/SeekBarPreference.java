/*
 * Presents an integer setting as a seek bar with a value label and unit text on either side.
 * Range, step and units come from constructor arguments or layout attributes. One SeekBar is built
 * at construction and moved into each newly bound row in onBindView, and updateViews then syncs
 * the thumb, label and units to currentValue. Each bar move is shifted by minValue, snapped to
 * interval, clamped, offered to the change listener and stored if accepted.
 */
package com.jv.materialfalcon.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jv.materialfalcon.R;

/**
 * Preference that shows a seek bar
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private final String tag = getClass().getName();

    private SeekBar seekBar;
    private TextView valueText;

    private String unitsLeft = "";
    private String unitsRight = "";

    /**
     * Field defaults apply only when no attribute set is read; with attributes present,
     * readAttributes sets max to 100 and min to 0 unless the attributes give them.
     */
    private int maxValue = 8;
    private int minValue = 0;
    private int interval = 1;
    /**
     * The stored setting in real units, not bar progress; it is set from the persisted or default
     * value and on each accepted change.
     */
    private int currentValue;

    /**
     * Chains to the attribute constructors with null attrs, then rebuilds the seek bar once the
     * explicit range is assigned; readAttributes skips null attrs, so these fields survive.
     */
    public SeekBarPreference(Context context, int min, int max, int interval, String unitsRight) {
        this(context, null);
        this.maxValue = max;
        this.minValue = min;
        this.interval = interval;
        this.unitsRight = unitsRight;
        initSeekBar(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initSeekBar(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSeekBar(context, attrs);
    }

    /**
     * Get attribute value, otherwise return default value
     */
    private String getAttributeOrDefault(
            AttributeSet attrs,
            String namespace,
            String attribute,
            String defaultValue) {

        String value = attrs.getAttributeValue(namespace, attribute);
        return value == null ? defaultValue : value;
    }

    /**
     * Init seek bar view
     */
    private void initSeekBar(Context context, AttributeSet attrs) {
        readAttributes(attrs);
        seekBar = new SeekBar(context, attrs);
        // Progress is an offset from minValue: with min 5 and max 20 the bar runs 0..15, and
        // progress 3 means 8.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore all touch events when the item is disabled
                return !SeekBarPreference.this.isEnabled();
            }

        });
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Read attributes from attribute set
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        // Max is read from the platform namespace, and min, units and interval from a custom one;
        // unitsRight falls back to a plain units attribute when it is absent.
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        minValue = attrs.getAttributeIntValue("http://robobunny.com", "min", 0);
        unitsLeft = getAttributeOrDefault(attrs, "http://robobunny.com", "unitsLeft", "");
        unitsRight = getAttributeOrDefault(attrs, "http://robobunny.com", "unitsRight",
                getAttributeOrDefault(attrs, "http://robobunny.com", "units", ""));

        // A non-numeric interval is logged and the previous interval, 1 by default, is kept.
        try {
            String intervalStr = attrs.getAttributeValue("http://robobunny.com", "interval");
            if (intervalStr != null) interval = Integer.parseInt(intervalStr);
        } catch (Exception e) {
            Log.e(tag, "Invalid interval value", e);
        }
    }

    /**
     * Subclasses can override this to change how the value label reads; the default is the bare
     * number.
     */
    protected String formatValue(int value) {
        return String.valueOf(value);
    }

    protected void updateViews(View view) {
        // Any failure, such as a root that is not a RelativeLayout or a missing child id, is
        // logged and leaves the row partly updated instead of throwing.
        try {
            RelativeLayout layout = (RelativeLayout) view;

            valueText = layout.findViewById(R.id.seekBarPrefValue);
            valueText.setText(formatValue(currentValue));
            valueText.setMinimumWidth(30);
            seekBar.setProgress(currentValue - minValue);

            TextView unitsRightView = layout.findViewById(R.id.seekBarPrefUnitsRight);
            // Drops a trailing s when the value is exactly 1, so "minutes" reads "minute".
            String units = currentValue == 1 && unitsRight != null && unitsRight.endsWith("s") ?
                    unitsRight.substring(0, unitsRight.length() - 1) :
                    unitsRight;
            unitsRightView.setText(units);

            TextView unitsLeftView = layout.findViewById(R.id.seekBarPrefUnitsLeft);
            unitsLeftView.setText(unitsLeft);
        } catch (Exception e) {
            Log.e(tag, "Error updating seek bar preference", e);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        try {
            // move seek bar into its container
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = view.findViewById(R.id.seekBarPrefBarContainer);

            // A view can have only one parent, so the bar is detached from its previous row before
            // it is added here; when it is already in this container, nothing moves.
            if (oldContainer != newContainer) {
                // remove old view
                if (oldContainer != null) ((ViewGroup) oldContainer).removeView(seekBar);
                // remove existing seek bars and add new one
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            Log.e(tag, "Error binding view: " + e.toString());
        }

        // Runs even if moving the bar failed, so the label and units still reflect currentValue.
        updateViews(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        RelativeLayout layout = null;
        try {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater
                    .inflate(R.layout.seek_bar_preference, parent, false);
        } catch (Exception e) {
            Log.e(tag, "Error creating seek bar preference", e);
        }
        // Null when inflation fails; the error is only logged.
        return layout;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value attribute is read as an int, or 0 when it is not usable.
        return a.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is snapped to the nearest multiple of interval counted from zero, then
        // clamped to [min, max]. With interval 5, a value of 7 becomes 5 (round 1.4) and 8 becomes
        // 10 (round 1.6).
        int newValue = progress + minValue;

        if (interval != 1 && newValue % interval != 0)
            newValue = Math.round(((float) newValue) / interval) * interval;

        if (newValue > maxValue)
            newValue = maxValue;
        else if (newValue < minValue)
            newValue = minValue;

        // change rejected, revert to the previous value
        if (!callChangeListener(newValue)) {
            seekBar.setProgress(currentValue - minValue);
            return;
        }
        // change accepted, store it
        currentValue = newValue;
        // valueText is assigned only in updateViews, so this path expects the row to have been
        // bound.
        valueText.setText(formatValue(newValue));
        persistInt(newValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Get the current preference value.
        int current = 0;
        // Restoring reads the stored int, falling back to currentValue; otherwise the given
        // default is cast, left at 0 if it is not an Integer, and written to storage.
        if (restoreValue) current = getPersistedInt(currentValue);
        else {
            try {
                current = (Integer) defaultValue;
            } catch (Exception e) {
                Log.e(tag, "Invalid default value: " + defaultValue.toString());
            }
            persistInt(current);
        }
        currentValue = current;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Asks the host to refresh this preference once dragging ends, so the row is rebound and
        // the thumb settles on the snapped, clamped value.
        notifyChanged();
    }

}
