/*
 * Base for each link page. MobileLinkFragment creates a subclass by class name, fills activity,
 * manager and pageInfo, and then calls createContent. createContent inflates a shared frame with
 * back and close buttons and places the subclass body inside it. Back navigation goes through
 * PageManager: onBackClicked looks up the current page's backKey in pageCache and shows that entry
 * again.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面构建器基类
 */
public abstract class BasePage {
    public Activity activity;
    public PageManager manager;
    public LinkData pageInfo;

    public View backButton;
    public View closeButton;

    public abstract int getContentLayoutId();

    public abstract void attachContent(View view);

    public abstract String getPageName();

    public void onResumePage() {
    }

    public void onShow() {
        updateBackVisibility();
    }

    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mobile_link__fragment_layout, container, false);
        // 绑定返回事件
        backButton = contentView.findViewById(R.id.iv_mobile_link__back);
        backButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View view) {
                onBackClicked();
            }
        }.enableCustomClick());
        // The back button is hidden when pageInfo.backKey is null or empty; updateBackVisibility
        // applies the same rule each time the page is shown again.
        if (TextUtils.isEmpty(pageInfo.backKey)) {
            // 无需显示返回按钮
            backButton.setVisibility(View.GONE);
        }
        // 绑定关闭事件
        closeButton = contentView.findViewById(R.id.iv_mobile_link__close);
        // The close button is hidden only on the guide page, and only when the session's guide
        // response is non-force, so a forced guide always keeps a way to close.
        if (isGuidePage() && LinkSession.getInstance().guideResp.isNonForceGuide()) {
            // 非强制引导页，不显示关闭按钮
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View view) {
                onCloseClicked();
            }
        }.enableCustomClick());
        ViewGroup contentBody = contentView.findViewById(R.id.fl_mobile_link__fragment_content);
        int contentLayoutId = getContentLayoutId();
        // With attachToRoot true, inflate returns contentBody itself rather than the body layout,
        // so attachContent receives the container that now holds the subclass views.
        View bodyView = inflater.inflate(contentLayoutId, contentBody, true);
        attachContent(bodyView);
        return contentView;
    }

    public boolean isGuidePage() {
        return this instanceof RelatedLoginFragment;
    }

    public void onCloseClicked() {
        pageInfo.callback.close();
    }

    public final void updateBackVisibility() {
        // backButton stays null until createContent runs, so a call that comes before the view
        // exists does nothing.
        if (backButton != null) {
            backButton.setVisibility(TextUtils.isEmpty(pageInfo.backKey) ? View.GONE : View.VISIBLE);
        }
    }

    public void onViewDestroyed() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public final void onBackClicked() {
        PageManager manager = this.manager;
        LinkData currentPage = manager.currentPage;
        if (currentPage != null) {
            // pageCache is keyed by pageName, so backKey has to name a page already shown through
            // this manager; if there is no current page or no cached entry, the click does
            // nothing.
            LinkData backPageInfo = manager.pageCache.get(currentPage.backKey);
            if (backPageInfo != null) {
                // 返回上一页面
                manager.showPage(backPageInfo);
            }
        }
    }

}
