/*
 * Plain holder for one upload's object name, bucket, task id, percent and finish state, read back
 * through isSuccess and isFail.
 */
package com.netease.gl.glidentify.upload;

/**
 * One upload's task and outcome: state 1 is success, 2 failure, 0 not finished.
 */
public class UploadTaskResultWrapper {
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = 2;

    private String objectName;
    private String bucket;
    private String path;
    private String url;
    /**
     * Starts at -1, before any task id has been set.
     */
    private int taskId = -1;
    private int percent;
    /**
     * Left at 0 until set, so a new wrapper is neither a success nor a failure.
     */
    private int state;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFail() {
        return state == STATE_FAIL;
    }

    public boolean isSuccess() {
        return state == STATE_SUCCESS;
    }
}
