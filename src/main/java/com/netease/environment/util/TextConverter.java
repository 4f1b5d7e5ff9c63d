/*
 * Normalises text before it is matched, in two optional passes that each depend on a SettingsStore
 * switch and always run in this order: full-width folding first, then traditional-to-simplified
 * transliteration. The transliterator is created once and shared by all calls.
 */
package com.netease.environment.util;

import android.icu.text.Transliterator;

import com.netease.environment.settings.SettingsStore;

/**
 * Brings text to the form the rules are written in: full-width to half-width and traditional to
 * simplified Chinese, each as its switch says. Code points are kept one for one.
 */
public class TextConverter {
    private static final String TAG = "TextConverter";
    private static Transliterator t2s;

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        if (SettingsStore.isFullToHalf()) {
            StringBuilder half = new StringBuilder(result.length());
            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);
                // U+3000 is the full-width space, which lies outside the block below and so needs
                // its own case.
                if (c == '\u3000') {
                    c = ' ';
                } else if (c >= '\uFF01' && c <= '\uFF5E') {
                    // The block U+FF01..U+FF5E sits 0xFEE0 above ASCII, e.g. full-width A, U+FF21,
                    // becomes U+0041 'A'.
                    c = (char) (c - 0xFEE0);
                }
                half.append(c);
            }
            result = half.toString();
        }
        if (SettingsStore.isTraditionalToSimplified()) {
            try {
                synchronized (TextConverter.class) {
                    // If getInstance throws, t2s stays null and the next call tries again.
                    if (t2s == null) {
                        t2s = Transliterator.getInstance("Traditional-Simplified");
                    }
                }
                String simplified = t2s.transliterate(result);
                // On a mismatch in code point count the transliterated text is dropped and the
                // half-width text is returned as it is.
                if (simplified.codePointCount(0, simplified.length()) == result.codePointCount(0, result.length())) {
                    result = simplified;
                }
            } catch (Exception e) {
                Logger2.error(TAG, "no traditional to simplified conversion: " + e);
            }
        }
        return result;
    }
}
