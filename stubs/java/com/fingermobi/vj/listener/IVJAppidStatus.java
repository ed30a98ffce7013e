// Stand-in for the fingermobi VJ offer SDK: the offer wall is not to be had, so init reports status -1.
package com.fingermobi.vj.listener;

public interface IVJAppidStatus {
    void appidStatus(int status);
}
