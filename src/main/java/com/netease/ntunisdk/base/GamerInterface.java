/*
 * The surface the game programs against, implemented by SdkBase. It covers string and integer
 * props, feature flags stored as props, the extendFunc bus, login, identity queries and DRPF data
 * reports. SdkMgr.getInst returns the channel SDK typed as this interface.
 */
package com.netease.ntunisdk.base;

/**
 * What the game and the modules call on the main SDK instance, SdkMgr.getInst().
 */
public interface GamerInterface {
    String getPropStr(String key);

    String getPropStr(String key, String defValue);

    int getPropInt(String key, int defValue);

    void setPropInt(String key, int value);

    void setPropStr(String key, String value);

    /**
     * In SdkBase a feature is on only when its prop parses to 1.
     */
    boolean hasFeature(String key);

    void ntExtendFunc(String json);

    void ntExtendFunc(String json, Object... extra);

    void ntLogin();

    String getChannel();

    String getAppChannel();

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    void DRPF(String json);
}
