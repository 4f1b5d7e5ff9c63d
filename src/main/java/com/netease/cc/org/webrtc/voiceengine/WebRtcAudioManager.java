/*
 * Gathers device audio parameters and caches them in native code. The constructor routes engine
 * log lines to native code and obtains the system AudioManager. It then runs storeAudioParameters,
 * which computes record and playback rates, hardware effect availability, low-latency support and
 * buffer sizes in frames, and sends them natively in one call. setRecordSampleRate and
 * refreshPlaybackSampleRate rerun that computation. The playback rate depends on the recording
 * flag, so setRecording must come before a refresh for the online rate to take effect.
 * commonCoreJson separately checks whether this device model is listed in a server config message.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class WebRtcAudioManager {
    private static final boolean					DEBUG = false;
    
    private static final String					        TAG = "JavaWebRtcAudioManager";
    
    /**
     * Toggled only by init and dispose, which makes repeated calls of either a no-op.
     */
    private boolean				                        initialized = false;
    /**
     * Only while this is true does the playback rate consult the online config.
     */
    private boolean										recording = false;
    
    // This class represents the WebRtcAudioManager instance in the native part.
    private final long					                nativeAudioManager;
    
    // Android Context.
    private WeakReference<Context>				                mContext;
    
    // The Android AudioManager.
    private final AudioManager					        audioManager;
    
    /**
     * Serves as the fallback playback rate and as the record rate the constructor starts with.
     */
    private final int							        DEFAULT_PLAY_SAMPLERATE = 44100;
    private final int							        DEFAULT_RECORD_SAMPLERATE = 44100;
    private int									        playSampleRate;
    private int									        recordSampleRate;
    private static final int					        BITS_PER_SAMPLE = 16;
    private static final int					        INPUT_CHANNELS = 1;				// mono
    private static final int					        OUTPUT_CHANNELS = 2;			// stereo
    /**
     * Low-latency frames per buffer used when the platform reports no value of its own.
     */
    private static final int					        DEFAULT_FRAME_PER_BUFFER = 256;
    
    public void enableEngineLogging(boolean enable) {
    	if (enable) {
    		// Every engine log line is handed to native code with this manager's handle; passing
    		// null instead removes the listener.
    		Logging.installEngineLogListener( new Logging.LogListener() {
				@Override
				public void Log(String line) {
					nativeEngineLogging(line, nativeAudioManager);
				}
    		});
    	} else {
    		Logging.installEngineLogListener(null);
    	}
		
	}
    
    public void enableLogging(boolean enable) {
    	Logging.setLoggingEnabled(enable);
    }
    
    // Native cache audio parameters methods.
    private native void nativeCacheAudioParameters(int input, int output, int channels,
            int outputChannels, boolean hardwareAEC, boolean hardwareAGC, boolean hardwareNS,
            boolean lowLatencyOutput, int outputBufferSize, int inputBufferSize,
            long nativeAudioManager);
    private native void nativeEngineLogging(String line, long nativeAudioManager);
    
    WebRtcAudioManager(Context context, long nativeAudioManager) {
        enableEngineLogging(true);
    	
        Logging.d(TAG, "ctor" + WebRtcAudioUtils.getThreadInfo());
        // Held weakly, so once the context is collected, low-latency output is reported as
        // unsupported.
        mContext = new WeakReference<Context>(context);
        this.nativeAudioManager = nativeAudioManager;
        audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
        
        WebRtcAudioUtils.logDeviceInfo(TAG);
        storeAudioParameters(DEFAULT_PLAY_SAMPLERATE);
    }
    
    private static void assertTrue(boolean condition) {
    	if (!condition) {
    		throw new AssertionError("Expected condition to be true");
    	}
    }
    
    private int getNativeOutputSampleRate() {
    	// Checked before the online config and the device property, so an emulator always gets
    	// 8000 Hz.
    	if (WebRtcAudioUtils.runningOnEmulator()) {
    		Logging.d(TAG, "Running emulator, overriding sample rate to 8 kHz.");
    		return 8000;
    	}
    	
        int nativeOutputSampleRate = DEFAULT_PLAY_SAMPLERATE;
        // The online rate wins only while recording, e.g. a configured 48000 is returned even if
        // the device reports 44100. A value of 0 or less falls through to the device rate.
        int onlineConfigSampleRate = recording ? WebRtcAudioOnlineConfig.GetConfigVoipPlaybackSampleRate() : 0;
        if (onlineConfigSampleRate > 0) {
        	nativeOutputSampleRate = onlineConfigSampleRate;
        	Logging.d(TAG, "onlineConfig playSample rate " + nativeOutputSampleRate + ", old " + playSampleRate);
        	return nativeOutputSampleRate;
        }
    	
    	if (WebRtcAudioUtils.runningOnJellyBeanMR1OrHigher()) {
            // Android 4.2 has API support to get the reported native output sample rate via AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE
    		nativeOutputSampleRate = getSampleRateOnJellyBeanMR10OrHigher();
        }
    	
    	Logging.d(TAG, "playSample rate is set to " + nativeOutputSampleRate + ", old " + playSampleRate);
    	return nativeOutputSampleRate;
    }
    
    @SuppressLint("NewApi")
    private int getSampleRateOnJellyBeanMR10OrHigher() {
        String sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // A missing property falls back to 44100; a non-numeric value throws
        // NumberFormatException, which is not caught here.
        return (sampleRateString == null) ? DEFAULT_PLAY_SAMPLERATE : Integer.parseInt(sampleRateString);
    }
    
    private boolean isDeviceBlacklistedForOpenSLESUsage() {
    	boolean blacklisted = WebRtcAudioUtils.deviceIsBlacklistedForOpenSLESUsage();
    	if (blacklisted) {
    		Logging.d(TAG, Build.MODEL + " is blacklisted for OpenSL ES usage!");
    	}
    	
		return blacklisted;
	}
   
    // OpenSL ES output is always reported as unsupported.
    @SuppressWarnings("unused")
	private static boolean isOpenSLESSupported() {
    	return false;
	}
    
    @SuppressLint("NewApi")
	private boolean isLowLatencyOutputSupported() {
    	Context context = mContext.get();
    	// Since isOpenSLESSupported returns false, this is false on every device, and the
    	// short-circuit skips the package manager query.
    	return (context == null) ? false :  isOpenSLESSupported() && 
    			context.getPackageManager().hasSystemFeature(
    					PackageManager.FEATURE_AUDIO_LOW_LATENCY);
	}

    private static boolean isAcousticEchoCancelerSupported() {
		return WebRtcAudioEffects.canUseAcousticEchoCanceler();
	}
    
    private static boolean isAutomaticGainControlSupported() {
		return WebRtcAudioEffects.canUseAutomaticGainControl();
	}
    
    private static boolean isNoiseSuppressorSupported() {
		return WebRtcAudioEffects.canUseNoiseSuppressor();
	}
    
    private int getLowLatencyOutputFramesPerBuffer() {
    	// Precondition: only reached when low-latency output is supported.
    	assertTrue(isLowLatencyOutputSupported());
    	int bufSize = DEFAULT_FRAME_PER_BUFFER;
    	if (WebRtcAudioUtils.runningOnJellyBeanMR1OrHigher()) {
    		String framePerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
    		bufSize = framePerBuffer == null ? DEFAULT_FRAME_PER_BUFFER : Integer.parseInt(framePerBuffer);
    	}
    	
		return bufSize;
	}
    
    // Returns -1 for channel counts other than mono or stereo.
    private static int getMinOutputFrameSize(int SampleRate, int numChannels) {
        // Bytes per frame is channels times 2, e.g. stereo gives 4.
        final int bytesPerFrame = numChannels * (BITS_PER_SAMPLE / 8);
        final int channelConfig;
        if (numChannels == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (numChannels == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            return -1;
        }
        // Minimum buffer bytes divided by bytes per frame gives frames, e.g. a 14144-byte stereo
        // minimum gives 3536 frames.
        return AudioTrack.getMinBufferSize(SampleRate, channelConfig,
            AudioFormat.ENCODING_PCM_16BIT) / bytesPerFrame;
    }
    
    private static int getMinInputFrameSize(int SampleRate, int numChannels) {
    	final int bytesPerFrame = numChannels * (BITS_PER_SAMPLE / 8);
    	
        // Only mono input is accepted; any other count throws AssertionError.
        assertTrue(numChannels == 1);
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        return AudioRecord.getMinBufferSize(SampleRate, channelConfig,
            AudioFormat.ENCODING_PCM_16BIT) / bytesPerFrame;
    }

    // Computes the audio parameters and caches them in the native layer.
    private void storeAudioParameters(int SampleRate) {
        // The record rate is stored first, while the playback rate is recomputed independently of
        // the argument.
        recordSampleRate = SampleRate;
        playSampleRate = getNativeOutputSampleRate();
        boolean hardwareAEC = isAcousticEchoCancelerSupported();
        boolean hardwareAGC = isAutomaticGainControlSupported();
        boolean hardwareNS = isNoiseSuppressorSupported();
        boolean lowLatencyOutput = isLowLatencyOutputSupported();
        // Output size in frames is the platform low-latency value when supported, otherwise the
        // AudioTrack minimum for stereo at the playback rate.
        int OutputbufferSize = lowLatencyOutput ? 
        		getLowLatencyOutputFramesPerBuffer() :
        			getMinOutputFrameSize(playSampleRate, OUTPUT_CHANNELS);
        int inputBufferSize = getMinInputFrameSize(recordSampleRate, INPUT_CHANNELS);
        // Every recompute sends the full parameter set again with this manager's native handle.
        nativeCacheAudioParameters(
        		recordSampleRate, playSampleRate, INPUT_CHANNELS, OUTPUT_CHANNELS,
        		hardwareAEC, hardwareAGC, hardwareNS, lowLatencyOutput,
        		OutputbufferSize, inputBufferSize, nativeAudioManager);
    }

    private boolean init() {
    	Logging.d(TAG, "init" + WebRtcAudioUtils.getThreadInfo());
        if (initialized) {
        	return true;
        }
        initialized = true;
        
        return true;
    }

    private void dispose() {
        Logging.d(TAG, "dispose" + WebRtcAudioUtils.getThreadInfo());
        if (!initialized) {
        	return;
        }
        
        initialized = false;
    }

    /**
     * JSON message format:
     * 	{
     *      "cmd" : "set-server-config",
     *      "turnoff_effect_devices" : [
     *          "Mi-4c",
     *          "vivo X6D"
     *      ]
     *  }
     */
    public int commonCoreJson(String message) {
        // Returns 1 only when cmd is set-server-config and the device array holds an entry equal
        // to Build.MODEL; malformed JSON is logged and yields 0.
        int isCloseEffect = 0;
        Logging.d(TAG, "commonCoreJson " + message);
        try {
            JSONObject messageJson = new JSONObject(message);
            String cmd = messageJson.optString("cmd");
            if ("set-server-config".equals(cmd)) {
                JSONArray devices = messageJson.optJSONArray("turnoff_effect_devices");
                if (devices != null) {
                    for(int i = 0; i < devices.length(); i++) {
                        // The match is exact and case-sensitive, e.g. "Mi-4c" matches only that
                        // model string.
                        if (devices.optString(i).equals(Build.MODEL)) {
                            isCloseEffect = 1;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "handle common json error " + e.getMessage());
        }

        return isCloseEffect;
    }
	
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	
	public void setMode(int mode) {
		// The mode value is passed to AudioManager unchecked.
		audioManager.setMode(mode);
		Logging.d(TAG, "audiomanager set mode " + mode);
	}
	
	public void refreshPlaybackSampleRate() {
		// Reuses the current record rate, so only the playback side can change, e.g. after
		// setRecording toggles whether the online rate applies.
		storeAudioParameters(recordSampleRate);		
	}
	
	public void setRecordSampleRate(int rate) {
		Logging.d(TAG, "updateRecordSampleRate current " + recordSampleRate + " target " + rate);
		// An unchanged rate skips the work; any other rate recomputes every parameter, including
		// the playback rate.
		if (recordSampleRate == rate) {
			return;
		}
		
		storeAudioParameters(rate);		
	}
}
