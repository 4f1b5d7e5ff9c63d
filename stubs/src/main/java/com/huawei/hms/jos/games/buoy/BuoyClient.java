package com.huawei.hms.jos.games.buoy;

/** Stands in for the games floating buoy (shown or hidden). */
public class BuoyClient {
    private boolean shown;

    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
