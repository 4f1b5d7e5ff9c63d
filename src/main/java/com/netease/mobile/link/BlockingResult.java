package com.netease.mobile.link;

/**
 * One-shot handoff between a setter and a single waiting thread. state is 0 idle, 1 waiting, 2
 * done, 3 interrupted.
 */
public final class BlockingResult<Result> {
    public final Object lock = new Object();

    /** result data came from external setter */
    public Result value = null;

    /** result context state */
    public int state = 0;

    /** result timeout as time millis */
    public long timeoutMs = 0;

    /**
     * await for result: either got,
     * or time out and default result.
     */
    public final void await() {
        synchronized (lock) {

            // Only the first await waits. If setResult already ran, state is 2 and this returns at
            // once.
            if (state == 0) {
                state = 1;

                //block and wait result data
                try {
                    // Object.wait(0) waits without limit, so the default timeout of 0 and negative
                    // values both block until setResult.
                    if (timeoutMs >= 0) {
                        lock.wait(this.timeoutMs);
                    } else {
                        lock.wait();
                    }
                    // Also reached on timeout, so value may still be null.
                    state = 2;
                } catch (InterruptedException e) {
                    state = 3;
                }
            }
        }
    }

    /** set result data from external. */
    public final void setResult(Result value) {
        synchronized (lock) {
            final boolean await = (this.state == 1);

            this.value = value;
            this.state = 2;

            //notify waiting thread to get result data
            if (await) {
                // notify wakes a single waiter only.
                lock.notify();
            }
        }
    }
}
