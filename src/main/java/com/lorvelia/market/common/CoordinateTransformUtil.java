/*
 * Converts a point among three coordinate systems, each method returning a new two-element array
 * of longitude and latitude. The WGS-84 and GCJ-02 directions share offset(), which sums the
 * series of transformLat and transformLng taken relative to (105, 35) and scales them into
 * degrees. outOfChina skips that offset outside a fixed rectangle. BD-09 and GCJ-02 convert
 * directly by a small shift in polar form, and the BD-09 to or from WGS-84 methods chain the two
 * steps through GCJ-02. No state is kept, so calls can come in any order.
 */
package com.lorvelia.market.common;

/**
 * Conversions between WGS-84 (GPS), GCJ-02 (China's published offset, used by Gaode) and BD-09
 * (Baidu). Every method takes longitude first and returns {longitude, latitude}. Points outside
 * China are not offset between WGS-84 and GCJ-02.
 */
public class CoordinateTransformUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid: semi-major axis and first eccentricity squared. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] bd09togcj02(double bdLon, double bdLat) {
        // Removes the fixed shift, then nudges the point's radius and angle in polar form.
        // gcj02tobd09 applies the opposite nudges and adds the shift back, so the pair round-trip
        // closely but not exactly. Neither method checks outOfChina.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    public static double[] gcj02tobd09(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static double[] wgs84togcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] d = offset(lng, lat);
        return new double[]{lng + d[0], lat + d[1]};
    }

    /** The inverse of wgs84togcj02 to within a few metres (one-step approximation). */
    public static double[] gcj02towgs84(double lng, double lat) {
        // The offset is evaluated at the GCJ-02 input rather than at the unknown WGS-84 point,
        // which is why the result is only approximate. The outOfChina test also runs on the GCJ-02
        // point.
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] d = offset(lng, lat);
        return new double[]{lng - d[0], lat - d[1]};
    }

    public static double[] bd09towgs84(double bdLon, double bdLat) {
        double[] gcj = bd09togcj02(bdLon, bdLat);
        return gcj02towgs84(gcj[0], gcj[1]);
    }

    public static double[] wgs84tobd09(double lng, double lat) {
        double[] gcj = wgs84togcj02(lng, lat);
        return gcj02tobd09(gcj[0], gcj[1]);
    }

    /** The GCJ-02 offset {dLng, dLat} at a WGS-84 point. */
    private static double[] offset(double lng, double lat) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the series values into degrees. dLat is divided by the meridian radius of
        // curvature a(1-e²)/(1-e²sin²φ)^1.5, and dLng by the parallel radius a·cosφ/√(1-e²sin²φ),
        // each multiplied by π/180.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLng, dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lng, double lat) {
        // This is a plain longitude/latitude rectangle, not a border test. For example, Paris at
        // (2.35, 48.85) has a longitude below 72.004, so the WGS-84/GCJ-02 methods return it
        // unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
