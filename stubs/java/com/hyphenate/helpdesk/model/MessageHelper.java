// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONObject;

public class MessageHelper {
    public enum ExtMsgType {
        GeneralMsg, EvaluationMsg, OrderMsg, TrackMsg, FormMsg, ArticlesMsg, RobotMenuMsg, ToCustomServiceMsg, CustomEmojiMsg
    }

    /** Read from the message's "msgtype" attribute: a "choice" is a robot menu, "order", "track" and "articles" their kinds. */
    public static ExtMsgType getMessageExtType(Message message) {
        JSONObject msgtype = message.getJSONObjectAttribute("msgtype");
        if (msgtype == null) {
            return ExtMsgType.GeneralMsg;
        }
        if (msgtype.has("choice")) {
            return ExtMsgType.RobotMenuMsg;
        }
        if (msgtype.has("order")) {
            return ExtMsgType.OrderMsg;
        }
        if (msgtype.has("track")) {
            return ExtMsgType.TrackMsg;
        }
        if (msgtype.has("articles")) {
            return ExtMsgType.ArticlesMsg;
        }
        return ExtMsgType.GeneralMsg;
    }
}
