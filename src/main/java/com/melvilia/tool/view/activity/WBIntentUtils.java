/*
 * Hands WebView links with non-web schemes to installed apps. http, https, tel, about and
 * javascript URLs, and empty ones, return false so the WebView keeps them. Any other URL returns
 * true whether or not an app took it.
 */
package com.melvilia.tool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 网页中非http链接(weixin://, alipays://, mqqwpa://, intent:// 等)交给对应的应用打开
 */
public class WBIntentUtils {

    private Activity activity;

    public WBIntentUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 已交给应用处理(或无法处理而拦下)返回true; http/https 和 tel: 链接返回false, 由网页继续加载
     */
    public boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("tel:") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent://")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Forcing BROWSABLE and clearing the component and selector limit the intent to
            // activities that accept links from a browser, rather than one component named in the
            // URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // With no matching app nothing starts, but true is still returned so the WebView
            // doesn't try to load the unknown scheme.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
