/*
 * Keeps one shared event logger that collects event parameters and passes them to a
 * caller-supplied callback on a single background thread. getInstance stores a weak reference to
 * the application context and falls back to reading the current application through reflection on
 * ActivityThread. logEvent builds the parameter map on the calling thread, then queues the
 * callback. The context is resolved again inside the queued task, so an event with no reachable
 * context is dropped.
 */
package booster.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Analysis {
    private final static String TAG = "Analysis";
    public static final String EVENT_NAME_BOOST = "boost";
    public static final String EVENT_NAME_DOWNLOAD_BOOSTER = "download_booster";
    public static final String EVENT_NAME_CHECK_INSTALL = "check_install";
    public static final String EVENT_NAME_CHECK_LAUNCH = "check_launch";
    public static final String EVENT_NAME_CHECK_BOOSTING = "check_boosting";
    /**
     * Weak, so the logger never keeps the application alive; it stays null until getInstance sees
     * a non-null context.
     */
    private WeakReference<Context> context;
    /**
     * One worker thread, so queued callbacks run one at a time in submission order.
     */
    private final Executor executor = Executors.newFixedThreadPool(1);

    /**
     * The JVM creates INSTANCE lazily and thread-safely on first access to Holder.
     */
    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        static final Analysis INSTANCE = new Analysis();
    }

    /**
     * Calls the static ActivityThread.currentApplication() by reflection and returns null on any
     * failure after printing the stack trace.
     */
    private static Context currentApplication() {
        Context ctx = null;

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            if (activityThreadClass != null) {
                @SuppressLint("DiscouragedPrivateApi") Method method = activityThreadClass.getDeclaredMethod("currentApplication");

                if (method != null) {
                    ctx = (Context) method.invoke(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ctx;
    }

    /**
     * Uses the held context if it is still alive, otherwise the static
     * ActivityThread.currentPackageName(); on any failure the empty default is returned.
     */
    private String currentPackageName() {
        String pkgName = "";

        try {
            if (context != null && context.get() != null) {
                pkgName = context.get().getPackageName();
            } else {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

                if (activityThreadClass != null) {
                    @SuppressLint("DiscouragedPrivateApi") Method method = activityThreadClass.getDeclaredMethod("currentPackageName");

                    if (method != null) {
                        pkgName = (String) method.invoke(null);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return pkgName;
    }

    /**
     * Always returns the same instance; a null argument is replaced by the current application,
     * and if both are null the previously stored reference is kept.
     */
    public static Analysis getInstance(Context context) {
        if (context == null) {
            context = currentApplication();
        }

        if (context != null) {
            // Storing the application context rather than the argument avoids holding an Activity.
            Holder.INSTANCE.context = new WeakReference<>(context.getApplicationContext());
        }

        return Holder.INSTANCE;
    }

    /**
     * The package name is read now, on the caller's thread, while the callback runs later on the
     * executor thread.
     */
    @SafeVarargs
    public final void logEvent(LogEventCallback callback, String eventName, Pair<String, ?>... args) {
        Map<String, Object> params = new HashMap<>();
        params.put("pkg", currentPackageName());
        params.put("version", "1.0.3");

        // Pairs are applied after "pkg" and "version", so a pair with either key overwrites it,
        // and a later duplicate key wins.
        if (args != null && args.length > 0) {
            for (Pair<String, ?> arg : args) {
                params.put(arg.first, arg.second);
            }
        }

        executor.execute(() -> {
            try {
                if (callback != null) {
                    Context ctx;
                    if (context != null && context.get() != null) {
                        ctx = context.get();
                    } else {
                        ctx = currentApplication();
                    }

                    // With no context at all, the callback is skipped and the event is lost.
                    if (ctx != null) {
                        callback.onLogEvent(ctx, eventName, params);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Invoked on the executor thread, not the thread that called logEvent.
     */
    public interface LogEventCallback {
        void onLogEvent(Context context, String event_name, Map<String, Object> params);
    }
}
