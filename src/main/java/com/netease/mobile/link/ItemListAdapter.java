/*
 * List adapter that inflates one row layout per position, reuses recycled rows, and fills each row
 * from a phone zone. Although it is generic, getView requires the items to be PhoneZone objects
 * and the binder to be a PhoneZoneDialog.ZoneBinder. Any other type fails with a
 * ClassCastException.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class ItemListAdapter<T> extends BaseAdapter {
    public final ItemBinder<T> binder;
    public final LayoutInflater inflater;
    public final List<T> items;
    public final int layoutRes;

    /**
     * Empty marker type; the adapter reads from it only through the cast in getView.
     */
    public interface ItemBinder<T> {
    }

    public ItemListAdapter(Context context, List<T> list, int i, ItemBinder<T> itemBinder) {
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.layoutRes = i;
        this.items = list;
        this.binder = itemBinder;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is simply the position.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = this.inflater.inflate(this.layoutRes, viewGroup, false);
        } else {
            view2 = view;
        }
        T item = this.items.get(i);
        // the binder belongs to a phone zone popup, which handles the item clicks
        PhoneZoneDialog popup = (PhoneZoneDialog) ((PhoneZoneDialog.ZoneBinder) this.binder).this$0;
        PhoneZone zone = (PhoneZone) item;
        // A null item leaves a recycled row showing its previous zone and click listener.
        if (zone != null) {
            ((TextView) view2.findViewById(R.id.mobile_link__phone_zone_country)).setText(zone.country);
            ((TextView) view2.findViewById(R.id.mobile_link__phone_zone_number)).setText(PhoneUtils.withDefaultCode(zone.code));
            // Tapping a row hands its zone to the popup that owns the binder.
            view2.setOnClickListener(new PhoneHistoryClickListener(popup, zone));
        }
        return view2;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
