/*
 * Forwards each new push device id to native code through NativeInterface.
 */
package com.netease.g78;

import android.content.Context;

import com.netease.neox.NativeInterface;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class PushNotificationReceiver extends PushClientReceiver {
	
    @Override
    public void onGetNewDevId(Context context, String devid) {
        // 可以在此处获取新devid
        NativeInterface.NativeOnRegisterPushService(devid);
    }
	
    /**
     * Incoming notifications get only the base receiver's handling, with nothing added here.
     */
    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
		super.onReceiveNotifyMessage(context, message);
    }
}
