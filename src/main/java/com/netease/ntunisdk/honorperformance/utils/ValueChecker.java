/*
 * Range checks for numeric settings, each returning true when the value is not accepted, so
 * callers reject on true. Discrete settings are tested for membership in fixed sets of allowed
 * values; level, reBirth and launch use inclusive bounds.
 */
package com.netease.ntunisdk.honorperformance.utils;

import java.util.Arrays;
import java.util.HashSet;

public class ValueChecker {
    /**
     * Only these nine frame rates pass; 45 and 60 are accepted, while 50 or 0 report invalid.
     */
    private static final HashSet<Integer> fpsSet = new HashSet<>(Arrays.asList(
            24, 25, 30, 40, 45, 60, 90, 120, 144
    ));
    /**
     * Resolution allows 0 to 5 and picture quality 0 to 6; the two on/off settings below allow
     * only 0 and 1.
     */
    private static final HashSet<Integer> resolutionSet = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5));
    private static final HashSet<Integer> picQualitySet = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
    private static final HashSet<Integer> antiAliasingSet = new HashSet<>(Arrays.asList(0, 1));
    private static final HashSet<Integer> shadowSet = new HashSet<>(Arrays.asList(0, 1));

    public static boolean isInvalidFps(int fpsFromJson) {
        return !fpsSet.contains(fpsFromJson);
    }

    public static boolean isInvalidResolution(int resolutionFromJson) {
        return !resolutionSet.contains(resolutionFromJson);
    }

    public static boolean isInvalidPicQuality(int picQualityFromJson) {
        return !picQualitySet.contains(picQualityFromJson);
    }

    public static boolean isInvalidAntiAliasing(int antiAliasingFromJson) {
        return !antiAliasingSet.contains(antiAliasingFromJson);
    }

    public static boolean isInvalidShadow(int shadowFromJson) {
        return !shadowSet.contains(shadowFromJson);
    }



    /**
     * Accepts 1 to 3; unlike the sets above, 0 is invalid here.
     */
    public static boolean isInvalidLevel(int levelFromJson) {
        if (levelFromJson <= 0 || levelFromJson > 3) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive 0 to 100: 100 passes, while -1 and 101 fail.
     */
    public static boolean isInvalidReBirth(int reBirthLevelFromJson) {
        if (reBirthLevelFromJson < 0 || reBirthLevelFromJson > 100) {
            return true;
        }
        return false;
    }


    /**
     * Inclusive 0 to 60: 60 passes and 61 fails.
     */
    public static boolean isInvalidLaunch(int launchFromJson) {
        if (launchFromJson < 0 || launchFromJson > 60) {
            return true;
        }
        return false;
    }

}
