/*
 * Stand-in for Google Maps, which is not served here and needs Google Play services on a device:
 * only what TurnierortActivity calls. It draws no map; its view lists the map type, the camera
 * and the markers it was given.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	/** The stand-in takes no gestures, so there is nothing to switch. */
	public void setAllGesturesEnabled(boolean enabled) {
	}
}
