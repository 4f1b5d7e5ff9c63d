/*
 * Wraps org.json access so that callers get defaults instead of exceptions. When the key is
 * missing, the value has the wrong type or the container is null, readers return null for objects,
 * arrays and strings, false for booleans and 0 for numbers; the NullPointerException from a null
 * container is caught too. getBooleanExact differs: it returns null, so a missing value can be
 * told apart from false. The map helpers convert between JSONObject and Map, and the put helpers
 * drop any failed write without a report.
 */
package com.netease.gl.glidentify.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonOrgUtils {

  public static final JSONArray createJsonArray(String s) {
    JSONArray obj = null;
    // Any exception, including a parse error or null input, gives null.
    try { obj = new JSONArray(s); } catch (Exception e) { }
    return obj;
  }

  public static final JSONObject createJsonObject() {
    JSONObject obj = null;
    try { obj = new JSONObject(); } catch (Exception e) { }
    return obj;
  }

  /**
   * HttpUtils.transform uses this. Any failure, such as text that is not a JSON object, gives
   * null, which GLProtoResult turns into code -1.
   */
  public static final JSONObject createJsonObject(String s) {
    JSONObject obj = null;
    try { obj = new JSONObject(s); } catch (Exception e) { }
    return obj;
  }

  public static final boolean getBoolean(JSONObject obj, String name) {
    boolean value = false;
    try { value = obj.getBoolean(name); } catch (Exception e) { }
    return value;
  }

  /**
   * The result is boxed so that null means the value was absent or not a boolean, while a value
   * that is present keeps its true or false.
   */
  public static final Boolean getBooleanExact(JSONObject obj, String name) {
    boolean value = false;
    try { value = obj.getBoolean(name); } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return value;
  }

  public static final double getDouble(JSONObject obj, String name) {
    double value = 0;
    try { value = obj.getDouble(name); } catch (Exception e) { }
    return value;
  }

  public static final float getFloat(JSONObject obj, String name) {
    float value = 0;
    // The value is read as a double and then narrowed, so precision beyond a float is lost.
    try { value = (float) obj.getDouble(name); } catch (Exception e) { }
    return value;
  }

  public static final int getInt(JSONObject obj, String name) {
    int value = 0;
    try { value = obj.getInt(name); } catch (Exception e) { }
    return value;
  }

  public static final JSONArray getJsonArray(JSONObject obj, String key) {
    JSONArray value = null;
    try { value = obj.getJSONArray(key); } catch (Exception e) { }
    return value;
  }

  /**
   * Returns null, not a zero-length array, when the array is missing or empty. An element whose
   * read throws is left null in the result.
   */
  public static final String[] getJsonArrayString(JSONObject object, String key) {
    JSONArray obj = getJsonArray(object, key);
    if (obj == null || obj.length() == 0) return null;
    String[] ret = new String[obj.length()];
    for (int i = 0; i < obj.length(); i++) {
      ret[i] = getString(obj, i);
    }
    return ret;
  }

  public static final JSONObject getJsonObject(JSONArray obj, int index) {
    JSONObject value = null;
    try { value = obj.getJSONObject(index); } catch (Exception e) { }
    return value;
  }

  public static final JSONObject getJsonObject(JSONObject obj, String key) {
    JSONObject value = null;
    try { value = obj.getJSONObject(key); } catch (Exception e) { }
    return value;
  }

  public static final long getLong(JSONArray array, int index) {
    long value = 0;
    try { value = array.getLong(index); } catch (Exception e) { }
    return value;
  }

  public static final long getLong(JSONObject obj, String name) {
    long value = 0;
    try { value = obj.getLong(name); } catch (Exception e) { }
    return value;
  }

  public static final String getString(JSONArray array, int index) {
    String value = null;
    try { value = array.getString(index); } catch (Exception e) { }
    return value;
  }

  public static final String getString(JSONObject obj, String name) {
    String value = null;
    try { value = obj.getString(name); } catch (Exception e) { }
    return value;
  }

  @SuppressWarnings("unchecked")
  public static Map jsonObject2Map(JSONObject json) {
    Map FactsMaps = null;
    if (json != null) {
      try {
        Iterator<String> itKey;
        String key;
        FactsMaps = new HashMap();
        for (itKey = json.keys(); itKey.hasNext(); ) {
          key = (String) itKey.next();
          Object v = json.get(key);
          FactsMaps.put(key, v);
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return FactsMaps;
  }

  /**
   * Skips null keys and uses toString() of the others. A value that put rejects, such as a NaN
   * double, is dropped with a stack trace, and a null value leaves the key out. The method never
   * returns null, so an empty or null map gives {}.
   */
  public static JSONObject map2Json(Map<String, Object> params) {
    JSONObject jsonParams = new JSONObject();
    if (params != null && params.size() != 0) {
      for (Object s : params.keySet()) {
        if (s != null)  {
          try {
            Object value = params.get(s);
            jsonParams.put(s.toString(), value);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return jsonParams;
  }

  /**
   * Falls back to the empty string if serialisation throws.
   */
  public static String map2JsonString(Map<String, Object> params) {
    String reqData = "";
    try {
      reqData = map2Json(params).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return reqData;
  }

  /**
   * Here and in the put helpers below, any exception, such as a null obj or a non-finite number,
   * is swallowed and obj stays unchanged.
   */
  public static final void putBoolean(JSONObject obj, String name, boolean value) {
    try { obj.put(name, value); } catch (Exception e) { }
  }

  public static final void putInt(JSONObject obj, String name, int value) {
    try { obj.put(name, value); } catch (Exception e) { }
  }

  public static final void putLong(JSONObject obj, String name, long value) {
    try { obj.put(name, value); } catch (Exception e) { }
  }

  public static final void putObject(JSONObject obj, String name, Object value) {
    try { obj.put(name, value); } catch (Exception e) { }
  }

  public static final void putString(JSONObject obj, String name, String value) {
    try { obj.put(name, value); } catch (Exception e) { }
  }
}
