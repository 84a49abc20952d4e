// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): screen <-> LatLng
// conversion for the camera at the time getProjection() was called, in Web Mercator with 256 dp tiles
// centred on the camera target over the map view's size (bearing and tilt are not taken into account).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, View view) {
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        worldSize = 256.0 * density * Math.pow(2, camera.zoom);
        width = view != null ? view.getWidth() : 0;
        height = view != null ? view.getHeight() : 0;
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
    }

    private double x(double longitude) { return (longitude + 180.0) / 360.0 * worldSize; }

    private double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - centerX + width / 2.0),
                (int) Math.round(y(location.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = point.x - width / 2.0 + centerX, wy = point.y - height / 2.0 + centerY;
        double n = Math.PI * (1 - 2 * wy / worldSize);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / worldSize * 360.0 - 180.0);
    }
}
