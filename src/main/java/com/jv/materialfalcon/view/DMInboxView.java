/*
 * Binds one message into an inbox row. It works out which id is the other party and looks that
 * user up in the Realm. It then fills the name, screen name, avatar, elapsed time and text.
 * Finally it sets a click listener that starts DMConversationActivity with the account id and the
 * other party's id.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.DMConversationActivity;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.util.TimeUtilities;

import io.realm.Realm;

/**
 * An inbox row: the other party of the message, its text and time. A click opens the
 * conversation with that user.
 */
public class DMInboxView extends LinearLayout {

    private final ImageView profilePic;
    private final TextView name;
    private final TextView screenName;
    private final TextView time;
    private final TextView text;

    public DMInboxView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.view_dm_inbox, this);
        profilePic = findViewById(R.id.profile_pic);
        name = findViewById(R.id.name);
        screenName = findViewById(R.id.screen_name);
        time = findViewById(R.id.time);
        text = findViewById(R.id.text);
    }

    public void bind(Realm realm, DM dm, final long accountId) {
        // When the account sent the message, the other party is the recipient, otherwise the
        // sender; for example, account 7 writing to 9 gives otherId 9, and 9 writing to 7 also
        // gives 9.
        boolean sent = dm.getSenderId() == accountId;
        final long otherId = sent ? dm.getRecipientId() : dm.getSenderId();
        // DMs are stored without screen names; the other party's profile is stored only when some
        // tweet or lookup brought it.
        User other = Data.getUserById(realm, otherId);
        // For an unknown user the screen name stays empty, and the name line falls back to that.
        String otherScreenName = other != null ? other.getScreenName() : "";

        name.setText(other != null ? other.getName() : otherScreenName);
        screenName.setText(getContext().getString(R.string.view_screen_name, otherScreenName));
        // Loading null for an unknown user replaces the view's previous request, so a reused row
        // does not keep another user's avatar.
        Glide.with(getContext()).load(other != null ? other.getProfilePicUrl() : null)
                .apply(RequestOptions.circleCropTransform()).into(profilePic);
        time.setText(TimeUtilities.formatElapsed(dm.getCreatedAt().getTime()));
        text.setText(dm.getText());

        // The listener is replaced on each bind and captures this message's ids.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DMConversationActivity.class);
                intent.putExtra("user_id", accountId);
                intent.putExtra("user_with_convo_id", otherId);
                getContext().startActivity(intent);
            }
        });
    }
}
