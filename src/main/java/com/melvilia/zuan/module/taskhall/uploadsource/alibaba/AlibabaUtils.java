/*
 * Fetches object-storage upload settings from the app's server, then starts an upload with them.
 * uploadeImage calls getAliBeanConfig, which POSTs to the given url and turns a status-0 JSON
 * reply into a BeanConfig. On success, OSSInit.init stores that config and OSSUploadData uploads
 * the bytes, reporting through the caller's IOSSInit. Errors at the config stage only produce a
 * toast.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba;

import android.app.Activity;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.BeanConfig;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.IAliConfig;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.IOSSInit;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.OSSInit;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.OSSUploadData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlibabaUtils {
    private volatile static AlibabaUtils instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. The volatile field
     * lets other threads see the finished object.
     */
    public static AlibabaUtils getInstance() {
        if (instance == null)
            synchronized (AlibabaUtils.class) {
                if (instance == null) {
                    instance = new AlibabaUtils();
                }
            }
        return instance;
    }


    private AlibabaUtils() {

    }

    /**
     * A reply counts as success only when status is 0; a missing status reads as -1 and takes the
     * error path. Any exception while parsing ends in onError with a fixed parse-failure text.
     * This includes an absent data object, or an absent message on the error branch.
     */
    private void getAliBeanConfig(final Activity activity, String url, final IAliConfig iAliConfig) {
        Map<String, String> map=new HashMap<>();
        map.put(Constants.ENCRYPT,Constants.ENCRYPT_RSA);
        ToolHttp.dopost(activity, map, url, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("status", -1) == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        BeanConfig config = new BeanConfig();
                        config.accessKey = data.optString("accesskeyid");
                        config.screctKey = data.optString("secret");
                        config.bucketName = data.optString("bucket");
                        config.endpoint = data.optString("endpoint");
                        iAliConfig.onSuccess(config);
                    }else{
                        iAliConfig.onError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    iAliConfig.onError("解析服务器数据异常");
                }
            }

            @Override
            public void onError(String error) {
                iAliConfig.onError(error);

            }
        });
    }

    public void uploadeImage(final Activity activity, String url,
                             final byte[] imageBytes,
                             final String imagepath,
                             final IOSSInit iossInit
    ) {
        getAliBeanConfig(activity, url, new IAliConfig() {
            @Override
            public void onSuccess(BeanConfig config) {
                OSSInit.init(activity, config.accessKey, config.screctKey, config.bucketName, config.endpoint);
                OSSUploadData.getInstance().uploadFile(imageBytes, imagepath, iossInit);
            }

            @Override
            public void onError(String error) {
                // A config failure is only shown as a toast; iossInit receives no onError call
                // here.
                ToolDialog.ShowToast(activity, error);
            }
        });
    }
}
