/*
 * Public entry point for games: each method first checks isSupported and, if the system passes,
 * encodes its arguments and hands them to BoosterBridge. Calls go out either as one-way
 * notifications with a numeric code or as synchronous queries that return a string. Thermal
 * listener registration goes to the shared BoosterCallbackDispatcher, whose callbacks arrive on
 * the GameHandler thread. systemSupported and gameSupported are static and shared by all
 * instances, and getInstance creates the single instance lazily. Failures are logged under the
 * GameHelper tag and end in a no-op, null or -1 instead of an exception.
 */
package com.xiaomi.gamesdk;

import android.util.Log;

import com.xiaomi.gamesdk.listener.ThermalChangedListener;
import com.xiaomi.gamesdk.util.SystemPropertyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能类，用于相关交互
 */
public class GameHelper {

    public static boolean systemSupported = false; // 标识系统是否支持
    public static boolean gameSupported = false;   // 标识当前游戏是否支持
    public BoosterCallbackDispatcher dispatcher = null;

    public GameHelper() {
        // Reset here so that the first isSupported call reads the system properties.
        systemSupported = false;
        // Asked once at construction without the system check; isSupportedGame refreshes it later.
        gameSupported = BoosterBridge.isCloudConfigEnabled();
        dispatcher = BoosterCallbackDispatcher.getInstance();
    }

    public static GameHelper instance = null;

    public static GameHelper getInstance() {
        if (instance == null) {
            synchronized (GameHelper.class) {
                if (instance == null) {
                    instance = new GameHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 判断当前系统是否支持游戏加速，系统不支持的SDK均不可用
     *
     * @return true表示支持，false表示不支持
     */
    public final boolean isSupported() {
        // A true result is cached in systemSupported, and a false one is checked again on every
        // call.
        if (!systemSupported) {
            // The system counts as supported if any one of the three properties is set; only when
            // all three are missing is the answer false.
            if (SystemPropertyHelper.getSystemProperty("ro.miui.ui.version.code", null) == null
                    && SystemPropertyHelper.getSystemProperty("ro.miui.ui.version.name", null) == null
                    && SystemPropertyHelper.getSystemProperty("ro.miui.internal.storage", null) == null) {
                systemSupported = false;
                Log.e("GameHelper", "the system dont support the game sdk");
            } else {
                systemSupported = true;
            }
        }

        return systemSupported;
    }

    /**
     * 获取是否支持当前游戏加速
     *
     * @return true表示支持，false表示不支持
     */
    public boolean isSupportedGame() {
        // Skips the remote query when the system is unsupported, and stores the answer for later
        // reads of gameSupported.
        gameSupported = isSupported() ? BoosterBridge.isCloudConfigEnabled() : false;
        return gameSupported;
    }

    /**
     * 上报游戏当前加载状态
     *
     * @param isLoading 是否加载中，true表示加载中，false表示非加载中
     */
    public void gameLoading(boolean isLoading) {
        if (isSupported()) {
            // Booleans are sent as the strings true or false under code 3; gameUpdating and
            // battleStart use the same form with codes 4 and 5.
            BoosterBridge.sendOneway(3, isLoading ? "true" : "false");
        }
    }

    /**
     * 上报游戏当前升级状态
     *
     * @param isUpdating 是否升级中，true表示升级中，false表示非升级中
     */
    public void gameUpdating(boolean isUpdating) {
        if (isSupported()) {
            BoosterBridge.sendOneway(4, isUpdating ? "true" : "false");
        }
    }

    /**
     * 上报游戏进入对战状态
     *
     * @param isBegin 是否进入对战，true表示进入对战，false表示退出对战
     */
    public void battleStart(boolean isBegin) {
        if (isSupported()) {
            BoosterBridge.sendOneway(5, isBegin ? "true" : "false");
        }
    }

    /**
     * 上报启动游戏完成
     */
    public void launchCompleted() {
        if (isSupported()) {
            // Code 6 carries no data, so null is passed as the String argument.
            BoosterBridge.sendOneway(6, null);
        }
    }

    /**
     * 返回当前游戏所处的游戏模式，-1表示获取失败
     *
     * @return 当前游戏模式
     */
    public int getGameMode() {
        int mode = -1;
        if (isSupported()) {
            try {
                String value = BoosterBridge.querySync(1010, null);
                // A null reply from a failed query also throws NumberFormatException here, so both
                // failures and non-numeric replies end as -1.
                mode = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e("GameHelper", "get game mode failed.");
            }
        }
        return mode;
    }

    /**
     * 为线程设置一个硬件加速
     *
     * @param hardware 所需要加速的硬件类型
     * @param level    加速的级别
     */
    public void tagThread(int pid, HardwareEnum hardware, LevelEnum level) {
        if (isSupported()) {
            // Builds a payload such as {"pid":100,"hardware":2,"level":1} for GPU at LEVEL_MID;
            // hardware and level must be non-null because getValue is called on them.
            JSONObject obj = new JSONObject();
            try {
                obj.put("pid", pid);
                obj.put("hardware", hardware.getValue());
                obj.put("level", level.getValue());

                BoosterBridge.sendOneway(17, obj.toString());
            } catch (JSONException e) {
                Log.e("GameHelper", "tag thread failed");
            }
        }
    }

    /**
     * 设置启动一个硬件加速
     *
     * @param hardware    所需要加速的硬件类型
     * @param level       加速的级别
     * @param milliSecond 加速的超时时间
     */
    public void boostGame(final HardwareEnum hardware, final LevelEnum level, int milliSecond) {
        if (isSupported()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("hardware", hardware.getValue());
                obj.put("level", level.getValue());
                // The timeout is sent as given, in milliseconds, with no range check.
                obj.put("timeout", milliSecond);

                BoosterBridge.sendOneway(18, obj.toString());
            } catch (JSONException e) {
                Log.e("GameHelper", "boost game failed");
            }
        }
    }

    /**
     * 停止一个硬件加速
     *
     * @param hardware 所需要停止的硬件类型
     */
    public void stopBoostGame(HardwareEnum hardware) {
        if (isSupported()) {
            JSONObject obj = new JSONObject();
            try {
                // For CPU the payload is {"hardware":1}.
                obj.put("hardware", hardware.getValue());

                BoosterBridge.sendOneway(19, obj.toString());
            } catch (JSONException e) {
                Log.e("GameHelper", "stop boost game failed");
            }
        }
    }

    /**
     * 上报游戏场景
     *
     * @param milliSecond 轻场景持续时间
     */
    public void lightScene(boolean start, int milliSecond) {
        if (isSupported()) {
            JSONObject obj = new JSONObject();
            try {
                // lightScene and heavyScene send the same fields, start and timeout, and differ
                // only in code 20 or 21.
                obj.put("start", start);
                obj.put("timeout", milliSecond);

                BoosterBridge.sendOneway(20, obj.toString());
            } catch (JSONException e) {
                Log.e("GameHelper", "hint light scene failed");
            }
        }
    }

    /**
     * 上报游戏场景
     *
     * @param milliSecond 重场景持续时间
     */
    public void heavyScene(boolean start, int milliSecond) {
        if (isSupported()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("start", start);
                obj.put("timeout", milliSecond);

                BoosterBridge.sendOneway(21, obj.toString());
            } catch (JSONException e) {
                Log.e("GameHelper", "hint heavy scene failed");
            }
        }
    }

    /**
     * 更新游戏信息
     *
     * @param data json格式的游戏信息，不能为空
     */
    public void updateGameInfo(String data) {
        if (isSupported()) {
            // data must be non-null because length() is called on it; an empty string is logged
            // and not sent.
            if (data.length() == 0) {
                Log.e("GameHelper", "the game info cant be empty");
            } else {
                BoosterBridge.sendOneway(1, data);
            }
        }
    }

    /**
     * 申请硬件资源
     *
     * @param hardware 所申请的硬件类型
     * @param data     json格式的字符串，不能为空
     */
    public void applyHardwareResource(HardwareEnum hardware, String data) {
        if (isSupported()) {
            // The same rule as updateGameInfo applies: data must be non-null, and an empty string
            // is logged and not sent.
            if (data.length() == 0) {
                Log.e("GameHelper", "the json cant be empty");
            } else {
                int event;
                // Each hardware type has its own code, so GPU sends 12 and WIFI sends 16; the JSON
                // text is passed on unchanged.
                switch (hardware) {
                    case IO:
                        event = 14;
                        break;
                    case GPU:
                        event = 12;
                        break;
                    case CPU:
                        event = 11;
                        break;
                    case MEM:
                        event = 13;
                        break;
                    case MOBILE:
                        event = 15;
                        break;
                    case WIFI:
                        event = 16;
                        break;
                    default:
                        return;
                }

                BoosterBridge.sendOneway(event, data);
            }
        }
    }

    /**
     * 注册温控等级变化监听
     *
     * @param listener 回调函数
     */
    public void registerThermalChangedListener(ThermalChangedListener listener) {
        // The dispatcher is called only when the system is supported; on an unsupported system
        // this returns silently, with no log.
        if (isSupported() && !dispatcher.registerListener(1, listener)) {
            Log.e("GameHelper", "register thermal changed listener failed!");
        }
    }

    /**
     * 解注册温控等级变化监听
     *
     * @param listener 回调函数
     */
    public void unregisterThermalChangedListener(ThermalChangedListener listener) {
        if (isSupported() && !dispatcher.unregisterListener(1, listener)) {
            Log.e("GameHelper", "unregister thermal changed listener failed!");
        }
    }

    /**
     * 同步查询移动网络信息
     *
     * @return 查询结果，失败时为null
     */
    public String queryMobileNetwork() {
        String info = null;
        if (isSupported()) {
            try {
                // querySync already catches its own failures and returns null.
                info = BoosterBridge.querySync(1004, null);
            } catch (Exception e) {}
        }
        return info;
    }

    /**
     * 获取SDK版本
     *
     * @return 返回SDK版本号
     */
    public String getSdkVersion() {
        // A constant that is not queried from the service, so it answers even on unsupported
        // systems.
        return "1.05";
    }

    /**
     * 获取加速服务的版本
     *
     * @return version code
     */
    public String getJoyoseVersion() {
        String version = null;
        if (isSupported()) {
            // Stays null when the system is unsupported or when the query fails.
            version = BoosterBridge.querySync(1005, null);
        }
        return version;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String queryDeviceId() {
        String deviceId = null;
        if (isSupported()) {
            try {
                deviceId = BoosterBridge.querySync(1002, null);
            } catch (Exception e) {
            }
        }

        return deviceId;
    }

    /**
     * 获取当前系统配置信息
     *
     * @return 查询结果，失败时为null
     */
    public String querySystemInfo(int type) {
        String info = null;
        if (isSupported()) {
            // Queries code 1011 with no parameters.
            info = BoosterBridge.querySync(1011, null);
        }
        return info;
    }
}
