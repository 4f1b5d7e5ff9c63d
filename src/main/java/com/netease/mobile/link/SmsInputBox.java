/*
 * Wraps the SMS code field and its send button, both found inside a given box view. The caller
 * supplies the send listener and the keyboard action. startCountdown disables the button and ticks
 * once a second on the main thread until the button can send again.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The SMS code field and its send button. Once the server has sent a code, the button counts down
 * 60 s before it can send again.
 */
public final class SmsInputBox {
    public static final int COUNTDOWN_SECONDS = 60;

    public final EditText editText;
    public final TextView sendButton;
    /**
     * The button's original label, put back when the countdown ends.
     */
    public final CharSequence sendText;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int secondsLeft;

    public SmsInputBox(Activity activity, View box, View.OnClickListener sendListener, View.OnClickListener keyboardSubmit) {
        this.editText = (EditText) box.findViewById(R.id.mobile_link__sms);
        this.sendButton = (TextView) box.findViewById(R.id.mobile_link__send_sms);
        this.sendText = sendButton.getText();
        sendButton.setOnClickListener(sendListener);
        editText.setOnEditorActionListener(new UiUtils.EditorActionListener(keyboardSubmit));
    }

    /**
     * Returns the trimmed text; an empty field gives an empty string.
     */
    public String getCode() {
        return editText.getText().toString().trim();
    }

    public void startCountdown(final Activity activity) {
        // Drops any tick still pending, so a second call restarts at 60 instead of running two
        // countdowns at once.
        handler.removeCallbacksAndMessages(null);
        secondsLeft = COUNTDOWN_SECONDS;
        sendButton.setEnabled(false);
        editText.requestFocus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Once the activity is gone, the loop stops and posts nothing more.
                if (UiUtils.isActivityInvalid(activity)) {
                    return;
                }
                // Trace: the first run shows 60 and counts down to 59; the run that finds 0 comes
                // about 60 s later and re-enables the button.
                if (secondsLeft <= 0) {
                    sendButton.setEnabled(true);
                    sendButton.setText(sendText);
                    return;
                }
                sendButton.setText(activity.getString(R.string.mobile_link__resend_sms, secondsLeft));
                secondsLeft--;
                handler.postDelayed(this, 1000L);
            }
        });
    }
}
