package com.melvilia.zuan;

/**
 * 更新积分
 */
public interface UpdatePointsListener {
    /**
     * 成功更新积分的接口回调
     * @param appName 应用名称
     * @param amount  获得的积分
     * */
    void getUpdatePoints(String appName, int amount);

    /**
     * 更新积分失败的接口回调
     * @param message 消息
     * */
    void getUpdatePointsFailed(String message);
}
