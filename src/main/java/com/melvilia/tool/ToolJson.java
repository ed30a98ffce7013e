/*
 * JSON helpers built on org.json and Gson. They turn JSON object or array text into nested
 * HashMap/ArrayList values, map JSON onto objects by reflection or Gson, serialise maps and lists,
 * and read the status, message and data members of a server response. getMapByJson and
 * getListByJson call each other recursively to build the nesting. The only shared state is the
 * static Gson instance, which JsonStringTObject and fromJsonToJava use; apart from those two
 * methods, parse errors become empty results or defaults instead of exceptions.
 */
package com.melvilia.tool;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ToolJson {
    public static  Gson gson = new Gson();
    private static final String RES_CODE_SUCCESS = "0";// 请求成功响应码

    public static HashMap<String, Object> getMapByJson(String json) {
        HashMap<String, Object> retureValue = new HashMap<String, Object>();
        try {
            // Text that does not parse as a JSON object yields an empty map, and this is what lets
            // the recursive calls below work as a type probe.
            JSONObject obj = new JSONObject(json);
            int len = obj.length();
            JSONArray nameJsonArray = obj.names();
            for (int i = 0; i < len; i++) {
                String key = nameJsonArray.get(i).toString();
                // Every value is read back as a string, so numbers and booleans become their text
                // (3 becomes "3") and nested objects become their JSON text.
                String de_value = obj.getString(key);

                if (TextUtils.isEmpty(de_value)) {
                    retureValue.put(key, de_value);
                } else {
                    try {
                        // Tries an object first, then an array, and keeps only a non-empty result,
                        // so "{}", "[]" and any scalar stay plain strings. For example,
                        // {"a":{"b":1},"c":2} gives a -> {b="1"} and c -> "2". A string value
                        // whose own text is JSON gets expanded as well.
                        HashMap<String, Object> val = getMapByJson(de_value);
                        if (val != null && val.size() != 0) {
                            retureValue.put(key, val);
                            continue;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        ArrayList<Object> val1 = getListByJson(de_value);
                        if (val1 != null && val1.size() != 0) {
                            retureValue.put(key, val1);
                            continue;
                        }
                    } catch (Exception e) {

                    }
                    retureValue.put(key, de_value);
                }
            }
        } catch (JSONException e) {

        }
        return retureValue;
    }


    public static ArrayList<Object> getListByJson(String json) {
        ArrayList<Object> retureValue = new ArrayList<Object>();
        try {
            // Applies the same probing as getMapByJson to each element; non-array input gives an
            // empty list, and a JSON null element becomes the string "null".
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                String value = arr.get(i).toString();
                if (TextUtils.isEmpty(value)) {
                    retureValue.add(value);
                } else {
                    try {
                        HashMap<String, Object> val = getMapByJson(value);
                        if (val != null && val.size() != 0) {
                            retureValue.add(val);
                            continue;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        ArrayList<Object> val1 = getListByJson(value);
                        if (val1 != null && val1.size() != 0) {
                            retureValue.add(val1);
                            continue;
                        }
                    } catch (Exception e) {

                    }
                    retureValue.add(value);
                }

            }
        } catch (Exception e) {

        }
        return retureValue;
    }

    public static  Object JsonStringTObject(String json, Class clazz) throws Exception {
        return gson.fromJson(json, clazz);
    }

    public static Object fromJsonToJava(JSONObject jsonObject, Class clazz) throws Exception {

        // Builds the instance with the no-argument constructor, then fills each declared field
        // whose name is a key in the JSON object. Missing keys and values whose string form is
        // empty are skipped, so those fields keep their defaults.
        Field[] declaredFields = clazz.getDeclaredFields();
        Object object = clazz.newInstance();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            String name = field.getName();
            try {
                jsonObject.get(name);
            } catch (Exception e) {
                continue;
            }
            if (jsonObject.get(name) == null || "".equals(jsonObject.getString(name))) {
                continue;
            }
            // Only long, String, double, int and ArrayList fields, boxed or primitive, are
            // assigned; fields of any other type stay untouched. The getters coerce, so "12" sets
            // an int field to 12, while a non-numeric string throws JSONException out of the
            // method.
            if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
                field.set(object, jsonObject.getLong(name));
            } else if (field.getType().equals(String.class)) {
                field.set(object, jsonObject.getString(name));
            } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                field.set(object, jsonObject.getDouble(name));
            } else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
                field.set(object, jsonObject.getInt(name));
            } else if (field.getType().equals(ArrayList.class)) {
                // Passing the field's generic type lets Gson build typed elements, so an
                // ArrayList<Foo> field is filled with Foo instances.
                field.set(object, gson.fromJson(jsonObject.getJSONArray(name).toString(), field.getGenericType()));
            }
        }
        return object;
    }

    public static String getJsonByMap(Map<String, Object> map) {

        return new Gson().toJson(map);
    }

    public static String getJsonByList(List<? extends Object> val) {
        return new Gson().toJson(val);
    }


    //解析服务端返回json
    public static JSONObject formatJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }


    /**
     * 到网络JSONObject类型
     *
     * @param json
     * @return
     */
    public static JSONObject formatJSONDataObject(String json) {
        // Returns the "data" member only when it is a JSON object. A missing data member, data of
        // another type or unparsable input all give a new empty JSONObject, never null.
        try {
            JSONObject object = new JSONObject(json);
            if (object.optJSONObject("data") != null)
                return object.optJSONObject("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 到网络JSONArray类型
     *
     * @param json
     * @return
     */
    public static JSONArray formatJSONArray(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
            // Like formatJSONDataObject, but it expects "data" to be an array and falls back to a
            // new empty JSONArray.
            return object.optJSONArray("data") == null ? new JSONArray() : object.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * 是否成功调用接口
     *
     * @param json
     * @return
     */
    public static boolean isResponseOK(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Success means the status member, read as a string, equals "0". A numeric 0 also
            // matches, because optString converts it to "0".
            return RES_CODE_SUCCESS.equals(object.optString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static int getResponseCode(String json) {
        int code = -1;
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            // A missing or non-numeric status gives 0 from optInt, not -1. The method returns -1
            // only when the text is not a JSON object.
            code = object.optInt("status");
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 获取返回的message消息
     *
     * @param json
     * @return
     */
    public static String getResponseMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing message member gives "" from optString.
            return object.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
