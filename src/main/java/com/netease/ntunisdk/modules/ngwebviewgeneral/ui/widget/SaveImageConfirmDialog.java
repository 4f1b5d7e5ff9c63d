/*
 * Provides a two-button confirmation dialog for saving an image, shown through
 * showOfSaveImageDialog. Its size comes from dimension resources. Its content is inflated from a
 * layout in which the first title is hidden and the second title and both buttons get localized
 * text. initDialogView returns null, so show() alone installs no content. Each button reacts to
 * raw touch events, tinting its text while pressed and calling the given listener on release.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

public class SaveImageConfirmDialog extends BaseDialog {

    /**
     * Name prefixes joined with "_tv" and resolved through ResIdReader; for example, "cancel"
     * becomes cancel_tv.
     */
    private static final String RES_ID_CANCEL = "cancel";
    private static final String RES_ID_SURE = "sure";
    /**
     * Normal text is opaque white, and pressed text is the same white with alpha 0x80, roughly
     * half transparent.
     */
    private int mTextColor = Color.parseColor("#ffffff");
    private int mPressTextColor = Color.parseColor("#80ffffff");


    public SaveImageConfirmDialog(Context context) {
        super(context);
    }


    /**
     * Finds the TextView named resId + "_tv" and uses a touch listener instead of a click
     * listener, so it can recolor on press.
     */
    private void setOnclickListener(View view, final String resId, final View.OnClickListener listener) {
        final TextView textView = view.findViewById(ResIdReader.getId(mContext, resId + "_tv"));
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true for down, move and up claims the gesture so the up event arrives
                // here; any other action returns false.
                boolean flag = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textView.setTextColor(mPressTextColor);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // Restores the normal color and fires the listener on the up event, without
                    // checking where the finger was lifted.
                    case MotionEvent.ACTION_UP:
                        textView.setTextColor(mTextColor);
                        listener.onClick(textView);
                        break;
                    default:
                        flag = false;
                        break;
                }

                return flag;
            }
        });
    }


    @Override
    protected int getDialogHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_height);
    }

    @Override
    protected int getDialogWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_width);
    }

    @Override
    protected View initDialogView() {
        // Returns null so BaseDialog.show sets no content; the view is built only through the
        // listener variant.
        NgWebviewLog.d("SaveImageConfirmDialog: ","initDialogView");
        return null;
    }

    @Override
    protected View initDialogViewOfOnClickListener(View.OnClickListener confirmOnClickListener, View.OnClickListener cancelOnClickListener) {
        NgWebviewLog.d("SaveImageConfirmDialog: ","initDialogViewOfOnClickListener");
        // Inflated without a parent view; BaseDialog then installs it with setContentView and
        // sizes the window.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_confirm_dialog, null);

        TextView titleTv;
        TextView tittle1Tv;
        TextView cancelTv;
        TextView sureTv;

        titleTv = dialogView.findViewById(R.id.confirm1_tv);
        tittle1Tv = dialogView.findViewById(R.id.confirm2_tv);
        cancelTv = dialogView.findViewById(R.id.cancel_tv);
        sureTv = dialogView.findViewById(R.id.sure_tv);

        // INVISIBLE hides the first title but keeps its space in the layout.
        titleTv.setVisibility(View.INVISIBLE);
        tittle1Tv.setText(mContext.getResources().getString(R.string.uni_wv_save_image_tittle));
        cancelTv.setText(mContext.getResources().getString(R.string.uni_wv_save_image_cancel));
        sureTv.setText(mContext.getResources().getString(R.string.uni_wv_save_image_sure));

        // The listeners are bound by name: "cancel" resolves to cancel_tv and "sure" to sure_tv,
        // the same views as cancelTv and sureTv above.
        setOnclickListener(dialogView, RES_ID_CANCEL, cancelOnClickListener);
        setOnclickListener(dialogView, RES_ID_SURE, confirmOnClickListener);
        return dialogView;
    }

}
