package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public class ResolveDnsResult
{
	public boolean isHttps;

	public String url;
	public String host;
	public String ip;

	/**
	 * Loads the native library behind wrap before this class is used; calling wrap without it
	 * throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("androidmainruns");
	}

	public ResolveDnsResult(boolean isHttps, String url, String host, String ip)
	{
		this.isHttps = isHttps;
		this.url = url;
		this.host = host;
		this.ip = ip;
	}

	// returns the part before the first ':' (drops a port), or null for empty input
	static String hostWithoutPort(String hostAndPort)
	{
		return !TextUtils.isEmpty(hostAndPort) ? hostAndPort.split(":")[0] : null;
	}

	public native void wrap(HttpURLConnection httpUrlConnection);
}
