/*
 * Customizes the library chat fragment with a white title bar, a back icon, a QQ icon and a
 * four-item extend menu, and injects a robot greeting into the local conversation. In initView it
 * reads the "qq" and "message" intent extras, falling back to a built-in notice, then fetches the
 * robot welcome over HTTP. It stores the greeting text or menu JSON in shared preferences under
 * "robot", then asks whether a session is already active. getNewRobotWelcome calls saveMessage
 * only when the session id comes back empty; saveMessage builds a received message from the stored
 * value and refreshes the list.
 */
package com.melvilia.zuan.utils.huanxin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.zuan.R;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.ValueCallBack;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;

import java.util.UUID;

import org.json.JSONObject;

public class CustomChatFragment extends ChatFragment {

    /**
     * Account handed to CommonUtils.startQQKeFu when the notice dialog is confirmed.
     */
    private String qq;

    /**
     * Dialog text shown by the right title-bar icon; after initView it is never empty.
     */
    private String message;

    @Override
    protected void initView() {
        super.initView();
        titleBar.setBackgroundColor(Color.parseColor("#ffffff"));

        qq = getActivity().getIntent().getStringExtra("qq");
        message = getActivity().getIntent().getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            message = "亲，由于咨询量交大，请添加好友后在发送消息或图片，否则有可能会被腾讯拦截而接收不到，耽误到您的咨询。";
        }
        // Runs after the extras are read; the request is asynchronous, and its callbacks use
        // getContext().
        getNewRobotWelcome();

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        titleBar.setLeftImageResource(R.drawable.dy_back);
        titleBar.setRightImageResource(R.drawable.dy_qq_icon);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button opens the QQ contact; closing the dialog any other way
                // does nothing more.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.startQQKeFu(getActivity(), qq);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void registerExtendMenuItem() {
        // Assigned before the super call so that call sees these four icons.
        itemdrawables = new int[]{R.drawable.hd_take_photo, R.drawable.hd_galley,
                R.drawable.hd_video,
                R.drawable.hd_file};
        super.registerExtendMenuItem();

    }

    /**
     * 获取机器人欢迎
     */
    public void getNewRobotWelcome() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("tenantId", "YOUR_TENANT_ID");
        params.put("orgName", "YOUR_ORG_NAME");
        params.put("appName", "YOUR_APP_NAME");
        params.put("userName", "service_account");
        // The token comes from the current ChatClient session, and the request is made under the
        // service_account user name.
        params.put("token", ChatClient.getInstance().accessToken());

        Request.get(params, "http://kefu.easemob.com/v1/webimplugin/tenants/robots/welcome?channelType=easemob&originType=app", new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonobject = new JSONObject(response);
                    Log.e("数据1----〿", jsonobject.optJSONObject("entity").optString("greetingText"));
                    // Type 0 stores the plain text and type 1 stores the menu's ext.msgtype
                    // object. Any other value stores nothing but still goes on to the session
                    // check.
                    int code = jsonobject.optJSONObject("entity").optInt("greetingTextType");//代表机器人欢迎语类型：0表示欢迎语；1表示菜单消息
                    String greetingText = jsonobject.optJSONObject("entity").optString("greetingText");
                    if (code == 0) {
                        SPManager.putValue(getContext(), "robot", greetingText);
                    } else if (code == 1) {
                        // Turning each '&amp;quot;' back into a double quote makes the escaped
                        // menu string parseable as a JSONObject.
                        String s = greetingText.replaceAll("&amp;quot;", "\"");
                        JSONObject object = new JSONObject(s);
                        JSONObject msgtype = object.getJSONObject("ext").getJSONObject("msgtype");
                        SPManager.putValue(getContext(), "robot", msgtype.toString());
                        Log.e("TAG", "菜单消息rob_welcome= " + msgtype);
                    }
                    // Runs after the greeting is stored, so saveMessage reads the new value.
                    ChatClient.getInstance().chatManager().getCurrentSessionId("YOUR_CHANNEL_IM_ID", new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            Log.e("TAG  value:", value + "  当返回value不为空时，则返回的当前会话的会话ID，也就是说会话正在咨询中，不需要发送欢迎语");
                            // An empty session id means no conversation is in progress, so the
                            // greeting is inserted; a non-empty id skips it.
                            if (value.isEmpty()) {
                                saveMessage();
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {

                        }
                    });
                } catch (Exception e) {
                    // Parse failures, such as a missing entity object (optJSONObject yields null)
                    // or malformed menu JSON, land here and skip the session check.
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }
        });
    }

    /**
     * save a message
     */
    public void saveMessage() {
        // Created as a received message so the greeting shows as incoming.
        Message message = Message.createReceiveMessage(Message.Type.TXT);

        // Yields an empty string if no greeting was ever stored; isRobotMenu rejects it, so an
        // empty text message is built.
        String msg = SPManager.getValue(getContext(), "robot", "");

        EMTextMessageBody body = null;
        // Menu JSON goes into the msgtype attribute with an empty text body; anything else becomes
        // the text body itself.
        if (!isRobotMenu(msg)) {
            body = new EMTextMessageBody(msg);
        } else {
            try {
                body = new EMTextMessageBody("");//不添加消息展示，主要使用自定义的类型
                // If this parse fails, the body stays empty text and no attribute is set.
                message.setAttribute("msgtype", new JSONObject(msg));
            } catch (Exception e) {
                Log.e("RobotMenu", "onError:" + e.getMessage());
            }

        }
        message.setFrom("service_account");
        message.addBody(body);
        message.setMsgTime(System.currentTimeMillis());
        message.setStatus(Message.Status.SUCCESS);
        // A random UUID gives each injected greeting its own id, so repeated calls add separate
        // messages.
        message.setMsgId(UUID.randomUUID().toString());

        // Saved locally through the chat manager; the refresh below then redraws the list.
        ChatClient.getInstance().chatManager().saveMessage(message);

        messageList.refresh();

        Log.e("Robot Message", "saveMessage : "
                + message.toString()
                + "  ext: " + message.ext());
    }

    /**
     * 判断JSON字符串是否为菜单
     *
     * @param msg
     * @return true menu；false not menu
     */
    private boolean isRobotMenu(String msg) {

        try {
            // A string counts as a menu only if it parses as a JSON object containing a "choice"
            // object. Any failure, including empty or plain text, returns false.
            JSONObject jsonObject = new JSONObject(msg);

            jsonObject.getJSONObject("choice");

        } catch (Exception e) {
            return false;
        }
        return true;

    }
}
