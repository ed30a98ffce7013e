// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

import android.content.Context;

public interface AppDetailDataInterface {
    void onLoadAppDetailDataSuccess(Context context, AppDetailObject appDetailObject);

    void onLoadAppDetailDataFailedWithErrorCode(int errorCode);

    void onLoadAppDetailDataFailed();
}
