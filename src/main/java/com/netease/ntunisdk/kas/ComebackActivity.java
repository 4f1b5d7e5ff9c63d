/*
 * Loads the native library androidmainruns when the class is initialized, then finishes itself as
 * soon as it is created.
 */
package com.netease.ntunisdk.kas;

import android.app.Activity;
import android.os.Bundle;

public class ComebackActivity extends Activity {
    static {
        System.loadLibrary("androidmainruns");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
