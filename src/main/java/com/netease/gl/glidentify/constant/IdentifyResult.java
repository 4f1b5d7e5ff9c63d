/*
 * Sorts integer result codes into those that end the identify flow and those that do not.
 */
package com.netease.gl.glidentify.constant;

/**
 * Result codes that end the identify flow; any other code (0 from a child that was backed out of,
 * 10 for a restart) leaves the current screen open.
 */
public class IdentifyResult {

    public static boolean isVerifyEndType(int code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case -998:
            case -999:
                return true;
            default:
                // Every code at or below -1000 ends the flow too, e.g. -1000 or -1234, but -1 to
                // -997 and 7 do not.
                return code <= -1000;
        }
    }
}
