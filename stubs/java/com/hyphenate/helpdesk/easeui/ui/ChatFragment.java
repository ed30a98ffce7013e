// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.easeui.widget.MessageList;
import com.hyphenate.helpdesk.easeui.widget.TitleBar;

/**
 * The chat with the service number given in the arguments (as IntentBuilder puts them): a title bar, the messages,
 * an input line that sends text, and a row of the extend-menu icons.
 */
public class ChatFragment extends Fragment {
    protected TitleBar titleBar;
    protected MessageList messageList;
    protected int[] itemdrawables;
    protected String toChatUsername;
    protected EditText inputView;
    protected Button sendButton;
    protected LinearLayout extendMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleBar = new TitleBar(context);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        messageList = new MessageList(context);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(dp(8), dp(4), dp(8), dp(4));
        inputView = new EditText(context);
        inputRow.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        inputRow.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        extendMenu = new LinearLayout(context);
        extendMenu.setPadding(dp(8), 0, dp(8), dp(4));
        root.addView(extendMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toChatUsername = args.getString(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
        }
        initView();
        setUpView();
        registerExtendMenuItem();
    }

    protected void initView() {
        Bundle args = getArguments();
        String title = args != null ? args.getString(IntentBuilder.EXTRA_TITLE_NAME) : null;
        titleBar.setTitle(TextUtils.isEmpty(title) ? toChatUsername : title);
        messageList.init(toChatUsername);
    }

    protected void setUpView() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sendTextMessage(text);
                    inputView.setText("");
                }
            }
        });
    }

    /** One icon for each of itemdrawables. */
    protected void registerExtendMenuItem() {
        extendMenu.removeAllViews();
        if (itemdrawables == null) {
            return;
        }
        // Each icon is only drawn, with no label and no click handler. The SDK's extend-menu items
        // act when tapped.
        for (int drawable : itemdrawables) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(drawable);
            item.setPadding(dp(8), dp(8), dp(8), dp(8));
            extendMenu.addView(item, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
    }

    protected void sendTextMessage(String content) {
        Message message = Message.createTxtSendMessage(content, toChatUsername);
        // The message is stored and marked SUCCESS at once, so refresh reads it back straight
        // away. The SDK sends it to the server and reports its status later.
        ChatClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    /** Closes the keyboard. */
    public void onBackPressed() {
        if (inputView != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
