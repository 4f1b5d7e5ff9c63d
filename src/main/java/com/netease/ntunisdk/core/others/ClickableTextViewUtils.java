/*
 * Turns a string into TextView content in which chosen substrings are green, non-underlined links,
 * each calling its own click listener. It also copies text to the clipboard. render takes the
 * substrings and listeners as alternating varargs, and parseSpans pairs them up. Each pair becomes
 * a ClickableSpan on a SpannableStringBuilder before the result is set on the view.
 */
package com.netease.ntunisdk.core.others;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;

public class ClickableTextViewUtils {
    private static final class SpanEntry {
        public String text;
        public OnClickListener listener;

        public SpanEntry(String text, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * Reads args as text-then-listener pairs and stops at the first pair whose types do not match,
     * keeping earlier pairs. For example, ("a", l1, 5, l2, "b", l3) yields only the "a" entry.
     * Fewer than two args yields an empty list.
     */
    private static ArrayList<SpanEntry> parseSpans(Object... args) {
        ArrayList<SpanEntry> spans = new ArrayList<SpanEntry>();
        if (args == null || args.length < 2) {
            return spans;
        }
        for (int i = 0; i < args.length; i += 2) {
            if (args[i] instanceof String && args[i + 1] instanceof OnClickListener) {
                String text = (String) args[i];
                OnClickListener listener = (OnClickListener) args[i + 1];
                spans.add(new SpanEntry(text, listener));
            } else {
                return spans;
            }
        }
        return spans;
    }

    @SuppressWarnings("deprecation")
    public static boolean copy(Context context, String string) {
        boolean success = true;
        int currentApiVersion = Build.VERSION.SDK_INT;
        Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);
        // API 11 and above use the ClipData clipboard with a null label; older levels fall back to
        // the text-only clipboard. The result is always true.
        if (currentApiVersion >= 11) {
            ClipboardManager cmb = (ClipboardManager) clipboard;
            ClipData clip = ClipData.newPlainText(null, string);
            cmb.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) clipboard;
            cmb.setText(string);
        }
        return success;
    }

    @SuppressWarnings("deprecation")
    public static void render(TextView view, String htmlText, Object... args) {
        // The string goes into the builder verbatim, so offsets found by indexOf in it line up
        // with the builder's characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(htmlText);
        try {
            for (SpanEntry span : parseSpans(args)) {
                // Only the first occurrence of each text is linked. A missing text gives -1, and
                // setSpan then throws IndexOutOfBoundsException. That is logged and stops the
                // remaining spans, while spans already set are kept.
                int index = htmlText.indexOf(span.text);
                final OnClickListener listener = span.listener;
                ClickableSpan href = new LinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }
                };
                builder.setSpan(href, index, index + span.text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            LoggingCore.logStacktrace(e);
        }
        view.setText(builder, BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan.onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Opaque green (0, 204, 102) with no underline replaces the default link look.
            ds.setColor(Color.argb(255, 0, 204, 102));
            ds.setUnderlineText(false);
        }
    }
}
