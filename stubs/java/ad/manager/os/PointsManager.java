// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
    private static PointsManager instance;
    private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();

    public static synchronized PointsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PointsManager();
        }
        return instance;
    }

    public synchronized void registerNotify(PointsChangeNotify notify) {
        if (notify != null && !notifies.contains(notify)) {
            notifies.add(notify);
        }
    }

    public synchronized void unRegisterNotify(PointsChangeNotify notify) {
        notifies.remove(notify);
    }
}
