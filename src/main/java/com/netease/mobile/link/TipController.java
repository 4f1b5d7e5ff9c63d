/*
 * Shows a short centered message in the activity's toast view, and queues it when another message
 * is already on screen.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;

public final class TipController {
    public static void showTip(Activity activity, String str) {
        // A null activity or empty text shows nothing.
        if (activity != null && !TextUtils.isEmpty(str)) {
            ToastView toastView;
            // one toast view per activity, rebuilt when the cached one is gone or not laid out
            synchronized (ToastView.class) {
                SparseArray instanceCache = ToastView.instances;
                // Views are cached by activity hashCode behind a SoftReference, so a view may be
                // collected and is then rebuilt; the lock guards only this cache.
                SoftReference reference = (SoftReference) instanceCache.get(activity.hashCode());
                if (reference != null) {
                    toastView = (ToastView) reference.get();
                } else {
                    toastView = null;
                }
                // A zero width or height means the cached view is not laid out, so a new view
                // replaces it in the cache.
                if (toastView == null || toastView.rootView.getWidth() == 0 || toastView.rootView.getHeight() == 0) {
                    toastView = new ToastView(activity);
                    instanceCache.put(activity.hashCode(), new SoftReference<>(toastView));
                }
            }
            View rootView = toastView.rootView;
            if (rootView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.topMargin = 0;
                // Gravity 17 is Gravity.CENTER, so with the top margin reset the toast sits in the
                // middle.
                layoutParams.gravity = 17;
                toastView.rootView.setLayoutParams(layoutParams);
                ToastView.ToastMessage toastMessage = new ToastView.ToastMessage(str);
                // A new message waits in the queue while another is showing instead of replacing
                // it.
                if (toastView.isShowing) {
                    toastView.queue.add(toastMessage);
                } else {
                    toastView.showMessage(toastMessage);
                }
            }
        }
    }
}
