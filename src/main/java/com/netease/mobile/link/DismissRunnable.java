/*
 * Runnable that calls the popup dismiss listener's onDismiss when run, and does nothing when no
 * listener was given.
 */
package com.netease.mobile.link;

public final class DismissRunnable implements Runnable {
    public final DropListWindow.PopupDismissListener listener;

    public DismissRunnable(final DropListWindow.PopupDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
