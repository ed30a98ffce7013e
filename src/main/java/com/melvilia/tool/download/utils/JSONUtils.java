/*
 * Parses server response strings with org.json and turns parse failures into fallback values
 * instead of exceptions. Each method parses the raw string again, so callers pass the same text to
 * whichever check they need.
 */
package com.melvilia.tool.download.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Status value that marks success. Error objects built by OkRequest carry -1, so they fail
     * isResponseOK.
     */
    private final static String RES_CODE_SUCCESS = "0";

    public static JSONObject formatJSONObject(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }
    /**
     * 解析jsonArray
     * */
    public static JSONArray formatJSONArray(String result) {
        JSONArray jsonArray;
        try {
            // optJSONArray yields null, not an empty array, when the data key is missing or not an
            // array; only invalid JSON reaches the catch.
            jsonArray = new JSONObject(result).optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }
    /**
     * JSON是否返回成功
     *
     */
    public static boolean isResponseOK(String result) {
        boolean isResponseOK = false;
        try {
            if (RES_CODE_SUCCESS.equals(new JSONObject(result).optString("status"))) {
                isResponseOK = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isResponseOK;
    }

    public  String getErrorMessage(String result) {
        String errorMessage ;
        try {
            errorMessage = new JSONObject(result).optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = "获取数据失败";
        }

        return errorMessage;
    }
}
