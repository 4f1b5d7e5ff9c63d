/*
 * Process-wide holder for one loading dialog shared by the link pages. showProgress creates and
 * shows it for an activity. dismissProgress hides it and drops the reference, so the next show
 * builds a fresh dialog for whatever activity is current then. Exceptions from showing or
 * dismissing are swallowed, so a window that has gone away does not crash the app.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class ProgressDialogHelper {
    public LoadingDialog dialog;
    public static volatile ProgressDialogHelper instance;

    /**
     * Double-checked lazy creation; the volatile field makes the created instance visible to other
     * threads.
     */
    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogHelper.class) {
                if (instance == null) {
                    instance = new ProgressDialogHelper();
                }
            }
        }
        return instance;
    }

    public final void showProgress(Activity activity) {
        Logger2.debug("ProgressImpl", "showProgress");
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }
        // 创建dialog对象,设置不可取消
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            dialog.setCancelable(false);
            // The decor view's visibility follows LinkSettings.progressVisible, so the dialog can
            // be showing without being drawn.
            setDialogVisible(LinkSettings.progressVisible);
        }

        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (IllegalArgumentException e) {
                // 某些系统异常捕获
            } catch (Exception e) {
                // BadTokenException，捕获异常不导致崩溃
            }
        }
    }

    public final void dismissProgress() {
        Logger2.debug("ProgressImpl", "dismissProgress");
        if (dialog != null) {
            final LoadingDialog tempProgress = dialog;
            if (tempProgress.isShowing()) {
                try {
                    tempProgress.dismiss();
                } catch (IllegalArgumentException e) {
                    // 某些系统异常捕获
                } catch (Exception e) {
                    // BadTokenException，捕获异常不导致崩溃
                }
            }
            // Cleared even when dismiss threw, so a failed dialog is never reused.
            dialog = null;
        }
    }

    public final void setDialogVisible(boolean isVisible) {
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
