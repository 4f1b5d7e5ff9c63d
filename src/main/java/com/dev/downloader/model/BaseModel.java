/*
 * Turns a download request's JSON object into a flat set of public parameters, filling in
 * defaults, clamping a few values and normalising the accept-encoding type and config URL. The
 * private constructor makes newInstance the only way to build one. newInstance parses fields in a
 * fixed order because some defaults depend on values read earlier. Later, fetchConfig attaches a
 * per-project ConfigModel2, reusing the one cached in ConfigModel2's static map unless a refresh
 * is requested. The predicate methods classify the request from its type string and flags.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.constant.ThreadMode;
import com.dev.downloader.utils.CpuCoreUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The basic parameters of the downloaded model
 */
public class BaseModel {

    private static final String TAG = "BaseModel";

    /**
     * projectid
     */
    public String projectid;
    /**
     * Like the other boolean flags read in newInstance, this is true only when the JSON value
     * reads as "true" ignoring case, so both the boolean true and the string "TRUE" count; an
     * absent key or any other value gives false.
     */
    public boolean wifionly;
    public boolean logopen;
    /**
     * Defaults to -1 when absent; isOversea treats only values above zero as overseas, so 0 and -1
     * behave alike.
     */
    public short oversea;
    public String downloadid;
    /**
     * Taken from the JSON when present, otherwise from the global performance mode; the int is
     * cast to short, so values outside the short range wrap.
     */
    public short threadnum;
    public boolean isrenew;
    public boolean notusecdn;
    /**
     * Raw type string from the JSON, empty when absent; exposed through getType and matched
     * case-insensitively by the type predicates.
     */
    protected String type;
    /**
     * Empty when absent; checkUrl sets it to null when it is non-empty and not an https URL.
     */
    public String configurl;
    public String chf;
    public int networkTimeout;
    public int connectTimeout;
    public int readTimeout;
    public int dnsTimeout;
    public short priority;
    public String rootpath;
    /**
     * Stays null unless the JSON has a non-empty "rooturl".
     */
    public Uri rooturi;
    public int callbackInterval;
    /**
     * Never below 1 after newInstance, because of the clamp applied there.
     */
    public short retry;
    public short failover;
    public boolean rammode;
    /**
     * Defaults to 33554432, which is 32 × 1024 × 1024.
     */
    public int ramlimit;
    public String env;
    public boolean needrefresh;
    public boolean appendmode;
    /**
     * -1 when the JSON omits it.
     */
    public long availableSpaceLeft;

    /**
     * newInstance caps this at 100; no lower bound is applied.
     */
    public int mergefile;
    public int mergemax;
    public int mergespace;
    public boolean mergemode;
    public boolean callbackFinishFilter;
    /**
     * Both fields default to non-zero values only in merge mode; useGroupCallback turns on when
     * either is positive.
     */
    public int callbackFinishInterval;
    public int callbackFinishCount;
    /**
     * Checkpoint fields are filled only when the JSON has a "downlist" object; otherwise they keep
     * these initial values.
     */
    public String dltFilelist = null;
    public long dltSize = 0;
    public int dltCount = 0;
    public int dltOffset = 0;
    public boolean dltValid = true;

    /**
     * Set by newInstance when type is empty or DownloadTypeUtil rejects it as a base type.
     */
    public boolean invalidInitType = false;

    /**
     * acceptEncodingType holds the effective value after the "br" fallback, while
     * acceptEncodingTypeRaw keeps the lowercased JSON value unchanged.
     */
    public String acceptEncodingType;   // 业务预期
    public String acceptEncodingTypeRaw;

    /**
     * newInstance does not read this from the JSON, so it stays 0 unless assigned elsewhere.
     */
    public int netlimit = 0;

    /**
     * dynamic params use in download flow
     */
    public ConfigModel2 config = null;


    /**
     * Private so that every instance goes through newInstance and gets its defaults.
     */
    private BaseModel() {

    }

    /**
     * An empty configurl is left as the empty string; only a non-empty value that fails the https
     * check is logged and cleared.
     */
    private static void checkUrl(BaseModel model) {
        if (!TextUtils.isEmpty(model.configurl)
                && !Untitles.isHttpsUrl(model.configurl)) {
            LogUtil.e(TAG, "invalid configurl: " + model.configurl);
            model.configurl = null;
        }
    }

    /**
     * 获取默认的优先级
     */
    static short getDefaultPriority() {
        return 5;
    }


    /**
     * Thread count derived from the global performance mode
     */
    private static int getGlobalThreadNum() {
        int threadnum;
        // Maps the global mode to a ThreadMode: Low to Low, High to Good, Extreme to Performance,
        // and any other mode to Balance.
        switch (GlobalOptions.mode){
            case Low:
                threadnum = CpuCoreUtil.getThreadNum(ThreadMode.Low);
                break;
            case High:
                threadnum = CpuCoreUtil.getThreadNum(ThreadMode.Good);
                break;
            case Extreme:
                threadnum = CpuCoreUtil.getThreadNum(ThreadMode.Performance);
                break;
            default:
                threadnum = CpuCoreUtil.getThreadNum(ThreadMode.Balance);
                break;
        }
        return threadnum;
    }


    /**
     * Create a new {@link BaseModel}
     */
    public static BaseModel newInstance(JSONObject json) {

        BaseModel cfg = new BaseModel();
        // optString yields an empty string for absent keys, so the string fields here end up empty
        // rather than null.
        cfg.projectid = json.optString("projectid");
        cfg.wifionly = json.optString("wifionly").equalsIgnoreCase("true");
        cfg.logopen = json.optString("logopen").equalsIgnoreCase("true");
        cfg.oversea = (short) json.optInt("oversea", -1);
        cfg.downloadid = json.optString("downloadid");
        // 读取优先级： json  -->  全局
        cfg.threadnum = (short) json.optInt("threadnum", getGlobalThreadNum());
        cfg.notusecdn = json.optString("notusecdn").equalsIgnoreCase("true");
        cfg.isrenew = json.optString("isrenew").equalsIgnoreCase("true");
        cfg.type = json.optString("type");
        cfg.configurl = json.optString("configurl");
        // Lowercased with Locale.US so the hash name compares the same way regardless of the
        // device locale.
        cfg.chf = json.optString("chf", "md5").toLowerCase(Locale.US);
        cfg.networkTimeout = json.optInt("network_timeout", 30000);
        cfg.connectTimeout = json.optInt("connect_timeout", 30000);
        cfg.readTimeout = json.optInt("read_timeout", 30000);
        cfg.dnsTimeout = json.optInt("dns_timeout", 5000);
        cfg.priority = (short) json.optInt("priority", getDefaultPriority());
        cfg.rootpath = json.optString("rootpath");
        String rooturl = json.optString("rooturl");
        if (!TextUtils.isEmpty(rooturl)) {
            cfg.rooturi = Uri.parse(rooturl);
        }
        cfg.callbackInterval = json.optInt("callback_interval", 500);
        // The inner short cast happens before the clamp, so "retry": 0 or -3 becomes 1, and an
        // absent key gives 2.
        cfg.retry = (short) Math.max(1, (short)json.optInt("retry", 2));
        cfg.failover = (short) json.optInt("failover", 1);
        cfg.rammode = json.optString("rammode").equalsIgnoreCase("true");
        cfg.ramlimit = json.optInt("ramlimit", 33554432);
        cfg.env = json.optString("env");
        cfg.needrefresh = json.optString("needrefresh").equalsIgnoreCase("true");
        cfg.appendmode = json.optString("appendmode").equalsIgnoreCase("true");
        // 文件合并
        cfg.mergemode = json.optString("mergemode").equalsIgnoreCase("true");
        cfg.mergespace = json.optInt("mergespace", 0);
        cfg.mergemax = json.optInt("mergemax", 512000);
        // For example, "mergefile": 250 becomes 100, while 40 and negative values pass through
        // unchanged.
        cfg.mergefile = Math.min(json.optInt("mergefile", 0), 100);
        // 回调设置
        cfg.callbackFinishFilter = json.optString("callback_finish_filter").equalsIgnoreCase("true");
        // Must follow the mergemode parse. With merge mode on and no explicit values, the defaults
        // are 1000 and 20; otherwise they are 0 and 0, which disables group callbacks.
        cfg.callbackFinishInterval = json.optInt("callback_finish_interval", cfg.mergemode?1000:0);
        cfg.callbackFinishCount = json.optInt("callback_finish_count", cfg.mergemode?20:0);
        // checkpoint功能
        JSONObject dltObj = json.optJSONObject("downlist");
        if(dltObj != null) {
            cfg.dltFilelist = dltObj.optString("filelist");
            cfg.dltSize = dltObj.optLong("size");
            cfg.dltCount = dltObj.optInt("count");
            cfg.dltOffset = dltObj.optInt("offset");
        }

        // Both fields get the same lowercased value, which is an empty string when the key is
        // absent.
        cfg.acceptEncodingType = cfg.acceptEncodingTypeRaw = json.optString("accept_encoding_type").toLowerCase(Locale.US);
        // Only the effective type falls back; acceptEncodingTypeRaw still reads "br".
        if (TextUtils.equals("br", cfg.acceptEncodingType)) {
            LogUtil.e(TAG, "android platform not support [br] at this moment, fallback to [identity]");
            cfg.acceptEncodingType = "identity";
        }

        // This only logs and keeps the value. For example, "deflate" or an absent (empty) field
        // still triggers the warning, and isAetValid judges the value later.
        if (!(TextUtils.equals("gzip", cfg.acceptEncodingType)
                || TextUtils.equals("system", cfg.acceptEncodingType)
                || TextUtils.equals("identity", cfg.acceptEncodingType))) {
            LogUtil.w(TAG, "android platform only support [gzip]([system]) and [identity]");
        }

        cfg.availableSpaceLeft = json.optLong("available_space_left", -1);

        // True when type is empty or not a valid base type; for example, an absent "type" marks
        // the model invalid.
        cfg.invalidInitType = !(!TextUtils.isEmpty(cfg.type)
                && DownloadTypeUtil.isValidBaseType(cfg.type));

        // Runs last, after every field has been set.
        checkUrl(cfg);

        return cfg;
    }


    public boolean acceptIdentity() {
        return TextUtils.equals("identity", this.acceptEncodingType);
    }

    /**
     * Does nothing unless DownloadTypeUtil.shouldDoConfig approves. If it does, the cached model
     * for projectid is reused, and a missing cache entry or needrefresh creates a fresh model via
     * createAndFetch. The result may be null when the check fails and config was never set. A
     * newly created model is not put in the cache here.
     */
    public ConfigModel2 fetchConfig() {

        if (DownloadTypeUtil.shouldDoConfig(this)) {

            this.config = ConfigModel2.getInstance(this.projectid);

            if (this.config == null || this.needrefresh) {
                this.config = ConfigModel2.createAndFetch(this);
            } else {
                LogUtil.i(TAG, this.config.useDefault ? "user default config" : "user local config");
            }

        }

        return this.config;
    }


    public String getType() {
        return type;
    }

    public boolean noAcceptEncodingType() {
        return TextUtils.isEmpty(this.acceptEncodingType);
    }



    /**
     * Accepts an empty type, identity, gzip, system, compress and deflate; "br" never reaches this
     * check because newInstance replaces it with identity.
     */
    public boolean isAetValid() {
        return noAcceptEncodingType()
                || acceptIdentity()
                || TextUtils.equals("gzip", acceptEncodingType)
                || TextUtils.equals("system", acceptEncodingType)
                || TextUtils.equals("compress", acceptEncodingType)
                || TextUtils.equals("deflate", acceptEncodingType);
    }

    /**
     * Matches the Update or List type value, ignoring case.
     */
    public boolean isListType() {
        return !TextUtils.isEmpty(this.type) && (DownloadType.Update.value.equalsIgnoreCase(this.type)
                || DownloadType.List.value.equalsIgnoreCase(this.type));
    }


    /**
     * Because && binds tighter than ||, this is true when the type is Other, when notusecdn is
     * set, or when projectid is empty, whatever the type.
     */
    public boolean isOtherType() {
        return !TextUtils.isEmpty(this.type)
                && DownloadType.Other.value.equalsIgnoreCase(this.type)
                || notusecdn
                || TextUtils.isEmpty(projectid);
    }

    /**
     * True for the Gdl, Gph, Gsf or Patch type values, ignoring case.
     */
    public boolean isPatchType() {
        return !TextUtils.isEmpty(this.type) && (DownloadType.Gdl.value.equalsIgnoreCase(this.type)
                || DownloadType.Gph.value.equalsIgnoreCase(this.type)
                || DownloadType.Gsf.value.equalsIgnoreCase(this.type)
                || DownloadType.Patch.value.equalsIgnoreCase(this.type));
    }


    public boolean isOversea() {
        return oversea > 0;
    }



    /**
     * True when either finish-callback threshold is positive, which with default values happens
     * only in merge mode.
     */
    public boolean useGroupCallback(){
        return this.callbackFinishCount > 0 || this.callbackFinishInterval > 0;
    }


    /**
     * Writes one info log line with the parsed parameters, for diagnostics.
     */
    public void print() {
        LogUtil.i(TAG, "Params projectid=" + projectid
                + ", wifionly=" + wifionly
                + ", logopen=" + logopen
                + ", oversea=" + oversea
                + ", downloadid=" + downloadid
                + ", threadnum=" + threadnum
                + ", isrenew=" + isrenew
                + ", type=" + type
                + ", configurl=" + configurl
                + ", chf=" + chf
                + ", networkTimeout=" + networkTimeout
                + ", connectTimeout=" + connectTimeout
                + ", readTimeout=" + readTimeout
                + ", dnsTimeout=" + dnsTimeout
                + ", priority=" + priority
                + ", rootpath=" + rootpath
                + ", rooturi=" + rooturi
                + ", callbackInterval=" + callbackInterval
                + ", retry=" + retry
                + ", failover=" + failover
                + ", rammode=" + rammode
                + ", ramlimit=" + ramlimit
                + ", env=" + env
                + ", needrefresh=" + needrefresh
                + ", callbackFinishFilter=" + callbackFinishFilter
                + ", callbackFinishInterval=" + callbackFinishInterval
                + ", callbackFinishCount=" + callbackFinishCount
                + ", mergemode=" + mergemode
                + ", mergespace=" + mergespace
                + ", mergemax=" + mergemax
                + ", mergefile=" + mergefile
                + ", dltFilelist=" + dltFilelist
                + ", dltSize=" + dltSize
                + ", dltCount=" + dltCount
                + ", dltOffset=" + dltOffset);
    }
}
