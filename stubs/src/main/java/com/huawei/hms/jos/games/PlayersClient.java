package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

/** Stands in for the games players client: needs JOS init and a signed-in account. */
public class PlayersClient {
    private GameTrialProcess trialProcess;

    private Exception notReady() {
        if (!HmsCore.isGameInited()) {
            return HmsCore.error(7018, "init not called");
        }
        if (HmsCore.uid() == null) {
            return HmsCore.error(7013, "not signed in");
        }
        return null;
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        Exception e = notReady();
        return e != null ? Task.<Player>fromException(e) : Task.fromResult(new Player());
    }

    public Task<Integer> getUserPlayState() {
        Exception e = notReady();
        return e != null ? Task.<Integer>fromException(e) : Task.fromResult(1);
    }

    /** The plain account has no real-name record on file, so it does not count as adult. */
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Exception e = notReady();
        return e != null ? Task.<PlayerExtraInfo>fromException(e)
                : Task.fromResult(new PlayerExtraInfo("{\"isAdult\":false}"));
    }

    public void setGameTrialProcess(GameTrialProcess process) {
        trialProcess = process;
    }
}
