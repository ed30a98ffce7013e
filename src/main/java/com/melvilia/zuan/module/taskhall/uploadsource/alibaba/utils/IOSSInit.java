/*
 * Upload callbacks: progress against a maximum, then success or error.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils;

public interface IOSSInit {
    void onError();

    void onProgress(long progress, long max);

    void onSuccess();
}
