package com.xiaomi.NetworkBoost;

/** Stands in for the Xiaomi NetworkBoost link-layer quality record (filled from the Wi-Fi connection where the phone tells it). */
public class NetLinkLayerQoE {
    String version;
    String ssid;
    int rssi_mgmt;
    int frequency;
    double mpduLostRatio;
    double retriesRatio;
    long radioOnTimeMs;
    long ccaBusyTimeMs;
    int bw;
    int rateMcsIdx;
    long bitRateInKbps;
    long rxmpdu_be;
    long txmpdu_be;
    long lostmpdu_be;
    long retries_be;
    long rxmpdu_bk;
    long txmpdu_bk;
    long lostmpdu_bk;
    long retries_bk;
    long rxmpdu_vi;
    long txmpdu_vi;
    long lostmpdu_vi;
    long retries_vi;
    long rxmpdu_vo;
    long txmpdu_vo;
    long lostmpdu_vo;
    long retries_vo;

    public String getVersion() {
        return version;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi_mgmt() {
        return rssi_mgmt;
    }

    public int getFrequency() {
        return frequency;
    }

    public double getMpduLostRatio() {
        return mpduLostRatio;
    }

    public double getRetriesRatio() {
        return retriesRatio;
    }

    public long getRadioOnTimeMs() {
        return radioOnTimeMs;
    }

    public long getCcaBusyTimeMs() {
        return ccaBusyTimeMs;
    }

    public int getBw() {
        return bw;
    }

    public int getRateMcsIdx() {
        return rateMcsIdx;
    }

    public long getBitRateInKbps() {
        return bitRateInKbps;
    }

    public long getRxmpdu_be() {
        return rxmpdu_be;
    }

    public long getTxmpdu_be() {
        return txmpdu_be;
    }

    public long getLostmpdu_be() {
        return lostmpdu_be;
    }

    public long getRetries_be() {
        return retries_be;
    }

    public long getRxmpdu_bk() {
        return rxmpdu_bk;
    }

    public long getTxmpdu_bk() {
        return txmpdu_bk;
    }

    public long getLostmpdu_bk() {
        return lostmpdu_bk;
    }

    public long getRetries_bk() {
        return retries_bk;
    }

    public long getRxmpdu_vi() {
        return rxmpdu_vi;
    }

    public long getTxmpdu_vi() {
        return txmpdu_vi;
    }

    public long getLostmpdu_vi() {
        return lostmpdu_vi;
    }

    public long getRetries_vi() {
        return retries_vi;
    }

    public long getRxmpdu_vo() {
        return rxmpdu_vo;
    }

    public long getTxmpdu_vo() {
        return txmpdu_vo;
    }

    public long getLostmpdu_vo() {
        return lostmpdu_vo;
    }

    public long getRetries_vo() {
        return retries_vo;
    }
}
