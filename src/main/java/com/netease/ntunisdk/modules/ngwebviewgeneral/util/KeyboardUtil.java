/*
 * Resizes a supplied FrameLayout container to the visible window height as the soft keyboard
 * appears or disappears, and tells a listener which happened. assistActivity stores the container
 * in a static field and creates an instance. That instance registers a global layout listener on
 * the activity's first content child. On every layout pass the visible display height is
 * recomputed, and when it has changed the container height is set and up or down is called.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;

public class KeyboardUtil {
    private static final String TAG = "KeyboardUtil";
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change and fires up or down once.
     */
    private int usableHeightPrevious;
    private NgWebviewActivity.KeyboardListener mKeyboardListener;
    /**
     * Static, so a later assistActivity call makes earlier instances resize the newest container.
     */
    private static FrameLayout mUniWvContainer;

    private KeyboardUtil(Activity activity, NgWebviewActivity.KeyboardListener listener) {
        this.mKeyboardListener = listener;
        // Needs the content view's first child to exist, so the activity's layout must already be
        // set.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    public static void assistActivity(Activity activity, FrameLayout uniWvContainer, NgWebviewActivity.KeyboardListener listener) {
        mUniWvContainer = uniWvContainer;
        // The instance stays alive only through the listener it registers on the view tree;
        // nothing here removes that listener.
        new KeyboardUtil(activity, listener);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            NgWebviewLog.d(TAG,"usableHeightNow: " + usableHeightNow);
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard is treated as shown when more than a quarter of the root view height is
            // hidden. For example, with root 2000 and visible 1200, the difference of 800 exceeds
            // 500, so up is called. With visible 1900, the difference is 100, so down is called.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                setWebViewHeight(usableHeightSansKeyboard - heightDifference);
                mKeyboardListener.up();

            } else {
                // keyboard probably just became hidden
                setWebViewHeight(usableHeightNow);
                mKeyboardListener.down();

            }
            mChildOfContent.requestLayout(); //请求重新布局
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
