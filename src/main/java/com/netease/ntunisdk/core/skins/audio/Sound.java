/*
 * Pairs one asset path with the sound id and load flag that a SoundPool user records. The id is
 * null and the flag false until they are set.
 */
package com.netease.ntunisdk.core.skins.audio;

/**
 * One sound from the assets and its SoundPool state.
 */
public class Sound {
    private final String assetPath;
    private Integer soundId;
    private boolean loadSuccess;

    public Sound(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /** The file name of the asset. */
    public String getName() {
        // A path with no slash gives lastIndexOf -1 and so the whole path. For example,
        // "sfx/click.ogg" gives "click.ogg", and "click.ogg" stays as it is.
        return assetPath.substring(assetPath.lastIndexOf('/') + 1);
    }
}
