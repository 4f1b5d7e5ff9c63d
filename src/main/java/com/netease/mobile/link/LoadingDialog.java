/*
 * A dialog with the module's alert style, a transparent window background and the loading layout.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * The waiting dialog shown while a request runs.
 */
public final class LoadingDialog extends SafeDialog {
    public LoadingDialog(Activity activity) {
        super(activity, R.style.MobileLink_AlerterDialog);
        Window window = getWindow();
        // getWindow can return null, so the background is only set when a window exists.
        if (window != null) {
            // Color 0 is fully transparent, so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setContentView(R.layout.mobile_link__loading);
    }
}
