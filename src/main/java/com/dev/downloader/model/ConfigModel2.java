/*
 * Holds the server-delivered configuration for one project: scored mirror hosts grouped into
 * tagged units, slow-CDN thresholds, DNS lists, reporting, multi-range and file-split settings.
 * createAndFetch hands a new model to a ConfigTask2, and copy fills it from JSON, sorting each
 * unit's items by descending score and stripping URL schemes. A model reaches getInstance and
 * getAll only after append stores it by projectid. A URL selects a unit when it contains the
 * unit's ".key." tag; the pickers then skip items with an empty address, a non-positive score or a
 * set MirrorBit, and fail knocks items out.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.task.ConfigTask2;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态下发配置文件参数类
 */
public class ConfigModel2 {

    /**
     * Created lazily by append; a later append for the same projectid replaces the earlier model.
     */
    private static HashMap<String, ConfigModel2> configs;
    // config cache for mirrors
    // key is the items array of a mirror unit, value is the highest item index of available mirrors
    private static HashMap<Mirror.Item[], Short> tScoreMap;

    /**
     * projectid
     */
    public String projectid;
    public String md5;
    /**
     * Server cluster
     */
    public short oversea;
    /**
     * Mirror server parameters
     */
    public Mirror mirror;
    /**
     * Parameters for determining whether there is a dynamic segmentation of the CDN node
     */
    public Removable removable;
    /**
     * HTTPDNS parameterization
     */
    public Resolve resolve;
    /**
     * Dynamic slice parameter class
     */
    public FileSplit fileSplit;

    public String etag;
    public Report report;

    public MultiRange multiRange;

    /**
     * Whether the default configuration is used
     */
    public boolean useDefault = false;


    public boolean didStateCallback = false;


    /**
     * Private, so models come only from the createAndFetch factories.
     */
    private ConfigModel2(String projectid) {
        this.projectid = projectid;
    }



    /**
     * mirror item 索引越界检查
     * 1 index 越界
     * 2 address 为空
     * 3 score 为0
     */
    private static short changeIndex(Mirror.Item[] items, int cur, int validCnt, MirrorBit bit) {
        // The scan always restarts at index 0 whatever cur is, so on score-sorted items it returns
        // the best remaining usable item. cur only has to be non-negative and validCnt positive.
        // For example, scores [9, 0, 4] with bit 0 set give index 2, since item 1 has score 0.
        if (items == null) {
            LogUtil.e("Mirror", "invalid mirror item");
            return (short) -1;
        }
        if(validCnt <= 0 || cur < 0) {
            return (short) -1;
        }

        short index = changeIndexInner(0, items, bit);
        return index >= items.length ? (short) -1 : index;
    }

    /**
     * Returns items.length when no usable item remains, which the caller turns into -1.
     */
    private static short changeIndexInner(int index, Mirror.Item[] items, MirrorBit bit) {
        Mirror.Item meta;
        for (; index < items.length; ++index) {
            // 如果已经建议过黑名单
            if (bit != null && bit.get((short) index)) {
                continue;
            }
            meta = items[index];
            if (TextUtils.isEmpty(meta.address) || meta.score <= 0) {
                continue;
            }
            break;
        }
        return (short) index;
    }

    /**
     * Returns the first usable item, which is the highest-scoring one because copy sorts items by
     * descending score; MirrorBit is not consulted. A single-item array returns 0 without checking
     * the item. The result, including -1, is cached per array reference in tScoreMap until fail
     * removes the entry.
     */
    public static short pickHighest(Mirror.Item[] items) {
        if (items == null || items.length == 0) {
            return (short) -1;
        }
        if (1 == items.length) {
            return 0;
        }

        // 使用array的引用作为key
        if (tScoreMap == null) {
            tScoreMap = new HashMap<>();
        }

        Short index = tScoreMap.get(items);
        if (index == null) {
            int highestIndex = 0;
            int initValue = 0;
            // initValue and highestIndex advance together, so initValue ends at the first usable
            // index; for example, scores [0, 7, 3] give 1.
            while (highestIndex < items.length) {
                Mirror.Item meta = items[highestIndex];
                if (meta.score <= 0 || TextUtils.isEmpty(meta.address)) {
                    ++initValue;
                    ++highestIndex;
                    continue;
                }
                break;
            }
            index = (short) initValue;

            // When every item is unusable, the -1 is cached as well.
            if(index >= items.length) {
                index = -1;
            }
            tScoreMap.put(items, index);
        }
        return index.shortValue();
    }

    /**
     * Keeps target when its item is still usable; otherwise it falls back to changeIndex, which
     * searches from the start. Out-of-range targets and a non-positive validCnt give -1.
     */
    private static short pickIndex(Mirror.Item[] items, short target, int validCnt, MirrorBit bit) {
        if (items == null) {
            LogUtil.e("Mirror", "invalid mirror item");
            return (short) -1;
        }
        if(validCnt <= 0) {
            return (short) -1;
        }
        if (target >= items.length || target < 0) {
            return (short) -1;
        }

        if (TextUtils.isEmpty(items[target].address) || items[target].score <= 0) {
            return changeIndex(items, target, validCnt, bit);
        }

        return target;
    }

    /**
     * Publishes this model to getInstance and getAll; without this call, BaseModel.fetchConfig
     * cannot find it and creates a new one.
     */
    public void append()
    {
        if (configs == null)
        {
            configs = new HashMap<>();
        }

        configs.put(projectid, this);
    }

    /**
     * Only the first unit whose tag appears in url and that has items decides the result. The
     * result is -1 when url is empty, no mirror is loaded or no unit matches.
     */
    public short changeIndex(String url, int index, MirrorBit bit) {
        short newIndex = -1;
        if (!TextUtils.isEmpty(url) && mirror != null) {
            for (Mirror.Unit unit : mirror.units) {
                if (!url.contains(unit.tag) || unit.items == null) {
                    continue;
                }

                return changeIndex(unit.items, index, unit.validCnt, bit);
            }
        }
        return newIndex;
    }


    /**
     * Copy the local configuration object from the JSON object read from the server
     */
    public void copy(final JSONObject json) {
        // threshold reads 0 when the key is missing.
        JSONObject jfsobj = json.optJSONObject("FileSplit");
        if (jfsobj != null) {
            fileSplit = new FileSplit();
            fileSplit.threshold = jfsobj.optInt("threshold");
        }

        // Orders items with higher scores first.
        Comparator<Mirror.Item> comparator = new Comparator<Mirror.Item>() {
            @Override
            public int compare(Mirror.Item lhs, Mirror.Item rhs) {
                return rhs.score - lhs.score;
            }
        };

        // Every key under "Mirror" whose value is an array becomes one unit, in the key order the
        // JSON iterator yields.
        JSONObject jmiroroj = json.optJSONObject("Mirror");
        if (jmiroroj != null) {
            mirror = new Mirror();
            mirror.units = new LinkedList<>();
            Iterator<String> iterator = jmiroroj.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONArray array = jmiroroj.optJSONArray(key);
                if (array == null) {
                    continue;
                }

                Mirror.Unit unit = new Mirror.Unit();
                unit.items = new Mirror.Item[array.length()];
                // Each entry is [address, score]; a missing score reads as 0, which later marks
                // the item as unusable. An entry that is no array stays an empty item, unusable
                // in the same way.
                for (int i = 0; i != array.length(); ++i) {
                    unit.items[i] = new Mirror.Item();
                    JSONArray jarray = array.optJSONArray(i);
                    if(jarray == null) {
                        continue;
                    }

                    unit.items[i].address = jarray.optString(0);
                    unit.items[i].score = jarray.optInt(1);
                }

                // validCnt starts at the full entry count, unusable entries included, and fail
                // decrements it. Sorting puts non-positive scores after positive ones, so forward
                // scans reach the best hosts first.
                if (unit.items.length > 0) {
                    // 默认非null可以为有效个数
                    unit.validCnt = unit.items.length;
                    // 按照score降序排序
                    Arrays.sort(unit.items, comparator);
                }

                // Dots on both sides make the tag match only a whole dot-delimited label; for
                // example, key "cdn" matches "a.cdn.net" but not "a.mycdn.net".
                unit.tag = "." + key + ".";
                mirror.units.add(unit);

                // The "update" unit is also kept as updateUnit, besides being listed in units.
                if (TextUtils.equals("update", key)) {
                    mirror.updateUnit = unit;
                }
            }
        }


        // Missing keys read as false for enable, NaN for SlowCDNPercent and 0 for the integers.
        JSONObject jRemoveableObj = json.optJSONObject("Removable");
        if (jRemoveableObj != null) {
            removable = new Removable();
            removable.enable = jRemoveableObj.optBoolean("enable");
            removable.SlowCDNPercent = (float) jRemoveableObj.optDouble("SlowCDNPercent");
            removable.SlowCDNSpeed = jRemoveableObj.optInt("SlowCDNSpeed");
            removable.SlowCDNTime = jRemoveableObj.optInt("SlowCDNTime");
        }

        JSONObject jRevolveObj = json.optJSONObject("Resolve");
        if (jRevolveObj != null) {
            resolve = new Resolve();

            JSONArray jNsArray = jRevolveObj.optJSONArray("update");
            if (jNsArray != null) {
                resolve.update = new String[jNsArray.length()];
                for (int i = 0; i != jNsArray.length(); ++i) {
                    resolve.update[i] = jNsArray.optString(i);
                }
            }

            JSONArray jHttpDnsArray = jRevolveObj.optJSONArray("httpdns");
            if (jHttpDnsArray != null) {
                resolve.httpdns = new String[jHttpDnsArray.length()];
                for (int i = 0; i != jHttpDnsArray.length(); ++i) {
                    resolve.httpdns[i] = jHttpDnsArray.optString(i);
                }

                // Once the array is filled, hands the model's oversea value and the parsed httpdns
                // list to HttpDnsServiceModel2.
                HttpDnsServiceModel2.update(oversea, resolve.httpdns);
            }
        }

        JSONObject reportJsonObj = json.optJSONObject("Report");
        if (reportJsonObj != null) {
            this.report = new Report();
            // Reporting stays enabled unless the JSON explicitly disables it.
            this.report.enable = reportJsonObj.optBoolean("enable", true);
            this.report.url = reportJsonObj.optString("url");
        }

        JSONObject jMultiRangeObj = json.optJSONObject("MultiRange");
        if (jMultiRangeObj != null) {
            this.multiRange = new MultiRange();
            multiRange.enable = jMultiRangeObj.optBoolean("enable");
        }

        // 构造时做些额外的工作
        construct();
    }




    /**
     * 连接失败
     */
    public void fail(String url, int downloadIndex) {
        // In each unit whose tag appears in url, clears the item at downloadIndex: address becomes
        // null, score 0, and validCnt drops by one, so later picks skip it. The null-address check
        // keeps a repeated failure from decrementing validCnt again. The cleared array's tScoreMap
        // entry is removed so that pickHighest recomputes.
        if (TextUtils.isEmpty(url) || mirror == null) {
            return;
        }

        Mirror.Item[] items = null;

        // 匹配ip类型，将mirror域名中对应ip类型的近期内失效的ip阈值置为0
        for (Mirror.Unit unit : mirror.units) {
            if (!url.contains(unit.tag)) {
                continue;
            }

            if (unit.items == null) {
                continue;
            }

            if (downloadIndex < 0 || downloadIndex >= unit.items.length) {
                continue;
            }

            // 首先必须validCnt有效，否则说明上一次被置为0，当前连续置为0
            if (unit.items[downloadIndex].address != null) {
                unit.items[downloadIndex].address = null;
                unit.items[downloadIndex].score = 0;
                unit.validCnt--;

                items = unit.items;
            }
        }

        if (tScoreMap != null && items != null) {
            tScoreMap.remove(items);
        }
    }

    /**
     * True when no Resolve block was received, or when its httpdns array is missing or empty.
     */
    public boolean isHttpDnsResolveEmpty() {
        return this.resolve == null
                || this.resolve.httpdns == null || this.resolve.httpdns.length <= 0;
    }

    /**
     * Returns the address at pickedIndex in the first tag-matching unit whose range covers that
     * index. The address is null once fail has cleared that item, and the result is null when
     * nothing matches.
     */
    public String pickHost(String url, int pickedIndex) {
        if (TextUtils.isEmpty(url) || mirror == null) {
            return null;
        }

        for (Mirror.Unit unit : mirror.units) {
            if (!url.contains(unit.tag) || unit.items == null) {
                continue;
            }

            if (pickedIndex >= 0 && pickedIndex < unit.items.length) {
                return unit.items[pickedIndex].address;
            }
        }

        return null;
    }

    /**
     * Unlike changeIndex, a matching unit whose range excludes pickedIndex is skipped, and the
     * search continues with the next matching unit.
     */
    public short pickIndex(String url, short pickedIndex, MirrorBit bitMap) {
        if (!TextUtils.isEmpty(url) && mirror != null) {
            for (Mirror.Unit unit : mirror.units) {
                if (!url.contains(unit.tag) || unit.items == null) {
                    continue;
                }

                if (pickedIndex >= 0 && pickedIndex < unit.items.length) {
                    return pickIndex(unit.items, pickedIndex, unit.validCnt, bitMap);
                }
            }
        }
        return (short) -1;
    }


    /**
     * Create a ConfigModel2 and start fetching its configuration
     */
    public static ConfigModel2 createAndFetch(BaseModel config) {
        // Starts fetching through ConfigTask2 with the request parameters; the model is returned
        // without being added to configs.
        ConfigModel2 model = new ConfigModel2(config.projectid);
        model.fetch(config);
        return model;
    }

    /**
     * Any exception is logged. The model is still returned if it was constructed before the
     * failure, and null is returned when it was not.
     */
    public static ConfigModel2 createAndFetch(JSONObject json) {
        ConfigModel2 model = null;
        try {
            String projectId = json.optString("projectid");
            short oversea = (short) json.optInt("oversea", -1);
            String configUrl = json.optString("configurl");
            String env = json.optString("env");

            model = new ConfigModel2(projectId);
            model.fetch(projectId, oversea, configUrl, env);

        } catch (Exception e) {
            LogUtil.e("ConfigModel2", "createAndFetch error: " + e);
        }

        return model;
    }

    private void fetch(BaseModel config) {
        ConfigTask2 task = new ConfigTask2(this, config);
        task.start();
    }

    private void fetch(String projectId, short oversea, String configUrl, String env) {
        ConfigTask2 task = new ConfigTask2(this, projectId, oversea, configUrl, env);
        task.start();
    }

    /**
     * Strip the scheme from every mirror address
     */
    private void construct() {
        if (mirror != null) {
            for (Mirror.Unit mirrorUnit : mirror.units) {
                for (Mirror.Item item : mirrorUnit.items) {
                    if(!TextUtils.isEmpty(item.address)){
                        item.address = item.address.replace("https://","").replace("http://","");
                    }
                }
            }
        }
    }

    /**
     * Get all of the local configuration from the global Map
     */
    public static Collection<ConfigModel2> getAll() {
        // Null before the first append; otherwise a view backed by the map.
        return configs == null ? null : configs.values();
    }

    /**
     * Get the local configuration from the global Map
     */
    public static ConfigModel2 getInstance(String projectid) {
        // Null when nothing has been appended yet or when projectid is empty.
        if (configs == null || TextUtils.isEmpty(projectid)) {
            return null;
        }

        return configs.get(projectid);
    }


    /**
     * An item of the mirror parameter
     */
    public static final class Mirror {

        /**
         * The update domain of the mirror parameters
         */
        public Unit updateUnit;

        /**
         * Filled by copy in JSON key order; lookups by URL use the first unit whose tag matches.
         */
        public List<Unit> units;

        public static final class Unit {
            /**
             * The mirror key wrapped in dots, matched against URLs as a substring.
             */
            public String tag;
            public Item[] items;
            /**
             * Counts entries not yet knocked out by fail; a value of 0 or less makes changeIndex
             * and pickIndex return -1.
             */
            public int validCnt = 0;
        }

        public static final class Item {
            /**
             * Holds a scheme-less address after copy, and null after fail.
             */
            public String address;
            /**
             * Items with a score of 0 or less are skipped by the picker scans; fail sets the score
             * to 0.
             */
            public int score;
        }

        public Mirror() {
        }
    }


    /**
     * The dynamic segmentation of a CDN node Removable parameter
     */
    public static final class Removable {

        public boolean enable;
        // [0.0 ~ 1.0]
        public float SlowCDNPercent;
        public int SlowCDNSpeed;
        public int SlowCDNTime;

        public Removable() {
        }
    }


    /**
     * The IP list of HTTP-dns parents corresponding to the Update domain name of the mirror parameters
     */
    public static final class Resolve {

        public String[] httpdns;

        public String[] update;

        public Resolve() {
        }
    }

    public static final class Report {
        public boolean enable;
        public String url;
    }

    public static final class MultiRange{
        public boolean enable;
    }

    /**
     * Cached slice size
     */
    public static final class FileSplit {
        /**
         * Read from the "FileSplit" object; 0 when absent.
         */
        public long threshold;
    }
}
