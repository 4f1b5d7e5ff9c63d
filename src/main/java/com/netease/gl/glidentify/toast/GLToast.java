/*
 * Wraps a platform Toast whose content view is inflated from a custom layout, so callers can show
 * it and later change its text. The static makeText factories build the layout and keep its
 * TextView for later setText calls. They also run ToastNmr1Fix on the Toast before returning it;
 * show, cancel and setGravity then forward to that Toast.
 */
package com.netease.gl.glidentify.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.video.utils.DLog;

import java.lang.reflect.Field;

/**
 * 包装Toast, Andorid N上修复nmr1的BadTokenException的crash
 */

public class GLToast {

    /**
     * Kept so that setText(int) can resolve string resources after construction.
     */
    private Context mContext;
    private Toast mToast;
    private TextView textView;


    public static GLToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    public static GLToast makeText(Context context, CharSequence text, int duration) {
        return new GLToast(context, text, duration);
    }

    private GLToast(Context context, CharSequence text, int duration) {
        mContext = context;
        final LayoutInflater inflate = LayoutInflater.from(context);
        // Inflated with a null parent, so no container layout params are applied; the root view
        // becomes the toast's whole content.
        final View layout = inflate.inflate(R.layout.toast_gl_identify_global_layout, null);
        textView = layout.findViewById(R.id.tvToastContent);
        textView.setText(text);
        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(layout);
        // Patched during construction so every GLToast carries the guarded handler before show is
        // first called.
        ToastNmr1Fix.fix(mToast);
    }

    /**
     * Writes the given Context into the view's private mContext field by reflection; any failure,
     * such as the field being absent, is logged and ignored.
     */
    private static void setContext(View view, Context context) {
        try {
            final Field mContextField = View.class.getDeclaredField("mContext");
            mContextField.setAccessible(true);
            mContextField.set(view, context);
        } catch (Throwable t) {
            DLog.e(GLToast.class.getSimpleName(), "setContext", t);
        }
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public void setDuration(int duration) {
        mToast.setDuration(duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

    public void setText(int resId) {
        // Only the text changes; the duration and view stay as they were built.
        textView.setText(mContext.getText(resId));
    }

    public void setText(String s) {
        textView.setText(s);
    }

    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }
}
