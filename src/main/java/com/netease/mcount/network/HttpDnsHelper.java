/*
 * Wraps HttpDnsAgent so each call first checks MCountUtils.isHttpDnsAbsent and does nothing useful
 * when it is true: resolveDns returns null, switchDnsMode returns false, and both init calls
 * return without acting.
 */
package com.netease.mcount.network;

import android.content.Context;

import com.netease.mcount.device.MCountUtils;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsKeyData;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

public class HttpDnsHelper {

	/**
	 * 解析使用httpdns解析域名
	 */
	public static ResolveDnsResult resolveDns(final String url) {

		if (MCountUtils.isHttpDnsAbsent()) {
			return null;
		} else {
			return HttpDnsAgent.resolveDnsResult(url);
		}
	}

    public static void initHttpDns(final Context context, final String defaultDomains) {

		if (MCountUtils.isHttpDnsAbsent()) {
			MCountUtils.logMessage("HttpDns is disabled !!!");
			return;
		} else {
			HttpDnsAgent.initHttpDns(context, defaultDomains);
		}
	}

	/**
	 * 初始化httpdns key data
	 */
	public static void initKeyData(final String a, final String b, final String c) {

		if (MCountUtils.isHttpDnsAbsent()) {
			return;
		} else {
			// The object is created and not stored here.
			new HttpDnsKeyData(a, b, c);
		}
	}

	/**
	 * A false return tells HttpRequests not to retry, so with HttpDns absent a failed request is
	 * never sent a second time.
	 */
	public static boolean switchDnsMode(final Context context, final String url) {
		
		if(MCountUtils.isHttpDnsAbsent()) {
			return false;
		} else {
			return HttpDnsAgent.switchDnsMode(context, url);
		}
	}
	
}
