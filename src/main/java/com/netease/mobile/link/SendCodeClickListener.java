/*
 * Requests an SMS verification code for the stored phone number when clicked, showing a progress
 * dialog on the stage's activity before the request starts.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SendCodeClickListener extends BaseClickListener {

   public final SmsVerifyStage presenter;
   public final String number;


   public SendCodeClickListener(SmsVerifyStage stage, String number) {
      this.presenter = stage;
      this.number = number;
   }

   @Override
   public final void onCustomClick(View view) {
	   SmsVerifyStage stage = this.presenter;
	   String phoneNumber = this.number;
	   ApiConfig account = LinkSession.getInstance().account;
	   ProgressDialogHelper.getInstance().showProgress(stage.activity);
	   (new HttpRequest(account.getIdentity(), stage.pageInfo.type.scene, phoneNumber, 4, 2, new SendCodeCallback(stage))).execute();
  }
}
