/*
 * Picks one status-bar helper per process and provides a cached status-bar height and side padding
 * on top of it. Subclasses supply availability, immersive mode and the raw height computation.
 * getStatusBarHeight caches that height, and applyStatusBarPadding uses it to pad views.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class StatusBarHelper {
    public static StatusBarHelper instance;
    /**
     * -1 means not computed yet; any value at or below zero is computed again.
     */
    public int statusBarHeight = -1;

    public abstract void enableImmersive(Context context, Window window);

    public abstract void enableImmersiveWithViews(Context context, Window window, PaddingTarget[] paddingTargetArr);

    public abstract boolean isAvailable(Context context);

    public static StatusBarHelper getInstance(Context context) {
        StatusBarHelper statusBarHelper;
        synchronized (StatusBarHelper.class) {
            if (instance == null) {
                // From API 26 on, the candidates are tried in order and the first whose
                // isAvailable returns true is kept for the process. Before API 26,
                // DefaultStatusBarHelper is used directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    // the first helper that supports this device is used
                    for (StatusBarHelper obj : new StatusBarHelper[]{new NotchHelperP28(), new HuaweiNotchHelper(), new LegacyNotchHelper(), new OppoNotchChecker(), new FtFeatureNotchChecker(), new DefaultStatusBarHelper()}) {
                        if (obj.isAvailable(context)) {
                            instance = obj;
                            break;
                        }
                    }
                } else {
                    instance = new DefaultStatusBarHelper();
                }
            }
            statusBarHelper = instance;
        }
        return statusBarHelper;
    }

    public final int getStatusBarHeight(Context context, Window window) {
        if (this.statusBarHeight == -1 || this.statusBarHeight <= 0) {
            // A zero or negative result is not kept as final, so the next call computes it again.
            this.statusBarHeight = computeStatusBarHeight(context, window);
        }
        return this.statusBarHeight;
    }

    public final void applyStatusBarPadding(Context context, Window window, PaddingTarget[] paddingTargetArr) {
        int statusBarHeight = getStatusBarHeight(context, window);
        // With no positive height, no padding is changed.
        if (statusBarHeight > 0) {
            for (PaddingTarget paddingTarget : paddingTargetArr) {
                if (paddingTarget == null) {
                    continue;
                } else if (paddingTarget.view != null) {
                    View view = paddingTarget.view;
                    // Mode 1 pads the left, mode 2 the right and mode 3 both sides with the
                    // height; top and bottom stay as they are. For height 60 and mode 3, a view
                    // padded 8,4,8,4 becomes 60,4,60,4. Any other mode writes back the same
                    // padding.
                    int paddingLeft = (1 == paddingTarget.paddingMode || 3 == paddingTarget.paddingMode) ? statusBarHeight : view.getPaddingLeft();
                    int paddingTop = paddingTarget.view.getPaddingTop();
                    int paddingRight = (2 == paddingTarget.paddingMode || 3 == paddingTarget.paddingMode) ? statusBarHeight : paddingTarget.view.getPaddingRight();
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingTarget.view.getPaddingBottom());
                }
            }
        }
    }

    public abstract int computeStatusBarHeight(Context context, Window window);

    public static final class PaddingTarget {
        public View view;
        public int paddingMode;

        public PaddingTarget(View view, int i) {
            this.view = view;
            this.paddingMode = i;
        }
    }
}
