/*
 * Resolves app hostnames to IP addresses through the Alibaba Cloud HTTPDNS SDK and rewrites
 * request URLs to use those IPs. A single shared instance holds the Context and a lazily created
 * HttpDnsService. initHttpDNSConfig must run first so the service is built with a non-null Context
 * and the known hosts are pre-resolved. The URL helpers swap the host for the IP and return the
 * URL unchanged when no IP comes back, while getBuilder and HttpDNSInterceptor also send the
 * original host in a Host header. A detected proxy makes the SDK skip HTTPDNS through the
 * degradation filter.
 */
package com.melvilia.tool.httpdns;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 阿里云服务器Http DNS解析服务
 */

public class HttpDNSManager {

    /**
     * Created on the first getInstance call and shared with HttpDNSInterceptor.
     */
    private static HttpDNSManager instance;
    private HttpDnsService httpDNS;
    /**
     * Set by initHttpDNSConfig and read both when the service is first created and by the
     * degradation filter on each lookup.
     */
    private Context context;

    private HttpDNSManager() {

    }

    public static HttpDNSManager getInstance() {
        if (instance == null) {
            instance = new HttpDNSManager();
        }
        return instance;
    }

    public void initHttpDNSConfig(Context context) {
        // The context must be stored before getHttpDNSService runs, because the service is created
        // from it only once and never rebuilt.
        this.context = context;
        getHttpDNSService();
        preResolveHosts();
    }

    public HttpDnsService getHttpDNSService() {
        if (httpDNS == null) {
            //我们使用的aliyun的httpdns服务
            httpDNS = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
            // Returning true for a host tells the SDK to degrade, so lookups skip HTTPDNS while a
            // proxy is set and callers keep the original hostname.
            DegradationFilter degradationFilter = new DegradationFilter() {
                @Override
                public boolean shouldDegradeHttpDNS(String hostname) {
                    //检测到代理时降级，不使用httpdns
                    return detectIfProxyExist(context);
                }
            };
            httpDNS.setDegradationFilter(degradationFilter);

        }
        return httpDNS;
    }

    public void preResolveHosts() {
        HttpDnsService httpDns = getHttpDNSService();
        ArrayList<String> hostLists = new ArrayList();
        hostLists.add("d1.app-service.example");
        hostLists.add("d2.app-service.example");
        // Resolve the listed hosts ahead of use and again after each network change, so that async
        // lookups are more likely to find an IP ready.
        httpDns.setPreResolveAfterNetworkChanged(true);
        httpDns.setPreResolveHosts(hostLists);
    }

    //同步接口，域名解析时是阻塞的，会影响请求发送
    public String getIpByHost(String url) {
        try {
            // A malformed url throws MalformedURLException, which is caught below, and the method
            // returns null.
            return getHttpDNSService().getIpByHost(new URL(url).getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //异步接口，域名解析是异步的，不影响请求发送
    public String getIpByHostAsync(String url) {
        try {
            return getHttpDNSService().getIpByHostAsync(new URL(url).getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getHost(String url){
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getIpUrlAsync(String url){
        if(!TextUtils.isEmpty(url)) {
            String ip = getIpByHostAsync(url);
            if(!TextUtils.isEmpty(ip)){
                String newUrl = url.replaceFirst(getHost(url), ip);
                Log.i("json", "newUrl = " + newUrl);
                return newUrl;
            }
        }
        return url;
    }

    /**
     * Same rewrite as getIpUrlAsync, but it waits for the synchronous lookup before building the
     * new URL.
     */
    public String getIpUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            String ip = getIpByHost(url);
            Log.i("json", "ip = "+ip);
            if(!TextUtils.isEmpty(ip)){
                String newUrl = url.replaceFirst(getHost(url), ip);
                return newUrl;
            }
        }
        return url;
    }

    /**
     * Points the request at the IP but keeps the original hostname in the Host header, so the
     * server can still pick the right site. If no IP comes back or any step throws, the builder
     * targets the original url with no extra header. The caller still adds the method and body and
     * calls build.
     */
    public Request.Builder getBuilder(String url){
        Request.Builder builder = new Request.Builder();
        try {
            URL urlObj = new URL(url);
            String ipAddress = getHttpDNSService().getIpByHostAsync(urlObj.getHost());
            Log.i("json", "host = "+urlObj.getHost());
            Log.i("json", "ip = "+ipAddress);

            if (!TextUtils.isEmpty(ipAddress)) {
                String newUrl = url.replaceFirst(urlObj.getHost(), ipAddress);
                Log.i("json", "newUrl = "+newUrl);
                builder.addHeader("Host", urlObj.getHost());
                builder.url(newUrl);
            }else{
                builder.url(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.url(url);
        }
        return builder;
    }
    /**
     * Static variant for an IP that is already known; it does no lookup and returns url unchanged
     * if either argument is empty.
     */
    public static String contactIpWithUrl(String url, String ip){
        if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(url)){
            return url.replaceFirst(getHost(url), ip);
        }
        return url;
    }

    //检测是否设置了代理
    public static boolean detectIfProxyExist(Context context) {
        // API 14 and above read the JVM proxy system properties; older versions ask
        // android.net.Proxy.
        int sdkVersion = Build.VERSION.SDK_INT;
        String proxyHost;
        int proxyPort;
        if (sdkVersion >= 14){
            proxyHost = System.getProperty("http.proxyHost");
            String proxyPortStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which the check below treats as no proxy.
            proxyPort = Integer.parseInt(proxyPortStr == null ? "-1" : proxyPortStr);
        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // A proxy is reported only when both host and port are set; for example, a host with port
        // -1 gives false.
        if (proxyHost != null && proxyPort!= -1) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * OkHttp interceptor that applies the same IP rewrite to every request passing through the
     * chain. It relies on the singleton having already been initialized with a Context.
     */
    public static class HttpDNSInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();//获取request
            HttpUrl httpUrl = request.httpUrl();//获取 请求头 HttpUrl 对象
            String originUrl = httpUrl.toString();//原始请求地址
            String originHost = httpUrl.host();//原始host
            String ip = HttpDNSManager.getInstance().getHttpDNSService().getIpByHostAsync(originHost);
            Log.i("json", "origin url:" + originUrl);
            Log.i("json", "origin host:"+originHost);
            Log.i("json", "ip:"+ip);


            // Any non-null result is used; null sends the request on unchanged.
            if (ip != null) {
                Request.Builder builder = request.newBuilder();
                String newUrl = originUrl.replaceFirst(originHost, ip);
                builder.url(newUrl);//设置成ip请求
                // header() replaces any existing Host value rather than adding a second one.
                builder.header("host", originHost);//添加原始host到 Header
                Request newRequest = builder.build();//创建新的请求
                //封装一些log信息
                Log.i("json", "the host has replaced with ip " + ip);
                Log.i("json", "newUrl:" + newRequest.url());
                return chain.proceed(newRequest);//发起请求
            }
            return chain.proceed(chain.request());
        }
    }
}
