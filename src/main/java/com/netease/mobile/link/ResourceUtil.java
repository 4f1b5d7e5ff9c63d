/*
 * Looks up colours, colour lists and drawables with a null theme, so values come from the
 * resources alone and not from any activity theme.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resource lookups without a theme.
 */
public final class ResourceUtil {
    /**
     * Same as the Resources overload, using the context's resources; an unknown id throws
     * Resources.NotFoundException.
     */
    public static int getColor(Context context, int id) {
        return getColor(context.getResources(), id);
    }

    public static int getColor(Resources resources, int id) {
        return resources.getColor(id, null);
    }

    public static ColorStateList getColorStateList(Resources resources, int id) {
        return resources.getColorStateList(id, null);
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }
}
