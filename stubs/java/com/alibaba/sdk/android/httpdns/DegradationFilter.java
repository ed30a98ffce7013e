// Stand-in for the Aliyun HTTPDNS SDK: resolves host names through the system resolver, with a cache.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
