/*
 * Chrome client that copies each non-empty title reported by the WebView into the title TextView
 * of the hosting page. All other chrome handling comes from MpayChromeClient, set up with the same
 * arguments.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mobile.link.ChromeEventListener;
import com.netease.mobile.link.LinkCallback;
import com.netease.mobile.link.LinkConfig;
import com.netease.mobile.link.MpayChromeClient;
import com.netease.mobile.link.R;
import com.netease.mobile.link.WebPageFragment;

import java.util.ArrayList;

public final class TitleChromeClient extends MpayChromeClient {

	public final LinkCallback callback;

	public TitleChromeClient(Activity host, AssetManager assets, LinkConfig config
			, ArrayList<String> allowDomains, ChromeEventListener progress, LinkCallback callback) {
		super(host, assets, config, allowDomains, progress);
		this.callback = callback;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		// The callback has to be a WebPageFragment. Any other LinkCallback makes this cast throw
		// ClassCastException as soon as a title arrives.
		WebPageFragment page = (WebPageFragment) callback;
		if (!TextUtils.isEmpty(title)) {
			// A null or empty title leaves the current text as it is. A root view without the
			// title view is skipped.
			TextView titleView = (TextView) page.root.findViewById(R.id.mobile_link__title);
			if (titleView != null) {
				titleView.setText(title);
			}
		}
	}
}
