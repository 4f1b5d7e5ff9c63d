/*
 * One dialog with two looks that share a single text view: loading shows a spinner and status
 * shows an image. Both public builders set the text, apply the cancel options and then call
 * switchState. The statusMode flag carries the choice from the setters to switchState.
 */
package com.netease.gl.glidentify.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * The shared loading dialog of DialogMaker: a spinner with a message, or a status image with a
 * text; switchState shows whichever the last call set.
 */
public class LoadingDialog extends SafeAppCompatDialog {
    private final ProgressBar progress;
    private final ImageView statusImg;
    private final TextView message;
    /**
     * False shows the spinner and true shows the status image; switchState reads this flag.
     */
    private boolean statusMode;

    public LoadingDialog(Context context) {
        super(context, R.style.gl_identify_easy_dialog_style);
        setContentView(R.layout.gl_identify_dialog_loading);
        progress = (ProgressBar) findViewById(R.id.pb_loading);
        statusImg = (ImageView) findViewById(R.id.iv_status);
        message = (TextView) findViewById(R.id.tv_message);
    }

    public LoadingDialog loading(Context context, String msg, boolean touchOutSideCancel, boolean backCancel,
                                 DialogInterface.OnCancelListener cancelListener) {
        // Reset here because setMessage leaves the flag alone; without the reset, an earlier
        // status call would keep the spinner hidden.
        statusMode = false;
        setMessage(msg);
        setup(touchOutSideCancel, backCancel, cancelListener);
        switchState();
        return this;
    }

    public LoadingDialog status(int statusImgResId, String msg, boolean touchOutSideCancel, boolean backCancel,
                                DialogInterface.OnCancelListener cancelListener) {
        setStatusImg(statusImgResId);
        setStatusText(msg);
        setup(touchOutSideCancel, backCancel, cancelListener);
        switchState();
        return this;
    }

    private void setup(boolean touchOutSideCancel, boolean backCancel, DialogInterface.OnCancelListener cancelListener) {
        // The back key and outside touches are set separately, and the cancel listener is replaced
        // on every call, so a null listener clears the old one.
        setCancelable(backCancel);
        setCanceledOnTouchOutside(touchOutSideCancel);
        setOnCancelListener(cancelListener);
    }

    public void setStatusImg(int resId) {
        // Only sets the flag; the image becomes visible when switchState runs.
        statusMode = true;
        statusImg.setImageResource(resId);
    }

    public void setStatusText(String text) {
        statusMode = true;
        message.setText(text);
        // Empty or null text hides the text view, e.g. status with no message shows the image
        // alone.
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String msg) {
        message.setText(msg);
        message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /**
     * Call this after using setStatusImg or setStatusText on their own, or the spinner stays in
     * view.
     */
    public void switchState() {
        progress.setVisibility(statusMode ? View.GONE : View.VISIBLE);
        statusImg.setVisibility(statusMode ? View.VISIBLE : View.GONE);
    }
}
