/*
 * Loads menu icons as Bitmaps. decodeFile reads the image size first, then decodes at a
 * power-of-two reduction.
 */
package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Menu icons: a drawable of the app found by name, or a downloaded file scaled down to the icon
 * size.
 */
public class BitmapUtil {
    public static Bitmap decodeResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier gives 0 when the app has no drawable of that name.
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles sample while the halved image still covers both width and height. A 400x300
        // image with a 96x96 target gives sample 2, about 200x150, because 300/4 is below 96. An
        // unreadable file leaves sample at 1, and the decode returns null.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
