/*
 * Bottom-anchored dialog that edits a target EditText in its own FloatEditorText and copies every
 * change back into the target, cut to maxLength. The dialog is closed through
 * KeyboardPresentController by outside touches, by the input button or editor-action callback
 * (both run confirm), and by the back key via FloatEditorText. show marks the target focused and
 * preloads its text and hint. dismiss marks it unfocused, and the dismiss listener releases the
 * controller's watcher if this dialog owns it. ActionHolder carries the listener handed over by
 * ExpandEditText, and confirm runs that listener's click callback before closing.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.BaseClickListener;
import com.netease.mobile.link.KeyboardPresentController;
import com.netease.mobile.link.Logger2;
import com.netease.mobile.link.R;
import com.netease.mobile.link.SafeDialog;
import com.netease.mobile.link.StatusBarHelper;
import com.netease.mobile.link.UiUtils;

public final class FloatEditorDialog extends SafeDialog implements FloatEditorText.KeyPreImeListener {

    /**
     * Decides, by API level, how outside touches are detected and how large the window is.
     */
    public abstract class TouchHandler {

        public abstract void onTouch(MotionEvent event);

        public abstract void applyWindowLayout(Window window);

    }

    public final class ModernTouchHandler extends TouchHandler {

        /**
         * ACTION_OUTSIDE arrives because the constructor sets FLAG_WATCH_OUTSIDE_TOUCH. Any touch
         * outside the window closes the dialog.
         */
        public final void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    hideKeyboardAndDismiss();
                    break;
            }
        }

        /**
         * The window only wraps its content, so the screen above it counts as outside and produces
         * ACTION_OUTSIDE.
         */
        public final void applyWindowLayout(Window window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public final class LegacyTouchHandler extends TouchHandler {

        /**
         * The window fills the screen, so an outside tap is found by position. If the input bar's
         * top is at 900 px, lifting a finger at y=400 dismisses the dialog and lifting it at y=950
         * does not.
         */
        public final void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    View view = findViewById(R.id.mobile_link__input_window);
                    if (view != null) {
                        int top = view.getTop();
                        int y = (int) event.getY();
                        if (y < top) {
                            hideKeyboardAndDismiss();
                        }
                    }
                    break;
            }
        }

        public final void applyWindowLayout(Window window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public Context appContext;
    public EditText targetEditText;
    public FloatEditorText inputEditor;
    public View deleteButton;

    @SuppressWarnings("deprecation")
    public final TouchHandler createTouchHandler() {
        TouchHandler touchHandler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            touchHandler = new ModernTouchHandler();
        else
            touchHandler = new LegacyTouchHandler();
        return touchHandler;
    }

    public TouchHandler touchHandler;
    public int maxLength;
    /**
     * Mutable holder, so ExpandEditText can set or swap the listener after the dialog exists.
     * confirm reads it on each call.
     */
    public static final class ActionHolder {
        public UiUtils.EditorActionListener listener;
    }
    public ActionHolder actionHolder;

    public final ActionHolder getActionHolder() {
        if (actionHolder == null) {
            actionHolder = new ActionHolder();
        }
        return actionHolder;
    }

    /**
     * Builds the whole UI once. The target's input type and maxLength are copied here, so later
     * changes to the target are not mirrored. A maxLength of zero or below means no limit.
     */
    public FloatEditorDialog(Context context, EditText editText, int maxLength) {
        super(context, R.style.MobileLink_FloatEditor);
        // Falls back to the given context when there is no application context. The result is used
        // for the input method service and the watcher's hideKeyboard.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.mobile_link__float_editor);

        // The handler has to exist before the window layout is applied and before any touch
        // reaches onTouchEvent.
        touchHandler = createTouchHandler();
        touchHandler.applyWindowLayout(getWindow());

        // Let touches outside the editor reach the touch handler
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Landscape dialogs use immersive mode, with the input bar padded through a PaddingTarget.
        if (UiUtils.isLandscape(context)) {
            StatusBarHelper.getInstance(context).enableImmersiveWithViews(context, getWindow(),
                    new StatusBarHelper.PaddingTarget[] { new StatusBarHelper.PaddingTarget(
                            findViewById(R.id.mobile_link__input_window), 3) });
        }

        this.targetEditText = editText;
        this.maxLength = maxLength;

        inputEditor = ((FloatEditorText) findViewById(R.id.mobile_link__input_editor));
        inputEditor.setKeyPreImeListener(this);
        int inputType = editText.getInputType();
        if (!hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD))
            hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The editor takes the target's full input type, so password or number fields keep the
        // same keyboard inside the dialog.
        inputEditor.setInputType(inputType);
        // The length filter limits typing in the dialog. setTextLimited applies the same cut to
        // text copied in either direction.
        if (maxLength > 0) {
            InputFilter.LengthFilter filters[] = new InputFilter.LengthFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            inputEditor.setFilters(filters);
        }
        // The delete button shows only while the editor is focused and non-empty, so both focus
        // changes and text changes re-check it.
        inputEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteVisibility(FloatEditorDialog.this);
            }
        });
        inputEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rewrites the whole target text, which moves the target's cursor
                // to the end.
                if (targetEditText != null) {
                    setTextLimited(targetEditText, s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteVisibility(FloatEditorDialog.this);
            }
        });
        // The editor-action listener and the input button both get confirm as their click
        // callback.
        inputEditor.setOnEditorActionListener(new UiUtils.EditorActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm();
            }
        }));
        ((TextView) findViewById(R.id.mobile_link__input_button)).setOnClickListener(new BaseClickListener() {

            @Override
            public final void onCustomClick(View view) {
                confirm();
            }
        }.enableCustomClick());
        deleteButton = findViewById(R.id.mobile_link__input_delete);
        // Clearing the editor also clears the target, because the text watcher copies the empty
        // text across.
        deleteButton.setOnClickListener(new BaseClickListener() {

            @Override
            public final void onCustomClick(View view) {
                if (inputEditor != null) {
                    inputEditor.setText("");
                }
            }
        }.enableCustomClick());
    }

    /**
     * Cuts text to maxLength, sets it, and moves the cursor to the end. For maxLength 6,
     * "abcdefgh" becomes "abcdef" with the cursor at 6. Null or empty text skips the selection,
     * and any exception is logged and swallowed.
     */
    public final void setTextLimited(EditText editText, CharSequence text) {
        try {
            if (maxLength > 0 && text != null) {
                int len = text.length();
                if (len > maxLength)
                    text = text.subSequence(0, maxLength);
            }

            editText.setText(text);
            if (!TextUtils.isEmpty(text))
                editText.setSelection(text.length());
        } catch (Exception e) {
            Logger2.printException(e);
        }
    }

    /**
     * True only when every bit of flag is set in status. Status 6 with flag 2 gives true; with
     * flag 3 it gives false, since 6 & 3 is 2.
     */
    public final boolean hasFlag(int status, int flag) {
        if ((status & flag) == flag)
            return true;
        return false;
    }

    /**
     * Passes the event to the touch handler and returns false, so the event is never reported as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchHandler != null) {
            touchHandler.onTouch(event);
        }

        return false;
    }

    /**
     * Hides the keyboard for the focused view's window, then dismisses through the shared
     * controller. If nothing has focus, getCurrentFocus returns null and the resulting exception
     * is logged, but the dismiss still runs.
     */
    public final void hideKeyboardAndDismiss() {
        try {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.printException(e);
        }

        KeyboardPresentController.getInstance().dismiss(this);
    }

    /**
     * Runs the listener's click callback with the target field as the view, then hides the
     * keyboard and dismisses. With no listener it only closes.
     */
    public final void confirm() {
        if (getActionHolder().listener != null) {
            UiUtils.EditorActionListener al = getActionHolder().listener;
            EditText etmp = targetEditText;
            if (al.clickListener != null) {
                al.clickListener.onClick(etmp);
            }
        }
        hideKeyboardAndDismiss();
        KeyboardPresentController.getInstance().dismiss(this);
    }

    @Override
    public void show() {
        // Returns without showing if the target or the editor is missing.
        if (targetEditText == null || inputEditor == null) {
            return;
        }
        super.show();

        ExpandEditText.updateFocused(targetEditText, true);
        CharSequence hint = targetEditText.getHint();
        // An empty target hint leaves the editor's earlier hint in place.
        if (!TextUtils.isEmpty(hint)) {
            inputEditor.setHint(hint);
        }
        boolean isPwdTransformation = targetEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
        // Copying the target text into the editor fires the text watcher, which writes the same
        // text back into the target.
        if (targetEditText.getText() != null)
            setTextLimited(inputEditor, targetEditText.getText().toString());
        // Set again on every show, replacing the previous dismiss listener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (targetEditText != null)
                    targetEditText.clearFocus();

                KeyboardPresentController controller = KeyboardPresentController.getInstance();
                synchronized (controller) {
                    KeyboardPresentController.KeyboardWatcher current = controller.presenter;
                    // The keyboard is hidden through whichever watcher is current, even one owned
                    // by another editor. Clearing only its own watcher keeps a closing older
                    // dialog from dropping a newer editor's watcher.
                    if (current != null) {
                        current.hideKeyboard(appContext);
                        // Release the presentation only if it belongs to this editor
                        if (controller.presenter.isOwnedBy(FloatEditorDialog.this)) {
                            controller.presenter.removeListener();
                            controller.presenter = null;
                        }
                    }
                }
            }
        });

        inputEditor.requestFocus();
    }

    /**
     * Marks the target unfocused after the window closes. In landscape this calls the target's
     * focus listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        ExpandEditText.updateFocused(targetEditText, false);
    }

    /**
     * Returns early if either view is not assigned yet, as during construction before deleteButton
     * is found.
     */
    public static void updateDeleteVisibility(FloatEditorDialog dialog) {
        if (dialog.inputEditor == null || dialog.deleteButton == null)
            return;
        if (!dialog.inputEditor.getText().toString().equals("") && dialog.inputEditor.isFocused()) {
            dialog.deleteButton.setVisibility(View.VISIBLE);
        } else {
            dialog.deleteButton.setVisibility(View.GONE);
        }
    }

}
