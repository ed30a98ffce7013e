// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

public interface DiyAppNotify {
    void onDownloadStart(int adId);

    void onDownloadFailed(int adId);

    void onDownloadSuccess(int adId);

    void onDownloadProgressUpdate(int adId, long totalBytes, long currentBytes, int downloadProgress, long speedInBytes);

    void onInstallSuccess(int adId);
}
