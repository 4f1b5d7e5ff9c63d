package com.huawei.hmf.tasks;

/** Stands in for the HMS task failure listener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
