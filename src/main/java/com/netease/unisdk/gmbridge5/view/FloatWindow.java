/*
 * Builds the float button and its horizontal menu strip in code and attaches them, hidden, to the
 * given activity's decor view at the given gravity. Menu data and red ids always come from
 * GmBridge's DataManager, read again on each show, expand or dot refresh rather than cached.
 * Tapping an entry hides the strip, clears that id's red mark, refreshes the dots and asks
 * GmBridge to open the entry's url. The close entry calls setFloatBtnVisible(false).
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.floatmenu.MenuItem;

import java.util.List;

/**
 * The GM float button over the game's activity. A tap expands the menu (asking for a token first
 * when no menu is known); a menu entry opens its page and clears its red dot; the close entry hides
 * the button.
 */
public class FloatWindow {
    private final Context mContext;
    private final GmBridge mGmBridge;
    private final LinearLayout mRoot;
    private final TextView mButton;
    private final View mButtonRedDot;
    private final LinearLayout mExpandLayout;

    /**
     * context must be an Activity, because its window's decor view is cast and used as the parent;
     * anything else throws ClassCastException.
     */
    public FloatWindow(Context context, GmBridge gmBridge, int gravity) {
        mContext = context;
        mGmBridge = gmBridge;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        // Starts GONE; nothing is visible until show or showExpandLayout runs.
        mRoot.setVisibility(View.GONE);
        FrameLayout buttonBox = new FrameLayout(context);
        mButton = new TextView(context);
        mButton.setText("GM");
        mButton.setContentDescription("gm_float_button");
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        mButton.setPadding(24, 24, 24, 24);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
        buttonBox.addView(mButton);
        mButtonRedDot = new View(context);
        mButtonRedDot.setBackgroundColor(Color.RED);
        mButtonRedDot.setVisibility(View.GONE);
        mButtonRedDot.setContentDescription("gm_float_red");
        // A 16x16 pixel dot pinned to the top-right of the button frame, hidden until a red id
        // exists.
        buttonBox.addView(mButtonRedDot, new FrameLayout.LayoutParams(16, 16, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        mRoot.addView(buttonBox);
        mExpandLayout = new LinearLayout(context);
        mExpandLayout.setOrientation(LinearLayout.HORIZONTAL);
        mExpandLayout.setBackgroundColor(Color.argb(0xcc, 0x21, 0x21, 0x21));
        mExpandLayout.setVisibility(View.GONE);
        mRoot.addView(mExpandLayout);
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // Added straight to the decor view with WRAP_CONTENT, so it floats over the activity's
        // content instead of joining its layout.
        decor.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
        // Refreshes the button's dot from the stored red ids every time it is shown.
        showRed(mGmBridge.getDataManager().getRedIds());
    }

    public void hide() {
        // Collapses the strip as well, so the next show starts with only the button.
        mExpandLayout.setVisibility(View.GONE);
        mRoot.setVisibility(View.GONE);
    }

    private void onButtonClick() {
        // There are three outcomes. An open strip closes. With no menus yet, GmBridge.requestMenus
        // is called and the strip stays closed. Otherwise the strip is rebuilt and shown.
        if (mExpandLayout.getVisibility() == View.VISIBLE) {
            mExpandLayout.setVisibility(View.GONE);
        } else if (mGmBridge.getDataManager().getMenus() == null) {
            mGmBridge.requestMenus();
        } else {
            showExpandLayout();
        }
    }

    /** Lists the menus of the last token response, with the close entry last. */
    public void showExpandLayout() {
        final DataManager dataManager = mGmBridge.getDataManager();
        // Rebuilt from scratch each time, so the entries match the current menu list and red ids.
        mExpandLayout.removeAllViews();
        List<MenuItem> menus = dataManager.getMenus();
        if (menus != null) {
            for (final MenuItem item : menus) {
                ExpandItemView view = new ExpandItemView(mContext, item.iconBmp, item.name);
                view.setRed(dataManager.isRedMenu(item.id));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mExpandLayout.setVisibility(View.GONE);
                        // The mark is cleared in DataManager first, so the showRed call that
                        // follows already sees it gone.
                        dataManager.removeRedId(item.id);
                        showRed(dataManager.getRedIds());
                        mGmBridge.openGMPage(item.url);
                    }
                });
                mExpandLayout.addView(view);
            }
        }
        I18nInfo i18n = I18nManager.getI18nInfo();
        // Falls back to Close when there is no I18nInfo or its close text is null or empty.
        String closeText = i18n != null && i18n.mFloatClose != null && !i18n.mFloatClose.isEmpty() ? i18n.mFloatClose : "Close";
        ExpandItemView close = new ExpandItemView(mContext, null, closeText);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGmBridge.setFloatBtnVisible(false);
            }
        });
        mExpandLayout.addView(close);
        mExpandLayout.setVisibility(View.VISIBLE);
        // Also forces the root visible, so a call made while the button is hidden still shows the
        // strip.
        mRoot.setVisibility(View.VISIBLE);
    }

    /** Marks the button, and the listed menu entries, that have unread messages. */
    public void showRed(String[] redIds) {
        // The button's dot shows whenever at least one red id exists; a null or empty array hides
        // it.
        mButtonRedDot.setVisibility(redIds != null && redIds.length > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mExpandLayout.getChildCount(); i++) {
            View child = mExpandLayout.getChildAt(i);
            List<MenuItem> menus = mGmBridge.getDataManager().getMenus();
            // Child i is matched with menu i, because showExpandLayout added the entries in menu
            // order with close last. The close entry's index equals menus.size(), so it is
            // skipped.
            if (child instanceof ExpandItemView && menus != null && i < menus.size()) {
                ((ExpandItemView) child).setRed(mGmBridge.getDataManager().isRedMenu(menus.get(i).id));
            }
        }
    }
}
