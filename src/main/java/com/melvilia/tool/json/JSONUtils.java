/*
 * Static helpers that parse response text with org.json and pull out the data payload, status and
 * message. When parsing fails they return an empty or fallback value instead of throwing.
 */
package com.melvilia.tool.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Status is read with optString, so both "status":0 and "status":"0" become "0" and count as
     * success.
     */
    private static final String RES_CODE_SUCCESS = "0";

    public static JSONObject formatJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static JSONObject formatJSONObjectWithData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing data key and a data value that is not an object both give an empty object.
            return jsonObject.optJSONObject("data") == null ? new JSONObject() : jsonObject.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static JSONArray formatJSONArray(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Expects the array under data; a missing or non-array value gives an empty array.
            return jsonObject.optJSONArray("data") == null ? new JSONArray() : jsonObject.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static boolean isResponseOK(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            return RES_CODE_SUCCESS.equals(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getStatus(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing status gives an empty string, the same as a parse failure.
            return jsonObject.optString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMessage(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This fallback applies only when parsing fails; a parsed object without a message key
        // gives an empty string.
        return "获取数据失败";
    }

    /**
     * Copies each top-level value as a string. Unlike the other helpers, a parse failure returns
     * null, so callers must check the result.
     */
    public static Map<String, String> getMap(String json) {
        try{
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while(keys.hasNext()){
                String key = keys.next();
                String value = jsonObject.getString(key);
                map.put(key,value);
            }
            return map;
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }
}
