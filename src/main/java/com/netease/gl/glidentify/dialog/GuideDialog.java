/*
 * A two-button dialog whose text can be set. Both buttons go through choose, which closes the
 * dialog and reports the choice to the single listener.
 */
package com.netease.gl.glidentify.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * Tells the player why the check is needed; confirm goes on, decline ends the flow. It can't be
 * cancelled, so one of the two buttons is the only way out.
 */
public class GuideDialog extends SafeAppCompatDialog {
    private final TextView tvContent;
    /**
     * Optional; with no listener set, a button only closes the dialog.
     */
    private GuideDialogClickListener listener;

    public interface GuideDialogClickListener {
        void onClick(boolean confirm);
    }

    public GuideDialog(Context context) {
        super(context, R.style.gl_identify_easy_dialog_style);
        setContentView(R.layout.gl_identify_dialog_guide);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(true);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(false);
            }
        });
    }

    /**
     * Dismisses first, so the dialog is already closed when the listener runs.
     */
    private void choose(boolean confirm) {
        dismiss();
        if (listener != null) {
            listener.onClick(confirm);
        }
    }

    /**
     * Can be called any time after construction, because the text view is found in the
     * constructor.
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setGuideClickListener(GuideDialogClickListener listener) {
        this.listener = listener;
    }
}
