/*
 * Reports whether a task earned its reward, with a message either way.
 */
package com.drabevia.sdk.mdsdk;

public interface RewardListener {
    void doTaskSuccess(String msg);
    void doTaskFail(String msg);
}
