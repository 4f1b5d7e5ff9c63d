package com.netease.mobile.link;

import android.view.View;

public final class ActionClickListener extends BaseClickListener {

   public final ResultController holder;


   public ActionClickListener(ResultController controller) {
      this.holder = controller;
   }

   /**
    * Opens the account status page with the current scene and listener. Extras are not carried
    * over.
    */
   @Override
   public final void onCustomClick(View view) {
      LinkData data = this.holder.data;
      LinkData page = PageRouter.forAccountStatus(data.scene, data.listener);
      this.holder.navigator.showPage(page);
   }
}
