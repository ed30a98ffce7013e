/*
 * Callbacks for one task's download, keyed by task id and posted through AppDownloadTask's
 * handler.
 */
package com.drabevia.sdk.mdsdk;

public interface AppDownloadListener {
    void onDownloadSuccess(String id);
    void onDownloadFail(String id);
    void onProgressUpdate(String id, int progress);
    void onDownloadStart(String id);
}
