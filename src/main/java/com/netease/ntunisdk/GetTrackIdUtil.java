/*
 * Reads install-tracking data for a package from a content provider and returns it as JSON. The
 * number of columns in the returned row decides the layout. With five or more columns the tracking
 * field is parsed as JSON for channel, callback and task id. With three or four, the first column
 * is copied as-is. Every query error is swallowed, so the caller always gets an object, possibly
 * empty.
 */
package com.netease.ntunisdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrackIdUtil {
    private static final String TAG = "UniSDK huawei";

    /**
     * trackid
     */
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    private static final int INDEX_REFERRER = 0;
    private static final int INDEX_ENTER_AG_TIME = 1;//点击AG时间
    private static final int INDEX_START_DOWNLOAD_TIME = 2;//AG开始下载时间
    private static final int INDEX_TRACKID = 4;

    /**
     * 获取trackid，如果AG版本没有trackid，只返回需要上报的数据点击AG时间和AG开始下载时间
     *
     * @param context     可以使用Application的context
     * @param packageName 游戏包名
     */
    public static JSONObject getTrackId(Context context, String packageName) {
        Uri uri = Uri.parse(PROVIDER_URI);
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {packageName};
        Cursor cursor = null;
        String trackId = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The package name is passed as the single-element projection array, and the query
            // goes through HookManager rather than calling the resolver directly.
            cursor = HookManager.queryContentResolver(contentResolver, uri, null, null, projection, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked; with no rows the getString calls
                // throw, which the catch below absorbs, keeping any fields already put.
                cursor.moveToFirst();//注意这个很重要，必须加上
                // Five or more columns: index 4 holds the tracking string, indexes 1 and 2 the
                // click and download start times.
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    trackId = cursor.getString(INDEX_TRACKID);
                    jsonObject.put("click_setup_time", cursor.getString(INDEX_ENTER_AG_TIME));
                    jsonObject.put("setup_finish_time", cursor.getString(INDEX_START_DOWNLOAD_TIME));
                } else if (cursor.getColumnCount() > INDEX_START_DOWNLOAD_TIME) {
                    jsonObject.put("trackid", cursor.getString(INDEX_REFERRER));
                    jsonObject.put("click_setup_time", cursor.getString(INDEX_ENTER_AG_TIME));
                    jsonObject.put("setup_finish_time", cursor.getString(INDEX_START_DOWNLOAD_TIME));
                } else {
                    UniSdkUtils.d(TAG, "appgallery not support");
                }
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // trackId is only set in the five-column case; e.g. {"channel":"a"} yields channel "a" and
        // empty callback and taskid, since optString returns "" for missing keys, while invalid
        // JSON leaves these keys out.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject json = new JSONObject(trackId);
                jsonObject.put("channel", json.optString("channel"));
                jsonObject.put("callback", json.optString("callback"));
                jsonObject.put("taskid", json.optString("taskid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
