/*
 * Keeps one role's GM menu data, built from a JSON token response. setGenTokenResponse stores the
 * raw JSON in a per-role file and its expireTime in shared preferences, then parses the menu
 * items, refer, token and host. getWholeUrl checks that expire time first: once it has passed, it
 * clears the in-memory state and returns null; otherwise it reloads the cache file when nothing is
 * in memory and adds the token to a host-relative URL. Red-spot menu ids are held as one
 * comma-separated string per role, read in setRoleId and written back on every add or remove. The
 * role id is part of the file name and of both preference keys, so setRoleId decides which role
 * the other methods use; until it is called, the empty role id is used.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.floatmenu.MenuItem;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.BitmapUtil;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.view.ExpandItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

    private static final String TAG = "gm_bridge DataManager";

    /**
     * Prefix of the per-role cache file in the app files directory; getCachePath appends the role
     * id.
     */
    private static final String GM_FILE_PREFIX = "unisdk_gm_";
    private static final String ICON_DIR_NAME = "gm_icon";

    private static final String PREFERENCES_NAME = "uni_gm_bridge";
    /**
     * Preference keys are these prefixes plus the role id, e.g. role "42" gives "gm_red_ids_42"
     * and "gm_expiretime_42".
     */
    private static final String PREFERENCES_KEY_GM_RED_IDS = "gm_red_ids_";
    private static final String PREFERENCES_KEY_GM_EXPIRETIME = "gm_expiretime_";

    /**
     * Stays null until a parsed response has a non-empty "menu" array; clear() empties and drops
     * it.
     */
    private List<MenuItem> mMenus;
    /**
     * Raw JSON of the last token response; when it is null or empty, getWholeUrl reloads it from
     * the cache file.
     */
    private String mGenTokenResponse;
    private String mHost;
    private String mIndex;
    private String mToken;
    private String mRoleId;
    /**
     * Comma-separated menu ids, e.g. "5,8"; never null after construction or setRoleId.
     */
    private String mRedMenuIds;
    private Context mContext;

    static {
        System.loadLibrary("androidmainruns");
    }

    public DataManager(Context context) {
        mContext = context;
        mRoleId = "";
        mRedMenuIds = "";
    }

    /**
     * Both values are seconds since the epoch. With a stored 1000, a now of 1000 is still valid
     * and 1001 counts as expired; a stored 0 always counts as expired.
     */
    private boolean cacheOvertime() {
        // No stored expire time counts as expired.
        boolean overtime = true;
        SPSingleton singleton = SPSingleton.get(PREFERENCES_NAME, mContext);
        long expireTime = singleton.getLong(PREFERENCES_KEY_GM_EXPIRETIME + mRoleId, 0);
        NgLog.d(TAG, "expireTime = " + expireTime);
        if (expireTime != 0) {
            long nowTime = System.currentTimeMillis() / 1000;
            NgLog.d(TAG, "nowTime = " + nowTime);
            overtime = nowTime > expireTime;
        }
        return overtime;
    }

    /**
     * Resets only the parsed response; the role id and red ids are kept. The list is emptied
     * before it is dropped, so a list a caller got earlier from getMenus is empty afterwards.
     */
    private void clear() {
        mGenTokenResponse = null;
        mIndex = null;
        mHost = null;
        mToken = null;
        if (mMenus != null) {
            mMenus.clear();
            mMenus = null;
        }
    }

    /**
     * For example, role "42" maps to <filesDir>/unisdk_gm_42.
     */
    private String getCachePath() {
        String fileName = GM_FILE_PREFIX + mRoleId;
        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + fileName;
        return path;
    }

    /**
     * Icon names starting with uni_gm_f_ are decoded from app resources. Any other value is
     * treated as a URL whose last path segment becomes the file name under files/gm_icon, e.g.
     * ".../a/b.png" becomes gm_icon/b.png. An existing local file is decoded without downloading,
     * so two URLs that end in the same name share one icon.
     */
    private void getIcon(MenuItem menu, String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        NgLog.d(TAG, "getIcon = " + iconUrl);
        if (iconUrl.startsWith("uni_gm_f_")) {
            menu.iconBmp = BitmapUtil.decodeResource(mContext, iconUrl);
        } else {
            File gmDir = new File(mContext.getFilesDir(), ICON_DIR_NAME);
            if (!gmDir.exists()) {
                gmDir.mkdirs();
            }
            int index = iconUrl.lastIndexOf(File.separator);
            File backFile = new File(gmDir, iconUrl.substring(index + 1));
            if (backFile.exists()) {
                menu.iconBmp = BitmapUtil.decodeFile(backFile.getAbsolutePath(),
                        ExpandItemView.ICON_WIDTH, ExpandItemView.ICON_HEIGHT);
            } else {
                // The native download writes to backFile; on a failure any partial file is
                // removed, so the next call downloads again instead of decoding it.
                if (downloadIcon(iconUrl, backFile)) {
                    NgLog.d(TAG, "downloadIcon iconUrl success");
                    menu.iconBmp = BitmapUtil.decodeFile(backFile.getAbsolutePath(),
                            ExpandItemView.ICON_WIDTH, ExpandItemView.ICON_HEIGHT);
                } else if (backFile.exists()) {
                    // clean invalid File
                    backFile.delete();
                }
            }
        }
    }

    /**
     * Restores state from the role's cache file so that getWholeUrl can build URLs without a new
     * token response.
     */
    private void loadCacheData() {
        mGenTokenResponse = readCacheFile();
        NgLog.d(TAG, "cache data : " + mGenTokenResponse);
        parseCacheData();
    }

    /**
     * Menus are parsed before the strings, so an exception while reading the menu items leaves
     * refer, token and host unset. optString gives "" for a missing key.
     */
    private void parseCacheData() {
        NgLog.e(TAG, "parseCacheData... ");
        try {
            JSONObject obj = new JSONObject(mGenTokenResponse);
            JSONArray menusArray = obj.optJSONArray("menu");
            if (menusArray != null) {
                parseMenu(menusArray);
            }

            mIndex = obj.optString("refer");
            mToken = obj.optString("token");
            mHost = obj.optString("host");
        } catch (Exception e) {
            NgLog.e(TAG, "parseCacheData Exception : " + e.getMessage());
        }
    }

    /**
     * An empty array leaves mMenus null. Icons are loaded, and possibly downloaded, one after
     * another on the calling thread.
     */
    private void parseMenu(JSONArray menusArray) {
        int size = menusArray.length();
        if (size > 0) {
            mMenus = new ArrayList<MenuItem>(size);
            for (int i = 0; i < size; i++) {
                JSONObject objMenu = menusArray.optJSONObject(i);
                MenuItem item = new MenuItem();
                item.id = objMenu.optString("id");
                item.name = objMenu.optString("name");
                item.url = objMenu.optString("url");
                getIcon(item, objMenu.optString("icon"));
                mMenus.add(item);
            }
        }
    }

    /**
     * Returns null when the role has no cache file.
     */
    private String readCacheFile() {
        String path = getCachePath();
        NgLog.d(TAG, "read cache : " + path);
        String content = null;
        File file = new File(path);
        if (file.exists()) {
            content = FileUtil.readFile(path, "UTF-8");
        }
        return content;
    }

    /**
     * The expire time is stored before the file is written, so it is kept even if the write fails.
     * A missing "expireTime" is stored as 0, which cacheOvertime treats as expired.
     */
    private void saveCache() {
        if (TextUtils.isEmpty(mGenTokenResponse)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(mGenTokenResponse);
            long expireTime = obj.optLong("expireTime");
            SPSingleton singleton = SPSingleton.get(PREFERENCES_NAME, mContext);
            singleton.commitMode().putLong(PREFERENCES_KEY_GM_EXPIRETIME + mRoleId, expireTime);

            NgLog.d(TAG, "save expireTime : " + expireTime);
            if (FileUtil.writeFile(getCachePath(), mGenTokenResponse, false)) {
                NgLog.d(TAG, "save cache data success");
            }
        } catch (Exception e) {
            NgLog.e(TAG, "saveData Exception : " + e.getMessage());
        }
    }

    /**
     * Saves the red spot menu ids of the current role.
     */
    private void saveRedIds() {
        // SharedPreferences.Editor.apply first appeared in API level 9, so older devices use
        // commit.
        if (Build.VERSION.SDK_INT >= 9) {
            SPSingleton singleton = SPSingleton.get(PREFERENCES_NAME, mContext);
            singleton.applyMode().putString(PREFERENCES_KEY_GM_RED_IDS + mRoleId, mRedMenuIds);
        } else {
            SPSingleton singleton = SPSingleton.get(PREFERENCES_NAME, mContext);
            singleton.commitMode().putString(PREFERENCES_KEY_GM_RED_IDS + mRoleId, mRedMenuIds);
        }
    }

    /**
     * Returns true on success, after which backFile holds the downloaded icon.
     */
    private native boolean downloadIcon(String iconUrl, File backFile);

    /**
     * Adds a menu id to the red spot ids. The ids are separated by commas and saved for the current role.
     * 
     * @param red
     *            the id of new red spot
     */
    public void addRedIds(String red) {
        // The first id is stored alone and later ones are added with a comma, e.g. "5" then "8"
        // gives "5,8"; the string is saved after each change.
        NgLog.d(TAG, "addRedIds : " + red);
        if (!TextUtils.isEmpty(red) && !mRedMenuIds.contains(red)) {
            if (TextUtils.isEmpty(mRedMenuIds)) {
                mRedMenuIds = red;
            } else {
                mRedMenuIds += ("," + red);
            }
            saveRedIds();
        }
    }

    /**
     * Returns the live list, which may be null.
     */
    public List<MenuItem> getMenus() {
        return mMenus;
    }

    /**
     * Returns null for an empty string or a lone ","; otherwise "5,8" gives ["5","8"] and "5"
     * gives ["5"].
     */
    public String[] getRedIds() {
        NgLog.d(TAG, "getRedIds = " + mRedMenuIds);

        String[] redIds = null;
        if (!TextUtils.isEmpty(mRedMenuIds) && !",".equals(mRedMenuIds)) {
            if (mRedMenuIds.contains(",")) {
                redIds = mRedMenuIds.split(",");
            } else {
                redIds = new String[]{mRedMenuIds};
            }
        }
        return redIds;
    }

    /**
     * Builds the complete URL with the token; returns null when the cache has expired.
     * 
     * @param url
     *            relative URL, or empty for the index URL
     */
    public String getWholeUrl(String url) {
        // An empty url returns the "refer" value. Otherwise the token goes after '&' or '?',
        // depending on whether url already has a query: host "H", url "/p?a=1" and token "T" give
        // "H/p?a=1&token=T", while url "/p" gives "H/p?token=T".
        String wholeUrl = null;
        if (cacheOvertime()) {
            NgLog.d(TAG, "cacheOvertime");
            clear();
        } else {
            // Loading cached data.
            if (TextUtils.isEmpty(mGenTokenResponse)) {
                loadCacheData();
            }

            if (TextUtils.isEmpty(url)) {
                wholeUrl = mIndex;
            } else {
                if (url.contains("?")) {
                    wholeUrl = mHost + url + "&token=" + mToken;
                } else {
                    wholeUrl = mHost + url + "?token=" + mToken;
                }
            }
        }
        return wholeUrl;
    }

    /**
     * Returns false when either the id or the stored list is empty.
     */
    public boolean isRedMenu(String id) {
        boolean isRed = false;
        if (!TextUtils.isEmpty(mRedMenuIds) && !TextUtils.isEmpty(id)) {
            isRed = mRedMenuIds.contains(id);
        }
        return isRed;
    }

    /**
     * id must not be null, because String.contains rejects null. An exact match empties the list;
     * otherwise the ids are split and joined again without it, e.g. "5,8,9" minus "8" gives "5,9".
     * The result is then saved.
     */
    public void removeRedId(String id) {
        if (mRedMenuIds.contains(id)) {
            if (id.equals(mRedMenuIds)) {
                mRedMenuIds = "";
            } else {
                String[] redIds = mRedMenuIds.split(",");
                mRedMenuIds = null;
                for (String red : redIds) {
                    if (!red.equals(id)) {
                        if (mRedMenuIds == null) {
                            mRedMenuIds = red;
                        } else {
                            mRedMenuIds += ("," + red);
                        }
                    }
                }
            }
            saveRedIds();
        }
    }

    /**
     * clear() runs first so that menus from an earlier response do not remain. Saving before
     * parsing keeps the cache and expire time even if parsing fails partway.
     */
    public void setGenTokenResponse(String genToken) {
        clear();
        mGenTokenResponse = genToken;

        saveCache();
        parseCacheData();
    }

    /**
     * roleId must not be null. Repeating the same id does nothing. A new id clears the parsed data
     * and loads that role's red ids; the response cache is read later, by getWholeUrl.
     */
    public void setRoleId(String roleId) {
        if (!roleId.equals(mRoleId)) {
            mRoleId = roleId;
            clear();
            SPSingleton singleton = SPSingleton.get(PREFERENCES_NAME, mContext);
            mRedMenuIds = singleton.getString(PREFERENCES_KEY_GM_RED_IDS + mRoleId, "");
        }
    }
}
