/*
 * Wraps Android logging behind a static switch that enableLog must turn on. Every output method
 * checks that switch and stays silent while it is off. The varargs overloads join their arguments
 * through getMsgByData and pass the result to the tag overloads. postLog sends analytics over
 * HTTPS as a request map with type, source and project, plus a data field. That field holds the
 * JSON of the common device and session fields from getCommonLog, merged with the caller's
 * parameters.
 */
package com.netease.gl.glidentify.video.utils;

import android.os.Build;
import android.util.Log;

import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class DLog
{

	private final static String TAG = "glidentify";
	/**
	 * Starts as false, and no method here sets it back once enableLog turns it on.
	 */
	private static boolean debug;

	public static void enableLog()
	{
		debug = true;
	}

	public static void d(String msg)
	{
		if (debug)
			Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		if (debug)
			Log.e(TAG, msg);
	}

	public static void i(String msg)
	{
		if (debug)
			Log.i(TAG, msg);
	}

	public static void w(String msg)
	{
		if (debug)
			Log.e(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
		// The caller's tag becomes a prefix of the message, so all output shares the single TAG.
		// For example, d("Cam", "open") logs "Cam:open".
		if (debug)
			Log.d(TAG, tag + ":" + msg);
	}

	public static void e(String tag, String msg)
	{
		if (debug)
			Log.e(TAG, tag + ":" + msg);
	}

	public static void i(String tag, String msg)
	{
		if (debug)
			Log.i(TAG, tag + ":" + msg);
	}

	public static void w(String tag, String msg)
	{
		if (debug)
			Log.w(TAG, tag + ":" + msg);
	}

	public static void d(String tag, Object... datas)
	{
		String msg = getMsgByData(datas);
		d(tag, msg);
	}

	public static void e(String tag, Object... datas)
	{
		String msg = getMsgByData(datas);
		e(tag, msg);
	}

	public static void i(String tag, Object... datas)
	{
		String msg = getMsgByData(datas);
		i(tag, msg);
	}

	public static void w(String tag, Object... datas)
	{
		String msg = getMsgByData(datas);
		w(tag, msg);
	}

	/**
	 * Each argument, including null, is appended as its String.valueOf text followed by a space.
	 * So ("a", 1, null) yields "a 1 null " with a trailing space.
	 */
	public static String getMsgByData(Object... datas)
	{
		StringBuilder builder = new StringBuilder();
		for (Object obj : datas)
		{
			if (obj instanceof Throwable)
			{
				Throwable t = (Throwable) obj;
			}
			builder.append(String.valueOf(obj)).append(" ");
		}

		return builder.toString();
	}

	/*************** 统计日志 ***************/
	/**
	 * 公共日志字段
	 */
	private static Map<String, Object> getCommonLog()
	{
		// A new map is built on each call, so callers may add to it. rec_time is the current epoch
		// time in milliseconds, stored as a string.
		Map<String, Object> logMap = new HashMap<String, Object>();
		logMap.put("rec_time", System.currentTimeMillis() + "");
		logMap.put("deviceid", HttpUtils.getAndroidID());
		logMap.put("account_id", GLIdentifyProfile.getAccount());
		logMap.put("app_key", GLIdentifyProfile.getAppKey());
		String system = "android#" + Build.BRAND + "#" + Build.MODEL + "#"
				+ Build.VERSION.RELEASE; // 操作系统
		logMap.put("system", system);
		String ip = NetworkUtil.getIpAddress(GLIdentifyProfile.getContext());
		logMap.put("ip", ip);
		String network = NetworkUtil
				.getNetWorkClassText(GLIdentifyProfile.getContext());
		logMap.put("network", network);
		logMap.put("token", GLIdentifyProfile.getToken());
		// A null business type or source falls back to LOGIN or UNI_SDK respectively.
		logMap.put("business_type",
				GLIdentifyProfile.getBusinessType() == null ? "LOGIN"
						: GLIdentifyProfile.getBusinessType().getValue());
		logMap.put("source",
				GLIdentifyProfile.getSource() == null ? "UNI_SDK"
						: GLIdentifyProfile.getSource().getValue());

		logMap.put("sdk_version", "1.4.5");
		logMap.put("scene", GLIdentifyProfile.getSCENE());

		return logMap;
	}

	public static String getSourceText()
	{
		// Maps the source to a code from 1 to 4. It returns 1 when no source is set or when the
		// source matches none of the listed cases.
		String sourceFlag = "1";
		if (GLIdentifyProfile.getSource() != null)
		{
			switch (GLIdentifyProfile.getSource())
			{ // 1：SDK进入，2：UNI_SDK_LINK进入，3:
				// OPD_LINK进入，4：GOD测试通道
			case UNI_SDK:
				sourceFlag = "1";
				break;
			case UNI_SDK_LINK:
				sourceFlag = "2";
				break;
			case OPD_LINK:
				sourceFlag = "3";
				break;
			case GOD:
				sourceFlag = "4";
				break;
			default:
				sourceFlag = "1";
				break;
			}

		}
		return sourceFlag;
	}

	/**
	 * 上报统计数据
	 * 
	 * @param paramMap
	 * @param pageParams
	 */
	public static void postLog(String f, String m,
			Map<String, Object> paramMap, Map<String, Object> pageParams)
	{
		// Null maps are replaced with empty ones. Maps that are not null are modified in place,
		// because source is written into pageParams.
		if (null == paramMap)
		{
			paramMap = new HashMap<String, Object>();
		}
		if (null == pageParams)
		{
			pageParams = new HashMap<String, Object>();
		}
		pageParams.put("source", DLog.getSourceText());

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("type", f);
		requestMap.put("source", "ExampleApp A19");
		requestMap.put("project", "a19");

		Map<String, Object> logMap = DLog.getCommonLog();
		// Caller parameters are merged after the common fields, so a key in paramMap overrides a
		// common key with the same name.
		logMap.put("f", f);
		logMap.put("page_key", m);
		logMap.putAll(paramMap);

		if (null != logMap)
		{
			// pageParams is nested as a JSON string, not as an object, inside the data JSON.
			logMap.put("page_param",
					JsonOrgUtils.map2Json(pageParams).toString());
		}

		String data = JsonOrgUtils.map2Json(logMap).toString();
		requestMap.put("data", data);

		String logUrl = HttpConstant.getUrlLog();

		HttpUtils.postHttps(logUrl, requestMap, null);
	}

	/**
	 * 上报统计数据
	 * 
	 * @param paramMap
	 */
	public static void postLog(String m, Map<String, Object> paramMap)
	{
		if (null == paramMap)
		{
			paramMap = new HashMap<String, Object>();
		}
		// Unlike the four-argument form, this writes the source code into the top-level log fields
		// and sets neither page_key nor page_param.
		paramMap.put("source", DLog.getSourceText());

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("type", m);
		requestMap.put("source", "ExampleApp A19");
		requestMap.put("project", "godlike");

		Map<String, Object> logMap = DLog.getCommonLog();
		logMap.put("f", m);
		logMap.putAll(paramMap);

		String data = JsonOrgUtils.map2Json(logMap).toString();
		requestMap.put("data", data);

		String logUrl = HttpConstant.getUrlLog();

		HttpUtils.postHttps(logUrl, requestMap, null);
	}

}
