// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.SmileUtils;
import com.hyphenate.helpdesk.model.MessageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The messages of one conversation: received ones on the left, sent ones on the right. */
public class MessageList extends ListView {
    private final List<Message> messages = new ArrayList<Message>();
    private String username;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
            Message message = getItem(position);
            boolean sent = message.direct() == Message.Direct.SEND;
            row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            TextView bubble = (TextView) row.getChildAt(0);
            // Every message is drawn as one text bubble. Images, voice and files get no view of
            // their own and show an empty string when they have no text body.
            bubble.setText(SmileUtils.getSmiledText(getContext(), textOf(message)));
            bubble.setTextColor(sent ? Color.WHITE : Color.parseColor("#333333"));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(sent ? Color.parseColor("#2196F3") : Color.parseColor("#EEEEEE"));
            bg.setCornerRadius(dp(6));
            bubble.setBackgroundDrawable(bg);
            return row;
        }
    };

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(adapter);
    }

    public void init(String username) {
        this.username = username;
        refresh();
    }

    /** Reads the conversation again and shows its last message. */
    public void refresh() {
        messages.clear();
        if (username != null) {
            messages.addAll(ChatClient.getInstance().chatManager().getMessages(username));
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            setSelection(messages.size() - 1);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(dp(10), dp(6), dp(10), dp(6));
        TextView bubble = new TextView(getContext());
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        bubble.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        row.addView(bubble);
        return row;
    }

    /** The text body, or for a robot menu its title and choices one to a line. */
    private static String textOf(Message message) {
        // A robot menu becomes plain lines of text that cannot be tapped, where the SDK draws a
        // menu whose choices can be picked.
        if (MessageHelper.getMessageExtType(message) == MessageHelper.ExtMsgType.RobotMenuMsg) {
            JSONObject choice = message.getJSONObjectAttribute("msgtype").optJSONObject("choice");
            StringBuilder sb = new StringBuilder(choice.optString("title"));
            JSONArray items = choice.optJSONArray("items");
            if (items == null) {
                items = choice.optJSONArray("list");
            }
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                sb.append('\n').append(item != null ? item.optString("name") : items.optString(i));
            }
            return sb.toString();
        }
        return message.body() != null ? message.body().getMessage() : "";
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
