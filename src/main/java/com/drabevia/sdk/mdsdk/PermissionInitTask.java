package com.drabevia.sdk.mdsdk;

/**
 * 带 app key 的初始化（随后申请电话、WIFI 权限），结果同 InitTask。
 */
final class PermissionInitTask extends InitTask {
    PermissionInitTask(AdManager manager) {
        super(manager);
    }
}
