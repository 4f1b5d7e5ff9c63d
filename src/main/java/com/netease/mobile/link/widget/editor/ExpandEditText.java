/*
 * EditText that, in landscape, does not take focus itself and instead opens a FloatEditorDialog on
 * click, whose text is copied back into this field. Listeners passed to the public setters are
 * kept in a lazily made ListenerInfo. Wrapper listeners that init installs on the superclass call
 * them, so each wrapper can show or dismiss the dialog first. The shared KeyboardPresentController
 * holds one KeyboardWatcher field, which is swapped under its lock. Landscape fields never hold
 * real focus, so updateFocused and checkViewFocusedTag track focus in a view tag instead.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.KeyboardPresentController;
import com.netease.mobile.link.Logger2;
import com.netease.mobile.link.PassPlainListener;
import com.netease.mobile.link.UiUtils;

public class ExpandEditText extends EditText {

    /**
     * Holds the caller's listeners. The wrappers from init read them at event time, so listeners
     * may be set before or after construction.
     */
    public static final class ListenerInfo {
        public View.OnClickListener clickListener;
        public UiUtils.EditorActionListener editorActionListener;
        public View.OnFocusChangeListener focusChangeListener;
    }

    public FloatEditorDialog floatEditor;
    public ListenerInfo listenerInfo;

    /**
     * Set in init from the context's orientation and not updated afterwards.
     */
    public boolean isLandscape = true;

    public ExpandEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs from each constructor. maxLength is read from android:maxLength in the XML attributes
     * and is -1 when it is absent or the read fails. For example, maxLength="20" makes the dialog
     * cut text to 20 characters.
     */
    public final void init(Context context, AttributeSet attrs) {
        listenerInfo = null;
        int maxLength = -1;
        if (attrs != null) {
            try {
                maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                        "maxLength", -1);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }

        isLandscape = UiUtils.isLandscape(context);
        // Only landscape fields get a dialog. In portrait floatEditor stays null and every dialog
        // branch below is skipped.
        floatEditor = isLandscape ? new FloatEditorDialog(context, this, maxLength) : null;

        // In portrait the field edits text itself and forwards real focus changes to the stored
        // listener. In landscape it is made unfocusable with a hidden cursor, so a tap leads to
        // the dialog instead.
        if (!isLandscape) {
            super.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (listenerInfoOf(ExpandEditText.this).focusChangeListener != null) {
                        listenerInfoOf(ExpandEditText.this).focusChangeListener.onFocusChange(v, hasFocus);
                    }
                }
            });
        } else {
            setFocusable(false);
            setCursorVisible(false);
        }

        // Installed on the superclass once. Callers' click listeners go into ListenerInfo through
        // the overridden setter, so this wrapper runs first and then forwards the click.
        super.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (floatEditor != null) {
                    KeyboardPresentController controller = KeyboardPresentController.getInstance();
                    ExpandEditText editText = ExpandEditText.this;
                    FloatEditorDialog editor = editText.floatEditor;
                    synchronized (controller) {
                        Logger2.debug("MobileLink", "FEPresentController: show: " + editText + " " + editor);
                        // The dialog opens only while this field is visible.
                        if (editText != null && editor != null && editText.getVisibility() == View.VISIBLE) {
                            // Replace the current presentation unless this editor is already showing
                            KeyboardPresentController.KeyboardWatcher current = controller.presenter;
                            // A new watcher is made when none exists, when the current one belongs
                            // to another editor, or when this editor's dialog is closed. Otherwise
                            // a repeated click does nothing. The old watcher's listener is removed
                            // before it is replaced.
                            if (current == null || !current.isOwnedBy(editor) || !editor.isShowing()) {
                                if (controller.presenter != null) {
                                    controller.presenter.removeListener();
                                }
                                controller.presenter = new KeyboardPresentController.KeyboardWatcher(editText, editor);
                                editor.show();
                            }
                        }
                    }
                }

                if (listenerInfoOf(ExpandEditText.this).clickListener != null) {
                    listenerInfoOf(ExpandEditText.this).clickListener.onClick(v);
                }
            }
        });

        // On an editor action the dialog is dismissed first, then the stored listener decides the
        // return value. With no listener the action is reported as unhandled (false).
        super.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (floatEditor != null) {
                    KeyboardPresentController.getInstance().dismiss(floatEditor);
                }

                boolean result = false;
                if (listenerInfoOf(ExpandEditText.this).editorActionListener != null) {
                    result = listenerInfoOf(ExpandEditText.this).editorActionListener.onEditorAction(v, actionId, event);
                }

                return result;
            }
        });
    }

    /**
     * Made on first use. init resets it to null, so it exists only after a setter or wrapper asks
     * for it.
     */
    private ListenerInfo getListenerInfo() {
        if (listenerInfo == null) {
            listenerInfo = new ListenerInfo();
        }
        return listenerInfo;
    }

    /**
     * Static accessor used by the anonymous wrappers. It creates the holder if needed, so it never
     * returns null.
     */
    public static ListenerInfo listenerInfoOf(ExpandEditText editText) {
        return editText.getListenerInfo();
    }

    /**
     * Called by FloatEditorDialog with true on show and false on dismiss. Only landscape
     * ExpandEditText fields are updated; plain EditTexts and portrait fields are ignored. The
     * stored focus listener is then called as if real focus had changed.
     */
    public static void updateFocused(EditText editText, boolean focused) {
        if (editText instanceof ExpandEditText) {
            Logger2.debug("MobileLink", "updateFocused: " + editText + " " + focused);
            ExpandEditText expentText = (ExpandEditText) editText;
            if (!expentText.isLandscape) {
                Logger2.debug("MobileLink", "updateFocused: not landscape, update ignore");
            } else {
                // In landscape the focus is emulated through a view tag
                expentText.setTag(-60875, focused ? "1" : "0");
                if (expentText.getListenerInfo().focusChangeListener != null) {
                    expentText.getListenerInfo().focusChangeListener.onFocusChange(expentText, focused);
                }
            }
        }
    }

    /**
     * Returns real isFocused for plain EditTexts and portrait fields, and the "1" tag for
     * landscape fields. A null editText gives false. Before any updateFocused call the tag is
     * unset, so a landscape field reads as unfocused.
     */
    public static boolean checkViewFocusedTag(EditText editText) {
        boolean focused = false;
        if (editText instanceof ExpandEditText) {
            ExpandEditText expentText = (ExpandEditText) editText;
            if (!expentText.isLandscape) {
                Logger2.debug("MobileLink", "checkFocused: not landscape, direct isFocused");
                focused = expentText.isFocused();
            } else {
                focused = (editText != null && "1".equals(editText.getTag(-60875))) ? true : false;
            }
        } else {
            focused = (editText != null && editText.isFocused()) ? true : false;
        }
        return focused;
    }

    public void setOnPassPlainStateChangeListener(PassPlainListener listener) {
        if (floatEditor != null) {
            floatEditor.getActionHolder();
        }
    }

    public void setPassPlain(boolean passPlain) {
    }

    /**
     * Closes the dialog through the shared controller. A portrait field has no dialog and is
     * unaffected.
     */
    public void stopExpand() {
        if (floatEditor != null) {
            KeyboardPresentController.getInstance().dismiss(floatEditor);
        }
    }

    /**
     * Stores the listener for the init wrapper instead of replacing that wrapper. Passing null
     * clears it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        getListenerInfo().clickListener = listener;
    }

    /**
     * In portrait the wrapper forwards real focus changes to this listener. In landscape it is
     * called from updateFocused.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        getListenerInfo().focusChangeListener = listener;
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Only UiUtils.EditorActionListener instances are kept, and other listeners are
        // ignored. The listener is also handed to the dialog so that confirm can call it.
        if (listener instanceof UiUtils.EditorActionListener) {
            getListenerInfo().editorActionListener = (UiUtils.EditorActionListener) listener;
            if (floatEditor != null)
                floatEditor.getActionHolder().listener = getListenerInfo().editorActionListener;
        }
    }

}
