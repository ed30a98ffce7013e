// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.ValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The conversations, by the other side's name. A session with a service number starts when the visitor first writes to it. */
public class ChatManager {
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private final Map<String, String> sessions = new HashMap<String, String>();

    /** The id of the session in progress with toUser, or "" when there is none. */
    public void getCurrentSessionId(String toUser, ValueCallBack<String> callback) {
        String id;
        synchronized (this) {
            id = sessions.get(toUser);
        }
        callback.onSuccess(id == null ? "" : id);
    }

    public synchronized void saveMessage(Message message) {
        String key = message.getUserName();
        List<Message> list = conversations.get(key);
        if (list == null) {
            list = new ArrayList<Message>();
            conversations.put(key, list);
        }
        list.add(message);
    }

    public synchronized void sendMessage(Message message) {
        message.setStatus(Message.Status.SUCCESS);
        saveMessage(message);
        if (!sessions.containsKey(message.getTo())) {
            sessions.put(message.getTo(), UUID.randomUUID().toString());
        }
    }

    public synchronized List<Message> getMessages(String username) {
        List<Message> list = conversations.get(username);
        return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
    }
}
