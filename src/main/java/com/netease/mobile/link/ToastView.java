/*
 * Shows toast messages inside an activity. The constructor inflates a toast layout into the
 * activity's content view, and setupViews wires the text view, 600 ms fade animations and a
 * Handler. showMessage makes the view visible, starts the fade-in and schedules hideRunnable after
 * the message's duration, which starts the fade-out. When the fade-out ends, the next ToastMessage
 * polled from queue is shown straight away; if the queue is empty, the view is hidden and
 * isShowing is cleared.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public final class ToastView {
    public static final SparseArray<SoftReference<ToastView>> instances = new SparseArray<>();
    public Handler handler;
    public AlphaAnimation fadeIn;
    public AlphaAnimation fadeOut;
    public View rootView;
    public TextView textView;
    public boolean isShowing;
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            ToastView.this.rootView.startAnimation(ToastView.this.fadeOut);
        }
    };
    public final LinkedList<ToastMessage> queue = new LinkedList<>();

    /**
     * Parcelable toast payload. writeToParcel and the Parcel constructor must keep the same order
     * (text, hint, gravityFlag, icon, durationMs), or reading will misassign fields.
     */
    public static final class ToastMessage implements Parcelable {
        public static final Parcelable.Creator<ToastMessage> CREATOR = new Parcelable.Creator<ToastMessage>() {
            @Override
            public final ToastMessage createFromParcel(Parcel parcel) {
                return new ToastMessage(parcel);
            }

            @Override
            public final ToastMessage[] newArray(int i) {
                return new ToastMessage[i];
            }
        };
        public final String text;
        public final String hint;
        public final int gravityFlag;
        public final Parcelable icon;
        public int durationMs = 2000;

        /**
         * A text-only message has no hint, so showMessage centres it. It also has gravity flag 0,
         * no icon and the default 2000 ms duration.
         */
        public ToastMessage(String str) {
            this.text = str;
            this.hint = null;
            this.gravityFlag = 0;
            this.icon = null;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.text);
            parcel.writeString(this.hint);
            parcel.writeInt(this.gravityFlag);
            parcel.writeParcelable(this.icon, 0);
            parcel.writeInt(this.durationMs);
        }

        public ToastMessage(Parcel parcel) {
            // The default is set first and then overwritten by the value read from the parcel.
            this.durationMs = 2000;
            this.text = parcel.readString();
            this.hint = parcel.readString();
            this.gravityFlag = parcel.readInt();
            this.icon = parcel.readParcelable(ToastMessage.class.getClassLoader());
            this.durationMs = parcel.readInt();
        }
    }

    public ToastView(Activity activity) {
        // The activity's content frame is the parent. The layout is inflated without attaching,
        // then added with wrap_content size (-2). An exception during inflation or adding is
        // swallowed, which leaves the views unset.
        ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
        try {
            View toast = LayoutInflater.from(activity).inflate(R.layout.mobile_link__toast, vg, false);
            if (toast != null) {
                vg.addView(toast, new ViewGroup.LayoutParams(-2, -2));
                setupViews(toast);
            }
        } catch (Exception e) {
        }
    }

    public final void setupViews(View toastView) {
        // rootView is looked up only the first time. A repeated call keeps that root but looks up
        // the text view again and recreates the animations and the handler.
        if (this.rootView == null) {
            this.rootView = toastView.findViewById(R.id.netease_mpay_oversea__toast_root);
        }
        this.rootView.setVisibility(View.GONE);
        this.textView = (TextView) toastView.findViewById(R.id.mobile_link__toast_text);
        this.fadeIn = new AlphaAnimation(0.0f, 1.0f);
        this.fadeOut = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOut.setDuration(600L);
        // Only the end of the fade-out chains to the next queued message, which is shown without
        // the view being hidden in between.
        this.fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                ToastMessage msg = ToastView.this.queue.poll();
                if (msg != null) {
                    ToastView.this.showMessage(msg);
                    return;
                }
                ToastView.this.rootView.setVisibility(View.GONE);
                ToastView.this.isShowing = false;
            }
        });
        // new Handler() binds to the calling thread's Looper, so setupViews must run on a thread
        // that has one, such as the UI thread.
        this.handler = new Handler();
    }

    /**
     * With the default 2000 ms duration, the fade-in runs for the first 600 ms. At 2000 ms the
     * fade-out starts and runs another 600 ms, so the message stays on screen for about 2.6 s.
     */
    public final void showMessage(ToastMessage msg) {
        this.isShowing = true;
        this.rootView.setVisibility(View.VISIBLE);
        this.textView.setText(msg.text);
        // 19 = CENTER_VERTICAL | LEFT, 17 = CENTER
        this.textView.setGravity(msg.hint != null ? 19 : 17);
        this.fadeIn.setDuration(600L);
        this.rootView.startAnimation(this.fadeIn);
        this.handler.postDelayed(this.hideRunnable, msg.durationMs);
    }
}
