// Stand-in for the Easemob IM 2.x SDK: messages and conversations kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages here carry no type or body, only sender, receiver, time, unread flag and attributes;
 * the SDK's EMMessage also holds a typed message body.
 */
public class EMMessage {
    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public Direct direct;
    public Status status = Status.CREATE;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;

    /** A message in a conversation with username: sent by from to it, or received by it from the other side. */
    public EMMessage(Direct direct, String from, String to) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.unread = direct == Direct.RECEIVE;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value.toString();
    }

    public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                throw new EaseMobException(e.getMessage());
            }
        }
        throw new EaseMobException("attribute " + key + " not found");
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other party of the conversation the message belongs to. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
