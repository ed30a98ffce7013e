/*
 * Resolves the names and avatars shown for chat users and messages. Profiles come from a provider
 * read once from the EaseUI singleton. The message helpers choose attributes by direction: a sent
 * message reads its own keys, and a received message reads the sender's keys. A received message
 * from the customer-service account instead reads the agent object inside the weichat JSON
 * attribute. Most helpers catch any failure and fall back to the sender or recipient ID, or return
 * an empty string.
 */
package com.melvilia.tool.ease.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.ease.library.EaseConstant;
import com.melvilia.tool.ease.library.controller.EaseUI;
import com.melvilia.tool.ease.library.domain.EaseUser;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseUserUtils {
    
    /**
     * Set once when the class is first loaded. While it is null, getUserInfo returns null and
     * setUserAvatar shows the default avatar.
     */
    static EaseUI.EaseUserProfileProvider userProvider;
    
    static {
        userProvider = EaseUI.getInstance().getUserProfileProvider();
    }
    
    /**
     * get EaseUser according username
     */
    public static EaseUser getUserInfo(String username){
        if(userProvider != null)
            return userProvider.getUser(username);
        
        return null;
    }
    
    /**
     * set user avatar
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView){
        EaseUser user = getUserInfo(username);
        // An avatar string that parses as an int is used directly as a drawable resource ID, for
        // example "123". Any other string, such as a URL, makes parseInt throw, and the catch
        // hands it to ImageLoader instead.
        if(user != null && user.getAvatar() != null){
            try {
                int avatarResId = Integer.parseInt(user.getAvatar());
                imageView.setImageResource(avatarResId);
            } catch (Exception e) {
                //not a resource id, load it as an image url
                ImageLoader.getInstance().displayImage(user.getAvatar(), imageView, ImageLoderConfigUtils.logoOptions);
            }
        }else{
            imageView.setImageResource(R.drawable.ease_default_avatar);
        }
    }

    /**
     * set user avatar
     * 如果是网址 设置网络头像
     * 如果是int值 设置本地头像
     */
    public static void setUserAvatar1(Context context, String avatar, ImageView imageView){
        if (!TextUtils.isEmpty(avatar)&&avatar.startsWith("http://")) {
            ImageLoader.getInstance().displayImage(avatar, imageView, ImageLoderConfigUtils.logoOptions);
        }else {
            try {
                int avatarResId = Integer.parseInt(avatar);
                imageView.setImageResource(avatarResId);
            } catch (Exception e) {
                //not a resource id, load it as an image url
                ImageLoader.getInstance().displayImage(avatar, imageView, ImageLoderConfigUtils.logoOptions);
            }
        }
    }

    /**
    * set user's nickname
    */
    public static void setUserNick(String nick,TextView textView){
        if(textView != null){
            textView.setText(nick);
        }
    }

    public static String getFromNicknameFromMessage(EMMessage msg) {
        String userNickname = "";
        try {
            // A sent message shows the local user's own nickname attribute. If any attribute read
            // throws, the catch leaves the name empty, and the check after the try takes over.
            if (msg.direct == EMMessage.Direct.SEND){
                userNickname = msg.getStringAttribute(EaseConstant.EXTRA_FROM_NICKNAME);

            }else {
                //客服消息
                if(EaseConstant.DUO_YOU_KE_FU_USERNAEM.equals(msg.getUserName())){

                    //客服返回的nickname在agent里面
                    JSONObject agent = getAgentInfoByMessage(msg);
                    userNickname = agent != null ? agent.optString("userNickname") : "";
                    // If getAgentInfoByMessage returns null, the name stays empty here, so the
                    // fixed label below is shown.
                    if (TextUtils.isEmpty(userNickname)){
                        userNickname = "多游客服";
                    }
                }else {
                    userNickname = msg.getStringAttribute(EaseConstant.EXTRA_FROM_NICKNAME);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a received message with no nickname attribute is shown under its sender ID
        // from getFrom().
        if (TextUtils.isEmpty(userNickname)){
            userNickname = msg.getFrom();
        }
        return userNickname;
    }

    public static String getFromAvatarFromMessage(EMMessage msg) {
        String img = "";
        try {
            if (msg.direct == EMMessage.Direct.SEND){//自己
                img = msg.getStringAttribute(EaseConstant.EXTRA_FROM_AVATAR);

            }else {
                //客服消息
                if(EaseConstant.DUO_YOU_KE_FU_USERNAEM.equals(msg.getUserName())){

                    //客服返回的头像在agent里面
                    img = getAgentInfoByMessage(msg).optString("avatar");
                    if (!TextUtils.isEmpty(img)&&(!"null".equals(img))){
                        if (!img.startsWith("http")) {
                            img = "http:"+img;
                        }
                    }
                    Log.i("username","kefu headerImg = " + img);
                }else {
                    img = msg.getStringAttribute(EaseConstant.EXTRA_FROM_AVATAR);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Returns the name of the other party in the conversation: the recipient nickname for a sent
     * message, and the sender nickname for a received one. It falls back to getTo() or getFrom()
     * to match.
     */
    public static String getToNicknameFromMessage(EMMessage msg) {
        String nickname = "";
        try {
            if (msg.direct == EMMessage.Direct.SEND){
                nickname =  msg.getStringAttribute(EaseConstant.EXTRA_TO_NICKNAME);
            }else {
                nickname =  msg.getStringAttribute(EaseConstant.EXTRA_FROM_NICKNAME);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg.direct == EMMessage.Direct.SEND){
            if (TextUtils.isEmpty(nickname)){
                nickname = msg.getTo();
            }
        }else {
            if (TextUtils.isEmpty(nickname)){
                nickname = msg.getFrom();
            }
        }
        return nickname;
    }

    public static String getToAvatarFromMessage(EMMessage msg) {
        String img = "";
        try {
            if (msg.direct == EMMessage.Direct.SEND){
                img =  msg.getStringAttribute(EaseConstant.EXTRA_TO_AVATAR);
            }else {
                img =  msg.getStringAttribute(EaseConstant.EXTRA_FROM_AVATAR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public static JSONObject getAgentInfoByMessage(EMMessage msg) {
        try {
            // Returns the agent object only when the weichat attribute exists and its agent key is
            // present and not JSON null. It returns null otherwise, and also after either
            // exception.
            JSONObject weichat = msg.getJSONObjectAttribute(EaseConstant.WEICHAT_MSG);
            if (weichat != null) {
                if (weichat.has("agent") && !weichat.isNull("agent")) {
                    JSONObject agent = weichat.getJSONObject("agent");
                    return agent;
                }
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
