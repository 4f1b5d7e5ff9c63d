/*
 * Does the same keyboard handling as KeyboardUtil, but watches a caller-supplied root FrameLayout
 * instead of an activity's content view. assistActivity stores both the root and the container in
 * static fields before creating the instance. The constructor relies on that order to register its
 * global layout listener on the root. Each layout pass compares the root's visible display height
 * with the previous one, and on a change it sets the container's layout height and calls up or
 * down on the listener.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

public class KeyboardUtil2 {
    private static final String TAG = "KeyboardUtil";
    /**
     * Starts at 0, so the first layout pass always counts as a change and reports up or down.
     */
    private int usableHeightPrevious;
    private NgWebviewProxy2.KeyboardListener mKeyboardListener;
    private static FrameLayout mUniWvContainer;
    /**
     * Static and shared by all instances; it must be assigned before the constructor runs.
     */
    private static FrameLayout mUniWvRootView;

    private KeyboardUtil2(NgWebviewProxy2.KeyboardListener listener) {
        this.mKeyboardListener = listener;
        mUniWvRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    public static void assistActivity(FrameLayout uniWvRootView, FrameLayout uniWvContainer, NgWebviewProxy2.KeyboardListener listener) {
        mUniWvContainer = uniWvContainer;
        mUniWvRootView = uniWvRootView;
        // The instance is kept only through the registered layout listener, which is never removed
        // here.
        new KeyboardUtil2(listener);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mUniWvRootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Logged on every layout pass, even when nothing has changed.
        NgWebviewLog.d(TAG,"usableHeightNow: " + usableHeightNow);
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mUniWvRootView.getRootView().getHeight();
            NgWebviewLog.d(TAG,"usableHeightSansKeyboard: " + usableHeightSansKeyboard);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            NgWebviewLog.d(TAG,"heightDifference: " + heightDifference);
            // More than a quarter of the full root height being hidden counts as the keyboard
            // showing. For example, with root 1600 and visible 1000, 600 > 400, so up is called.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                setWebViewHeight(usableHeightSansKeyboard - heightDifference);
                mKeyboardListener.up();

            } else {
                // keyboard probably just became hidden
                setWebViewHeight(usableHeightNow);
                mKeyboardListener.down();

            }
            mUniWvRootView.requestLayout(); //请求重新布局
            usableHeightPrevious = usableHeightNow;
        }
    }

    private void setWebViewHeight(int usableHeightSansKeyboard) {
        NgWebviewLog.d(TAG, "setWebViewHeight...");
        ViewGroup.LayoutParams frameLayoutParams = mUniWvContainer.getLayoutParams();
        frameLayoutParams.height = usableHeightSansKeyboard;
        mUniWvContainer.setLayoutParams(frameLayoutParams);
    }

}
