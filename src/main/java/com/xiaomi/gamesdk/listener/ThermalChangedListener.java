/*
 * Abstract callback type whose subclasses receive an int temperature value through onChanged.
 */
package com.xiaomi.gamesdk.listener;

public abstract class ThermalChangedListener implements ThermalListenerMarker {

    public abstract void onChanged(int temperature);

}
