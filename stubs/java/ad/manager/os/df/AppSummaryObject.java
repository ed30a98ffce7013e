// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

import java.io.Serializable;

public class AppSummaryObject implements Serializable {
    protected int adId;
    protected String packageName;
    protected int adTaskStatus;
    protected AppExtraTaskObjectList extraTaskList = new AppExtraTaskObjectList();

    public int getAdId() {
        return adId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAdTaskStatus() {
        return adTaskStatus;
    }

    public AppExtraTaskObjectList getExtraTaskList() {
        return extraTaskList;
    }
}
