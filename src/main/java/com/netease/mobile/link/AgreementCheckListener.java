/*
 * Reacts to the agreement checkbox on the role upgrade page: each toggle first runs
 * ReflectInvoker's invokeMethod, then records an agree or disagree click against the owning page's
 * activity.
 */
package com.netease.mobile.link;

import android.widget.CompoundButton;

public final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RoleUpgradePage owner;

    public AgreementCheckListener(RoleUpgradePage roleUpgradePage) {
        this.owner = roleUpgradePage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ReflectInvoker.getInstance().invokeMethod();
        Analytics.getInstance().trackClick(this.owner.activity, z ? "agree" : "disagree");
    }
}
