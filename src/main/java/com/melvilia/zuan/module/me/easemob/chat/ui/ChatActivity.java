/*
 * One-to-one chat screen backed by the chat SDK conversation for the userId extra. onCreate marks
 * that conversation read and binds a plain list of strings to the ListView. refresh rebuilds those
 * strings from every message in the conversation, with a prefix on sent ones. sendText builds a
 * message that carries the text and both sides' nicknames and avatars as attributes, hands it to
 * the SDK and refreshes. The list updates only when refresh runs.
 */
package com.melvilia.zuan.module.me.easemob.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.ease.library.EaseConstant;
import com.melvilia.tool.ease.library.utils.EaseCommonUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 与师徒(环信 IM)单聊:显示与对方的会话消息,发送文字消息
 */
public class ChatActivity extends BaseActivity {
    /**
     * 文字消息内容所在的消息属性
     */
    public static final String ATTR_TEXT = EaseCommonUtils.ATTR_TEXT;

    private String userId;
    private EMConversation conversation;
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    /**
     * Does nothing for a null activity. nick and avatar travel as extras and are used both for the
     * title and in each sent message.
     */
    public static void gotoActivity(Activity activity, String userId, String nick, String avatar) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nick", nick);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        userId = getIntent().getStringExtra("userId");
        String nick = getIntent().getStringExtra("nick");
        // Falls back to the raw userId when no nickname was passed.
        TitleBarManager.newInstance(this).setTitle(TextUtils.isEmpty(nick) ? userId : nick).setBack();
        // Must be set before refresh, which reads every message from this conversation.
        conversation = EMChatManager.getInstance().getConversation(userId);
        conversation.markAllMessagesAsRead();
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, R.layout.tool_item_text_1, R.id.text1, lines);
        listView.setAdapter(adapter);
        input = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of spaces counts as empty and is not sent.
                sendText(input.getText().toString().trim());
            }
        });
        refresh();
    }

    private void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The sender is the logged-in user's uid and the receiver is the userId extra.
        EMMessage message = new EMMessage(EMMessage.Direct.SEND, UserInfo.getInstance().getUid(), userId);
        message.setAttribute(ATTR_TEXT, text);
        // 会话列表按这些属性显示对方的昵称和头像
        message.setAttribute(EaseConstant.EXTRA_FROM_NICKNAME, UserInfo.getInstance().getNickname());
        message.setAttribute(EaseConstant.EXTRA_FROM_AVATAR, UserInfo.getInstance().getAvatar());
        message.setAttribute(EaseConstant.EXTRA_TO_NICKNAME, getIntent().getStringExtra("nick"));
        message.setAttribute(EaseConstant.EXTRA_TO_AVATAR, getIntent().getStringExtra("avatar"));
        // No callback is passed, so send success or failure is not reported here.
        EMChatManager.getInstance().sendMessage(message, null);
        input.setText("");
        refresh();
    }

    private void refresh() {
        lines.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            String text;
            // A message without the text attribute makes getStringAttribute throw; it then shows
            // as an empty line instead of stopping the rebuild.
            try {
                text = message.getStringAttribute(ATTR_TEXT);
            } catch (Exception e) {
                text = "";
            }
            // A sent hello shows as 我: hello; received text has no prefix.
            lines.add((message.direct == EMMessage.Direct.SEND ? "我: " : "") + text);
        }
        adapter.notifyDataSetChanged();
    }
}
