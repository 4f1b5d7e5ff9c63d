/*
 * Tells whether the network, or an unmetered network, is usable. Each request picks one source:
 * the system ConnectivityManager alone, or a JSON network report from UniBaseUtil checked together
 * with the system view. init must run first; until then manager is null, the plain check reports
 * available and the unmetered check reports false. On API 21 and later, init also registers a
 * callback that schedules a delayed network check when a network appears and posts code -206 to
 * the worker when link properties change.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.thread.Worker;

import org.json.JSONObject;

public class ConnectivityUtil
{
  private static final String TAG = ConnectivityUtil.class.getSimpleName();

  /**
   * Set once by init and read by the static callbacks through this field.
   */
  private static ConnectivityManager manager = null;

  public static void init( Context context ){
    if (null == manager)
    {
      manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (Build.VERSION.SDK_INT >= 21)
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback()
        {
          @Override
          public void onAvailable( Network network ){
            super.onAvailable(network);
            LogUtil.i(TAG, "network onAvailable: " + network + ", " + manager.isActiveNetworkMetered());
            NetworkTimeoutRetryUtil.getInstance().delayNetworkCheck(manager);
          }

          @Override
          public void onLinkPropertiesChanged( Network network, LinkProperties linkProperties ){
            super.onLinkPropertiesChanged(network, linkProperties);
            LogUtil.i(TAG, "network onLinkPropertiesChanged: " + network + "," + linkProperties);
            // Worker has no case for -206, so only its registered callbacks react to this message.
            Worker.getClientInstance().sendEmptyMessage(-206);
          }
        });
    }
  }

  /**
   * Reports available when init has not run; otherwise it needs an active network that reports
   * itself available.
   */
  private static boolean isNetworkAvailable(){
    if (null == manager) return true;

    NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
    return null != activeNetworkInfo && activeNetworkInfo.isAvailable();
  }

  /**
   * A null base takes the report-based path, because the condition is false without a base.
   */
  public static boolean isNetworkAvailable( BaseModel base ){
    return null != base && base.isOversea() ? isNetworkAvailable() : // isOversea，只用系统api
            isNetworkAvailableFrequently(); // ！isOversea
  }

  /**
   * The JSON report can only veto. An empty report returns true outright, a missing "isConnected"
   * key counts as connected, and a connected result is still checked against the system API. A
   * read or parse failure falls back to the system API alone.
   */
  private static boolean isNetworkAvailableFrequently(){
    boolean isAvailable;

    try {
      String postData = UniBaseUtil.getNetworkInfoJson().trim();
      if (TextUtils.isEmpty(postData)) return true;

      JSONObject jsonObj = new JSONObject(postData);
      isAvailable = !jsonObj.has("isConnected") || jsonObj.optBoolean("isConnected");

      if (isAvailable)
        isAvailable = isNetworkAvailable();
    }
    catch( Exception e ){
      LogUtil.e(TAG, "isNetworkAvailableFrequently: " + e);
      isAvailable = isNetworkAvailable();
    }

    return isAvailable;
  }

  /**
   * Needs availability plus an active network that is not metered; returns false when init has not
   * run, even though availability alone would pass.
   */
  private static boolean isWifiAvailable(){

    return isNetworkAvailable() && null != manager && !manager.isActiveNetworkMetered();
  }

  public static boolean isWifiAvailable( BaseModel base ){
    return null != base && base.isOversea()
            ? isWifiAvailable() : // isOversea，只用系统api
            isWifiAvailableFrequently(); // ！isOversea
  }

  private static boolean isWifiAvailableFrequently(){

    return isNetworkAvailableFrequently() && null != manager && !manager.isActiveNetworkMetered();
  }


}
