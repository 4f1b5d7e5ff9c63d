/*
 * Mutable settings for one download-progress notification. The constructor sets the refresh
 * interval, the speed model and the listener name. NotificationKitManager uses that name as the
 * key for its task, listener and receiver maps. The eight title and text fields start as empty
 * strings, so their getters return null only after a setter stores null. No setter checks its
 * value.
 */
package com.netease.sdk.notificationkit;

/**
 *  下载进度的通知栏配置类
 */
public class NotificationConfig {

    /**
     * 刷新时间间隔
     */
    private long mFreshInterval;

    /**
     * Stored as given; this class checks no range.
     */
    private int speedModel;

    /**
     * NotificationKitManager refuses to register a config whose name is null or empty, and derives
     * the notification id from the name's hash.
     */
    private String listenerName;

    /**
     * 暂停下载按钮文案
     */
    private String pauseTitle = "";

    /**
     * 关闭通知栏文案
     */
    private String closeTitle = "";

    /**
     * 完成通知栏文案
     */
    private String finishTitle = "";

    /**
     * 进度通知栏标题
     */
    private String progressTitle = "";
    /**
     * 进度通知栏文本
     */
    private String progressContentText = "";
    /**
     * 暂停下载的文本
     */
    private String pauseContentText = "";
    /**
     * 关闭下载的文本
     */
    private String closeContentText = "";
    /**
     * 下载完成的文本
     */
    private String finishContentText = "";

    /**
     * Note the argument order: the speed model comes first, then the interval. Neither value is
     * checked.
     */
    public NotificationConfig(int speedModel, long freshInterval,String listenerName) {
        this.speedModel = speedModel;
        this.mFreshInterval = freshInterval;
        this.listenerName = listenerName;
    }

    public long getFreshInterval() {
        return mFreshInterval;
    }

    /**
     * Takes the same unchecked value the constructor accepts, and replaces it.
     */
    public void setFreshInterval(long freshInterval) {
        this.mFreshInterval = freshInterval;
    }

    public int getSpeedModel() {
        return speedModel;
    }

    public void setSpeedModel(int speedModel) {
        this.speedModel = speedModel;
    }

    public String getPauseTitle() {
        return pauseTitle;
    }

    public void setPauseTitle(String pauseTitle) {
        this.pauseTitle = pauseTitle;
    }

    public String getCloseTitle() {
        return closeTitle;
    }

    public void setCloseTitle(String closeTitle) {
        this.closeTitle = closeTitle;
    }

    public String getFinishTitle() {
        return finishTitle;
    }

    public void setFinishTitle(String finishTitle) {
        this.finishTitle = finishTitle;
    }

    public String getListenerName() {
        return listenerName;
    }

    /**
     * The manager reads the name at each register and unregister call. If it changes between them,
     * unregisterNotificationBarListener(config) looks up a key that was never registered.
     */
    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public void setProgressTitle(String pregressTitle) {
        this.progressTitle = pregressTitle;
    }

    public String getProgressContentText() {
        return progressContentText;
    }

    public void setProgressContentText(String pregressContentText) {
        this.progressContentText = pregressContentText;
    }

    public String getPauseContentText() {
        return pauseContentText;
    }

    public void setPauseContentText(String pauseContentText) {
        this.pauseContentText = pauseContentText;
    }

    public String getCloseContentText() {
        return closeContentText;
    }

    public void setCloseContentText(String closeContentText) {
        this.closeContentText = closeContentText;
    }

    public String getFinishContentText() {
        return finishContentText;
    }

    public void setFinishContentText(String finishContentText) {
        this.finishContentText = finishContentText;
    }
}
