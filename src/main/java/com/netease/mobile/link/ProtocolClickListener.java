/*
 * Routes a click to the next page according to the ordinal of the current page type, building that
 * page through PageRouter and showing it through the stage's manager.
 */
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
      // Ordinals 3 and 8 go to role upgrade, 4 to 7 and 9 go to help, and every other ordinal
      // depends on whether a history mobile is stored.
      switch(this.protocolHolder.pageInfo.type.ordinal()) {
      case 3:
      case 8:
         this.protocolHolder.manager.showPage(PageRouter.forRoleUpgrade(this.protocolHolder.pageInfo.type, this.protocolHolder.pageInfo.pageName, this.protocolHolder.pageInfo.callback));
         return;
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
         this.protocolHolder.manager.showPage(PageRouter.forHelpPage(this.protocolHolder.pageInfo.type, this.protocolHolder.pageInfo.pageName, this.protocolHolder.pageInfo.callback));
         return;
      default:
         // With a stored history mobile the verify page opens; when it is null or empty the help
         // page opens instead.
         if(!TextUtils.isEmpty(LinkSession.getInstance().getHistoryMobile())) {
            this.protocolHolder.manager.showPage(PageRouter.forVerifyPage(this.protocolHolder.pageInfo.type, this.protocolHolder.pageInfo.pageName, this.protocolHolder.pageInfo.callback));
         } else {
            this.protocolHolder.manager.showPage(PageRouter.forHelpPage(this.protocolHolder.pageInfo.type, this.protocolHolder.pageInfo.pageName, this.protocolHolder.pageInfo.callback));
            return;
         }
      }
   }
}
