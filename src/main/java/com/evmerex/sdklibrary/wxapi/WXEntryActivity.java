/*
 * Receives callbacks from the WeChat app through the WeChat OpenSDK. handleIntent parses the
 * incoming intent and calls onReq or onResp on this activity. When a mini program launch returns,
 * its extMsg is passed to CommonUtils.handleExtMsg and SDKActivity is opened. Requests from WeChat
 * and the individual error codes are received but not acted on, and the activity finishes after
 * every response.
 */
package com.evmerex.sdklibrary.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evmerex.sdklibrary.SDKActivity;
import com.evmerex.sdklibrary.utils.CommonUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument, false, turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            // handleIntent returns false when the intent holds nothing the SDK recognizes.
            // Finishing then, or when parsing throws, keeps an empty activity from staying on
            // screen.
            if (!wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when this instance is reused
        // instead of recreated.
        this.setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every error-code branch is empty, so the outcome does not change what happens below;
        // only the response type matters.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            default:
                break;
        }

        // The type check ensures the response is a WXLaunchMiniProgram.Resp before the cast.
        int type = baseResp.getType();
        if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            CommonUtils.handleExtMsg(launchMiniProgramResp.extMsg);
            startActivity(new Intent(this, SDKActivity.class));
        }

        // Runs for every response, including errors and cancellations, so the activity does not
        // stay open after WeChat returns.
        this.finish();
    }
}
