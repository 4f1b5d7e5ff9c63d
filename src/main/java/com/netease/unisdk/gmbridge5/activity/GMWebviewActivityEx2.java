/*
 * Same as GMWebviewActivity, plus loading the androidmainruns native library when the class
 * initializes.
 */
package com.netease.unisdk.gmbridge5.activity;

public class GMWebviewActivityEx2 extends GMWebviewActivity {
    static {
        System.loadLibrary("androidmainruns");
    }
}
