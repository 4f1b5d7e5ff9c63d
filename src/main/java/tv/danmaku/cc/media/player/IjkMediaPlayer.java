/*
 * Wraps a native media player in a Java object. Calls from Java go straight to native methods, and
 * native code calls back into the static methods here through the WeakReference that native_setup
 * receives. Native events are re-posted to an EventHandler on the creating thread's looper, or on
 * the main looper. That handler updates mCurrentState and forwards each event to the inherited
 * notify* helpers. Live playback first resolves a stream address over HTTP in GetVideoUrlTask,
 * then sets the data source and calls prepareAsync, while file and asset playback do both at once.
 * Frames reach the caller as a SurfaceTexture-backed OES texture, through native redraw, or as raw
 * YUV buffers, and objLock with isClose stops those callbacks once playback is stopped.
 */
package tv.danmaku.cc.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.cc.media.player.log.CCLog;
import tv.danmaku.cc.media.player.misc.EncodeFileProvider;
import tv.danmaku.cc.media.player.misc.IMediaDataSource;
import tv.danmaku.cc.media.player.misc.LargeRawDataSourceProvider;
import tv.danmaku.cc.media.player.misc.RawDataSourceProvider;
import tv.danmaku.cc.media.player.option.AvFormatOption;
import tv.danmaku.cc.media.player.utils.HttpUtils;
import tv.danmaku.cc.media.player.utils.SNUtils;
import tv.danmaku.cc.media.player.utils.SPUtils;
import tv.danmaku.cc.media.player.utils.UniSDKDeviceIDUtils;

/**
 * The notify* methods, resetListeners and the setSurface contract used below are inherited from
 * SimpleMediaPlayer; this class adds the native bridge, live URL resolution and the texture and
 * raw-frame paths.
 */
public final class IjkMediaPlayer extends SimpleMediaPlayer {

    /**
     * setDataSource(String), the only Java caller shown, passes null for both keys and values.
     */
    private   native void _setDataSource(String path, String[] keys, String[] values) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;
    private native void _setDataSource(IMediaDataSource mediaDataSource);
    private native void _setVideoSurface(Surface surface);
    public native void _prepareAsync() throws IllegalStateException;
    private native void _start() throws IllegalStateException;
    private native void _stop() throws IllegalStateException;
    private native void _release();
    /**
     * The panorama mode is passed again on every reset so the mode chosen at construction survives
     * it; reset() supplies mPanorama.
     */
    private native void _reset(int nPanoramaMode);
    private native void _setPlayerConfig(PlayerConfig playerConfig);
    private native void _setLanguage(String audioLanguage, String subtitleLanguage);
    private native void _setSaveToLocal(String path);
    public native  void _setTextureId(int texture_id);
    private native void _pausedisplay() throws IllegalStateException;
    private native void _resumedisplay() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;
    private native Bundle _getMediaMeta();
    private native String _getVideoCodecInfo();
    private native String _getAudioCodecInfo();
    /**
     * Float properties are addressed by the integer ids declared below; setSpeed writes
     * FFP_PROP_FLOAT_PLAYBACK_RATE through _setPropertyFloat.
     */
    public native float _getPropertyFloat(int property, float defaultValue);
    public native void _setPropertyFloat(int property, float value);
    private native void _setStartSeekPos(int nStartSeekPosMS);

    private native int _getTextureId();
    private native void _setAvFormatOption(String name, String value);
    private native void _setAvCodecOption(String name, String value);
    private native void _setSwScaleOption(String name, String value);
    private native void _setOverlayFormat(int chromaFourCC);
    private native void _displaySubtitle(boolean bShow) throws IllegalStateException;
    private native void _setMediaCodecEnabled(boolean enabled);
    private native void _setOpenSLESEnabled(boolean enabled);
    private native void _setOption(int category, String name, long value);
    private native void _setFrameDrop(int frameDrop);
    private native void _captureFrame();

    public static final int FFP_PROP_FLOAT_VIDEO_FPS = 10100;

    /**
     * Reported in the HTTP user agent, in PlayerConfig.version, in the stat JSON and in the
     * MEDIA_ERROR trace line.
     */
    public static int SDK_VERSION = 10026;

    /**
     * When true, release() leaves the GL texture alone because the caller supplied it;
     * setHardDecodeTexture and setTextureId set it.
     */
    private boolean textureFromGame = false;

    private static final int FFP_PROP_FLOAT_PLAYBACK_RATE = 10003;

    public static String getColorFormatName(int mediaCodecColorFormat) {
        return _getColorFormatName(mediaCodecColorFormat);
    }

    private static final native String _getColorFormatName(int mediaCodecColorFormat);

    @SuppressWarnings("JniMissingFunction")
    private final native void native_setup(Object IjkMediaPlayer_this, boolean mediaCodec, int panorama);
    @SuppressWarnings("JniMissingFunction")
    private final native void native_finalize();

    private final native void native_message_loop(Object IjkMediaPlayer_this);


    public native void redraw();

    public native void redrawTexture(int textureId, int texturestyle);

    public native void onGLSurfaceCreated();

    public native void onGLSurfaceChanged(int width, int height);

    public native void setDrawScreenFps(int drawFps);

    public native void setDomain();
    /**
     * Run once per process by initNativeOnce, which passes true.
     */
    private static final native void native_init(boolean mediaCodec);

    /**
     * Forwards the flag unchanged to the native setVideoDisable.
     */
    public void disableVideo(int disable) {
        setVideoDisable(disable);
    }

    public native void setMuted(int muted);

    // Do not remove or rename the field, the native code currently uses it.

    private long mNativeMediaPlayer;
    /**
     * Like mNativeMediaPlayer, these hold native-side handles. Of them, Java code here reads only
     * mNativeMediaPlayer: EventHandler drops every message while it is 0.
     */
    private long mNativePlayerConfig;
    private long mNativeMediaDataSource;
    private long mNativePlayerStat;

    private int mListenerContext;
    private OnControlMessageListener mOnControlMessageListener;
    private OnMediaCodecSelectListener mOnMediaCodecSelectListener;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceTexture mSurfaceTexture;
    private EventHandler mEventHandler;
    /**
     * Stays null until setWakeMode runs; stayAwake then skips the lock but still records
     * mStayAwake and updates the screen-on flag.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * The keep-screen-on flag on mSurfaceHolder is the AND of mScreenOnWhilePlaying and
     * mStayAwake, so both must be true for the screen to stay on.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private int mNativeSurfaceTexture;

    /**
     * Column-major matrix that negates y and adds 1 to it, mapping texture coordinate v to 1 - v:
     * v = 0 becomes 1 and v = 1 becomes 0. draw() multiplies mSTMatrix by it to fill
     * mSTMatrixFlipV.
     */
    private static final float[] mtxFlipV = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f,
    };
    /**
     * Updated by MEDIA_ROTATE_CHANGE from msg.arg1 and returned by getRotateInfo.
     */
    private int mRotate = 0;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;

    /**
     * Transitions in this class: 0 on construction, reset, release and stopPlay; 3 on
     * MEDIA_PREPARED and start(); 4 on pause() and stop(); 5 on playback completion; -1 on
     * MEDIA_ERROR.
     */
    private int mCurrentState = 0;

    /**
     * -3 matches displaySubtitle(false) and -2 matches displaySubtitle(true); getSubtitleState
     * returns it.
     */
    private int mSubtitleState = -3;

    /**
     * Recorded at construction and passed to _reset.
     */
    private int mPanorama = 0;
    private String GET_CID_URL = "http://203.0.113.10:50000/info_by_urs?urs=";
    private String DEBUG_GET_VIDEO_PLAY_URL = "http://203.0.113.11:8282/video_play_url_mobile/";
    /**
     * Replaced by a new list on each successful lookup and handed, with vbrSelect, to the
     * onGetVbrListListener.
     */
    private List<String> mVbrList = new ArrayList<>();
    /**
     * Copied into scopWidth and scopHeight when native reports a MediaCodec decoder.
     */
    private int surfaceview_width = 0;
    private int surfaceview_height = 0;

    /**
     * Chosen from the decoder name that native reports; draw(), updateTextureContent(),
     * getTextureName(), requestRedraw() and release() branch on it.
     */
    private enum DECODER_TYPE {
        SOFTWARE_DECODER,
        HARDWARE_DECODER
    }


    private boolean mbPause = false;
    /**
     * Stays SOFTWARE_DECODER until a decoder name starting with "MediaCodec" is reported.
     */
    private DECODER_TYPE mode = DECODER_TYPE.SOFTWARE_DECODER;
    private int anchorCCid = 0;
    private int templateType = 0;
    private int roomId = 0;
    private int subId = 0;
    private int panorama = 0;
    private int gametype = 0;
    private long uid = 0;
    private String strGameUid = "";
    private String videoUrl = "";
    private String src;
    private String sdkSource;
    private String urs = "";
    private String sid = "";
    private String cdn;
    private String vbrSelect = "";
    private String strLogExtraInfo = "";
    /**
     * The control values below come from the "mplayersetting" object of the live lookup response,
     * and only when setPlayerSetting enabled one of its strategies; otherwise these defaults stay.
     */
    private boolean can_fwd_ = true;
    private boolean fwdnew_ = true;
    private int buffer_time = 0;
    private int fwdextime_ = 0;
    private int minjitter_ = 0;
    private int maxjitter_ = 0;
    private boolean cell_playersetting_ = false;
    private boolean default_player_setting_ = false;
    private boolean no_playersetting_ = true;
    /**
     * Remains 0 unless the response carries "cdnfree"; passed to the free-stream listener after a
     * successful lookup.
     */
    private int is_free_cdn_ = 0;


    /**
     * Collects live-session metadata during the lookup; onPostExecute completes it with device id
     * and serial and hands it to native.
     */
    PlayerConfig playerConfig = new PlayerConfig();




    public IjkMediaPlayer() {
        this(sLocalLibLoader, false, 0);
    }

    public IjkMediaPlayer(int nPanoramaMode) {
        this(sLocalLibLoader,false, nPanoramaMode);
    }

    public IjkMediaPlayer(boolean mediaCodec) {
        this(sLocalLibLoader, mediaCodec, 0);
    }

    /**
     * Every public constructor ends here with sLocalLibLoader, which loads each library through
     * System.loadLibrary.
     */
    private IjkMediaPlayer(IjkLibLoader libLoader, boolean mediaCodec, int nPanoramaMode) {
        initPlayer(libLoader, mediaCodec, nPanoramaMode);
    }

    /**
     * Order matters: the libraries must be loaded and native_init run before any native method is
     * called, and mEventHandler is set before native_setup so any event native posts has a handler
     * to reach.
     */
    private void initPlayer(IjkLibLoader libLoader, boolean mediaCodec, int nPanoramaMode) {
        loadLibrariesOnce(libLoader);
        initNativeOnce();

        Looper looper;
        // Events are handled on the constructing thread when it has a looper, otherwise on the
        // main thread; with neither, mEventHandler stays null and postEventFromNative drops every
        // event.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Both matrices start as identity, so getTransformMatrix and getTransformMatrixFlipV
        // return a usable matrix before the first frame arrives.
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mSTMatrixFlipV, 0);
        mPanorama = nPanoramaMode;
        native_setup(new WeakReference<IjkMediaPlayer>(this), mediaCodec, nPanoramaMode);
    }


    /**
     * Set under objLock by setRawDecoderListener and read under objLock in
     * callOnRawImageAvailable.
     */
    public IMediaPlayer.OnRawDecodeListener mOnRawDecoderListener = null;

    /**
     * Invoked for every decoder report, after any caller listener. It stores decode_mode in
     * rawData, switches mode to software for names starting "avcodec" and to hardware for names
     * starting "MediaCodec", copying the surface view size into the scop fields. Any other name
     * only updates rawData, and a null name changes nothing.
     */
    public OnVideoDecoderSelectedListener defaultOnVideoDecoderSelectedListener =
            new OnVideoDecoderSelectedListener() {
                @Override
                public void OnVideoDecoderSelected(String decoderName, int decode_mode){
                    if (decoderName != null) {
                        rawData = decode_mode;
                        if (decoderName.startsWith("avcodec")) {
                             mode = DECODER_TYPE.SOFTWARE_DECODER;

                            if (draw2surface) {
                                Log.i("DecoderSelectedListener", "new SoftDecoder Surface Mode");
                            }

                        } else if (decoderName.startsWith("MediaCodec")) {
                            mode = DECODER_TYPE.HARDWARE_DECODER;

                            scopWidth = surfaceview_width;
                            scopHeight = surfaceview_height;
                        }
                        CCLog.i(TAG,"sel decoder "+ String.valueOf(mode)+"  329aa77e7");

                    }
                }
            };

    /*
     * GetVideoUrlTask
     */
    private class GetVideoUrlTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            int respondCode = 0;
            String strUrl = "";
            String result = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 10 s; a timeout or other exception lands in
                // the catch below with respondCode still 0 when no response arrived.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                // src and uid were stored by the live StartPlay before execute() was called, so
                // the user agent carries this session's values.
                connection.setRequestProperty("User-agent", GetUserAgent(src, String.valueOf(uid)));
                connection.connect();
                respondCode = connection.getResponseCode();
                if (respondCode == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer strbuffer = new StringBuffer();
                    String line;
                    // readLine strips line terminators, so a newline is appended back to each
                    // line; the JSON parser ignores that trailing whitespace.
                    while ((line = reader.readLine()) != null) {
                        strbuffer.append(line + "\n");
                    }
                    result = strbuffer.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            CCLog.d(TAG, "==============response code========" + respondCode + " " + result);
            // check respond code
            if (respondCode != HttpURLConnection.HTTP_OK) {
                notifyOnError(MEDIA_NO_LIVE, 0);
                return strUrl;
            }

            try {
                // Every key read with get* below is required: a missing key throws JSONException,
                // caught at the end, so strUrl stays empty and nothing plays, while fields
                // assigned before the missing key keep their new values.
                JSONObject json = new JSONObject(result);
                // An empty object such as {} is treated as no live stream.
                if (json.length() > 0) {
                    JSONArray vbrNameList = json.getJSONArray("vbrname_list");
                    mVbrList = new ArrayList<>();
                    for (int i = 0; i < vbrNameList.length(); i++) {
                        // Each lookup fills a new list, so names from earlier lookups are not
                        // kept.
                        mVbrList.add(vbrNameList.getString(i));
                    }
                    videoUrl = json.getString("videourl");
                    cdn = json.getString("cdn_sel");
                    anchorCCid = json.getInt("anchorccid");
                    templateType = json.getInt("transformer_id");
                    gametype = json.getInt("gametype");
                    vbrSelect = json.getString("vbrname_sel");
                    roomId = json.getInt("roomId");
                    subId = json.getInt("subId");
                    if (json.has("cdnfree")){
                        is_free_cdn_  = json.getInt("cdnfree");
                    }
                    // The strategy is parsed only when setPlayerSetting enabled one; "default"
                    // wins over "cell" when both are enabled, and fwdextime is always sent as 0.
                    if (no_playersetting_ == false)  {
                    JSONObject setting = json.getJSONObject("mplayersetting");
                    // getJSONObject throws rather than returning null for a missing key, so a
                    // response without "mplayersetting" or the chosen strategy aborts the parse
                    // before playerConfig is filled.
                    if (default_player_setting_ && setting != null){
                        JSONObject setting_strategy = setting.getJSONObject("default");

                        String CAN_FWD = "canfwd";
                        String FWD_NEW = "fwdnew";
                        String BUFFER_TIME = "buffertime";
                        String MIN_JITTER = "minjitter";
                        String MAX_JITTER = "maxjitter";

                        can_fwd_ = setting_strategy.getBoolean(CAN_FWD);
                        fwdnew_ = setting_strategy.getBoolean(FWD_NEW);
                        buffer_time = setting_strategy.getInt(BUFFER_TIME);
                        minjitter_ =setting_strategy.getInt(MIN_JITTER);
                        maxjitter_ =setting_strategy.getInt(MAX_JITTER);
                        // The control parameters reach native here, before onPostExecute sets the
                        // data source.
                        setPlayControlParameters(can_fwd_,fwdnew_,buffer_time,0,minjitter_,maxjitter_);
                    }else if (cell_playersetting_ && setting != null) {
                        JSONObject setting_strategy = setting.getJSONObject("cell");
                        String CAN_FWD = "canfwd";
                        String FWD_NEW = "fwdnew";
                        String BUFFER_TIME = "buffertime";
                        String MIN_JITTER = "minjitter";
                        String MAX_JITTER = "maxjitter";

                        can_fwd_ = setting_strategy.getBoolean(CAN_FWD);
                        fwdnew_ = setting_strategy.getBoolean(FWD_NEW);
                        buffer_time = setting_strategy.getInt(BUFFER_TIME);
                        minjitter_ =setting_strategy.getInt(MIN_JITTER);
                        maxjitter_ =setting_strategy.getInt(MAX_JITTER);
                        setPlayControlParameters(can_fwd_,fwdnew_,buffer_time,0,minjitter_,maxjitter_);
                    }}
                    // update playerConfig.
                    playerConfig.anchorCCid = anchorCCid;
                    playerConfig.cdn = cdn;
                    playerConfig.src = src;
                    playerConfig.roomId = roomId;
                    playerConfig.subId = subId;
                    playerConfig.templateType = templateType;
                    playerConfig.urs = urs;
                    playerConfig.gametype = gametype;
                    playerConfig.sid = sid;
                    playerConfig.uid = uid;
                    playerConfig.strLogExtraInfo = strLogExtraInfo;
                    // PlayerConfig stores the version as text, so 10026 becomes "10026".
                    playerConfig.version = String.valueOf(SDK_VERSION);

                    // Drops the query string, so "h/s.flv?t=1" becomes "h/s.flv". If the URL has
                    // no '?', it is kept whole. staticVideoUrl is static and is what MEDIA_ERROR
                    // traces report.
                    int queryIdx = videoUrl.indexOf("?");
                    staticVideoUrl = queryIdx >= 0 ? videoUrl.substring(0, queryIdx) : videoUrl;
                    playerConfig.videoUrl = staticVideoUrl;
                    // The full URL, query string included, is what gets played; only
                    // staticVideoUrl and playerConfig.videoUrl are trimmed.
                    strUrl = videoUrl;
                } else {
                    notifyOnError(MEDIA_NO_LIVE, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return strUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success path only; every failure in doInBackground returns strUrl at its initial
            // value. Nothing is started if the player was stopped meanwhile.
            boolean closed;
            // isClose is read under objLock because stop() and stopPlay() set it from other
            // threads; a lookup that finishes after a stop does not start playback.
            synchronized (objLock) {
                closed = isClose;
            }
            if (result != "" && !closed) {
                // update playerConfig
                playerConfig.unisdkDeviceId = UniSDKDeviceIDUtils.GetUnisdkDeviceId();
                playerConfig.client_no = SNUtils.GetSN();
                setPlayerConfig(playerConfig);

                if (mOnGetVideoUrlListener != null)
                    mOnGetVideoUrlListener.setVbrList(mVbrList, vbrSelect);

                if(mNotifyIsFreeStreamListener != null){
                    mNotifyIsFreeStreamListener.notifyIsFreeStream(is_free_cdn_);
                }

                // Live playback turns the radical real-time flag off before the source is set.
                IjkMediaPlayer.this.setRadicalRealTimeFlag(false);

                // A failing setDataSource is only printed; prepareAsync is still called
                // afterwards.
                try {
                    setDataSource(result);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                prepareAsync();
            }

            // Cleared on every path that reaches onPostExecute, whether or not playback started.
            inLiveTask = false;
            CCLog.d(TAG, " inLiveTask = false");
        }
    }

    /**
     * Used by onSelectCodec when no OnMediaCodecSelectListener is set. It gathers every decoder
     * that lists the MIME type (case-insensitively), ranks each via
     * IjkMediaCodecInfo.setupCandidate, keeps the highest rank, rejects ranks under
     * RANK_LAST_CHANCE and finally checks the frame size; null tells native no codec was chosen.
     */
    public static class DefaultMediaCodecSelector implements IjkMediaPlayer.OnMediaCodecSelectListener {
        public static DefaultMediaCodecSelector sInstance = new DefaultMediaCodecSelector();

        @SuppressWarnings("deprecation")
        @Override
        public String onMediaCodecSelect(IjkMediaPlayer mp, String mimeType, int profile, int level, Object w_object) {
            // An empty or null MIME type yields no codec.
            if (TextUtils.isEmpty(mimeType))
                return null;

            CCLog.i(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType,
                    profile, level));
            List<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder())
                    continue;

                String[] types = codecInfo.getSupportedTypes();
                if (types != null) {
                    for(String type: types) {
                        if (TextUtils.isEmpty(type))
                            continue;

                        if (type.equalsIgnoreCase(mimeType)) {
                            IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, mimeType);
                            if (candidate != null) {
                                candidateCodecList.add(candidate);
                            }
                        }
                    }
                }
            }

            if (candidateCodecList.isEmpty()) {
                return null;
            }

            // Only a strictly higher rank replaces the current best, so ties go to the decoder
            // listed first by MediaCodecList: ranks 600, 800, 800 pick the second entry.
            IjkMediaCodecInfo bestCodec = candidateCodecList.get(0);
            for (int i = 0; i < candidateCodecList.size(); i++) {
                IjkMediaCodecInfo codec = candidateCodecList.get(i);
                if (codec.mRank > bestCodec.mRank) {
                    bestCodec = codec;
                }
            }

            if (bestCodec == null) {
                return null;
            }

            if (bestCodec.mCodecInfo == null) {
                return null;
            }

            if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
                CCLog.w(TAG,
                        String.format(Locale.US, "unaccetable codec: %s rank(%d)",
                                bestCodec.mCodecInfo.getName(),
                                bestCodec.mRank));
                return null;
            }

            // w_object is cast to MediaFormat, so native must pass one carrying KEY_WIDTH and
            // KEY_HEIGHT.
            MediaFormat mediaFormat = (MediaFormat) w_object;
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            IjkMediaPlayer player = mp;
            // The picture size is written to the player before the size check, so it is updated
            // even when this method returns null.
            player.picWidth = width;
            player.picHeight = height;


            MediaCodecInfo.CodecCapabilities capabilities = bestCodec.mCodecInfo.getCapabilitiesForType(mimeType);
            MediaCodecInfo.VideoCapabilities t_videoCapabilities = capabilities.getVideoCapabilities();
            t_videoCapabilities.getSupportedHeights();
            t_videoCapabilities.getSupportedWidths();

            // A decoder that cannot handle the stream's width and height is refused, and null is
            // returned instead of trying a lower-ranked candidate.
            boolean supported = t_videoCapabilities.isSizeSupported(width, height);
            if (!supported) {
                return null;
            }

            CCLog.i(TAG,
                    String.format(Locale.US, "selected codec: %s rank=%d",
                            bestCodec.mCodecInfo.getName(),
                            bestCodec.mRank));
            return bestCodec.mCodecInfo.getName();
        }
    }

    /**
     * Result has a leading space, in the form " device=<name> phoneVersion=<version> memory=<app
     * memory>".
     */
    public static String getSystemInfo (){

        String system_info = "";
        String phoneName = PlayerStatModule.getDeviceName();
        String phoneVersion = PlayerStatModule.getDeviceVersion();
        String ramInfo = String.valueOf(PlayerStatModule.getAppMemory());
        system_info = " device=" + phoneName + " phoneVersion=" + phoneVersion + " memory=" + ramInfo;

        return system_info;
    }

    /*
     *  get the best ranked h264 decoder
     */
    public static String getPreferH264Decoder() {
        // Applies the same ranking as DefaultMediaCodecSelector without a size check;
        // getStatSecInfo reports the result as "h264_codec".
        String preferMime = MediaFormat.MIMETYPE_VIDEO_AVC;
        if (TextUtils.isEmpty(preferMime))
            return null;

        List<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder())
                continue;

            String[] types = codecInfo.getSupportedTypes();
            if (types != null) {
                for (String type : types) {
                    if (TextUtils.isEmpty(type))
                        continue;

                    if (type.equalsIgnoreCase(preferMime)) {
                        IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, preferMime);
                        if (candidate != null) {
                            candidateCodecList.add(candidate);
                        }
                    }
                }
            }
        }

        if (candidateCodecList.isEmpty())
            return null;

        IjkMediaCodecInfo bestCodec = candidateCodecList.get(0);
        for (int i = 0; i < candidateCodecList.size(); i++) {
            IjkMediaCodecInfo codec = candidateCodecList.get(i);
            if (codec.mRank > bestCodec.mRank) {
                bestCodec = codec;
            }
        }

        if (bestCodec == null)
            return null;

        if (bestCodec.mCodecInfo == null)
            return null;

        if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
            CCLog.w(TAG,
                    String.format(Locale.US, "unaccetable codec: %s rank(%d)",
                            bestCodec.mCodecInfo.getName(),
                            bestCodec.mRank));
            return null;
        }
        return bestCodec.mCodecInfo.getName();
    }

    /*
     *  get the best ranked h265 decoder
     */
    public static String getPreferH265Decoder() {
        // Same ranking as getPreferH264Decoder for HEVC; reported as "h265_codec".
        String preferMime = MediaFormat.MIMETYPE_VIDEO_HEVC;
        if (TextUtils.isEmpty(preferMime))
            return null;

        List<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder())
                continue;

            String[] types = codecInfo.getSupportedTypes();
            if (types != null) {
                for (String type : types) {
                    if (TextUtils.isEmpty(type))
                        continue;

                    if (type.equalsIgnoreCase(preferMime)) {
                        IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, preferMime);
                        if (candidate != null) {
                            candidateCodecList.add(candidate);
                        }
                    }
                }
            }
        }

        if (candidateCodecList.isEmpty())
            return null;

        IjkMediaCodecInfo bestCodec = candidateCodecList.get(0);
        for (int i = 0; i < candidateCodecList.size(); i++) {
            IjkMediaCodecInfo codec = candidateCodecList.get(i);
            if (codec.mRank > bestCodec.mRank) {
                bestCodec = codec;
            }
        }

        if (bestCodec == null)
            return null;

        if (bestCodec.mCodecInfo == null)
            return null;

        if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
            CCLog.w(TAG,
                    String.format(Locale.US, "unaccetable codec: %s rank(%d)",
                            bestCodec.mCodecInfo.getName(),
                            bestCodec.mRank));
            return null;
        }
        return bestCodec.mCodecInfo.getName();
    }

    /**
     * True only when the package manager finds the package; NameNotFoundException yields false.
     */
    private boolean checkPackageInfo(String packageName,Activity mActivity) {
        boolean result = false;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when the activity started, -1 when the package checked by checkPackageInfo is
     * absent, and -2 when startActivity throws.
     */
    public int OpenCCApp(Activity mActivity,String cc_url) {
        int open_result = 0;

        if (!checkPackageInfo("com.netease.cc",mActivity)) {
            open_result = -1;
            return open_result;
        }

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(cc_url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            open_result = -2;
        }

        return open_result;
    }

    /**
     * Same return codes as OpenCCApp; roomid and subcid are appended as path segments each
     * followed by '/', so 123 and 45 end the URI with "/123/45/".
     */
    public int OpenCCAppWithRoomId(Activity mActivity,int roomid,int subcid) {
        int open_result = 0;

        if (!checkPackageInfo("com.netease.cc",mActivity)) {
            CCLog.d(TAG, "=========no cc install===============");
            open_result = -1;
            return open_result;
        }

        try {
            Intent intent = new Intent();
            String url_prefix = "cc://join-room/";
            intent.setData(Uri.parse(url_prefix + String.valueOf(roomid) + "/" + String.valueOf(subcid) + "/"));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            open_result = -2;
        }

        return open_result;
    }

    public int StartPlay(String url) {
        return StartPlay(url,0,0);
    }

    /**
     * Slice values are appended when either is positive, with '&' and no '?' added: "s?x=1" with
     * offset 100 and length 0 becomes "s?x=1&ccsliceoffset=100&ccslicelength=0". Return codes -1
     * to -4 follow the exception type; on success, setup ends with prepareAsync.
     */
    public int StartPlay(String url,long ccOffset, long ccLength){
        int startResult = 0;
        if (ccOffset > 0 || ccLength > 0) {
            url = String.format(Locale.US, "%s&ccsliceoffset=%d&ccslicelength=%d", url, ccOffset, ccLength);
        }
        try {
            synchronized(objLock) {
                // isClose is cleared first so texture and raw-frame callbacks resume for the new
                // session.
                isClose = false;
            }
            setDataSource(url);
            // VOD options are applied after the source is set and before prepareAsync.
            initVodSetting();
        } catch (IllegalArgumentException e) {
            startResult = -1;
            e.printStackTrace();
            return startResult;
        } catch (SecurityException e) {
            startResult = -2;
            e.printStackTrace();
            return startResult;
        } catch (IllegalStateException e) {
            startResult = -3;
            e.printStackTrace();
            return startResult;
        } catch (IOException e) {
            startResult = -4;
            e.printStackTrace();
            return startResult;
        }
        // Native logging, added config and the stat monitor are all configured before
        // prepareAsync.
        enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return startResult;
    }

    /**
     * True from the live StartPlay call until its lookup's onPostExecute runs.
     */
    public boolean getInLiveTask() {
        return inLiveTask;
    }

    /**
     * Adds Java-side fields to the native stat JSON, logs a readable multi-line dump and returns
     * the enriched JSON. The text "null" comes back when the input is not valid JSON or when a key
     * needed for the dump is missing.
     */
    public String getStatSecInfo(String jsonStatInfo) {
        String statSecInfo = "null";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStatInfo);
            jsonObject.put("decoder", getMediaInfo().mVideoDecoder);
            jsonObject.put("videoUrl", videoUrl);
            jsonObject.put("draw2surface", draw2surface);
            jsonObject.put("system_info", getSystemInfo());
            jsonObject.put("h264_codec", getPreferH264Decoder());
            jsonObject.put("h265_codec", getPreferH265Decoder());
            jsonObject.put("src", src);
            jsonObject.put("urs", urs);
            jsonObject.put("sid", sid);
            jsonObject.put("cdn", cdn);
            jsonObject.put("room_id", roomId);
            jsonObject.put("sub_id", subId);
            jsonObject.put("game_type", gametype);
            jsonObject.put("anchor_ccid", anchorCCid);
            jsonObject.put("template_type", templateType);
            jsonObject.put("branch", "");
            jsonObject.put("commit", "329aa77e7");
            jsonObject.put("version", SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
            return statSecInfo;
        }
        CCLog.d(TAG, "[statMonitor] " + jsonObject.toString());
        try {
            // Each get() throws for a missing key, so the native stat JSON must carry every key
            // listed here; otherwise the dump is skipped and "null" is returned.
            statSecInfo = "\nvbr:" + jsonObject.get("vbr") +
                    "\nfps:" + jsonObject.get("fps") +
                    "\nwidth:" + jsonObject.get("width") +
                    "\nheight:" + jsonObject.get("height") +
                    "\nrecv_vfps:" + jsonObject.get("recv_vfps") +
                    "\nrecv_afps:" + jsonObject.get("recv_afps") +
                    "\ndeco_vfps:" + jsonObject.get("deco_vfps") +
                    "\ndeco_afps:" + jsonObject.get("deco_afps") +
                    "\ndisp_vfps:" + jsonObject.get("disp_vfps") +
                    "\ndisp_afps:" + jsonObject.get("disp_afps") +
                    "\ndraw_fps:" + jsonObject.get("draw_fps") +
                    "\ndraw_screen_fps:" + jsonObject.get("draw_screen_fps") +
                    "\naudioq_size:" + jsonObject.get("audioq_size") +
                    "\naudioq_ms:" +  jsonObject.get("audioq_ms") +
                    "\nvideoq_size:" + jsonObject.get("videoq_size") +
                    "\nvideoq_ms:" +  jsonObject.get("videoq_ms") +
                    "\npict_size:" + jsonObject.get("pict_size") +
                    "\nsamp_size:" + jsonObject.get("samp_size") +
                    "\nbps:" + jsonObject.get("bps") +
                    "\nbuf_tgt:" + jsonObject.get("buf_tgt") +
                    "\nbuf_min:" + jsonObject.get("buf_min") +
                    "\nbuf_max:" + jsonObject.get("buf_max") +
                    "\ngbuffer_count:" + jsonObject.get("gbuffer_count") +
                    "\ngbuffer_time:" + jsonObject.get("gbuffer_time") +
                    "\ngforward_count:" + jsonObject.get("gforward_count") +
                    "\nip:" + jsonObject.get("ip") +
                    "\nserver:" + jsonObject.get("server") +
                    "\nplay_speed:" + jsonObject.get("play_speed") +
                    "\ndecoder:" + getMediaInfo().mVideoDecoder +
                    "\nvideoUrl:" + videoUrl +
                    "\ndraw2surface:" + draw2surface +
                    "\nsystem_info:" + getSystemInfo() +
                    "\nh264_codec:" + getPreferH264Decoder() +
                    "\nh265_codec:" + getPreferH265Decoder() +
                    "\nsrc:" + src +
                    "\nurs:" + urs +
                    "\nsid:" + sid +
                    "\ncdn:" + cdn +
                    "\nroom_id:" + roomId +
                    "\nsub_id:" + subId +
                    "\ngame_type:" + gametype +
                    "\nanchor_ccid:" + anchorCCid +
                    "\ntemplate_type:" + templateType +
                    "\nversion:" + SDK_VERSION +
                    "\n";
            CCLog.d(TAG, "dev: [statinfo] " + statSecInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return statSecInfo;
        }

        // The returned value is the enriched JSON, not the multi-line dump that was logged.
        statSecInfo = jsonObject.toString();
        return statSecInfo;
    }

    /**
     * Starts live playback asynchronously: returns -1 when src is empty, before inLiveTask is set,
     * and otherwise 0 at once. The stream begins only when GetVideoUrlTask finishes; this path
     * applies no VOD options and does not call parseAddedConfig.
     */
    public int StartPlay(String url,
                         String src,
                         String urs,
                         long uid ,
                         String sid,
                         String vbrname,
                         String extra_info,
                         boolean is_free_cdn) {
        int startResult = 0;
        synchronized(objLock){
            isClose = false;
        }
        // All spaces are stripped from extra_info before its length is checked.
        extra_info = extra_info.replace(" ","");

        if (src.isEmpty()) {
            CCLog.e(TAG, "==================call SetSdkSource Before Play==============");
            startResult = -1;
            return startResult;
        }
        inLiveTask = true;
        CCLog.d(TAG, " inLiveTask = true");
        // When the URL's host matches this fixed host, stat reports switch to a different query
        // URL and native is told through setDomain().
        if (getDomain(url).equals("vapi.example")) {
            setReportUrl("http://vquery.vapi.example/query?content=");
            setDomain();
        }


        this.src = src;
        this.urs = urs;
        this.sid = sid;
        this.uid = uid;

        // extra_info of 2048 characters or more is ignored and the previous value is kept.
        if (extra_info.length() < 2048) {
            this.strLogExtraInfo = extra_info;
        }
        // src fills both coplatform and src. For src "a", sid "s", null urs, no free CDN and
        // vbrname "hd", the suffix is "?coplatform=a&src=a&sid=s&vbrmode=1&vbrname=hd".
        String params = "?coplatform=" + src + "&src=" + this.src + "&sid=" + sid + "&vbrmode=1" ;
        if (urs != null) {
            params += "&urs=" + urs;
        }
        if (is_free_cdn){
            params += "&isfree=1";
        }
        String urlStr = url + params;
        if(vbrname != ""){
            urlStr = urlStr + "&vbrname=" + vbrname;
        }
        CCLog.d(TAG, "=============mobile url is============" + urlStr);
        enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
        parsePlaySetting();

        // The task's onPostExecute runs on the UI thread, so the player must be started from a
        // thread where AsyncTask can post its result.
        new GetVideoUrlTask().execute(urlStr);

        return startResult;
    }



    /**
     * Plays a local file through EncodeFileProvider with callback; returns -1 to -3 by exception
     * type and, unlike the asset paths, does not apply the added config.
     */
    public int StartPlay(String filePath,
                         EncodeFileProvider.EncodeFileCallback callback){
        int startResult = 0;
        try {
            synchronized(objLock){
                isClose = false;
            }
            File file = new File(filePath);
            setDataSource(new EncodeFileProvider(file, callback));
            initVodSetting();
        } catch (IllegalArgumentException e) {
            startResult = -1;
            e.printStackTrace();
            return startResult;
        } catch (SecurityException e) {
            startResult = -2;
            e.printStackTrace();
            return startResult;
        } catch (IllegalStateException e) {
            startResult = -3;
            e.printStackTrace();
            return startResult;
        }

        enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
        parsePlaySetting();
        prepareAsync();

        return startResult;
    }

    /**
     * Plays an asset through its file descriptor; -4 means openFd failed, and -1 to -3 follow the
     * other exception types.
     */
    public int StartPlayFromAssets(AssetManager assetManager,
                                   String path){
        int startResult = 0;
        try {
            synchronized(objLock){
                isClose = false;
            }
            AssetFileDescriptor afd = assetManager.openFd(path);
            setDataSource(new RawDataSourceProvider(afd));
            initVodSetting();
        } catch (IllegalArgumentException e) {
            startResult = -1;
            e.printStackTrace();
            return startResult;
        } catch (SecurityException e) {
            startResult = -2;
            e.printStackTrace();
            return startResult;
        } catch (IllegalStateException e) {
            startResult = -3;
            e.printStackTrace();
            return startResult;
        } catch (IOException e) {
            startResult = -4;
            e.printStackTrace();
            return startResult;
        }
        enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return startResult;
    }

    /**
     * Like StartPlayFromAssets but through LargeRawDataSourceProvider, which is also given the
     * AssetManager and path.
     */
    public int StartPlayFromAssets2(AssetManager assetManager,
                                   String path){
        int startResult = 0;
        try {
            synchronized(objLock){
                isClose = false;
            }
            AssetFileDescriptor afd = assetManager.openFd(path);
            LargeRawDataSourceProvider largeRawDataSourceProvider = new LargeRawDataSourceProvider(afd);
            largeRawDataSourceProvider.setAssetManger(assetManager, path);
            setDataSource(largeRawDataSourceProvider);
            initVodSetting();
        } catch (IllegalArgumentException e) {
            startResult = -1;
            e.printStackTrace();
            return startResult;
        } catch (SecurityException e) {
            startResult = -2;
            e.printStackTrace();
            return startResult;
        } catch (IllegalStateException e) {
            startResult = -3;
            e.printStackTrace();
            return startResult;
        } catch (IOException e) {
            startResult = -4;
            e.printStackTrace();
            return startResult;
        }
        enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return startResult;
    }


    public String getCurrentPlayVbr() {
        return vbrSelect;
    }

    /**
     * Category 4 is the option group this class uses for player options; the stat monitor follows
     * ConfigHelper's setting.
     */
    private void parsePlaySetting() {
        boolean playStat = ConfigHelper.getPlayerStatEnable();
        setOption(4, "enable_stat_monitor", playStat ? 1 : 0);
    }

    /**
     * Non-real-time mode with reconnect enabled; probesize is 200000 bytes and analyzeduration
     * 12000000 microseconds, that is 12 s of input inspected before playback.
     */
    private void initVodSetting() {
        setRealTimeFlag(false);
        setAvFormatOption("reconnect", "1");

        setAvFormatOption("timeout", "20*1000*1000"); // 20s
        setAvFormatOption("probesize", "200000");
        setAvFormatOption("analyzeduration", "12000000");
    }

    /**
     * Enabling with no surface and no ImageReader first creates an OES texture and SurfaceTexture
     * and hands its Surface to native. initSurface issues GLES20 calls, so this belongs on a
     * thread with a current GL context; any Throwable there disables MediaCodec instead.
     */
    public void setMediaCodecEnabled(boolean enabled) {
        if (enabled && surface == null && imageReader == null) {
            try{
                initSurface();
            }catch (Throwable e) {
                enabled = false;
                _setMediaCodecEnabled(enabled);
                return;
            }
            setSurface(surface);
        }
        _setMediaCodecEnabled(enabled);
    }

    public void setOpenSLESEnabled(boolean enabled) {
        _setOpenSLESEnabled(enabled);
    }

    /**
     * Invalid JSON leaves the previous addedConfig unchanged; the config is read only by
     * parseAddedConfig.
     */
    public void configPlayerSetting(final String config) {
        try {
            addedConfig = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs useSubtitle, audioLanguage, subtitleLanguage, saveToLocal and downloadDurationMs. A
     * missing key stops here, with the options before it already applied. A JSON null saveToLocal
     * reads back as the text "null" and is skipped.
     */
    public void parseAddedConfig() {
        try {
            if (addedConfig != null) {
                int useSubTitle = addedConfig.getInt("useSubtitle");
                String audioLanguage = addedConfig.getString("audioLanguage");
                String subtitleLanguage = addedConfig.getString("subtitleLanguage");
                setOption(4, "enable-subtitle", useSubTitle);
                setLanguage(audioLanguage, subtitleLanguage);
                String saveToLocal = addedConfig.getString("saveToLocal");
                if (saveToLocal != null
                        && !saveToLocal.equals("null")) {
                    setSaveToLocal(saveToLocal);
                }
                setOption(4, "download_duration_ms", addedConfig.getInt("downloadDurationMs"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(String audioLanguage, String subtitleLanguage) {
        _setLanguage(audioLanguage, subtitleLanguage);
    }

    public void setSaveToLocal(String path) {
        _setSaveToLocal(path);
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        _setPlayerConfig(playerConfig);
    }

    /**
     * Only positive millisecond positions are sent; 0 or a negative value is logged and ignored.
     */
    public void setStartSeekPos(int nStartSeekPosMS) {
        if (nStartSeekPosMS > 0) {
            _setStartSeekPos(nStartSeekPosMS);
        }else {
            CCLog.e(TAG, "Error:start seek pos  " + nStartSeekPosMS + " <= 0");
        }
    }

    public void setAvFormatOption(String name, String value) {
        _setAvFormatOption(name, value);
    }

    public void setAvCodecOption(String name, String value) {
        _setAvCodecOption(name, value);
    }

    public void setAvOption(AvFormatOption option) {
        setAvFormatOption(option.getName(), option.getValue());
    }

    public void setCrop(boolean isLive, int scopWidth, int scopHeight) {
        setCropMode(isLive, scopWidth, scopHeight);
    }

    private native void setCropMode(boolean isLive, int scopWidth, int scopHeight);

    public void setSwScaleOption(String name, String value) {
        _setSwScaleOption(name, value);
    }

    public void setOverlayFormat(int chromaFourCC) {
        _setOverlayFormat(chromaFourCC);
    }

    /**
     * The state field changes before the native call, so it is updated even if _displaySubtitle
     * throws.
     */
    public void displaySubtitle(boolean bShow) throws IllegalStateException {
        mSubtitleState = bShow
                ? -2
                : -3;

        _displaySubtitle(bShow);
    }

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    /**
     * 获取url的域名部分
     *
     * @return domain part of url, an empty string will be returned if url is not valid
     */
    public static String getDomain(String url) {
        String domain = "";
        try {
            URL obj = new URL(url);
            domain = obj.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * Keeps the last two dot-separated parts only when there are at least three: "a.b.c" gives
     * "b.c", "b.c" gives "", and a null argument throws inside the try and also gives "".
     */
    public String getDomainEndName(String url){
        try {
            String[] hosts = url.split("\\.");
            if (hosts.length>2){
                String  host_left = hosts[hosts.length - 2] + "." + hosts[hosts.length - 1];
                return host_left;
            }
        }catch (Exception e){
            // fall through to the empty result
        }

        return "";
    }

    /**
     * Entry point for native events. A MEDIA_INFO whose arg1 is 2 calls start() right away on the
     * calling native thread; every event is then re-posted to mEventHandler, or dropped when it is
     * null.
     */
    private static void postEventFromNative(Object objPlayer, int what,
                                            int arg1, int arg2, Object obj) {
        if (objPlayer == null)
            return;

        IjkMediaPlayer player = (IjkMediaPlayer) (((WeakReference) objPlayer)
                .get());

        if (player == null)
            return;

        if (what == MEDIA_INFO && arg1 == 2) {
            player.start();
        }

        if (player.mEventHandler != null) {
            Message msg = player.mEventHandler.obtainMessage(what, arg1, arg2,
                    obj);
            player.mEventHandler.sendMessage(msg);
        }
    }

    @SuppressWarnings("rawtypes")
    private static class EventHandler extends Handler {
        private WeakReference<IjkMediaPlayer> mWeakPlayer;

        public EventHandler(IjkMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<IjkMediaPlayer>(mp);
        }

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            IjkMediaPlayer player = mWeakPlayer.get();
            // Messages that arrive after the player was collected or its native handle cleared are
            // logged and dropped.
            if (player == null || player.mNativeMediaPlayer == 0) {
                CCLog.w(TAG,
                        "IjkMediaPlayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
                // Prepared moves the state to 3 before listeners hear of it, so getCurrentState
                // already reads 3 inside onPrepared.
                case MEDIA_PREPARED:
                    // 设置播放器状态(异步准备完毕状态)
                    if (player != null) {
                        player.setCurrentState(3);
                    }
                    player.notifyOnPrepared();
                    return;

                default:
                    notifyEventFromHandler(player, msg);
                    return;



            }
        }

        /**
         * Handles every message other than MEDIA_PREPARED; unknown codes are only logged.
         */
        private void notifyEventFromHandler(IjkMediaPlayer player, Message msg) {
            switch (msg.what) {
                case MEDIA_PLAYBACK_COMPLETE:
                    // 设置播放器状态(播放结束状态)
                    if (player != null) {
                        // Completion sets state 5 and drops the wake lock after notifying.
                        player.setCurrentState(5);
                    }
                    player.notifyOnCompletion();
                    player.stayAwake(false);
                    return;

                case MEDIA_BUFFERING_UPDATE:
                    long bufferPercent = msg.arg1;
                    player.notifyOnBufferingUpdate((int) bufferPercent);
                    return;

                case MEDIA_SEEK_COMPLETE:
                    player.notifyOnSeekComplete();
                    return;

                case MEDIA_SET_VIDEO_SIZE:
                    // The size comes from arg1 and arg2; the SAR values passed along are whatever
                    // the fields currently hold.
                    player.mVideoWidth = msg.arg1;
                    player.mVideoHeight = msg.arg2;
                    player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight, player.mVideoSarNum, player.mVideoSarDen);
                    return;

                // Errors set state -1, send a trace line to the report URL and fall back to a
                // completion notice when no error listener reports handling it.
                case MEDIA_ERROR:
                    CCLog.e(TAG,
                            "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // 播放错误
                    if (player != null) {
                        player.setCurrentState(-1);
                    }

                    StatInfo statInfo = new StatInfo();
                    player.getStatInfo(statInfo);

                    long int_uid = player.uid;
                    String sn = "[TRACE] (PLAYER_LOADERROR) sid=%s addr=%s conwait=%d code=%d ver=%d src=%s server=%s version=%s cdn=%s vbr=%d stream=%s uid=%s template_type=%d room_id=%d sub_id=%d";
                    // conwait and vbr are sent as 0 and SDK_VERSION fills both ver and version;
                    // stream is the query-stripped URL of the last successful live lookup.
                    sendHttpStat(String.format(sn, player.sid, IjkMediaPlayer.staticVideoUrl, 0, msg.arg1,
                            SDK_VERSION, player.src, statInfo.mServerIp, SDK_VERSION, player.cdn, 0, statInfo.mStreamId, String.valueOf(int_uid), player.templateType, player.roomId, player.subId));

                    if (!player.notifyOnError(msg.arg1, msg.arg2))
                        player.notifyOnCompletion();
                    player.stayAwake(false);
                    return;

                case MEDIA_INFO:
                    // Info code 700 is not logged but is still forwarded.
                    if (msg.arg1 != 700)
                        CCLog.i(TAG,
                                "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    player.notifyOnInfo(msg.arg1, msg.arg2);
                    return;

                case MEDIA_NOP:
                    return;

                // SAR messages are ignored, so getVideoSarNum and getVideoSarDen are not updated
                // by them.
                case MEDIA_SET_VIDEO_SAR:
                    return;

                case MEDIA_TIMED_TEXT:
                    // A null text object is forwarded as null rather than skipped.
                    if (msg.obj == null) {
                        player.notifyOnTimedText(null);
                    } else {
                        CCLog.i(TAG,
                                "SubtitleInfo (" + msg.obj + ")");
                        player.notifyOnTimedText((String) msg.obj);
                    }
                    return;

                case MEDIA_ROTATE_CHANGE:
                    player.mRotate = msg.arg1;
                    return;

                case MEDIA_CAPTURE_COMPLETE: {
                    // msg.obj must be an int array; arg1 and arg2 are passed through unchanged.
                    player.notifyOnCaptureComplete(msg.arg1, msg.arg2,
                            (int[]) msg.obj);
                    return;
                }

                case MEDIA_FIRST_BUFFERING_COMPLETE:
                    // Native is told first, then listeners receive a 100 percent buffering update.
                    player.onCCPlayerFirstBufferingComplete();
                    player.notifyOnBufferingUpdate(100);
                    return;

                    case MEDIA_STAT_INFO:
                        // Only the logging side of getStatSecInfo matters here; its returned JSON
                        // is discarded.
                        player.getStatSecInfo((String) msg.obj);
                        return;

                default:
                    CCLog.e(TAG, "Unknown message type "
                            + msg.what);
            }
        }
    }

    /**
     * Sets the {@link IMediaDataSource} to be used as the data source for this player.
     */
    public void setDataSource(IMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(mediaDataSource);
    }

    /**
     * mDataSource is static, so the last path set by any instance is what getDataSource returns
     * and what sendFFplayerState uses as its storage key.
     */
    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        mDataSource = path;
        _setDataSource(mDataSource, null, null);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    public void setDataSourceAsFFConcatContent(final String concatContent) {
        mFFConcatContent = concatContent;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        // A null holder detaches the video surface from native.
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        // The wake lock is taken and state set to 3 before native start.
        stayAwake(true);

        // 设置播放器状态(播放状态)
        mCurrentState = 3;
        _start();
    }

    @Override
    public void stop() throws IllegalStateException {
        // isClose is set under objLock so texture and raw-frame callbacks and a pending live
        // lookup stop acting for this session.
        synchronized(objLock){
            isClose = true;
            stayAwake(false);

            // 设置播放器状态(播放器停止状态)
            mCurrentState = 4;

            _stop();
        }
    }

    /**
     * Calls native stop only when the state is 3 or 4, so after completion (5), an error (-1) or
     * in idle (0) it skips _stop; in every case it ends with state 0, the wake lock released and
     * isClose set.
     */
    public void stopPlay() {
        synchronized(objLock){
            if (mCurrentState == 3 || mCurrentState == 4) {
                _stop();
                mCurrentState = 0;

            }
            stayAwake(false);
            mCurrentState = 0;
            isClose = true;
        }
    }
    @Override
    public void pause() throws IllegalStateException {
        // Pause uses state 4, the same value stop() sets.
        stayAwake(false);

        // 设置播放器状态(播放器暂停状态)
        mCurrentState = 4;

        _pause();
    }

    public void setTextureFromGame(boolean textureFromGame) {
        this.textureFromGame = textureFromGame;
    }

    /**
     * initSurface reuses a non-zero mTextureId instead of creating one, and marking it
     * caller-owned keeps release() from deleting it.
     */
    public void setHardDecodeTexture(int textureId){
        this.mTextureId = textureId;
        this.textureFromGame = true;
    }

    public void setFrameDrop(int frameDrop) {
        _setFrameDrop(frameDrop);
    }
    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void pauseVideoDisplay()  throws IllegalStateException{
        _pausedisplay();
    }

    @Override
    public void resumeVideoDisplay()  throws IllegalStateException{
        _resumedisplay();
    }

    public void captureFrame() {
        _captureFrame();
    }

    /**
     * Updates the wake lock only when its held state differs from the request, then refreshes the
     * keep-screen-on flag.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // The old lock is released and replaced; if it was held, the new one is acquired so the
        // hold carries over.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode
                | PowerManager.ON_AFTER_RELEASE, IjkMediaPlayer.class.getName());
        // Not reference-counted, so one release undoes any number of acquire calls.
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a real change is applied; without a SurfaceHolder the flag is stored but has no
        // visible effect.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                CCLog.w(TAG,
                        "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    @SuppressWarnings("deprecation")
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * Codec strings are split on commas: "h264,hw" gives decoder "h264" and implementation "hw",
     * while "h264" alone leaves the implementation empty. Metadata parse failures are printed and
     * leave mMeta unset.
     */
    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = new MediaInfo();

        mediaInfo.mMediaPlayerName = "ijkplayer";

        {
            String videoCodecInfo = _getVideoCodecInfo();
            if (!TextUtils.isEmpty(videoCodecInfo)) {
                String[] infos = videoCodecInfo.split(",");
                if (infos.length >= 2) {
                    mediaInfo.mVideoDecoder = infos[0];
                    mediaInfo.mVideoDecoderImpl = infos[1];
                } else if (infos.length >= 1) {
                    mediaInfo.mVideoDecoder = infos[0];
                    mediaInfo.mVideoDecoderImpl = "";
                }
            }
        }

        {
            String audioCodecInfo = _getAudioCodecInfo();
            if (!TextUtils.isEmpty(audioCodecInfo)) {
                String[] infos = audioCodecInfo.split(",");
                if (infos.length >= 2) {
                    mediaInfo.mAudioDecoder = infos[0];
                    mediaInfo.mAudioDecoderImpl = infos[1];
                } else if (infos.length >= 1) {
                    mediaInfo.mAudioDecoder = infos[0];
                    mediaInfo.mAudioDecoderImpl = "";
                }
            }
        }

        try {
            mediaInfo.mMeta = IjkMediaMeta.parse(_getMediaMeta());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mediaInfo;
    }

    /**
     * Builds the user agent from SDK_VERSION, the device serial, src and the user id.
     */
    private static String GetUserAgent( String src, String uid) {
        return String.format(Locale.US, "Platform/Android VERSION/%s APP/cclive SN/%s SRC/%s USER_UID/%s", String.valueOf(SDK_VERSION), SNUtils.GetSN(), src, uid);
    }

    public Bundle getMediaMeta() {
        return _getMediaMeta();
    }

    /**
     * Turning local logging off only disables native logging; the log directory and name in
     * ConfigHelper are left as they were.
     */
    public void setLogConfig(boolean isToLocal, String strLogDir, String strLogName) {
        if (isToLocal) {
            ConfigHelper.setLogConfig(isToLocal, strLogDir, strLogName);
            enableNativeLog(1);
        } else {
            enableNativeLog(0);
        }
    }

    public void setLoopLocalFileNumber(int loopNumber){
        setLoopNumber(loopNumber);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    /**
     * Frees native resources when the garbage collector finalizes the player.
     */
    @Override
    protected void finalize() {
        native_finalize();
    }

    /**
     * The rate is written to native as a float property.
     */
    public void setSpeed(float speed) {
        _setPropertyFloat(FFP_PROP_FLOAT_PLAYBACK_RATE, speed);
    }

    public void getSpeed(float speed){
        _getPropertyFloat(FFP_PROP_FLOAT_PLAYBACK_RATE, speed);
    }

    public native void enableNativeLog(int enable);

    @Override
    public native void setVolume(float leftVolume, float rightVolume);

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public native boolean isPlaying();

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    @Override
    public native long getCurrentPosition();

    @Override
    public native long getDuration();

    @Override
    public native long getPlayableDuration();

    @Override
    public native void seekTo(long msec) throws IllegalStateException;

    /**
     * Order: wake lock off, pending events dropped, listeners cleared and state 0; then the
     * texture is deleted unless the caller supplied it, and in hardware mode the Surface is
     * released; native release comes last. The GLES20 deletion needs a current GL context on the
     * calling thread.
     */
    @Override
    public void release() {
        stayAwake(false);
        mEventHandler.removeCallbacksAndMessages(null);
        updateSurfaceScreenOn();
        resetListeners();
        mCurrentState = 0;
        if (mode == DECODER_TYPE.SOFTWARE_DECODER) {
            // In software mode the texture id comes from getTextureName, which is mTextureId when
            // draw2surface is set and the native texture otherwise.
            int textureName = getTextureName();
            if (textureName > 0 && !textureFromGame) {
                GLES20.glDeleteTextures(1, new int[]{textureName}, 0);
            }
        } else {
            if (mTextureId > 0 && !textureFromGame) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            }
            releaseSurface();
        }
        _release();
    }

    @Override
    public void reset() {
        stayAwake(false);
        mCurrentState = 0;
        // Native reset runs before pending messages are removed, so events queued up to and during
        // the reset are discarded.
        _reset(mPanorama);
        mEventHandler.removeCallbacksAndMessages(null);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public native void getStatInfo(StatInfo stat_info) throws IllegalStateException;

    @Override
    public void resetListeners() {
        // Besides the inherited listeners, only the codec-select listener is cleared; the
        // control-message and decoder-selected listeners stay set.
        super.resetListeners();
        mOnMediaCodecSelectListener = null;
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        mOnMediaCodecSelectListener = listener;
    }

    public void setOnControlMessageListener(OnControlMessageListener listener) {
        mOnControlMessageListener = listener;
    }

    public void setOnVideoDecoderSelectedListener(OnVideoDecoderSelectedListener listener) {
        myOnVideoDecoderSelectedListener = listener;
    }

    public void setRawDecoderListener(IMediaPlayer.OnRawDecodeListener listener) {
        synchronized (objLock) {
            mOnRawDecoderListener = listener;
        }
    }

    /**
     * Decides which "mplayersetting" strategy a live lookup applies, so it must be called before
     * the lookup response is parsed; disabling both skips the strategy parse.
     */
    public void setPlayerSetting(boolean default_player_setting, boolean cell_playersetting) {
        this.default_player_setting_ = default_player_setting;
        this.cell_playersetting_ = cell_playersetting;
        if (!default_player_setting && !cell_playersetting) {
            no_playersetting_ = true;
        } else {
            no_playersetting_ = false;
        }
    }

    public void setOnReUpdateTextureListener(IMediaPlayer.OnRequestUpdateTexture OnRequestUpdateTexture) {
        synchronized (objLock) {
            mOnRequestUpdateTexture = OnRequestUpdateTexture;

        }
    }

    @Deprecated
    public void setOnReportStatics(Context context, IMediaPlayer.onReportStatics listener) {

    }

    /**
     * The listener receives the bitrate list and the selected name after each successful live
     * lookup.
     */
    public void setOnGetVbrListListener(IMediaPlayer.onGetVbrListListener listener) {


        synchronized (objLock) {
            mOnGetVideoUrlListener = listener;
        }
    }

    /**
     * Static, so it changes the report URL for every player; sendHttpStat prefixes each report
     * with it.
     */
    public static void setReportUrl(String reportUrl) {
        mStatLogUrl = reportUrl;
    }


    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);

        int onControlResolveSegmentDuration(int segment);

        String onControlResolveSegmentOfflineMrl(int segment);

        int onControlResolveSegmentCount();
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IjkMediaPlayer mp, String mimeType, int profile, int level, Object w_object);
    }

    /**
     * When true, software decoding renders into a Surface and the SurfaceTexture path is used
     * instead of native redraw.
     */
    private boolean draw2surface = false;
    /**
     * Created and released under the static lock; volatile so readers on other threads see the
     * current Surface.
     */
    private volatile Surface surface;
    /**
     * Static and public, so surface setup, release and draw() serialize across every player
     * instance.
     */
    public static final Object lock = new Object();
    private static final String TAG = IjkMediaPlayer.class.getName();



    private void releaseSurface() {
        synchronized (lock) {
            if (surface != null) {
                // The frame listener is detached before the Surface is released so no frame
                // callback arrives afterwards.
                mSurfaceTexture.setOnFrameAvailableListener(null);
                surface.release();
                surface = null;

            }
        }
    }

    /**
     * External OES texture behind mSurfaceTexture; 0 means none has been created or supplied yet.
     */
    private int mTextureId = 0;
    private int mSoftDecodeTextureId = 0;

    private void initImageReaderSurface() {
        CCLog.i(TAG, "initImageReaderSurface");
        // Below API 28 nothing is set up and only a log line is written, so no Surface reaches
        // native.
        if (Build.VERSION.SDK_INT<28){
            CCLog.i(TAG,"sdk version is not supported");
        }else {
            synchronized (lock) {
                surface = imageReader.getSurface();

                // Native render-to-surface is switched on here unless setRenderSurfaceEnabled
                // already did so.
                if (!draw2surface) {
                    setRenderSurfaceEnable(1);
                }
                setSurface(surface);
            }
        }
    }


    /**
     * Raw frame output is switched off before the reader's Surface takes over; a null reader is
     * stored without any other change.
     */
    public void setImageReader(ImageReader imageReader){
        this.imageReader = imageReader;
        if (this.imageReader != null){
            setDecodeRawData(0);
            initImageReaderSurface();
        }
    }

    /**
     * Wraps a caller-supplied SurfaceTexture; each new frame triggers OnUpdateTexture, and the
     * texture id is never read from it.
     */
    private void initSurfaceWithTexture(SurfaceTexture texture) {
        synchronized (lock) {
            CCLog.i("IJKMEDIA", "init surface==");

            mSurfaceTexture = texture;

            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    OnUpdateTexture();
                }
            });

            surface = new Surface(mSurfaceTexture);
        }
    }


    /**
     * Creates the OES texture only when none exists, then a SurfaceTexture and Surface over it,
     * all under the shared lock.
     */
    private void initSurface() {

        synchronized (lock) {
            CCLog.i("IJKMEDIA", "init surface");
            if (mTextureId == 0) {
                mTextureId = createTextureObject();
            }

            CCLog.i("IJKMEDIA", "[rotate] init surface " + mTextureId);

            mSurfaceTexture = new SurfaceTexture(mTextureId);

            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    OnUpdateTexture();
                }
            });
            surface = new Surface(mSurfaceTexture);
        }

    }

    /**
     * Stores the flag locally, since draw() and getTextureName branch on it, and also passes it to
     * native.
     */
    public void setRenderSurfaceEnabled(boolean bRenderSurface) {
        draw2surface = bRenderSurface;
        setRenderSurfaceEnable(bRenderSurface?1:0);
    }


    /**
     * Any failure while wrapping the texture disables MediaCodec instead of propagating.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        try {
            initSurfaceWithTexture(surfaceTexture);
            _setMediaCodecEnabled(true);
            setSurface(surface);
        }catch (Throwable e){
            _setMediaCodecEnabled(false);
        }
    }

    private boolean scopMode;
    private int rawData;

    @Override
    public void setSurface(Surface surface) {
        Log.i(TAG,"setSurface " + surface);
        if (mScreenOnWhilePlaying && surface != null) {
            CCLog.w(TAG,
                    "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        // A direct Surface replaces any SurfaceHolder, so screen-on handling no longer applies.
        mSurfaceHolder = null;
        _setVideoSurface(surface);
        updateSurfaceScreenOn();

    }

    private final float[] mSTMatrix = new float[16];
    private final float[] mSTMatrixFlipV = new float[16];
    private int scopWidth;
    private int scopHeight;
    public int picWidth;
    public int picHeight;

    /**
     * Needs a current GL context; the new texture is left bound to GL_TEXTURE_EXTERNAL_OES, with
     * nearest minification, linear magnification and edge clamping.
     */
    private int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textureId;
    }

    public int getRotateInfo() {
        return mRotate;
    }


    public native void setDecodeRawData(int run_raw);

    public native void setUseLibYuv(int use_libyuv);

    public void draw(){


        // && binds tighter than ||, so native redraw runs for software decoding without
        // draw2surface, or whenever rawData is 1; hardware decoding with rawData 0 latches the
        // newest SurfaceTexture frame instead.
        if (mode.equals(DECODER_TYPE.SOFTWARE_DECODER) && !draw2surface || rawData == 1) {
            redraw();
        }else{
            synchronized (lock) {
                if (mSurfaceTexture != null) {
                    try {
                        // updateTexImage must run on the thread that owns the texture's GL
                        // context; on failure the matrices keep their previous values.
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        Matrix.multiplyMM(mSTMatrixFlipV,0,mSTMatrix,0,mtxFlipV,0);
                    }catch (Exception e){
                        CCLog.e(TAG,"==========updateTexImage exception========");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void updateTextureContent(){
        // Same branching as draw(), so either method can drive a frame.
        if (mode.equals(DECODER_TYPE.SOFTWARE_DECODER) && !draw2surface || rawData == 1) {
            redraw();
        }else{
            synchronized (lock) {
                if (mSurfaceTexture != null) {
                    try {
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        Matrix.multiplyMM(mSTMatrixFlipV,0,mSTMatrix,0,mtxFlipV,0);
                    }catch (Exception e){
                        CCLog.e(TAG,"==========updateTexImage expetion========");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the live array, which the next draw() overwrites.
     */
    public float[] getTransformMatrix(){

        return mSTMatrix;
    }

    public float[] getTransformMatrixFlipV(){
        return mSTMatrixFlipV;
    }

    /**
     * Runs on the frame-available thread. Under objLock it returns once closed, else asks the
     * caller to update the texture; with logging enabled it also sends non-negative draw-fps
     * values to native.
     */
    private void OnUpdateTexture() {
        synchronized(objLock) {
            if (isClose == true)
                return;
            if (mOnRequestUpdateTexture != null) {
                mOnRequestUpdateTexture.onRequestUpdateTexture();
                if (ConfigHelper.getLogEnable() == true) {
                    int drawFps = PlayerStatModule.calDrawScreenFps();
                    if (drawFps >= 0) {
                        setDrawScreenFps(drawFps);
                    }
                }
            }
        }
    }

    public boolean isMediaCodec() {
        return mode == DECODER_TYPE.HARDWARE_DECODER;
    }

    //获取表面纹理名
    public int getTextureName() {
        // Hardware decoding or surface rendering draws into mTextureId; otherwise the native side
        // owns the texture and reports its id.
        if (mode == DECODER_TYPE.HARDWARE_DECODER || draw2surface)
            return mTextureId;
        else
            return _getTextureId();
    }

    /**
     * Hands the texture to native and marks it caller-owned so release() does not delete it.
     */
    public void setTextureId(int textureId) {
        this.textureFromGame = true;
        _setTextureId(textureId);
    }

    /**
     * Called from native. Software decoding into a Surface only records the draw fps, because its
     * frames arrive through the SurfaceTexture listener; every other case goes through
     * OnUpdateTexture.
     */
    public static void requestRedraw(Object nativePlayer){

        if (nativePlayer == null) return;
        IjkMediaPlayer selfPlayer = (IjkMediaPlayer) (((WeakReference) nativePlayer).get());

        if (selfPlayer == null) return;

        if (selfPlayer.mode == DECODER_TYPE.SOFTWARE_DECODER && selfPlayer.draw2surface) {
            int drawFps = PlayerStatModule.calDrawScreenFps();
            if (drawFps >= 0) {
                selfPlayer.setDrawScreenFps(drawFps);
            }

        }else{
            selfPlayer.softRequestUpdateTexture();
        }
    }

    public void softRequestUpdateTexture(){
        OnUpdateTexture();
    }



    private void callOnRawImageAvailable(ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride, ByteBuffer vBuffer, int vStride, int width, int height, int format, int degree) {

        // Runs the listener synchronously on the native thread while holding objLock, so a stop()
        // waits until the listener returns.
        synchronized (objLock) {
            if (isClose == true) {
                return;
            }
            if (mOnRawDecoderListener != null) {

                mOnRawDecoderListener.onRawImageAvailable(yBuffer, yStride, uBuffer, uStride, vBuffer, vStride,
                        width, height, format, degree);
                int drawFps = PlayerStatModule.calDrawScreenFps();
                if (drawFps >= 0) {
                    setDrawScreenFps(drawFps);
                }
            }
        }
    }

    /**
     * Arguments arrive as (y, vu, u, strides...) and are passed on as (y, yStride, vu, vuStride,
     * u, uStride), so the listener's uBuffer receives vuBuffer and its vBuffer receives uBuffer.
     */
    public static  void onRawImageAvailable( Object nativePlayer,
                                            ByteBuffer yBuffer, ByteBuffer vuBuffer,
                                            ByteBuffer uBuffer,
                                            int yStride, int vuStride,
                                            int uStride, int width,
                                            int height, int format, int degree){

        if (nativePlayer == null) return;
        IjkMediaPlayer selfPlayer = (IjkMediaPlayer) (((WeakReference) nativePlayer).get());
        if (selfPlayer == null) return;
        selfPlayer.callOnRawImageAvailable(yBuffer,yStride,vuBuffer,vuStride,uBuffer,uStride,width,height,format,degree);
    }
    /**
     * Called from native to choose a decoder; returns its name, or null when the player is gone or
     * the listener declines.
     */
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level,Object objMediaFormat) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        @SuppressWarnings("unchecked")
        IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) weakThiz)
                .get();
        if (player == null) {
            return null;
        }

        IjkMediaPlayer.OnMediaCodecSelectListener listener = player.mOnMediaCodecSelectListener;
        if (listener == null)
            listener = IjkMediaPlayer.DefaultMediaCodecSelector.sInstance;
        String decoStr = listener.onMediaCodecSelect(player, mimeType, profile, level, objMediaFormat);
        return decoStr;
    }

    /**
     * Each segment resolver returns -1 or null when the reference is invalid, the player was
     * collected or no OnControlMessageListener is set.
     */
    private static int onControlResolveSegmentCount(Object weakThiz) {

        CCLog.d(TAG, "onControlResolveSegmentCount");

        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return -1;

        @SuppressWarnings("unchecked")
        IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) weakThiz).get();
        if (player == null) {
            return -1;
        }

        OnControlMessageListener listener = player.mOnControlMessageListener;
        if (listener == null)
            return -1;

        return listener.onControlResolveSegmentCount();
    }

    private static int onControlResolveSegmentDuration(Object weakThiz, int segment) {

        CCLog.d(TAG, "onControlResolveSegmentDuration " + segment);

        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return -1;

        @SuppressWarnings("unchecked")
        IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) weakThiz).get();
        if (player == null) {
            return -1;
        }

        OnControlMessageListener listener = player.mOnControlMessageListener;
        if (listener == null)
            return -1;

        return listener.onControlResolveSegmentDuration(segment);
    }

    private static String onControlResolveSegmentUrl(Object weakThiz, int segment) {

        CCLog.d(TAG, "onControlResolveSegmentUrl " + segment);

        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        @SuppressWarnings("unchecked")
        IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) weakThiz).get();
        if (player == null) {
            return null;
        }

        OnControlMessageListener listener = player.mOnControlMessageListener;
        if (listener == null)
            return null;

        return listener.onControlResolveSegmentUrl(segment);
    }

    private static String onControlResolveSegmentOfflineMrl(Object weakThiz, int segment) {

        CCLog.d(TAG, "onControlResolveSegmentOfflineMrl %d" + segment);

        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        @SuppressWarnings("unchecked")
        IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) weakThiz).get();
        if (player == null) {
            return null;
        }

        OnControlMessageListener listener = player.mOnControlMessageListener;
        if (listener == null)
            return null;

        return listener.onControlResolveSegmentOfflineMrl(segment);
    }

    /**
     * Returns -1 for a missing path or a directory.
     */
    public static long getFileSize(String filePath) {

        File file = new File(filePath);

        if (file.exists() && file.isFile()) {
            return file.length();
        }

        return -1;
    }

    /**
     * The stored value has the form "<path>-<size>" and is split at the last '-', so
     * "/d/a-b.mp4-1024" gives path "/d/a-b.mp4" and size "1024". The path is returned only if the
     * file's current size still matches; a missing file reports -1 and fails the match.
     */
    public String getSavedPath(String url) {
        String savedStr = SPUtils.getSwitcherValueString(url);
        int savedStrLen = savedStr.length();
        String retSavePath = null;

        if (savedStrLen > 0) {
            int idx = savedStr.lastIndexOf("-");

            if (idx > 0) {
                retSavePath = savedStr.substring(0, idx);
                String savedFileSize = savedStr.substring(idx + 1, savedStrLen);

                if (savedFileSize.equals(String.valueOf(getFileSize(retSavePath)))) {
                    return retSavePath;
                }
            } else {
                CCLog.d(TAG, "[getSavedPath] can't find idx");
            }
        } else {
            CCLog.d(TAG, "[getSavedPath] get invalid savedStr from SPUtils (" + savedStr + ")");
        }

        return null;
    }

    private native void setRealTimeFlag(boolean realt);
    public native void setPlayControlParameters(boolean can_fwd,boolean fwdnew,int buffertime,int fwdextime,int minjtter,int maxjitter);
    public native void setRadicalRealTimeFlag(boolean realt);
    private native void setVideoDisable(int disable);
    private native void setRenderSurfaceEnable(int dra_surface);
    private native void setLoopNumber(int loopNum);

    private native void onCCPlayerFirstBufferingComplete();

    private native void onPlayerLoadError(int errorCode);

    private static void sendHttpStat(Object appContext, String url) {

        if (appContext != null && url != null && mStatLogUrl.isEmpty() == false) {
            HttpUtils.Get(url);
        }
    }

    /**
     * An empty report URL disables reporting; otherwise the trace text is appended to mStatLogUrl
     * and sent with HttpUtils.Get.
     */
    public static void sendHttpStat(String url) {

        if (mStatLogUrl.isEmpty() == false) {
            HttpUtils.Get(mStatLogUrl + url);
        }
    }

    public native void setDevMode(boolean isDev);

    /**
     * Only 1 switches the report URL and native dev mode; other values are just recorded.
     */
    public void setDevMode(int devMode) {
        mDevMode = devMode;
        if (mDevMode == 1) {
            setReportUrl("http://203.0.113.11:18899/query?content=");
            setDevMode(true);
        }
    }

    public static void log2File(String strPrefix, int type, String strLogMsg) {
        CCLog.f(strPrefix,type,strLogMsg);
    }

    /**
     * Acts only on FFP_EVENT_SAVE_STATE. State 0 with a non-empty file stores "<fileName>-<size>"
     * under mDataSource, the format getSavedPath parses; the listener hears every state of that
     * type.
     */
    private static void sendFFplayerState(Object appContext, int type, int state, String fileName){
        if (appContext == null  || !(appContext instanceof WeakReference<?>))
            return;

        @SuppressWarnings("unchecked")
        final IjkMediaPlayer player = ((WeakReference<IjkMediaPlayer>) appContext).get();
        if (player == null) {
            return;
        }

        if (type != IjkMediaPlayer.FFP_EVENT_SAVE_STATE) {
            return;
        }

        if (state == 0) {
            if (getFileSize(fileName) > 0) {
                SPUtils.setSwicherString(mDataSource, fileName + "-" + getFileSize(fileName));
            }
        }

        player.notifyOnFileSave(state);

    }

    /*
     * IjkLibLoader
     */
    private static IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    private static volatile boolean mIsLibLoaded = false;
    private static volatile boolean mIsNativeInitialized = false;

    /**
     * Loaded in dependency order under the class monitor; if a load throws, mIsLibLoaded stays
     * false and the next call retries all four.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsLibLoaded) {
                libLoader.loadLibrary("ccffmpeg");
                libLoader.loadLibrary("ccutil");
                libLoader.loadLibrary("ccsdl");
                libLoader.loadLibrary("ccplayer");

                mIsLibLoaded = true;
            }
        }
    }

    /**
     * native_init runs at most once per process, under the same class monitor.
     */
    private static void initNativeOnce() {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsNativeInitialized) {
                native_init(true);
                mIsNativeInitialized = true;
            }
        }
    }

    private static final int FFP_EVENT_SAVE_STATE = 30001;

    private static int mDevMode = 0;
    private static String mStatLogUrl = "https://vquery.example/query?content=";
    /**
     * Per-instance lock guarding isClose and the listener fields read by native callbacks.
     */
    private final Object objLock = new Object();

    ImageReader imageReader;

    /**
     * Static, so the last successful live lookup of any player determines the URL reported in
     * error traces.
     */
    private static String staticVideoUrl = "";
    private static String mDataSource;
    private String mFFConcatContent;
    public JSONObject addedConfig = null;
    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = null;

    public IMediaPlayer.OnRequestUpdateTexture mOnRequestUpdateTexture;

    private OnVideoDecoderSelectedListener myOnVideoDecoderSelectedListener;

    /**
     * These what codes must match the values native passes to postEventFromNative.
     */
    private static  final  int   MEDIA_NOP                      = 0;
    private static  final  int   MEDIA_PREPARED                 = 1;
    private static  final  int   MEDIA_PLAYBACK_COMPLETE        = 2;
    private static  final  int   MEDIA_BUFFERING_UPDATE         = 3;
    private static  final  int   MEDIA_SEEK_COMPLETE            = 4;
    private static  final  int   MEDIA_SET_VIDEO_SIZE           = 5;
    private static  final  int   MEDIA_ROTATE_CHANGE            = 6;
    private static  final  int   MEDIA_TIMED_TEXT               = 99;
    private static  final  int   MEDIA_ERROR                    = 100;
    private static  final  int   MEDIA_INFO                     = 200;
    private static  final  int   MEDIA_CAPTURE_COMPLETE         = 300;
    private static  final  int   MEDIA_FIRST_BUFFERING_COMPLETE = 301;
    private static  final  int   MEDIA_NO_LIVE                  = 101;
    private static  final  int   JITTER_DEFAULT = 2000;
    protected static final int   MEDIA_SET_VIDEO_SAR = 10001;
    private static         final int MEDIA_STAT_INFO             = 302;
    private static final int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE = 10100;

    private static final int GL_CALLBACK_CMD_ON_BIND_FRAMEBUFFER = 8000;
    private static final int GL_CALLBACK_CMD_ON_PRE_RENDER_BUFFER = 8001;
    private static final int GL_CALLBACK_CMD_ON_POST_RENDER_BUFFER = 8002;

    /**
     * Static but set under the per-instance lock, so setting it from one player replaces it for
     * every player.
     */
    private static IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = null;
    public void setNotifyIsFreeStreamListener(IMediaPlayer.onNotifyIsFreeStreamListener onNotifyIsFreeStreamListener) {
        synchronized (objLock) {
            mNotifyIsFreeStreamListener = onNotifyIsFreeStreamListener;
        }
    }

    public interface OnVideoDecoderSelectedListener {
        public void OnVideoDecoderSelected(String decoderName, int decode_mode);
    }

    private boolean inLiveTask = false;


    /**
     * Set by stop() and stopPlay() and cleared by each StartPlay; while true, frame, raw-image and
     * live-lookup callbacks do nothing.
     */
    private boolean isClose = false;


    /**
     * The caller's listener runs first, then the default listener, which updates mode and rawData
     * whether or not a caller listener exists.
     */
    private static void OnVideoDecoderSelectedFromNative(Object weakThis, String decoderName, int decode_mode) {
        if (weakThis == null) return;

        IjkMediaPlayer ijkmedia_player = (IjkMediaPlayer) ((WeakReference) weakThis).get();
        if (ijkmedia_player == null) {
            return;
        }

        if (ijkmedia_player.myOnVideoDecoderSelectedListener != null) {
            ijkmedia_player.myOnVideoDecoderSelectedListener.OnVideoDecoderSelected(decoderName, decode_mode);
        }
        ijkmedia_player.defaultOnVideoDecoderSelectedListener.OnVideoDecoderSelected(decoderName,decode_mode);

    }

    public int getSubtitleState() {
        return mSubtitleState;
    }

    @Override
    public void setCurrentState(int state) {
        mCurrentState = state;
    }

}
