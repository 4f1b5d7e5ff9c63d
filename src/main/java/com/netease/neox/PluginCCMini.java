/*
 * Saves the activity in onCreate and passes it to the voice engine's start call; the other methods
 * forward directly to static engine calls.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cc.voice.CCVoiceEngine;

public class PluginCCMini extends PluginBase
{
	@Override
	public String getName() 
	{
		return "ccmini";
	}
	
	@Override	
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		m_activity = activity;
	}
	
	private Activity m_activity;
	
	public int start()
	{
		// Must follow onCreate; before that, m_activity is still null.
		return CCVoiceEngine.StartCCMini(m_activity, true);
	}
	
	public void close()
	{
		CCVoiceEngine.CloseCCMini();
	}
	
	public String control(String data, int flag)
	{
		return CCVoiceEngine.ControlMini(data, flag).result;
	}
	
	public String getJsonData()
	{
		return CCVoiceEngine.GetJsonData().result;
	}
}
