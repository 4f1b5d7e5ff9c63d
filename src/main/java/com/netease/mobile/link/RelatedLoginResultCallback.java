/*
 * Receives the outcome of a related-login switch change on CurrentPhonePage. checked holds the
 * state that was sent. On failure, the switch is flipped back so the screen matches the server.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

public final class RelatedLoginResultCallback implements RelatedLoginCallback {

    public final CurrentPhonePage owner;
    public final boolean checked;

    public RelatedLoginResultCallback(CurrentPhonePage owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void onSuccess(Object data) {
        // 更新成功
        TipController.showTip(owner.activity, "更新成功");
        // Only turning the switch off asks the host, through disabledCallback, whether the page
        // should close; if that callback is null, the page stays open.
        if (!checked) {
            // 切换到关，检查是否需要关闭页面
            if (LinkSession.getInstance().disabledCallback != null
                    && LinkSession.getInstance().disabledCallback.onRelatedLoginDisabled()) {
                // 宿主要求关闭页面
                owner.pageInfo.callback.close();
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // 更新失败，将switch回退
        TipController.showTip(owner.activity, message);
        if (owner.relatedLoginSwitch != null) {
            // The click has already toggled the switch, so inverting its current state restores
            // the value from before the click.
            owner.relatedLoginSwitch.setChecked(!owner.relatedLoginSwitch.isChecked());
        }
    }
}
