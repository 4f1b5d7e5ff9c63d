/*
 * Holds the resources, theme, asset manager, package name and typeface of one resource set, all
 * public and mutable. reset sets every field to null so the object can describe another set.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * One set of resources: the host's own or a loaded skin package.
 */
public class Skin {
    public String path;
    public Resources mRes;
    public Resources.Theme mTheme;
    public AssetManager mAssetManager;
    public String mPackageName;
    public Typeface mTypeface;

    public void reset() {
        path = null;
        mRes = null;
        mTheme = null;
        mAssetManager = null;
        mPackageName = null;
        mTypeface = null;
    }
}
