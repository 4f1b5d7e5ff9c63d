/*
 * Rewrites game performance params into the field names a Samsung channel uses, working on a copy
 * of params. Callback payloads rename temperature to temperatureLevel and keep all keys. Other
 * calls drop methodId, map the scene code onto four scene groups, rename threadId, and then keep
 * only whitelisted keys. Errors are printed and the partly converted copy is returned.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PerfParamSamsung implements PerfParamInterface {
    private Set<String> mSet = new HashSet<String>();

    PerfParamSamsung() {
        mSet.add("id");
        mSet.add("sceneId");//场景id
        mSet.add("fps");//帧率
        mSet.add("apply");
        mSet.add("player");
        mSet.add("tid");//线程id
    }

    @Override
    public JSONObject get(String methodId, JSONObject params) {
        JSONObject result = new JSONObject();

        try {
            result = new JSONObject(params.toString());
            if ("performanceCallback".equalsIgnoreCase(methodId)) {
                // optInt defaults to 0, so a missing temperature still yields temperatureLevel 0.
                result.putOpt("temperatureLevel", result.optInt("temperature"));
                result.remove("temperature");
            } else {
                result.remove("methodId");
            }

            if (!result.has("id")) {
                // The same seconds-since-epoch value goes into both the caller's params and the
                // copy.
                int time = (int) (System.currentTimeMillis()/1000L);
                params.putOpt("id", time);
                result.putOpt("id", time);
            }
            if (result.has("scene") && !result.has("sceneId")) {
                // Groups many scene codes into sceneId 1 to 4. For example, scene 5 gives 2 and
                // scene 20 gives 3, while an unlisted code such as 9 is removed and no sceneId is
                // written.
                switch ((int)result.remove("scene")) {
                    case 0:
                    case 4:
                    case 6:
                    case 7:
                    case 11:
                        result.putOpt("sceneId", 1);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        result.putOpt("sceneId", 2);
                        break;

                    case 8:
                    case 13:
                        result.putOpt("sceneId", 4);
                        break;

                    case 12:
                    case 20:
                    case 21:
                        result.putOpt("sceneId", 3);
                        break;
                    default:
                }
            }

            if (result.has("threadId") && !result.has("tid")) {
                result.putOpt("tid", (int)result.remove("threadId"));
            }

            // optInt returns -1 for a non-numeric apply such as a boolean. True then becomes 1,
            // and false stays as the boolean.
            if (result.has("apply") && -1 == result.optInt("apply", -1)) {
                if (result.optBoolean("apply")) {
                    result.putOpt("apply", 1);
                }
            }

            if (!"performanceCallback".equalsIgnoreCase(methodId)) {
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
