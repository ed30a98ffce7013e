// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os;

public interface PointsChangeNotify {
    void onPointBalanceChange(float amount);
}
