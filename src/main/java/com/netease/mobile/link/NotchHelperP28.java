/*
 * Status-bar and cutout helper for API 28 and above. computeStatusBarHeight takes the largest of
 * the cutout's top, left and right safe insets from the decor view's root insets. It returns 0
 * when there is no window, no insets, no cutout, or an error. Both immersive entry points wrap
 * their work in a task and hand it to runWhenMeasured, which checks the inherited statusBarHeight.
 * ClearFullscreenTask changes the window only when a positive height is reported, and PaddingTask
 * passes its targets to applyStatusBarPadding.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class NotchHelperP28 extends StatusBarHelper {

    public final class ClearFullscreenTask implements Runnable {
        public final Context context;
        public final Window window;

        public ClearFullscreenTask(Context context, Window window) {
            this.context = context;
            this.window = window;
        }

        @Override
        public final void run() {
            StatusBarHelper helper = NotchHelperP28.this;
            // When the reported height is 0, the window attributes are left untouched.
            if (helper.getStatusBarHeight(this.context, this.window) > 0) {
                WindowManager.LayoutParams attributes = this.window.getAttributes();
                // clear FLAG_FULLSCREEN so content can extend into the cutout area
                attributes.flags &= ~0x400;
                this.window.setAttributes(attributes);
            }
        }
    }

    public final class PaddingTask implements Runnable {
        public final Context context;
        public final Window window;
        public final StatusBarHelper.PaddingTarget[] targets;

        public PaddingTask(Context context, Window window, StatusBarHelper.PaddingTarget[] targets) {
            this.context = context;
            this.window = window;
            this.targets = targets;
        }

        @Override
        public final void run() {
            NotchHelperP28.this.applyStatusBarPadding(this.context, this.window, this.targets);
        }
    }

    // runs at once when the height is already known, otherwise after the decor view is laid out
    public final void runWhenMeasured(Window window, Runnable runnable) {
        View decorView;
        // Any value of 0 or below, including -1, takes the posting path. With no window or no
        // decor view, the runnable is dropped without running.
        if (this.statusBarHeight != -1 && this.statusBarHeight > 0) {
            runnable.run();
        } else if (window != null) {
            decorView = window.getDecorView();
            if (decorView != null) {
                decorView.post(runnable);
            }
        }
    }

    @Override
    public final boolean isAvailable(Context context) {
        return Build.VERSION.SDK_INT >= 28;
    }

    @Override
    public final void enableImmersive(Context context, Window window) {
        runWhenMeasured(window, new ClearFullscreenTask(context, window));
    }

    @Override
    public final void enableImmersiveWithViews(Context context, Window window, StatusBarHelper.PaddingTarget[] paddingTargets) {
        runWhenMeasured(window, new PaddingTask(context, window, paddingTargets));
    }

    @Override
    public final int computeStatusBarHeight(Context context, Window window) {
        try {
            View decorView = window != null ? window.getDecorView() : null;
            // The SDK check guards the DisplayCutout calls, which exist only from API 28. The
            // catch turns any error into a return of 0.
            if (decorView != null && Build.VERSION.SDK_INT >= 28) {
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                DisplayCutout displayCutout = rootWindowInsets != null ? rootWindowInsets.getDisplayCutout() : null;
                if (displayCutout != null) {
                    int safeInsetTop = displayCutout.getSafeInsetTop();
                    if (safeInsetTop < displayCutout.getSafeInsetLeft()) {
                        safeInsetTop = displayCutout.getSafeInsetLeft();
                    }
                    if (safeInsetTop < displayCutout.getSafeInsetRight()) {
                        safeInsetTop = displayCutout.getSafeInsetRight();
                    }
                    if (safeInsetTop > 0) {
                        return safeInsetTop;
                    }
                }
            }
        } catch (Throwable t) {
        }
        return 0;
    }
}
