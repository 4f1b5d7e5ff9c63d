/*
 * Switches link pages inside the hosting FragmentActivity. showPage wraps each new page in a fresh
 * MobileLinkFragment, removes or hides the previous fragment, and records the page as current and
 * in pageCache under its pageName. BasePage.onBackClicked reads that cache to go back. The method
 * is synchronized, so concurrent callers run one at a time.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

/**
 * 页面管理器
 */
public final class PageManager {

    public Activity activity;
    public final HashMap<String, LinkData> pageCache;
    public MobileLinkFragment currentFragment;
    public LinkData currentPage;

    public PageManager(Activity activity) {
        this.activity = activity;
        pageCache = new HashMap<>();
    }

    /**
     * 显示页面
     */
    public void showPage(LinkData page) {
        synchronized (this) {
            // Once the activity is finishing or invalid, the request is dropped with no fragment
            // transaction.
            if (UiUtils.isActivityInvalid(activity)) {
                // Activity已经结束，不再执行显示页面
                return;
            }
            // A page with the same pageName as the current one is ignored, so repeated taps or
            // callbacks do not stack duplicate pages.
            if (currentPage == null || !TextUtils.equals(currentPage.pageName, page.pageName)) {
                // 隐藏软键盘
                UiUtils.hideSoftInput(activity);
                // 页面没有打开，进行显示
                FragmentTransaction tx = ((FragmentActivity) activity).getSupportFragmentManager()
                        .beginTransaction();
                MobileLinkFragment fragment = new MobileLinkFragment();
                fragment.manager = this;
                if (currentFragment != null && currentFragment != fragment) {
                    // The old fragment is removed if its page had no backKey or was the web page;
                    // otherwise it is only hidden. Note that this reads the old currentPage,
                    // before the reassignment below.
                    if (currentPage.backKey == null || WebPageFragment.class.getName().equals(currentPage.pageClass)) {
                        tx.remove(currentFragment);
                    } else {
                        tx.hide(currentFragment);
                    }
                }
                if (fragment.isAdded()) {
                    tx.show(fragment).commitAllowingStateLoss();
                    if (fragment.page != null) {
                        fragment.page.onShow();
                    }
                } else {
                    tx.add(R.id.fl_mobile_link__content, fragment);
                    // commitAllowingStateLoss does not throw after the activity has saved its
                    // state. The transaction runs later on the main thread, so the new fragment's
                    // onCreateView sees the currentPage assigned below.
                    tx.commitAllowingStateLoss();
                }
                currentPage = page;
                currentFragment = fragment;
                // A later page with the same pageName replaces the earlier cache entry, so going
                // back always shows the latest data for that name.
                pageCache.put(currentPage.pageName, currentPage);
            }
        }
    }
}
