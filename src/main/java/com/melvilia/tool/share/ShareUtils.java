/*
 * Fetches the server's share-text template and stores it in preferences under a fixed key. It also
 * opens the SMS composer or the system share chooser with given text. getShare runs asynchronously
 * through ToolHttp and does nothing unless MelviliaTool.context is set. The two share methods
 * start an activity right away.
 */
package com.melvilia.tool.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;

/**
 * 分享: 获取分享文案模板, 短信分享和系统分享
 */
public class ShareUtils {

    /** 分享模板保存的键, ToolShare 从这里读取 */
    private static final String SHARE_KEY = "api_share_html";

    /**
     * 请求分享模板 {status,message,data:[{type,content,url,image}]}, 成功时保存到 api_share_html
     */
    public static void getShare() {
        final Context context = MelviliaTool.context;
        // With no context there is nowhere to save the result, so no request is made.
        if (context == null) return;
        ToolHttp.doget(null, MelviliaTool.BASE_URL_API + "api/share.html", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // Only responses JSONUtils accepts as OK are saved. A failed or rejected request,
                // including the ignored onError case, keeps the template saved before.
                if (JSONUtils.isResponseOK(result)) {
                    ToolShareParference.saveShare(SHARE_KEY, result, context);
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * 打开短信界面, 内容为text
     */
    public static void shareMessage(Context context, String text) {
        // "smsto:" with no number opens the composer with no recipient, and sms_body pre-fills the
        // text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 系统分享到其它应用
     */
    public static void shareOthre(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time instead of a default app. The flag goes on the
        // chooser because that is the intent actually started.
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
