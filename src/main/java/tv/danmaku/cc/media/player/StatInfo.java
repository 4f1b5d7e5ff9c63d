/*
 * Both fields start as empty strings rather than null until filled.
 */
package tv.danmaku.cc.media.player;

/**
 * Filled by the native player's getStatInfo for the stat traces.
 */
public class StatInfo {
    public String mServerIp = "";
    public String mStreamId = "";
}
