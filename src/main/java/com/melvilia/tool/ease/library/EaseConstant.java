/*
 * Holds string keys and int codes shared by the chat code. EaseUserUtils reads the EXTRA_ nickname
 * and avatar keys as message attributes and reads WEICHAT_MSG as a JSON attribute holding an agent
 * object. It also compares DUO_YOU_KE_FU_USERNAEM with a message's user name.
 */
package com.melvilia.tool.ease.library;

public class EaseConstant {
    public static final String DUO_YOU_ADMIN = "admin";//多游运营管理默认客服账号
    /**
     * A received message whose user name equals this value takes its displayed name and avatar
     * from the agent object, not from the nickname and avatar attributes.
     */
    public static final String DUO_YOU_KE_FU_USERNAEM = "duoyouserver";//多游客服

    /**
     * 消息属性 是否使用微信客服信息
     */
    public static final String WEICHAT_MSG = "weichat";

    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";


    //阅后即焚
    public static final String EASE_ATTR_READFIRE = "em_readFire";
    //撤回消息属性
    public static final String EASE_ATTR_REVOKE = "em_revoke";
    //撤回消息关联的消息ID
    public static final String EASE_ATTR_REVOKE_MSG_ID = "em_revoke_messageId";
    //表情包消息
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    //表情ID 类型属性
    public static final String MESSAGE_ATTR_EXPRESSION_ID="em_expression_id";

    public static final String EASE_ATTR_MSG_ID="em_msg_id";

    public static final String EASEUI_SHARED_NAME="ease_shared";
    public static final String EASEUI_IMAGEVIEW_RADIUS = "radius";
    public static final String EASEUI_IMAGEVIEW_SHAPE_TYPE = "shape_type";
    public static final String EASEUI_IMAGEVIEW_BORDER_WIDTH = "border_width";
    public static final String EASEUI_IMAGEVIEW_BORDER_COLOR = "border_color";

    /**
     * The three chat-type codes are distinct and start at 1, so an unset int field (0) matches
     * none of them.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    /**
     * extra user Id
     */
    public static final String EXTRA_USER_ID = "userId";
    
    /**
     * extra chat type
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /**
     * 是否显示聊天对象的昵称
     */
    public static final String EXTRA_SHOW_USERNICK = "showUserNick";
    /**
     * 发言人的昵称
     */
    public static final String EXTRA_FROM_NICKNAME = "fromNickname";
    /**
     * 收信人的昵称
     */
    public static final String EXTRA_TO_NICKNAME = "toNickname";
    /**
     * 发言人的头像
     */
    public static final String EXTRA_FROM_AVATAR = "fromAvatar";
    /**
     * 收信人的头像
     */
    public static final String EXTRA_TO_AVATAR = "toAvatar";
    
}
