// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.io.File;

/** A plain view holding a BaiduMap, which it draws and feeds with touches. */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** Applies a style file from local storage; the result reaches the callback on the main thread. */
    public void setMapCustomStyle(final MapCustomStyleOptions options, final CustomMapStyleCallBack callback) {
        if (options == null || callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = options.localCustomStylePath;
                if (path != null && new File(path).canRead()) {
                    callback.onCustomMapStyleLoadSuccess(false, path);
                } else {
                    callback.onCustomMapStyleLoadFailed(-1, "custom style file not found", path);
                }
            }
        });
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("baidu_map_zoom")) {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                    savedInstanceState.getDouble("baidu_map_lat"), savedInstanceState.getDouble("baidu_map_lng")),
                    savedInstanceState.getFloat("baidu_map_zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        MapStatus status = map.getMapStatus();
        outState.putDouble("baidu_map_lat", status.target.latitude);
        outState.putDouble("baidu_map_lng", status.target.longitude);
        outState.putFloat("baidu_map_zoom", status.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    /** Before layout the map assumes the size of the screen. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : Math.max(1, getResources().getDisplayMetrics().widthPixels);
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : Math.max(1, getResources().getDisplayMetrics().heightPixels);
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    int touchSlop() {
        return ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
