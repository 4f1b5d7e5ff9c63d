/*
 * Adapts java_websocket client events to a CCWebSocketClient owner, updating its connected flag
 * and forwarding each event to it.
 */
package com.netease.cc.cclivedatasdk;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class SocketClientHandler extends WebSocketClient {
	final CCWebSocketClient owner;
	SocketClientHandler(CCWebSocketClient owner, URI uri) {
		super(uri);
		this.owner = owner;
	}
	@Override
	public void onClose(int code, String reason, boolean remote) {
		owner.mConnected = false;
		// Close code and reason are folded into one text, e.g. code 1000 with reason "bye" gives
		// "code 1000, reason bye".
		String logstr = String.format("code %d, reason %s", code, reason);
		owner.onDisconnect(logstr);
	}

	@Override
	public void onError(Exception ex) {
		owner.mConnected = false;
		// Errors carry the fixed code -99 and the exception message, which may be null.
		owner.onError(-99,ex.getMessage());
	}

	@Override
	public void onMessage(String message) {
		this.owner.onMessage(message);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		owner.mConnected = true;
		this.owner.onConnect();
	}
}
