/*
 * Runs one form POST off the UI thread, can RSA-encrypt the parameters and decrypt the reply, and
 * hands a JSONObject to the callback. doInBackground reshapes the map, OkRequest.doHttp sends it,
 * and the reply is then decrypted or parsed; any failure becomes an OkRequest error object, so the
 * callback gets an object in each case. The optional Activity drives a loading dialog that is
 * shown before the request and dismissed after it.
 */
package com.melvilia.tool.httpasync;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.log.LD;

import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpPost extends AsyncTask<Map<String, String >, Void, JSONObject> {
    private Map<String ,String> map;
    private String url;
    private IHttpRequest httpResult;
    private Activity context;
    private String encryptType;
    private String encryptString;
    public AsyncHttpPost(Map<String ,String> map,String url,IHttpRequest httpResult){
        this.map=map;
        this.url=url;
        this.httpResult=httpResult;

    }
    public AsyncHttpPost(Map<String ,String> map,String url,IHttpRequest httpResult,Activity context){
        this.map=map;
        this.url=url;
        this.context=context;
        this.httpResult=httpResult;

    }
    @Override
    protected void onPreExecute() {
        if(context!=null) {
            ToolDialog.showLoadingDialog(context,"加载中...");
        }
    }
    @Override
    protected void onPostExecute(JSONObject result) {
        if(context!=null) {
            ToolDialog.dismissDialog();
        }
        if(httpResult!=null){
            httpResult.onResult(result);
        }
    }

    @Override
    protected JSONObject doInBackground(Map<String, String>... params) {
        // The caller's map is modified: the encryption marker is removed and, when encrypting, the
        // remaining entries are replaced. If the marker is the only entry, nothing is encrypted
        // and the request goes out with no parameters.
        if(map.containsKey(Constants.ENCRYPT)) {
            encryptType = map.get(Constants.ENCRYPT);//判断是否需要加密
            map.remove(Constants.ENCRYPT);
            if (map.size() != 0) {
                try {
                    JSONObject json = new JSONObject(map);
                    LD.i("xx","json:"+json.toString());
                    encryptString = Encrypt_RAS.getInstance().encryptByPublicKeyNew(json.toString());//加密操作
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(encryptType)) {
            map.clear();
            if (!TextUtils.isEmpty(encryptString)) {
                // The server receives one form field holding the ciphertext of the JSON-serialized
                // parameters.
                map.put("t", encryptString);//加密参数
            }
        }
        String result = OkRequest.doHttp(url, map, OkRequest.HTTP_TYPE.HTTP_POST);
        JSONObject json=null;
        if (!TextUtils.isEmpty(encryptType)) {
            // Only the RSA marker triggers decryption; any other non-empty marker still sends the
            // encrypted field but parses the reply as plain JSON below.
            if(encryptType.equals(Constants.ENCRYPT_RSA)) {
                try {
                        result = Encrypt_RAS.getInstance().decryptByPrivateKeyNew(result);
                        json = new JSONObject(result);
                    LD.i("xx","url:"+url+"解密："+result);
                } catch (Exception e) {
                    json = OkRequest.getErrorResult(OkRequest.error_service);
                    LD.i("xx","url:"+url+"解密失败");
                    e.printStackTrace();
                }
            }
        }
        // An empty result from doHttp after a network failure fails to parse here and becomes the
        // error_service object.
        if(json==null) {
            try {
                json = new JSONObject(result);
            } catch (Exception e) {
                json = OkRequest.getErrorResult(OkRequest.error_service);
            }
        }
        return json;
    }
}
