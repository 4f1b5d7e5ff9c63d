/*
 * Reverse-geocodes a latitude and longitude into the first address's lines joined with "##",
 * capping the wait with a timeout. getAddressWithTimeLimit lazily creates one shared single-thread
 * executor, submits the Geocoder lookup to it and waits up to timeOut milliseconds. A missing
 * result, an exception or a timeout all yield "".
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class AddressUtil {
    private static final String TAG = "AddressUtil";

    /**
     * Volatile, so the double-checked creation in getAddressWithTimeLimit publishes a single
     * executor; all lookups queue on its one thread.
     */
    private static volatile ExecutorService executor;

    /**
     * 获取地址信息
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return
     */
    private static String getAddress(Context context, double latitude, double longitude) {
        List<Address> list;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = "";
        try {
            // Asks for at most one result, so only the best match is used.
            list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                if (address != null) {
                    List<String> addressList = new ArrayList<>(address.getMaxAddressLineIndex());
                    // The bound is inclusive. Two lines "A" and "B" give "A##B", and a maximum
                    // index of -1 skips the loop and gives "".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressList.add(address.getAddressLine(i));
                    }
                    return TextUtils.join("##", addressList);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        return result;
    }

    /**
     * 带有时间限制获取地址信息
     *
     * @param context
     * @param lat
     * @param log
     * @param timeOut
     * @return
     */
    static String getAddressWithTimeLimit(final Context context, final double lat, final double log, long timeOut) {
        if (executor == null) {
            synchronized (AddressUtil.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }

        Future<String> future = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getAddress(context, lat, log);
            }
        });

        String result = "";
        try {
            // On timeout the task is not cancelled, so it keeps the executor's only thread and a
            // later call may wait behind it.
            result = future.get(timeOut, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
