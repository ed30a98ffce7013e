/*
 * Parses the token response and forwards the result to the wrapped callback. The top-level appName
 * and appIconUrl are saved to the config preferences on every parsed response, before the data
 * object is checked. The token inside data goes to the delegate's onSuccess and is then saved
 * under token. Empty input, a missing data object or invalid JSON all end in the delegate's
 * no-argument onFailure.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.util.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenCallBack implements CommonCallBack {
    private Activity activity;
    private CommonCallBack delegate;

    TokenCallBack(AdRequestManager manager, Activity activity, CommonCallBack delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public final void onFailure() {
        this.delegate.onFailure();
    }

    @Override
    public final void onFailure(String errorMessage) {

    }

    @Override
    public final void onSuccess(String responseData) {

        if (TextUtils.isEmpty(responseData)) {
            this.delegate.onFailure();
            return;
        } else {
            try {
                // 解析JSON数据
                JSONObject jsonObject = new JSONObject(responseData);
                // 获取data字段
                JSONObject dataObj = jsonObject.optJSONObject("data");

                // optString returns an empty string for a missing field, so a response without
                // these fields overwrites the stored name and icon URL with empty values.
                String appName = jsonObject.optString("appName");
                String appIconUrl = jsonObject.optString("appIconUrl");

                AdUtils.putPreference(this.activity, AppConstants.configKey, "app_name", appName);
                AdUtils.putPreference(this.activity, AppConstants.configKey, "iconUrl", appIconUrl);

                if (dataObj == null) {
                    this.delegate.onFailure();
                    return;
                }
                String token = dataObj.optString("token");
                // The delegate runs before the token is saved, so code inside onSuccess that reads
                // the token preference still sees the previous value. A data object without a
                // token passes an empty string.
                this.delegate.onSuccess(token);

                AdUtils.putPreference(this.activity, AppConstants.configKey, "token", token);
            } catch (JSONException e) {
                e.printStackTrace();
                this.delegate.onFailure();
            }
        }
    }
}
