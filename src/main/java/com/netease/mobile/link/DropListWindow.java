/*
 * Wraps a focusable PopupWindow around a list view and sizes it in whole item rows. The
 * constructor registers a layout listener on the content exactly once. showAt sizes the popup,
 * wires up the dismiss callback, and stores a DropListCallback for this show in locationListener.
 * It then either shows the popup or updates it in place. DropListLayoutListener is built with this
 * window, so the latest locationListener is the state it can reach.
 */
package com.netease.mobile.link;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A list popup below an anchor view. While it shows, a layout listener on its content puts it
 * back under the anchor once when the window moves (the keyboard opening, say).
 */
public final class DropListWindow {
    public final PopupWindow popup;
    public final View contentView;
    public final int itemHeight;
    /**
     * Replaced on every showAt, so it always carries the most recent anchor, item count and
     * dismiss listener. Null before the first show.
     */
    public DropListListener locationListener;

    public DropListWindow(View contentView, int width, int itemHeight) {
        this.contentView = contentView;
        this.itemHeight = itemHeight;
        // The initial height is one row; showAt always resets it. Passing true makes the popup
        // focusable while it is shown.
        this.popup = new PopupWindow(contentView, width, itemHeight, true);
        this.popup.setOutsideTouchable(true);
        // Registered once per window rather than once per show, so repeated showAt calls never
        // stack listeners.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new DropListLayoutListener(this));
    }

    /**
     * Shows at most five rows of items under the anchor; listener hears the dismiss.
     */
    public static void showAt(DropListWindow window, View anchor, int items, PopupDismissListener listener) {
        // The item count is clamped to between 1 and 5 rows. For example, 0 items gives 1 ×
        // itemHeight, 3 gives 3 × itemHeight, and 8 gives 5 × itemHeight.
        window.popup.setHeight(window.itemHeight * Math.max(1, Math.min(items, 5)));
        window.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A DismissRunnable built from listener is posted to the anchor's message queue,
                // so it runs after onDismiss has returned rather than inside it.
                anchor.post(new DismissRunnable(listener));
            }
        });
        // Everything this call needs is bundled into the action before the popup is shown or
        // updated.
        ShowAction action = new ShowAction(window, anchor, items, listener);
        window.locationListener = new ShowAction.DropListCallback(action);
        // An already visible popup is moved and resized to the height set above instead of being
        // shown a second time.
        if (window.popup.isShowing()) {
            window.popup.update(anchor, window.popup.getWidth(), window.popup.getHeight());
        } else {
            window.popup.showAsDropDown(anchor, 0, 0, Gravity.START);
        }
    }

    public interface PopupDismissListener {
        void onDismiss();
    }

    public interface DropListListener {
    }

    public static final class ShowAction {
        public final DropListWindow window;
        public final View anchor;
        public final int items;
        public final PopupDismissListener listener;

        public ShowAction(DropListWindow window, View anchor, int items, PopupDismissListener listener) {
            this.window = window;
            this.anchor = anchor;
            this.items = items;
            this.listener = listener;
        }

        public static final class DropListCallback implements DropListListener {
            public final ShowAction action;

            public DropListCallback(ShowAction action) {
                this.action = action;
            }
        }
    }
}
