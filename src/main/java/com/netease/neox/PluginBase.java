/*
 * Gives every IPlugin hook an empty body, so a subclass writes only the hooks it uses. getName
 * stays abstract, so each concrete plug-in must still supply the name that PluginManager matches
 * on.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * IPlugin with empty callbacks; a plug-in overrides the ones it needs.
 */
public abstract class PluginBase implements IPlugin
{
	/**
	 * Every plug-in receives every result, so an override should check requestCode before it acts.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

	public void onBackPressed(Activity activity) {}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {}

	public void onCreate(Activity activity, Bundle savedInstanceState) {}

	public void onDestroy(Activity activity) {}

	public void onNewIntent(Activity activity, Intent intent) {}

	public void onPause(Activity activity) {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	public void onRestart(Activity activity) {}

	public void onResume(Activity activity) {}

	public void onSaveInstanceState(Activity activity, Bundle outState) {}

	public void onStart(Activity activity) {}

	public void onStop(Activity activity) {}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}
}
