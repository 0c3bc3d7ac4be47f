// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map controller of a MapView: keeps the overlays and the camera status it is given, draws
 * them, and reports touches, marker taps, map taps and status changes to the listeners.
 */
public final class BaiduMap {
    static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;
    /** Status change reasons: a user gesture, or a call from the app. */
    private static final int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Beijing, where the SDK centres a fresh map. */
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;
    private boolean myLocationEnabled;

    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored in this stub and nothing is drawn for it, while the Baidu SDK shows a location
     * layer on the map when this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyUpdate(update, REASON_DEVELOPER_ANIMATION);
    }

    /** The stand-in does not animate: the new status is set at once, like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        applyUpdate(update, REASON_DEVELOPER_ANIMATION);
    }

    public MapStatus getMapStatus() {
        Projection projection = getProjection();
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(new Point(0, 0)))
                .include(projection.fromScreenLocation(new Point(view.mapWidth(), view.mapHeight())))
                .build();
        return new MapStatus(target, zoom, bound);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.mapWidth(), view.mapHeight(), view.density());
    }

    /** Draws the map view into a bitmap and hands it over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(view.mapWidth(), view.mapHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSnapshotReady(bitmap);
            }
        });
    }

    void invalidate() {
        view.invalidate();
    }

    private void applyUpdate(MapStatusUpdate update, int reason) {
        if (update == null) return;
        LatLng newTarget = target;
        float newZoom = zoom;
        if (update.bounds != null && update.bounds.northeast != null) {
            LatLngBounds b = update.bounds;
            newTarget = b.getCenter();
            double spanX = Projection.mercatorX(b.northeast.longitude) - Projection.mercatorX(b.southwest.longitude);
            double spanY = Projection.mercatorY(b.northeast.latitude) - Projection.mercatorY(b.southwest.latitude);
            double metersPerPixel = Math.max(spanX / view.mapWidth(), spanY / view.mapHeight());
            newZoom = metersPerPixel <= 0 ? MAX_ZOOM
                    : (float) (18 - Math.log(metersPerPixel * view.density()) / Math.log(2));
        }
        if (update.target != null) newTarget = update.target;
        if (!Float.isNaN(update.zoom)) newZoom = update.zoom;
        moveTo(newTarget, newZoom, reason);
    }

    private void moveTo(LatLng newTarget, float newZoom, final int reason) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        if (newTarget.equals(target) && newZoom == zoom) return;
        target = newTarget;
        zoom = newZoom;
        invalidate();
        final MapStatus status = getMapStatus();
        // Start, change and finish all arrive together in one posted task carrying the final
        // status, while the Baidu SDK calls onMapStatusChange repeatedly as a gesture moves the
        // map.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener == null) return;
                listener.onMapStatusChangeStart(status, reason);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** Touches from the MapView: drags pan the map, taps hit a marker or the map. */
    void onTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        // Only a one-finger drag and a tap are handled in this stub; pinch-zoom and rotate
        // gestures, which the Baidu SDK handles, do nothing here whatever UiSettings says.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > view.touchSlop()) {
                    dragging = uiSettings.scrollGesturesEnabled;
                }
                if (dragging) {
                    Projection projection = getProjection();
                    Point center = projection.toScreenLocation(target);
                    LatLng moved = projection.fromScreenLocation(new Point(
                            Math.round(center.x - (event.getX() - lastX)), Math.round(center.y - (event.getY() - lastY))));
                    moveTo(moved, zoom, REASON_GESTURE);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) onTap(Math.round(event.getX()), Math.round(event.getY()));
                dragging = false;
                break;
        }
    }

    /**
     * onMapPoiClick is never called in this stub, as there is no base map with points of interest
     * to tap, unlike the Baidu SDK.
     */
    private void onTap(int x, int y) {
        Marker hit = markerAt(x, y);
        if (hit != null) {
            if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** The topmost visible marker whose icon (anchored bottom-centre) covers the point. */
    private Marker markerAt(int x, int y) {
        Projection projection = getProjection();
        List<Overlay> ordered = drawOrder();
        Collections.reverse(ordered);
        for (Overlay overlay : ordered) {
            if (!(overlay instanceof Marker) || !overlay.visible) continue;
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = icon == null ? 0 : icon.getWidth(), h = icon == null ? 0 : icon.getHeight();
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) return marker;
        }
        return null;
    }

    /** Overlays by zIndex, then in the order they were added. */
    private List<Overlay> drawOrder() {
        List<Overlay> ordered = new ArrayList<>(overlays);
        Collections.sort(ordered, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
        return ordered;
    }

    /**
     * Only polygons and markers are painted, on a blank background; the Baidu SDK also draws the
     * base map beneath the overlays.
     */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : drawOrder()) {
            if (!overlay.visible) continue;
            if (overlay instanceof Polygon) {
                Polygon polygon = (Polygon) overlay;
                Path path = new Path();
                for (int i = 0; i < polygon.points.size(); i++) {
                    Point p = projection.toScreenLocation(polygon.points.get(i));
                    if (i == 0) path.moveTo(p.x, p.y);
                    else path.lineTo(p.x, p.y);
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.fillColor);
                canvas.drawPath(path, paint);
                if (polygon.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(polygon.stroke.strokeWidth);
                    paint.setColor(polygon.stroke.color);
                    canvas.drawPath(path, paint);
                }
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (marker.getIcon() == null) continue;
                Bitmap icon = marker.getIcon().getBitmap();
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.save();
                canvas.rotate(-marker.rotate, p.x, p.y);
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
                canvas.restore();
            }
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
