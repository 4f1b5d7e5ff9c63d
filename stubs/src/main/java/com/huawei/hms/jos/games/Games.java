package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.core.HmsCore;
import com.huawei.hms.jos.games.buoy.BuoyClient;

/** Stands in for the games entry point. */
public class Games {
    public static PlayersClient getPlayersClient(Activity activity) {
        HmsCore.context(activity);
        return new PlayersClient();
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient();
    }
}
