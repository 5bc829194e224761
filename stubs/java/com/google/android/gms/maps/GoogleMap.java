/*
 * Stand-in for Google Maps, which is not served here and needs Google Play services on a device:
 * only what TurnierortActivity calls. It draws no map; its view lists the map type, the camera
 * and the markers it was given.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera;
	private final TextView view;

	GoogleMap(TextView view) {
		this.view = view;
		show();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	public void setMapType(int type) {
		mapType = type;
		show();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder("Karte (Platzhalter), Typ ")
				.append(mapType == MAP_TYPE_HYBRID ? "Hybrid" : "Normal");
		if (camera != null) {
			text.append(", Zoom ").append(camera.zoom).append(" auf ").append(camera.target);
		}
		for (MarkerOptions marker : markers) {
			text.append("\nMarker ").append(marker.getPosition()).append(": ").append(marker.getTitle())
					.append('\n').append(marker.getSnippet());
		}
		view.setText(text);
	}
}
