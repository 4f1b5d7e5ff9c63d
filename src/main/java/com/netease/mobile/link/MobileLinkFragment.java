/*
 * Fragment that hosts one link page. PageManager creates it and sets manager before adding it.
 * onCreateView builds the BasePage named by manager.currentPage through reflection, gives it
 * activity, manager and pageInfo, and returns the page's content. Later lifecycle calls are
 * forwarded to that page.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 代表一个页面
 */
public final class MobileLinkFragment extends Fragment {

    public PageManager manager;
    public Activity activity;
    public BasePage page;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity here; onCreateView later uses it for inflation and
        // finishing.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without a manager, no page is built and the fragment has no view.
        if (manager != null) {
            LinkData currentPage = manager.currentPage;
            BasePage createdPage;
            try {
                // 按页面类名创建页面实例
                createdPage = (BasePage) Class.forName(currentPage.pageClass).newInstance();
                createdPage.activity = activity;
                createdPage.manager = manager;
                createdPage.pageInfo = currentPage;
            } catch (Exception e) {
                Logger2.printException(e);
                createdPage = null;
            }
            page = createdPage;
            if (createdPage == null) {
                // If the page cannot be created, the whole activity is finished instead of showing
                // an empty screen.
                activity.finish();
            } else {
                view = createdPage.createContent(activity.getLayoutInflater(), container, savedInstanceState);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (page != null) {
            page.onResumePage();
            // The page name goes to MobileLinkActivity on every resume, but it is logged as a page
            // switch only when it is not null or empty.
            String pageName = page.getPageName();
            if (activity instanceof MobileLinkActivity) {
                ((MobileLinkActivity) activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                Analytics.getInstance().getAgent().logPageSwitch(activity, pageName);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (page != null) {
            if (!hidden) {
                // The back button is refreshed from pageInfo.backKey each time a hidden page
                // becomes visible again.
                page.updateBackVisibility();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (page != null) {
            page.onViewDestroyed();
        }
    }

}
