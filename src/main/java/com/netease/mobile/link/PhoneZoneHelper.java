/*
 * Sets up a phone number field with an optional country-zone selector and tracks the chosen area
 * code. The constructor starts from PhoneUtils.splitPhone(""), asks the subclass for zones, and
 * either hides the selector or shows it with a PhoneZoneDialog plus click and touch listeners. The
 * phone field submits through SubmitClickListener. setPopupVisible opens or closes the dialog and
 * reports through onZonePopupDismissed, showFixedZone swaps in a read-only zone label, and
 * getFullPhone joins the code with the typed number.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class PhoneZoneHelper {
    public final Activity activity;
    public final TextView zoneText;
    public final View zonePlaceholder;
    public final View areaZoneLayout;
    public final PhoneInputField phoneInput;
    public PhoneZoneDialog popup = null;
    public boolean enabled;
    public String areaCode;

    public PhoneZoneHelper(final Activity activity, final View root) {
        this.activity = activity;

        // Splitting an empty phone supplies the starting code and number. Any number found is
        // typed into the field at the end of the constructor.
        PhoneUtils.PhoneParts current = PhoneUtils.splitPhone("");
        areaCode = current.code;
        enabled = true;
        zonePlaceholder = root.findViewById(R.id.mobile_link__zone_view_placeholder);
        zoneText = (TextView) root.findViewById(R.id.mobile_link__show_area_zone_view);
        // This call runs inside the base constructor, so an override runs before its own subclass
        // fields are assigned.
        ArrayList<PhoneZone> areaZones = getAreaZones();
        areaZoneLayout = root.findViewById(R.id.mobile_link__mobile_international_area_zone);
        // With no zones the placeholder replaces the selector. popup then stays null, which makes
        // setPopupVisible do nothing.
        if (areaZones == null || areaZones.size() < 1) {
            areaZoneLayout.setVisibility(View.GONE);
            zonePlaceholder.setVisibility(View.VISIBLE);
            zoneText.setVisibility(View.GONE);
        } else {
            // When zones exist but no code was found, the code defaults to "86".
            if (TextUtils.isEmpty(areaCode)) {
                areaCode = "86";
            }

            areaZoneLayout.setVisibility(View.VISIBLE);
            zonePlaceholder.setVisibility(View.GONE);
            zoneText.setVisibility(View.GONE);

            final TextView areaZoneText = (TextView) areaZoneLayout.findViewById(R.id.mobile_link__mobile_area_zone);

            areaZoneText.setText(PhoneUtils.withDefaultCode(this.areaCode));
            final View imageView = areaZoneLayout.findViewById(R.id.mobile_link__mobile_area_zone_selector);
            popup = new PhoneZoneDialog(
                    this,
                    areaZones,
                    R.layout.mobile_link__popup_country_zone_list,
                    R.id.mobile_link__mobile_zone_list,
                    R.layout.mobile_link__popup_country_zone_list_item,
                    R.dimen.mobile_link__popup_country_zone_list_item_height,
                    R.dimen.mobile_link__border_1_5,
                    R.dimen.mobile_link__country_zone_list_item_width,
                    root,
                    R.dimen.mobile_link__space_0,
                    areaZoneText);
            areaZoneLayout.setOnClickListener(new SendSmsClickListener(this));
            areaZoneLayout.setOnTouchListener(new ZoneTouchListener(imageView));
        }

        final EditText phone = (EditText) root.findViewById(R.id.mobile_link__phone);

        final View delete = root.findViewById(R.id.mobile_link__delete);
        this.phoneInput = new PhoneInputField(phone, delete, new SubmitClickListener(this));
        // getPhoneHint is also called during construction, under the same limits as getAreaZones.
        phoneInput.setHint(getPhoneHint());

        if (!TextUtils.isEmpty(current.number)) {
            phoneInput.setText(current.number);
        }
    }

    public abstract ArrayList<PhoneZone> getAreaZones();

    public abstract void onPhoneEntered(final String phone);

    public abstract String getPhoneHint();

    public abstract void onZonePopupDismissed();


    public final void setPopupVisible(final boolean visible) {
        if (popup == null) {
            return;
        }

        PopupWindow popupWindow = popup.popupWindow;
        boolean isVisible = popupWindow != null && popupWindow.isShowing();
        // Opening requires enabled. If the window is already showing, only the dismissed hook runs
        // and no second window opens.
        if (visible) {
            if (!enabled) {
                return;
            }
            if (!isVisible) {
                popup.show(activity, new DropListWindow.PopupDismissListener() {
                    @Override
                    public void onDismiss() {
                        onZonePopupDismissed();
                    }
                });
            } else {
                onZonePopupDismissed();
            }
        } else {
            // Closing dismisses a shown window and clears popup.popupWindow. The hook then runs
            // only while enabled, even if nothing was open.
            if (isVisible) {
                // close the zone list and drop the window
                PopupWindow shown = popup.popupWindow;
                if (shown != null && shown.isShowing()) {
                    shown.dismiss();
                    popup.popupWindow = null;
                }
            }

            if (!enabled) {
                return;
            }
            onZonePopupDismissed();
        }
    }

    /**
     * A code such as "86" is shown as "+86" and hides both the selector and the placeholder. A
     * null or empty code changes nothing, and areaCode is never updated here.
     */
    public final void showFixedZone(final String CountryCode) {
        if (!TextUtils.isEmpty(CountryCode)) {
            String tempZone = CountryCode;
            if (!tempZone.startsWith("+")) {
                tempZone = "+" + tempZone;
            }
            zoneText.setText(tempZone);
            zoneText.setVisibility(View.VISIBLE);
            zonePlaceholder.setVisibility(View.GONE);
            areaZoneLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The zone part is areaCode, not the text shown by showFixedZone.
     */
    public final String getFullPhone() {
        return PhoneUtils.joinPhone(areaCode, phoneInput.getText());
    }

}
