/*
 * Outcome of a CPL list request; an empty list arrives as success.
 */
package com.drabevia.sdk.mdsdk;

import java.util.List;
import com.drabevia.sdk.mdsdk.common.AdData;

public interface GetCplListListener {
    void onLoadAdSuccess(List<AdData> list);
    void onLoadAdFailure();
}
