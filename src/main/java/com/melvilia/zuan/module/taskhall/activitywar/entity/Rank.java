/*
 * One row of a leaderboard, holding logo URL, number, rank position, money and nickname through
 * getters and setters. Only the rank position is an int; number and money are kept as strings,
 * just as they are set.
 */
package com.melvilia.zuan.module.taskhall.activitywar.entity;

/**
 * 排行榜的一行
 */
public class Rank {

    private String logoUrl;
    private String number;
    private int rankNo;
    private String money;
    private String nickname;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getRankNo() {
        return rankNo;
    }

    public void setRankNo(int rankNo) {
        this.rankNo = rankNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
