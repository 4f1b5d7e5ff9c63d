/*
 * Forwards calls to a static environment and content-review SDK for native callers. onCreate
 * creates a single-thread executor, shutting down any previous one, and stores the activity.
 * initSdk and the async review methods queue work on that executor, so they need onCreate first,
 * and queued tasks run one at a time in submission order. Async reviews return an id immediately
 * and later pass that id with the result to a native callback, while the synchronous variants call
 * the SDK on the caller's thread.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginEnvSDK extends PluginBase {
    @Override
    public String getName() {
        return "envsdk";
    }

    public void enableLog(boolean is_enable) {
        com.netease.environment.EnvManager.enableLog(is_enable);
    }

    /**
     * Returns true as soon as the task is queued; the outcome of initialisation is not reported.
     * Because the executor is single-threaded, reviews queued afterwards run after initialisation.
     */
    public boolean initSdk(String game_id, String secret_key, String host) {
        m_async_service.submit(new Runnable() {
            public void run() {
                com.netease.environment.EnvManager.initSDK(m_activity, game_id, secret_key, host);
            }
        });
        return true;
    }

    public String getRegularVersion() {
        return com.netease.environment.EnvManager.getRegularVersion();
    }

    public String getSDKVersion() {
        return com.netease.environment.EnvManager.getSdkVersion();
    }

    public String reviewNickname(String nickname) {
        return com.netease.environment.EnvManager.reviewNicknameV2(nickname);
    }

    public int reviewNicknameAsync(final String nickname) {
        // Ids come from a static counter shared by both async methods and all instances, starting
        // at 0, so callers can match each native callback to its request.
        final int event_id = s_id.getAndIncrement();
        m_async_service.submit(new Runnable() {
            public void run() {
                String result = com.netease.environment.EnvManager.reviewNicknameV2(nickname);
                NativeOnReviewNickName(event_id, result);
            }
        });

        return event_id;
    }

    public String reviewWords(String level, String channel, String content) {
        return com.netease.environment.EnvManager.reviewWordsV2(level, channel, content);
    }

    public int reviewWordsAsync(final String level, final String channel, final String content) {
        final int event_id = s_id.getAndIncrement();
        m_async_service.submit(new Runnable() {
            public void run() {
                String result = com.netease.environment.EnvManager.reviewWordsV2(level, channel, content);
                NativeOnReviewWords(event_id, result);
            }
        });

        return event_id;
    }

    /**
     * Only the exact string "success" counts as success; any other returned text is logged as an
     * error.
     */
    public boolean setExtraInfo(String extra) {
        String ret = com.netease.environment.EnvManager.setExtraInfo(extra);
        boolean ok = false;
        if (ret.equals("success")) {
            ok = true;
        } else {
            NXLog.e(ret);
        }
        return ok;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // shutdown lets tasks already queued on the old executor finish but refuses new ones, so
        // later work goes to the new executor.
        if (m_async_service != null) {
            m_async_service.shutdown();
            m_async_service = null;
        }

        m_async_service = Executors.newSingleThreadExecutor();
        m_activity = activity;
    }

    private static native void NativeOnReviewNickName(int event_id, String result);

    private static native void NativeOnReviewWords(int event_id, String result);

    private static final AtomicInteger s_id = new AtomicInteger();

    private Activity m_activity;
    private ExecutorService m_async_service = null;
}
