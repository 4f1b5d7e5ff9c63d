package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class ProtocolClickListener extends BaseClickListener {

   public final YdPhoneStage protocolHolder;


   public ProtocolClickListener(YdPhoneStage stage) {
      this.protocolHolder = stage;
   }

   @Override
   public final void onCustomClick(View view) {
      // Routing depends on the enum's declaration order, so reordering the scene constants changes
      // which page opens.
      switch(this.protocolHolder.data.scene.ordinal()) {
      case 3:
      case 8:
         this.protocolHolder.navigator.showPage(PageRouter.forRoleUpgrade(this.protocolHolder.data.scene, this.protocolHolder.data.extras, this.protocolHolder.data.listener));
         return;
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
         this.protocolHolder.navigator.showPage(PageRouter.forHelpPage(this.protocolHolder.data.scene, this.protocolHolder.data.extras, this.protocolHolder.data.listener));
         return;
      default:
         // Without a stored history mobile number, the default route falls back to the help page.
         if(!TextUtils.isEmpty(LinkSession.getInstance().getHistoryMobile())) {
            this.protocolHolder.navigator.showPage(PageRouter.forVerifyPage(this.protocolHolder.data.scene, this.protocolHolder.data.extras, this.protocolHolder.data.listener));
         } else {
            this.protocolHolder.navigator.showPage(PageRouter.forHelpPage(this.protocolHolder.data.scene, this.protocolHolder.data.extras, this.protocolHolder.data.listener));
            return;
         }
      }
   }
}
