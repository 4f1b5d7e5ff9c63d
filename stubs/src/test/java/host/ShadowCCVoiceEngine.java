package host;

import android.content.Context;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Iterator;

/**
 * Host stand-in for the native voice engine (no audio): start and close keep the running state,
 * a control message (JSON object) is merged into the engine's settings, and the JSON data reports
 * the state and the settings. Control before start or with a message that is no JSON object
 * answers an "error" object.
 */
@Implements(CCVoiceEngine.class)
public class ShadowCCVoiceEngine {
    private static boolean running;
    private static JSONObject settings = new JSONObject();

    @Implementation
    protected static int StartCCMiniJNI(Context context, boolean audioHint, String cachePath) {
        running = true;
        settings = new JSONObject();
        return 0;
    }

    @Implementation
    protected static int CloseCCMiniJNI() {
        boolean was = running;
        running = false;
        return was ? 0 : -1;
    }

    @Implementation
    protected static JNIRetObject ControlMiniJNI(String message, int iLen) {
        JNIRetObject ret = new JNIRetObject();
        try {
            if (!running) {
                throw new IllegalStateException("not started");
            }
            JSONObject control = new JSONObject(message);
            for (Iterator<String> keys = control.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, control.get(key));
            }
            ret.result = new JSONObject().put("result", 0).toString();
        } catch (Exception e) {
            ret.result = "{\"result\":-1,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        return ret;
    }

    @Implementation
    protected static JNIRetObject GetJsonDataJNI() {
        JNIRetObject ret = new JNIRetObject();
        try {
            ret.result = new JSONObject().put("running", running).put("settings", settings).toString();
        } catch (Exception e) {
            ret.result = "";
        }
        return ret;
    }

    @Implementation
    protected static int SetAudioFormatJNI(int version) {
        return 0;
    }
}
