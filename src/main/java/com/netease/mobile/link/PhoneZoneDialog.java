/*
 * Shows the area-code list as a drop-down under an anchor view. The constructor only stores
 * resource ids and views. show() inflates the list layout and binds zones through ItemListAdapter,
 * using a ZoneBinder that points back at this dialog. It then turns the dimension ids into pixels,
 * builds a DropListWindow and shows it under anchor.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The area-code list that drops down from a phone field; picking a row sets the helper's code.
 */
public final class PhoneZoneDialog {
    public final PhoneZoneHelper zoneHelper;
    public final ArrayList<PhoneZone> zones;
    /**
     * These layout, view and dimension values are resource ids, resolved against the activity
     * passed to show() and not at construction.
     */
    public final int listLayout;
    public final int listId;
    public final int itemLayout;
    public final int itemHeightRes;
    public final int borderRes;
    public final int widthRes;
    public final View anchor;
    public final int offsetRes;
    public final TextView zoneView;
    /**
     * Replaced on every show() call; this code does not dismiss the window from an earlier call.
     */
    public PopupWindow popupWindow;

    public PhoneZoneDialog(PhoneZoneHelper zoneHelper, ArrayList<PhoneZone> zones, int listLayout, int listId,
            int itemLayout, int itemHeightRes, int borderRes, int widthRes, View anchor, int offsetRes, TextView zoneView) {
        this.zoneHelper = zoneHelper;
        this.zones = zones;
        this.listLayout = listLayout;
        this.listId = listId;
        this.itemLayout = itemLayout;
        this.itemHeightRes = itemHeightRes;
        this.borderRes = borderRes;
        this.widthRes = widthRes;
        this.anchor = anchor;
        this.offsetRes = offsetRes;
        this.zoneView = zoneView;
    }

    public void show(Activity activity, DropListWindow.PopupDismissListener listener) {
        // Inflated with no parent, so the layout params of the XML root are not applied.
        View content = LayoutInflater.from(activity).inflate(listLayout, null);
        ListView list = (ListView) content.findViewById(listId);
        list.setAdapter(new ItemListAdapter<PhoneZone>(activity, zones, itemLayout, new ZoneBinder(this)));
        // One row's height in pixels is the item height plus one border, e.g. 40 px + 1 px gives
        // 41 px per row.
        int itemHeight = activity.getResources().getDimensionPixelSize(itemHeightRes)
                + activity.getResources().getDimensionPixelSize(borderRes);
        int width = activity.getResources().getDimensionPixelSize(widthRes);
        DropListWindow window = new DropListWindow(content, width, itemHeight);
        popupWindow = window.popup;
        // zones.size() goes along with the row height, so DropListWindow gets both the row count
        // and the height of each row.
        DropListWindow.showAt(window, anchor, zones.size(), listener);
    }

    /**
     * Binds the list's rows to this popup.
     */
    public static final class ZoneBinder implements ItemListAdapter.ItemBinder<PhoneZone> {
        /**
         * Gives the row binder access to the dialog's helper, zone view and popup.
         */
        public final PhoneZoneDialog this$0;

        public ZoneBinder(PhoneZoneDialog dialog) {
            this.this$0 = dialog;
        }
    }
}
