/*
 * Keeps storage settings in static fields and lazily builds one shared OSS client from them. init
 * must run before the first getOOS, because the client is built from the keys stored at that
 * moment and then reused on every later call. getObjectUrl reads endpoint and bucketName to build
 * the address of an uploaded object.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.melvilia.zuan.base.AppMelvilia;

import java.net.URI;

public class OSSInit {
    static String accessKey;//公钥
    static String screctKey;//密钥
    static String endpoint;
    static String bucketName;//bucket
    private static OSS oss;

    public static void init(Context context, String accessKey, String screctKey, String bucketName, String endpoint) {
        OSSInit.accessKey = accessKey;
        OSSInit.screctKey = screctKey;
        OSSInit.endpoint = endpoint;
        // the server pads both keys with extra characters; strip them
        OSSInit.accessKey = OSSInit.accessKey.substring(3, OSSInit.accessKey.length() - 2);
        OSSInit.screctKey = OSSInit.screctKey.substring(2, OSSInit.screctKey.length() - 2);
        OSSInit.bucketName = bucketName;
    }

    /**
     * Returns the cached client when one exists, so keys passed to init after the first call do
     * not reach it.
     */
    public static OSS getOOS() {
        if (oss != null) {
            return oss;
        }
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, screctKey);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
        OSSLog.enableLog();
        oss = new OSSClient(AppMelvilia.context, endpoint, credentialProvider, conf);
        return oss;
    }

    /**
     * 传到 bucket 里的对象的地址: OSS 的域名前加 bucket, 自有域名直接跟路径
     */
    public static String getObjectUrl(String path) {
        URI uri = URI.create(endpoint.contains("://") ? endpoint : "http://" + endpoint);
        String host = OSSUtils.isCname(uri.getHost()) ? uri.getAuthority() : bucketName + "." + uri.getAuthority();
        return uri.getScheme() + "://" + host + "/" + path;
    }
}
