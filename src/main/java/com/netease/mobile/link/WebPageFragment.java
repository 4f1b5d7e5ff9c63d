/*
 * Page that shows the URL from its LinkData in a WebViewEx. createContent inflates the layout
 * itself, wires the home button to back, and calls attachContent to load the URL and register the
 * web view. onShow and onResumePage reapply the system-bar handling. For GuideInLogin pages,
 * NonForceGuideTimer is flagged while the view exists: the flag is set on create and cleared when
 * the view is destroyed.
 */
package com.netease.mobile.link;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobile.link.web.WebViewEx;

import java.util.ArrayList;

public final class WebPageFragment extends BasePage implements LinkCallback {
    public View root;


    @Override
    public final String getPageName() {
        return null;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__web_page;
    }

    @Override
    public final void attachContent(View contentView) {
        final WebViewEx webViewEx = contentView.findViewById(R.id.mobile_link__web);
        webViewEx.setFocusable(true);
        webViewEx.setFocusableInTouchMode(true);
        webViewEx.loadUrl(pageInfo.url);
        // The web view is registered with a LinkConfig built from the current orientation and the
        // session's mobileLinkActive flag, an empty list, and this page as its LinkCallback.
        final boolean landscape = UiUtils.isLandscape(activity);
        webViewEx.registered(activity, activity.getAssets(),
                new LinkConfig(landscape, LinkSession.getInstance().mobileLinkActive),
                new ArrayList<>(), this);
    }

    @Override
    public final View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageInfo.type == PageType.GuideInLogin) {
            NonForceGuideTimer.getInstance().setOnWebPage(true);
        }
        root = inflater.inflate(R.layout.mobile_link__web_page, container, false);
        View home = root.findViewById(R.id.mobile_link__action_home);
        home.setOnClickListener(new BaseClickListener() {
            @Override
            public final void onCustomClick(View v) {
                onBackClicked();
            }
        }.enableCustomClick());
        if (TextUtils.isEmpty(pageInfo.title)) {
            home.setVisibility(View.GONE);
        }
        attachContent(root);
        return root;
    }

    @Override
    public final void onCloseClicked() {
        onBackClicked();
    }

    @Override
    public final void onShow() {
        // Each time the page is shown, the back button visibility is updated before the bars are
        // applied; on resume only the bars are reapplied.
        updateBackVisibility();
        applySystemBars();
    }

    @Override
    public final void onResumePage() {
        applySystemBars();
    }

    @Override
    public final void onViewDestroyed() {
        if (pageInfo.type == PageType.GuideInLogin) {
            NonForceGuideTimer.getInstance().setOnWebPage(false);
        }
    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final void onDetach() {

    }

    public final void applySystemBars() {
        // The landscape resource flag picks the branch. Landscape adds padding to the home button
        // and the content, while portrait only enables immersive mode.
        if (activity.getResources().getBoolean(R.bool.mobile_link__config_landscape)) {
            // Android 9 及以上仅在布局延伸到系统栏下时才为控件留出边距
            boolean immersive = true;
            if (Build.VERSION.SDK_INT >= 28) {
                int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
                // On API 28 and above, landscape does nothing unless layout-fullscreen or
                // layout-hide-navigation is set. Below 28, the padding is always applied.
                if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0 &&
                        (flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
                    immersive = false;
                }
            }
            if (immersive) {
                // The views are looked up through the activity rather than this page's root, so
                // they must be in the activity's current view tree.
                StatusBarHelper.getInstance(activity).enableImmersiveWithViews(activity,
                        activity.getWindow(),
                        new StatusBarHelper.PaddingTarget[]{
                                new StatusBarHelper.PaddingTarget(activity.findViewById(R.id.mobile_link__action_home), 1),
                                new StatusBarHelper.PaddingTarget(activity.findViewById(R.id.mobile_link__content), 3)});
            }
        } else {
            StatusBarHelper.getInstance(activity).enableImmersive(activity,
                    activity.getWindow());
        }
    }
}
