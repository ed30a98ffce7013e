/*
 * Puts a byte array into the bucket named by OSSInit, through the client from OSSInit.getOOS(),
 * and is created lazily as a singleton. Progress, success and failure from the SDK can arrive off
 * the main thread. Each one is reposted through a single Handler bound to the main looper, so
 * IOSSInit callbacks may touch views. The bucket name and the client are both read again on each
 * call.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 把数据上传到 OSSInit 设好的 bucket 里; 回调都回到主线程
 */
public class OSSUploadData {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static OSSUploadData instance;
    /**
     * Bound to the main looper, so it works no matter which thread first creates the singleton.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static OSSUploadData getInstance() {
        if (instance == null)
            synchronized (OSSUploadData.class) {
                if (instance == null) {
                    instance = new OSSUploadData();
                }
            }
        return instance;
    }

    private OSSUploadData() {
    }

    /**
     * @param data 文件内容
     * @param path bucket 里的对象路径
     */
    public void uploadFile(byte[] data, String path, final IOSSInit iossInit) {
        PutObjectRequest put = new PutObjectRequest(OSSInit.bucketName, path, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                // currentSize and totalSize are final so the posted runnable can capture them;
                // each progress event posts a runnable of its own.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iossInit.onProgress(currentSize, totalSize);
                    }
                });
            }
        });
        OSSInit.getOOS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iossInit.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Client and service errors both end in the same onError, with no details passed
                // on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iossInit.onError();
                    }
                });
            }
        });
    }
}
