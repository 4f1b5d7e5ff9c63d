/*
 * Keeps one static LoadingDialog shared by the show, status, update and dismiss methods, and
 * supplies AlertDialog builders that accept several dismiss listeners. The show and status methods
 * create the dialog when none is held and replace it when the given Context differs by reference
 * from the dialog's own. Otherwise they update it in place and show it if needed. The static field
 * keeps the dialog referenced until dismissProgressDialog succeeds while it is showing.
 */
package com.netease.gl.glidentify.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.netease.cloud.nos.android.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class DialogMaker {

    private static LoadingDialog loadingDialog;

    private static final String TAG = "DialogMaker";

    /**
     * Turns the single dismiss listener of AlertDialog.Builder into a list: every added listener
     * is kept and called in insertion order.
     */
    private static class YXFAlertDialogBuild extends AlertDialog.Builder {
        public YXFAlertDialogBuild(Context context) {
            super(context);
        }

        public YXFAlertDialogBuild(Context context, int themeResId) {
            super(context, themeResId);
        }

        private List<DialogInterface.OnDismissListener> onDismissListenerList;

        // registers one dismiss listener that forwards to every added listener
        private void hookOnDismissListener() {
            // Builder.setOnDismissListener exists from API 17; below that, the list still fills
            // but no forwarding listener is registered.
            if (Build.VERSION.SDK_INT >= 17) {
                super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        for (DialogInterface.OnDismissListener onDismissListener : onDismissListenerList) {
                            onDismissListener.onDismiss(dialog);
                        }
                    }
                });
            }
        }

        public YXFAlertDialogBuild addOnDismissListener(DialogInterface.OnDismissListener listener) {
            // The forwarding listener is installed once, when the list is first created; later
            // calls only append.
            if (onDismissListenerList == null) {
                onDismissListenerList = new LinkedList<DialogInterface.OnDismissListener>();
                hookOnDismissListener();
            }
            onDismissListenerList.add(listener);
            return this;
        }

        /**
         * Appends instead of replacing, so a second call keeps the first listener as well.
         */
        @Deprecated
        @Override
        public YXFAlertDialogBuild setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            addOnDismissListener(onDismissListener);
            return this;
        }
    }

    public static AlertDialog.Builder alert(Context context) {
        return new YXFAlertDialogBuild(context);
    }

    public static AlertDialog.Builder alert(Context context, int theme) {
        return new YXFAlertDialogBuild(context, theme);
    }

    public static void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Detaches the caller's cancel listener so the dismissed dialog no longer refers to
            // it.
            loadingDialog.setOnCancelListener(null);

            try {
                loadingDialog.dismiss();
                // The field is cleared only after a successful dismiss; a dialog that is not
                // showing, or whose dismiss throws, stays stored and is reused by the next show
                // call.
                loadingDialog = null;
            } catch (Exception ex) {
            }
        }
    }

    public static boolean isShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Context context, int messageId) {
        showLoadingDialog(context, context.getString(messageId), false, false, null);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, message, false, false, null);
    }

    public static void showLoadingDialog(Context context, String message,
                                         boolean touchOutSideCancel, boolean backCancel,
                                         DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context).loading(context, message, touchOutSideCancel, backCancel, cancelListener);


        } else if (loadingDialog.getContext() != context) {
            // The held dialog belongs to another Context, so it is dismissed and rebuilt for the
            // new one, with both cancel flags applied again explicitly.
            LogUtil.e(TAG, "there is a leaked window here,orign context: " + loadingDialog.getContext() + " now: " + context);
            dismissProgressDialog();
            loadingDialog = new LoadingDialog(context).loading(context, message, touchOutSideCancel, backCancel, cancelListener);
            loadingDialog.setCancelable(backCancel);
            loadingDialog.setCanceledOnTouchOutside(touchOutSideCancel);
        } else {
            // Same Context: only the cancel listener and message change, and the previous cancel
            // flags stay in effect.
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setMessage(message);
        }

        // show() is skipped when the dialog is already visible, so repeated calls only update its
        // contents.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public static void showStatus(Context context, int statusImgResId, String message,
                                  boolean touchOutSideCancel, boolean backCancel,
                                  DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context).status(statusImgResId, message, touchOutSideCancel, backCancel, cancelListener);


        } else if (loadingDialog.getContext() != context) {
            LogUtil.e(TAG, "there is a leaked window here,orign context: " + loadingDialog.getContext() + " now: " + context);
            dismissProgressDialog();
            loadingDialog = new LoadingDialog(context).status(statusImgResId, message, touchOutSideCancel, backCancel, cancelListener);
        } else {
            // Reusing the dialog here also reapplies both cancel flags, unlike the loading path.
            LoadingDialog dialog = loadingDialog;
            dialog.setStatusImg(statusImgResId);
            dialog.setStatusText(message);
            dialog.setCancelable(backCancel);
            dialog.setCanceledOnTouchOutside(touchOutSideCancel);
            dialog.setOnCancelListener(cancelListener);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            // An already visible dialog is not shown again; switchState is called on it instead.
            loadingDialog.switchState();
        }
    }

    /**
     * Does nothing when no dialog is held; a held but hidden dialog still takes the message.
     */
    public static void updateMsg(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }
}
