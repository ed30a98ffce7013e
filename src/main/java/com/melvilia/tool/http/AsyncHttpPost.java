/*
 * Runs one form POST off the UI thread and hands the reply to an IHttpRequest listener.
 * onPreExecute starts the timer and shows a loading dialog when an Activity is given. If the map
 * carries the Constants.ENCRYPT key, it removes that key and RSA-encrypts the remaining entries as
 * one JSON string. doInBackground then sends either the plain map or only that ciphertext as field
 * "t" through OkRequest.doHttp. It packs the reply into a map with "m" (body) and "t" ("0" or
 * "-1"), which onPostExecute uses to close the dialog and call onSucess or onError.
 */
package com.melvilia.tool.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.log.LD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpPost extends AsyncTask<Map<String, String>, Void, Map<String, String>> {


    private IHttpRequest httpResult;
    private Map<String, String> map;
    private String url;
    private Activity context;
    private long timestart, timeend;

    private String encryptType;
    private String encryptString;
    /**
     * Shared by every instance; when set, it sees each reply bound for onSucess just before the
     * listener does.
     */
    public static OnIntercept onIntercept;

    public AsyncHttpPost(Map<String, String> dataMap, String urlString, IHttpRequest result, Activity context) {
        map = dataMap;
        url = urlString;
        this.context = context;
        httpResult = result;
    }

    public AsyncHttpPost(Map<String, String> dataMap, String urlString, IHttpRequest result) {
        map = dataMap;
        url = urlString;
        httpResult = result;
    }

    @Override
    protected void onPreExecute() {
        timestart = System.currentTimeMillis();
        if (context != null && !context.isFinishing())
            ToolDialog.showLoadingDialog(context, "加载中...");
        // The caller's map is changed here: the ENCRYPT key is removed, and doInBackground later
        // clears the map when encryption was asked for.
        if (map.containsKey(Constants.ENCRYPT)) {
            encryptType = map.get(Constants.ENCRYPT);
            map.remove(Constants.ENCRYPT);
            // encryptString stays null when ENCRYPT was the only entry or encryption threw;
            // doInBackground then posts an empty form.
            if (map.size() != 0) {
                try {
                    JSONObject json = new JSONObject(map);
                    encryptString = Encrypt_RAS.getInstance().encryptByPublicKeyNew(json.toString());
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        if (context != null && !context.isFinishing()) {
            ToolDialog.dismissDialog();
        }
        timeend = System.currentTimeMillis();
        // "t" is "-1" only when RSA decryption failed; failures inside OkRequest still come with
        // "0", so onSucess then receives its {"status":-1,...} JSON.
        if (result.get("t").equals("0")) {
            if (httpResult != null) {
                if (onIntercept != null) {
                    onIntercept.onIntercept(result.get("m"));
                }
                httpResult.onSucess(result.get("m"));
            }
        } else {
            if (httpResult != null)
                httpResult.onError(result.get("m"));
        }

    }

    @Override
    protected Map<String, String> doInBackground(Map<String, String>... params) {
        Map<String, String> resultMap = new HashMap<>();
        if (!TextUtils.isEmpty(encryptType)) {
            map.clear();
            if (!TextUtils.isEmpty(encryptString)) {
                map.put("t", encryptString);
            }
        }
        String result = OkRequest.doHttp(url, map, OkRequest.HTTP_TYPE.HTTP_POST);
        resultMap.put("m", result);
        resultMap.put("t", "0");
        // Only ENCRYPT_RSA replies are decrypted; other types send encrypted fields but return the
        // raw reply. OkRequest's own plain-JSON error ("{...}") is passed on as it is.
        if (!TextUtils.isEmpty(encryptType) && encryptType.equals(Constants.ENCRYPT_RSA) && !result.trim().startsWith("{"))
            try {
                Encrypt_RAS encrypt_ras = Encrypt_RAS.getInstance();
                result = encrypt_ras.decryptByPrivateKeyNew(result);
                resultMap.put("m", result);
            } catch (Exception _e) {
                resultMap.put("m", OkRequest.error_service);
                resultMap.put("t", "-1");
            }
        // timestart was taken in onPreExecute, so the logged span in milliseconds covers
        // encryption and the network call.
        timeend = System.currentTimeMillis();
        LD.i("xx", "请求时间：" + (timeend - timestart));
        return resultMap;
    }

    public static void setOnIntercept(OnIntercept intercept) {
        onIntercept = intercept;
    }
}
