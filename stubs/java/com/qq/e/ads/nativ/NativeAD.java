// Stand-in for the Tencent GDT ad SDK: there is never an ad to give, so each load reports onNoAD.
package com.qq.e.ads.nativ;

public class NativeAD {
    public interface NativeAdListener {
    }
}
