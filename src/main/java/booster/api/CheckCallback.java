/*
 * Receives the single integer result of an asynchronous boosting check.
 */
package booster.api;

/**
 * Answer of BoosterCore.checkBoosting: 0 boosting, 1 not boosting, 2 unsupported, 99 error (the
 * same contract as UUBooster.CheckCallback).
 */
public interface CheckCallback {
    void onCheckBoosting(int result);
}
