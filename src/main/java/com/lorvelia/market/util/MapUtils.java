/*
 * Wraps a Baidu MapView to draw district fences, place markers and move the camera. bindMapView
 * must run first, because it builds the TSDKMapView that every other method uses to reach the map.
 * searchDistrict takes a stored district result or starts a network search. setGetDistrictResult
 * turns that result into one bounds callback and then one polygon callback per boundary ring.
 * setCityPolygon uses these callbacks to fit the camera and draw fences, which it keeps in
 * cityPolygonList until clearCityPolygon removes them, and addMaker reports each placed marker to
 * the OnMapUtilsCallback set by setCallback.
 */
package com.lorvelia.market.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorvelia.market.R;
import com.lorvelia.market.amap.map.TSDKMapView;
import com.lorvelia.market.model.AddMakerModel;
import com.lorvelia.market.model.IMarkerModel;
import com.lorvelia.market.view.MarkerView;
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图展示类, 在baidumap基础上进行了封装
 */

public class MapUtils {

    /**
     * setGetDistrictResult calls these in a fixed order: one onSearchResultCenterLatLng for the
     * whole district, then one onSearchResultLatLng per boundary ring.
     */
    public interface OnSearchResultListener {

        /**
         * latLngBounds covers every point of every ring, and latLng is the center of that box, not
         * a centroid of the shape.
         */
        void onSearchResultCenterLatLng(String cityName, String districtName, LatLngBounds latLngBounds, LatLng latLng);

        /**
         * polygonPlaceHolder is built but not drawn; the listener decides whether to add it to the
         * map.
         */
        void onSearchResultLatLng(List<LatLng> polyOneList, PolygonOptions polygonPlaceHolder);

    }

    private MapView baiduMapView;
    /**
     * Null until bindMapView runs, and every map method dereferences it.
     */
    private TSDKMapView mapView;
    private OnMapUtilsCallback callback;                  //添加标记后回调

    /**
     * Only setCityPolygon adds to this list and only clearCityPolygon empties it, so removing
     * these overlays removes exactly the drawn fences.
     */
    private final List<Overlay> cityPolygonList = new ArrayList<>();  //已画的区域围栏

    /** 设置地图缩放大小 */
    public void setZoom(float zoom) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(zoom);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /** 初始化 */
    public void bindMapView(Bundle savedInstanceState, MapView baiduMapView) {
        this.baiduMapView = baiduMapView;

        mapView = new TSDKMapView();
        mapView.setMapView(baiduMapView);
        mapView.onCreate(savedInstanceState);
        mapView.initMap();
    }

    public MapView getBaiduMapView() {
        return baiduMapView;
    }

    public TSDKMapView getMapView() {
        return mapView;
    }

    public Overlay addMarker(Context context, final IMarkerModel model, final boolean move) {
        // Rejects a null model and any latitude that is not above zero, which includes 0.0 and
        // NaN, since NaN > 0 is false; in those cases the caller gets null.
        if (model == null || !(model.getBDLat() > 0.0d))
            return null;
        final Overlay overlay = mapView.getMap().addOverlay(new MarkerView(context, model).getMarkerOptions());
        if (move) {
            mapView.smoothMoveTo(model.getBDLat(), model.getBDLng(), 100, 18);
        }
        // Storing the model under "IMarkerModel" lets code that gets this overlay back read the
        // model from its extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMarkerModel", model);
        overlay.setExtraInfo(bundle);
        return overlay;
    }

    /** 清圈 */
    public void clearCityPolygon() {
        // Each overlay is taken off the map before the list is emptied; clearing first would drop
        // the references and leave the fences drawn.
        for (int i = 0; i < cityPolygonList.size(); i++) {
            cityPolygonList.get(i).remove();
            Log.e("MapUtils", "onSearchResultLatLng: 清除围栏 >> ");
        }
        cityPolygonList.clear();
    }

    /** 定位到区域,并画出区域围栏 */
    public void setCityPolygon(final String cityName, final String districtName, float zoom) {
        // Old fences are removed before the search starts, so a second call replaces the first
        // district's fences instead of adding to them.
        clearCityPolygon();
        searchDistrict(cityName, districtName, new OnSearchResultListener() {
            @Override
            public void onSearchResultCenterLatLng(String cityName, String districtName, LatLngBounds latLngBounds, LatLng latLng) {
                /** 需要设置地图级别, 以至于显示你想要的区域 */
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latLngBounds);
                // Fits the camera to the district's bounding box, so the zoom level follows the
                // district's size.
                mapView.getMap().setMapStatus(u);
            }

            @Override
            public void onSearchResultLatLng(List<LatLng> latLngs, PolygonOptions polygonPlaceHolder) {
                // For "不限" no fence is drawn and only the camera moves, since searchDistrict then
                // searched the city alone.
                if (!TextUtils.equals("不限", districtName)) {
                    Overlay addOverlay = mapView.getMap().addOverlay(polygonPlaceHolder);
                    if (addOverlay != null) {
                        // An overlay is kept only if the map returned one, so clearCityPolygon
                        // never meets null.
                        cityPolygonList.add(addOverlay);
                        Log.e("MapUtils", "onSearchResultLatLng: 画围栏 >> " + polygonPlaceHolder);
                    }
                }
            }
        });
    }

    /** 添加区域标记点 */
    public void addMaker(final Context context, final String cityName, final String districtName,
                         final String title, LatLng latLng) {
        // The marker icon is a snapshot of this inflated view, which fromView renders once, so
        // later changes to the TextViews do not reach the map.
        View view = LayoutInflater.from(context).inflate(R.layout.map_maker_all, null);
        final TextView tv_title = view.findViewById(R.id.tv_title);
        final TextView tv_sub_title = view.findViewById(R.id.tv_sub_title);

        tv_title.setText(districtName);
        // tv_title gets the district name and tv_sub_title gets the title argument.
        tv_sub_title.setText(title);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

        MarkerOptions overlayOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .draggable(true)
                .flat(true);
        // The city and district extras let code that gets the overlay back tell which area the
        // marker stands for.
        final Overlay overlay = mapView.getMap().addOverlay(overlayOptions);
        if (overlay != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cityName);
            bundle.putString("districtName", districtName);
            overlay.setExtraInfo(bundle);
            // The callback fires only when the overlay was created and a callback is set, and it
            // receives the same bundle that is attached to the overlay.
            if (callback != null) {
                callback.onAddMaker(new AddMakerModel(cityName, districtName, overlayOptions, overlay, bundle));
            }
        }

    }

    /**
     * 区域搜索
     */
    public void searchDistrict(final String cityName, String districtName, final OnSearchResultListener callback) {
        //不限按空区域处理
        if (TextUtils.equals("不限", districtName))
            districtName = "";
        // Copied into a final local because the anonymous listener below needs an effectively
        // final value, and districtName was reassigned above.
        final String finalDistrictName = districtName;

        // A stored result skips the network, and isLocal true stops setGetDistrictResult from
        // storing it again; with a null callback this path does nothing.
        DistrictResult district = CityTreeUtils.getSearchDistrict(cityName, districtName);
        if (district != null) {
            if (callback != null) {
                setGetDistrictResult(cityName, finalDistrictName, district, true, callback);
            }
            return;
        }

        // One search object per call, destroyed inside its own callback once the result has been
        // handled.
        final DistrictSearch districtSearch = DistrictSearch.newInstance();
        districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
            @Override
            public void onGetDistrictResult(DistrictResult districtResult) {
                setGetDistrictResult(cityName, finalDistrictName, districtResult, false, callback);
                districtSearch.destroy();
            }
        });

        DistrictSearchOption option = new DistrictSearchOption();
        option.cityName(cityName);
        // With an empty district name only the city is searched, so the result outlines the whole
        // city.
        if (!TextUtils.isEmpty(finalDistrictName)) {
            option.districtName(finalDistrictName);
        }
        districtSearch.searchDistrict(option);
    }

    /**
     * Unlike setZoom, this sets center and zoom together in one status update.
     */
    public void move(double baiduLat, double baiduLng, float zoom) {
        LatLng ll = new LatLng(baiduLat, baiduLng);
        getMapView().getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, zoom));
    }

    public void setGetDistrictResult(String cityName, String districtName, DistrictResult districtResult, boolean isLocal, OnSearchResultListener callback) {
        //检索出错/无结果
        if (null == districtResult || districtResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.e("District", "搜索失败或无结果");
            return;
        }

        List<List<LatLng>> polyLines = districtResult.getPolylines();

        if (polyLines == null) {
            return;
        }
        // A network result is stored only after this check, so with a null callback it is neither
        // reported nor kept.
        if (callback == null)
            return;
        if (!isLocal)
            CityTreeUtils.setSearchDistrict(cityName, districtName, districtResult);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Every point of every ring widens the box, so a district made of several rings gets one
        // box around all of them.
        for (List<LatLng> latLngs : polyLines) {

            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }
        }

        // Both build() calls see the same points, so the center belongs to the box passed beside
        // it.
        callback.onSearchResultCenterLatLng(cityName, districtName, builder.build(), builder.build().getCenter());

        // Each ring gets its own polygon with the same stroke and fill, so a district of two rings
        // yields two onSearchResultLatLng calls.
        for (List<LatLng> polyOneList : polyLines) {
            //画边框
            PolygonOptions polygonPlaceHolder = new PolygonOptions()
                    .points(polyOneList)
                    .stroke(new Stroke(5, 0xAA22C77D))
                    .fillColor(0x3322C77D);

            callback.onSearchResultLatLng(polyOneList, polygonPlaceHolder);

            for (LatLng latLng : polyOneList) {
                builder.include(latLng);
            }

        }

    }

    /**
     * Replaces any earlier callback; passing null turns off addMaker reports.
     */
    public void setCallback(OnMapUtilsCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取屏幕宽度对应的实际距离，以米作为单位
     */
    public double getDistance() {
        ///计算当前手机屏幕某一段像素点所对应的实际GPS距离
        MapStatus ms = mapView.getMap().getMapStatus();
        //在手机屏幕上划一段规定长度的像素线
        int screenWidth = TSDKScreenUtils.getScreenWidth();
        //计算屏幕中心坐标
        LatLng centerll = ms.target;
        //获得构造一个位置的数学抽象投影对象
        Projection projection = mapView.getMap().getProjection();
        //获得屏幕中心位置的像素坐标
        android.graphics.Point centerPoint = projection.toScreenLocation(centerll);
        //获取像素线段始后两个端点反算后的Point
        android.graphics.Point leftP = new android.graphics.Point(centerPoint.x - screenWidth / 2, centerPoint.y);
        // screenWidth / 2 is integer division: at 1081 px each side gets 540, so the line spans
        // 1080 px.
        android.graphics.Point rightP = new android.graphics.Point(centerPoint.x + screenWidth / 2, centerPoint.y);
        //经过计算获得与屏幕距离相对应的实际距离，这个方法需要的是百度LatLng类型的参数，所以需要将point转换
        LatLng ll1 = projection.fromScreenLocation(leftP);
        // Both points sit on the center's row, screenWidth apart less the rounding, so their
        // distance is the ground width of the screen at the current center and zoom.
        LatLng ll2 = projection.fromScreenLocation(rightP);
        //计算ll1和ll2之间的实际距离
        double distances = DistanceUtil.getDistance(ll1, ll2);
        Log.d("MapUtils MapDistance", "屏幕宽度对应的实际距离约为: " + distances + " 米");
        return distances;
    }
}
