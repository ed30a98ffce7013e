/*
 * A swipe-menu list whose adapter draws one row per conversation in the list given to init. It
 * keeps a reference to that list, not a copy, so the owner changes the contents and calls refresh
 * to redraw. A row with a last message shows the nickname, avatar, message preview and timestamp
 * taken from that message. A row without one shows only the username and blank text. Every row
 * also has an unread-count badge.
 */
package com.melvilia.tool.ease.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.melvilia.tool.R;
import com.melvilia.tool.ease.library.utils.EaseCommonUtils;
import com.melvilia.tool.ease.library.utils.EaseSmileUtils;
import com.melvilia.tool.ease.library.utils.EaseUserUtils;
import com.melvilia.tool.view.listview.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

/**
 * 会话列表:头像、昵称、最后一条消息、时间和未读数,可左滑删除
 */
public class EaseConversationList extends SwipeMenuListView {
    /**
     * Owned and changed by the caller; it stays null until init, so init must run before the list
     * is shown or getItem is called.
     */
    private List<EMConversation> conversations;
    private ConversationAdapter adapter;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<EMConversation> conversationList) {
        conversations = conversationList;
        // A new adapter on every init; later refreshes go through whichever adapter was set last.
        adapter = new ConversationAdapter();
        setAdapter(adapter);
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    public void refresh() {
        // Does nothing before init.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list is refilled or re-sorted and do
            // not identify a conversation.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Name, message, time and the unread badge are set on every call,
            // so a reused row does not keep these from its previous conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tool2_ease_row_conversation, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView message = (TextView) convertView.findViewById(R.id.message);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            if (last != null) {
                // Name and avatar come from the last message through EaseUserUtils, not from the
                // conversation itself.
                name.setText(EaseUserUtils.getToNicknameFromMessage(last));
                EaseUserUtils.setUserAvatar1(getContext(), EaseUserUtils.getToAvatarFromMessage(last), avatar);
                // The preview passes through getSmiledText and is set as SPANNABLE, so spans on
                // the text are kept.
                message.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(last, getContext())),
                        TextView.BufferType.SPANNABLE);
                // getMsgTime is in milliseconds, which is the unit Date expects.
                time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
            } else {
                name.setText(conversation.getUserName());
                message.setText("");
                time.setText("");
            }
            if (conversation.getUnreadMsgCount() > 0) {
                unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
                unread.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without
                // unread messages share the same layout.
                unread.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
