/*
 * Loads a fixed list of extension handler classes by reflection when the singleton is first
 * requested, and routes each extension call to the handler that claimed its method ID. Each
 * handler reports the IDs it serves through getMethodIds; those IDs become keys in methodIdMap,
 * and the handler itself goes into instSet so it also receives onResume and onActivityResult.
 * Calls with an unknown ID that carry a non-empty "channel" are answered with a NO_EXIST_METHOD
 * result through the SdkBase given to init. init must therefore run before such replies can be
 * delivered.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 扩展功能管理类
 */
public class ExtendFuncManager {

    /**
     * Created on the first getInstance call; the constructor does all handler loading, so the
     * first caller pays for it.
     */
    private static ExtendFuncManager instance;
    /**
     * Simple class names resolved inside this package; each must implement ExtendFuncInterface and
     * have a public no-argument constructor.
     */
    private static final String[] CLASSES_NAME = {
            "GotoPermission",
            "RestartApp",
            "HasPackageInstalled",
            "AppStoreComment",
            "MediaFileSelector",
            "GameMode",
            "BatteryInfo",
            "HotspotInfo",
            "BaseSupportDeviceInfo",
            "NetworkCardInfo",
            "NetworkCardManager",
            "GameExtraInfo"
    };
    /**
     * Method ID to handler; if two handlers claim the same ID, the later one in CLASSES_NAME wins
     * because put overwrites.
     */
    private final HashMap<String, ExtendFuncInterface> methodIdMap = new HashMap<String, ExtendFuncInterface>();
    /**
     * Each successfully loaded handler, kept so lifecycle events reach handlers regardless of how
     * many IDs they own.
     */
    private final HashSet<ExtendFuncInterface> instSet = new HashSet<ExtendFuncInterface>();
    /**
     * Set only by init and used only to send the unknown-method reply; null means that reply is
     * skipped.
     */
    private SdkBase sdkBase;




    public static ExtendFuncManager getInstance() {
        if (instance == null) {
            instance = new ExtendFuncManager();
        }
        return instance;
    }

    /**
     * A failure for one class (not found, wrong type, constructor throws) is printed and skipped,
     * so the remaining handlers still load. A handler whose getMethodIds returns null is neither
     * mapped nor added to instSet, so it also gets no lifecycle callbacks.
     */
    private ExtendFuncManager() {
        String name = null;
        for (String className : CLASSES_NAME) {
            name = "com.netease.ntunisdk.extend." + className;
            try {
                ClassLoader classLoader = getClass().getClassLoader();
                Class<?> clazz = classLoader.loadClass(name);
                ExtendFuncInterface inst = (ExtendFuncInterface) clazz.newInstance();
                if (inst.getMethodIds() == null) {
                    continue;
                }

                for (String methodId : inst.getMethodIds()) {
                    methodIdMap.put(methodId, inst);
                }
                instSet.add(inst);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the SdkBase that extendFunCallNotMethod replies through; dispatch itself uses the
     * SdkBase passed per call.
     */
    public void init(SdkBase sdkBase){
        this.sdkBase = sdkBase;
    }

    /**
     * Empty IDs are dropped silently. Unknown IDs are answered only when param has a non-empty
     * "channel"; otherwise nothing is sent back.
     */
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context) {
        if (methodIdMap == null || TextUtils.isEmpty(methodId)) {
            return;
        }
        if (methodIdMap.containsKey(methodId)) {
            methodIdMap.get(methodId).extendFunc(methodId, param, sdkBase, context);
        } else if (!TextUtils.isEmpty(param.optString("channel"))){
            extendFunCallNotMethod(param);
        }
    }

    /**
     * Unlike the four-argument form, an unknown ID returns at once with no channel reply, so only
     * registered handlers ever see these variable arguments.
     */
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context,Object... varArgs) {
        if (methodIdMap == null || TextUtils.isEmpty(methodId)) {
            return;
        }
        if (!methodIdMap.containsKey(methodId)) {
            return;
        }
        if (methodIdMap.containsKey(methodId)) {
            methodIdMap.get(methodId).extendFunc(methodId, param, sdkBase, context, varArgs);
        } else if (!TextUtils.isEmpty(param.optString("channel"))){
            extendFunCallNotMethod(param);
        }
    }


    /**
     * Forwards to every registered handler; HashSet iteration order is not defined, so handlers
     * must not depend on each other's order.
     */
    public void onResume(SdkBase sdkBase, Context activity) {
        for (ExtendFuncInterface inst : instSet) {
            inst.onResume(sdkBase, activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
        for (ExtendFuncInterface inst : instSet) {
            inst.onActivityResult(requestCode, resultCode, data, sdkBase, context);
        }
    }



    public interface ExtendFuncInterface {
        void onResume(SdkBase sdkBase, Context activity);

        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context);

        void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context);

        void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context,Object... varArgs);

        String[] getMethodIds();
    }



    /**
     * Reuses the caller's param object as the reply; if formatting or sending fails, a second
     * attempt is made with UNKNOWN_ERROR.
     */
    private void extendFunCallNotMethod(JSONObject result){
        try {
            ExtendCode.formatResult(result, ExtendCode.NO_EXIST_METHOD);
            if(sdkBase != null) {
                sdkBase.extendFuncCall(result.toString());
            }
        }catch (Exception e){
            ExtendCode.formatResult(result, ExtendCode.UNKNOWN_ERROR);
            if(sdkBase != null) {
                sdkBase.extendFuncCall(result.toString());
            }
        }
    }
}
