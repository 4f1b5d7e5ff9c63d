/*
 * Shows an OK/Cancel alert in which OK opens the system screen that lets this package install
 * unknown apps, and Cancel just dismisses.
 */
package com.netease.ntunisdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

/**
 * Asks the player to allow installs from this app, and opens that setting.
 */
public class ConfirmDialog {
    private final Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The dialog is shown at once, so the context must be one that can show a dialog, such as
        // an activity.
        new AlertDialog.Builder(context)
                .setMessage("Allow installing apps from this source to finish the update.")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens this app's own entry in that setting; the action
                        // exists from API 26.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + context.getPackageName()));
                        // HookManager adds NEW_TASK when the context is not an activity.
                        HookManager.startActivity(context, intent);
                    }
                })
                .show();
    }
}
