package com.huawei.hmf.tasks;

/** Stands in for the HMS task completion listener. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
