/*
 * Sits between the host Activity and its plug-ins. register appends to one list. Each lifecycle
 * method walks that list and calls the same hook on every plug-in, so plug-ins see callbacks in
 * the order they were registered. getPlugin looks a plug-in up by name.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered plug-ins in order and forwards each Activity callback to all of them.
 */
public class PluginManager
{
	/**
	 * Duplicates are allowed, and a plug-in registered twice gets each callback twice.
	 */
	private final List<IPlugin> m_plugins = new ArrayList<IPlugin>();

	public void register(IPlugin plugin)
	{
		// Registering from inside a dispatch loop changes the list during iteration and throws
		// ConcurrentModificationException.
		m_plugins.add(plugin);
	}

	public IPlugin getPlugin(String name)
	{
		// Linear search; with duplicate names the first registered plug-in wins, and no match
		// gives null.
		for (IPlugin plugin : m_plugins)
		{
			// A plug-in whose getName returns null throws NullPointerException here.
			if (plugin.getName().equals(name))
			{
				return plugin;
			}
		}
		return null;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// An exception from one plug-in stops the loop, so the plug-ins after it miss this
		// callback; the same holds for every dispatch method below.
		for (IPlugin plugin : m_plugins) plugin.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onBackPressed(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onBackPressed(activity);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		for (IPlugin plugin : m_plugins) plugin.onConfigurationChanged(activity, newConfig);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		for (IPlugin plugin : m_plugins) plugin.onCreate(activity, savedInstanceState);
	}

	public void onDestroy(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onDestroy(activity);
	}

	public void onNewIntent(Activity activity, Intent intent)
	{
		for (IPlugin plugin : m_plugins) plugin.onNewIntent(activity, intent);
	}

	public void onPause(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onPause(activity);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (IPlugin plugin : m_plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onRestart(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onRestart(activity);
	}

	public void onResume(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onResume(activity);
	}

	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		for (IPlugin plugin : m_plugins) plugin.onSaveInstanceState(activity, outState);
	}

	public void onStart(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onStart(activity);
	}

	public void onStop(Activity activity)
	{
		for (IPlugin plugin : m_plugins) plugin.onStop(activity);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus)
	{
		for (IPlugin plugin : m_plugins) plugin.onWindowFocusChanged(activity, hasFocus);
	}
}
