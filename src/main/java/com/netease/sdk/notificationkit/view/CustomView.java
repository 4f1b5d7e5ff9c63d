/*
 * Builds a download notification from a custom RemoteViews layout with continue and pause buttons
 * that fire package-scoped broadcasts carrying the listener name. addAction creates remoteViews
 * and mContext, and the other overrides dereference them, so it must run before them. Because
 * every update on the same RemoteViews appends to its internal action list, clear trims that list
 * through reflection. setButtonFinishState and setViewVisibility mark a visible state change by
 * setting needClear to false; the next clear then raises its limit by 20 instead of trimming, and
 * resets needClear to true.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 自定义通知栏view.
 */
public class CustomView extends NotificationViewBase {

    /**
     * Null until addAction runs. The actionSize field below starts at 0, meaning no limit recorded
     * yet.
     */
    RemoteViews remoteViews;
    /**
     * 用于清理actions数量
     */
    int actionSize = 0;
    /**
     * 用于清理actions数量
     */
    boolean needClear = true;
    String mListenerName;
    Context mContext;

    public CustomView(Notification.Builder builder) {
        super(builder);
        // On Android N and above the decorated style lets the system draw its standard header
        // around the custom layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
    }

    @Override
    public void addAction(Context context, String listenerName) {
        NotificationLogger.d("创建带按钮的下载通知栏");
        mContext = context;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        mListenerName = listenerName;
        PendingIntent start = null;
        PendingIntent stop = null;
        int flags;
        // Android S and above require an explicit mutability flag on PendingIntents;
        // FLAG_UPDATE_CURRENT refreshes the listener name extra when an intent is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        String packageName = context.getPackageName();
        //开始添加
        Intent startIntent = new Intent("ACTION_CONTINUE_DOWNLOAD");
        // Restricting the broadcast to this package means only this app's receivers get the button
        // click.
        startIntent.setPackage(packageName);
        startIntent.putExtra("Plugin_Name", listenerName);
        // Request code 0 here and 1 for pause keep the two broadcasts as separate PendingIntents.
        start = PendingIntent.getBroadcast(context, 0, startIntent, flags);
        //停止添加
        Intent stopIntent = new Intent("ACTION_PAUSE_DOWNLOAD");
        stopIntent.setPackage(packageName);
        stopIntent.putExtra("Plugin_Name", listenerName);
        stop = PendingIntent.getBroadcast(context, 1, stopIntent, flags);
        //替换Action中的用于显示的控件和响应事件
        remoteViews.setOnClickPendingIntent(R.id.uni_notification_continue, start);
        remoteViews.setOnClickPendingIntent(R.id.uni_notification_pause, stop);
    }

    @Override
    public void clear() {

        clearRemoteViewsActions(remoteViews);
    }

    /**
     * 清理增量更新中 Remote Views里面的actions的数量.
     */
    public void clearRemoteViewsActions(RemoteViews remoteViews) {

        try {
            // Reads the framework's private mActions list; a missing field, denied access or any
            // other failure is logged and leaves the list untouched.
            Field mActionsField = RemoteViews.class.getDeclaredField("mActions");
            mActionsField.setAccessible(true);
            Object mActions = mActionsField.get(remoteViews);
            if (mActions instanceof ArrayList) {
                ArrayList mActionsA = (ArrayList) mActions;
                // Nothing is trimmed until more than 20 actions have piled up.
                if (mActionsA.size() > 20) {
                    // On the first pass over 20, the current size becomes the limit and nothing is
                    // removed.
                    if (actionSize == 0) {
                        actionSize = mActionsA.size();
                    } else {// actionSize > 20
                        NotificationLogger.d(
                              "是否需要清理actions：" + needClear + ", cur actions size:" + mActionsA
                                    .size() + ", actions clear limit:" + actionSize);
                        // 如果上一次通知栏有变化，那就清理超出actionSize的actions
                        // 如果上一次没有变化，那actionSize就增加20个
                        if (needClear) {
                            // Example: with a limit of 25 and 31 actions, 6 entries are removed.
                            // The newest entries stay; the ones just before them, which they
                            // replace, are removed.
                            int size = mActionsA.size() - actionSize;
                            for (int i = 0; i < size; i++) {
                                // Removing the same index repeatedly shifts later entries down.
                                // Math.max guards the case where the excess exceeds the limit:
                                // limit 21 with 50 actions gives 29 removals at index 0, dropping
                                // the oldest 29 and keeping the newest 21.
                                mActionsA.remove(Math.max(0, actionSize - size));
                            }
                        } else {
                            // 一次加20个
                            actionSize += 20;
                        }
                        // Reset so the next clear trims, unless a state-changing method sets it
                        // false again first.
                        needClear = true;
                    }
                }
            } else {
                NotificationLogger.e("清理RemoteView，mActions 字段类型不是 ArrayList");
            }
        } catch (NoSuchFieldException e) {
            NotificationLogger.e("清理RemoteView， 该设备不存在 mActions 字段");
        } catch (IllegalAccessException e) {
            NotificationLogger.e("清理RemoteView， 无法访问 mActions 字段");
        } catch (Exception e) {
            NotificationLogger.e("清理RemoteView， 其他异常: " + e.getMessage());
        }
    }

    @Override
    public void setButtonFinishState() {
        // Marks a visible change so the next clear grows the limit instead of trimming.
        needClear = false;
        remoteViews.setViewVisibility(R.id.uni_notification_continue, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.uni_notification_pause, View.VISIBLE);
        remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
        remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
    }

    @Override
    public void setContent() {

        // On N and above the layout is the expanded view; older versions use it as the whole
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.builder.setCustomBigContentView(remoteViews);
        } else {
            this.builder.setContent(remoteViews);
        }
        // Sets the initial button look: continue greyed and pause using its selector background.
        remoteViews.setViewVisibility(R.id.uni_notification_continue, View.VISIBLE);
        remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource",
            R.drawable.unisdk_nofitication_btn_grey);
        remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_notification_btn_pause_selector);
    }

    @Override
    public void setContentText(String conTxt) {

        remoteViews.setTextViewText(R.id.uni_notification_content, conTxt);
    }

    @Override
    public void setContentTitle(String conTitl) {

        remoteViews.setTextViewText(R.id.uni_notification_title, conTitl);
        this.builder.setContentTitle(conTitl);
    }

    @Override
    public void setProgressBar(int progress) {

        // The maximum is fixed at 100, so progress is expected as a percentage; false makes the
        // bar determinate.
        remoteViews.setProgressBar(R.id.uni_notification_progressbar, 100, progress, false);
    }

    @Override
    public void setSmallIcon(int iconRes) {

        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        NotificationLogger.d(
              "manufacturer：" + manufacturer + ", model: " + android.os.Build.MODEL + ", version: "
                    + Build.VERSION.RELEASE + ", sek_int: " + android.os.Build.VERSION.SDK_INT);
        // On these manufacturers the layout's own icon and app-name header is hidden; elsewhere it
        // shows the icon and the app label, which needs mContext from addAction.
        if (manufacturer.contains("oppo")
              || manufacturer.contains("vivo")
              || manufacturer.contains("honor")//荣耀手机
              || manufacturer.contains("oneplus")
              || manufacturer.contains("google")
              || manufacturer.contains("lge")
              || manufacturer.contains("xiaomi")//小米的系统判断
              || manufacturer.contains("huawei")//华为
              || manufacturer.contains("samsung")
              || manufacturer.contains("meizu")
              || manufacturer.contains("nubia")
        ) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.uni_notification_icon, iconRes);
            String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager())
                  .toString();
            remoteViews.setTextViewText(R.id.uni_notification_app_name, appName);
        }
        // The builder's small icon is set in both branches.
        this.builder.setSmallIcon(iconRes);
    }

    /**
     * 设置remoteViews的控件可见。
     *
     * @param viewId 可见的viewId。
     * @param val    可见性取值
     * @see View#setVisibility(int)
     */
    @Override
    public void setViewVisibility(int viewId, int val) {
        needClear = false;
        remoteViews.setViewVisibility(viewId, val);
        // Continue shown means downloading: continue greyed, pause red with the pause label. Pause
        // shown means paused: pause greyed, continue green, and the pause view shows the paused
        // label. Both texts go through NotificationUtils.getString, so they follow any language
        // override.
        if (viewId == R.id.uni_notification_continue && val == View.VISIBLE) {
            remoteViews.setInt(viewId, "setBackgroundResource",
                  R.drawable.unisdk_nofitication_btn_grey);//disable
            remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_notification_btn_red_normal);
            remoteViews.setTextViewText(R.id.uni_notification_pause, NotificationUtils.getString(mContext, R.string.netease_notificationkit_sdk__action_pause_download));
        } else if (viewId == R.id.uni_notification_pause && val == View.VISIBLE) {
            remoteViews.setInt(viewId, "setBackgroundResource",
                  R.drawable.unisdk_nofitication_btn_grey);//disable
            remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource", R.drawable.unisdk_notification_btn_green_normal);
            remoteViews.setTextViewText(R.id.uni_notification_pause, NotificationUtils.getString(mContext, R.string.netease_notificationkit_sdk__action_paused_download));
        }
    }
}
