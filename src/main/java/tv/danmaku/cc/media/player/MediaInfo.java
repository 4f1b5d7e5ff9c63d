/*
 * Plain holder of public fields with no logic; every field stays null until assigned.
 */
package tv.danmaku.cc.media.player;

/**
 * Player name, decoders and stream meta of the media being played.
 */
public class MediaInfo {
    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public IjkMediaMeta mMeta;
}
