/*
 * On click, ends the host page's flow by calling its callback's onError with 106, with no other
 * checks.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * 点击时回调错误。
 */
public final class ProtocolClickListener2 extends BaseClickListener {

    public final BasePage host;

    public ProtocolClickListener2(BasePage ph) {
        host = ph;
    }

    @Override
    public final void onCustomClick(View view) {
        host.pageInfo.callback.onError(106);
    }
}
