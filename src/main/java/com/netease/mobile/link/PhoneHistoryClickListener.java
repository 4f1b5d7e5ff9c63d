/*
 * Handles a tap on one area zone entry. It always hides the zone popup. Only when the entry's code
 * differs from the current one does it store the code, show it on the zone view and re-set the
 * phone field.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class PhoneHistoryClickListener extends BaseClickListener {
    public final PhoneZoneDialog page;
    public final PhoneZone item;

    public PhoneHistoryClickListener(PhoneZoneDialog page, PhoneZone item) {
        this.page = page;
        this.item = item;
    }

    @Override
    public final void onCustomClick(View view) {
        this.page.zoneHelper.setPopupVisible(false);
        if (!TextUtils.equals(this.page.zoneHelper.areaCode, this.item.code)) {
            // The chained assignment updates the helper's areaCode and feeds the same value to the
            // label, so the two cannot disagree.
            String code = this.page.zoneHelper.areaCode = this.item.code;
            this.page.zoneView.setText(PhoneUtils.withDefaultCode(code));
            // re-set the typed number so its formatting follows the new area code
            String text = this.page.zoneHelper.phoneInput.getText();
            this.page.zoneHelper.phoneInput.editText.setText(text);
            // Puts the cursor back at the end of the re-set text; an empty text is skipped.
            if (!TextUtils.isEmpty(text)) {
                this.page.zoneHelper.phoneInput.editText.setSelection(text.length());
            }
        }
    }
}
