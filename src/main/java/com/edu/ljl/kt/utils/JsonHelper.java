/*
 * Pulls the JSON object out of a response string by keeping only the text from the first '{' to
 * the last '}' and parsing it. Text around the object is dropped, and a missing or malformed
 * object yields null.
 */
package com.edu.ljl.kt.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static synchronized JSONObject getJsonObject(String JsonString) {
        JSONObject jsonObject = null;
        String inJsonStr = "";
        try {
            inJsonStr = getJsonStrFromNetData(JsonString);
            // Wrapping in brackets parses the text as an array; an empty extract gives "[]",
            // length 0, so null is returned.
            JSONArray jsonArray = new JSONArray("[" + inJsonStr + "]");
            if (jsonArray.length() > 0) {
                jsonObject = jsonArray.getJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static synchronized String getJsonStrFromNetData(String jsonString) {
        int jstart = jsonString.indexOf("{");
        int jend = jsonString.lastIndexOf("}");
        String result = "";
        // With no braces both indexes are -1, and a '}' before the first '{' also fails this test,
        // so the result is empty.
        if (jend > jstart) {
            result = jsonString.substring(jstart, jend + 1);
        }
        return result;
    }
}
