// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppExtraTaskObjectList implements Serializable {
    private final List<AppExtraTaskObject> list = new ArrayList<AppExtraTaskObject>();

    public int size() {
        return list.size();
    }

    public AppExtraTaskObject get(int index) {
        return list.get(index);
    }
}
