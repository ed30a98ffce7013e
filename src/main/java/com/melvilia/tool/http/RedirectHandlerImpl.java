/*
 * Builds the parameters for a redirect from the Location header, resolving a relative address
 * against the original request URI and switching the method to GET. It returns null when there is
 * no Location.
 */
package com.melvilia.tool.http;

import android.net.Uri;
import android.text.TextUtils;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;

/**
 * 重定向: 按 Location 头跳转, 相对地址以原地址为基准; 跳转后一律用GET
 */
public class RedirectHandlerImpl implements RedirectHandler {

    @Override
    public RequestParams getRedirectParams(UriRequest request) throws Throwable {
        String location = request.getResponseHeader("Location");
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        // No scheme marks a relative location. java.net.URL resolves it, so "/b" against a request
        // path of /a/x gives /b on the same host.
        if (Uri.parse(location).getScheme() == null) {
            location = new java.net.URL(new java.net.URL(request.getRequestUri()), location).toString();
        }
        // Reuses the original request's params object, changing only its uri and method.
        RequestParams params = request.getParams();
        params.setUri(location);
        params.setMethod(HttpMethod.GET);
        return params;
    }
}
