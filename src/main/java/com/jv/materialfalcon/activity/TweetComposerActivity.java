package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.view.GifEditText;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes a tweet, or a reply when an in-reply-to id is given, with up to four pictures or a GIF
 * from the keyboard, and posts it for the account.
 */
public class TweetComposerActivity extends AppCompatActivity {

    private static final String EXTRA_IN_REPLY_TO_ID = "in_reply_to_id";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final int PICK_PICTURES_REQUEST = 1;
    // As many as postTweetAsync uploads.
    private static final int MAX_PICTURES = 4;

    private long inReplyToId;
    private long accountId;
    private GifEditText editText;
    private TextView attached;
    private final ArrayList<String> paths = new ArrayList<>();
    private InputContentInfoCompat gif;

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

        editText = findViewById(R.id.composer_text);
        editText.setText(text);
        // Focus comes first, as a field that takes it before its layout puts the cursor at the
        // end. A reply goes on after the mention; a prefilled quote (a space, then the tweet's
        // link) takes the comment in front of the link.
        editText.requestFocus();
        editText.setSelection(inReplyToId > 0 ? text.length() : 0);
        editText.setOnCommitContentListener(new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
                if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    info.requestPermission();
                }
                gif = info;
                showAttached();
                return true;
            }
        });
        attached = findViewById(R.id.composer_attached);

        findViewById(R.id.composer_add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_PICTURES_REQUEST);
            }
        });

        findViewById(R.id.composer_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * The picked pictures are copied into the cache dir, as the upload reads files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PICTURES_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (clip == null && data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            for (int i = 0; i < uris.size() && paths.size() < MAX_PICTURES; i++) {
                File file = new File(getCacheDir(), "picked_" + System.nanoTime());
                try (InputStream in = getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                paths.add(file.getPath());
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.screen_load_error, Toast.LENGTH_SHORT).show();
        }
        showAttached();
    }

    private void showAttached() {
        attached.setText(getString(R.string.screen_attached, gif != null ? 1 : paths.size()));
    }

    private void send() {
        // The application context outlives this screen, which closes right away. A GIF from the
        // keyboard goes instead of the pictures.
        String text = editText.getText().toString();
        if (gif != null) {
            TweetProvider.getInstance().postGifTweetAsync(getApplicationContext(), accountId, text, gif, inReplyToId);
        } else {
            TweetProvider.getInstance().postTweetAsync(getApplicationContext(), accountId, text, paths, inReplyToId);
        }
        finish();
    }
}
