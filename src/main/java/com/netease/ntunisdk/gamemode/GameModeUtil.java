/*
 * Maps the system game mode to a Unit carrying the raw value and a label. It returns null below
 * API level 31, without a GameManager, or for a value outside the four it names.
 */
package com.netease.ntunisdk.gamemode;

import android.app.GameManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads the game mode the user chose for this app (Android 12+ GameManager). Returns null where
 * the system has no game mode for the app.
 */
public class GameModeUtil {
    public static class Unit {
        public int mode;
        public String text;
    }

    public static Unit getGameMode(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return null;
        }
        GameManager gameManager = context.getSystemService(GameManager.class);
        if (gameManager == null) {
            return null;
        }
        int mode = gameManager.getGameMode();
        Unit unit = new Unit();
        unit.mode = mode;
        // A value of 4 gets the label CUSTOM. Any other value outside the three GameManager
        // constants, such as the unsupported mode, falls to default and gives null. A returned
        // Unit therefore always has text.
        switch (mode) {
            case GameManager.GAME_MODE_STANDARD:
                unit.text = "STANDARD";
                break;
            case GameManager.GAME_MODE_PERFORMANCE:
                unit.text = "PERFORMANCE";
                break;
            case GameManager.GAME_MODE_BATTERY:
                unit.text = "BATTERY";
                break;
            case 4:
                unit.text = "CUSTOM";
                break;
            default:
                return null;
        }
        return unit;
    }
}
