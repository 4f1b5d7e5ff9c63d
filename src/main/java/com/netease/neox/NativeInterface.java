/*
 * Native entry points; calling one before its library is loaded throws UnsatisfiedLinkError.
 */
package com.netease.neox;

/**
 * Calls from the app's Java side into the native engine.
 */
public class NativeInterface
{
	public static native void NativeOnNeoXWebViewCallback();

	public static native void NativeOnRegisterPushService(String devid);

	public static native void NativeOnRingerMode(int ringerMode);
}
