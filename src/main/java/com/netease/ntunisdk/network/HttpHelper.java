/*
 * Both methods send HTTP requests through one static client that is built on the first call of
 * either method, with three three-minute durations. postJson posts a JSON string to a given URL
 * and returns the reply body, or "request-fail" when that body is not JSON. fetchWhitelist builds
 * a per-game URL and returns the reply body.
 */
package com.netease.ntunisdk.network;

import IOoOo00o0II.ac;
import IOoOo00o0II.ad;
import IOoOo00o0II.ae;
import IOoOo00o0II.b;
import IOoOo00o0II.y;
import IOoOo00o0II.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    private static z client;

    public static String postJson(String json, String url) throws IOException {
        // Stays empty when response.c() is false, so a rejected request returns an empty string
        // rather than throwing.
        String result = "";
        b.b("*** call notifyFunc result:%s", json);
        if (client == null) {
            client = new z().z().a(3L, TimeUnit.MINUTES).b(3L, TimeUnit.MINUTES).c(3L, TimeUnit.MINUTES).a();
        }
        ad body = ad.a(y.b("application/json; charset=utf-8"), json);
        ac request = new ac.a_2().
                a(body).
                a(url).a();

        // Network failures here propagate as IOException to the caller instead of being turned
        // into a result string.
        ae response = client.a(request).a();
        if (response.c()) {
            result = response.f().d();
            // A body that is not valid JSON counts as a failed request
            try {
                JSONObject jsonObject = new JSONObject(result);
            } catch (JSONException jsonEx) {
                result = "request-fail";
            }
            b.b("connection ...  code:%d result:%s url:%s", response.b(), result, url);
            b.b("connection ...  code:%d ", response.b());
        } else {
            b.c("connection ...  failed, url:%s code:%d %s\n", url, response.b(),response.f().d());
        }

        return result;
    }

    public static String fetchWhitelist(String gameId, boolean isWuYou) throws IOException {
        if (client == null) {
            client = new z().z().a(3L, TimeUnit.MINUTES).b(3L, TimeUnit.MINUTES).c(3L, TimeUnit.MINUTES).a();
        }
        String url = String.format("https://%s/%s/whitelist/%s_unisec.json", isWuYou ? "config-global.example" : "config-main.example", "prod", gameId);
        b.a("mgsin url is" + url);
        ac request = new ac.a_2().
                a(url).a();

        ae response = client.a(request).a();
        // Stays empty unless response.c() holds; an empty string later fails JSON parsing in
        // WhitelistLoader.
        String result = "";
        if (response.c()) {
            result = response.f().d();
        }
        b.a("mgsin response is" + result);
        return result;
    }
}
