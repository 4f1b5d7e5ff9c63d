/*
 * Translates the game's named performance fields into the numeric keys a Huawei channel expects,
 * working on a copy of params. Callback payloads get their temperature normalized and keep every
 * key. Other calls drop methodId and, after renaming, keep only whitelisted numeric keys. Any
 * exception is printed, and the copy is returned as far as it got.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PerfParamHuawei implements PerfParamInterface {
    /**
     * Whitelist of output keys kept for non-callback calls; it is filled once in the constructor.
     */
    private Set<String> mSet = new HashSet<String>();

    PerfParamHuawei() {
        mSet.add("1");//场景id
        mSet.add("7");//网络延时
        mSet.add("10");//目标帧率
        mSet.add("11");//高清
        mSet.add("12");//质量档位 形象、特效、分辨率三个档位
        mSet.add("15");//线程id
        mSet.add("16");//即/延时效果
    }

    @Override
    public JSONObject get(String methodId, JSONObject params) {
        JSONObject result = new JSONObject();

        try {
            // Copying through toString means the removals below do not touch the caller's params.
            result = new JSONObject(params.toString());
            if ("performanceCallback".equalsIgnoreCase(methodId)) {
                // -999 marks that temperature is absent, and then TempCurLevel is tried with 0 as
                // its default. A level of 3 becomes temperatureLevel 2, and nothing changes when
                // the level is 0 or below.
                int temperatureLevel = result.optInt("temperature", -999);
                if (-999 == temperatureLevel) {
                    temperatureLevel = result.optInt("TempCurLevel");
                }
                if (temperatureLevel > 0) {
                    result.putOpt("temperatureLevel", temperatureLevel - 1);
                    result.remove("temperature");
                    result.remove("TempCurLevel");
                    result.remove("MessageType");
                }
            } else {
                result.remove("methodId");
            }

            if (!result.has("id")) {
                params.putOpt("id", (int) (System.currentTimeMillis() / 1000L));
            }
            if (result.has("scene")  && !result.has("1")) {
                // A scene that is not an Integer throws here and ends processing. Scene 11 sets
                // key 16 to 1, scene 12 sets it to 0, and other scenes leave it unset.
                int scene = (Integer)result.remove("scene");
                result.putOpt("1", scene);
                if (!result.has("16")) {
                    if (11 == scene) {
                        result.putOpt("16", 1);
                    } else if (12 == scene) {
                        result.putOpt("16", 0);
                    }
                }
            }
            if (result.has("latency") && !result.has("7")) {
                result.putOpt("7", (Integer)result.remove("latency"));
            }
            if (result.has("targetFps") && !result.has("10")) {
                result.putOpt("10", (Integer)result.remove("targetFps"));
            }
            if (result.has("hd") && !result.has("11")) {
                // hd true becomes 1, and false becomes 0.
                result.putOpt("11", (Boolean)result.remove("hd") ? 1 : 0);
            }
            if(!result.has("12")) {
                // The first field present among quality, modelQuality and effectQuality wins.
                // Quality 0 gives 2 and quality 2 gives 0, while no quality field leaves -1 and so
                // gives 3.
                int quality = -1;
                if (result.has("quality")) {
                    quality = (Integer) result.remove("quality");
                } else if (result.has("modelQuality")) {
                    quality = (Integer) result.remove("modelQuality");
                } else if (result.has("effectQuality")) {
                    quality = (Integer) result.remove("effectQuality");
                }
                result.putOpt("12", 2 - quality);
            }
            if (result.has("threadId") && !result.has("15")) {
                result.putOpt("15", (Integer)result.remove("threadId"));
            }

            if (!"performanceCallback".equalsIgnoreCase(methodId)) {
                // Removing through the iterator drops keys in place without building a second
                // object.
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
