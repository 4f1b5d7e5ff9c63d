/*
 * Web view activity that loads the androidmainruns native library and takes its configuration from
 * the launching intent. The intent's extras are copied into static GmSettings fields, debug
 * logging is toggled and language info is installed, all before the base onCreate runs, so the
 * base setup reads the caller's values. On destroy the language info is cleared and the process is
 * ended.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

public class GMWebviewActivityEx3 extends GMWebviewActivity {

        /**
         * Intent extra key under which the caller passes a parcelable I18nInfo.
         */
        public static final String GM_I18N_INFO = "GM_I18N_INFO";

        static {
            System.loadLibrary("androidmainruns");
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Intent intent = getIntent();
            // Without an intent, every setting keeps its current value; missing extras become 0,
            // false or null, the defaults of their getters.
            if (intent != null) {
                GmSettings.ORIENTATION = intent.getIntExtra("ORIENTATION", 0);
                GmSettings.THEME_TRANSLUCENT = intent.getIntExtra("THEME_TRANSLUCENT", 0);
                GmSettings.CUTOUT_MODE_SHORT_EDGES = intent.getIntExtra("CUTOUT_MODE_SHORT_EDGES", 0);
                GmSettings.CUTOUT_MARGIN = intent.getIntExtra("CUTOUT_MARGIN", 0);
                GmSettings.CUTOUT_BLACK_BORDER = intent.getIntExtra("BLACK_BORDER", 0);
                GmSettings.CUTOUT_BLACK_BORDER_COLOR = intent.getStringExtra("BLACK_BORDER_COLOR");
                GmSettings.WEBVIEW_BACKGROUND_COLOR = intent.getStringExtra("WEBVIEW_BACKGROUND_COLOR");
                GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = intent.getIntExtra("ENABLE_UNISDK_PERMISSION_TIPS", 0);
                GmSettings.UNISDK_PERMISSION_TIPS = intent.getStringExtra("UNISDK_PERMISSION_TIPS");
                GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = intent.getStringExtra("UNISDK_GM_PERMISSION_RECORD_TIPS");
                GmSettings.USERAGENT_CHANNEL = intent.getStringExtra("USERAGENT_CHANNEL");
                GmSettings.USERAGENT_UDID = intent.getStringExtra("USERAGENT_UDID");
                GmSettings.USERAGENT_EXTEND = intent.getStringExtra("USERAGENT_EXTEND");
                GmSettings.UNISDK_PERMISSION_TIPS2 = intent.getStringExtra("UNISDK_PERMISSION_TIPS2");
                GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = intent.getIntExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", 0);
                GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = intent.getIntExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", 0);
                GmSettings.GM_WEBVIEW_SINGLE_PROCESS = intent.getIntExtra("GM_WEBVIEW_SINGLE_PROCESS", 0);
                GmSettings.CAMERA_PERMISSION = intent.getIntExtra("CAMERA_PERMISSION", 0);
                GmSettings.WEBVIEW_ORBIT_VERSION = intent.getStringExtra("WEBVIEW_ORBIT_VERSION");
                GmSettings.IS_HAS_START_UP = intent.getBooleanExtra("IS_HAS_START_UP", false);
                GmSettings.IS_TURN_OFF_SENSOR = intent.getBooleanExtra("IS_TURN_OFF_SENSOR", false);
                GmSettings.IS_ENABLE_RTL = intent.getBooleanExtra("IS_ENABLE_RTL", false);
                NgLog.isDebug = intent.getBooleanExtra("NGLOG_ISDEBUG", false);

                // 语言配置
                I18nInfo i18nInfo = intent.getParcelableExtra(GM_I18N_INFO);
                if (i18nInfo != null) {
                    I18nManager.setI18nInfo(i18nInfo);
                }
            }

            // Called last so the base activity sees the settings copied above.
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            I18nManager.setI18nInfo(null);
            // Ends the current process, so no static settings or activity state outlive this
            // activity in it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
}
