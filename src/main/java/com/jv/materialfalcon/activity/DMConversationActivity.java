package com.jv.materialfalcon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.adapter.DMListAdapter;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.Interactions;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.tasks.CompletionWithContext;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import twitter4j.DirectMessage;

/**
 * The direct messages between an account ("user_id") and another user ("user_with_convo_id"),
 * with a box to send one more.
 */
public class DMConversationActivity extends AppCompatActivity {

    private Realm realm;
    private long accountId;
    private long otherUserId;
    private DMListAdapter adapter;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_conversation);

        accountId = getIntent().getLongExtra("user_id", 0L);
        otherUserId = getIntent().getLongExtra("user_with_convo_id", 0L);

        realm = Realm.getDefaultInstance();
        List<DM> conversation = Data.getConversation(realm, accountId, otherUserId);
        // Opening the conversation reads its messages.
        for (DM dm : conversation) {
            Interactions.removeUnreadDm(accountId, dm.getId());
        }

        adapter = new DMListAdapter(this, realm, conversation, accountId, true);
        RecyclerView list = findViewById(R.id.dm_list);
        // Newest first, drawn from the bottom up like a chat.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        list.setAdapter(adapter);

        editText = findViewById(R.id.dm_text);
        findViewById(R.id.dm_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        TweetProvider.getInstance().sendDirectMessageAsync(this, editText.getText().toString(), accountId, otherUserId,
                new CompletionWithContext<DirectMessage>() {
                    @Override
                    public void onSuccess(Context context, DirectMessage message) {
                        Data.storeDirectMessages(realm, Collections.singletonList(message));
                        adapter.replaceItems(Data.getConversation(realm, accountId, otherUserId));
                        editText.setText("");
                    }

                    @Override
                    public void onError(Context context, Exception error) {
                        Toast.makeText(context, R.string.screen_send_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
