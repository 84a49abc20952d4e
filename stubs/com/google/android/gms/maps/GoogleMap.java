// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): a map that draws
// nothing but keeps its markers, camera, map type, UI settings, my-location flag and marker-click
// listener, so that code and tests can read them. Camera changes apply at once (animations end immediately).
package com.google.android.gms.maps;

import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Only a type here: the project passes none. */
    public interface CancelableCallback {}

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) { this.view = view; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void moveCamera(CameraUpdate update) { camera = update.change.apply(camera); }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /**
     * The duration is ignored and the camera jumps at once.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, view); }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    /** The stand-in draws no tiles, so any style is accepted (and not drawn). */
    public boolean setMapStyle(MapStyleOptions style) { return true; }

    /**
     * No permission check here, whereas the real map throws SecurityException when location
     * permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /** Stand-in only (the real API has no such getter): the listener set, so a test can "tap" a marker. */
    public OnMarkerClickListener getOnMarkerClickListener() { return markerClickListener; }

    /** Stand-in only (the real API has no such getter): the markers now on the map, oldest first. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
}
