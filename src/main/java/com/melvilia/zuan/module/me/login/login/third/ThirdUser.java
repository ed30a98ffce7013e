/*
 * Holds a third-party user id, nickname, avatar URL and gender, with every field defaulting to an
 * empty string.
 */
package com.melvilia.zuan.module.me.login.login.third;

public class ThirdUser {
    public String userid = "";
    public String nickname = "";
    public String avatar = "";
    public String gender = "";
}
