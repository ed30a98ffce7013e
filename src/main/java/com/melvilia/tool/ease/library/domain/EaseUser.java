/*
 * Holds one chat user, with the username fixed at construction and the other values set
 * afterwards.
 */
package com.melvilia.tool.ease.library.domain;

/**
 * 聊天用户:用户名(环信账号)、昵称、头像、uuid、性别
 */
public class EaseUser {
    private String username;
    private String nick;
    private String avatar;
    private String uuid;
    private int gender;

    /**
     * Only the username is required; nick, avatar and uuid stay null and gender 0 until set.
     */
    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
