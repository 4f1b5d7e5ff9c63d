/*
 * Detects at runtime whether androidx RecyclerView and ViewPager are present, and reaches
 * ViewPager's private item list and the position and object of each item by reflection. The two
 * support booleans are fixed when the class loads. init() must run before the Field handles are
 * used; it looks them up under a lock and sets initialized only after all three are found. If a
 * lookup fails, the fields may be partly set while initialized stays false, so the flag, not the
 * fields, tells whether they can be used.
 */
package com.netease.mcount.device;

import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * What the host's RecyclerView and ViewPager offer: whether RecyclerView is present and has
 * getChildAdapterPosition, and, by reflection, ViewPager's list of ItemInfo (position, object).
 */
public class PagerReflector {
    public static final boolean recyclerSupported = MCountUtils.classExists("androidx.recyclerview.widget.RecyclerView");
    /**
     * The short-circuit skips the reflective lookup when RecyclerView is absent.
     */
    public static final boolean useAdapterPosition = recyclerSupported && hasAdapterPosition();
    public static volatile boolean initialized;
    public static Field itemsField;
    public static Field positionField;
    public static Field objectField;

    private static boolean hasAdapterPosition() {
        try {
            // Any Throwable, such as ClassNotFoundException or NoSuchMethodException, yields false
            // instead of propagating.
            Class.forName("androidx.recyclerview.widget.RecyclerView").getMethod("getChildAdapterPosition", android.view.View.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized void init() {
        // With synchronized and the volatile flag, concurrent callers find the fields once; after
        // a failure, a later call tries again.
        if (initialized) {
            return;
        }
        try {
            Class<?> pager = Class.forName("androidx.viewpager.widget.ViewPager");
            itemsField = pager.getDeclaredField("mItems");
            // mItems is private, so access must be enabled before any get.
            itemsField.setAccessible(true);
            Class<?> itemInfo = Class.forName("androidx.viewpager.widget.ViewPager$ItemInfo");
            positionField = itemInfo.getDeclaredField("position");
            positionField.setAccessible(true);
            objectField = itemInfo.getDeclaredField("object");
            objectField.setAccessible(true);
            initialized = true;
        } catch (Throwable e) {
            MCountUtils.logException(e);
        }
    }

    public static boolean isRecyclerView(ViewGroup group) {
        // The support flag skips the name check entirely when RecyclerView is missing.
        return recyclerSupported && ViewPathUtils.hasSuperclassNamed(group, "androidx.recyclerview.widget.RecyclerView");
    }

    public static boolean isViewPager(ViewGroup group) {
        // Unlike isRecyclerView, no presence flag guards this; it relies on the name check alone.
        return ViewPathUtils.hasSuperclassNamed(group, "androidx.viewpager.widget.ViewPager");
    }
}
