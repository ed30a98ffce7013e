// Stand-in for the Tencent GDT ad SDK: there is never an ad to give, so each load reports onNoAD.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();
}
