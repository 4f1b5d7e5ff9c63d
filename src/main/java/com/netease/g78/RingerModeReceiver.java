/*
 * On each broadcast, reads the current ringer mode from AudioManager and passes the int to native
 * code.
 */
package com.netease.g78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.netease.neox.NativeInterface;

class RingerModeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		AudioManager mgr = null;
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// If the audio service is unavailable, the broadcast is ignored and native code hears
		// nothing.
		if(mgr != null)
		{
			int ringermode = mgr.getRingerMode();
			NativeInterface.NativeOnRingerMode(ringermode);
		}
	}
}
