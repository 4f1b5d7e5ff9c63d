package com.netease.mobile.link;

import android.view.View;

/**
 * 点击时回调错误。
 */
public final class ProtocolClickListener2 extends BaseClickListener {

    public final ProtocolHost host;

    public ProtocolClickListener2(ProtocolHost ph) {
        host = ph;
    }

    @Override
    public final void onCustomClick(View view) {
        // Clicking always reports error 106 to the page's callback, and nothing else.
        host.pageInfo.callback.onError(106);
    }
}
