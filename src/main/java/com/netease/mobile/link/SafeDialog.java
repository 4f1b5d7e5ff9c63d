/*
 * Dialog base that keeps show and dismiss from throwing and keeps the navigation bar hidden.
 * FloatEditorDialog instances are the exception: they show normally and are left alone on focus.
 */
package com.netease.mobile.link;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mobile.link.widget.editor.FloatEditorDialog;

/**
 * Dialog that swallows exceptions thrown while showing or dismissing it.
 */
public class SafeDialog extends Dialog {
    public SafeDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    /**
     * Dismisses the dialog if it is showing; exceptions are only logged.
     *
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Dismiss is skipped when the dialog is not showing. Any exception from the framework is
        // logged, not rethrown.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger2.printException(e);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The navigation bar is hidden again on every focus gain, not only when the dialog is
        // shown.
        if (hasFocus) {
            // if 是浮层editor，那不是一个单纯的 SafeDialog，not fullscreen
            if (this instanceof FloatEditorDialog) {
            } else {
                UiUtils.hideNavigationBar(getContext(), getWindow());
            }
        }
    }

    @Override
    public void show() {
        // Calling show on a dialog that is already showing returns before any flags change.
        if(isShowing()){
            return;
        }
        try {
            // if 是浮层editor的 dialog，那不是一个单纯的SafeDialog，not fullscreen
            if (this instanceof FloatEditorDialog) {
                // The float editor path skips both the focus flag and hiding the navigation bar.
                super.show();
                return;
            }

            // apply the immersive flags while the window cannot take focus
            Window window = getWindow();
            if(window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            UiUtils.hideNavigationBar(getContext(), getWindow());
            super.show();
            window = getWindow();
            if(window != null) {
                // Focusability comes back only after super.show returns normally. An exception
                // skips this step and goes straight to logging.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (IllegalArgumentException e) {
            Logger2.printException(e);
        } catch (Exception e) {
            Logger2.printException(e);
        }
    }
}
