/*
 * Wraps a Baidu MapView: it copies a custom style asset into app storage and applies it,
 * configures gestures, places markers, moves and zooms the camera, detects vertical drags and
 * saves JPEG snapshots. setMapView must be called first, because it stores the context and creates
 * the currentLocation object that snapshots read. initMap then fetches the BaiduMap that the
 * marker, camera, clear and projection methods use. A status-change listener only takes effect if
 * it is set before initMap, while the drag listener is read at event time. The lifecycle methods
 * forward the host's lifecycle events to the MapView.
 */
package com.lorvelia.market.amap.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CustomMapStyleCallBack;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorvelia.market.R;
import com.lorvelia.supreme.sdk.log.TSDKLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 地图MapView
 *
 */
public class TSDKMapView {

    public static final int DEFAULT_ZOOM = 18;

    /**
     * Set by setMapView; icon decoding and the lifecycle forwarders read it, so it must be set
     * before any other call.
     */
    public MapView mapView;
    /**
     * Null until initMap fetches it from mapView; methods that call into it fail with
     * NullPointerException if they run earlier.
     */
    private BaiduMap aMap;
    private Context context;
    /**
     * Drag state shared across touch events: it is set once vertical movement passes 10 pixels and
     * cleared on ACTION_UP after the end is reported.
     */
    private boolean isDrag = false;
    /**
     * Y of the last ACTION_DOWN; ACTION_MOVE measures displacement from this value.
     */
    private int startY;
    /**
     * Created in setMapView, filled in place by setCurrentLanLon, and read by getMapScreenShot to
     * place a marker.
     */
    private TSDKLocationInfo currentLocation;
    /**
     * Only stored here; initMap hands it to the map, so a value set after initMap has no effect
     * until initMap runs again.
     */
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener;
    /**
     * Coordinates from the last locateMap call, exposed through the getters; they stay zero until
     * then.
     */
    private double originLatitude;
    private double originLongitude;
    /**
     * Overlay from the last four-argument locateMap or setMarker call; the two-argument variants
     * leave it unchanged.
     */
    private Overlay locateMarker;
    private OnMapDragListener onMapDragListener;
    private static final String CUSTOM_FILE_NAME = "baiduMapLayer.sty";

    /**
     * Must run before all other methods: it stores the view and its context, replaces
     * currentLocation with a new object and applies the custom style.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        this.context = mapView.getContext();
        currentLocation = new TSDKLocationInfo();

        initMapStyle();
    }

    /**
     * 初始化地图的样式
     */
    private void initMapStyle() {
        MapCustomStyleOptions options = new MapCustomStyleOptions();
        // The style options take a local file path, so the asset is first copied into app storage.
        options.localCustomStylePath(getCustomStyleFilePath(context, CUSTOM_FILE_NAME));
        options.customStyleId("26c51411a10a8ac0e2b1ec900ef24140");
        // All three callbacks return false and do nothing else, so load outcomes are not observed
        // here.
        mapView.setMapCustomStyle(options, new CustomMapStyleCallBack() {
            @Override
            public boolean onPreLoadLastCustomMapStyle(String customStyleId) {
                return false;
            }

            /**
             * 自定义样式加载成功
             */
            @Override
            public boolean onCustomMapStyleLoadSuccess(boolean isCustomMapStyle, String customStyleId) {
                return false;
            }

            @Override
            public boolean onCustomMapStyleLoadFailed(int status, String message, String path) {
                return false;
            }
        });
    }


    /**
     * Copies the named asset into the app files directory, replacing any earlier copy, and returns
     * the copy's absolute path; returns null if closing a stream fails.
     */
    private String getCustomStyleFilePath(Context context, String customStyleFileName) {
        String result = null;
        InputStream is = null;
        FileOutputStream os = null;

        try {
            is = context.getAssets().open(customStyleFileName);

            // The asset goes into a single in-memory buffer sized by available() before anything
            // is written.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            result = context.getFilesDir().getAbsolutePath();
            File file = new File(result + "/" + customStyleFileName);
            // An existing copy is deleted and recreated, so the written bytes replace it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file);
            os.write(buffer);
        } catch (IOException e) {
            TSDKLog.e("Copy custom style file failed", e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                TSDKLog.e("Close stream failed", e.getMessage());
                return null;
            }
        }
        return result + "/" + customStyleFileName;
    }


    /**
     * 初始化地图
     */
    public void initMap() {
        // Reuses the map if it was already fetched, so calling initMap again reapplies the
        // settings and listeners to the same map.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(false); // 不显示指南针
        // Gestures cannot rotate or tilt the map; scrolling and zooming stay enabled.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);//允许拖动手势。
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        mapView.showZoomControls(false);
        aMap.setMyLocationEnabled(true); //显示我的位置

        // Drag detection compares only vertical movement, so a purely horizontal swipe does not
        // set isDrag.
        aMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: DOWN at y=300 and MOVE at y=305 gives 5 and is ignored; MOVE at
                        // y=312 gives 12, marks a drag and calls onMapDragMove. Each later MOVE
                        // past the threshold notifies again.
                        int distanceY = (int) event.getY() - startY;
                        if (distanceY > 10 || distanceY < -10) {
                            isDrag = true;
                            if (onMapDragListener != null) {
                                onMapDragListener.onMapDragMove(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDrag) {
                            // Reports the map centre after the drag rather than the finger
                            // position.
                            LatLng latLng = aMap.getMapStatus().target;
                            if (onMapDragListener != null) {
                                onMapDragListener.onMapDragEnd(latLng.latitude, latLng.longitude);
                            }
                            // Reset only after a drag, so a tap's UP leaves the state untouched.
                            isDrag = false;
                        }
                        break;
                }
            }
        });

        // Registers whatever setMapStatusChangeListener stored; the field is null if nothing was
        // set.
        aMap.setOnMapStatusChangeListener(mapStatusChangeListener);

    }

    public BaiduMap getMap() {
        return aMap;
    }


    /**
     * 定位当前位置
     *
     * @param latitude
     * @param longitude
     */
    public void locateMap(double latitude, double longitude) {
        // Records the origin coordinates for getOriginLatitude and getOriginLongitude, then adds a
        // marker with the location icon. The overlay is not kept in locateMarker.
        originLatitude = latitude;
        originLongitude = longitude;
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.visible(true);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mapView.getResources(), R.mipmap.map_icon_location)));
        aMap.addOverlay(options);
    }

    /**
     * Like the two-argument form, but with a caller-chosen icon and rotation, and it keeps the
     * overlay in locateMarker.
     */
    public void locateMap(double latitude, double longitude, int resID, float degree) {
        originLatitude = latitude;
        originLongitude = longitude;
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.visible(true);
        options.rotate(degree);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mapView.getResources(), resID)));
        locateMarker = aMap.addOverlay(options);
    }

    /**
     * 添加标记
     *
     * @param latitude
     * @param longitude
     */
    public void setMarker(double latitude, double longitude) {
        // Adds a marker icon without touching the origin coordinates or locateMarker; each call
        // adds another overlay.
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.visible(true);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mapView.getResources(), R.mipmap.map_icon_marker)));
        aMap.addOverlay(options);
    }

    /**
     * 设置标记
     *
     * @param latitude
     * @param longitude
     * @param resID
     * @param degree
     */
    public void setMarker(double latitude, double longitude, int resID, float degree) {
        // Same as the four-argument locateMap, except that the origin coordinates are left
        // unchanged.
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.visible(true);
        options.rotate(degree);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mapView.getResources(), resID)));
        locateMarker = aMap.addOverlay(options);
    }


    /**
     * 移动到指定位置
     *
     * @param latitude
     * @param longitude
     * @param duration
     */
    public void smoothMoveTo(double latitude, double longitude, int duration) {

        // Jumps the centre to the point at the current zoom through setMapStatus.
        aMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    public void smoothMoveTo(double latitude, double longitude, int duration, int zoomSize) {

        // Centres on the point and sets the zoom level in one update.
        aMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomSize));
    }

    public void autoScaleZoomByPoints(LatLng firstLatlng, LatLng secondLatlng) {
        // Maps the distance between the points to a zoom level that gets coarser as distance
        // grows: 1500 falls in the 500–2000 band and yields 16, and anything over 500000 yields 6.
        double distance = DistanceUtil.getDistance(firstLatlng, secondLatlng);
        int zoomSize = 0;
        if (distance <= 100) {
            zoomSize = 20;
        } else if (distance <= 500) {
            zoomSize = 18;
        } else if (distance <= 2000) {
            zoomSize = 16;
        } else if (distance <= 10000) {
            zoomSize = 14;
        } else if (distance <= 30000) {
            zoomSize = 12;
        } else if (distance <= 100000) {
            zoomSize = 10;
        } else if (distance <= 500000) {
            zoomSize = 8;
        } else {
            zoomSize = 6;
        }

        // The centre is the arithmetic mean of the coordinates; latitudes 30.0 and 30.2 give 30.1.
        double latitude = (firstLatlng.latitude + secondLatlng.latitude) / 2;
        double longitude = (firstLatlng.longitude + secondLatlng.longitude) / 2;
        aMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomSize));
    }

    /**
     * 根据距离自动缩放
     *
     * @param distance
     */
    public void autoScaleZoomByDistance(double distance) {
        // Uses the same distance bands as autoScaleZoomByPoints, so 80 gives 20 and 25000 gives
        // 12, but only the zoom changes and the centre stays put.
        int zoomSize = 0;
        if (distance <= 100) {
            zoomSize = 20;
        } else if (distance <= 500) {
            zoomSize = 18;
        } else if (distance <= 2000) {
            zoomSize = 16;
        } else if (distance <= 10000) {
            zoomSize = 14;
        } else if (distance <= 30000) {
            zoomSize = 12;
        } else if (distance <= 100000) {
            zoomSize = 10;
        } else if (distance <= 500000) {
            zoomSize = 8;
        } else {
            zoomSize = 6;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomSize);
        // Animated, unlike the setMapStatus jumps used by the other camera methods.
        aMap.animateMapStatus(update);

    }


    /**
     * 获取地图截屏
     */
    public void getMapScreenShot(final OnMapScreenShotListener shotListener) {
        // The marker is added at currentLocation before capture so it appears in the image, and it
        // remains on the map afterwards.
        setMarker(currentLocation.getLatitude(), currentLocation.getLongitude());
        aMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = null;
                // A null bitmap returns silently, and neither listener method is called.
                if (bitmap == null) {
                    return;
                }
                try {
                    String mapCacheDirPath = Utils.getMapCacheFolder(context, "SrceenShot");
                    // The file name embeds the current time to the second.
                    fileName = "/screenshot_" + sdf.format(new Date()) + ".jpg";
                    // Target height is 500, with the width scaled by integer division to keep the
                    // aspect ratio: a 1080x1920 capture gives width 1080*500/1920 = 281.
                    bitmap = Utils.zoomImage(bitmap, bitmap.getWidth() * 500 / bitmap.getHeight(), 500d);
                    FileOutputStream out = new FileOutputStream(mapCacheDirPath + fileName);
                    // Writes JPEG at quality 80; the boolean from compress decides whether the
                    // success or the failure callback runs.
                    boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    try {
                        // Close errors are only printed and do not change the reported result.
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (result) {
                        if (shotListener != null) {
                            shotListener.onMapScreenShotSuccess(mapCacheDirPath + fileName, bitmap);
                        }
                    } else {
                        if (shotListener != null) {
                            shotListener.onMapScreenShotFail("生成文件失败");
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("FileNotFoundException", e.getMessage());
                    if (shotListener != null) {
                        shotListener.onMapScreenShotFail(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Overwrites all four fields of the shared currentLocation object in place, so callers holding
     * getCurrentLocation's result see the change.
     */
    public void setCurrentLanLon(double latitude, double longitude, String building, String address) {
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);
        currentLocation.setBuilding(building);
        currentLocation.setAddress(address);
    }

    /**
     * Returns the live object, not a copy.
     */
    public TSDKLocationInfo getCurrentLocation() {
        return currentLocation;
    }

    public double getOriginLatitude() {
        return originLatitude;
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    /**
     * Clears the map's overlays, including markers from locateMap and setMarker.
     */
    public void clear() {
        aMap.clear();
    }

    /**
     * Converts a coordinate to screen pixels with the map's current projection, so the result
     * changes as the map moves or zooms.
     */
    public Point getScreenLocationByLatLng(LatLng latLng) {
        return aMap.getProjection().toScreenLocation(latLng);
    }

    /**
     * Read at each touch event, so it may be set before or after initMap.
     */
    public void setOnMapDragListener(OnMapDragListener onMapDragListener) {
        this.onMapDragListener = onMapDragListener;
    }

    /**
     * Must be called before initMap to take effect.
     */
    public void setMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener mapStatusChangeListener) {
        this.mapStatusChangeListener = mapStatusChangeListener;
    }

    /**
     * 地图拖动监听器
     */
    public interface OnMapDragListener {
        /**
         * Called on each ACTION_MOVE once vertical movement from the press exceeds 10 pixels.
         */
        void onMapDragMove(MotionEvent event);

        /**
         * Called on release after a drag, with the map centre coordinate.
         */
        void onMapDragEnd(double lat, double lon);
    }

    /**
     * 地图截屏监听器
     */
    public interface OnMapScreenShotListener {
        /**
         * filepath is the saved JPEG, and bitmap is the scaled image written to it.
         */
        void onMapScreenShotSuccess(String filepath, Bitmap bitmap);

        /**
         * msg is fixed text when compression fails, or the exception text when the file cannot be
         * opened.
         */
        void onMapScreenShotFail(String msg);
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Passes the context stored by setMapView, so setMapView must come before it.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(context, savedInstanceState);
    }
}
