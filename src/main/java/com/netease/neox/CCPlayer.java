/*
 * Wraps a single IjkMediaPlayer for native code and relays its events to a native receiver
 * identified by a handle. The native side registers that receiver with setHandle and drives
 * playback through playLive, playVOD, pause, resume and seekTo. Each player callback runs under
 * the object lock and forwards to a static native method. A zero handle means there is no
 * receiver, and most of these forwards are then skipped. The player is created lazily by
 * initPlayer and torn down by clearPlayer. Settings kept in fields are applied when the player is
 * created, or at once if it already exists. onRequestUpdateTexture raises a texture flag that
 * needUpdateExternal and updateExternal consume.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCPlayer
    implements
    IMediaPlayer.onGetVbrListListener,
    IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnRequestUpdateTexture,
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.onReportStatics,
    IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.onNotifyIsFreeStreamListener,
    IMediaPlayer.OnRawDecodeListener {

  /**
   * Null until initPlayer runs and again after clearPlayer; callbacks test it under the lock to
   * know whether a player is still attached.
   */
  private IjkMediaPlayer m_player = null;
  private Activity m_context;
  private String m_src;
  private String m_urs;
  private int m_game_uid;
  private String m_device_id;
  private String m_extra_info = "";
  private int m_width = 0;
  private int m_height = 0;
  private String m_curVbr = "";
  private List<String> m_vbrList = null;
  private String m_url = null;
  /**
   * Raised by onRequestUpdateTexture and lowered by whichever of the three update methods runs
   * next.
   */
  private boolean m_update_texture = false;
  /**
   * Zero means no native receiver; setHandle and destroy change it under the lock.
   */
  private long m_handle = 0;
  /**
   * Makes nativeOnVideoReady fire once per player, on the first texture request or raw frame;
   * clearPlayer resets it.
   */
  private boolean m_is_video_ready = false;
  private boolean m_is_free_flow = false;
  private int m_loop_count = 1;
  private float m_play_rate = 1.0f;
  private boolean m_is_decode_raw_data = false;
  /**
   * Read only in initPlayer, so enableHardwareDecoder affects only the next player created.
   */
  private boolean m_enable_hardware_decoder = true;

  public native static void nativeOnError(long handle);

  public native static void nativeOnGetVbrList(long handle, String curVbr, String[] vbrList);

  public native static void nativeOnReportStat(long handle, String stat);

  public native static void nativeOnBufferUpdate(long handle, ByteBuffer yBuffer, int yLineSize,
      ByteBuffer uBuffer, int uLineSize, ByteBuffer vBuffer, int vLineSize,
      int width, int height, int colorFormat, int bufferSize);

  public native static void nativeOnVideoReady(long handle, int videoWidth, int videoHeight);

  public native static void nativeOnVideoComplete(long handle);

  public native static void nativeOnSeekComplete(long handle);

  public native static void nativeOnFreeFlow(long handle, boolean is_free);

  public CCPlayer(Activity activity) {
    m_context = activity;
  }

  /**
   * Returns early if a player exists. Loop count and raw-decode mode are copied from fields here,
   * so values set before playback still take effect.
   */
  private void initPlayer() {
    if (m_player != null) {
      return;
    }
    m_player = new IjkMediaPlayer();
    m_player.setDevMode(false);
    m_player.setMediaCodecEnabled(m_enable_hardware_decoder);
    m_player.setRenderSurfaceEnabled(m_enable_hardware_decoder);
    m_player.setOnGetVbrListListener(this);
    m_player.setOnErrorListener(this);
    m_player.setOnReUpdateTextureListener(this);
    m_player.setOnCompletionListener(this);
    m_player.setOnReportStatics(m_context, this);
    m_player.setOnSeekCompleteListener(this);
    m_player.setNotifyIsFreeStreamListener(this);
    m_player.setLoopLocalFileNumber(m_loop_count);
    m_player.setRawDecoderListener(this);
    m_player.setDecodeRawData(m_is_decode_raw_data ? 1 : 0);
  }

  /**
   * Only consumes the flag and reports whether it was set; the texture itself is refreshed by
   * doUpdateExternal, which updates without checking the flag.
   */
  public boolean needUpdateExternal() {
    synchronized (this) {
      if (m_update_texture && m_player != null) {
        m_update_texture = false;
        return true;
      }
    }
    return false;
  }

  public void updateExternal() {
    synchronized (this) {
      if (m_update_texture && m_player != null) {
        m_update_texture = false;
        m_player.updateTextureContent();
      }
    }
  }

  public void doUpdateExternal() {
    synchronized (this) {
      if (m_player != null) {
        m_player.updateTextureContent();
        m_update_texture = false;
      }
    }
  }

  /**
   * Needs a live player, because m_player is not null-checked here.
   */
  public float[] getTransformMatrix() {
    return m_player.getTransformMatrixFlipV();
  }

  /**
   * The dimensions are checked as well, because the ready flag can be set before a positive size
   * has been read.
   */
  public boolean isVideoReady() {
    return m_is_video_ready && m_width > 0 && m_height > 0;
  }

  public void playLive(final String url) {
    // The URL is kept so that setVbr can restart the same stream after switching bitrate.
    m_url = url;
    initPlayer();
    if (m_player.isPlaying()) {
      return;
    }
    // Without an app key from login, the error is reported to native code and playback does not
    // start.
    if (m_src == null || m_src.isEmpty()) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
      return;
    }
    String ursS;
    // A fixed account is used when login supplied none.
    if (m_urs == null || m_urs.isEmpty()) {
      ursS = "player@mail.example";
    } else {
      ursS = m_urs;
    }
    // The device id from setUserInfo is preferred; otherwise the telephony id is used, with any
    // exception logged, and a fixed placeholder covers a null result.
    String device = m_device_id;
    if (device == null || device.isEmpty()) {
      device = null;
      try {
        TelephonyManager tm = (TelephonyManager) m_context.getSystemService(
            Context.TELEPHONY_SERVICE);
        device = tm.getDeviceId();
      } catch (Exception e) {
        Log.e("NeoXCCPlayer", "getDeviceId failed");
      }
      if (device == null) {
        device = "whatever";
      }
    }

    // m_curVbr selects the bitrate and m_is_free_flow the free-flow mode. Any nonzero return is
    // treated as a failed start.
    int ret = m_player.StartPlay(url, m_src, ursS, m_game_uid, device, m_curVbr,
        m_extra_info, m_is_free_flow);
    if (ret != 0) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
    }
  }

  public void setPlayRate(float rate) {
    m_play_rate = rate;
    // Applied at once only if a player exists; getPlayRate returns the stored value either way.
    if (m_player != null) {
      m_player.setSpeed(rate);
    }
  }

  public float getPlayRate() {
    return m_play_rate;
  }

  public void playVOD(final String url) {
    m_url = url;
    initPlayer();
    if (m_player.isPlaying()) {
      return;
    }
    // VOD needs no login data and calls the single-argument StartPlay after setting the user-agent
    // option.
    m_player.setAvFormatOption("user-agent", "ccplayersdk");
    int ret = m_player.StartPlay(url);
    if (ret != 0) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
      return;
    }
  }

  public int openCCLiveApp(int cid, int sid) {
    // Stays -1 when no player exists or the call throws IllegalStateException.
    int ret = -1;
    if (m_player != null) {
      try {
        ret = m_player.OpenCCAppWithRoomId(m_context, cid, sid);
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
    return ret;
  }

  public void pause() {
    if (m_player != null) {
      // As in resume and seekTo, an IllegalStateException from the player's state is reported to
      // native code as an error and is not rethrown.
      try {
        m_player.pause();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }

  public void resume() {
    if (m_player != null) {
      try {
        m_player.start();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }

  public void seekTo(final long position) {
    if (m_player != null) {
      try {
        m_player.seekTo(position);
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }

  public void setHandle(long h) {
    // Guarded by the lock so that callbacks on player threads see either the old handle or the new
    // one.
    synchronized (this) {
      m_handle = h;
    }
  }

  public void setLoopCount(int count) {
    m_loop_count = count;
    if (m_player != null) {
      m_player.setLoopLocalFileNumber(count);
    }
  }

  public int getLoopCount() {
    return m_loop_count;
  }

  public boolean isFreeFlowEnabled() {
    return m_is_free_flow;
  }

  public void enableFreeFlow(boolean yes) {
    // Only stored; it is read at the next playLive start and rewritten by notifyIsFreeStream.
    m_is_free_flow = yes;
  }

  public void setDecodeRawData(boolean decodeRawData) {
    m_is_decode_raw_data = decodeRawData;
    if (m_player != null) {
      m_player.setDecodeRawData(decodeRawData ? 1 : 0);
    }
  }

  public void enableHardwareDecoder(boolean enable) {
    m_enable_hardware_decoder = enable;
  }

  public long getDuration() {
    return m_player == null ? 0 : m_player.getDuration();
  }

  public long getCurrentPosition() {
    return m_player == null ? 0 : m_player.getCurrentPosition();
  }

  public int getTextureName() {
    return m_player == null ? 0 : m_player.getTextureName();
  }

  /**
   * Listeners are detached first so that teardown produces no callbacks. The reference is then
   * nulled under the lock so that callbacks testing m_player stop forwarding. stop and release run
   * after the lock is released, so a callback waiting on the lock is not held up by them.
   */
  void clearPlayer() {
    m_is_video_ready = false;
    if (m_player == null) {
      return;
    }
    m_player.setOnGetVbrListListener(null);
    m_player.setOnErrorListener(null);
    m_player.setOnReUpdateTextureListener(null);
    m_player.setOnCompletionListener(null);
    m_player.setOnReportStatics(null, null);
    m_player.setOnSeekCompleteListener(null);
    m_player.setNotifyIsFreeStreamListener(null);
    m_player.setRawDecoderListener(null);
    IjkMediaPlayer player;
    synchronized (this) {
      player = m_player;
      m_player = null;
    }
    player.stop();
    player.release();
  }

  void destroy() {
    // Zeroing the handle first stops handle-guarded callbacks from reaching native code during
    // teardown.
    setHandle(0);
    clearPlayer();
  }

  public void stop() {
    clearPlayer();
  }

  /**
   * Hides video output and mutes it without stopping playback; onResume reverses both.
   */
  public synchronized void onPause() {
    if (m_player != null) {
      m_player.pauseVideoDisplay();
      m_player.setMuted(1);
    }
  }

  public synchronized void onResume() {
    if (m_player != null) {
      m_player.resumeVideoDisplay();
      m_player.setMuted(0);
    }
  }

  public void onDestroy() {
    destroy();
  }

  @Override
  public void reportHttpStatics(String stat) {
    synchronized (this) {
      if (m_handle != 0) {
        nativeOnReportStat(m_handle, stat);
      }
    }
  }

  @Override
  public void setVbrList(List<String> vbrList, String curVbr) {
    m_vbrList = vbrList;
    synchronized (this) {
      if (m_player == null) {
        return;
      }
      m_curVbr = m_player.getCurrentPlayVbr();
      if (m_handle != 0) {
        String[] vbrArray = new String[vbrList.size()];
        nativeOnGetVbrList(m_handle, m_curVbr, vbrList.toArray(vbrArray));
      }
    }
  }

  @Override
  public boolean onError(IMediaPlayer player, int what, int extra) {
    Log.e("NeoXCCPlayer", "Error: " + what + "," + extra);
    synchronized (this) {
      if (m_handle != 0) {
        nativeOnError(m_handle);
      }
    }
    // Returning true marks the error as handled by this listener.
    return true;
  }

  @Override
  public void onRequestUpdateTexture() {
    synchronized (this) {
      if (m_player != null) {
        // The size is refreshed on every request, so a resolution change is visible to getWidth
        // and getHeight.
        m_width = m_player.getVideoWidth();
        m_height = m_player.getVideoHeight();
      }
      m_update_texture = true;
      if (!m_is_video_ready && m_player != null && m_handle != 0) {
        m_is_video_ready = true;
        nativeOnVideoReady(m_handle, m_width, m_height);
      }
    }
  }

  @Override
  public void onCompletion(IMediaPlayer player) {
    synchronized (this) {
      if (m_player == null || m_handle == 0) {
        return;
      }
      m_is_video_ready = true;
      nativeOnVideoComplete(m_handle);
    }
  }

  public int getWidth() {
    return m_width;
  }

  public int getHeight() {
    return m_height;
  }

  /**
   * Example: with list [a, b] and current a, setVbr(b) tears down the player and replays m_url
   * through playLive, which passes b to StartPlay. setVbr(c) and setVbr(a) are ignored. Before any
   * list arrives, every nonempty value is accepted; if no player exists, it is only recorded for
   * the next playLive.
   */
  public void setVbr(String vbr1) {
    if (vbr1 == null || vbr1.isEmpty()) {
      return;
    }
    boolean needPlay = false;
    boolean needMakePlayerNull = false;
    if (m_vbrList == null) {
      m_curVbr = vbr1;
      needMakePlayerNull = true;
      if (m_player != null) {
        needPlay = true;
      }
    } else {
      if (!m_curVbr.equals(vbr1)) {
        if (m_vbrList.contains(vbr1)) {
          m_curVbr = vbr1;
          needMakePlayerNull = true;
          if (m_player != null) {
            needPlay = true;
          }
        }
      }
    }
    if (needMakePlayerNull) {
      clearPlayer();
    }
    if (needPlay) {
      if (m_url != null && !m_url.isEmpty()) {
        playLive(m_url);
      }
    }
  }

  public void setVolume(float volume) {
    if (m_player != null) {
      m_player.setVolume(volume, volume);
    }
  }

  public void setUserInfo(int uid, String deviceId) {
    m_game_uid = uid;
    m_device_id = deviceId;
  }

  public void setExtraInfo(final String extrainfo) {
    // Null is stored as an empty string so that StartPlay always receives a string.
    if (extrainfo == null) {
      m_extra_info = "";
    } else {
      m_extra_info = extrainfo;
    }
  }

  public void login(String appkey, String account, String extra) {
    // Only the app key and account are kept, for playLive.
    m_src = appkey;
    m_urs = account;
  }

  @Override
  public void onSeekComplete(IMediaPlayer player) {
    synchronized (this) {
      if (m_player == null || m_handle == 0) {
        return;
      }
      nativeOnSeekComplete(m_handle);
    }
  }

  @Override
  public void notifyIsFreeStream(int is_free) {
    synchronized (this) {
      if (m_player == null || m_handle == 0)
        return;
      boolean isFree = is_free != 0;
      if (m_is_free_flow) {
        nativeOnFreeFlow(m_handle, isFree);
      }
      m_is_free_flow = isFree;
    }
  }

  @Override
  public void onRawImageAvailable(ByteBuffer yBuffer, int yLineSize,
      ByteBuffer uBuffer, int uLineSize,
      ByteBuffer vBuffer, int vLineSize,
      int width, int height, int colorFormat, int bufferSize) {
    synchronized (this) {
      if (m_player != null) {
        m_width = m_player.getVideoWidth();
        m_height = m_player.getVideoHeight();
      }
      // The earlier state is captured so that the first frame is delivered before
      // nativeOnVideoReady, and that notification is sent only once.
      boolean isVideoReadyBeforeFrame = m_is_video_ready;
      if (!m_is_video_ready && m_player != null) {
        m_is_video_ready = true;
      }
      if (m_player != null) {
        nativeOnBufferUpdate(m_handle, yBuffer, yLineSize, uBuffer, uLineSize, vBuffer,
            vLineSize, width, height, colorFormat, bufferSize);
      }
      if (!isVideoReadyBeforeFrame && m_player != null) {
        nativeOnVideoReady(m_handle, m_width, m_height);
      }
    }
  }

}
