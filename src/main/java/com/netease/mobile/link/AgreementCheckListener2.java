/*
 * Reacts to the agreement check box being toggled: it first runs ReflectInvoker's invokeMethod,
 * then records an analytics click labelled agree or disagree against the stage's activity.
 */
package com.netease.mobile.link;

import android.widget.CompoundButton;

public final class AgreementCheckListener2 implements CompoundButton.OnCheckedChangeListener {
	
	public final YdPhoneStage holder;
	
	public AgreementCheckListener2(YdPhoneStage stage) {
		this.holder = stage;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		ReflectInvoker.getInstance().invokeMethod();
		Analytics.getInstance().trackClick(this.holder.activity, isChecked ? "agree" : "disagree");
	}
	
}
