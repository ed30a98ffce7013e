// Stand-in for the Sina Weibo SDK (share and sign-in): no Weibo client here, so every request fails and is called back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
    static final String EXTRA_TRANSACTION = "weibo_resp_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        ShareApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null && appKey.length() > 0;
            return registered;
        }

        /** Hands a response carried by the intent to the handler; false when the intent holds none. */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse resp = new BaseResponse();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            response.onResponse(resp);
            return true;
        }

        /** No Weibo client: the request fails, and the failure comes back to the activity as a response. */
        @Override
        public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                   String token, WeiboAuthListener listener) {
            final Intent result = new Intent();
            result.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            result.putExtra(EXTRA_ERR_MSG, registered ? "未安装微博客户端" : "未注册应用");
            result.putExtra(EXTRA_TRANSACTION, request == null ? null : request.transaction);
            if (activity instanceof IWeiboHandler.Response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleWeiboResponse(result, (IWeiboHandler.Response) activity);
                    }
                });
            }
            return false;
        }
    }
}
