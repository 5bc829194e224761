/*
 * Stand-in for Google Maps, which is not served here and needs Google Play services on a device:
 * only what TurnierortActivity calls. It draws no map; its view lists the map type, the camera
 * and the markers it was given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** Hands the map on once the fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (map != null) {
			callback.onMapReady(map);
		} else {
			callbacks.add(callback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setPadding(24, 24, 24, 24);
		map = new GoogleMap(view);
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
		callbacks.clear();
		return view;
	}

	/** A later getMapAsync waits for the next view. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map = null;
	}
}
