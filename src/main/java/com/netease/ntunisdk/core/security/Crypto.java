/*
 * Wraps native routines from the androidmainruns library: each public method turns a hex key
 * string into key bytes with getKey, then hands the key, data and an iv to a native method.
 */
package com.netease.ntunisdk.core.security;

public class Crypto {
	static {
		System.loadLibrary("androidmainruns");
	}
	
	
	private static volatile byte[] cache;
	
	// Native implementations; names are bound by JNI.
	private static native byte[] a();
	private static native byte[] a(byte[] key, byte[] data, byte[] iv);
	private static native byte[] a(byte[] key, byte[] data, byte[] iv, String transformation);
	
	private static byte[] decryptAes(byte[] key, byte[] encrypted, byte[] iv) {
		return a(key, encrypted, iv, "AES/CBC/PKCS5Padding");
	}

	public static byte[] decrypt(byte[] encrypted, String key) {
		// A null iv is passed here; decrypt2 differs only in passing the result of the no-argument
		// native as the iv.
		return decryptAes(getKey(key), encrypted, null);
	}
	
	public static byte[] decrypt2(byte[] encrypted, String key) {
		return decryptAes(getKey(key), encrypted, a());
	}
	
	public static byte[] encrypt(byte[] input, String key) {
	  	// Passes the derived key, the input and a null iv to the three-argument native; encrypt2
	  	// differs only in the iv.
	  	return a(getKey(key), input, null);
	}
	
	public static byte[] encrypt2(byte[] input, String key) {
	  	return a(getKey(key), input, a());
	}
	
	
	/**
	 * Decodes the hex key and scrambles each byte with the previous result byte.
	 * @param key hex encoded key
	 * @return derived key bytes
	 */
	public static byte[] getKey(String key) {
		// The array returned by unhexlify is overwritten in place and returned.
		byte[] origin = SecurityUtils.unhexlify(key);

		int B = 0x7f;
		int T = 60863847;
		// Each output byte feeds the next step, so changing one key byte changes every later
		// derived byte. For example, a first byte of 0 gives 0x7f ^ 0 = 0x7f, and B then becomes
		// 127.
		for (int i=0; i<origin.length; i++) {
			origin[i] = (byte) (B ^ (origin[i] * T));
			B = origin[i];
		}
		return origin;
	}
}
