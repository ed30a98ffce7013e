/*
 * Turns a message into a one-line preview for the conversation list. Flag attributes are checked
 * in a fixed order: revoked, video call, voice call, big emoji, then read-and-burn. The first flag
 * that is set decides the text; if none is set, the message's "txt" attribute is returned.
 */
package com.melvilia.tool.ease.library.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.melvilia.tool.ease.library.EaseConstant;

/**
 * 会话列表用到的消息工具
 */
public class EaseCommonUtils {
    /**
     * 文字消息内容所在的消息属性
     */
    public static final String ATTR_TEXT = "txt";

    /**
     * 消息摘要:通话、表情、撤回等按消息属性给出提示文字,文字消息为其内容,其余为空
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message == null) {
            return "";
        }
        // Revoked is checked first, so a revoked call or emoji message shows as revoked.
        if (hasAttribute(message, EaseConstant.EASE_ATTR_REVOKE)) {
            return "[消息已撤回]";
        }
        if (hasAttribute(message, EaseConstant.MESSAGE_ATTR_IS_VIDEO_CALL)) {
            return "[视频通话]";
        }
        if (hasAttribute(message, EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL)) {
            return "[语音通话]";
        }
        if (hasAttribute(message, EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION)) {
            return "[动画表情]";
        }
        if (hasAttribute(message, EaseConstant.EASE_ATTR_READFIRE)) {
            return "[阅后即焚]";
        }
        // If reading "txt" throws, for example on a message without that attribute, the preview is
        // empty.
        try {
            return message.getStringAttribute(ATTR_TEXT);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasAttribute(EMMessage message, String key) {
        try {
            String value = message.getStringAttribute(key);
            // Any readable value other than "false" or "0", such as "true" or "1", counts as set.
            // A read that throws counts as not set.
            return !"false".equals(value) && !"0".equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
