/*
 * Empty marker interface that declares no methods and only tags the types that implement it.
 */
package com.xiaomi.gamesdk.listener;

public interface ThermalListenerMarker {

}
