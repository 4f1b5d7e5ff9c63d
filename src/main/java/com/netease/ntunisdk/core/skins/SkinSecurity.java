/*
 * When constructed, reads the package name, version name and version code of a skin archive
 * through PackageManager.getPackageArchiveInfo. verifySkin then accepts the archive only if both
 * the native call a and the version check pass. The static initializer loads the native library
 * before a can be called.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

public class SkinSecurity {
	private static final String[] knownHashes;
	String versionName;
	String packageName;
	long versionCode;

	static {
		System.loadLibrary("androidmainruns");
		knownHashes = new String[]{"d88039b97a993573bb6a2eccefbbe205", "e54eb91a3c7e3493bf3fa0d739dd56f3"};
	}

	public SkinSecurity(Context context, String path) {
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageArchiveInfo(path, 1);
			this.packageName = info.packageName;
			this.versionName = info.versionName;
			if (Build.VERSION.SDK_INT >= 28) {
				this.versionCode = info.getLongVersionCode();
			} else {
				this.versionCode = (long) info.versionCode;
			}
		} catch (Throwable e) {
			LoggingCore.logStacktrace(e);
			// An unreadable archive leaves both names null and versionCode at 0, so verifySkin
			// then fails the version check.
			this.versionName = this.packageName = null;
		}

		LoggingCore.d("skin version:" + this.versionName + ", packagename:" + this.packageName);
	}

	private static native boolean a(String path);

	public String getPackageName() {
		return this.packageName;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public boolean verifySkin(String path) {
		boolean isSupport;

		try {
			long minVersionCode = 315L;
			// For example, a version code of 315 passes and 314 fails.
			isSupport = this.versionCode >= minVersionCode;
			LoggingCore.d("skin isSupport:" + isSupport + ",minVersionCode:" + minVersionCode);
		} catch (Exception e) {
			isSupport = TextUtils.equals("1.0.0", this.getVersionName());
		}

		return a(path) && isSupport;
	}
}
