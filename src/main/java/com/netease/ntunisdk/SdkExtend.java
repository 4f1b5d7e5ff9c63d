/*
 * Acts as a secondary channel named "extend" that has no payment. It routes JSON extendFunc
 * requests to ExtendFuncManager and forwards lifecycle events to it, to ExtendStartupRecord and to
 * ModulesManager. init binds the singletons ExtendFuncManager, HotspotInfo and NetworkCardInfo to
 * this instance, so extendFunc and the resume and activity-result hooks rely on init having run
 * first. login contacts no server: it stores fixed credentials and reports success at once.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {
	private static final String TAG = "SdkExtend";
	private static final String CHANNEL = "extend";
	private static final String SDK_VERSION = "1.1.4";
	public SdkExtend(Context ctx) {
		super(ctx);
		// These props are set in the constructor, so they are already in place before init is
		// called.
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(OnFinishInitListener ofl) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		// The manager, the hotspot receiver and the network-card helper are wired here, before
		// finishInit, so the game can call extendFunc as soon as init has completed.
		ExtendFuncManager.getInstance().init(this);
		HotspotInfo.getInstance().registerReceiver(myCtx);
		NetworkCardInfo.getInstance().setSdkExtend(this);
		// Reports code 0 without checking anything, once the three setup calls above return
		// without throwing.
		ofl.finishInit(0);
	}

	@Override
	public void login() {
		// UIN and SESSION are constants, so every login yields the same uid and session; the
		// getters below return them only while hasLogin() holds.
		setPropStr("UIN", "SdkExtendUid");
		setPropStr("SESSION", "SdkExtendSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public void logout() {

	}

	@Override
	public void share(ShareInfo si) {

	}

	@Override
	public void openManager() {

	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public String getLoginUid() {
		// Gives "" when not logged in, whereas the session getter gives "not_login".
		return hasLogin() ? getPropStr("UIN") :  "";
	}

	@Override
	public String getLoginSession() {
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	@Override
	public void checkOrder(OrderInfo arg0) {

	}
	
	@Override
	public void sdkOnResume() {
		// The startup record is rewritten before the manager's resume handling runs.
		ExtendStartupRecord.rewrite();
		ExtendFuncManager.getInstance().onResume(this, myCtx);
	}
	
	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public void extendFunc(String method) {
		UniSdkUtils.i(TAG, "extendFunc: " + method);
		String tag = "";
		try {
			JSONObject jo = new JSONObject(method);
			String methodId = jo.optString("methodId");
			tag = jo.optString("channel");
			// A request is handled when "channel" is absent or empty, or matches "extend" ignoring
			// case. For example, {"methodId":"m","channel":"EXTEND"} is dispatched and
			// {"methodId":"m","channel":"other"} is silently ignored.
			if (TextUtils.isEmpty(tag) || (getChannel().equalsIgnoreCase(tag))) {
				ExtendFuncManager.getInstance().extendFunc(methodId, jo, this, myCtx);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			// tag is non-empty only when the parse succeeded and a channel was given, so a string
			// that is not valid JSON gets no reply. In the other case the request is re-parsed and
			// sent back through extendFuncCall with the UNKNOWN_ERROR code and description added.
			if (!TextUtils.isEmpty(tag)) {
				try {
					JSONObject jo = new JSONObject(method);
					jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
					jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(jo.toString());
				} catch (JSONException e2) {

				}
			}
		}
	}

	@Override
	public void extendFunc(String method, Object... objs) {
		// Follows the same routing and error reply as the single-argument version, but passes the
		// extra objects on to the manager.
		UniSdkUtils.i(TAG, "extendFunc: " + method + ", " + Arrays.toString(objs));
		String tag = "";
		try {
			JSONObject jo = new JSONObject(method);
			String methodId = jo.optString("methodId");
			tag = jo.optString("channel");
			if (TextUtils.isEmpty(tag) || (getChannel().equalsIgnoreCase(tag))) {
				ExtendFuncManager.getInstance().extendFunc(methodId, jo, this, myCtx, objs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			if (!TextUtils.isEmpty(tag)) {
				try {
					JSONObject jo = new JSONObject(method);
					jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
					jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(jo.toString());
				} catch (JSONException e2) {

				}
			}
		}
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	@Override
	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	protected String specialShareChannel(ShareInfo si) {
		// Share channel 308 is claimed as this channel's own; any other channel returns "".
		return si.getShareChannel() == 308 ? getChannel() : "";
	}

	@Override
	public void sdkOnCreate(Bundle savedInstanceState) {
		ModulesManager.getInst().init(myCtx);
		ModulesManager.getInst().onCreate(savedInstanceState);
		// The debug flag is set only after ModulesManager has been initialised and has received
		// onCreate.
		LogModule.isDebug = true;
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
	}
	
	@Override 
	public void sdkOnRestart() {
		ExtendStartupRecord.onRestart();
	}
}
