// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, a client of the Google Play
// services app, which no machine here has): keeps its markers and camera in memory and works out the
// visible region from the camera and the map's size (Web Mercator, 256 dp per world width at zoom 0).
// No tiles, no drawing, no network. A run or test reads getMarkers() and getCameraPosition() and taps
// a marker with performMarkerClick(marker).
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Marker> markers = new ArrayList<>();
    private final DisplayMetrics metrics;
    private int widthPx;
    private int heightPx;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    /** The map view's size in pixels, once laid out (until then the screen's size is used). */
    void setSize(int widthPx, int heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    /**
     * A null position is taken here; the real map throws IllegalArgumentException.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        double world = TILE_DP * Math.pow(2, camera.zoom);
        double halfWidth = width() / metrics.density / 2 / world;
        double halfHeight = height() / metrics.density / 2 / world;
        double y = mercatorY(camera.target.latitude);
        double north = latitude(Math.max(0, y - halfHeight));
        double south = latitude(Math.min(1, y + halfHeight));
        double west = -180;
        double east = 180;
        if (halfWidth < 0.5) {
            west = wrap(camera.target.longitude - halfWidth * 360);
            east = wrap(camera.target.longitude + halfWidth * 360);
        }
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east))));
    }

    /** Moves the camera at once and tells the camera-change listener. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = CameraPosition.fromLatLngZoom(update.target, clampZoom(update.zoom));
        } else {
            // Before layout this fits the box to the screen's size; the real map throws
            // IllegalStateException then.
            camera = fit(update.bounds, update.padding);
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in only: the markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Stand-in only: a tap on the marker. The marker-click listener gets it; if there is none or it
     * returns false, the map does its default and centres the camera on the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("the marker is not on this map");
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        // Unlike the real map's default, no info window opens.
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        return false;
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double width = (width() - 2 * padding) / metrics.density;
        double height = (height() - 2 * padding) / metrics.density;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double zoom = Math.min(log2(width / (TILE_DP * lngSpan / 360)), log2(height / (TILE_DP * (south - north))));
        LatLng center = new LatLng(latitude((north + south) / 2), wrap(bounds.southwest.longitude + lngSpan / 2));
        return CameraPosition.fromLatLngZoom(center, clampZoom((float) zoom));
    }

    private int width() {
        return widthPx > 0 ? widthPx : metrics.widthPixels;
    }

    private int height() {
        return heightPx > 0 ? heightPx : metrics.heightPixels;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** 0 at the map's north edge, 1 at its south edge. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double wrap(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
