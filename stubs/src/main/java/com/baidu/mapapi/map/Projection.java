// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Spherical Mercator projection of the map as it stands: at zoom level z one screen dp covers
 * 2^(18-z) metres of Mercator plane, with the status target at the view centre.
 */
public final class Projection {
    private static final double R = 6378137;
    private final double centerX, centerY, metersPerPixel;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        centerX = mercatorX(target.longitude);
        centerY = mercatorY(target.latitude);
        metersPerPixel = metersPerPixel(zoom, density);
        this.width = width;
        this.height = height;
    }

    static double metersPerPixel(float zoom, float density) {
        return Math.pow(2, 18 - zoom) / density;
    }

    static double mercatorX(double lng) {
        return R * Math.toRadians(lng);
    }

    static double mercatorY(double lat) {
        double clamped = Math.max(-85.05, Math.min(85.05, lat));
        return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) return null;
        int x = (int) Math.round(width / 2.0 + (mercatorX(latLng.longitude) - centerX) / metersPerPixel);
        int y = (int) Math.round(height / 2.0 - (mercatorY(latLng.latitude) - centerY) / metersPerPixel);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) return null;
        double x = centerX + (point.x - width / 2.0) * metersPerPixel;
        double y = centerY - (point.y - height / 2.0) * metersPerPixel;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
        return new LatLng(lat, Math.toDegrees(x / R));
    }
}
