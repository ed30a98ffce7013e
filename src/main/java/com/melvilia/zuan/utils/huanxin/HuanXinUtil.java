/*
 * Static helpers around the ChatClient customer-service SDK: setup, signing a visitor in and
 * opening ChatActivity, building one-line message previews, and logging out. All of them go
 * through ChatClient.getInstance(), which init configures. startKeFu walks a login, register,
 * login chain and opens the chat screen at every success or error callback, failed or not.
 * isChatActivityFinishing is the shared flag that ChatActivity sets in onCreate and onDestroy.
 */
package com.melvilia.zuan.utils.huanxin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.easeui.util.SmileUtils;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorInfo;

public class HuanXinUtil {

    /**
     * False while ChatActivity is alive and true after it is destroyed.
     */
    public static boolean isChatActivityFinishing;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        try {
            ChatClient.Options options = new ChatClient.Options();
            //设置好密钥
            options.setAppkey("YOUR_ORG_NAME#YOUR_APP_NAME");
            //引用自己的租户ID，或者删除
            options.setTenantId("YOUR_TENANT_ID");
            // When ChatClient.init returns false, the UIProvider setup below is skipped.
            boolean initialize = ChatClient.getInstance().init(context, options);
            if (!initialize) {
                return;
            }
            UIProvider.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始客服
     *
     * @param context
     */
    public static void startKeFu(final Activity context) {
        // The visitor identity comes from UserInfo, and every callback below reuses this same
        // object.
        final DyUserInfo dyUserInfo = new DyUserInfo();
        dyUserInfo.setUid(UserInfo.getInstance().getUid());
        dyUserInfo.setUsername(UserInfo.getInstance().getUsername());
        // An existing SDK session skips the login chain entirely.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            startToChatKefu(context, dyUserInfo);
        } else {
            if (TextUtils.isEmpty(dyUserInfo.getUid())) {
                // A user with no uid gets the current millisecond count as a string, so the login
                // call has a non-empty name.
                dyUserInfo.setUid(System.currentTimeMillis() + "");
            }
            ToolDialog.showLoadingDialog(context, "正在加载");
            // getLoginUid serves as both the user name and the password, here and in register.
            ChatClient.getInstance().login(dyUserInfo.getLoginUid(), dyUserInfo.getLoginUid(), new Callback() {
                @Override
                public void onSuccess() {
                    ToolDialog.dismissDialog();
                    startToChatKefu(context, dyUserInfo);
                }

                @Override
                public void onError(int i, String s) {
                    // Any login error triggers a register attempt, and both its success and its
                    // error lead to a second login.
                    ChatClient.getInstance().register(dyUserInfo.getLoginUid(), dyUserInfo.getLoginUid(), new Callback() {
                        @Override
                        public void onSuccess() {
                            ToolDialog.dismissDialog();
                            ChatClient.getInstance().login(dyUserInfo.getLoginUid(), dyUserInfo.getLoginUid(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    ToolDialog.dismissDialog();
                                    startToChatKefu(context, dyUserInfo);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    // The chat still opens when this second login fails.
                                    startToChatKefu(context, dyUserInfo);
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }
                            });
                        }

                        @Override
                        public void onError(int i, String s) {
                            // A failed register also leads to a retry login, and either outcome of
                            // that login opens the chat.
                            ChatClient.getInstance().login(dyUserInfo.getLoginUid(), dyUserInfo.getLoginUid(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    ToolDialog.dismissDialog();
                                    startToChatKefu(context, dyUserInfo);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    ToolDialog.dismissDialog();
                                    startToChatKefu(context, dyUserInfo);
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }
                            });
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
        }
    }

    /**
     * 启动聊天页面
     *
     * @param activity
     * @param dyUserInfo
     */
    public static void startToChatKefu(Activity activity, DyUserInfo dyUserInfo) {
        try {
            // Invite code, uid and mobile come from UserInfo, while the name and phone set below
            // come from dyUserInfo.
            String description = "邀请码:" + UserInfo.getInstance().getInvite() + " uid:" + UserInfo.getInstance().getUid() + " 手机号:" + UserInfo.getInstance().getMobile();
            VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
            visitorInfo.name(dyUserInfo.getUsername())
                    .phone(dyUserInfo.getMobile()).nickName(dyUserInfo.getUsername()).description(description).companyName("示例科技");
            // The service IM number "service_account" matches the sender name that
            // CustomChatFragment gives the injected greeting.
            Intent intent = new IntentBuilder(activity)
                    .setTargetClass(ChatActivity.class)
                    .setVisitorInfo(visitorInfo)
                    .setServiceIMNumber("service_account")//客服im号
                    .setTitleName("示例客服")//技能组/客服名称
                    .setShowUserNick(false)//如果要显示该条会话使用的用户昵称，则设置此属性为true
                    .build();
            // These two extras become CustomChatFragment's qq and message; if message is empty
            // there, the built-in notice is used instead.
            intent.putExtra("qq", dyUserInfo.getQq());
            intent.putExtra("message", dyUserInfo.getMessage());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The bottom_in enter animation pairs with the bottom_out exit in ChatActivity.finish.
            activity.overridePendingTransition(R.anim.bottom_in, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * get demo HX SDK support message type
     */
    public static void getContentWithMessage(Context context, TextView tv, Message message) {
        // Text messages go through getTextMessageTitle, the listed other types get a fixed string
        // resource, and unlisted types leave tv unchanged; any exception shows a generic
        // new-message text.
        try {

            //get message body
            if (message.getType() == Message.Type.TXT) {
                // Escaping '<' before Html.fromHtml keeps angle brackets as literal text instead
                // of tags; SmileUtils then applies smiley rendering.
                tv.setText(SmileUtils.getSmiledText(context, Html.fromHtml(getTextMessageTitle(context, message).replace("<", "&lt;"))));
            } else if (message.getType() == Message.Type.VOICE) {
                tv.setText(context.getString(R.string.message_type_voice));
            } else if (message.getType() == Message.Type.VIDEO) {
                tv.setText(context.getString(R.string.message_type_video));
            } else if (message.getType() == Message.Type.LOCATION) {
                tv.setText(context.getString(R.string.message_type_location));
            } else if (message.getType() == Message.Type.FILE) {
                tv.setText(context.getString(R.string.message_type_file));
            } else if (message.getType() == Message.Type.IMAGE) {
                tv.setText(context.getString(R.string.message_type_image));
            }
        } catch (Exception e) {
            e.printStackTrace();
            tv.setText("有新消息");
        }
    }

    public static String getTextMessageTitle(Context context, Message message) {
        try {
            String digest = null;
            // A recognized ext type gets a label resource instead of its body, and plain messages
            // fall through to the default branch and show their text.
            switch (MessageHelper.getMessageExtType(message)) {
                case EvaluationMsg:
                    digest = context.getString(R.string.message_type_eval_request);
                    break;
                case OrderMsg:
                    digest = context.getString(R.string.message_type_order_info);
                    break;
                case TrackMsg:
                    digest = context.getString(R.string.message_type_visitor_track);
                    break;
                case FormMsg:
                    digest = context.getString(R.string.message_type_form);
                    break;
                case ArticlesMsg:
                    digest = context.getString(R.string.message_type_articles);
                    break;
                case RobotMenuMsg:
                    digest = context.getString(R.string.message_type_robot);
                    break;
                case ToCustomServiceMsg:
                    digest = context.getString(R.string.message_type_tocs);
                    break;
                case CustomEmojiMsg:
                    digest = context.getString(R.string.message_type_custom_emoji);
                    break;
                default:
                    // The cast expects a text body; anything else throws, and the catch returns a
                    // fixed fallback label.
                    EMTextMessageBody msgBody = (EMTextMessageBody) message.body();
                    digest = msgBody.getMessage();
                    break;
            }
            return digest;
        } catch (Exception e) {
            e.printStackTrace();
            return "客服消息";
        }
    }

    /**
     * 退出环信
     */
    public static void logout() {
        // The callbacks are empty, so callers learn nothing about the logout result.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

}
