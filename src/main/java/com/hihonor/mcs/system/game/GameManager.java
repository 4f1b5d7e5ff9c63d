package com.hihonor.mcs.system.game;

import android.os.Bundle;

/**
 * GameManager
 */
public abstract class GameManager {
    /**
     * GameCallBack
     */
    public interface GameCallBack {
        /**
         * onPhoneInfoUpdated
         *
         * @param gameInfo gameInfo
         */
        void onPhoneInfoUpdated(String gameInfo);
    }

    /**
     * register Game
     *
     * @param majorVersion majorVersion
     * @param minVersion   minVersion
     * @return return
     */
    public abstract boolean registerGame(String majorVersion, String minVersion);

    /**
     * register Game
     *
     * @param packageName  packageName
     * @param gameCallBack gameCallBack
     * @return return
     */
    public abstract boolean registerGame(String packageName, GameCallBack gameCallBack);

    /**
     * register Game
     *
     * @param majorVersion majorVersion
     * @param minVersion   minVersion
     * @param gameCallBack gameCallBack
     * @return return
     */
    public abstract boolean registerGame(String majorVersion, String minVersion,
            GameCallBack gameCallBack);

    /**
     * unregisterGame
     */

    public abstract void unregisterGame();

    /**
     * updateGameSetting
     *
     * @param bundle bundle
     */
    public abstract void updateGameSetting(Bundle bundle);


    /**
     * updateGameStatus
     *
     * @param bundle bundle
     */
    public abstract void updateGameStatus(Bundle bundle);

    /**
     *TouchPanel
     *setTPHotCtrlArea
     *
     * @param areaId    area id
     * @param area_x    area x
     * @param area_y    area y
     * @param area_r    area r
     * @param priority  area level
     */
    public abstract void setTPHotCtrlArea(int areaId, long area_x, long area_y, long area_r, int priority);
    /**
     *TouchPanel
     *clearTPHotCtrlArea
     * @param tpAreaMod area to clear
     */
    public abstract void clearTPHotCtrlArea(int tpAreaMod);


    /**
     *setSceneHint
     *
     * @param sceneType    scene type
     * @param sceneId      scene id
     * @param sceneStatus  scene status
     */
    public abstract void setSceneHint(int sceneType,int sceneId,int sceneStatus);

    /**
     * setRemindTime
     *
     * @param bundle bundle
     */
    public abstract void setRemindTime(Bundle bundle);

    /**
     * getGameManager
     *
     * @return return
     */
    public static GameManager getGameManager() {
        // Every caller shares one process-wide GameManagerImpl, created on the first call.
        // Creating it starts a worker thread that batches outgoing messages and delivers
        // phone-info callbacks. That thread is never stopped, so repeated calls return the same
        // object rather than starting more threads.
        return GameManagerImpl.getInstance();
    }
}
