package com.melvilia.zuan.utils;

public interface PageJumpConstants {
    /**
     * Tab positions start at 1, not 0.
     */
    int MAIN_TAB_POSITION_HALL = 1;
    int MAIN_TAB_POSITION_TASK = 2;
    int MAIN_TAB_POSITION_SHOU_TU = 3;
    int MAIN_TAB_POSITION_MINE = 4;

    int SYZ_TYPE_MAIN = 0;  //首页
    int SYZ_TYPE_TASK_DETAIL = 1;  //任务详情页
    int SYZ_TYPE_ONE_YUAN_COMMIT = 2;  //临时数据
    int SYZ_TYPE_WANG_MENG_HALL = 3;  //网盟大厅
    int SYZ_TYPE_ACTIVITY_WAR = 4;  //活动战场
    int SYZ_TYPE_RANK_LIST = 5;  //排行榜
    int SYZ_TYPE_SHOU_TU_TASK = 6;  //收徒任务
    int SYZ_TYPE_AWARD_RECORD = 7;  //完成任务奖励情况
    int SYZ_TYPE_EXCHANGE_CENTER = 8;  //兑换中心
    int SYZ_TYPE_EXCHANGE_RECORD = 9;  //兑换记录
    int SYZ_TYPE_SIGN = 10;  //每日签到
    int SYZ_TYPE_CHAT = 11;  //联系客服
    int SYZ_TYPE_DOWNLOAD_MANAGER = 12;  //下载管理
    int SYZ_TYPE_SYSTEM_NOTICE = 13;  //系统消息
    int SYZ_TYPE_UPDATE_VERSION = 14;  // 更新弹框
    int SZY_TYPE_START_APP = 15;    //启动应用
    int SYZ_TYPE_FOLLOW_WECHAT_ACCOUNT = 16; // 赚客微信公众号关注
    int SYZ_TYPE_BIND_WX = 17; // 赚客微信绑定
    int SYZ_TYPE_LOGIN = 18; // 登录
    int SYZ_TYPE_NOVICE = 27; // 新手引导

    /**
     * SYZ_TYPE and AD codes share one number space: SYZ_TYPE uses 0 to 18 and 27, AD uses 19 to 26
     * and 28 to 30. Any new code must avoid every value already listed.
     */
    int AD_TYPE_ZUANKE_NEWS = 28;
    int AD_TYPE_BAO_QU_LITTLE_GAME = 29;
    int AD_TYPE_BAO_QU_LITTLE_GAME_SINGLE = 30;

    int AD_MD_COMMONT_TAST = 19;  // 米杜联盟普通任务
    int AD_MD_WECHAT_TASK = 20;  // 米杜联盟微信任务
    int AD_DIAN_LE = 21;   // 点乐微信任务
    int AD_DA_TOU_NIAO = 22;  // 大头鸟
    int AD_DIAN_CAI = 23;   // 点彩广告
    int AD_ZHONG_YI = 24;  // 中意广告
    int AD_QU_YING = 25;   // 趣赢广告
    int AD_YOU_MI = 26;   //  有米
}
