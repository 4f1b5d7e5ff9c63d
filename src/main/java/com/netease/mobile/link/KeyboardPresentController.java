/*
 * Ties a floating editor dialog to keyboard tracking. A KeyboardWatcher registers a layout
 * listener on the dialog's decor view, the listener schedules a KeyboardCheckTask, and the task
 * compares the window's bottom edge with the screen height to tell whether the keyboard is up.
 * When the keyboard was seen and then disappears, the task asks the singleton controller to
 * dismiss the dialog. The controller also removes the watcher's listener if the current presenter
 * belongs to that dialog. presenter is the one shared watcher and is guarded by the controller's
 * lock.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.netease.mobile.link.widget.editor.ExpandEditText;
import com.netease.mobile.link.widget.editor.FloatEditorDialog;

/**
 * 浮动输入框表现控制器类。
 */
public final class KeyboardPresentController {

    public static KeyboardPresentController instance;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * controller.
     */
    public static KeyboardPresentController getInstance() {
        synchronized (KeyboardPresentController.class) {
            if (instance == null) {
                instance = new KeyboardPresentController();
            }
            return instance;
        }
    }

    /**
     * Null until a watcher is assigned; dismiss clears it only for the dialog that the watcher
     * owns.
     */
    public KeyboardWatcher presenter = null;

    /**
     * A null dialog skips dismissal. A watcher owned by a different dialog is left attached, so
     * dismissing an old dialog doesn't stop tracking for a newer one.
     */
    public final void dismiss(FloatEditorDialog dialog) {
        synchronized (this) {
            Logger2.debug("MobileLink", "FEPresentController: dismiss: " + dialog);
            if (dialog != null) {
                dialog.dismiss();
            }

            // 只去除浮动编辑框相关的事件监听
            if (presenter != null && presenter.isOwnedBy(dialog)) {
                presenter.removeListener();
                presenter = null;
            }
        }
    }

    /**
     * The check that KeyboardLayoutListener posts. screenHeight and window are captured once in
     * the constructor, and the two flags coordinate scheduling and the shown-then-hidden
     * transition.
     */
    public abstract static class KeyboardCheckTask implements Runnable {
        private final FloatEditorDialog dialog;
        public Window window;
        public int screenHeight;

        /**
         * Marked volatile because onGlobalLayout sets it under the task's lock, while run() clears
         * it without that lock.
         */
        public volatile boolean scheduled;

        // 显示完成后，说明软键盘弹出过，便设置属性
        public volatile boolean softInputShown;

        public KeyboardCheckTask(FloatEditorDialog dialog) {
            // With no window, the height stays 0, which makes the layout listener skip all checks
            // for this task.
            window = dialog.getWindow();

            if (window != null) {
                // 获取屏幕高度
                Point pt = new Point();
                window.getWindowManager().getDefaultDisplay().getSize(pt);
                screenHeight = pt.y;
            } else {
                screenHeight = 0;
            }
            scheduled = false;
            softInputShown = false;

            this.dialog = dialog;
        }

        public final boolean isKeyboardOn() {
            View window = this.window != null ? this.window.getDecorView() : null;
            if (window != null) {
                int[] location = new int[2];
                // Example: with a 2000 px screen, a window at y 0 with height 1500 gives 1500 +
                // 100 = 1600 < 2000, so the keyboard counts as on. A height of 1950 gives 2050, so
                // it counts as off.
                window.getLocationOnScreen(location);
                Logger2.debug("MobileLink", String.format("FEPresentController: isKeyboardOn: " +
                                "@windowY=%d, @windowHeight=%d, @screenHeight=%d",
                        location[1], window.getHeight(), screenHeight));
                // 窗口底部与屏幕底部相差超过100像素时视为键盘弹出
                return location[1] + window.getHeight() + 100 < screenHeight;
            }
            // With no window, the keyboard is reported as off.
            return false;
        }

        @Override
        public final void run() {
            // Dismissal needs a shown-then-hidden transition: softInputShown must have been set by
            // an earlier layout pass that saw the keyboard on.
            boolean keyboardOn = isKeyboardOn();
            Logger2.debug("MobileLink", "FEPresentController: onGlobalLayout check run: " + keyboardOn);

            // 当键盘收回时，自动关闭浮动编辑器
            if (softInputShown && !keyboardOn) {
                softInputShown = false;
                Logger2.debug("MobileLink", "FEPresentController: onSoftInputMethodGone");

                KeyboardPresentController.getInstance().dismiss(dialog);
            }

            // Cleared last, whatever the outcome, so the next layout pass can post the check
            // again.
            scheduled = false;
        }
    }

    /**
     * Holds the edit field's window token, used for hiding the keyboard, and the layout listener
     * on the dialog's decor view. If attaching the listener throws, layoutListener is null and
     * removeListener does nothing.
     */
    public static final class KeyboardWatcher {

        public final IBinder windowToken;
        public final FloatEditorDialog dialog;
        public KeyboardLayoutListener layoutListener;

        public KeyboardWatcher(ExpandEditText edit, FloatEditorDialog dialog) {
            // The token is taken once here; it is null if the edit text isn't attached to a window
            // yet.
            windowToken = edit.getWindowToken();
            this.dialog = dialog;
            layoutListener = new KeyboardLayoutListener(dialog);
            try {
                ViewTreeObserver observer = dialog.getWindow().getDecorView()
                        .getViewTreeObserver();
                observer.addOnGlobalLayoutListener(layoutListener);
            } catch (IllegalStateException e) {
                layoutListener = null;
            } catch (Exception e) {
                layoutListener = null;
            }
        }

        public final void removeListener() {
            if (dialog != null && layoutListener != null) {
                Window window = dialog.getWindow();
                try {
                    ViewTreeObserver treeObserver = window.getDecorView().getViewTreeObserver();
                    // API 16 renamed the removal method, so the older name is used below that
                    // level.
                    if (Build.VERSION.SDK_INT >= 16) {
                        treeObserver.removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        treeObserver.removeGlobalOnLayoutListener(layoutListener);
                    }
                } catch (IllegalStateException e) {
                    // Ignore
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        /**
         * Uses the token captured at construction, not the edit field's current one.
         */
        public final void hideKeyboard(Context context) {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        /**
         * Compares references, so only the exact dialog instance matches.
         */
        public final boolean isOwnedBy(FloatEditorDialog dialog) {
            return this.dialog == dialog;
        }
    }
}
