/*
 * EditText used inside FloatEditorDialog that closes its dialog when the back key is released,
 * before the input method handles the key. The listener is stored as a KeyPreImeListener but is
 * cast to FloatEditorDialog when used.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.netease.mobile.link.KeyboardPresentController;

public class FloatEditorText extends EditText {

    public interface KeyPreImeListener {
    }

    public KeyPreImeListener keyPreImeListener;

    public FloatEditorText(Context context) {
        super(context);
    }

    public FloatEditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatEditorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyPreImeListener(KeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null) {
            // Only a FloatEditorDialog may be set as the listener; anything else makes this cast
            // throw on the first key. The event still goes to super afterwards, so the input
            // method's own back handling also runs.
            FloatEditorDialog dialog = (FloatEditorDialog) keyPreImeListener;
            // Back key released: close the floating editor
            if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                dialog.hideKeyboardAndDismiss();
                KeyboardPresentController.getInstance().dismiss(dialog);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
