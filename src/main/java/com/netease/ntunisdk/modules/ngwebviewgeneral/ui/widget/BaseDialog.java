/*
 * Wraps an Android Dialog built with a fixed style and leaves its content view and pixel size to
 * subclasses. The content view is built on the first show or showOfSaveImageDialog call and kept
 * in mDialogView, so later calls reuse it. The window size is applied only after that content is
 * set. After destroy both references are null, so the show methods must not be called again.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;

public abstract class BaseDialog {
    protected Dialog mDialog;
    protected Context mContext;
    protected View mDialogView;
    /**
     * Screen size in pixels, read once from the display metrics at construction and not refreshed
     * later.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;


    public BaseDialog(Context context) {
        this.mContext = context;
        mDialog = new Dialog(mContext, R.style.uni_wv_dialog);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * 设置弹窗的高宽
     */
    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The subclass sizes replace the MATCH_PARENT values just set; callers run this only after
        // setContentView.
        params.width = getDialogWidth();
        params.height = getDialogHeight();
        window.setAttributes(params);
    }


    /**
     * Pixel height and width for the dialog window, read only when a content view is first
     * installed.
     */
    protected abstract int getDialogHeight();

    protected abstract int getDialogWidth();

    /**
     * Returning null leaves mDialogView null, so show installs no content and the next call tries
     * again.
     */
    protected abstract View initDialogView();

    /**
     * Variant of initDialogView that also takes the confirm and cancel listeners; used only by
     * showOfSaveImageDialog.
     */
    protected abstract View initDialogViewOfOnClickListener(View.OnClickListener confirmOnClickListener, View.OnClickListener cancelOnClickListener);

    /**
     * Dismisses first so the window closes, then drops references; isShowing then returns false.
     */
    public void destroy() {
        dismiss();
        mDialog = null;
        mDialogView = null;
    }


    public Context getContext() {
        return mContext;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        // Content is built once; later calls skip building and reuse the existing view and window
        // size.
        if (mDialogView == null) {
            if (initDialogView() != null) {
                mDialogView = initDialogView();
                mDialog.setContentView(mDialogView);
                setDialogWindowAttributes();
            }
        }
        mDialog.show();
    }


    /**
     * Listeners are used only when no content view exists yet; if one was already built, the new
     * listeners are ignored.
     */
    public void showOfSaveImageDialog(View.OnClickListener confirmOnClickListener, View.OnClickListener cancelOnClickListener) {
        if (mDialogView == null) {
            if (initDialogViewOfOnClickListener(confirmOnClickListener, cancelOnClickListener) != null) {
                mDialogView = initDialogViewOfOnClickListener(confirmOnClickListener, cancelOnClickListener);
                mDialog.setContentView(mDialogView);
                setDialogWindowAttributes();
            }
        }
        mDialog.show();
    }

}
