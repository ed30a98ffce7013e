/*
 * Keeps the current user's login profile in one lazily created instance, and mirrors each string
 * field into the login share file through ToolFile. Setters write the field and the share entry
 * together. Getters return the field and, when it is empty or null, reload it from the share file
 * with a fallback chosen per key. initUser replaces the whole profile from a key/value map after
 * clear() has emptied memory and deleted the file, and isLogin treats a non-empty uid as being
 * signed in. Every path reads AppMelvilia.context, so that context must be set before any call.
 */
package com.melvilia.zuan.module.me.login.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.OSSInit;

import java.util.Map;

public class UserInfo {
    /**
     * The single shared instance is created by the first getInstance call and never replaced;
     * clear() empties it rather than discarding it.
     */
    private static UserInfo inStance;

    private String auth = "";
    private String uid = "";
    private String username = "";
    private String email="";
    private String mobile = "";
    private String nickname = "";
    private String gender = "";
    private String avatar = "";
    /**
     * Starts at "-1", the same value clear() and initUser use when no login type is known.
     */
    private String loginType = "-1";
    private String expand = "";
    private String invite = "";
    private String credits = "";
    private String income = "";
    private String successful_exchange = "";
    /**
     * These in-memory defaults ("0") differ from the getter fallbacks: once clear() has emptied
     * them, getStatus_signin falls back to "1" and getSubscribe_status to "0" from the emptied
     * share file.
     */
    private String status_signin = "0";
    private String subscribe_status = "0";
    /**
     * Memory-only flags: their accessors never touch the share file, so they return to false and 1
     * only when a new instance is built in a new process.
     */
    private boolean ischangeMoney = false;
    private int isOneYuan = 1;
    /**
     * These six start as null. The constructor fills the first three from the share file, while
     * birthday, love and education stay null until clear() or a setter runs. Their getters treat
     * null like empty and load the fallback.
     */
    private String qq_id;
    private String wx_id;
    private String xm_id;
    private String birthday;
    private String love;
    private String education;

    /**
     * Created on first call. The constructor reads AppMelvilia.context, so that must be set before
     * the first call.
     */
    public static UserInfo getInstance() {
        if (inStance == null) {
            inStance = new UserInfo();
        }
        return inStance;
    }

    /**
     * Preloads only the login identity and contact fields. Credits, income, the status fields and
     * the three profile fields load lazily in their getters on first read.
     */
    private UserInfo() {
        loginType = ToolFile.getShare("loginType", "-1", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        auth = ToolFile.getShare("auth", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        uid = ToolFile.getShare("uid", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        username = ToolFile.getShare("username", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        mobile = ToolFile.getShare("mobile", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        nickname = ToolFile.getShare("nickname", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        gender = ToolFile.getShare("gender", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        avatar = ToolFile.getShare("avatar", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        email = ToolFile.getShare("email", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        expand = ToolFile.getShare("expand", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        invite = ToolFile.getShare("invite", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        qq_id = ToolFile.getShare("qq_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        wx_id = ToolFile.getShare("wx_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        xm_id = ToolFile.getShare("xm_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
    }

    /**
     * Each value is copied with toString(), so a key that is present but mapped to null throws
     * NullPointerException. By then clear() has already wiped the file, and only the keys handled
     * before the failure have been rewritten.
     */
    public void initUser(Map<String, Object> map) {
        // Runs first so that keys missing from the map do not keep the previous user's values in
        // memory or in the share file.
        this.clear();
        if (map.containsKey("auth")) {
            auth=map.get("auth").toString();
            setAuth(auth);
        }

        if (map.containsKey("uid")) {
            uid=map.get("uid").toString();
            setUid(uid);
        }
        if (map.containsKey("username")) {
            username=map.get("username").toString();
            setUsername(username);
        }
        if (map.containsKey("mobile")) {
            mobile=map.get("mobile").toString();
            setMobile(mobile);
        }
        if (map.containsKey("nickname")) {
            nickname=map.get("nickname").toString();
            setNickname(nickname);
        }
        if (map.containsKey("gender")) {
            gender=map.get("gender").toString();
            setGender(gender);
        }
        if (map.containsKey("avatar")) {
            avatar=map.get("avatar").toString();
            setAvatar(avatar);
        }
        if (map.containsKey("email")) {
            email=map.get("email").toString();
            setEmail(email);
        }if (map.containsKey("email")) {
            email=map.get("email").toString();
            setEmail(email);
        }

        if (map.containsKey("expand")) {
            expand=map.get("expand").toString();
            setExpand(expand);
        }
        if (map.containsKey("invite")) {
            invite=map.get("invite").toString();
            setInvite(invite);
        }

        // loginType is persisted even when the map lacks it, as "-1", so after initUser the share
        // file holds a login type; the fields above are persisted only when their key is present.
        loginType = "-1";
        if (map.containsKey("loginType")) {
            loginType=map.get("loginType").toString();
        }
        setLoginType(loginType);

        // These defaults stay in memory only, and nothing is written when the key is absent.
        // subscribe_status is then served as "0" by its getter without a share read, while the
        // three ids read back "" from the emptied file.
        subscribe_status = "0";
        if (map.containsKey("subscribe_status")) {
            subscribe_status=map.get("subscribe_status").toString();
            setSubscribe_status(subscribe_status);
        }
        xm_id = "";
        if (map.containsKey("xm_id")) {
            xm_id=map.get("xm_id").toString();
            setXm_id(xm_id);
        }
        qq_id = "";
        if (map.containsKey("qq_id")) {
            qq_id=map.get("qq_id").toString();
            setQq_id(qq_id);
        }
        wx_id = "";
        if (map.containsKey("wx_id")) {
            wx_id=map.get("wx_id").toString();
            setWx_id(wx_id);
        }

        // birthday, education and love are reset by clear(). If the map lacks them, their getters
        // fall back to the placeholder.
        if (map.containsKey("birthday")) {
            setBirthday(map.get("birthday").toString());
        }
        if (map.containsKey("education")) {
            setEducation(map.get("education").toString());
        }
        if (map.containsKey("love")) {
            setLove(map.get("love").toString());
        }
    }

    /**
     * Empties the in-memory profile and deletes the entire login share file. ischangeMoney and
     * isOneYuan keep their in-memory values.
     */
    public void clear() {
        auth = "";
        uid = "";
        username = "";
        mobile = "";
        nickname = "";
        gender = "";
        avatar = "";
        email = "";
        expand = "";
        invite = "";
        credits = "";
        income = "";
        successful_exchange = "";
        status_signin = "";
        subscribe_status = "";
        qq_id = "";
        xm_id = "";
        wx_id = "";
        birthday = "";
        love = "";
        education = "";
        // setLoginType writes "-1" to the file just before clearShare deletes the file, so
        // afterwards "-1" survives only in memory. getLoginType returns it without a share read
        // because it is non-empty.
        setLoginType("-1");
        ToolFile.clearShare(ToolShareParference.SHARE_FILE_NAME_LOGIN,AppMelvilia.context);
    }

    /**
     * Tests the email field directly rather than calling getEmail(), so an empty in-memory email
     * falls through to getMobile(); a user with both set gets the email.
     */
    public String getAccount() {

        if (TextUtils.isEmpty(email)) {
            return getMobile();
        } else {
            return getEmail();
        }
    }

    /**
     * Same pattern as the other string getters: an empty or null field is refilled from the share
     * file. A key whose stored value is also empty triggers a share read on every call.
     */
    public String getEmail() {
        if (TextUtils.isEmpty(email)) {
            email = ToolFile.getShare("email", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return email;
    }

    /**
     * Each setter persists immediately, which lets initUser refresh memory and rewrite the file
     * entry with one call per key.
     */
    public void setEmail(String email) {
        this.email = email;
        ToolFile.saveShare("email", email, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getAuth() {
        if (TextUtils.isEmpty(auth)) {
            auth = ToolFile.getShare("auth", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
        ToolFile.saveShare("auth", auth, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            uid = ToolFile.getShare("uid", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        ToolFile.saveShare("uid", uid, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getUsername() {
        if (TextUtils.isEmpty(username)) {
            username = ToolFile.getShare("username", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        ToolFile.saveShare("username", username, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getMobile() {
        if (TextUtils.isEmpty(mobile)) {
            mobile = ToolFile.getShare("mobile", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        ToolFile.saveShare("mobile", mobile, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getNickname() {

        if (TextUtils.isEmpty(nickname)) {
            nickname = ToolFile.getShare("nickname", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        ToolFile.saveShare("nickname", nickname, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    /**
     * @return 1:男
     */
    public String getGender() {
        if (TextUtils.isEmpty(gender)) {
            gender = ToolFile.getShare("gender", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return gender;
    }

    /**
     * Reads the gender field directly without the lazy reload, so it returns "女" for any value
     * other than "1", including an empty field that getGender() would have refilled.
     */
    public String getGenderFormat() {
        return "1".equals(gender) ? "男" : "女";
    }

    public void setGender(String gender) {
        this.gender = gender;
        ToolFile.saveShare("gender", gender, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            avatar = ToolFile.getShare("avatar", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return avatar;
    }

    /**
     * 头像传到 OSS 后: 头像地址换成按 uid 存的那个对象
     */
    public void upDateAvatar() {
        // Goes through setAvatar, so the new object URL is also written to the share file and
        // stays there until the next clear().
        setAvatar(OSSInit.getObjectUrl(UserHeadUtils.getUidPath()));
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        ToolFile.saveShare("avatar", avatar, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    /**
     * Falls back to "" here, not "-1" as the constructor does, so when both memory and file are
     * empty this returns "".
     */
    public String getLoginType() {
        if (TextUtils.isEmpty(loginType)) {
            loginType = ToolFile.getShare("loginType", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
        ToolFile.saveShare("loginType", loginType, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    /**
     * Signed in means a non-empty uid. getUid may reload it from the share file, and clear() makes
     * this false until initUser or setUid supplies a uid again.
     */
    public boolean isLogin() {

        return !TextUtils.isEmpty(getUid());
    }


    /**
     * Returns at once. When the user is not signed in, the two-button dialog is only shown, and
     * the login screen starts later from the OK callback, so callers must stop their action on
     * false rather than wait for the login.
     */
    public boolean isLoginWithDialog(final Activity activity) {

        boolean fla = isLogin();
        if(!fla){
            ToolDialog.showTwoBtnDialog("您需要先登录?", activity, new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActLogin.class);
                    activity.startActivity(intent);
                }
            });
        }
        return fla;
    }

    public String getExpand() {
        if (TextUtils.isEmpty(expand)) {
            expand = ToolFile.getShare("expand", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
        ToolFile.saveShare("expand", expand, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    /**
     * Reads the invite field without reloading it. Both an empty value and the text "0" count as
     * no invite: "0" gives false and "12" gives true.
     */
    public boolean hasInvite() {
        return !TextUtils.isEmpty(invite) && !invite.equals("0");
    }

    public String getInvite() {
        if (TextUtils.isEmpty(invite)) {
            invite = ToolFile.getShare("invite", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return invite;
    }

    public void setInvite(String invite) {
        ToolFile.saveShare("invite", invite, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.invite = invite;
    }

    public String getCredits() {
        if (TextUtils.isEmpty(credits)) {
            credits = ToolFile.getShare("credits", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return credits;
    }

    public void setCredits(String credits) {
        ToolFile.saveShare("credits", credits, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.credits = credits;
    }

    /**
     * Falls back to "0", as successful_exchange and subscribe_status do; status_signin falls back
     * to "1" and credits to "".
     */
    public String getIncome() {
        if (TextUtils.isEmpty(income)) {
            income = ToolFile.getShare("income", "0", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return income;
    }

    public void setIncome(String income) {
        ToolFile.saveShare("income", income, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.income = income;
    }

    /**
     * clear() deletes this key from the file, so the first read after it returns "1".
     */
    public String getStatus_signin() {
        if (TextUtils.isEmpty(status_signin)) {
            status_signin = ToolFile.getShare("status_signin", "1", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return status_signin;
    }

    public void setStatus_signin(String status_signin) {
        ToolFile.saveShare("status_signin", status_signin, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.status_signin = status_signin;
    }

    public String getSubscribe_status() {
        if (TextUtils.isEmpty(subscribe_status)) {
            subscribe_status = ToolFile.getShare("subscribe_status", "0", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return subscribe_status;
    }

    public void setSubscribe_status(String subscribe_status) {
        ToolFile.saveShare("subscribe_status", subscribe_status, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.subscribe_status = subscribe_status;
    }

    public String getSuccessful_exchange() {
        if (TextUtils.isEmpty(successful_exchange)) {
            successful_exchange = ToolFile.getShare("successful_exchange", "0", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return successful_exchange;
    }

    public void setSuccessful_exchange(String successful_exchange) {
        ToolFile.saveShare("successful_exchange", successful_exchange, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.successful_exchange = successful_exchange;
    }

    public boolean isIschangeMoney() {
        return ischangeMoney;
    }

    public void setIschangeMoney(boolean ischangeMoney) {
        this.ischangeMoney = ischangeMoney;
    }

    public String getQq_id() {
        if (TextUtils.isEmpty(qq_id)) {
            qq_id = ToolFile.getShare("qq_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return qq_id;
    }

    public void setQq_id(String qq_id) {
        ToolFile.saveShare("qq_id", qq_id, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.qq_id = qq_id;
    }

    public String getWx_id() {
        if (TextUtils.isEmpty(wx_id)) {
            wx_id = ToolFile.getShare("wx_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        // A stored literal "null" text is normalised to "" both in the field and in the result, so
        // callers see an empty id instead of that word.
        if("null".equals(wx_id)){
            wx_id = "";
        }
        return "" + wx_id;
    }

    public void setWx_id(String wx_id) {
        ToolFile.saveShare("wx_id", wx_id, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.wx_id = wx_id;
    }

    public String getXm_id() {
        if (TextUtils.isEmpty(xm_id)) {
            xm_id = ToolFile.getShare("xm_id", "", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return xm_id;
    }

    public void setXm_id(String xm_id) {
        ToolFile.saveShare("xm_id", xm_id, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
        this.xm_id = xm_id;
    }

    /**
     * When neither memory nor the file holds a birthday, this returns the fallback "其他" and caches
     * it in the field, so later calls skip the share read; love and education behave the same way.
     */
    public String getBirthday() {
        if (TextUtils.isEmpty(birthday)) {
            birthday = ToolFile.getShare("birthday", "其他", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        ToolFile.saveShare("birthday", birthday, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getLove() {
        if (TextUtils.isEmpty(love)) {
            love = ToolFile.getShare("love", "其他", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return love;
    }

    public void setLove(String love) {
        this.love = love;
        ToolFile.saveShare("love", love, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public String getEducation() {
        if (TextUtils.isEmpty(education)) {
            education = ToolFile.getShare("education", "其他", AppMelvilia.context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        }
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
        ToolFile.saveShare("education", education, ToolShareParference.SHARE_FILE_NAME_LOGIN, AppMelvilia.context);
    }

    public int getIsOneYuan() {
        return isOneYuan;
    }

    public void setIsOneYuan(int isOneYuan) {
        this.isOneYuan = isOneYuan;
    }
}
