/*
 * Loads the androidmainruns library before any native method below can be called, and holds an
 * algorithm name constant.
 */
package com.netease.ntunisdk.core.security;

public class Rsa {
	static {
		System.loadLibrary("androidmainruns");
	}
	
	// Implemented in the native library.
	public static native boolean doCheck(String content, String sign, String publicKey);
	
	// Implemented in the native library.
	public static native String decrypt(String encryptedText, String privateKey);
	
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";
}
