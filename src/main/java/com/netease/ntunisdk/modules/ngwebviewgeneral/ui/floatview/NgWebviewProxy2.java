/*
 * Holds only a nested up/down keyboard callback interface; the class itself has no state or
 * behaviour.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

/**
 * The floating web view's proxy; only its keyboard listener (KeyboardUtil2) is part of this tree.
 */
public class NgWebviewProxy2 {
    public interface KeyboardListener {
        void up();

        void down();
    }
}
