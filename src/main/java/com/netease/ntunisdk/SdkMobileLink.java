/*
 * Connects a phone-number binding library to the SDK manager. init reads host, pass id and skin
 * settings from properties and hands them to the library's static setters, then starts the library
 * with the game id and channel names. Later requests arrive as JSON through extendFunc and are
 * routed by methodId to the bind flow, the login-time guide check, the skin update or the
 * loading-UI toggle. The bind flow and the login flow both build a UserData from the Base64 login
 * JSON property. Their results go back as JSON through extendFuncCall or ntExtendFunc.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.UserData;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_bind_mobile.StubSdkBase;
import com.netease.ntunisdk.utils.MobileLinkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>网易手机号绑定插件</p>
 */
public class SdkMobileLink extends StubSdkBase {
	private static final String TAG = "UniSDK bindMobile";

	private static final String CHANNEL = "netease_bind_mobile";
	private static final String VER = "1.10.0";
	private static final String FEATURE_HAS_BIND_MOBILE = "FEATURE_HAS_BIND_MOBILE";

	/**
	 * Sets login-plugin priority to 5 and turns on the second-channel and no-pay inner-mode
	 * features for this plugin.
	 */
	public SdkMobileLink(Context context) {
		super(context);
		setPropInt("LOGIN_PLUGIN_PRIORITY", 5);
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
		setFeature("INNER_MODE_NO_PAY", true);
	}

	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	/**
	 * Copies ONE_PASSID from the channel config into this plugin's own properties, which
	 * configOnePass reads before the global ones.
	 */
	@Override
	protected void doSepcialConfigVal(JSONObject paramJSONObject) {
		doConfigVal(paramJSONObject, "ONE_PASSID");
	}

	private String stripHttps(String url) {
		return !TextUtils.isEmpty(url) ? url.replace("https://", "") : url;
	}

	/**
	 * Only the bind host is stripped of its scheme. The analysis host is passed as is, and in both
	 * of the first two argument slots.
	 */
	private void configMobileLinkHosts() {
		String bindHost = SdkMgr.getInst().getPropStr("CHANNEL_BIND_MOBILE_HOST");
		String mcountHost = SdkMgr.getInst().getPropStr("CHANNEL_ANALYSIS_HOST");
		String dnEntryHost = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_ENTRY_HOST");
		String dnsAnycastIp = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_IP");
		String dnsAnycastHost = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_HOST_NAME");
		UniSdkUtils.d(TAG, String.format("Enter configMobileLinkHosts : %s, %s, %s, %s, %s", mcountHost, bindHost, dnEntryHost, dnsAnycastIp, dnsAnycastHost));
		// 设置绑定流程使用的host
		MobileLink.setMobileLinkHost(stripHttps(bindHost));
		// 设置mcount使用的host
		MobileLink.setMCountHost(mcountHost, mcountHost, dnEntryHost, dnsAnycastIp, dnsAnycastHost);
	}

	/**
	 * The plugin's own property wins, and the global SDK property is used only when the plugin's
	 * value is empty.
	 */
	private void configOnePass() {
		String passId = getPropStr("ONE_PASSID");
		if (TextUtils.isEmpty(passId)) {
			passId = SdkMgr.getInst().getPropStr("ONE_PASSID");
		}
		UniSdkUtils.d(TAG, "ONE_PASSID: " + passId);
		// 启用 OnePass
		MobileLink.enableOnePass(passId);
	}

	/**
	 * Uses the same precedence as configOnePass: the plugin's SKIN_TYPE first, then the global
	 * one.
	 */
	private void configSkin() {
		String skinType = getPropStr("SKIN_TYPE");
		if (TextUtils.isEmpty(skinType)) {
			skinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
		}
		UniSdkUtils.d(TAG, "SKIN_TYPE: " + skinType);
		// 设置界面皮肤
		MobileLink.setSkin(skinType);
	}

	/**
	 * The feature flag is set before the game-id check, so it reads 1 even when init reports
	 * failure. With no JF_GAMEID it returns 1 without configuring or starting the library, and
	 * otherwise it returns 0.
	 */
	@Override
	public void init(OnFinishInitListener callback) {
		UniSdkUtils.i(TAG, "init");
		SdkMgr.getInst().setPropInt(FEATURE_HAS_BIND_MOBILE, 1);

		final String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
		if (TextUtils.isEmpty(gameId)) {
			UniSdkUtils.d(TAG, "bindMobile.onInitFinish: gameId is empty");
			callback.finishInit(1);
			return;
		}

		configMobileLinkHosts();
		configOnePass();
		configSkin();

		// 此处需要取 UniSDK 配置的参数
		final String packageName = SdkMgr.getInst().getAppChannel();
		final String channelId = SdkMgr.getInst().getChannel();
		UniSdkUtils.i(TAG, "bindMobile\uff1agameId:" + gameId + ",appChannel:" + packageName
				+ ",loginChannel:" + channelId + ",dm:" + SdkMgr.getInst().getPropInt("DEBUG_MODE", 0));

		// myCtx is cast to Activity, so a non-Activity context throws a ClassCastException here.
		MobileLink.getInst().init((Activity) myCtx, gameId, packageName, channelId);

		UniSdkUtils.d(TAG, "bindMobile.onInitFinish: OK");
		callback.finishInit(0);
	}

	/**
	 * The callback writes code and bindStatus both under "result" and at the top level of the
	 * caller's own request object. It then sends the whole object back, so the reply keeps the
	 * original fields such as methodId.
	 */
	private void bindMobile(final JSONObject obj) {
		UniSdkUtils.d(TAG, "bindMobile-onStart");
		Callback callback = new Callback() {
			@Override
			public void onFinish(int statusCode, int bindMobileStatus) {
				UniSdkUtils.d(TAG, "bindMobile-onFinish:" + statusCode + " " + bindMobileStatus);
				try {
					JSONObject result = new JSONObject();
					result.put("code", statusCode);
					result.put("bindStatus", bindMobileStatus);
					obj.put("result", result);
					obj.put("code", statusCode);
					obj.put("bindStatus", bindMobileStatus);
					extendFuncCall(obj.toString());
				} catch (JSONException ex) {
					UniSdkUtils.d(TAG, "bindMobile-onFinish JSONException:" + ex.getMessage());
				}
			}
		};

		// A missing scene becomes 0, and a missing ticket becomes an empty string.
		int scene = obj.optInt("scene");
		String forceUpdateTicket = obj.optString("forceUpdateTicket");

		UserData userData = getUserData(forceUpdateTicket);
		if (userData == null) {
			// When no user data is available, the reply is statusCode 2 with bindStatus 0, and the
			// library is never called.
			callback.onFinish(2, 0);
			return;
		}

		MobileLink.getInst().linkMobile(scene, userData, callback);
	}

	/**
	 * Returns null on an empty property, empty decoded text, bad Base64 or JSON, or a missing
	 * username or chl_sdk_json. All exceptions are caught here.
	 */
	private UserData getUserData(String forceUpdateTicket) {
		String loginJsonStr = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
		if (TextUtils.isEmpty(loginJsonStr)) {
			UniSdkUtils.d(TAG, "UNISDK_LOGIN_JSON is empty!");
			return null;
		}

		try {
			String decodedJson = new String(Base64.decode(loginJsonStr, Base64.DEFAULT), "UTF-8");
			if (TextUtils.isEmpty(decodedJson)) {
				UniSdkUtils.d(TAG, "loginJsonStr is empty!");
				return null;
			}
			JSONObject loginObj;
			loginObj = new JSONObject(decodedJson);

			String chlSdkJson = loginObj.optString("chl_sdk_json");
			String username = loginObj.optString("username");
			if (TextUtils.isEmpty(username)) {
				// The username falls back to USERINFO_NAME. roleId may stay empty, and hostId
				// defaults to 0, which is sent as "0".
				username = SdkMgr.getInst().getPropStr("USERINFO_NAME");
			}

			String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
			int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);

			UniSdkUtils.d(TAG, String.format(Locale.CHINA, "bindMobile chl_sdk_json:%s, username:%s, roleId:%s, hostId:%d", chlSdkJson, username, roleId, hostId));
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(chlSdkJson)) {
				UniSdkUtils.d(TAG, "username or chlSdkJson is empty!");
				return null;
			}

			return new UserData(username, chlSdkJson, roleId, String.valueOf(hostId), forceUpdateTicket);
		} catch (Exception ex) {
			UniSdkUtils.d(TAG, "parse UNISDK_LOGIN_JSON exception:" + ex.getMessage());
			return null;
		}
	}

	/**
	 * Tells the SDK manager that the login plugin has finished by sending a loginPluginCallback
	 * request that carries the given code.
	 */
	private void onLoginDone(int code) {
		UniSdkUtils.d(TAG, "onLoginDone code: " + code);
		try {
			JSONObject loginDone = new JSONObject();
			loginDone.put("methodId", "loginPluginCallback");
			loginDone.put("loginDoneCode", code);
			SdkMgr.getInst().ntExtendFunc(loginDone.toString());
		} catch (JSONException e) {
			UniSdkUtils.e(TAG, e.getMessage());
		}
	}

	/**
	 * Without user data the login simply passes with code 0 and no guide check. Otherwise a start
	 * step is logged and the library decides whether the guide passed.
	 */
	private void onLoginPlugin() {
		UniSdkUtils.d(TAG, "onLoginPlugin...");
		UserData userData = getUserData(null);
		if (userData == null) {
			onLoginDone(0);
			return;
		}
		saveClientLog(
				new HashMap<String, Object>() {
					{
						put("step", "netease_bind_mobile_start");
					}
				}
		);
		MobileLink.getInst().checkGuideInLogin(
				userData, new CheckGuideCallback() {
					@Override
					public void onResult(final boolean passed) {
						UniSdkUtils.d(TAG, "onLoginPlugin onResult: " + passed);
						saveClientLog(
								new HashMap<String, Object>() {
									{
										put("step", "netease_bind_mobile_done");
										HashMap<String, String> rawInfo = new HashMap<>();
										rawInfo.put("code", passed ? "0" : "1");
										put("raw_info", rawInfo);
									}
								}
						);
						// A passed check gives raw code "0" and a loginDone code of 0. A failed
						// check gives "1" and 10.
						onLoginDone(passed ? 0 : 10);
					}
				}
		);
	}

	/**
	 * A null map is ignored. With mcount present, the map goes straight to that utility.
	 */
	private void saveClientLog(Map<String, Object> logInfo) {
		if (logInfo != null) {
			// 若有 mcount 则调用 mcount 接口，否则用老方式上报
			if (MobileLinkUtils.IS_MCOUNT_EXIST) {
				MobileLinkUtils.saveClientLog(myCtx, logInfo);
			} else {
				// The fallback serialises the map to JSON and passes it to the base logger with a
				// null first argument.
				String jsonInfo = (new JSONObject(logInfo)).toString();
				super.saveClientLog(null, jsonInfo);
			}
		}
	}

	private void setSkin(JSONObject obj) {
		// 皮肤
		String currSkinType = getPropStr("SKIN_TYPE");
		if (TextUtils.isEmpty(currSkinType)) {
			currSkinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
		}
		// The request's "path" overrides the configured skin, and the configured skin is used only
		// when the key is absent. An explicit empty path leaves skinType empty, so no update
		// happens.
		String skinType = obj.optString("path", currSkinType);

		UniSdkUtils.d(TAG, "SKIN_TYPE_2: " + skinType);
		if (!TextUtils.isEmpty(skinType)) {
			MobileLink.updateSkin((Activity) myCtx, skinType);
		}
	}

	private void setLoadingUIVisible(JSONObject obj) {
		// Only the string "0" hides the loader. A missing key gives "", so the loader stays
		// visible, while a numeric 0 is read as "0" and hides it.
		boolean visible = !"0".equals(obj.optString("visible"));
		MobileLink.setLoadingUIVisible(visible);
	}

	/**
	 * bindMobile and setLoadingUIVisible are matched ignoring case, and the other ids are matched
	 * exactly. Unknown ids are ignored, and JSON errors are only logged.
	 */
	@Override
	public void extendFunc(String paramString) {
		try {
			JSONObject obj = new JSONObject(paramString);
			String methodId = obj.optString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:" + methodId);
			if ("bindMobile".equalsIgnoreCase(methodId)) {
				// The _debugMode flag can only switch debug on here, never off.
				if (obj.optBoolean("_debugMode")) {
					MobileLink.getInst().setDebug(true);
				}
				bindMobile(obj);
			} else if ("loginPlugin".equals(methodId)) {
				// getInt throws when loginDoneCode is missing. That exception is caught below, so
				// no loginDone reply is sent in that case.
				int loginDoneCode = obj.getInt("loginDoneCode");
				// 网易渠道登录成功时检查绑定引导
				if (loginDoneCode == 0 && MobileLinkUtils.isNeteaseChannel()) {
					// Only a successful login on the matching channel goes through the guide
					// check. Any other code is forwarded unchanged.
					onLoginPlugin();
				} else {
					// 否则直接回应 loginDone
					onLoginDone(loginDoneCode);
				}
			} else if ("setSkin".equals(methodId)) {
				setSkin(obj);
			} else if ("setLoadingUIVisible".equalsIgnoreCase(methodId)) {
				setLoadingUIVisible(obj);
			}
		} catch (JSONException ex) {
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + ex.getMessage());
		}
	}

}
