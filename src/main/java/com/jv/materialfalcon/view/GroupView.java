/*
 * Inflates a label line and a type line and fills them from a Group. disable only ever switches
 * one way, since nothing here enables the view again.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.model.Group;

/**
 * A column choice: the group's label and its type name.
 */
public class GroupView extends LinearLayout {

    private final TextView label;
    private final TextView type;

    public GroupView(Context context) {
        super(context);
        inflate(context, R.layout.view_group, this);
        label = findViewById(R.id.label);
        type = findViewById(R.id.type);
    }

    public void setGroup(Group group) {
        label.setText(group.getLabel());
        type.setText(Group.getTypeName(group.getType()));
    }

    /**
     * Greys the view out and stops it taking clicks, e.g. for a column already shown.
     */
    public void disable() {
        // No flag is kept, so a reused view stays disabled after a later setGroup.
        setEnabled(false);
        setClickable(false);
        setAlpha(0.5f);
    }
}
