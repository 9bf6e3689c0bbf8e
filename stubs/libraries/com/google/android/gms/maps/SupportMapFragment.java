// Stand-in for com.google.android.gms.maps.SupportMapFragment: a Fragment showing a GoogleMap (see GoogleMap for
// what the stand-in map does).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private MapSurfaceView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state is ignored, so a recreated view's map starts at the default camera,
        // while the library's fragment restores the saved camera.
        mapView = new MapSurfaceView(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /** The callback runs on the main thread once this fragment's map exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (mapView != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final MapSurfaceView view = mapView;
        mainHandler.post(() -> callback.onMapReady(view.map));
    }
}
