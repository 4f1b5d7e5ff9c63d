/*
 * Wires a phone EditText to an optional delete button and to a submit listener for the keyboard's
 * action key. The delete button's visibility follows the text through a watcher. getText strips
 * spaces before returning the number.
 */
package com.netease.mobile.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * A phone number field: its delete button shows while there is text and clears it; the keyboard's
 * action key submits through the given listener.
 */
public final class PhoneInputField {
    public final EditText editText;
    public final View deleteView;

    public PhoneInputField(EditText editText, View deleteView, UiUtils.DebouncedClickListener submitListener) {
        this.editText = editText;
        this.deleteView = deleteView;
        // The action-key handler is installed whether or not a delete view is given.
        editText.setOnEditorActionListener(new UiUtils.EditorActionListener(submitListener));
        // Without a delete view, both the button and the text watcher are skipped.
        if (deleteView != null) {
            // The button starts hidden; it appears only after a text change leaves the field
            // non-empty.
            deleteView.setVisibility(View.INVISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher, which hides the button again.
                    PhoneInputField.this.editText.setText("");
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, deleting the last digit hides the button, and typing one shows
                    // it.
                    PhoneInputField.this.deleteView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
    }

    /** the digits typed, without spaces */
    public String getText() {
        // For example, "138 0013 8000" becomes "13800138000". Only spaces are removed, not other
        // characters.
        return editText.getText().toString().replace(" ", "").trim();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        // Setting the text also fires the watcher, so the delete button updates to match.
        editText.setText(text);
    }
}
