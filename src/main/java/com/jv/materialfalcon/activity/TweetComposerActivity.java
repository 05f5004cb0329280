package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Tweet;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Writes a tweet, or a reply when an in-reply-to id is given, and posts it for the account.
 */
public class TweetComposerActivity extends AppCompatActivity {

    private static final String EXTRA_IN_REPLY_TO_ID = "in_reply_to_id";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_ACCOUNT_ID = "account_id";

    private long inReplyToId;
    private long accountId;
    private EditText editText;

    public static Intent createIntent(Context context, long inReplyToId, String text, long accountId) {
        Intent intent = new Intent(context, TweetComposerActivity.class);
        intent.putExtra(EXTRA_IN_REPLY_TO_ID, inReplyToId);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        return intent;
    }

    public static void start(Activity activity, long inReplyToId, String text, long accountId) {
        activity.startActivity(createIntent(activity, inReplyToId, text, accountId));
    }

    public static void startComposer(Activity activity, long inReplyToId, String text, long accountId) {
        start(activity, inReplyToId, text, accountId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composer);

        inReplyToId = getIntent().getLongExtra(EXTRA_IN_REPLY_TO_ID, 0L);
        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0L);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text == null) {
            text = "";
        }

        Realm realm = Realm.getDefaultInstance();
        // Account 0 means the active account; with none it stays 0 and posting asks for a login.
        if (accountId == 0L) {
            Account account = Data.getActiveAccount(realm);
            if (account != null) {
                accountId = account.getId();
            }
        }
        // A reply starts with the replied-to author's screen name.
        if (inReplyToId > 0) {
            Tweet tweet = Data.getTweetById(realm, inReplyToId);
            if (tweet != null) {
                String mention = "@" + tweet.getAuthor().getScreenName();
                if (!text.contains(mention)) {
                    text = mention + " " + text;
                }
            }
        }
        realm.close();

        editText = (EditText) findViewById(R.id.composer_text);
        editText.setText(text);
        editText.setSelection(text.length());

        findViewById(R.id.composer_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The application context outlives this screen, which closes right away.
        TweetProvider.getInstance2().postTweetAsync(getApplicationContext(), accountId,
                editText.getText().toString(), new ArrayList<String>(), inReplyToId);
        finish();
    }
}
