// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

import java.io.Serializable;

public class AppExtraTaskObject implements Serializable {
    private int status;
    private String adText;
    private int points;

    public int getStatus() {
        return status;
    }

    public String getAdText() {
        return adText;
    }

    public int getPoints() {
        return points;
    }
}
