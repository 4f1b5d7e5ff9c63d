package com.netease.gl.glidentify.http;

import android.graphics.Color;

import java.util.List;

public class SecurityBioDetectGetTokenProto {

    private boolean hasMask;
    private String token;
    private String[] actionInfo;

    protected List<RgbItem> rgbItemList;

    /**
     * Returns the live list held by this object.
     */
    public List<RgbItem> getRgbItemList() {
        return rgbItemList;
    }

    /**
     * Each of r, g and b should be 0..255 for Color.rgb; the resulting color is always fully
     * opaque.
     */
    public static class RgbItem {
        public long time;
        public long step_time;
        public int r;
        public int g;
        public int b;

        public int getColor() {
            return Color.rgb(r, g, b);
        }
    }

    public String[] getActionInfo() {
        return actionInfo;
    }

    public String getToken() {
        return token;
    }

    public boolean isHasMask() {
        return hasMask;
    }

}
