/*
 * Builds a centered two-button alert dialog from one inflated layout. The constructor looks up
 * every view once, and the buildAsAlerter overloads fill them in before show by combining setTitle
 * or hideTitle, setContent, setLeftAction and setRightAction. The left and right actions share one
 * divider: setLeftAction hides it and setRightAction shows it, so setting left before right leaves
 * it visible between two buttons. The which field records the pressed button only while the left
 * button keeps its default listener. Calling show(true) stores a flag that makes show fix the
 * window size after layout if the root view was measured with zero size.
 */
package com.netease.gl.glidentify.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.utils.DisplayUtil;

public class CommonDialog extends SafeAppCompatDialog {

    public static final int WHICH_RIGHT = 1;

    public static final int WHICH_LEFT = 0;

    public static final int WHICH_NONE = -1;

    private TextView tvTitle;
    private TextView tvContent;

    private View divider;

    private TextView tvLeft;
    private TextView tvRight;

    private View layoutRight;
    private View layoutLeft;

    /**
     * Used for string lookups by resource id; colors are resolved through getContext() instead.
     */
    private Context mContext;

    /**
     * Starts as WHICH_NONE. Only the default left-button listeners from setLeftAction and
     * setSingleAction change it, to WHICH_LEFT, and only setWhich can store WHICH_RIGHT or reset
     * it.
     */
    private int which = WHICH_NONE;

    private View layoutMain;
    private View layoutAction;
    private ViewGroup llContent;
    private ImageView ivClose;

    private View vDivider;

    /**
     * Set by show(boolean) and kept afterwards, so a later plain show() still applies the size fix
     * if it was last set to true.
     */
    private boolean reCalculator = false;

    public CommonDialog(Context context) {
        // The content view must be set here, before the lookups below can find any of their views.
        super(context, R.style.gl_identify_easy_dialog_style);
        this.setContentView(R.layout.gl_identify_dialog_common);

        this.mContext = context;
        Window window = getWindow();

        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.gl_identify_bottomDialogStyle);
            // Both dimensions wrap their content; show(true) can later replace them with fixed
            // sizes.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // Outside taps cancel by default; every buildAsAlerter overload overrides this with its
        // cancelable argument.
        this.setCanceledOnTouchOutside(true);
        this.tvContent = (TextView) this.findViewById(R.id.tv_content);
        this.tvTitle = (TextView) this.findViewById(R.id.tv_title);
        this.tvLeft = (TextView) this.findViewById(R.id.tv_left);
        this.tvRight = (TextView) this.findViewById(R.id.tv_right);
        this.layoutRight = this.findViewById(R.id.layout_right);
        this.layoutLeft = this.findViewById(R.id.layout_left);
        this.divider = this.findViewById(R.id.divider);
        layoutMain = this.findViewById(R.id.layout_main);
        vDivider = this.findViewById(R.id.v_divider);
        layoutAction = this.findViewById(R.id.layout_action);
        llContent = (ViewGroup) this.findViewById(R.id.ll_content);
        ivClose = (ImageView) this.findViewById(R.id.iv_close);

    }

    /**
     * Untitled two-button alert with a tinted right label. A null negativeClick becomes a plain
     * dismiss that leaves which untouched, unlike the default inside setLeftAction, and any
     * earlier cancel listener is cleared.
     */
    public void buildAsAlerter(CharSequence content, CharSequence negative, View.OnClickListener negativeClick, CharSequence positive, int positiveColor,
                               View.OnClickListener positiveClick, boolean cancelable) {

        setContent(content);

        hideTitle();

        if (null == negativeClick) {
            setLeftAction(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            setLeftAction(negative, negativeClick);
        }

        setRightAction(positive, positiveColor, positiveClick);
        this.setCanceledOnTouchOutside(cancelable);

        this.setOnCancelListener(null);
    }

    /**
     * Same as the tinted overload, but the right label keeps its layout color.
     */
    public void buildAsAlerter(CharSequence content, CharSequence negative, View.OnClickListener negativeClick, CharSequence positive, View.OnClickListener positiveClick, boolean cancelable) {
        setContent(content);

        hideTitle();

        if (null == negativeClick) {
            setLeftAction(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            setLeftAction(negative, negativeClick);
        }

        setRightAction(positive, positiveClick);
        this.setCanceledOnTouchOutside(cancelable);
        this.setOnCancelListener(null);
    }

    /**
     * Passes negativeClick through unchanged, so a null one falls back to setLeftAction's default,
     * which records WHICH_LEFT before dismissing. The given cancelListener replaces any earlier
     * one, even when it is null.
     */
    public void buildAsAlerter(CharSequence content, CharSequence negative, View.OnClickListener negativeClick, CharSequence positive, View.OnClickListener positiveClick, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        setContent(content);

        hideTitle();
        setLeftAction(negative, negativeClick);

        setRightAction(positive, positiveClick);
        this.setCanceledOnTouchOutside(cancelable);
        this.setOnCancelListener(cancelListener);
    }

    /**
     * Titled variant with no cancel listener; because the delegate sets only a non-null listener,
     * an earlier cancel listener survives.
     */
    public void buildAsAlerter(CharSequence title, CharSequence content,
                               CharSequence negative, View.OnClickListener negativeClick,
                               CharSequence positive, View.OnClickListener positiveClick, boolean cancelable) {
        buildAsAlerter(title, content, negative, negativeClick, positive, positiveClick, cancelable, null);
    }

    public void buildAsAlerter(CharSequence title, CharSequence content,
                               CharSequence negative, View.OnClickListener negativeClick,
                               CharSequence positive, View.OnClickListener positiveClick,
                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // setTitle also makes the title visible again if an earlier call hid it.
        setTitle(title);
        setContent(content);
        setLeftAction(negative, negativeClick);
        setRightAction(positive, positiveClick);

        this.setCanceledOnTouchOutside(cancelable);

        // A null listener keeps the current cancel listener instead of clearing it, unlike the
        // untitled overloads.
        if (cancelListener != null) {
            this.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Delegates with a null negativeClick, so the left button only dismisses.
     */
    public void buildAsAlerter(CharSequence content, CharSequence negative, CharSequence positive, boolean cancelable, View.OnClickListener positiveClick) {
        buildAsAlerter(content, negative, null, positive, positiveClick, cancelable);
    }

    /**
     * Titled single-button alert. The left button carries the negative label but runs
     * positiveClick, or just dismisses when that is null, and the right button is hidden together
     * with the divider.
     */
    public void buildAsAlerter(CharSequence title, CharSequence content, String negative, View.OnClickListener positiveClick, boolean cancelable) {
        setTitle(title);
        setContent(content);

        if (null == positiveClick) {
            setLeftAction(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            setLeftAction(negative, positiveClick);
        }
        hideRight();

        this.setCanceledOnTouchOutside(cancelable);

        this.setOnCancelListener(null);
    }

    public void buildAsAlerter(CharSequence title, CharSequence content, String negative, boolean cancelable) {
        buildAsAlerter(title, content, negative, null, cancelable);
    }

    public void buildAsAlerter(CharSequence content, CharSequence negative, boolean cancelable, View.OnClickListener negativeClick) {
        buildAsAlerter(content, negative, cancelable, negativeClick, null);
    }

    /**
     * Untitled single-button alert. When negativeClick is null, the left button dismisses without
     * touching which; the right button and divider are hidden.
     */
    public void buildAsAlerter(CharSequence content, CharSequence negative, boolean cancelable, View.OnClickListener negativeClick, DialogInterface.OnCancelListener cancelListener) {
        setContent(content);
        hideTitle();
        if (null == negativeClick) {
            setLeftAction(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            setLeftAction(negative, negativeClick);
        }
        hideRight();
        this.setCanceledOnTouchOutside(cancelable);

        this.setOnCancelListener(cancelListener);
    }

    /**
     * Untitled single button that only dismisses, with no cancel listener.
     */
    public void buildAsAlerter(CharSequence content, String negative, boolean cancelable) {
        buildAsAlerter(content, negative, cancelable, null);
    }

    /**
     * Stays WHICH_NONE after a tap on any button whose listener the caller supplied.
     */
    public int getWhich() {
        return this.which;
    }

    /**
     * Skips the work when the view is already gone; hiding either side also hides the shared
     * divider.
     */
    public void hideLeft() {
        if (layoutLeft.getVisibility() != View.GONE) {
            this.layoutLeft.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
        }
    }

    public void hideRight() {
        if (this.layoutRight.getVisibility() != View.GONE) {
            this.layoutRight.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hideRight, sets the views gone without checking their current state; showRightAction
     * reverses it.
     */
    public void hideRightAction() {
        this.layoutRight.setVisibility(View.GONE);
        this.divider.setVisibility(View.GONE);
    }

    public void hideTitle() {
        if (this.tvTitle.getVisibility() != View.GONE) {
            this.tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The close listener is installed on every call, whether visible or not; tapping the icon
     * dismisses without changing which.
     */
    public void setCloseIconVisible(boolean visible) {
        ivClose.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setContent(int contentId) {
        setContent(mContext.getString(contentId));
    }

    /**
     * Replaces every child of llContent with the given view; tvContent's text and visibility are
     * not changed here.
     */
    public void setContent(View view) {
        llContent.removeAllViews();
        llContent.addView(view);
    }

    public void setContent(CharSequence content) {
        this.tvContent.setText(content);
        this.tvContent.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the message text clickable; resColor is a color resource id resolved through the
     * context's resources, not a color value.
     */
    public void setContentAction(CharSequence content, int resColor, View.OnClickListener onClickListener) {
        this.tvContent.setOnClickListener(onClickListener);
        this.tvContent.setText(content);
        this.tvContent.setVisibility(View.VISIBLE);
        this.tvContent.setTextColor(getContext().getResources().getColor(resColor));
    }

    public void setContentSingLine() {
        this.tvContent.setSingleLine();
    }

    /**
     * Calls TextView.setTextSize(float), so the number is in scaled pixels (sp).
     */
    public void setContentTextSize(int textSize) {
        tvContent.setTextSize(textSize);
    }

    public void setLeftAction(int resId, View.OnClickListener listener) {
        setLeftAction(mContext.getString(resId), listener);
    }

    /**
     * A null listener gets a default that stores WHICH_LEFT and dismisses; a supplied listener
     * replaces it and leaves which alone. The divider is hidden here, so when both buttons are
     * shown, call setRightAction afterwards.
     */
    public void setLeftAction(CharSequence left, View.OnClickListener listener) {
        layoutLeft.setVisibility(View.VISIBLE);

        if (null == listener) {
            this.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = WHICH_LEFT;
                    dismiss();
                }
            });
        } else {
            layoutLeft.setOnClickListener(listener);
        }

        this.tvLeft.setText(left);
        this.divider.setVisibility(View.GONE);
    }

    /**
     * resColor is a color resource id, not an ARGB value.
     */
    public void setRightAction(int resId, int resColor, View.OnClickListener listener) {
        setRightAction(mContext.getString(resId), resColor, listener);
    }

    public void setRightAction(int resId, View.OnClickListener listener) {
        setRightAction(mContext.getString(resId), listener);
    }

    /**
     * Unlike setLeftAction, no default listener is supplied for null, so a tap does not dismiss by
     * itself. Showing the right button also shows the divider.
     */
    public void setRightAction(CharSequence right, int resColor, View.OnClickListener listener) {
        this.layoutRight.setVisibility(View.VISIBLE);
        this.layoutRight.setOnClickListener(listener);
        this.tvRight.setText(right);
        this.tvRight.setTextColor(getContext().getResources().getColor(resColor));
        this.divider.setVisibility(View.VISIBLE);
    }

    public void setRightAction(CharSequence right, View.OnClickListener listener) {
        this.layoutRight.setVisibility(View.VISIBLE);
        this.layoutRight.setOnClickListener(listener);
        this.tvRight.setText(right);
        this.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Single full-width action: uses the primary text color, hides layoutMain and vDivider, and
     * sets the action area to 315 by 45 dp, converted with DisplayUtil.dip2px.
     */
    public void setSimpleAction(CharSequence simple, View.OnClickListener listener) {
        setSingleAction(simple, R.color.gl_identify_textColorPrimary, listener);
        layoutMain.setVisibility(View.GONE);
        vDivider.setVisibility(View.GONE);

        // The existing params object is edited and then set back, so the new size takes effect.
        ViewGroup.LayoutParams layoutParams = layoutAction.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(getContext(), 315);
        layoutParams.height = DisplayUtil.dip2px(getContext(), 45);
        layoutAction.setLayoutParams(layoutParams);
    }

    public void setSingleAction(int simple, int color, View.OnClickListener listener) {
        setSingleAction(mContext.getString(simple), color, listener);
    }

    /**
     * Same default-listener behavior as setLeftAction, plus a label color from a resource id. The
     * right button is left as it was; only the divider is hidden.
     */
    public void setSingleAction(CharSequence simple, int color, View.OnClickListener listener) {
        layoutLeft.setVisibility(View.VISIBLE);

        if (null == listener) {
            this.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = WHICH_LEFT;
                    dismiss();
                }
            });
        } else {
            layoutLeft.setOnClickListener(listener);
        }

        this.tvLeft.setText(simple);
        this.tvLeft.setTextColor(getContext().getResources().getColor(color));
        this.divider.setVisibility(View.GONE);
    }

    /**
     * Overrides the window title so the text goes into the layout's tvTitle, and reveals tvTitle
     * again after hideTitle.
     */
    @Override
    public void setTitle(int resId) {
        tvTitle.setText(resId);
        this.tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        this.tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleTextSize(int textSize) {
        tvTitle.setTextSize(textSize);
    }

    public void setWhich(int which) {
        this.which = which;
    }

    @Override
    public void show() {
        // The listener is attached after super.show(), so it sees the layout of the shown window.
        super.show();
        // View.OnLayoutChangeListener exists from API 11, hence the version check; without
        // reCalculator set, show behaves like the base dialog.
        if (reCalculator && Build.VERSION.SDK_INT >= 11) {
            tvContent.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // Removed first so the fix runs only once, even if the sizing below
                        // throws.
                        tvContent.getRootView().removeOnLayoutChangeListener(this);
                        // Only a zero width or height triggers fixed sizing; a normally measured
                        // dialog keeps its WRAP_CONTENT size.
                        if (tvContent.getRootView().getMeasuredHeight() == 0 || tvContent.getRootView().getMeasuredWidth() == 0) {
                            Window dialogWindow = getWindow();
                            if (dialogWindow != null) {
                                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                                params.width = DisplayUtil.dip2px(getContext(), 305);
                                // total height: fixed part + title height + content height
                                int height = DisplayUtil.dip2px(getContext(), 45.5f);
                                height += layoutMain.getPaddingTop() + layoutMain.getPaddingBottom();
                                // Example: with title and content visible and layoutMain padded 12
                                // px at top and bottom, height = dip2px(45.5) + 24 + dip2px(33) +
                                // dip2px(16). A hidden title or hidden content drops its term.
                                if (tvTitle != null && tvTitle.getVisibility() == View.VISIBLE) {
                                    height += DisplayUtil.dip2px(getContext(), 33);
                                }
                                if (tvContent != null && tvContent.getVisibility() == View.VISIBLE) {
                                    height += DisplayUtil.dip2px(getContext(), 16);
                                }
                                params.height = height;
                                dialogWindow.setAttributes(params);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while resizing is printed and swallowed, leaving the window
                        // at its current size.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * @param reCalculator whether to set a fixed window size after layout when the root view was measured with zero size
     */
    public void show(boolean reCalculator) {
        // The flag is stored before show() so that the override reads it.
        this.reCalculator = reCalculator;
        show();
    }

    public void showRightAction() {
        this.layoutRight.setVisibility(View.VISIBLE);
        this.divider.setVisibility(View.VISIBLE);
    }
}
