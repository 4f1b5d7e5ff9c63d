/*
 * Bridges WebSocket events back to native code. Each Java on* method forwards its arguments to a
 * native callback along with the native client handle given at construction. Creating, sending on
 * and closing a connection are native methods.
 */
package com.netease.cc.cclivedatasdk;

import org.java_websocket.client.WebSocketClient;

public class CCWebSocketClient {
	static {
		// Unlike the SDK class, this load is not wrapped, so a failure here aborts class
		// initialization.
		System.loadLibrary("androidmainruns");
	}

	private WebSocketClient mClient;
	/**
	 * Handle passed unchanged to every native callback; it stays 0 when the no-argument
	 * constructor is used.
	 */
	private long mNativeClient = 0;
	/**
	 * Package-private so the handler can set it on open, close and error.
	 */
	boolean mConnected = false;

	public CCWebSocketClient() {

	}

	public CCWebSocketClient(long nativeClient) {
		mNativeClient = nativeClient;
	}

	public void onConnect() {
		onConnectCallBack(mNativeClient);
	}

	public native void onConnectCallBack(long nativeClient);

	public void onDisconnect(String message) {
		onDisconnectCallBack(mNativeClient, message);
	}

	public native void onDisconnectCallBack(long nativeClient, String message);

	public void onMessage(String message) {
		onMessageCallBack(mNativeClient, message);
	}

	public native void onMessageCallBack(long nativeClient, String message);

	public void onError(int errorcode, String errmsg) {
		onErrorCallBack(mNativeClient, errorcode, errmsg);
	}

	public native void onErrorCallBack(long nativeClient, int errorcode, String errmsg);

	public native void createConnection(String url);

	public native void sendWebSocketMessage(String msg);

	public native void closeConnection();

}
