/*
 * Builds clickable text for a TextView. Each SpanRule marks part of a SpannableString and reports
 * whether it did. setLinkSpans runs the rules and turns on link movement only when a LinkSpanRule
 * actually placed a span.
 */
package com.netease.mobile.link;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.widget.LinkTextView;

import java.util.Arrays;
import java.util.List;

public final class LinkTextUtils {

    public interface SpanRule {

        /**
         * Returns true only when a span was set on the text; setLinkSpans uses this to decide on
         * the movement method.
         */
        boolean apply(SpannableString text);

    }

    /**
     * Marks the range from start up to end (end not included) as a LinkSpan. For example, start 2
     * and end 6 cover characters 2 to 5.
     */
    public static final class LinkSpanRule implements SpanRule {

        public int start;
        public int end;
        public int color;
        public View.OnClickListener listener;

        public LinkSpanRule(int start, int end, int color, boolean underline,
                            View.OnClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public boolean apply(SpannableString text) {
            // An empty or reversed range, such as start 4 with end 4, or a missing listener, sets
            // nothing and returns false.
            if (end > start && listener != null) {
                text.setSpan(new LinkSpan(color, true, listener), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            } else {
                return false;
            }
        }
    }

    public static final class LinkSpan extends ClickableSpan {

        public final int color;
        public final boolean underline;
        public final View.OnClickListener listener;

        public LinkSpan(int color, boolean underline,
                        View.OnClickListener listener) {
            this.color = color;
            this.underline = underline;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The flag is set on a LinkTextView before the listener runs, so the view can tell
            // that a link took this tap.
            if (view instanceof LinkTextView) {
                ((LinkTextView) view).isLinkClicked = true;
            }
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }

    }

    public static void setLinkSpans(TextView textView, String text, SpanRule... rules) {
        List<SpanRule> ruleList = Arrays.asList(rules);
        // With no rules, the text is set as plain text.
        if (null == ruleList || ruleList.size() < 1) {
            // No span rules
            textView.setText(text);
        } else {
            SpannableString spannable = new SpannableString(text);
            boolean hasLinkSpan = false;
            for (SpanRule rule : ruleList) {
                // Null entries in the rules are skipped, so they never stop the other rules from
                // running.
                if (null == rule) {
                    continue;
                }
                boolean applied = rule.apply(spannable);
                if (applied && !hasLinkSpan && rule instanceof LinkSpanRule) {
                    hasLinkSpan = true;
                }
            }
            textView.setText(spannable);
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod, which
            // is why it is set whenever a link span was applied.
            if (hasLinkSpan) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

}
