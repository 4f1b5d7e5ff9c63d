/*
 * Every builder funnels into toJson: build leaves matches empty, buildWithMatches fixes regularId
 * at "-1", and buildError uses code 500.
 */
package com.netease.environment.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The review answer as JSON: code (200 pass, 206 masked, 100 time out, 500 error), message (the
 * text to show, or the reason), regularId, the keys of the matching rules and a trace mark.
 */
public class ResultBuilder {
    public static String build(int code, String message, String regularId, String trace) {
        return toJson(code, message, regularId, null, trace);
    }

    public static String buildWithMatches(int code, String message, List matches, String trace) {
        return toJson(code, message, "-1", matches, trace);
    }

    public static String buildError(Exception e, String trace) {
        // String.valueOf gives the exception's class and message, or "null" for a null exception.
        return toJson(500, String.valueOf(e), "-1", null, trace);
    }

    private static String toJson(int code, String message, String regularId, List matches, String trace) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            // JSONObject.put with a null value drops the key, so a null message, regularId or
            // trace is absent from the output.
            result.put("message", message);
            result.put("regularId", regularId);
            result.put("matches", new JSONArray(matches == null ? new java.util.ArrayList() : matches));
            result.put("trace", trace);
            return result.toString();
        } catch (Exception e) {
            return "{\"code\":500}";
        }
    }
}
