/*
 * Base for click handlers that either call onCustomClick directly or route the click through a
 * debounced wrapper. Calling enableCustomClick turns the wrapper on. On either path,
 * ReflectInvoker's invokeMethod runs first, then onCustomClick, then a debug log.
 */
package com.netease.mobile.link;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {
    public boolean enabled = false;
    public UiUtils.DebouncedClickListener customListener;

    public abstract void onCustomClick(View view);

    @Override
    public final void onClick(View view) {
        // Falls back to a direct call when the wrapper is off or missing, so a listener used
        // without enableCustomClick still reacts to every click.
        if (!this.enabled || this.customListener == null) {
            ReflectInvoker.getInstance().invokeMethod();
            onCustomClick(view);
            Logger2.debug("MobileLink", "CustomClickListener innerCustomClick() is called!");
            return;
        }
        this.customListener.onClick(view);
    }

    /**
     * Returns this, so the call can be chained inline when the listener is set on a view.
     */
    public final BaseClickListener enableCustomClick() {
        this.enabled = true;
        this.customListener = new UiUtils.DebouncedClickListener() {
            @Override // com.netease.mobile.link.UiUtils.DebouncedClickListener
            public final void onValidClick(View v) {
                ReflectInvoker.getInstance().invokeMethod();
                BaseClickListener.this.onCustomClick(v);
                Logger2.debug("MobileLink", "CustomClickListener innerCustomClick() is called!");
            }
        };
        return this;
    }
}
