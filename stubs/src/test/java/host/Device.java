package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The device runner (not a test; surefire runs it only when named: mvn -q test -Dtest=Device
 * -Dcalls=FILE). Under Robolectric it starts the loopback stand-ins the jobs reach, then the launcher
 * activity named in the manifest with the Application, takes it to resumed, makes the engine calls
 * read from FILE (one a line, see README), prints each return value and what reaches the engine,
 * then pauses, stops and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    /** The loopback stand-ins, on the ports that the packaged settings and resources name (see README). */
    public static AnalyticsServer analytics;
    public static BindMobileServer bindMobile;
    public static IdentityServer identity;
    public static ParentsAuthServer parentsAuth;
    public static GmServer gm;
    public static VoiceServer voice;
    public static FileServer files;
    public static LoopbackServer loopback;
    public static AccountServer account;
    public static CCLiveFeed ccLive;
    /** The app's screens, bottom first (the launcher's), with the request code of those started for a result. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The last screen of another app that a screen opened for a result, and that screen. */
    private static Intent asked;
    private static Activity asker;

    /** Starts the stand-ins once a JVM; a later start reuses them. */
    private static synchronized void startServers() throws Exception {
        if (account != null) {
            return;
        }
        String logKey = com.netease.ntunisdk.base.ApplicationHandler.readConfig(RuntimeEnvironment.getApplication()).optString("JF_LOG_KEY");
        analytics = new AnalyticsServer(18461);
        analytics.logKey = logKey;
        bindMobile = BindMobileServer.start(18462);
        identity = IdentityServer.start();
        parentsAuth = ParentsAuthServer.start(18464);
        gm = GmServer.start(18465);
        loopback = new LoopbackServer(18466, request -> request.startsWith("POST ") ? new byte[0] : null);
        voice = new VoiceServer(18467, 18468);
        files = FileServer.start(18480, new File(System.getProperty("user.dir")));
        account = AccountServer.start(18469, logKey);
        ccLive = CCLiveFeed.start(18470);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ShadowAudioRecord.setSourceProvider(record -> Microphone.open.computeIfAbsent(record, Microphone::new));
        // the phone's SIM has a line number and a carrier (46000), which the carrier's one-pass login reads
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setLine1Number("+8613800000000");
        phone.setSimOperator("46000");
        // the manifest's start-up provider runs at process start, as on a phone
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");
        ActivityController<? extends Activity> controller = start();
        showScreens();
        String file = System.getProperty("calls", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String text = stripComment(line).trim();
                if (text.isEmpty()) {
                    continue;
                }
                System.out.println("> " + text);
                try {
                    System.out.println("= " + call(controller.get(), text));
                } catch (Throwable e) {
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                idle(0);
                showScreens();
            }
        }
        stop(controller);
    }

    /**
     * The phone's microphone in a run: a steady 440 Hz tone at the recording's rate, which a read gets
     * as fast as a real microphone records it (a blocking read waits for its sound).
     */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        static final Map<AudioRecord, Microphone> open = Collections.synchronizedMap(new WeakHashMap<>());
        private final long start = System.nanoTime();
        private final int rate;
        private final int frame;
        private long given;

        private Microphone(AudioRecord record) {
            rate = record.getSampleRate();
            frame = 2 * record.getChannelCount();
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            long ready;
            while ((ready = (System.nanoTime() - start) / 1000 * rate / 1000000 * frame - given) < size && blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            int n = (int) Math.max(0, Math.min(size, ready)) / frame * frame;
            for (int i = 0; i < n; i += 2) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * ((given + i) / frame) / rate));
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            given += n;
            return n;
        }
    }

    /** Starts the manifest's launcher activity, with the Application, and takes it to resumed. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        startServers();
        identity.point();
        // the game's listener: every SDK result (extendFuncCall, finishInit, loginDone, ...) reaches the engine
        com.netease.ntunisdk.base.SdkMgr.setGameListener(Engine::call);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
        screens.clear();
        screens.add(controller);
        asked = null;
        idle(0);
        return controller;
    }

    public static void stop(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
        // the run's background tasks finish here, so none answers into the next start
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 300 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            idle(10);
        }
        idle(0);
    }

    /**
     * Lets the main looper and background work run for ms milliseconds; the Android clock moves on
     * with the real one, so delayed work and SystemClock readers see the time pass.
     */
    public static void idle(long ms) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
        shadowOf(Looper.getMainLooper()).idle();
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * What the phone does with the screens the program started: the app's own come up to resumed
     * on top; one of another app opened for a result waits for answer(); a finished one is
     * destroyed and its result goes to the screen below.
     */
    public static void showScreens() {
        for (boolean more = true; more; ) {
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            Map<Intent, Integer> codes = new IdentityHashMap<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                codes.put(next.intent, next.requestCode);
            }
            for (Intent intent : started) {
                int code = codes.getOrDefault(intent, -1);
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    if (code >= 0) {
                        asked = intent;
                        asker = top();
                    }
                    continue;
                }
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    screens.add(Robolectric.buildActivity(type, intent).setup());
                    requestCodes.put(top(), code);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            more = !started.isEmpty();
            for (int i = screens.size() - 1; i > 0; i--) {
                ActivityController<? extends Activity> screen = screens.get(i);
                if (screen.get().isFinishing() || screen.get().isDestroyed()) {
                    screens.remove(i);
                    if (!screen.get().isDestroyed()) {
                        screen.pause().stop().destroy();
                    }
                    if (requestCodes.remove(screen.get()) >= 0) {
                        shadowOf(screens.get(i - 1).get()).receiveResult(screen.getIntent(),
                                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                    }
                    more = true;
                }
            }
            idle(0);
        }
    }

    /** The user confirms (RESULT_OK, the screen's intent as data) or cancels the screen of another app that asked. */
    public static void answer(boolean ok) {
        if (asked != null) {
            if (ok && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
                // the system's permission screen: allowing grants what it asked for
                String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                asked.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            }
            shadowOf(asker).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? asked : null);
            asked = null;
            idle(0);
        }
    }

    /** The user taps the view of resource id name on the top screen. */
    private static boolean tap(String name) {
        Activity screen = top();
        View view = find(screen.getWindow().getDecorView(), screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + screen.getClass().getName());
        }
        return view.performClick();
    }

    /** The last shown view of that id under view. */
    private static View find(View view, int id) {
        View found = id != 0 && view.getId() == id && view.isShown() ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), id);
            found = inner != null ? inner : found;
        }
        return found;
    }

    private static String stripComment(String line) {
        // '#' starts a comment, except inside a JSON argument (after one, call() stops at a word that starts with '#')
        int json = indexOfJson(line);
        int hash = line.indexOf('#');
        return hash >= 0 && (json < 0 || hash < json) ? line.substring(0, hash) : line;
    }

    private static int indexOfJson(String line) {
        int brace = line.indexOf('{'), bracket = line.indexOf('[');
        if (brace < 0) return bracket;
        if (bracket < 0) return brace;
        return Math.min(brace, bracket);
    }

    /**
     * Makes one engine call line: sdk METHOD ARGS, plugin NAME METHOD ARGS, client METHOD ARGS, wait MS;
     * or the user's: answer ok|cancel, tap NAME.
     */
    public static Object call(Activity client, String text) throws Exception {
        List<String> words = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty() && !rest.startsWith("#")) {
            int end = rest.indexOf(' ');
            if (rest.startsWith("{") || rest.startsWith("[")) {
                // a JSON argument is one word, whatever spaces it holds
                end = rest.length();
                try {
                    JSONTokener json = new JSONTokener(rest);
                    json.nextValue();
                    while (json.more()) {
                        json.next();
                        end--;
                    }
                } catch (JSONException e) {
                    // not JSON after all: it runs to the end of the line
                }
            }
            words.add(end < 0 ? rest : rest.substring(0, end));
            rest = end < 0 ? "" : rest.substring(end).trim();
        }
        String kind = words.remove(0);
        Object target;
        switch (kind) {
            case "wait":
                for (long ms = Long.parseLong(words.get(0)); ms > 0; ms -= 50) {
                    idle(Math.min(ms, 50));
                    showScreens();
                }
                return null;
            case "answer":
                if (asked == null) {
                    throw new IllegalStateException("no screen of another app asks");
                }
                answer(words.get(0).equals("ok"));
                return null;
            case "tap":
                return tap(words.get(0));
            case "sdk":
                target = Class.forName("com.netease.ntunisdk.base.SdkMgr").getMethod("getInst").invoke(null);
                break;
            case "plugin":
                target = client.getClass().getMethod("getPlugin", String.class).invoke(client, words.remove(0));
                if (target == null) {
                    throw new IllegalArgumentException("no plug-in of that name");
                }
                break;
            case "client":
                target = client;
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + kind);
        }
        String name = words.remove(0);
        List<String> args = new ArrayList<>(words);
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object result = m.invoke(target, values);
            return result instanceof Object[] ? java.util.Arrays.deepToString((Object[]) result) : result;
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " argument(s)");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == String.class) return word;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.parseBoolean(word);
        }
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        try {
            if (type == JSONObject.class) return new JSONObject(word);
            if (type == JSONArray.class) return new JSONArray(word);
        } catch (Exception e) {
            throw new IllegalArgumentException(word);
        }
        throw new IllegalArgumentException(type.getName());
    }
}
