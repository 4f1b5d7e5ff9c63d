package com.netease.mobile.link;

import android.view.View;

public final class ClickAction extends ClickListenerBase {

	public final RoleUpgradePage model;

	public ClickAction(RoleUpgradePage model) {
		this.model = model;
	}

	@Override
	public final void onCustomClick(View view) {
		model.manager.showPage(PageBuilder.build(model.request.source, model.request.target, model.request.extra));
	}

}
