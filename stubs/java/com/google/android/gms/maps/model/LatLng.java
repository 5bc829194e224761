/*
 * Stand-in for Google Maps, which is not served here and needs Google Play services on a device:
 * only what TurnierortActivity calls. It draws no map; its view lists the map type, the camera
 * and the markers it was given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
