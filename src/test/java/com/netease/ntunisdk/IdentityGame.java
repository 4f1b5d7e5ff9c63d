/*
 * Plays the game's side of the identity check in tests. The constructor starts the client through
 * host.Device, drains the screens it opened at start, resets the identity server, grants camera
 * and audio, finds the ngaidetect SdkBase, and installs a game listener that forwards every call
 * to Engine while recording each fromAiDetect answer and its order argument. The static helpers
 * work on Robolectric's main looper: until pumps the looper and its clock, open builds the
 * activity a parent started, back hands a finished child's result to its parent, and click, type,
 * guide and toast act on views. Construct it, call ready, then call; stop ends the client.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.dialog.GuideDialog;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;
import host.IdentityServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's side of the identity check in tests: starts the program (Client, SdkMgr) with the
 * identity stand-in server, logs in, hears what reaches the game's listener (fromAiDetect with its
 * order argument kept as the object), and drives the identify screens (opens the screen an activity
 * started, hands a finished screen's result back to its parent).
 */
final class IdentityGame {
    final ActivityController<? extends Activity> client;
    final IdentityServer server;
    final SdkBase aiDetect;
    /** The fromAiDetect answers that reached the game, with their order argument if any. */
    final List<JSONObject> fromAiDetect = new CopyOnWriteArrayList<>();
    /**
     * Kept index for index with fromAiDetect. A missing or null second argument is recorded as
     * "none".
     */
    final List<Object> orders = new CopyOnWriteArrayList<>();

    IdentityGame() throws Exception {
        // Engine is cleared and set as the listener before the client starts, so the replies sent
        // during start-up reach Engine.
        Engine.clear();
        SdkMgr.setGameListener(Engine::call);
        client = Device.start();
        // getNextStartedActivity removes one start each time it is called, so the empty loop
        // drains the queue and open later sees only identify screens.
        while (shadowOf(client.get()).getNextStartedActivity() != null) {
            // screens other modules opened at start are not the identity check's
        }
        server = Device.identity;
        // reset puts the server back to its defaults for this game. The timeout test changes
        // faceActionMaxTime only after this point.
        server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // instMap is not public, so it is called by reflection, and the returned map's ngaidetect
        // entry becomes aiDetect.
        Method instMap = SdkMgr.class.getDeclaredMethod("instMap");
        instMap.setAccessible(true);
        aiDetect = (SdkBase) ((Map<?, ?>) instMap.invoke(null)).get("ngaidetect");
        // This listener replaces the first one but still passes every call to Engine, so replies
        // keeps working.
        SdkMgr.setGameListener((name, args) -> {
            Engine.call(name, args);
            // Only extendFuncCall calls whose first argument contains the quoted key fromAiDetect
            // are recorded. A first argument that does not parse as JSON fails the test.
            if ("extendFuncCall".equals(name) && String.valueOf(args[0]).contains("\"fromAiDetect\"")) {
                try {
                    fromAiDetect.add(new JSONObject((String) args[0]));
                    orders.add(args.length < 2 || args[1] == null ? "none" : args[1]);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The player logged in: the account server's answer leaves FULL_UIN and CLIENT_LOGIN_SN for the checks. */
    IdentityGame ready() {
        assertEquals("loginDone[huawei, 0]", GameSide.login());
        return this;
    }

    void stop() {
        Device.stop(client);
    }

    void call(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game listener's extendFuncCall replies that carry this methodId, oldest first. */
    static List<JSONObject> replies(String methodId) {
        return Engine.replies(methodId);
    }

    // ---- the screens ----

    /** Runs the main looper, advancing its clock, until done holds (or 10 s of real time pass). */
    static void until(BooleanSupplier done) {
        // The 10 s limit is wall-clock time. Each pass advances the looper's clock by 50 ms, so a
        // task delayed by 1 s runs after about 20 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short sleep gives other threads time to run between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the step that made done true has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that parent started (waiting for it), checking its class. */
    static <T extends Activity> ActivityController<T> open(Activity parent, Class<T> type) {
        // peek waits without taking the Intent; get then removes it, so a second open on the same
        // parent sees the next start.
        until(() -> shadowOf(parent).peekNextStartedActivity() != null);
        Intent intent = shadowOf(parent).getNextStartedActivity();
        // Fails at once if the parent started a different screen from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for child to finish and gives its result to parent; returns the result code. */
    static int back(ActivityController<? extends Activity> child, Activity parent) {
        until(() -> child.get().isFinishing());
        // The code is read before the child is destroyed. receiveResult uses the child's starting
        // Intent to match the parent's request.
        int code = shadowOf(child.get()).getResultCode();
        shadowOf(parent).receiveResult(child.getIntent(), code, shadowOf(child.get()).getResultIntent());
        // Destroying the child ends its lifecycle, so it no longer runs alongside the parent.
        child.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without running the looper; the next click runs it.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void guide(boolean confirm) {
        // Waits until the newest dialog is a GuideDialog and is showing; any other latest dialog
        // does not count.
        until(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.tv_confirm : R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Runs the looper first so that a toast posted by the last action has been shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastContent)).getText().toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
