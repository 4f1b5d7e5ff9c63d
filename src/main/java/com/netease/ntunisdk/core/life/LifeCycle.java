/*
 * Every method mirrors an activity callback, so an implementer must supply all of them, even the
 * ones it ignores. Saved state can arrive through either onRestoreInstanceState overload, the
 * second adding the PersistableBundle. onBackPressed hands a boolean back to its caller.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The activity callbacks LifeCycleManager hands on.
 */
public interface LifeCycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAttachedToWindow();

    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onOrientationChanged(int newOrientation);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState);

    void onResume();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}
