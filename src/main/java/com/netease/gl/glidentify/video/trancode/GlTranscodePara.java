/*
 * Mutable parameter bundle for a transcode job: input paths, output path, optional mixed-in audio,
 * a progress callback and two volume factors. Fields are public and also reachable through setters
 * and getters, so either route sets the same state; no value is validated.
 */
package com.netease.gl.glidentify.video.trancode;

import java.util.List;

public class GlTranscodePara {
    public List<String> inputFilePaths;//输入文件路径列表。
    public TransProgressCallBack transProgressCallBack;//生成过程回调。
    public TranMixAudio tranMixAudio;//背景特效音。
    public String outFilePath;//输出文件路径。
    /**
     * Both volumes start at 1f and are stored exactly as given, with no clamping to any range.
     */
    public float originVolume = 1f;
    public float musicVolume = 1f;


    /*
     * @param inputFilePaths 输入文件路径。
     * */
    public void setInputFilePaths(List<String> inputFilePaths) {
        // Stores the caller's list reference, so later changes to that list are seen through this
        // object.
        this.inputFilePaths = inputFilePaths;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    /**
     * Sets originVolume, the value getOriginVolume returns.
     */
    public void setAudioVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    /*@param transMixAudio 特效音乐对象。*/
    public void setTranMixAudio(TranMixAudio transMixAudio) {
        this.tranMixAudio = transMixAudio;
    }


    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    public List<String> getInputFilePaths() {
        return inputFilePaths;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public TranMixAudio getTranMixAudio() {
        return tranMixAudio;
    }

    public void setTransProgressCallBack(TransProgressCallBack transProgressCallBack) {
        this.transProgressCallBack = transProgressCallBack;
    }

    public TransProgressCallBack getTransProgressCallBack() {
        return transProgressCallBack;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }
}
