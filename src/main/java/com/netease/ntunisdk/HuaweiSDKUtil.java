/*
 * Helpers for Huawei HMS calls: they pull the status code and message out of an ApiException and
 * log any exception under a location tag. They also store the last successful login type in a
 * private preferences file, so it is still there after a restart.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.netease.ntunisdk.base.UniSdkUtils;

public class HuaweiSDKUtil {

	private static final String TAG = "UniSDK huawei";
	public static String getApiMsg(Exception e){
		// Null and non-ApiException inputs both return null, so a caller cannot tell them apart
		// from an ApiException that has no message.
		if(e == null || !(e instanceof ApiException)) return null;
		ApiException apiException = (ApiException)e;
		return apiException.getMessage();
	}
	public static int getApiStatusCode(Exception e){
		// 0 also serves as the result when there is no ApiException.
		if(e == null || !(e instanceof ApiException)) return 0;
		ApiException apiException = (ApiException)e;
		return apiException.getStatusCode();
	}
	public static void printException(String location,Exception e){
		if(e == null ) return;
		if(e instanceof ApiException){
			ApiException apiException = (ApiException)e;
			int code = apiException.getStatusCode();
			String msg = apiException.getMessage();
			UniSdkUtils.d(TAG,String.format("<%s> Exception code = %d,msg = %s",location,code,msg));
		}else{
			UniSdkUtils.d(TAG,String.format("<%s> Exception ,msg = %s",location,e.getMessage()));
		}
	}
	public static void saveLoginSuccessType(Context context, String type){
		if(context == null) return;
		UniSdkUtils.d(TAG,"saveLoginSuccessType : "+type);
		// commit() writes synchronously; getLoginSuccessType reads the same file and key.
		context.getSharedPreferences("UniSDK_huawei_login",Context.MODE_PRIVATE).edit().putString("type",type).commit();
	}
	public static String getLoginSuccessType(Context context){
		if(context == null) return "";
		// Returns "" when nothing was saved, the same result as a null context.
		return context.getSharedPreferences("UniSDK_huawei_login",Context.MODE_PRIVATE).getString("type","");
	}
}
