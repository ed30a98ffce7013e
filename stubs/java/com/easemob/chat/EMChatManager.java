// Stand-in for the Easemob IM 2.x SDK: messages and conversations kept in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** The conversation with username, made empty on first use. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, false);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Sends message to its receiver: here it joins the conversation with the receiver as sent, as no IM server is at hand. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        message.status = EMMessage.Status.SUCCESS;
        getConversation(message.getTo()).addMessage(message);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }
}
