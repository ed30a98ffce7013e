/*
 * Lazily created singleton holding the user profile provider for the chat screens; getInstance is
 * synchronized so concurrent first calls get one shared instance.
 */
package com.melvilia.tool.ease.library.controller;

import com.melvilia.tool.ease.library.domain.EaseUser;

/**
 * 聊天界面的全局设置
 */
public class EaseUI {
    private static EaseUI instance;
    private EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /** 未设置时为null,头像用默认图 */
    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /** 按用户名提供用户资料 */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
