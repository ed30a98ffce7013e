// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DiyOfferWallManager {
    private static DiyOfferWallManager instance;
    private final List<DiyAppNotify> listeners = new ArrayList<DiyAppNotify>();

    public static synchronized DiyOfferWallManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiyOfferWallManager();
        }
        return instance;
    }

    public synchronized void registerListener(DiyAppNotify notify) {
        if (notify != null && !listeners.contains(notify)) {
            listeners.add(notify);
        }
    }

    public synchronized void removeListener(DiyAppNotify notify) {
        listeners.remove(notify);
    }

    /** The wall cannot be reached, so the detail load fails. */
    public void loadAppDetailData(AppSummaryObject summary, final AppDetailDataInterface callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadAppDetailDataFailed();
            }
        });
    }

    /** No download is offered: every listener hears that the download failed. */
    public void openOrDownloadApp(Activity activity, final AppDetailObject detail) {
        if (detail == null) {
            return;
        }
        final List<DiyAppNotify> copy;
        synchronized (this) {
            copy = new ArrayList<DiyAppNotify>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DiyAppNotify notify : copy) {
                    notify.onDownloadFailed(detail.getAdId());
                }
            }
        });
    }
}
