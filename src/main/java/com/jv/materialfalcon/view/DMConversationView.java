/*
 * The adapter calls bind for each message with the account id. Comparing that id with the sender
 * id picks the row's side and bubble background. The name comes from the sender's stored profile.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.util.TimeUtilities;

import io.realm.Realm;

/**
 * A conversation row: who wrote the message, its text and time. The account's own messages sit
 * on the right with their own background, the other party's on the left.
 */
public class DMConversationView extends LinearLayout {

    private final LinearLayout bubble;
    private final TextView name;
    private final TextView text;
    private final TextView time;

    public DMConversationView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.view_dm_conversation, this);
        bubble = findViewById(R.id.bubble);
        name = findViewById(R.id.name);
        text = findViewById(R.id.text);
        time = findViewById(R.id.time);
    }

    public void bind(Realm realm, DM dm, long accountId) {
        // A sender id equal to accountId marks the message as sent by this account.
        boolean sent = dm.getSenderId() == accountId;
        User sender = Data.getUserById(realm, dm.getSenderId());

        // Falls back to the screen name stored on the message when the Realm has no profile for
        // the sender.
        name.setText(sender != null ? sender.getName() : dm.getSenderScreenName());
        text.setText(dm.getText());
        // Shows the full time, not the elapsed time.
        time.setText(TimeUtilities.formatTweetTime(getContext(), dm.getCreatedAt().getTime()));

        // Both branches set gravity and background because rows are reused; gravity on this
        // LinearLayout moves the bubble to one side.
        setGravity(sent ? Gravity.END : Gravity.START);
        bubble.setBackgroundResource(sent ? R.drawable.view_dm_sent : R.drawable.view_dm_received);
    }
}
