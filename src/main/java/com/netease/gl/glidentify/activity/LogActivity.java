/*
 * Measures how long each screen stays in the foreground: onResume records the start time, and
 * onPause logs the elapsed milliseconds with the page key and params.
 */
package com.netease.gl.glidentify.activity;

import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.HashMap;
import java.util.Map;

public class LogActivity extends BaseActivity{

    private long beginTime = 0;
    Map<String,Object> pageParams = new HashMap<>();

    /**
     * Subclasses can override the fixed key "135" and fill pageParams to tag their own page.
     */
    public String getPageKey(){
        return "135";
    }

    public Map<String,Object> getPageParams(){
        return pageParams;
    }

    @Override
    protected void onPause() {
        super.onPause();
        long onPause = System.currentTimeMillis();
        long duration = onPause - beginTime;
        IDSDKLogUtils.logPageView(duration,getPageKey(), getPageParams());
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginTime = System.currentTimeMillis();
    }

}
