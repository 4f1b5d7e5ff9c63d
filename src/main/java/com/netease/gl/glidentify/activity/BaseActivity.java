/*
 * Shared base for the identification screens. onCreate colors the status bar through
 * StatusbarHelper. The response methods set a result and close the activity. showResponseDialog
 * lets a subclass end the screen with a chosen result code once the user confirms.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.statusbar.StatusbarHelper;

public class BaseActivity extends Activity {


    protected void response(int resultCode) {
        response(resultCode, new Intent());
    }

    /**
     * A null data intent is replaced by an empty one, so the caller always receives an Intent.
     */
    protected void response(int resultCode, Intent data) {
        setResult(resultCode, data == null ? new Intent() : data);
        finish();
    }

    public int getStatusBarColor() {
        return R.color.gl_identify_transparent;
    }

    public void setSystemBarColor() {
        setSystemBarColor(this);
    }

    /**
     * Subclasses change the bar color by overriding getStatusBarColor, which must return a color
     * resource id, not a color value.
     */
    public void setSystemBarColor(BaseActivity activity) {
        StatusbarHelper.setStatusBarColor(activity, activity.getResources().getColor(getStatusBarColor()),
                activity.getResources().getColor(R.color.gl_identify_colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarColor();
    }

    protected void showForbiddenDialog() {
        showResponseDialog(10, getString(R.string.request_failed));
    }

    /**
     * The dialog is not cancelable, so its confirm button is the only way out; it dismisses and
     * then returns resultCode through response.
     */
    protected void showResponseDialog(int resultCode, String message) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.buildAsAlerter(message, getString(R.string.confirm), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                response(resultCode);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
