/*
 * Click handler that asks the RoleUpgradePage's manager to show the help page built from that
 * page's type, page name and callback.
 */
package com.netease.mobile.link;

import android.view.View;

public final class ClickAction extends BaseClickListener {

	public final RoleUpgradePage model;

	public ClickAction(RoleUpgradePage model) {
		this.model = model;
	}

	@Override
	public final void onCustomClick(View view) {
		model.manager.showPage(PageRouter.forHelpPage(model.pageInfo.type, model.pageInfo.pageName, model.pageInfo.callback));
	}

}
