/*
 * Plays two short sound effects, a click and an alert, through one Android SoundPool held by a
 * lazily created singleton. init stores the app's own AssetManager as the fallback and then loads.
 * loadSounds tries SkinManager's AssetManager first and the stored one second. Nothing loads while
 * the volume is outside (0, 1], so setSoundVolume must give a valid value before loading. Each
 * loaded sound is tracked by type and by pool id, the load-complete listener marks it playable,
 * playSound plays only sounds marked so, and release empties the maps and the pool and resets the
 * loaded-asset marker.
 */
package com.netease.ntunisdk.core.skins.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.SkinManager;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放游戏里播放的一些短音效
 */
public class SoundBox {

    /**
     * Created once by getInstance and shared by every caller.
     */
    private static SoundBox instance = null;

    private final static String click = "click.mp3";
    private final static String alert = "alert.mp3";
    /**
     * Set by init; used as the second source when the skin assets cannot supply both sounds.
     */
    private AssetManager assetManager;

    /**
     * Kept only in source, so the constants are plain ints that playSound accepts as its type: 1
     * is the click, 2 the alert.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOUND_TYPE {
        int CLICK = 1;
        int ALERT = 2;
    }

    private SoundPool soundPool = null;
    /**
     * Keyed by SOUND_TYPE; playSound looks the sound up here.
     */
    private final Map<Integer, Sound> soundsByType = new HashMap<>();
    /**
     * Keyed by the SoundPool sample id, because the load-complete callback reports only that id.
     */
    private final Map<Integer, Sound> soundsById = new HashMap<>();
    /**
     * Starts at 0, which isVolumeValid rejects, so nothing loads or plays until setSoundVolume
     * gives a value in (0, 1].
     */
    private float soundVolume;
    /**
     * hashCode of the AssetManager whose sounds are in the pool, or -1 when none are, so a
     * repeated load from the same assets can return early.
     */
    private int loadedAssetsHash = -1;

    private SoundBox() {
    }

    /**
     * 0 counts as sound turned off, and a value such as 1.5 is rejected rather than clamped.
     */
    private static boolean isVolumeValid(float volume) {
        return volume > 0 && volume <= 1.0f;
    }

    private boolean loadSoundsWithFallback(AssetManager assetManager) {
        boolean loaded;
        LoggingCore.d("SoundBox: current soundVolume is " + soundVolume);
        try {
            // Returns before any release, so an invalid volume leaves whatever is already in the
            // pool in place.
            if (!isVolumeValid(soundVolume)) {
                LoggingCore.d("SoundBox: Could not load sound, reason: play sound not open");
                return false;
            }
            loaded = loadSoundsFromAssets(assetManager);
            if (!loaded) {
                // Each call to loadSoundsFromAssets with new assets recreates the pool, so a skin
                // load that got only the click is replaced by this one.
                loaded = loadSoundsFromAssets(this.assetManager);
            }
        } catch (Exception e) {
            String error = "SoundBox: Could not load sound, reason: " + e.getMessage();
            LoggingCore.d(error);
            return false;
        }
        return loaded;
    }

    /**
     * Opens mpay_sounds/<pathInAsset>, queues it into the current pool and records it in both
     * maps. True means the load was queued; the sound becomes playable only when the listener
     * reports success. A missing asset logs and returns false.
     */
    private boolean loadSound(AssetManager assetManager, int type, String pathInAsset) {
        boolean isAssetLoaded = false;
        String assetPath = "mpay_sounds/" + pathInAsset;
        try {
            Sound sound = new Sound(assetPath);
            AssetFileDescriptor soundAfd = assetManager.openFd(sound.getAssetPath());
            int id = soundPool.load(soundAfd, 1);
            sound.setSoundId(id);
            LoggingCore.d("SoundBox: load " + pathInAsset + " from " + assetManager + " succeed!");
            soundsByType.put(type, sound);
            soundsById.put(id, sound);
            isAssetLoaded = true;
        } catch (IOException e) {
            LoggingCore.d("SoundBox: load " + pathInAsset + " from " + assetManager + " failed!");
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
        return isAssetLoaded;
    }

    private boolean loadSoundsFromAssets(AssetManager assetManager) {
        if (assetManager == null) {
            return false;
        }

        // The same AssetManager as the last full load means both sounds are already in the pool;
        // the log marks when that is the app's own assets.
        if (assetManager.hashCode() == loadedAssetsHash) {
            String fallback = "";
            if (this.assetManager != null && this.assetManager.hashCode() == loadedAssetsHash) {
                fallback = "(默认音效)";
            }
            String current = Integer.toHexString(loadedAssetsHash);
            LoggingCore.d("SoundBox: sounds has been loaded in " + current + fallback);
            return true;
        }

        // Drops the old pool and both maps first, so sounds from two asset sources never mix.
        release();
        // At most 5 streams play at once, on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sound, int sampleId, int status) {
                LoggingCore.d("SoundBoxonLoadComplete soundPool=" + (sound == soundPool) + ", sampleId=" + sampleId + ", success=" + (status == 0));
                // Ignores callbacks from a pool that has since been released and replaced.
                if (sound != soundPool) {
                    return;
                }
                // Status 0 is success; on any other status the sound stays unplayable.
                if (status == 0) {
                    Sound s = soundsById.get(sampleId);
                    if (s != null) {
                        s.setLoadSuccess(true);
                    }
                }
            }
        });
        // With && the alert is not tried when the click fails, and the marker stays -1 so the next
        // call reloads.
        boolean isAssetLoaded = loadSound(assetManager, SOUND_TYPE.CLICK, click) && loadSound(assetManager, SOUND_TYPE.ALERT, alert);
        if (isAssetLoaded) {
            loadedAssetsHash = assetManager.hashCode();
        }
        return isAssetLoaded;
    }

    public static SoundBox getInstance() {
        if (instance == null) {
            synchronized (SoundBox.class) {
                if (instance == null) {
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    /**
     * 需要在第一次声音播放调用前执行，即接口初始化时完成。只需要调用一次。
     */
    public void init(Context context) {
        // The fallback is stored before loading so loadSoundsWithFallback can turn to it.
        synchronized (this) {
            LoggingCore.d("SoundBox--------init--------");
            assetManager = context.getAssets();
            getInstance().loadSounds();
        }
    }

    /**
     * 加载全部声音（点击声音、提示声音）到内存中，先尝试皮肤包资源，失败后使用默认资源
     */
    public boolean loadSounds() {
        synchronized (this) {
            LoggingCore.d("SoundBox--------loadSounds--------");
            return loadSoundsWithFallback(SkinManager.getInstance().getAssetManager());
        }
    }

    public void playSound(@SOUND_TYPE int type) {
        synchronized (this) {
            if (soundsByType != null) {
                Sound sound = soundsByType.get(type);
                // A sound whose load has not yet been reported as successful is skipped without
                // playing.
                if (sound != null && sound.isLoadSuccess()) {
                    Integer soundId = sound.getSoundId();
                    if (null == soundId) {
                        LoggingCore.d("SoundBox: " + sound.getName() + "'s soundId is null!");
                    } else if (isVolumeValid(soundVolume)) {
                        // Same volume on left and right, priority 1, no loop, normal rate 1.0.
                        int result = soundPool.play(soundId, soundVolume, soundVolume, 1, 0, 1.0f);
                        LoggingCore.d("SoundBox: " + sound.getName() + " has call played! volume is " + soundVolume + ", result is " + result);
                    }
                }
            }
        }
    }

    public void release() {
        synchronized (this) {
            LoggingCore.d("SoundBox: soundbox release is called");
            if (soundsByType != null) { //清空所有音频数据，无论音频是否启用
                soundsByType.clear();
            }
            if (soundsById != null) {
                soundsById.clear();
            }
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            // Reset so the next load reloads even from the same AssetManager.
            loadedAssetsHash = -1;
        }
    }

    /**
     * Applies to the next playSound; if the volume was invalid during loading, loadSounds must be
     * called again for the sounds to exist.
     */
    public void setSoundVolume(float volume) {
        soundVolume = volume;
    }

}
