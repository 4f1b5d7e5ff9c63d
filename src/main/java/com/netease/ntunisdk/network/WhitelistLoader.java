/*
 * Fetches a game's whitelist, collects the strings in the "whitelist" array of the returned JSON,
 * and hands them as a String[] to a native method before passing each one to b.a. IOException and
 * JSONException are caught and passed to b.c, so loadWhitelist does not throw them.
 */
package com.netease.ntunisdk.network;

import IOoOo00o0II.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistLoader {
    // Hands the loaded whitelist over to native code
    private native static void IOI0II0OoIIO0O(String[] tlist);

    public static void loadWhitelist(String gameId, boolean isWuYou) {
        try {
            String json = HttpHelper.fetchWhitelist(gameId, isWuYou);
            // An empty body from a failed fetch throws JSONException here, ending in the
            // parse-error branch.
            JSONObject obj = new JSONObject(json);
            JSONArray whitelistArray = obj.getJSONArray("whitelist");
            List<String> wlist = new ArrayList<>();
            
            for (int i = 0; i < whitelistArray.length(); i++) {
                wlist.add(whitelistArray.getString(i));
            }
            
            String[] result = wlist.toArray(new String[0]);
            // Reached only when fetching and parsing both succeed, so the native side never
            // receives a partial list.
            WhitelistLoader.IOI0II0OoIIO0O(result);
            for (String item : result) {
                b.a("get writeList :%s", item);
            }
        } catch (IOException e) {
            b.c("Request writeList error :%s", e.getMessage());
        } catch (JSONException e) {
            b.c("parse writeList error :%s", e.getMessage());
        }
    }
}
