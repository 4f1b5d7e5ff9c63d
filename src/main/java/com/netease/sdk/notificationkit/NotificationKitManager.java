/*
 * Singleton entry point for download-progress notifications, and initNotification must run first.
 * Init stores the Context, registers a delete receiver and a pause/continue
 * NotificationActionReceiver, and asks for notification permission up to a per-plugin limit.
 * registerNotificationBarListener builds or reuses a NotificationProxy, posts it, and records a
 * NotificationTask and a listener under the config's listener name. Unregistering removes those
 * entries. destroyNotification also stops the task's timers and, after a delay, cancels a
 * notification id derived from the name. The static maps are shared by every instance, and
 * timeTaskMap holds the single timer of an unregistered task until the next registration of that
 * name cancels it.
 */
package com.netease.sdk.notificationkit;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.core.NotificationDeleteReceiver;
import com.netease.sdk.notificationkit.core.NotificationFactory;
import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.core.NotificationTask;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载通知栏SDK对外接口
 **/
public class NotificationKitManager {

    private final String source = "notificationkit";
    private final String moduleName = "permission";
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NotificationKitManager manager;
    /**
     * These maps are static, so even the fallback instance from getInstance sees the same tasks,
     * listeners and parked timers.
     */
    private static final Map<String, Timer> timeTaskMap = new ConcurrentHashMap<>();
    private static final Map<String, NotificationTask> taskMap = new ConcurrentHashMap<>();
    private static final Map<String, NotificationListener> listenerMap = new ConcurrentHashMap<>();
    /**
     * Created only by initNotification. Register and unregister use it directly, so calling them
     * before init throws inside their try and is only logged.
     */
    private NotificationActionReceiver downloadControlReceiver;
    /**
     * Set before the try block, so a failed init is never retried and later calls are ignored.
     */
    boolean hasInit = false;
    /**
     * Ensures the permission module callback is added only once per instance.
     */
    private boolean initPermissionCallback = false;

    public NotificationKitManager() {

    }

    /**
     * If an exception occurs, a new instance is returned that is not stored as the singleton and
     * has neither a context nor a receiver.
     */
    public static NotificationKitManager getInstance() {
        try {
            if (manager == null) {
                synchronized (NotificationKitManager.class) {
                    if (manager == null) {
                        manager = new NotificationKitManager();
                    }
                }
            }
            return manager;
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("获得NotificationKitManager对象出现异常");
        }
        return new NotificationKitManager();
    }

    private void registerPermissionResult() {
        if (!initPermissionCallback) {
            // The callback only logs userData; nothing here acts on the result of the permission
            // request.
            ModulesManager.getInst().addModuleCallback(source, moduleName, new ModulesCallback() {
                @Override
                public void extendFuncCallback(String key, String data, String userData) {
                    NotificationLogger.d("extendFuncCallback: " + userData);
                }
            });
            initPermissionCallback = true;
        }
    }

    /**
     * If a put fails, the JSONException is logged and whatever fields were already added are still
     * sent.
     */
    private void requestPermission(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "requestPermission");
            jsonObject.put("channel", "netease_permission_kit");
            jsonObject.put("permissionName", Manifest.permission.POST_NOTIFICATIONS);
            jsonObject.put("firstText", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__first_text));
            jsonObject.put("refuseTip", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__refuse_tip));
            jsonObject.put("gotoSettingReason", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__goto_settings_reason));
            jsonObject.put("showDialog", true);
            jsonObject.put("handleNotifications", true);
        } catch (JSONException e) {
            NotificationLogger.d("requestPermission Exception: " + e.getMessage());
        }
        ModulesManager.getInst().extendFunc(source, moduleName, jsonObject.toString());
    }

    /**
     * 取消通知栏任务的Timer
     */
    public void cancelNotificationTask(String listenerName) {
        // Stops both timers of the task but leaves it in taskMap.
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");
            if (listenerName != null) {
                NotificationTask notificationTask = taskMap.get(listenerName);
                if (notificationTask != null && taskMap.containsKey(listenerName)) {
                    NotificationLogger.d("取消NotificationTask对象: " + notificationTask);
                    notificationTask.getTimer().cancel();
                    notificationTask.getSingleTimer().cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is read before unregistering, because that call removes it from taskMap; after
     * that, cancelNotificationTask can no longer find it, so the timers are also cancelled here
     * directly.
     */
    public void destroyNotification(String listenerName) {
        NotificationTask notificationTask = listenerName != null ? taskMap.get(listenerName) : null;
        unregisterNotificationBarListener(listenerName);
        cancelNotificationTask(listenerName);
        try {
            if (notificationTask != null) {
                notificationTask.getTimer().cancel();
                notificationTask.getSingleTimer().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the main thread one second later; the id is the absolute value of
        // NotificationUtils.hashCode(listenerName), and this.context must already be set by init.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            int id = Math.abs(NotificationUtils.hashCode(listenerName));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        },1000);
    }

    /**
     * 初始化通知栏手动调用更新通知栏可用
     */
    public void initNotification(Context context) {
        // With an empty plugin name, the permission counter is stored under the key
        // "_request_permission_limit".
        initNotification(context,"");
    }

    /**
     * 初始化通知栏手动调用更新通知栏可用
     */
    public void initNotification(Context context,String pluginName) {
        // Only the first call on an instance does any work, so a later call with another plugin
        // name neither registers receivers nor uses that plugin's counter.
        if (!hasInit) {
            hasInit = true;
            try {
                this.context = context;
                //广播接收者要监听的Action
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_NOTIFICATION_DEL");
                //广播接收者要监听的Action
                IntentFilter filter2 = new IntentFilter();
                filter2.addAction("ACTION_CONTINUE_DOWNLOAD");
                filter2.addAction("ACTION_PAUSE_DOWNLOAD");

                if (downloadControlReceiver == null) {
                    downloadControlReceiver = new NotificationActionReceiver();
                }
                // On Android 13 (TIRAMISU) and later, both receivers are registered not exported,
                // so broadcasts sent by other apps do not reach them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(new NotificationDeleteReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
                    this.context.registerReceiver(downloadControlReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(new NotificationDeleteReceiver(), filter);
                    this.context.registerReceiver(downloadControlReceiver, filter2);
                }
                NotificationLogger.initDebug();

                PackageManager localPackageManager = this.context.getPackageManager();
                if (localPackageManager.checkPermission(Manifest.permission.POST_NOTIFICATIONS, this.context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    NotificationLogger.d("No " + Manifest.permission.POST_NOTIFICATIONS + " permission");
                    registerPermissionResult();
                    // 获取的SharedPreferences对象
                    SharedPreferences sharedPreferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
                    // The limit defaults to 2 and drops by one whenever the permission is still
                    // missing right after a request. Example: the first init stores 1, the second
                    // stores 0, and from then on no request is made for that plugin.
                    int requestPermissionLimit = sharedPreferences.getInt(pluginName + "_request_permission_limit", 2);
                    NotificationLogger.d("request permission limit:" + requestPermissionLimit);
                    if (requestPermissionLimit > 0) {
                        requestPermission(context);
                        // This checks the grant state at this moment, right after the request has
                        // been handed to the permission module.
                        if (localPackageManager.checkPermission(Manifest.permission.POST_NOTIFICATIONS, this.context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                            NotificationLogger.d("Deny permission: " + Manifest.permission.POST_NOTIFICATIONS);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(pluginName + "_request_permission_limit", requestPermissionLimit - 1);
                            // commit writes the new limit synchronously before init goes on.
                            editor.commit();
                        }
                    } else {
                        NotificationLogger.d("The request limit has been reached and no more requests will be made.");
                    }
                } else {
                    NotificationLogger.d("Has " + Manifest.permission.POST_NOTIFICATIONS + " permission");
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotificationLogger.d("初始化NotificationKitManager的Context对象");
            }
        }
    }

    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        registerNotificationBarListener(config, listener, null);
    }


    /**
     * 注册通知栏Listener对象
     */
    public synchronized void registerNotificationBarListener(NotificationConfig config, NotificationListener listener, NotificationOnClickImp onClickListener) {
        try {
            NotificationLogger.d("开始注册通知栏Listener对象");
            if (config != null) {
                String listenerName = config.getListenerName();
                if (!TextUtils.isEmpty(listenerName)) {
                    // A single timer parked by an earlier unregister of this name is cancelled and
                    // dropped before the new task is created.
                    if (timeTaskMap.containsKey(listenerName)) {
                        Timer timer = timeTaskMap.get(listenerName);
                        if (timer != null) {
                            timer.cancel();
                            NotificationLogger.d("主动关闭延迟刷新Timer对象 " + timer);
                        }
                        timeTaskMap.remove(listenerName);
                        NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
                    }
                    NotificationProxy proxy = null;
                    if (context != null) {
                        NotificationLogger.d("开始创建通知栏对象");
                        // The receiver's existing proxy for the name is reused; otherwise a new
                        // one is made, with a flag set when a click handler was given.
                        if (downloadControlReceiver.proxyMap.containsKey(listenerName)) {
                            proxy = downloadControlReceiver.proxyMap.get(listenerName);
                        } else {
                            proxy = NotificationFactory.
                                    createNotification(context, listenerName, onClickListener != null);
                        }
                        NotificationLogger.d("创建通知栏对象成功");
                    }
                    if (proxy != null) {
                        // The notification id is the absolute hash of the listener name, so
                        // registering the same name again reposts the same notification.
                        proxy.notificationManager.notify(Math.abs(listenerName.hashCode()), proxy.builder.build());
                        NotificationLogger.d("下载通知栏界面开始展示");
                    }
                    // The task is created even when the proxy is null, which happens when init has
                    // not stored a context.
                    NotificationTask notificationTask = new NotificationTask(config, listener, proxy, context);
                    taskMap.put(listenerName, notificationTask);
                    listenerMap.put(listenerName, listener);
                    // Old entries are removed first because registerInfo keeps any existing entry,
                    // which would otherwise ignore the new handler; a reused proxy is simply
                    // registered again.
                    if (downloadControlReceiver.containPluginName(listenerName)) {
                        downloadControlReceiver.unregisterInfo(listenerName);
                        NotificationLogger.d("downloadControlReceiver 存在 listenerName：" + listenerName);
                    } else {
                        NotificationLogger.d("downloadControlReceiver 不存在 listenerName：" + listenerName);
                    }

                    downloadControlReceiver.registerInfo(listenerName, onClickListener, proxy);
                } else {
                    NotificationLogger.e("listenerName error, listenerName:" + listenerName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("注册通知栏Listener对象失败");
        }
    }

    /**
     * Only drops the map entry; the timer itself is not cancelled here.
     */
    public void removeTimer(String listenerName) {
        timeTaskMap.remove(listenerName);
    }

    /**
     * 解注册通知栏NotificationBarListener对象
     */
    public void unregisterNotificationBarListener(NotificationConfig config) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");
            if (config != null) {
                String listenerName = config.getListenerName();
                unregisterNotificationBarListener(listenerName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("解注册通知栏Listener对象失败");
        }
    }

    /**
     * 解注册通知栏NotificationBarListener对象
     */
    public synchronized void unregisterNotificationBarListener(String listenerName) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");
            if (listenerName != null) {
                NotificationListener notificationListener = listenerMap.get(listenerName);
                NotificationTask notificationTask = taskMap.get(listenerName);
                if (notificationTask != null && taskMap.containsKey(listenerName)) {
                    // The task updates the notification once more; then it is removed, and its
                    // single timer is parked in timeTaskMap for the next registration of this name
                    // to cancel.
                    notificationTask.initiativeFlushNotification(context);
                    NotificationLogger.d("主动更新一下通知栏界面");
                    taskMap.remove(listenerName);
                    timeTaskMap.put(listenerName, notificationTask.getSingleTimer());
                    NotificationLogger.d("移除NotificationTask对象: " + notificationTask);
                }
                if (notificationListener != null && listenerMap.containsKey(listenerName)) {
                    listenerMap.remove(listenerName);
                    NotificationLogger.d("移除NotificationListener对象: " + notificationListener);
                }
                // Also clears the receiver's handler and proxy, so pause and continue broadcasts
                // for this name stop having any effect.
                downloadControlReceiver.unregisterInfo(listenerName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("解注册通知栏Listener对象失败");
        }
    }

}
