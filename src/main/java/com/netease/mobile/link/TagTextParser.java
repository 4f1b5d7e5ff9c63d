/*
 * Renders tagged text into a TextView through Html.fromHtml in legacy mode.
 */
package com.netease.mobile.link;

import android.text.Html;
import android.widget.TextView;

/**
 * Texts may carry simple markup tags (<b>, <font color=...>, <br>).
 */
public final class TagTextParser {
    public static void applyTaggedText(TextView view, String text) {
        // A null view is skipped; null text clears the view.
        if (view != null) {
            view.setText(text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
