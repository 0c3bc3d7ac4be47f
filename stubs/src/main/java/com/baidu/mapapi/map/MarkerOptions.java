// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * This stub takes only these seven options; the SDK's MarkerOptions also offers anchor, title,
 * zIndex and alpha.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private float rotate;
    private boolean draggable;
    private boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // The SDK rejects a marker without position or icon.
        if (position == null) throw new IllegalArgumentException("BDMapSDKException: when you add marker, you must set the position");
        if (icon == null) throw new IllegalArgumentException("BDMapSDKException: when you add marker, you must set the icon");
        Marker marker = new Marker(position, icon);
        marker.visible = visible;
        marker.rotate = rotate;
        marker.draggable = draggable;
        marker.flat = flat;
        return marker;
    }
}
