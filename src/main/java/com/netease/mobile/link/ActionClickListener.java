/*
 * On click, reads the type and callback from the controller's current page info, builds an
 * account-status page through PageRouter and hands it to the controller's manager to show.
 */
package com.netease.mobile.link;

import android.view.View;

public final class ActionClickListener extends BaseClickListener {

   public final ResultController holder;


   public ActionClickListener(ResultController controller) {
      this.holder = controller;
   }

   @Override
   public final void onCustomClick(View view) {
      LinkData data = this.holder.pageInfo;
      LinkData page = PageRouter.forAccountStatus(data.type, data.callback);
      this.holder.manager.showPage(page);
   }
}
