/*
 * Handles a debounced submit click by reading the text of the helper's phone input, calling
 * getFullPhone on the helper, then passing that text to onPhoneEntered.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SubmitClickListener extends UiUtils.DebouncedClickListener {

   public final PhoneZoneHelper presenter;


   public SubmitClickListener(PhoneZoneHelper helper) {
      this.presenter = helper;
   }

   @Override
   public final void onValidClick(View view) {
      PhoneZoneHelper helper = this.presenter;
      String phone = helper.phoneInput.getText();
      this.presenter.getFullPhone();
      helper.onPhoneEntered(phone);
   }
}
