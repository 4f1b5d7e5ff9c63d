/*
 * Reports player statistics: app memory in megabytes, an approximate frame rate counted from
 * per-frame calls, and the device's brand, model and Android release. The frame counter is static,
 * so all callers share it.
 */
package tv.danmaku.cc.media.player;

import android.os.Build;
import android.os.Debug;

public class PlayerStatModule {
	private static int drawScreen     = 0;
	private static long lastDrawTime = 0;

	public static int getAppMemory() {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);

		int totalKb = memoryInfo.getTotalPrivateClean() + memoryInfo.getTotalPrivateDirty()
				+ memoryInfo.getTotalPss() + memoryInfo.getTotalSharedClean()
				+ memoryInfo.getTotalSharedDirty();
		totalKb += memoryInfo.getTotalSwappablePss();
		// Integer division truncates kilobytes to whole megabytes, so 2047 KB gives 1.
		return totalKb / 1024;
	}

	/**
	 * The first call only records the time. Later calls count frames until a second has passed,
	 * then return that count and restart. Every other call returns -1.
	 */
	public static int calDrawScreenFps() {
		if (ConfigHelper.getPlayerStatEnable()) {
			long current = System.currentTimeMillis();
			if (lastDrawTime <= 0) {
				lastDrawTime = System.currentTimeMillis();
			} else {
				if (current - lastDrawTime >= 1000) {
					int tempCount = drawScreen;
					drawScreen = 0;
					lastDrawTime = current;
					return tempCount;
				} else {
					drawScreen++;
				}
			}
		}
		return -1;
	}
	
	public static String getDeviceName() {
		return Build.BRAND + "-" + Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

}
