/*
 * Thin Gson wrappers that turn JSON text into an object of a given class, and a list of string
 * maps into JSON, using a new Gson for each call.
 */
package com.melvilia.tool.json;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ToolJson {

    /**
     * The caller must cast the result to clazz.
     */
    public static Object Json2Object(String json, Class clazz) throws Exception{
        return new Gson().fromJson(json, clazz);
    }

    public static String Object2Json(List<Map<String, String>> objectList) throws Exception{
        return new Gson().toJson(objectList);
    }

}
