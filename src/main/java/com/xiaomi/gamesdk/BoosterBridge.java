/*
 * Reaches a manager class in another package only through reflection: each public method looks
 * that class up by name with Class.forName, then calls one of its static methods through
 * invokeStatic. One-way notifications, listener registration and unregistration, and synchronous
 * string queries all take this path. Every failure in lookup or invocation is caught, logged under
 * the GameHelper tag and turned into false or null instead of being thrown. isCloudConfigEnabled
 * builds on querySync by parsing its reply as JSON, and no state is kept between calls.
 */
package com.xiaomi.gamesdk;

import android.util.Log;

import com.xiaomi.joyose.IMiGameBoosterCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用于进程间通讯的工具转换类
 *
 */
public final class BoosterBridge {
    /**
     * Finds a method declared on cls itself, since getDeclaredMethod does not return inherited
     * ones, whose parameter types match paramsType exactly. It calls that method with a null
     * receiver, so the target must be static. The result is cast unchecked to T, so a wrong T
     * shows up as ClassCastException at the caller's assignment.
     */
    public static <T> T invokeStatic(Class<?> cls, String methodName, Class<?>[] paramsType, Object... params)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, paramsType);
        // Lets a private or package-private target method be called from this package.
        method.setAccessible(true); // 跳过反射的访问权限检查
        // Primitive results come back boxed, and exceptions thrown by the target arrive wrapped in
        // InvocationTargetException.
        return (T) method.invoke(null, params);
    }

    /**
     * 发送通知信息
     * @param what 通知类型
     * @param data 数据
     */
    public static void sendOneway(int what, String data) {
        // Any exception, including a missing class or method, only sets this to false, so the
        // caller gets no signal beyond the log line.
        boolean success = true;
        try {
            Class clsManager = Class.forName("com.xiaomi.joyose.MiPlatformAppBoosterManager");

            Class<?>[] paramsType = new Class<?>[]{int.class, String.class};
            Object[] params = new Object[]{what, data};
            // paramsType must list int.class, not Integer.class, to match the target signature;
            // Method.invoke unboxes the boxed what in params.
            invokeStatic(clsManager, "MiPlatformBoosterForOneway", paramsType, params);
        } catch (Exception e) {
            success = false;
        }

        if (!success) {
            Log.e("GameHelper", "call remote oneway function failed[" + what + "]!");
        }
    }

    /**
     * 查询云端配置是否开启
     * @return true 开启
     */
    public static boolean isCloudConfigEnabled() {
        String result = querySync(1001, null);
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // A reply like {"result":true} gives true, and a reply without a result key gives
                // false.
                return obj.optBoolean("result", false);
            } catch (JSONException e) {
                // 解析失败时按配置为空处理
            }
        }

        // Reached when the query failed and returned null, or when the reply was not valid JSON.
        Log.e("GameHelper", "the cloud config is null");
        return false;
    }

    /**
     * 注册服务
     * @param events 事件
     * @param callback 监听服务
     * @return 注册结果
     */
    public static boolean registerBoosterListener(int events, IMiGameBoosterCallback callback) {
        boolean success = true;
        try {
            Class clsManager = Class.forName("com.xiaomi.joyose.MiPlatformAppBoosterManager");

            Class<?>[] paramsType = new Class<?>[]{int.class, IMiGameBoosterCallback.class};
            Object[] params = new Object[]{events, callback};
            invokeStatic(clsManager, "registerMiPlatformBoosterListener", paramsType, params);
        } catch (Exception e) {
            success = false;
        }

        if (!success) {
            Log.e("GameHelper", "call remote register function failed[" + events + "]!");
        }

        // True only if the reflective call returned without throwing; the remote outcome itself is
        // not inspected.
        return success;
    }

    /**
     * 注销监听服务
     * @param callback 监听服务
     * @return 是否注销成功
     */
    public static boolean unregisterBoosterListener(IMiGameBoosterCallback callback) {
        boolean success = true;
        try {
            Class clsManager = Class.forName("com.xiaomi.joyose.MiPlatformAppBoosterManager");

            Class<?>[] paramsType = new Class<?>[]{IMiGameBoosterCallback.class};
            Object[] params = new Object[]{callback};
            invokeStatic(clsManager, "unRegisterMiPlatformBoosterListener", paramsType, params);
        } catch (Exception e) {
            success = false;
        }

        if (!success) {
            Log.e("GameHelper", "call remote unregister function failed!");
        }

        return success;
    }

    /**
     * 同步方法返回请求结果
     * @param what   请求的类型
     * @param params 其他参数
     * @return 请求的返回结果
     */
    public static String querySync(int what, String params) {
        String result = null;
        try {
            Class clsManager = Class.forName("com.xiaomi.joyose.MiPlatformAppBoosterManager");

            Class<?>[] paramsType = new Class<?>[]{int.class, String.class};
            Object[] realParams = new Object[]{what, params};
            // The target's return is assigned directly as a String; a non-String return throws
            // ClassCastException here, and the catch below absorbs that too.
            result = invokeStatic(clsManager, "MiPlatformBoosterForSync", paramsType, realParams);
        } catch (Exception e) {
            // On any failure result stays null, which callers such as isCloudConfigEnabled treat
            // as no answer.
            Log.e("GameHelper", "call remote sync function failed[" + what + "]!");
        }

        return result;
    }
}
