/*
 * Minimal plug-in that supplies only its fixed name; every lifecycle hook stays empty.
 */
package com.netease.neox;

/**
 * The engine's default plug-in, registered by NeoXClient.initPlugins; its views are driven from
 * native code.
 */
public class PluginNeoXView extends PluginBase
{
	@Override
	public String getName()
	{
		return "neoxview";
	}
}
