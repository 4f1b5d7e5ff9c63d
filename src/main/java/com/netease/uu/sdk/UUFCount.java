/*
 * One static field, null until assigned, with no locking around reads or writes.
 */
package com.netease.uu.sdk;

import booster.core.Analysis;

/**
 * Where the booster's usage events go. Analysis drops events while no receiver is set; the
 * app's analytics side sets one when it wants them.
 */
public class UUFCount {
    public static Analysis.LogEventCallback sLogEventCallback;
}
