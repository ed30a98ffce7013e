// Stand-in for the Aliyun HTTPDNS SDK: resolves host names through the system resolver, with a cache.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpDnsService {
    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<String, Boolean>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "httpdns");
            t.setDaemon(true);
            return t;
        }
    });
    private DegradationFilter degradationFilter;
    private boolean preResolveAfterNetworkChanged;

    public void setDegradationFilter(DegradationFilter filter) {
        this.degradationFilter = filter;
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
        this.preResolveAfterNetworkChanged = enable;
    }

    /** Starts resolving the hosts in the background, so that later async lookups find them. */
    public void setPreResolveHosts(ArrayList<String> hosts) {
        if (hosts == null) {
            return;
        }
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    /** Blocks until the system resolver answers; null when it cannot, or when the filter degrades the host. */
    public String getIpByHost(String host) {
        if (degraded(host)) {
            return null;
        }
        String ip = cache.get(host);
        return ip != null ? ip : resolve(host);
    }

    /** Answers from the cache at once (null when not resolved yet) and resolves a missing host in the background. */
    public String getIpByHostAsync(String host) {
        if (degraded(host)) {
            return null;
        }
        String ip = cache.get(host);
        if (ip == null) {
            resolveLater(host);
        }
        return ip;
    }

    private boolean degraded(String host) {
        return host == null || host.length() == 0
                || (degradationFilter != null && degradationFilter.shouldDegradeHttpDNS(host));
    }

    private void resolveLater(final String host) {
        if (host == null || pending.put(host, Boolean.TRUE) != null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resolve(host);
                } finally {
                    pending.remove(host);
                }
            }
        });
    }

    private String resolve(String host) {
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            cache.put(host, ip);
            return ip;
        } catch (Exception e) {
            return null;
        }
    }
}
