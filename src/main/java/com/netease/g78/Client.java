/*
 * Joins the engine activity to the SDK layer. Each lifecycle callback runs the engine's own
 * handling through super first and then calls the matching SdkMgr hook. The ringer receiver lives
 * from onCreate to onDestroy. The two upload callbacks are set from the web view side and answered
 * once in onActivityResult.
 */
package com.netease.g78;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCCMini;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginEnvSDK;
import com.netease.neox.PluginManager;
import com.netease.neox.PluginMedia;
import com.netease.neox.PrePostCallback;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's launcher activity: registers the engine plug-ins, sets up the SDK layer (SdkMgr) and
 * forwards the lifecycle to it, listens to ringer mode changes and
 * hands the web view's picked file back to the page.
 */
public class Client extends NeoXClient
{
	/**
	 * Only activity results with this request code reach the upload callbacks.
	 */
	private final static int FILE_CHOOSER_RESULT_CODE = 10000;
	private final RingerModeReceiver m_ringer_mode_receiver = new RingerModeReceiver();
	/**
	 * These hold a single-Uri callback and a Uri-array callback; whichever is set is answered and
	 * cleared on the next file chooser result.
	 */
	private ValueCallback<Uri> m_upload_message = null;
	private ValueCallback<Uri[]> m_upload_message_above_l = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity does.
		registerReceiver(m_ringer_mode_receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// SdkMgr gets this activity before any of its lifecycle hooks is called.
		SdkMgr.init(this);
		SdkMgr.sdkOnCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SdkMgr.sdkOnResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		SdkMgr.sdkOnPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		SdkMgr.sdkOnStop();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		SdkMgr.sdkOnRestart();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SdkMgr.sdkOnNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SdkMgr.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, while the activity is still valid.
		unregisterReceiver(m_ringer_mode_receiver);
		super.onDestroy();
	}

	@Override
	protected void initPlugins(PluginManager pluginManager)
	{
		// The base plug-ins are registered by super first, and these are added after them in this
		// order.
		super.initPlugins(pluginManager);
		pluginManager.register(new PluginMedia());
		pluginManager.register(new PluginCCLive());
		pluginManager.register(new PluginCCMini());
		pluginManager.register(new PluginEnvSDK());
		pluginManager.register(new PluginCrashHunter().setPrePostListener(new PrePostCallback()));
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage)
	{
		m_upload_message = uploadMessage;
	}

	public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessage)
	{
		m_upload_message_above_l = uploadMessage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK sees every activity result, and only the file chooser code goes on past the
		// check below.
		SdkMgr.sdkOnActivityResult(requestCode, resultCode, data);
		if (requestCode != FILE_CHOOSER_RESULT_CODE)
		{
			return;
		}
		// A cancelled chooser or a missing intent gives null, e.g. RESULT_CANCELED gives null even
		// when data is set.
		Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
		if (m_upload_message_above_l != null)
		{
			// Nothing picked is reported as null, not as an empty array.
			m_upload_message_above_l.onReceiveValue(result == null ? null : new Uri[]{result});
			// Cleared after use, so a later result never reaches a callback that was already
			// answered.
			m_upload_message_above_l = null;
		}
		if (m_upload_message != null)
		{
			m_upload_message.onReceiveValue(result);
			m_upload_message = null;
		}
	}
}
