/*
 * Singleton behind GameManager that turns each game call into a string and hands it to a
 * GameManagerBridge backend fetched lazily on the first package-name registerGame. Most outgoing
 * messages are batched in a shared map guarded by sendLock. A dedicated HandlerThread drains the
 * map as one JSON object per tick, rescheduling itself every millisecond until the map is empty.
 * Phone-info updates flow the other way: the backend calls phoneInfoCallback, which caches the
 * text and relays it through the worker thread to the app's GameCallBack. A call that queues a
 * message, and that registerGame chains to, does nothing until registerGame has succeeded, and
 * overload or lock timeouts drop the registration.
 */
package com.hihonor.mcs.system.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.hihonor.mcs.system.game.log.Logger2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameManagerImpl
 */

public final class GameManagerImpl extends GameManager {
    private static final String TAG = "GameKit";

    private static final int MSG_SEND = 0;

    private static final int MSG_PHONE_INFO = 1;

    private static final int MAX_MESSAGE_BYTES = 2048;

    private static final int SEND_DELAY_MS = 1;

    /**
     * enqueueMessage rejects a message only when the map already holds more than this many
     * entries, so up to 11 messages can wait in one batch before the 12th triggers unregistration.
     */
    private static final int MAX_PENDING_MESSAGES = 10;

    private static GameManagerImpl instance = null;

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Guards pendingMessages and sendScheduled across caller threads and the worker thread.
     */
    private static final Lock sendLock = new ReentrantLock();

    /**
     * Last text received from the backend; starts empty and is replayed to the callback when
     * registerGame is called again while registered.
     */
    private String phoneInfo = "";

    private boolean registered = false;

    private GameManagerBridge backend = null;

    private GameCallBack gameCallback = null;

    private int pid = 0;

    private HandlerThread workThread;

    private WorkHandler workHandler;

    /**
     * 0 means no send chain is running; 1 means a MSG_SEND is queued or being handled, so new
     * messages only need to join the map.
     */
    private int sendScheduled = 0;

    private String packageName = "";

    /**
     * Keys are "pkgmsg" plus the map size at insert time, so after each clear they restart at
     * pkgmsg0, pkgmsg1 and so on.
     */
    private HashMap<String, String> pendingMessages = new HashMap<>();

    private GameManagerImpl() {
        // The thread must be started before getLooper returns a looper; if the looper is null,
        // workHandler stays null and every path that posts to it only logs.
        workThread = new HandlerThread("GameKitWorkThread");
        workThread.start();
        Looper looper = workThread.getLooper();
        if (looper != null){
            workHandler = new WorkHandler(looper);
        } else {
            Logger2.error(TAG,"GameKitWorkThread got null looper!");
        }
    }

    final class WorkHandler extends Handler{
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message2) {
            // Runs on GameKitWorkThread, so backend sends and app callbacks never run on the
            // caller's thread.
            switch (message2.what) {
                case MSG_SEND:
                    sendLock.lock();
                    try {
                        // A non-empty batch is sent as a JSON object such as
                        // {"pkgmsg0":"...","pkgmsg1":"..."}, then cleared and a follow-up tick is
                        // scheduled. When a later tick finds the map empty, the chain ends by
                        // resetting sendScheduled. Checking and resetting under the lock keeps
                        // enqueueMessage from seeing a running chain that has just ended.
                        if (pendingMessages.size() != 0) {
                            backend.send(new JSONObject(pendingMessages).toString());
                            Logger2.debug(TAG, "send msg : " + pendingMessages.toString());
                            pendingMessages.clear();
                            sendEmptyMessageDelayed(MSG_SEND, SEND_DELAY_MS);
                        } else {
                            sendScheduled = 0;
                        }
                    } finally {
                        sendLock.unlock();
                    }
                    break;
                case MSG_PHONE_INFO:
                    // Only String payloads are delivered; the app callback receives them on the
                    // worker thread.
                    if (message2.obj instanceof String) {
                        String phoneInfo = (String) message2.obj;
                        if (gameCallback != null) {
                            gameCallback.onPhoneInfoUpdated(phoneInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getInstance
     *
     * @return return
     */
    public static GameManager getInstance() {
        // Creation and the check are under INSTANCE_LOCK, so only one worker thread is ever
        // started.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new GameManagerImpl();
            }
        }
        return instance;
    }

    /**
     * Internal callback handed to the backend in place of the app's callback; it caches the info
     * first so a later re-registration can replay it.
     */
    private GameCallBack phoneInfoCallback = new GameCallBack() {
        @Override
        public void onPhoneInfoUpdated(String info) {
            Logger2.info(TAG, "onPhoneInfoUpdated info=" + info);
            phoneInfo = info;
            if (workHandler != null) {
                Message message = workHandler.obtainMessage(MSG_PHONE_INFO);
                message.obj = phoneInfo;
                workHandler.sendMessage(message);
            } else {
                Logger2.error(TAG,"sendMessage failed: handler is null");
            }
        }
    };

    /**
     * Adds one message to the pending batch and starts the send chain when none is running. It
     * returns without queuing when the map is full, when the lock wait times out, or when the wait
     * is interrupted.
     */
    private void enqueueMessage(String jsonMsg) {
        if (pendingMessages == null) {
            Logger2.error(TAG, "delaymsg is null");
            return;
        }
        boolean sendLockAcquired = false;
        try {
            // Waits at most 50 ms for the worker. On timeout registration is dropped and the worker
            // discards everything pending once its current send ends.
            sendLockAcquired = sendLock.tryLock(50, TimeUnit.MILLISECONDS);
            if (sendLockAcquired) {
                // Overload path: the batch is discarded and registered is cleared, so later update
                // calls are ignored until registerGame succeeds again.
                if (pendingMessages.size() > MAX_PENDING_MESSAGES) {
                    registered = false;
                    Logger2.error(TAG, "msg too intensive,unregister");
                    pendingMessages.clear();
                    return;
                }
                pendingMessages.put("pkgmsg" + pendingMessages.size(), jsonMsg);
                Logger2.debug(TAG, "msg: " + pendingMessages + "");
                if (sendScheduled != 0 || workHandler == null) {
                    Logger2.debug(TAG, "looper is running or handler is null");
                } else {
                    sendScheduled = 1;
                    Logger2.info(TAG, "start send msg");
                    // This starts the send chain.
                    workHandler.sendEmptyMessage(MSG_SEND);
                }
            } else {
                // Timeout path: the clear is posted at the front of the worker queue and takes the
                // lock itself, so it runs after the send in progress. The message being enqueued
                // is not kept.
                registered = false;
                if (workHandler != null) {
                    workHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            sendLock.lock();
                            try {
                                pendingMessages.clear();
                            } finally {
                                sendLock.unlock();
                            }
                        }
                    });
                }
                Logger2.error(TAG, "msg time out");
            }
        } catch (InterruptedException e) {
            // The message is dropped and registration is left unchanged here.
            Logger2.error(TAG, "has InterruptedException");
        } finally {
            if (sendLockAcquired) {
                sendLock.unlock();
            }
        }
    }

    @Override
    public boolean registerGame(String majorVersion, String minVersion) {
        pid = Process.myPid();
        boolean result = registerGame(Integer.toString(pid), gameCallback);
        if (result && backend != null) {
            Bundle bundle = new Bundle();
            bundle.putString("majorVersion", majorVersion);
            bundle.putString("minVersion", minVersion);
            Bundle extraPara = new Bundle();
            extraPara.putBundle("registerGame", bundle);
            enqueueMessage(extraPara.toString());
        }
        return result;
    }

    @Override
    public boolean registerGame(String packageName, GameCallBack callBack) {
        Logger2.info(TAG,"registerGame, packageName:" + packageName + " gameCallback:" + callBack);
        if (TextUtils.isEmpty(packageName)) {
            Logger2.warn(TAG, "register failed: invalid params: packageName:" + packageName);
            return false;
        }

        pid = Process.myPid();
        if (callBack != null) {
            gameCallback = callBack;
        }
        if (backend == null) {
            backend = GameManagerBridge.getInstance();
            Logger2.info(TAG, "It is the first time calling registerGame");
        }
        if (!registered) {
            // The result of the bridge registration becomes the registered flag, so a false return
            // leaves later update calls inert.
            registered = backend.register(packageName, phoneInfoCallback);
        } else {
            if (workHandler != null) {
                Message message = workHandler.obtainMessage(MSG_PHONE_INFO);
                message.obj = phoneInfo;
                workHandler.sendMessage(message);
            } else {
                Logger2.error(TAG,"sendMessage failed: handler is null");
            }
        }
        return  registered;
    }

    @Override
    public boolean registerGame(String majorVersion, String minVersion, GameCallBack callBack) {
        pid = Process.myPid();
        boolean result = registerGame(Integer.toString(pid), callBack);
        if (result && backend != null) {
            Bundle bundle = new Bundle();
            bundle.putString("majorVersion", majorVersion);
            bundle.putString("minVersion", minVersion);
            Bundle extraPara = new Bundle();
            extraPara.putBundle("registerGame", bundle);
            enqueueMessage(extraPara.toString());
        }
        return result;
    }

    @Override
    public void unregisterGame() {
        if (registered) {
            registered = false;
            if (backend != null) {
                backend.send("unregisterGame:" + Integer.toString(pid));
            }
        }
    }

    @Override
    public void updateGameSetting(Bundle bundle) {
        // Wraps the caller's bundle under the "updateGameSetting" key and queues its string form;
        // nothing is sent when not registered.
        if (registered) {
            Bundle gameInfoBundle = new Bundle();
            gameInfoBundle.putBundle("updateGameSetting", bundle);
            if (backend != null) {
                enqueueMessage(gameInfoBundle.toString());
            } else {
                Logger2.warn(TAG,"updateGameSceneInfo failed: did not register game");
            }
        }
    }

    @Override
    public void updateGameStatus(Bundle bundle) {
        // Same pattern as updateGameSetting, under the "updateGameStatus" key.
        if (registered) {
            Bundle gameInfoBundle = new Bundle();
            gameInfoBundle.putBundle("updateGameStatus", bundle);
            if (backend != null) {
                enqueueMessage(gameInfoBundle.toString());
            } else {
                Logger2.warn(TAG,"updateGameStatus failed: did not register game");
            }
        }
    }


    @Override
    public void setTPHotCtrlArea(int areaId, long area_x, long area_y, long area_r, int priority) {
        // Queues a flat JSON object with the area id, x, y, radius and priority. If a put fails,
        // the partly filled object is still queued.
        if (registered) {
            JSONObject TPHotAreaJson = new JSONObject();
            try {
                TPHotAreaJson.put("TPHotAreaID", areaId);
                TPHotAreaJson.put("TPHotArea_X", area_x);
                TPHotAreaJson.put("TPHotArea_Y", area_y);
                TPHotAreaJson.put("TPHotArea_R", area_r);
                TPHotAreaJson.put("TPHotAreaLevel", priority);
            } catch (JSONException e) {
                Logger2.info(TAG, "TPHotAreaJson error");
            }
            if (backend != null) {
                enqueueMessage(TPHotAreaJson.toString());
            } else {
                Logger2.warn(TAG, "GameFpsInfo failed: did not register game");
            }
        }
    }


    @Override
    public void clearTPHotCtrlArea(int tpAreaMod) {
        // Queues a one-field JSON object keyed "clearTPHotCtrlArea" carrying the mode value.
        if (registered) {
            JSONObject TPHotAreaJson = new JSONObject();
            try {
                TPHotAreaJson.put("clearTPHotCtrlArea", tpAreaMod);
            } catch (JSONException e) {
                Logger2.info(TAG, "clearTPHotCtrlArea error");
            }
            if (backend != null) {
                enqueueMessage(TPHotAreaJson.toString());
            } else {
                Logger2.warn(TAG, "GameFpsInfo failed: did not register game");
            }
        }
    }

    @Override
    public void setSceneHint(int sceneType,int sceneId,int sceneStatus) {
        // Queues the three scene values as one JSON object; a failed put only logs, and the object
        // is still queued.
        if (registered) {
            JSONObject updateGameSceneHintJson = new JSONObject();
            try {
                updateGameSceneHintJson.put("gameSceneType", sceneType);
                updateGameSceneHintJson.put("gameSceneScene", sceneId);
                updateGameSceneHintJson.put("gameSceneStatus", sceneStatus);
            } catch (JSONException e) {
                Logger2.info(TAG, "gameSceneStatus error");
            }
            if (backend != null) {
                enqueueMessage(updateGameSceneHintJson.toString());
            } else {
                Logger2.warn(TAG, "updateGameSceneInfo failed: did not register game");
            }
        }
    }

    @Override
    public void setRemindTime(Bundle bundle) {
        // Wraps the caller's bundle under "setRemindTime" and queues its string form while
        // registered.
        if (registered) {
            Bundle setRemindTimeBundle = new Bundle();
            setRemindTimeBundle.putBundle("setRemindTime", bundle);
            if (backend != null) {
                enqueueMessage(setRemindTimeBundle.toString());
            } else {
                Logger2.warn(TAG, "setRemindTime failed: did not register game");
            }
        }
    }
}
