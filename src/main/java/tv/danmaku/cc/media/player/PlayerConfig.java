/*
 * Mutable holder of public fields. The strings start as "" rather than null and the numbers at
 * zero, so an unset string reads as empty and an unset id as 0. uid is a long while the other ids
 * are ints.
 */
package tv.danmaku.cc.media.player;

/**
 * Room, user and stream settings handed to the native player with setPlayerConfig.
 */
public class PlayerConfig {
    public int anchorCCid;
    public int roomId;
    public int subId;
    public int templateType;
    public int gametype;
    public long uid;
    public String cdn = "";
    public String src = "";
    public String urs = "";
    public String sid = "";
    public String strLogExtraInfo = "";
    public String version = "";
    public String videoUrl = "";
    public String unisdkDeviceId = "";
    public String client_no = "";
}
