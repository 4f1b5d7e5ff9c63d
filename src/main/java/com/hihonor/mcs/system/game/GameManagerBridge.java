package com.hihonor.mcs.system.game;

/**
 * GameManagerBridge
 */
public abstract class GameManagerBridge {

    /**
     * send
     *
     * @param gameInfo gameInfo
     */
    protected abstract void send(String gameInfo);

    /**
     * register
     *
     * @param packageName packageName
     * @param callBack    callBack
     * @return return
     */
    protected abstract boolean register(String packageName, GameManager.GameCallBack callBack);


    /**
     * getInstance
     *
     * @return return
     */
    protected static GameManagerBridge getInstance() {
        // Returns whatever GameBridgeProvider supplies. GameManagerImpl fetches it once, on first
        // registration, and keeps it afterwards.
        return GameBridgeProvider.getBridge();
    }
}
