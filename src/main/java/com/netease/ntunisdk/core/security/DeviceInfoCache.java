/*
 * Supplies device identifiers and network state. It prefers an external module reached through
 * ModulesManager and falls back to Android system APIs when that module is missing. Whether the
 * module is usable is decided once at class load in sdkExists, and every getter branches on it.
 * Module answers come back unchanged from queryDeviceInfo, while fallback values are cached in
 * static fields. NetworkManager is a lazily created singleton that registers one module callback
 * and relays parsed network changes to its listeners.
 */
package com.netease.ntunisdk.core.security;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.others.Utils;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class DeviceInfoCache {
	
	private static String udid = null;
	private static String imei = null;
	private static String macAddr = null;

	public final static String TYPE_MOBILE = "mobile";
	public final static String TYPE_WIFI = "wifi";
	public final static String TYPE_UNKNOWN = "unknown";
	public final static int INT_TYPE_NONE = -1;
	public final static String MODULE_NOT_EXIST = "";

	/**
	 * Evaluated once. The short-circuit skips the module query when the ModulesManager class is
	 * absent. Any query exception makes queryDeviceInfo return the empty string, which also leaves
	 * this false.
	 */
	private static final boolean sdkExists = isModulesManagerExist() && !MODULE_NOT_EXIST.equals(queryDeviceInfo("getUDID"));

	public static boolean isModulesManagerExist() {
		return Utils.isClassInstalled("com.netease.ntunisdk.modules.api.ModulesManager");
	}
	private static String readSerial(Context context) {
		String serial = null;
		try {
			// From API P onward the serial is read only with READ_PHONE_STATE. Otherwise, or on
			// any exception, this method returns null.
			if (Utils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				serial = Build.getSerial();
			}
		} catch (Exception ex) {
		}
		return serial;
	}

	@SuppressLint("MissingPermission")
	private static String readImei(Context context) {
		String tmp = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Utils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				LoggingCore.detail("DeviceInfoCache getIMEIImpl from System API");
				tmp = tm.getDeviceId();
				tmp = (tmp == null) ? MODULE_NOT_EXIST : tmp;
			}
		}catch(Exception ex) {
			LoggingCore.logStacktrace(ex);
		}
		// Returns the empty string rather than null on a missing permission, a null device id or
		// an exception. The imei cache then holds a non-null value, so getIMEI never retries.
		return tmp == null? MODULE_NOT_EXIST : tmp;
	}

	public static String getBuildSerial(Context context) {
		String serial;
		// Below P the static Build.SERIAL field is used directly, with no permission check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			serial = Build.SERIAL;
		} else {
			serial = readSerial(context);
		}
		// 确保唯一性，排除掉一些不靠谱的值
		if (serial != null) {
			// Short or all-zero serials are rejected. For example, "ABC123" has length 6 and gives
			// null, and "0000000000" becomes "" after removing zeros and gives null.
			if (serial.length() < 10) {
				return null;
			}
			boolean is_drop = serial.replace("0", "").equals("");
			if (is_drop) {
				return null;
			}
		}
		return serial;
	}

	private static String queryDeviceInfo(String methodId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("methodId", methodId);
			// The request is a JSON object such as {"methodId":"getUDID"}, and the module's string
			// reply is returned as is.
			String ret = ModulesManager.getInst().extendFunc("mpay", "deviceInfo", obj.toString());
			LoggingCore.detail("DeviceInfoCache getDeviceInfo: " + methodId + " " + ret);
			return ret;
		} catch(Exception ex) {
			LoggingCore.logStacktrace(ex);
		}
		return MODULE_NOT_EXIST;
	}

	public static String getUDID(Context context) {
		if(sdkExists) {
			return queryDeviceInfo("getUDID");
		}
		// Computed on first call and kept in the static field, so later calls ignore the context.
		if (udid == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String id = androidId;
			// 排除为空、过短或已知无效的 ANDROID_ID
			if (androidId != null && !androidId.equals("") && !androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
				id= "ANDROID_ID_4_LOGIN:" + androidId;
			} else if (android.os.Build.VERSION.SDK_INT >= 9) {
				id = getBuildSerial(context);
				if(id != null)
					id = "BUILD_SERIAL_4_LOGIN:" + id;
			}

			if (id == null) {
				// Every device reaching this point hashes the same fixed text, so all of them get
				// the same UDID.
				id = "NULL_ID_4_LOGIN: (null)";
			}

			// The MD5 of the prefixed id is hex-encoded, so the raw ANDROID_ID or serial is not
			// returned.
			udid = SecurityUtils.hexlify(SecurityUtils.md5(id.getBytes()));
			LoggingCore.detail("DeviceInfoCache getAndCacheUDID: " + udid);
		}
		return udid;
	}

	public static class NetworkInfo {
		public final int getType;
		public final String getTypeName;
		public final boolean isConnected;
		public final boolean isAvailable;
		public final String getDetailedState;
		public final int getSubtype;
		public final String getSubtypeName;
		public final String getExtraInfo;
		
		private NetworkInfo(int getType, String getTypeName, boolean isConnected, boolean isAvailable, String getDetailedState, int getSubtype, String getSubtypeName, String getExtraInfo) {
			this.getType = getType;
			this.getTypeName = getTypeName;
			this.isConnected = isConnected;
			this.isAvailable = isAvailable;
			this.getDetailedState = getDetailedState;
			this.getSubtype = getSubtype;
			this.getSubtypeName = getSubtypeName;
			this.getExtraInfo = getExtraInfo;
		}
		
		/**
		 * Returns null for null input, a non-zero respCode, or a missing required key, because
		 * getInt, getBoolean and getString throw when the key is absent. The optString fields
		 * default to the empty string instead.
		 */
		static NetworkInfo parse(String json) {
			try {
				if (json == null) {
					return null;
				}
				JSONObject obj = new JSONObject(json);
				int respCode = obj.getInt("respCode");
				if (respCode != 0) {
					return null;
				}
				return new NetworkInfo(
					obj.getInt("getType"),
					obj.optString("getTypeName"),
					obj.getBoolean("isConnected"),
					obj.getBoolean("isAvailable"),
					obj.getString("getDetailedState"),
					obj.getInt("getSubtype"),
					obj.optString("getSubtypeName"),
					obj.optString("getExtraInfo")
				);
			} catch (Exception e) {
				LoggingCore.logStacktrace(e);
				return null;
			}
		}
	}
	
	public static NetworkInfo getNetworkInfoJson() {
		if (!sdkExists) {
			return null;
		}
		String ret = queryDeviceInfo("getNetworkInfoJson");
		// The module's "{}" and "unknow" replies are treated as no information, without parsing.
		if ("{}".equals(ret) || "unknow".equals(ret)) {
			return null;
		}
		return NetworkInfo.parse(ret);
	}
	
	public static String getNetworkType() {
		return sdkExists ? queryDeviceInfo("getNetworkType") : null;
	}
	
	public static int getNetworkTypeInt() {
		NetworkInfo netInfo = getNetworkInfoJson();
		if (netInfo == null) {
			// Returns -1 both when the module is absent and when no network info could be parsed.
			return INT_TYPE_NONE;
		}
		return netInfo.getType;
	}
	
	public static String getMacAddr(Context activity) {
		if(sdkExists) {
			return queryDeviceInfo("getMacAddress");
		}
		if (macAddr == null) {
			LoggingCore.detail("DeviceInfoCache getMacAddr");
			String tmp = null;
			// The MAC is read only below API 23 and only with ACCESS_WIFI_STATE. Otherwise tmp
			// stays null, nothing is cached and the check repeats on every call. A null MAC from
			// the system becomes the empty string and is cached.
			if (Build.VERSION.SDK_INT < 23 && Utils.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (wifiInfo != null) {
					LoggingCore.detail("DeviceInfoCache getMacAddrImpl from System API");
					tmp = wifiInfo.getMacAddress();
					tmp = (tmp == null) ? MODULE_NOT_EXIST : tmp;
				}
			}
			macAddr = tmp;
		}
		return macAddr;
	}
	
	public static String getIMEI(Context activity) {
		if(sdkExists) {
			return queryDeviceInfo("getImei");
		}
		if (imei == null) {
			LoggingCore.detail("DeviceInfoCache getIMEI");
			imei = readImei(activity);
		}
		return imei;
	}
	
	// 需要实时检测网络状态时可以使用这个管理器.
	public static class NetworkManager {
		/**
		 * volatile lets the double-checked locking in getInstance publish a fully built instance
		 * to other threads.
		 */
		private static volatile NetworkManager instance = null;

		/**
		 * A HashSet, so registering the same listener twice keeps one entry and one notification.
		 */
		private final Set<NetworkChangeListener> listeners = new HashSet<NetworkChangeListener>();
		
		public interface NetworkChangeListener {
			void onConnected(int type);
			void onDisconnected();
		}
		private NetworkManager() {
			// Without the module no callback is registered, so listeners are never notified.
			if (!sdkExists) {
				LoggingCore.d("WARNING: NO DEVICE_INFO_SDK_EXIST!");
				return;
			}
			ModulesManager.getInst().addModuleCallback("mpay", true, "deviceInfo", new ModulesCallback(){
				@Override
				public void extendFuncCallback(String method, String plat, String data) {
					LoggingCore.detail("DeviceInfoCache extendFuncCallback: " + method + " " + plat + " " + data);
					// Only callbacks whose payload mentions getNetworkInfoJson are handled. A
					// payload that fails to parse is reported to all listeners as a disconnect.
					if (TextUtils.isEmpty(data) || !data.contains("getNetworkInfoJson")) {
						return;
					}
					NetworkInfo info = NetworkInfo.parse(data);
					if (info == null) {
						for (NetworkChangeListener listener: listeners) {
							listener.onDisconnected();
						}
					} else {
						for (NetworkChangeListener listener: listeners) {
							listener.onConnected(info.getType);
						}
					}
				}});
		}
		
		public static NetworkManager getInstance() {
			if (instance == null) {
				synchronized (NetworkManager.class) {
					if (instance == null) {
						instance = new NetworkManager();
					}
				}
			}
			return instance;
		}
		
		public void registerListener(NetworkChangeListener listener) {
			if (listener != null) {
				listeners.add(listener);
			}
		}
		
		public void unregisterListener(NetworkChangeListener listener) {
			if (listener != null) {
				listeners.remove(listener);
			}
		}
	}
}
