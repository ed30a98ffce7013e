/*
 * Holds one master-apprentice invitation record: the invitee's and inviter's user IDs, a numeric
 * relation type, a change amount, the creation time, the registration IP and the other party's
 * profile fields. parse2Invitation copies the server's snake_case JSON keys into these fields
 * through the setters and returns the same instance, so it can be chained right after the
 * constructor.
 */
package com.melvilia.zuan.module.me.usercenter.usershitu.entity;

import org.json.JSONObject;

public class Invitation {
    private String invitedUid;//用户ID
    private String relationsUid;//拜师方用户ID
    /**
     * Relation type as an int; parse2Invitation stores 0 when the key is absent or cannot be read
     * as a number.
     */
    private int relations;//关系
    private int changes;
    private String created;
    private String regip;//注册ip
    private String nickname;
    private String gender;//对方性别
    private String avatar;//对方头像
    private String nicknames;
    /**
     * Not read by parse2Invitation, so it stays null until setInvitedAwards is called.
     */
    private String invitedAwards;
    private String superiorUid;//师门ID
    /**
     * Not read by parse2Invitation; it stays false until setIsShifu is called.
     */
    private boolean isShifu;

    public Invitation() {
    }

    public String getInvitedUid() {
        return invitedUid;
    }

    public void setInvitedUid(String invitedUid) {
        this.invitedUid = invitedUid;
    }

    public String getRelationsUid() {
        return relationsUid;
    }

    public void setRelationsUid(String relationsUid) {
        this.relationsUid = relationsUid;
    }

    public int getRelations() {
        return relations;
    }

    public void setRelations(int relations) {
        this.relations = relations;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        this.changes = changes;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getRegip() {
        return regip;
    }

    public void setRegip(String regip) {
        this.regip = regip;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

    public String getInvitedAwards() {
        return invitedAwards;
    }

    public void setInvitedAwards(String invitedAwards) {
        this.invitedAwards = invitedAwards;
    }

    public String getSuperiorUid() {
        return superiorUid;
    }

    public void setSuperiorUid(String superiorUid) {
        this.superiorUid = superiorUid;
    }

    public boolean isShifu() {
        return isShifu;
    }

    public void setIsShifu(boolean shifu) {
        isShifu = shifu;
    }

    /**
     * Fills this object in place rather than building a new one. optString gives an empty string
     * and optInt gives 0 for a missing key, so a sparse JSON object does not throw, and no String
     * field set here is left null by a missing key.
     */
    public Invitation parse2Invitation(JSONObject jsonObject) {
        setInvitedUid(jsonObject.optString("invited_uid"));
        setRelationsUid(jsonObject.optString("relations_uid"));
        setRelations(jsonObject.optInt("relations"));
        setChanges(jsonObject.optInt("changes"));
        setCreated(jsonObject.optString("created"));
        setRegip(jsonObject.optString("regip"));
        setNickname(jsonObject.optString("nickname"));
        setGender(jsonObject.optString("gender"));
        setAvatar(jsonObject.optString("avatar"));
        setNicknames(jsonObject.optString("nicknames"));
        setSuperiorUid(jsonObject.optString("superior_uid"));
        return this;
    }

}
