/*
 * Collects the device's display metrics, orientation, status-bar height and navigation-bar height
 * from the application resources, in two ways. The static init stores them in public static fields
 * shared by the whole process and marks initialization done. makeCurrentScreenInfo instead builds
 * an instance that holds its own snapshot, read at that moment. The deprecated static getters
 * re-run init only after a context has been stored, and dip2px relies on that stored context, so
 * init must be called first. Navigation-bar presence and status-bar height are read through
 * platform resources and reflection, each with a fallback value.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Screen Utility
 *
 * This class is used for checking the feature of current phone, or just getting some screen info
 * such steups calculation, Oritation issue, screen size ... etc
 *
 */
public class ScreenUtil {

    /**
     * Returns true only for the two hard-coded model strings reported by DeviceUtils.getModel, and
     * false for every other model.
     */
    @Deprecated
    public static boolean isHoleScreen() {
        if (DeviceUtils.getModel().equals("VCE-AL00") || DeviceUtils.getModel().equals("SM-G975N")) {
            return true;
        }
        return false;
    }

    private static double RATIO = 0.85;  // General Ratio for getting Width

    /**
     * Holds the last value computed by getDialogWidth, and stays zero until that method runs.
     */
    public static int dialogWidth;

    /**
     * The public static fields below are written only by init, and keep their defaults (zero, -1
     * or false) until it runs.
     */
    public static int screenWidth;  // Screen width
    public static int screenHeight; // Screen height
    public static int screenMax;   // the longer one from height/width
    public static int screenMin;   // the shorter one from height/width
    public static float density;  // screen density
    public static float scaleDensity;
    public static float xdpi;   // xdpi: Physical pixels per inch on the screen
    public static float ydpi;   // ydpi: Physical pixels per inch on the screen
    public static float actionbarheight;  // actionbar height
    public static int   densityDpi;
    public static int   statusbarheight;
    public static int   navbarheight;
    public static int oritation = -1; // Screen Oritation
    /**
     * Height divided by width, set only by the first init that finds it still zero, so later calls
     * after a rotation keep the first value; e.g. 2340 by 1080 gives about 2.17.
     */
    public static double initialScreenRatio = 0;
    public static boolean hasNav = false;
    /**
     * Application context kept by init; once it is non-null, the deprecated getters re-run init on
     * each call.
     */
    private static Context sContext; // context, interact with android system
    private static boolean initFinish;

    /**
     * The instance fields mirror the static ones but belong to one snapshot built by the
     * constructor, and nothing updates them afterwards.
     */
    private int mOrientation = -1;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenMin;
    private int mScreenMax;
    private float mDensity;
    private float mScaleDensity;
    private float mXdpi;
    private float mYdpi;
    private int mDensityDpi;

    private int mStatusBarHeight;
    private int mNavBarHeight;

    private boolean mHasNav;

    private double mInitialScreenRatio = 0;


    private ScreenUtil(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        mOrientation = resources.getConfiguration().orientation;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenMin = Math.min(mScreenHeight, mScreenWidth);
        mScreenMax = Math.max(mScreenHeight, mScreenWidth);
        mDensity = metrics.density;
        mScaleDensity = metrics.scaledDensity;
        mXdpi = metrics.xdpi;
        mYdpi = metrics.ydpi;
        mDensityDpi = metrics.densityDpi;
        mStatusBarHeight = getStatusBarHeight(context);
        mNavBarHeight = getNavBarHeight(context);
        // A new instance always starts at zero, so the ratio is always computed here from this
        // snapshot's own height and width.
        if(mInitialScreenRatio == 0){
            mInitialScreenRatio = mScreenHeight*1.0/mScreenWidth;
        }
        mHasNav = hasNavigationBar(context);
    }

    /**
     * Each call returns a new snapshot, so it reflects the configuration at call time rather than
     * at the last init.
     */
    public static ScreenUtil makeCurrentScreenInfo(Context context){
        return new ScreenUtil(context);
    }

    public int getCurrentScreenHeight(){
        return mScreenHeight;
    }

    public int getCurrentStatusBarHeight(){
        return mStatusBarHeight;
    }

    public int getCurrentNavBarHeight(){
        return mNavBarHeight;
    }

    public int getCurrentScreenWidth(){
        return mScreenWidth;
    }

    public int getCurrentScreenMax(){
        return mScreenMax;
    }

    public int getCurrentScreenMin(){
        return mScreenMin;
    }

    public float getCurrentScaleDensity(){
        return mScaleDensity;
    }

    public float getCurrentDensity(){
        return mDensity;
    }

    public float getCurrentXdpi() {
        return mXdpi;
    }

    public float getCurrentYdpi() {
        return mYdpi;
    }

    public int getCurrentDensityDpi() {
        return mDensityDpi;
    }

    public int getCurrentOrientation() {
        return mOrientation;
    }

    public double getCurrentScreenRatio(){
        return mInitialScreenRatio;
    }

    public boolean isCurrentHasNav(){
        return mHasNav;
    }

    /**
     * A null context is ignored and leaves every field untouched. Each call overwrites the static
     * metrics with current values, except initialScreenRatio, and then passes the context to
     * DisplayUtil.setCustomDensity.
     */
    public static void init(Context context) {
        if (context != null){
            sContext = context.getApplicationContext();
            Resources resources = context.getApplicationContext().getResources();
            oritation = resources.getConfiguration().orientation;

            DisplayMetrics metrics = resources.getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            screenMin = Math.min(screenHeight, screenWidth);
            screenMax = Math.max(screenHeight, screenWidth);
            density = metrics.density;
            scaleDensity = metrics.scaledDensity;
            xdpi = metrics.xdpi;
            ydpi = metrics.ydpi;
            densityDpi = metrics.densityDpi;
            statusbarheight = getStatusBarHeight(context);
            navbarheight = getNavBarHeight(context);
            if(initialScreenRatio == 0){
                initialScreenRatio = screenHeight*1.0/screenWidth;
            }
            hasNav = hasNavigationBar(context);

            DisplayUtil.setCustomDensity(context);

            if (sContext != null) {
                initFinish = true;
            }
        }
    }

    /**
     * True once init has stored a context; nothing resets it to false.
     */
    public static boolean isInitFinish() {
        return initFinish;
    }

    /**
     * Before the first init, sContext is null, so no refresh happens and the default of zero is
     * returned; after that, each call re-reads the metrics from the passed context.
     */
    @Deprecated
    public static int getDisplayWidth(Context mContext) {
        if(sContext != null){
            init(mContext);
        }
        return screenWidth;
    }

    @Deprecated
    public static int getDisplayHeight(Context mContext) {
        if(sContext != null){
            init(mContext);
        }
        return screenHeight;
    }

    @Deprecated
    public static int getScreenMin(Context mContext) {
        // Unlike the other getters, this one initializes only while the shorter side is still
        // zero, and otherwise returns the stored value without refreshing.
        if (screenMin == 0) {
            init(mContext);
        }
        return screenMin;
    }
    @Deprecated
    public static int getScreenMax(Context mContext) {
        if(sContext != null){
            init(mContext);
        }
        return screenMax;
    }

    @Deprecated
    public static float getActionbarheight(Context mContext, int size) {
        if(sContext != null){
            init(mContext);
        }
        // The first non-zero dimension resolved from a resource id is cached, so later calls
        // return it even when they pass a different id.
        if (actionbarheight == 0) {
            actionbarheight = mContext.getResources()
                    .getDimension(size);
        }
        return actionbarheight;
    }

    /**
     * Uses the longer side as the height, so the result is the same in portrait and landscape,
     * then subtracts the status bar; e.g. 2340 with an 80 px status bar gives 2260.
     */
    @Deprecated
    public static float getScreenHeight(Context mContext) {
        float height = getDisplayHeight(mContext);
        float width = getDisplayWidth(mContext);
        if(width > height){
            height = width;
        }
        float statusbar = statusbarheight;
        float navigationbar = navbarheight;

        String brand = android.os.Build.MANUFACTURER;
        // On Meizu devices the navigation bar is also subtracted, unless the smartbar auto-hide
        // system setting reads 1 (a missing setting counts as 0); with a 130 px bar, the example
        // above becomes 2130.
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("meizu")) {
            boolean autohide = Settings.System.getInt(mContext.getContentResolver(), "mz_smartbar_auto_hide", 0) == 1;
            if (autohide) {
                return height - statusbar;
            } else {
                return height - statusbar - navigationbar;
            }
        }

        return height - statusbar;
    }

    /**
     * Resolves the platform dimen by name, and returns zero when the resource does not exist.
     */
    private static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        if (id > 0) {
            result = res.getDimensionPixelSize(id);
        }
        return result;
    }

    private static boolean hasNavigationBar(Context context) {

        // Below API level 19 the bar is always reported as absent.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();

        // The config resource value is used unless the qemu.hw.mainkeys property reads "1" (false)
        // or "0" (true). A missing config resource gives false.
        if (id != 0) {
            boolean hasNavigationBar = context.getResources().getBoolean(id);
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
                m.setAccessible(true);
                String navBarOverride = (String) m.invoke(null, new Object[]{"qemu.hw.mainkeys"});
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasNavigationBar;
        }

        return false;
    }

    /**
     * Reads the internal status_bar_height resource id by reflection; any failure is printed and
     * leaves the height at zero.
     */
    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // 反射R.java
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            final int status_bar_height = (Integer) clazz.getField("status_bar_height").get(o);
            statusHeight = context.getResources().getDimensionPixelSize(status_bar_height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero result, whether from a failure or from the resource itself, falls back to 25 dp
        // converted through DisplayUtil.dip2px.
        if(statusHeight == 0){
            statusHeight = DisplayUtil.dip2px(context, 25);
        }
        return statusHeight;
    }

    @Deprecated
    public static int getOrientationOfData(Context context){
        if(sContext != null){
            init(context);
        }
        return oritation;
    }

    /**
     * Uses the context stored by init, so it depends on init having been called first.
     */
    @Deprecated
    public static int dip2px(float dipValue) {
        return DisplayUtil.dip2px(sContext, dipValue);
    }

    @Deprecated
    public static int px2dip(Context context, float pxValue) {
        return DisplayUtil.px2dip(context, pxValue);
    }

    @Deprecated
    public static float sp2px(Context context, float sp) {
       return DisplayUtil.sp2px(context, sp);
    }


    @Deprecated
    public static float px2sp(Context context, float px) {
        return DisplayUtil.px2sp(context, px);
    }

    /**
     * Takes 0.85 of the shorter side, truncated to an int and also stored in dialogWidth; e.g.
     * 1080 px gives 918.
     */
    @Deprecated
    public static int getDialogWidth(Context context) {
        if(sContext != null) {
            init(context);
        }
        dialogWidth = (int) (getScreenMin(context) * RATIO);
        return dialogWidth;
    }
}
