/*
 * A 16-bit set of flags addressed by index 0 to 15; indices outside that range are logged, and the
 * shift is still applied to them.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

public class MirrorBit {
    private short bits = 0;

    public MirrorBit() {}

    public boolean get(short index) {
        if (index < 0 || index > 15) {
            // 暂时最多支持 16 个
            LogUtil.e("MirrorBit", "only [0, 15] allowed");
        }

        // For example, after set(3) the bits hold 8, and get(3) computes 8 & 8 = 8, which is above
        // 0.
        return (bits & (1 << index)) > 0;
    }

    public void set(short index) {
        if (index < 0 || index > 15) {
            // 暂时最多支持 16 个
            LogUtil.e("MirrorBit", "only [0, 15] allowed");
        }

        bits |= (short)(1 << index);
    }
}
