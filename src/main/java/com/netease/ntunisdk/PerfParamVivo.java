/*
 * Converts game performance params into the numbered, string-valued keys a vivo channel uses,
 * working on a copy of params. A performanceCallback payload first has its numeric keys 1 to 3
 * turned back into named fields (temperature, frequencyLimited, aliveInBackground) and keeps all
 * keys; other calls drop methodId. Both paths then rename named fields to numbered keys, skipping
 * any number already present. Non-callback results keep only the thirteen whitelisted keys, and
 * errors are printed with the partly converted copy returned.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PerfParamVivo implements PerfParamInterface {
    /**
     * Numbered keys kept for non-callback calls; it is filled once in the constructor.
     */
    private Set<String> mSet = new HashSet<String>();

    PerfParamVivo() {
        mSet.add("1");//应用版本
        mSet.add("2");//场景
        mSet.add("3");//帧率
        mSet.add("4");//跳帧
        mSet.add("5");//形象渲染档质量
        mSet.add("6");//特效渲染档次
        mSet.add("7");//播放器名字
        mSet.add("8");//网络延时
        mSet.add("9");//玩游戏结果(输赢,平局)
        mSet.add("10");//设备消息类型
        mSet.add("11");//目标帧率
        mSet.add("12");//当前分辨率
        mSet.add("14");//线程 id
    }

    @Override
    public JSONObject get(String methodId, JSONObject params) {
        // Logs the raw params before conversion; the result is logged again after it.
        UniSdkUtils.i("PerfParamInterface", "json before process: \n" + params);
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(params.toString());
            if ("performanceCallback".equalsIgnoreCase(methodId)) {

                //温度
                if (result.has("1")) {
                    // A negative value leaves key 1 unchanged, and a missing key is skipped by the
                    // has check above.
                    int temperatur = result.optInt("1");
                    if (temperatur >= 0) {
                        result.putOpt("temperature", temperatur);
                        result.remove("1");
                    }
                }

                //是否降频
                if (result.has("2")) {
                    int census = result.optInt("2");
                    if (census >= 0) {
                        result.putOpt("frequencyLimited", census);
                        result.remove("2");
                    }
                }

                //是否后台运行
                if (result.has("3")) {
                    int isRunningBackGround = result.optInt("3");
                    if (isRunningBackGround >= 0) {
                        // 1 becomes true and any other non-negative value becomes false, so 0 or 2
                        // both give false.
                        result.putOpt("aliveInBackground", 1 == isRunningBackGround);
                        result.remove("3");
                    }
                }
            } else {
                result.remove("methodId");
            }


            if (result.has("appVersion") && !result.has("1")) {
                // String.valueOf makes every mapped value a string, so an fps of 60 further down
                // becomes "60".
                result.putOpt("1", String.valueOf(result.remove("appVersion")));
            }

            if (result.has("scene") && !result.has("2")) {
                result.putOpt("2", String.valueOf(result.remove("scene")));
            }

            if (result.has("fps") && !result.has("3")) {
                result.putOpt("3", String.valueOf(result.remove("fps")));
            }

            if (result.has("frameSkip") && !result.has("4")) {
                // A non-boolean frameSkip throws here. False removes the field without writing key
                // 4, and true writes "1".
                Boolean frameSkip = (Boolean)result.remove("frameSkip");
                if (null != frameSkip && frameSkip) {
                    result.putOpt("4", "1");
                }
            }

            // The generic quality key is removed once it is used, so it fills key 5 only when
            // modelQuality is absent and then cannot also fill key 6. When both specific fields
            // are present it stays in the result, and the whitelist drops it on non-callback
            // calls.
            if (!result.has("5")) {
                String quality = null;
                if (result.has("modelQuality")) {
                    quality = String.valueOf(result.remove("modelQuality"));
                } else if (result.has("quality")) {
                    quality = String.valueOf(result.remove("quality"));
                }

                if (null != quality) {
                    result.putOpt("5", quality);
                }
            }

            if (!result.has("6")) {
                String quality = null;
                if (result.has("effectQuality")) {
                    quality = String.valueOf(result.remove("effectQuality"));
                } else if (result.has("quality")) {
                    quality = String.valueOf(result.remove("quality"));
                }

                if (null != quality) {
                    result.putOpt("6", quality);
                }
            }

            if (result.has("player") && !result.has("7")) {
                result.putOpt("7", String.valueOf(result.remove("player")));
            }

            if (result.has("latency") && !result.has("8")) {
                result.putOpt("8", String.valueOf(result.remove("latency")));
            }

            if (result.has("gameResult") && !result.has("9")) {
                result.putOpt("9", String.valueOf(result.remove("gameResult")));
            }

            if (result.has("deviceMsgType") && !result.has("10")) {
                result.putOpt("10", String.valueOf(result.remove("deviceMsgType")));
            }

            if (result.has("targetFps") && !result.has("11")) {
                result.putOpt("11", String.valueOf(result.remove("targetFps")));
            }

            if (result.has("resolution") && !result.has("12")) {
                result.putOpt("12", String.valueOf(result.remove("resolution")));
            }

            if (result.has("threadId") && !result.has("14")) {
                result.putOpt("14", String.valueOf(result.remove("threadId")));
            }

            if (!"performanceCallback".equalsIgnoreCase(methodId)) {
                // Filtering is skipped for callbacks, so their renamed fields such as temperature
                // survive.
                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!mSet.contains(key)) {
                        keys.remove();
                    }
                }
            }

            UniSdkUtils.i("PerfParamInterface", "json process result: \n" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
