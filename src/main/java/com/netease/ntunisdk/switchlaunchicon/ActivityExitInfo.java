/*
 * Pairs an activity name with a set of exit reasons. ExitReason separates a full exit from a move
 * to the background.
 */
package com.netease.ntunisdk.switchlaunchicon;

import java.util.HashSet;

/**
 * @Description Activity退出信息
 */

public class ActivityExitInfo {

    /**
     * 退出原因
     */
    public enum ExitReason {
        EXIT,
        BACKGROUND;

        /**
         * Builds a new array on each call, holding EXIT then BACKGROUND.
         */
        public static ExitReason[] allValues() {
            return new ExitReason[]{
                    ExitReason.EXIT,
                    ExitReason.BACKGROUND,
            };
        }
    }

    public String name;

    /**
     * A HashSet, so each reason is stored at most once per activity.
     */
    public HashSet<ExitReason> exitReasons = new HashSet<>();
}
