/*
 * A single-method callback that receives the new rotation as a plain int.
 */
package com.netease.ntunisdk.core.device;

public interface OnOrientationListener {
    void onOrientationChanged(int rotation);
}
