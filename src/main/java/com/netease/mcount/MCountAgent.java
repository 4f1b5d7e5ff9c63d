/*
 * Analytics agent for an Android app, with one instance per appKey/secretKey pair held in a static
 * registry. init stores the context and environment, then queues a server config fetch and an
 * event-mapping reload on the instance's single-thread executor, and registers activity lifecycle
 * callbacks that report view clicks as "click" events. Logged events are filtered by init state,
 * the config's enabled flag, excluded keys and an excluded-step pattern. Each event is then built
 * into an EventRecord with device info on the calling thread, and saved and scheduled for upload
 * on the executor. Nested startTransaction/endTransaction calls share one transaction id, which
 * createEvent adds to internal events.
 */
package com.netease.mcount;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.device.DeviceInfo2;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.storage.ConfigStorage;
import com.netease.mcount.listener.ActivityLifecycleTracker;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.ViewEventHooker;
import com.netease.mcount.listener.ViewEventTracker;
import com.netease.mcount.report.EventRecord;
import com.netease.mcount.network.HttpRequests;
import com.netease.mcount.tracker.ClientConfig;
import com.netease.mcount.tracker.ConfigManager;
import com.netease.mcount.tracker.EventMapping;
import com.netease.mcount.tracker.LogUploader;
import com.netease.mcount.tracker.TrackerManager;
import com.netease.mcount.tracker.UploadAlarm;
import com.netease.mcount.upload.ApiCallException;
import com.netease.mcount.upload.base.ConfigRequest;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MCountAgent {

    /**
     * Registry keyed by appKey and secretKey joined with an underscore; a ConcurrentHashMap so
     * lookups outside the lock in getInstance are thread-safe.
     */
    private static final Map<String, MCountAgent> sInstances = new ConcurrentHashMap<>();
    /**
     * Set only by markMainInst; findMainInstance falls back to a suffix scan while it is null.
     */
    private static MCountAgent sMainInstance;

    private final String mAppKey;
    private final String mSecretKey;
    /**
     * A single thread runs tasks in submission order, so the config fetch queued by init runs
     * before the mapping reload and before any event saved later.
     */
    private final ExecutorService mExecutor;
    private final ConfigManager mConfigMgr;

    private boolean mInitialized;
    private volatile String mTransactionId;
    /**
     * Nesting depth of startTransaction calls; the id is kept while it is above zero.
     */
    private volatile int mTransactionCount = 0;
    /**
     * Replaced as a whole by setBasicEventInfoMap with a private copy, so readers in createEvent
     * see a consistent map.
     */
    private volatile Map<String, Object> mMetaInfo;
    private Context mContext;

    // 以下为无痕埋点相关变量
    private ViewEventTracker mViewEventTracker;
    private ViewClickListener mViewClickListener;

    /**
     * Returns the marked instance if there is one; otherwise the first registry key ending in
     * "mpay" or "oversea", or null if none matches. The map's iteration order is unspecified, so
     * when several keys match, which one is returned is not fixed.
     */
    static MCountAgent findMainInstance() {
        if (sMainInstance == null) {
            for (String keyEx : sInstances.keySet()) {
                if (!TextUtils.isEmpty(keyEx)) {
                    if (keyEx.endsWith("mpay") || keyEx.endsWith("oversea")) {
                        return sInstances.get(keyEx);
                    }
                }
            }
            return null;
        }
        return sMainInstance;
    }

    private MCountAgent(String appKey, String secretKey) {
        mAppKey = appKey;
        mSecretKey = secretKey;
        mExecutor = Executors.newSingleThreadExecutor();
        mConfigMgr = ConfigManager.getInstance(mAppKey, mSecretKey);
    }

    public static void addMCountConfigure(Context context, String appKey, String secretKey, String channel) {
        EventMapping.loadMapping(context, appKey, secretKey, channel);
    }

    /**
     * Double-checked creation: the lock on the registry makes threads racing for the same key
     * create only one instance, while later calls skip the lock.
     */
    public static MCountAgent getInstance(String appKey, String secretKey) {
        String keyEx = MCountUtils.joinWithUnderscore(appKey, secretKey);
        if (!sInstances.containsKey(keyEx)) {
            synchronized (sInstances) {
                if (!sInstances.containsKey(keyEx)) {
                    MCountAgent instance = new MCountAgent(appKey, secretKey);
                    sInstances.put(keyEx, instance);
                }
            }
        }
        return sInstances.get(keyEx);
    }

    /**
     * Runs once per instance; later calls return at once, even with a different context,
     * environment or channel.
     */
    public void init(Context context, int sdkEnv, String channel) {
        synchronized (this) {
            if (mInitialized) return;
            mInitialized = true;
            // An Activity is replaced by its application context so the stored context does not
            // keep the Activity alive; the calls below still receive the original context.
            mContext = context instanceof Activity ? context.getApplicationContext() : context;
            mTransactionId = null;
            Logger.init(context);
            // Only 1 is kept as given; any other value becomes 0, so sdkEnv 2 gives environment 0.
            mConfigMgr.environment = 1 != sdkEnv ? 0 : sdkEnv;
            HttpRequests.init(context, mConfigMgr.getUrl());
            // Queued before the mapping reload on the same executor, so the mapping reload runs
            // after the config task finishes.
            fetchConfig(context);
            // 异步加载埋点映射
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    EventMapping.reloadMapping(context, mAppKey, mSecretKey, channel);
                }
            });
            // Click tracking is set up only when the given context is an Activity or Application;
            // otherwise mViewEventTracker stays null and the trackView methods do nothing.
            setupActivityTracking(context);
        }
    }

    private void setupActivityTracking(final Context context) {
        // Stops a second set of lifecycle callbacks being registered.
        if (mViewEventTracker != null) return;
        Application app = null;
        if (context instanceof Activity) {
            app = ((Activity) context).getApplication();
        } else if (context instanceof Application) {
            app = (Application) context;
        }
        if (app != null) {
            mViewEventTracker = new ViewEventTracker(mAppKey, mSecretKey);
            mViewEventTracker.setClickListener(new ViewClickListener() {
                @Override
                public void onViewClicked(String pageName, String widgetName, Map<String, Object> otherInfo) {
                    MCountUtils.logDebug(mAppKey, mSecretKey, "onViewClicked: " + pageName + " " + widgetName + " " + otherInfo);
                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("page_name", pageName);
                    info.put("button_name", widgetName);
                    if (otherInfo != null) {
                        info.putAll(otherInfo);
                    }
                    logEvent(context, "click", info);

                    if (!mConfigMgr.encryptionEnabled) {
                        mViewClickListener = null;
                    }
                    else if (mViewClickListener != null) {
                        mViewClickListener.onViewClicked(pageName, widgetName, otherInfo);
                    }
                }
            });
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(mAppKey, mSecretKey, mViewEventTracker));
        }
    }

    /**
     * Writes encryptionEnabled, which also decides whether setViewClickListener stores a listener
     * and whether clicks are forwarded to it.
     */
    public void setDebugMode(boolean value) {
        mConfigMgr.encryptionEnabled = value;
    }

    public void setLoginChannel(String value) {
        mConfigMgr.loginChannel = value;
    }

    public void setAppUniqueId(String value) {
        mConfigMgr.appUniqueId = value;
    }

    public void setSubAppKey(String value) {
        mConfigMgr.subAppKey = value;
    }

    public void setAppChannel(String value) {
        mConfigMgr.appChannel = value;
    }

    public void setMapFileEncryptInDebug(boolean encrypted) {
        mConfigMgr.encrypted = encrypted;
    }

    /**
     * True before init, because mContext is set only there. After init it may cancel the upload
     * alarm as a side effect of the enabled check.
     */
    public boolean isDisabled() {
        if (mContext == null) {
            return true;
        }
        return shouldSkipTracking(mContext);
    }

    /**
     * 空实现
     */
    public void onStart(Context context) {
    }

    /**
     * 空实现
     */
    public void onStop(Context context) {
    }

    /**
     * 启动事务
     */
    public void startTransaction(final Context context) {
        // Only the outermost call makes a new id. Example: start, start, end, end creates one id
        // and clears it on the second end.
        synchronized (this) {
            if (!isInitialized()) {
                return;
            }
            if (isLocalDisabled(context)) {
                return;
            }
            // A nested start keeps the existing id and only raises the depth.
            if (mTransactionCount > 0) {
                MCountUtils.logDebug(mAppKey, mSecretKey, "current event has been in a transaction");
            } else {
                mTransactionId = generateTransactionId(context);
            }
            mTransactionCount++;
        }
    }

    /**
     * 结束事务
     */
    public void endTransaction() {
        synchronized (this) {
            if (!isInitialized()) {
                return;
            }
            // An unmatched end takes the count to -1, which the reset below puts back to 0, so the
            // depth never stays negative.
            mTransactionCount--;
            if (mTransactionCount <= 0) {
                mTransactionId = null;
                mTransactionCount = 0;
            }
        }
    }

    /**
     * Clear current transaction id, it's suggested don't use unless you know exactly what you're doing
     */
    public void clearCurrentTransactionId() {
        synchronized (this) {
            if (!isInitialized()) {
                return;
            }
            mTransactionId = null;
            mTransactionCount = 0;
        }
    }

    /**
     * Get current transaction id, it's suggested don't use unless you know exactly what you're doing
     */
    public String getCurrentTransactionId() {
        return mTransactionId;
    }

    /**
     * 上传日志及埋点数据
     */
    public void uploadLog(Context context) {
        // Upload runs on the executor after queued saves; the Wi-Fi-only flag comes from the
        // current config.
        if (!isInitialized()) {
            return;
        }
        if (isLocalDisabled(context)) {
            return;
        }
        LogUploader.uploadLogsAsync(mExecutor, context, mAppKey, mSecretKey, mConfigMgr.getConfig(context).uploadOnlyWifi);
    }

    /**
     * With isFromMCountLib the header is built by ClientLogAgent from the string; otherwise the
     * string must parse as a JSON object, or the log is dropped.
     */
    public void saveClientLog(Context context, String clientLogString, boolean isFromMCountLib) {
        if (shouldSkipTracking(context)) return;
        JSONObject clientLogHeader;
        if (isFromMCountLib) {
            clientLogHeader = ClientLogAgent.getInst().getClientLogInfo(clientLogString);
        } else {
            try {
                clientLogHeader = new JSONObject(clientLogString);
            } catch (JSONException e) {
                MCountUtils.logDebug(this.mAppKey, this.mSecretKey, "saveClientLog ignore: " + e.getMessage());
                return;
            }
        }
        // A header without "step" would be dropped anyway in recordEvent, which treats an empty
        // step as excluded; this check only adds a clearer debug message.
        if (!clientLogHeader.has("step")) {
            MCountUtils.logDebug(mAppKey, mSecretKey, String.format("UniSDK Event has no 'step' param!!!\nextraJson: %s", clientLogString));
            return;
        }
        // Empty source sends buildEvent down the raw-info path, where "unisdk_event" is kept as
        // the key unless raw_info carries its own.
        recordEvent(context, "", clientLogHeader, "unisdk_event", null);
    }

    /**
     * 记录事件：系统分配kv数据，同名的key将覆盖
     */
    public void logEvent(Context context, String eventKey) {
        logEvent(context, eventKey, null);
    }

    /**
     * 记录事件：用户自定义kv数据，同名的key将覆盖
     */
    public void logEvent(Context context, String eventKey, HashMap<String, Object> segmentation) {
        // Skips the event before init, when the loaded config disables tracking, or when the key
        // is empty or listed in excludeKeys.
        if (shouldSkipTracking(context)) return;
        if (isInEventList(context, eventKey)) return;
        JSONObject clientLogHeader = ClientLogAgent.getInst().getClientLogInfo();
        // The step is derived here from the header's channel; without a channel no step is set and
        // recordEvent drops the event.
        addChannelToStep(eventKey, segmentation, clientLogHeader);
        recordEvent(context, "mcount", clientLogHeader, eventKey, segmentation);
    }

    /**
     * 应用级错误日志，无法确定影响哪个请求的数据
     */
    public void logError(Context context, String descText) {
        // The configured level must be at or above ERROR in LogLevel declaration order; the same
        // check gates the WARNING, INFO and FATAL variants below.
        if (isLevelEnabled(context, LogLevel.ERROR)) {
            HashMap<String, Object> segmentation = new HashMap<>();
            segmentation.put("desc", descText);
            logEvent(context, "app_log_error", segmentation);
        }
    }

    /**
     * 应用级警告日志，无法确定影响哪个请求的数据
     */
    public void logWarning(Context context, String descText) {
        if (isLevelEnabled(context, LogLevel.WARNING)) {
            HashMap<String, Object> segmentation = new HashMap<>();
            segmentation.put("desc", descText);
            logEvent(context, "app_log_warning", segmentation);
        }
    }

    /**
     * 应用级消息日志，无法确定影响哪个请求的数据
     */
    public void logInfo(Context context, String descText) {
        if (isLevelEnabled(context, LogLevel.INFO)) {
            HashMap<String, Object> segmentation = new HashMap<>();
            segmentation.put("desc", descText);
            logEvent(context, "app_log_info", segmentation);
        }
    }

    /**
     * 致命错误日志，无法确定影响哪个请求的数据
     */
    public void logFatal(Context context, String descText) {
        if (isLevelEnabled(context, LogLevel.FATAL)) {
            HashMap<String, Object> segmentation = new HashMap<>();
            segmentation.put("desc", descText);
            logEvent(context, "app_log_fatal", segmentation);
        }
    }

    /**
     * Ignored before init; null clears the meta info, and any other map is copied so later changes
     * by the caller have no effect.
     */
    public void setBasicEventInfoMap(Map<String, Object> newMetaInfo) {
        synchronized (this) {
            if (!isInitialized()) return;
            mMetaInfo = newMetaInfo == null ? null : new HashMap<String, Object>(newMetaInfo);
        }
    }

    /**
     * 页面切换日志记录
     */
    public void logPageSwitch(Context context, String pageName) {
        // page_name also becomes the last part of the step. Example: channel "ch" gives step
        // "ch-page-Home" for page "Home".
        HashMap<String, Object> segmentation = new HashMap<>();
        segmentation.put("page_name", pageName);
        logEvent(context, "page", segmentation);
    }

    /**
     * 注册Activity的页面追踪辅助类
     */
    public void registerActivityTracker(Activity activity, ITrackerHelper trackerHelper) {
        TrackerManager.getInstance().putHelper(activity, trackerHelper);
    }

    /**
     * 取消注册Activity的页面追踪辅助类
     */
    public void unregisterActivityTracker(Activity activity) {
        TrackerManager.getInstance().removeHelper(activity);
    }

    /**
     * View事件直接添加名称
     */
    public void trackViewClicked(View view, String viewName) {
        // Does nothing before init or when setupActivityTracking found no Application.
        if (!isInitialized()) return;
        if (mViewEventTracker != null) {
            mViewEventTracker.setClickName(view, viewName);
        }
    }

    /**
     * AdapterView事件添加视图名称列表
     */
    public void trackAdapterViewClicked(AdapterView adapterView, List<String> names) {
        if (!isInitialized()) return;
        if (mViewEventTracker != null) {
            mViewEventTracker.setAdapterItemNames(adapterView, names);
        }
    }

    /**
     * RecyclerView事件添加视图名称列表
     */
    public void trackRecyclerViewClicked(RecyclerView recyclerView, List<String> names) {
        if (!isInitialized()) return;
        if (mViewEventTracker != null) {
            mViewEventTracker.setRecyclerItemNames(recyclerView, names);
        }
    }

    /**
     * 设置View Click的回调自行上报。
     */
    public void setViewClickListener(ViewClickListener listener) {
        // Stored only while encryptionEnabled is true; otherwise the call is ignored, and any
        // earlier listener is dropped on the next click.
        if (mConfigMgr.encryptionEnabled) {
            mViewClickListener = listener;
        }
    }

    /**
     * 监听对话框布局并绑定点击事件
     */
    @Deprecated
    public void hookDialogViewsClicked(Dialog dialog, String dialogName) {
        // Hooks the window's decor view, so every view in the dialog goes through ViewEventHooker.
        if (dialog != null && dialog.getWindow() != null) {
            View dialogContentView = dialog.getWindow().getDecorView();
            listenForLayout(dialogContentView);
        }
    }

    /**
     * PopupWindow事件自动绑定
     */
    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
        if (popupWindow != null) {
            listenForLayout(popupWindow.getContentView());
        }
    }

    /**
     * 监听自定义View布局，绑定事件
     */
    private void listenForLayout(View customLayout) {
        // The listener is never removed, so hookView runs again on every global layout pass of
        // this view tree.
        final View viewCustom = customLayout;
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewEventHooker.getInstance().hookView(mAppKey, mSecretKey, viewCustom);
            }
        };
        customLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * source "mcount" builds the record from the caller's segmentation plus the transaction id and
     * meta info; any other source reads key and segmentation from the header's raw_info. Both
     * paths then get device fields, and the header, after base fields are added, is attached as
     * raw info.
     */
    private EventRecord buildEvent(Context context, String source, JSONObject clientLogHeader, String eventKey, HashMap<String, Object> segmentation) {
        EventRecord record;
        if ("mcount".equals(source)) {
            // 来自MCount的内部事件
            record = createEvent(segmentation, eventKey);
        } else {
            // 来自ClientLog/Core的log，字段从clientLogHeader里获取
            record = createEventFromRawInfo(clientLogHeader, eventKey);
        }
        record.setCarrier(DeviceInfo2.getCarrierName(context));
        record.setNetworkType(DeviceInfo2.getNetworkStatusCode(context));
        record.setVpn(DeviceInfo2.getVpnStatus(context));
        record.setInstallTime(DeviceInfo2.getInstallTime(context));
        addBaseInfoToClientLog(context, source, clientLogHeader, record);
        record.setRawInfo(clientLogHeader);
        return record;
    }

    /**
     * Meta info is added last, so its keys override the same keys in the segmentation and the
     * transaction_id.
     */
    private EventRecord createEvent(HashMap<String, Object> selfDefinedSeg, String eventKey) {
        HashMap<String, Object> segWithVersions = new HashMap<>();
        if (selfDefinedSeg != null) {
            segWithVersions.putAll(selfDefinedSeg);
        }
        if (mTransactionId != null) {
            segWithVersions.put("transaction_id", mTransactionId);
        }
        if (mMetaInfo != null) {
            segWithVersions.putAll(mMetaInfo);
        }
        return new EventRecord(eventKey, segWithVersions);
    }

    /**
     * ts copies the record's timestamp so header and record agree. An existing uni_transaction_id
     * is kept, and putOpt skips a null value from ClientLogAgent.
     */
    private void addBaseInfoToClientLog(Context context, String source, JSONObject clientLogHeader, EventRecord record) {
        try {
            clientLogHeader.put("ts", record.getTimestamp());
            clientLogHeader.put("source", source);
            clientLogHeader.put("gv", DeviceInfo2.getAppVersionCode(context));
            if (!clientLogHeader.has("uni_transaction_id")) {
                clientLogHeader.putOpt("uni_transaction_id", ClientLogAgent.getInst().getUniTransactionId());
            }
        } catch (JSONException e) {
            MCountUtils.logException(e);
        }
    }

    /**
     * A raw_info string is parsed and written back as an object, so the attached header holds a
     * JSON object.
     */
    private EventRecord createEventFromRawInfo(JSONObject clientLogHeader, String eventKey) {
        if (clientLogHeader.has("raw_info")) {
            JSONObject rawInfo = null;
            try {
                Object rawInfoObj = clientLogHeader.get("raw_info");
                if (rawInfoObj instanceof JSONObject) {
                    rawInfo = (JSONObject) rawInfoObj;
                } else if (rawInfoObj instanceof String) {
                    rawInfo = new JSONObject((String) rawInfoObj);
                    clientLogHeader.put("raw_info", rawInfo);
                } else {
                    MCountUtils.logMessage("rawInfo is not a JSONObject or String, illegal argument.");
                }
                if (rawInfo != null) {
                    // 处理事件与事件标志在CoreService/ClietLog中独立传递的情况
                    if (rawInfo.has("key")) {
                        // eventKey is reassigned before the segmentation is read, so if
                        // "segmentation" is missing the exception path returns a record with this
                        // new key and no segmentation.
                        eventKey = rawInfo.getString("key");
                        JSONObject segmentation = rawInfo.getJSONObject("segmentation");
                        // Key and segmentation are removed so the raw info attached later does not
                        // repeat them.
                        rawInfo.remove("key");
                        rawInfo.remove("segmentation");
                        return new EventRecord(eventKey, segmentation);
                    }
                }
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }
        }
        // Reached when raw_info is absent, unparsable, of another type, or has no "key"; the
        // record then keeps the given key with no segmentation.
        return new EventRecord(eventKey, (JSONObject) null);
    }

    /**
     * 自动打点事件，拼横线
     */
    private static void addChannelToStep(String eventKey, HashMap<String, Object> segmentation, JSONObject clientLogHeader) {
        try {
            if (clientLogHeader.has("channel")) {
                String channel = clientLogHeader.getString("channel");
                String step = String.format("%s-%s", channel, eventKey);
                if (segmentation != null && segmentation.containsKey("page_name")) {
                    step = String.format("%s-%s", step, segmentation.get("page_name"));
                }
                clientLogHeader.put("step", step);
            }
        } catch (JSONException e) {
            MCountUtils.logException(e);
        }

    }

    /**
     * An unknown level name leaves DISABLED in place. A request passes when the configured level's
     * ordinal is at least the requested one's, so the result depends on LogLevel's declaration
     * order.
     */
    private boolean isLevelEnabled(Context context, LogLevel requestLevel) {
        LogLevel level = LogLevel.DISABLED;
        try {
            level = LogLevel.valueOf(mConfigMgr.getConfig(context).logLevel);
        } catch (IllegalArgumentException e) {
            MCountUtils.logException(e);
        }
        return level.ordinal() >= requestLevel.ordinal();
    }

    // 事件名为空或在排除列表中时返回true
    private boolean isInEventList(Context context, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return true;
        }
        // A null list excludes nothing.
        List<String> list = mConfigMgr.getConfig(context).excludeKeys;
        return list != null && list.contains(eventKey);
    }

    private void recordEvent(final Context context, final String source, final JSONObject clientLogHeader, final String eventKey, final HashMap<String, Object> segmentation) {
        // optString gives an empty string when step is missing, and an empty step counts as
        // excluded.
        String step = clientLogHeader.optString("step");
        if (isStepExcluded(context, step)) {
            MCountUtils.logDebug(mAppKey, mSecretKey, String.format("logEventImpl step '%s' is excluded", step));
            return;
        }
        // Built on the calling thread, so device info, transaction id and meta info are taken at
        // call time; only saving is deferred.
        final EventRecord record = buildEvent(context, source, clientLogHeader, eventKey, segmentation);
        MCountUtils.logDebug(mAppKey, mSecretKey, String.format("logEventImpl %s, step = %s, eventKey = %s", TextUtils.isEmpty(source) ? "clientlog" : "mcount", step, record.getKey()));
        MCountUtils.logDebug(mAppKey, mSecretKey, "eventKey = " + record.getKey() + ", segmentation = " + record.getSegmentation() + "\n, step = " + step + ", clientLogHeader = " + record.getRawInfo());
        Runnable event = new Runnable() {
            @Override
            public void run() {
                LogUploader.saveEvent(context, mAppKey, mSecretKey, record);
                scheduleUpload(context);
            }
        };
        // Saves are queued behind the config fetch and any earlier events, so they are stored in
        // call order.
        mExecutor.submit(event);
    }

    /**
     * Pattern.matches needs the whole step to match. Example: "ch-.*" excludes "ch-click-Home",
     * but "ch" alone excludes only the step "ch".
     */
    private boolean isStepExcluded(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            return true;
        }
        String stepExclude = mConfigMgr.getConfig(context).excludeStepPattern;
        if (TextUtils.isEmpty(stepExclude)) {
            return false;
        }
        return Pattern.matches(stepExclude, step);
    }

    private void fetchConfig(final Context context) {
        // Resets the offset to 0 before the request, so corrected time equals device time until a
        // fetch succeeds.
        setTimeOffsetSec(0);
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigRequest request = new ConfigRequest(context, mAppKey, mSecretKey);
                    ClientConfig config = request.fetchConfig();
                    // Offset is server seconds minus device seconds. Example: server 1000, device
                    // 990 gives +10.
                    setTimeOffsetSec(config.timestamp - System.currentTimeMillis() / 1000);
                    mConfigMgr.saveConfig(context, config);
                    // After a successful fetch the index restarts, so the next id is
                    // baseTransactionId followed by 1.
                    new ConfigStorage(context, mAppKey, mSecretKey).setTransactionIndex(0);
                } catch (ApiCallException e) {
                    MCountUtils.logDebug(mAppKey, mSecretKey, "failed to get config.\n" + e.getMessage());
                }
                // Runs whether or not the fetch succeeded; after a failure the previous config
                // stays in use.
                LogUploader.removeEventTypes(context, mAppKey, mSecretKey);
                scheduleUpload(context);
            }
        });
    }

    /**
     * Id is baseTransactionId with the stored index plus one appended. Example: base "T", stored 4
     * gives "T5", and 5 is stored.
     */
    private String generateTransactionId(Context context) {
        ConfigStorage configStorage = new ConfigStorage(context, mAppKey, mSecretKey);
        int index = configStorage.getTransactionIndex() + 1;
        ClientConfig config = mConfigMgr.getConfig(context);
        String transactionId = config.baseTransactionId + index;
        configStorage.setTransactionIndex(index);
        return transactionId;
    }

    /**
     * Logs a debug line each time it returns false.
     */
    private boolean isInitialized() {
        if (mInitialized) return true;
        MCountUtils.logDebug(mAppKey, mSecretKey, "MCount has not been initialized!");
        return false;
    }

    private boolean shouldSkipTracking(Context context) {
        // Before init, tracking is always skipped. The enabled flag is consulted only when
        // isConfigInvalid returns false.
        return !isInitialized() || (isConfigLoaded(context) && isLocalDisabled(context));
    }

    private boolean isConfigLoaded(Context context) {
        return !mConfigMgr.isConfigInvalid(context);
    }

    /**
     * An alarm is started only when cached events exist, and never while the config disables
     * tracking.
     */
    private void scheduleUpload(Context context) {
        if (isLocalDisabled(context)) return;
        if (!LogUploader.isCacheEmpty(context, mAppKey, mSecretKey)) {
            UploadAlarm.getInstance(mAppKey, mSecretKey).startAlarm(context);
        }
    }

    /**
     * Each disabled check also cancels the upload alarm, so callers that only ask also stop
     * pending uploads.
     */
    private boolean isLocalDisabled(Context context) {
        ClientConfig config = mConfigMgr.getConfig(context);
        boolean disabled = !config.enabled;
        if (disabled) {
            UploadAlarm.getInstance(mAppKey, mSecretKey).cancelAlarm(context);
        }
        return disabled;
    }

    public void markMainInst() {
        MCountUtils.logDebug(mAppKey, mSecretKey, "markMainInst is called! ");
        // Makes findMainInstance return this instance instead of scanning the registry.
        sMainInstance = this;
    }

    /**
     * Stores a reference pair: elapsed realtime now, and the device wall clock in milliseconds
     * shifted by the offset. Example: offset 10 adds 10000 ms.
     */
    public void setTimeOffsetSec(long timeOffset) {
        synchronized (this) {
            ConfigManager.endTime = SystemClock.elapsedRealtime();
            ConfigManager.startTime = System.currentTimeMillis() + timeOffset * 1000;
            MCountUtils.logDebug(mAppKey, mSecretKey, "setTimeOffsetSec: timeOffsetSec=" + timeOffset + ", 当前校正后时间=" + MCountUtils.getCurrentDateTime());
        }
    }
}
