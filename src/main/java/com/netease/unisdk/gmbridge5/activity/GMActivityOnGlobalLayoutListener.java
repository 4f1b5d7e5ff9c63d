/*
 * Detects the soft keyboard by watching global layout passes of an activity's content view, and
 * shrinks that view to fit above it. Each pass computes the visible height. Only when that height
 * differs from the last one is it compared with the root view height: a gap larger than a quarter
 * of that height means the keyboard is shown, anything else means hidden. The child's layout
 * params height is then set to the visible height or back to MATCH_PARENT, the matching
 * KeyboardListener method is called, and a relayout is requested.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.unisdk.gmbridge5.log.NgLog;

public class GMActivityOnGlobalLayoutListener {

    private final static String TAG = "GMActivityOnGlobalLayoutListener";
    private GMWebviewActivity.KeyboardListener mKeyboardListener;

    private View mChildOfContent;
    /**
     * Visible height from the last handled pass; it starts at 0, so the first layout pass is
     * always handled.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;


    /**
     * The instance stays alive through the layout listener it registers on the view, so callers
     * need not keep a reference.
     */
    public static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener keyboardListener) {
        new GMActivityOnGlobalLayoutListener(activity, keyboardListener);
    }

    private GMActivityOnGlobalLayoutListener(final Activity activity, GMWebviewActivity.KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Assumes the content frame has a child whose layout params are FrameLayout.LayoutParams,
        // otherwise the cast below fails.
        mChildOfContent = content.getChildAt(0);

        // changes to layout whenever the keyboard is shown
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("LongLogTag")
            public void onGlobalLayout() {
                NgLog.d(TAG, "onGlobalLayout...");
                synchronized (activity) {
                    possiblyResizeChildOfContent(activity);
                }
            }
        });

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private int computeUsableHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // top: 状态栏高度（全屏直接为0）
        int statusBarHeight = r.top;

        // 键盘弹起且不是全屏状态，r.bottom为可见区域高度
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);

        int sum = statusBarHeight + (rect.bottom - rect.top);

        // Example: a status bar top of 60 and a visible frame from 60 to 1100 give 60 + 1040 =
        // 1100 on API 19 and up, and 1040 below it.
        return Build.VERSION.SDK_INT >= 19 ? sum : (rect.bottom - rect.top);
    }

    private boolean isFocusInputBox() {
        // False only for one specific device model; on it the height is left unchanged but the
        // listener is still notified.
        return !"Mi A2 Lite".equals(Build.MODEL);
    }

    @SuppressLint("LongLogTag")
    private void possiblyResizeChildOfContent(Activity activity) {
        Log.d(TAG, "Build.MODEL: " + Build.MODEL);
        int usableHeightNow = computeUsableHeight(activity);
        if (usableHeightNow != usableHeightPrevious) {
            int totalHeight = mChildOfContent.getRootView().getHeight();

            // 获取状态栏高度
            // 全屏时应该为0，所以适配需要减去状态栏高度
            if (Build.VERSION.SDK_INT < 19) {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                totalHeight -= statusBarHeight;
            }

            // 根据当前可用高度和总高度，计算差值
            int heightDifference = totalHeight - usableHeightNow;
            // Example: a root height of 1920 and a usable height of 1100 give a gap of 820, which
            // is above 480, so the view is set to 1100 and up() fires.
            if (heightDifference > (totalHeight / 4)) {
                // keyboard probably just became visible
                if (isFocusInputBox()) {
                    frameLayoutParams.height = totalHeight - heightDifference;   // 打开软键盘调整界面高度
                }
                mKeyboardListener.up();

            } else {
                // keyboard probably just became hidden
                if (isFocusInputBox()) {
                    frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;          // 关闭软键盘恢复界面高度
                }
                mKeyboardListener.down();
            }

            // 请求重新layout界面
            mChildOfContent.requestLayout();

            usableHeightPrevious = usableHeightNow;
        }
    }
}
