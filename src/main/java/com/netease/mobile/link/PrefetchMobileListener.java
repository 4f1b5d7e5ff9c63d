/*
 * Receives QuickLogin's pre-mobile callback for PrefetchMobileTask and releases the task's
 * BlockingResult with either the phone string or null.
 */
package com.netease.mobile.link;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

public final class PrefetchMobileListener extends QuickLoginPreMobileListener {
    public final PrefetchMobileTask owner;
    public final BlockingResult<String> result;

    public PrefetchMobileListener(final PrefetchMobileTask owner, final BlockingResult<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onGetMobileNumberError(final String accessCode, final String reason) {
        Logger2.debug("MobileLink", "prefetchMobile: onGetMobileNumberError: " + accessCode + " " + reason);
        // On error the number from any earlier success is dropped, along with waking the waiter.
        owner.prefetchedNumber = null;
        result.setResult(null);
    }

    @Override
    public final void onGetMobileNumberSuccess(final String number, final String phone) {
        Logger2.debug("MobileLink", "prefetchMobile: onGetMobileNumberSuccess: " + number + " " + phone);
        // On success the phone and the operator name are stored in the session account before the
        // waiting task is woken.
        LinkSession.getInstance().account.ydPreNum = phone;
        LinkSession.getInstance().account.operator = PrefetchMobileTask.getOperatorName(owner.activity);
        owner.prefetchedNumber = phone;
        result.setResult(phone);
    }
}
