/*
 * Watches the dialog's layout changes to notice the soft keyboard going away. Each layout pass
 * marks the keyboard as shown while the window is lifted. Otherwise it posts the check task 600 ms
 * later on this listener's handler, with at most one post pending, so that the task can close the
 * floating editor once the keyboard is gone.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.netease.mobile.link.widget.editor.FloatEditorDialog;

// 布局变化时检查软键盘状态，键盘收起后关闭浮动编辑框
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final FloatEditorDialog dialog;
    public final Handler handler;
    public final KeyboardPresentController.KeyboardCheckTask checkTask;

    public KeyboardLayoutListener(FloatEditorDialog dialog) {
        this.dialog = dialog;
        // new Handler() binds to the looper of the constructing thread. The listener must
        // therefore be created on a thread that has one, and the delayed check runs on that
        // thread.
        this.handler = new Handler();

        // KeyboardCheckTask is abstract, so an empty anonymous subclass is made here. It reads the
        // dialog's window and screen height at this moment.
        this.checkTask = new KeyboardPresentController.KeyboardCheckTask(dialog) {};
    }

    @Override
    public final void onGlobalLayout() {
        boolean doesTry = false;
        if (checkTask != null) {
            synchronized (checkTask) {
                // A screen height of 0 means the window was missing when the task was built, so no
                // check is ever run or scheduled.
                if (checkTask.screenHeight > 0) {
                    if (checkTask.isKeyboardOn()) {
                        checkTask.softInputShown = true;
                    } else if (!checkTask.scheduled) {
                        // Setting scheduled under the lock means repeated layout passes post the
                        // task only once; run() clears the flag when it finishes.
                        checkTask.scheduled = true;
                        doesTry = true;
                    }
                }
            }
        }

        if (doesTry) {
            Logger2.debug("MobileLink", "FEPresentController: onGlobalLayout check");
            handler.postDelayed(checkTask, 600L);
        }
    }
}
