// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * This stub keeps rotate, draggable and flat without getters or setters, unlike the SDK's
     * Marker, which offers setRotate and setDraggable.
     */
    float rotate;
    boolean draggable;
    boolean flat;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) map.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) map.invalidate();
    }
}
