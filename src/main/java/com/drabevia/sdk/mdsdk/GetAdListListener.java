/*
 * Outcome of a task-list request: the tasks, a failure, or an empty list.
 */
package com.drabevia.sdk.mdsdk;

import java.util.List;
import com.drabevia.sdk.mdsdk.common.AdData;

public interface GetAdListListener {
    void onLoadAdSuccess(List<AdData> list);
    void onLoadAdFailure();
    void onAdEmpty();
}
