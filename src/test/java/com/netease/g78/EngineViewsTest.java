/*
 * Tests the in-app web dialog NeoXWebView and two broadcast paths into the engine. Robolectric
 * shadows expose the dialog's WebView, its clients and the intents the activity started. The
 * engine call log from Engine shows what reached native code. Each test starts the client with
 * Device.start and stops it at the end.
 */
package com.netease.g78;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.pushclient.PushClientReceiver;

import host.Device;
import host.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {
    @Test
    public void webViewNavigatesClosesAndPicksFiles() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        Client client = (Client) controller.get();
        NeoXWebView page = new NeoXWebView(client, 0, 10, 0, 0);
        page.loadUrl("http://127.0.0.1/help");
        page.show();
        // show() creates the dialog, so it must run before getLatestDialog looks the dialog up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/help", shadow.getLastLoadedUrl());
        // The page reports history so that the back button has somewhere to go, and the test then
        // expects exactly one goBack and one reload.
        shadow.setCanGoBack(true);
        dialog.findViewById(R.id.backButton).performClick();
        dialog.findViewById(R.id.refreshButton).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getReloadInvocations());

        // A non-web scheme is intercepted (the method returns true) and handed to another app as a
        // browsable intent that carries the URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay"));
        Intent view = shadowOf(client).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://pay"), view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        Uri[][] picked = new Uri[1][];
        // The callback stores the chosen URIs in picked[0]; an array is used because a lambda can
        // only capture effectively final locals.
        shadow.getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(client).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 10000, and receiveResult routes
        // the RESULT_OK data URI back into the file-chooser callback.
        assertEquals(10000, chooser.requestCode);
        shadowOf(client).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked[0][0]);

        // The log is cleared so that the close button's engine calls are the only ones left to
        // check.
        Engine.clear();
        dialog.findViewById(R.id.closeButton).performClick();
        // Closing blanks the page and notifies the engine exactly once.
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals("[NativeOnNeoXWebViewCallback[]]", Engine.calls().toString());
        Device.stop(controller);
    }

    @Test
    public void ringerModeAndPushDeviceIdReachTheEngine() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        Activity client = controller.get();
        Engine.clear();
        ((AudioManager) client.getSystemService(Activity.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        client.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // the push service's broadcast reaches the receiver the manifest declares for it
        Intent devId = new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(client.getPackageName()).putExtra("devid", "dev-42");
        // Every receiver that the package manager resolves for this action and package is created
        // by reflection, and its onReceive is called directly with the same intent.
        for (ResolveInfo receiver : client.getPackageManager().queryBroadcastReceivers(devId, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(client, devId);
        }
        Device.idle(0);
        // The push record comes first although the ringer broadcast was sent first, because the
        // broadcast sits in the queue until Device.idle delivers it.
        assertEquals("[NativeOnRegisterPushService[dev-42], NativeOnRingerMode[0]]", Engine.calls().toString());
        Device.stop(controller);
    }
}
