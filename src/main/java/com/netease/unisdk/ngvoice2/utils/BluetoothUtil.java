/*
 * Tracks whether a wired or Bluetooth headset is attached and whether Bluetooth SCO audio is up,
 * through one lazily created process-wide instance. init must run first: it stores the application
 * context, fetches the AudioManager, sets mInit and seeds mIsBluetoothConnected from a one-off
 * probe, and registerTypeCHeadsetReceiver needs that stored context to register HeadsetReceiver.
 * The receiver then keeps the shared flags current from headset-plug, Bluetooth headset, SCO and
 * adapter broadcasts, re-running the probe when a Bluetooth headset event is neither connected nor
 * connecting. Callers read the flags through isBluetoothConnected and isBluetoothSco, and
 * SetBluetoothSCOEnable starts or stops SCO.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.netease.unisdk.ngvoice2.log.L;

public class BluetoothUtil {

  private String TAG = "BluetoothUtil";
  /**
   * Set only in init once the AudioManager is fetched; the probe and SetBluetoothSCOEnable do
   * nothing while it is false.
   */
  private boolean mInit = false;
  private AudioManager mAudioManager = null;
  private BluetoothAdapter mBluetoothAdapter = null;

  /**
   * Written by init, by the receiver and read back by the probe to break ties when wired and
   * Bluetooth are both reported.
   */
  private boolean mIsBluetoothConnected = false;
  private boolean mIsHeadsetConnected = false;
  /**
   * Mirrors the last SCO broadcast and is combined with the AudioManager's own SCO state in
   * isBluetoothSco.
   */
  private boolean mBluetoothSCO;
  private HeadsetReceiver mReceiver = new HeadsetReceiver();

  private static Context mContext;
  private static BluetoothUtil mBluetoothUtil;

  // Returns 0 = disconnected, 1 = wired headset, 2 = bluetooth headset, 3 = both reported.
  private int getAudioDeviceConnectionState() {
    // Besides the status code, rewrites mIsHeadsetConnected from the wired check; before init, or
    // on any Throwable, it falls through to return 0.
    try {
      if (mInit == true) {
        boolean isWiredHeadset = false;
        boolean isBluetoothHeadset = false;
        int retStatus = 0;

        // process wired headset.
        if (mAudioManager.isWiredHeadsetOn()) {
          isWiredHeadset = true;
          mIsHeadsetConnected = true;
          retStatus = 1;
        } else {
          isWiredHeadset = false;
          mIsHeadsetConnected = false;
        }

        // The adapter is fetched lazily; with no adapter or with Bluetooth off, only the wired
        // result (0 or 1) is returned.
        if (mBluetoothAdapter == null)
          mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
          return retStatus;

        // Only the HEADSET profile decides the result; the A2DP and HEALTH states are read for the
        // log line alone.
        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

        // process bluetooth headset.
        if (headset == BluetoothProfile.STATE_CONNECTED) {
          isBluetoothHeadset = true;
          retStatus = 2;
        }

        // both wired and bluetooth headset reported, use the one actually in use.
        if (isWiredHeadset && isBluetoothHeadset) {
          if (mIsHeadsetConnected && !mIsBluetoothConnected) {
            L.w("getHeadsetDeviceStatus: wiredheadset actually!");
            retStatus = 1;
          } else if (!mIsHeadsetConnected && mIsBluetoothConnected) {
            L.w("getHeadsetDeviceStatus: bluetooth actually!");
            retStatus = 2;
          } else {
            retStatus = 3;
          }
        }

        L.d("getHeadsetDeviceStatus state:" + retStatus +
          " a2dp:" + a2dp + " headset:" + headset + " health:" + health +
          " mIsHeadsetConnected:" + mIsHeadsetConnected + " mIsBluetoothConnected:" + mIsBluetoothConnected);
        return retStatus;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Creates the single instance on first call and returns the same one afterwards.
   */
  public static BluetoothUtil getInstance() {
    if (mBluetoothUtil == null) {
      mBluetoothUtil = new BluetoothUtil();
    }

    return mBluetoothUtil;
  }

  /**
   * Enabling starts SCO only when AudioManager reports it usable off call, and disabling stops it
   * only if on; the outcome arrives later as an ACTION_SCO_AUDIO_STATE_UPDATED broadcast handled
   * by HeadsetReceiver.
   */
  public void SetBluetoothSCOEnable(boolean enable) {
    L.d("SetBluetoothSCOEnable:" + enable);
    try {
      if (mInit == false)
        return;
      if (enable == true) {
        if (mAudioManager.isBluetoothScoAvailableOffCall()) {
          mAudioManager.startBluetoothSco();
        }
      } else {
        if (mAudioManager.isBluetoothScoOn()) {
          mAudioManager.stopBluetoothSco();
        }
      }
    } catch (Exception e) {
      L.d("SetBluetoothSCOEnable set fail.");
    }
  }

  private BluetoothUtil() {

  }

  public void init(Context context) {
    try {
      mContext = context.getApplicationContext();
      int retGetConnectState = 0;
      // Setup runs only while the AudioManager is unset, so repeat calls just refresh mContext;
      // mInit must be true before the probe, which otherwise returns 0.
      if (mAudioManager == null) {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mInit = true;
        retGetConnectState = getAudioDeviceConnectionState();
        // Codes 2 and 3 both mean the HEADSET profile is connected.
        if ((retGetConnectState == 2) || (retGetConnectState == 3)) {
          mIsBluetoothConnected = true;
          L.d("BluetoothUtil::BluetoothConnected");
        } else {
          mIsBluetoothConnected = false;
          L.d("BluetoothUtil::BluetoothDisconnected");
        }
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public boolean isBluetoothConnected() {
    return mIsBluetoothConnected;
  }

  public boolean isBluetoothSco() {
    // True if either the last SCO broadcast or the AudioManager's live state says SCO is on.
    return mBluetoothSCO || mAudioManager.isBluetoothScoOn();
  }

  /**
   * Must follow init, since registration uses the stored mContext; a failure is only logged.
   */
  public void registerTypeCHeadsetReceiver() {
    try {
      IntentFilter AudioDeviceFilter = new IntentFilter();
      // wiredheadset.
      AudioDeviceFilter.addAction(Intent.ACTION_HEADSET_PLUG);
      // SCO
      AudioDeviceFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      // bluetooth headset
      AudioDeviceFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
      // bluetooth adapter.
      AudioDeviceFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      AudioDeviceFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
      mContext.registerReceiver(mReceiver, AudioDeviceFilter);
    } catch (Throwable e) {
      L.d("Registe headset failed!!! The exception is " + e.toString());
    }
  }

  /**
   * Inner, non-static class so that it writes the enclosing instance's flags.
   */
  public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {

        // Bluetooth headset events end with the return below, so the later action checks are
        // skipped for them.
        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

          int nowBluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
          int preBluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
          if ((nowBluetoothState == BluetoothHeadset.STATE_CONNECTED)
              || (preBluetoothState == BluetoothHeadset.STATE_CONNECTED)) {
            L.d("bluetooth connect ,cur state is " + nowBluetoothState);
            // A connection only counts when SCO is usable off call; otherwise the flag keeps its
            // previous value.
            if (mAudioManager.isBluetoothScoAvailableOffCall()) {
              mIsBluetoothConnected = true;
              L.d("bluetooth headset connect");
            } else {
              L.d("bluetooth connect, isBluetoothScoAvailableOffCall is "
                  + mAudioManager.isBluetoothScoAvailableOffCall());
            }

          } else if ((nowBluetoothState == BluetoothHeadset.STATE_CONNECTING)
              || (preBluetoothState == BluetoothHeadset.STATE_CONNECTING)) {

            L.d("bluetoothHeadset connecting...");
          } else {

            // For any other state the probe decides, and the flag is cleared only when the HEADSET
            // profile no longer reports connected.
            int bluetoothState = getAudioDeviceConnectionState();
            if ((bluetoothState == 2) || (bluetoothState == 3)) {
              // bluetooth is still reported as connected, keep the current flag.
            } else {
              mIsBluetoothConnected = false;
              L.d("bluetooth headset disconnect");
            }
            L.d("bluetooth disconnect but still have other connections, cur state is "
                + bluetoothState);
          }

          return;
        }

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
          if (intent.hasExtra("state")) {
            // State 0 means unplugged and 1 plugged; plugging a wired headset also clears the
            // Bluetooth flag so wired takes priority, and other values change nothing.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
            case 0:
              L.d("headset disconnect ,cur state is " + state);
              mIsHeadsetConnected = false;
              break;
            case 1:
              L.d("headset connect ,cur state is " + state);
              mIsHeadsetConnected = true;
              mIsBluetoothConnected = false;
              break;
            default:
              break;
            }
            L.d("BroadcastReceiver ACTION_HEADSET_PLUG onReceive ");
          }
        } else if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
          // Only connected and disconnected update mBluetoothSCO and the AudioManager's SCO
          // routing; intermediate states leave both as they were.
          int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
          L.d("BluetoothUtil ::SCO cur state is " + state);
          if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            mBluetoothSCO = true;
            mAudioManager.setBluetoothScoOn(true);
          } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            mBluetoothSCO = false;
            mAudioManager.setBluetoothScoOn(false);
          }

        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
          // Adapter on and off events are only logged and change no state.
          int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
          if (state == BluetoothAdapter.STATE_ON) {
            L.d("BluetoothUtil::Open bluetooth");
          } else if (state == BluetoothAdapter.STATE_OFF) {
            L.d("BluetoothUtil::Close Bluetooth.\n");
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }

    }
  }

}
