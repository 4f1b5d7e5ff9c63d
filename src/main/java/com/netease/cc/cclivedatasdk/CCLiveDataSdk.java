/*
 * Wraps a native control command and a native data fetch behind a class-wide lock, so only one
 * thread enters the library at a time; a failed library load is only logged.
 */
package com.netease.cc.cclivedatasdk;

public class CCLiveDataSdk {

	static {
		try {
			System.loadLibrary("CCLiveDataSdk");
		} catch (Throwable e) {
			System.err.println("[CCLiveDataSdk]  native code library failed to load CCLiveDataSdk\n" + e);
		}
	}

	private native static int jniControl(final String args);

	private native static String jniGetData();

	public static int control(final String args) {
		synchronized (CCLiveDataSdk.class) {
			try {
				return jniControl(args);
			} catch (Throwable e) {
				System.err.println("[CCLiveDataSdk] control error \n" + e);
				// Any native failure, including an unloaded library, becomes -88 here and an empty
				// string in getData.
				return -88;
			}
		}
	}

	public static String getData() {
		synchronized (CCLiveDataSdk.class) {
			try {
				return jniGetData();
			} catch (Throwable e) {
				System.err.println("[CCLiveDataSdk] getData error \n" + e);
				return "";
			}
		}
	}
}
