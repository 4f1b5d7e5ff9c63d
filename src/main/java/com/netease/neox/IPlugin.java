/*
 * Contract for an engine plug-in: a name, plus one hook for each Activity lifecycle or result
 * callback. PluginManager calls each hook on every registered plug-in in registration order.
 * getPlugin finds a plug-in by matching getName().
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An engine plug-in. NeoXClient forwards every Activity callback to each registered plug-in, and
 * the native engine finds a plug-in by getName().
 */
public interface IPlugin
{
	/**
	 * Must not be null, since PluginManager.getPlugin calls equals on it.
	 */
	String getName();

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onBackPressed(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onPause(Activity activity);

	/**
	 * Unlike the other hooks, this one gets no Activity.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onStart(Activity activity);

	void onStop(Activity activity);

	void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
