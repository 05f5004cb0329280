/*
 * Inflates a single row layout into this LinearLayout and binds a user to it: setUser fills the
 * name, the formatted screen name and a circle-cropped avatar and makes the whole row report
 * clicks, while setExtraIconListener wires the extra icon on its own. The two setters are
 * independent, and each click handler captures the id passed along with it, so calling a setter
 * again replaces its handler and its id.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jv.materialfalcon.R;

/**
 * A user row: avatar, name and @screen name, and an extra icon shown once its listener is set.
 */
public class UserView extends LinearLayout {

    public interface UserClickedListener {
        void onUserClicked(long userId, String screenName, View profilePic);
    }

    public interface UserExtraIconClickedListener {
        void onExtraIconClicked(long userId);
    }

    private final ImageView profilePic;
    private final TextView name;
    private final TextView screenName;
    private final ImageView extraIcon;

    public UserView(Context context) {
        super(context);
        // Inflating must come before the findViewById calls, since the four child views exist only
        // once the layout is attached to this row.
        inflate(context, R.layout.view_user, this);
        profilePic = findViewById(R.id.profile_pic);
        name = findViewById(R.id.name);
        screenName = findViewById(R.id.screen_name);
        extraIcon = findViewById(R.id.extra_icon);
    }

    public void setUser(final long id, final String screenName, String name, String picUrl,
                        final UserClickedListener listener) {
        this.name.setText(name);
        // The raw screen name is not shown as is but formatted into the view_screen_name string
        // resource.
        this.screenName.setText(getContext().getString(R.string.view_screen_name, screenName));
        Glide.with(getContext()).load(picUrl).apply(RequestOptions.circleCropTransform()).into(profilePic);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClicked(id, screenName, profilePic);
            }
        });
    }

    public void setExtraIconListener(final UserExtraIconClickedListener listener, final long id) {
        extraIcon.setVisibility(VISIBLE);
        extraIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExtraIconClicked(id);
            }
        });
    }
}
