/*
 * Keeps a list of the CCPlayer objects it creates, and pauses or resumes every one of them with
 * the host activity. It also passes live-data and message requests straight to the static SDK
 * entry points. The activity saved in onCreate becomes the context of each new player, so players
 * should be created only after onCreate. The player list is read and changed only inside
 * synchronized(this) blocks.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.ArrayList;
import java.util.List;

public class PluginCCLive extends PluginBase 
{
	@Override
	public String getName() 
	{
		return "cclive";
	}
	
	@Override	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// nothing
	}
	
	@Override	
	public void onBackPressed(Activity activity)
	{
		// nothing
	}

	@Override	
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		// nothing
	}

	@Override	
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		// Saved only to be passed to each new CCPlayer; until this runs, players are built with a
		// null context.
		m_context = activity;
	}

	@Override	
	public void onNewIntent(Activity activity, Intent intent)
	{
		// nothing
	}

	@Override	
	public void onPause(Activity activity) 
	{
		// Locks the same monitor as create and destroy, so the list cannot change during the loop.
		synchronized (this)
		{
			for (CCPlayer player : m_players) 
			{
				player.onPause();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// nothing
	}

	@Override	
	public void onRestart(Activity activity) 
	{
		// nothing
	}

	@Override	
	public void onResume(Activity activity) 
	{
		synchronized (this)
		{
			for (CCPlayer player : m_players) 
			{
				player.onResume();
			}
		}		
	}

	@Override	
	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		// nothing
	}

	@Override	
	public void onStop(Activity activity) 
	{
		// nothing
	}

	@Override	
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) 
	{
		// nothing
	}

    private Activity m_context = null;
    private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();
    
    public CCPlayer createCCPlayer()
    {
    	CCPlayer ret = null;
    	synchronized (this)
    	{
    		ret = new CCPlayer(m_context);
    		// The current hardware decoder flag is applied only at creation; later changes through
    		// enableHardwareDecoder do not reach existing players.
    		ret.enableHardwareDecoder(m_enable_hardware_decoder);
    		m_players.add(ret);
    	}
    	return ret;
    }
    
    public void destroyCCPlayer(CCPlayer player)
    {
    	synchronized (this)
    	{
			// A null player is ignored. Otherwise the player is destroyed before it is removed, so
			// it no longer receives pause and resume calls.
			if (player != null)
			{
				player.destroy();
				m_players.remove(player);
			}
    	}
	}

    private boolean m_enable_hardware_decoder = true;    
    public boolean supportHardwareDecoder()
    {
    	return true;
    }
    
    public void enableHardwareDecoder(boolean enable)
    {
    	m_enable_hardware_decoder = enable;
    }
    
    public int controlLiveData(String args)
    {
    	return CCLiveDataSdk.control(args);
    }
    
    public String fetchLiveData()
    {
    	return CCLiveDataSdk.getData();
    }
    
    public String[] fetchMsg()
    {
    	CCMsgSdk m = CCMsgSdk.shareInstance();
    	List<String> list = m.fetchMessage();
        // Both a null list and an empty list give null, so callers test for null only, never for
        // an empty array.
        if (list != null && !list.isEmpty()) 
        {
            String[] data = new String[list.size()];
            list.toArray(data);
            return data;
        }
        return null;
    }
    
    public int controlMsg(String key, int value)
    {
    	return CCMsgSdk.shareInstance().control(key, value);
    }
}
