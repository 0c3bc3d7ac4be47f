/*
 * Wraps the Baidu location client and Baidu search services for the app: location fixes, reverse
 * geocoding, nearby, city and suggestion POI searches, and a repeating location refresh. Fixes
 * arrive in onReceiveLocation, which passes them to the location callback as LocationInfo and
 * schedules a task on timeHandler that asks for a new fix every three minutes, subject to a
 * throttle stored in shared preferences. Each search posts a one-second polling runnable that
 * counts ticks in a shared counter. A successful result sets that counter to -1 so polling stops;
 * otherwise the failure callback fires after several ticks.
 */
package com.lorvelia.market.amap.location;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lorvelia.market.TApplication;
import com.lorvelia.market.amap.location.callback.OnLocationCallback;
import com.lorvelia.market.amap.location.callback.OnPoiSearchListener;
import com.lorvelia.market.amap.location.callback.OnReverseLocationCallback;
import com.lorvelia.market.amap.location.callback.OnTimeSpanLocationCallback;
import com.lorvelia.market.repository.TUniversalToast;
import com.lorvelia.supreme.sdk.permission.TSDKPermission;
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils;
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own SDK listener in initLocation, so location fixes are delivered to
 * onReceiveLocation.
 */
public class TSDKLocationClient extends BDAbstractLocationListener {

    private LocationClient client;
    private Context context;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the object, so
     * construction needs a thread with a Looper. Every delayed task in this class runs on that
     * Looper.
     */
    private Handler timeHandler = new Handler();
    /**
     * Used both as the repeat interval of the refresh task and as the throttle window in
     * requestLocation: 3*60*1000 = 180000 ms.
     */
    public static final long LOCATION_DELAY_TIME = 3*60*1000;//定位间隔 单位毫秒 默认：3分钟
    /**
     * Only the latest search's runnable is kept here, and polling reposts whatever this field
     * holds. A search started while another is pending therefore takes over its polling and its
     * counter.
     */
    private POISearchRunnable poiSearchRunnable;
    private ReverseLocationRunnable reverseLocationRunnable;
    /**
     * Tick counter for the POI search timeout: -1 means no result is awaited, 0 is set when a
     * search starts, and each polling run adds one.
     */
    private int poiSearchTime = -1;
    /**
     * Same scheme as poiSearchTime, used for reverse geocoding.
     */
    private int reverseLocationTime = -1;
    private OnLocationCallback onLocationCallback;
    private OnTimeSpanLocationCallback onTimeSpanLocationCallback;
    /**
     * The current repeating refresh task; every new fix replaces it, and stopLocation removes it.
     */
    private Runnable timeSpanRunnable;

    /**
     * Applies the default options right away, which also registers this object as the location
     * listener.
     */
    public TSDKLocationClient(Context context) throws Exception {
        client = new LocationClient(context);
        this.context = context;
        initLocation(getDefaultOption());
    }

    /**
     * Builds a fresh SDK option and returns the settings it used, falling back to the defaults on
     * null. The once and need-address flags come from those settings; the mode, the bd09ll
     * coordinates and the description and POI-list flags are set the same way on every call.
     */
    public LocationOption initLocation(LocationOption options) {
        if (null == options) {
            options = getDefaultOption();
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setOnceLocation(options.isLocationOnce());//设置是否为仅定位一次
        option.setIsNeedAddress(options.isNeedAddress());//设置是否需要地址信息，默认无地址信息
        option.setIsNeedLocationDescribe(true);//设置是否需要地址描述信息，默认有地址描述信息
        option.setIsNeedLocationPoiList(true);//设置是否需要周边poi地址信息
        option.setCoorType("bd09ll");//设置坐标类型
        client.setLocOption(option);//设置定位参数
        client.registerLocationListener(this); // 注册监听函数
        return options;
    }

    public LocationOption getDefaultOption() {
        //执行默认配置项
        return new LocationOption()
                .locationMode(LocationOption.LocationMode.Hight_Accuracy)//default 高精度
                .locationTimeOut(5*1000L)//5秒
                .locationOnce(true)//default true 定位一次
                .needAddress(true)//default true 需要地址信息
                .mockEnable(true)//default true
                .httpTimeOut(20*1000L);//20秒
    }

    /**
     * 根据坐标（经纬度）获取位置信息
     * @param latitude 纬度
     * @param longitude 经度
     * @param onReverseLocationCallback 回调监听
     */
    public void getAddressByPoint(double latitude, double longitude, final OnReverseLocationCallback onReverseLocationCallback) throws BaiduMapSDKException {
        // A new GeoCoder is created per call. Its listener reports only error-free results, so a
        // null or failed result is left to the timeout runnable, which calls
        // onReverseLocationFail.
        GeoCoder geoCoder = GeoCoder.newInstance();
        //逆地理编码配置
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)).radius(1000);
        //设置监听器，配置结果的回调监听
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The counter is set to -1 before the callback runs, which stops the pending
                // timeout from reposting. With a null callback the counter keeps running, and the
                // timeout later ends without calling anything.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (onReverseLocationCallback != null) {
                        reverseLocationTime = -1;
                        onReverseLocationCallback.onReverseLocation(result);
                    }
                }
            }
        });
        //发起逆地理编码
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        // Starts the timeout with a first check after 1000 ms. Traced through
        // handleReverseLocationRunnable: runs at about 1 to 6 s see counts 0 to 5 and repost, and
        // the run near 7 s sees 6 and reports failure.
        reverseLocationTime = 0;
        reverseLocationRunnable = new ReverseLocationRunnable(context, this, onReverseLocationCallback);
        timeHandler.postDelayed(reverseLocationRunnable, 1000);
    }

    /**
     * 根据坐标（经纬度）搜索周边POI
     * @param latitude 纬度
     * @param longitude 经度
     * @param keyword 关键字
     * @param radius 检索半径
     * @param pageNum 当前页数
     * @param pageCapacity 每页条数
     * @param listener 回调监听
     */
    public void getPOISearchResult(double latitude, double longitude, String keyword, int radius, final int pageNum,
                                   int pageCapacity, final OnPoiSearchListener listener) throws BaiduMapSDKException {
        //检索配置
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).radius(radius).keyword(keyword).pageNum(pageNum)
                .pageCapacity(pageCapacity);
        //POI检索对象
        PoiSearch poiSearch = PoiSearch.newInstance();
        //监听回调
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> list = result.getAllPoi();
                    for (PoiInfo info : list) {
                        String city = info.getCity();
                        // Drops a trailing 市, so 杭州市 becomes 杭州. Null or empty names, and names
                        // without the suffix, are written back unchanged.
                        if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        info.setCity(city);
                    }
                    // The counter is reset after the listener returns. On an error result neither
                    // step happens, and the polling timeout later calls onPoiSearchFail.
                    if (listener != null) {
                        listener.onPoiSearched(list);
                        poiSearchTime = -1;
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        //发起POI周边检索
        poiSearch.searchNearby(poiNearbySearchOption);
        // Uses the same one-second polling as reverse geocoding, sharing poiSearchRunnable and
        // poiSearchTime with the other two searches.
        poiSearchTime = 0;
        poiSearchRunnable = new POISearchRunnable(context, this, listener);
        timeHandler.postDelayed(poiSearchRunnable, 1000);
    }

    /**
     * 根据关键字搜索POI
     * @param city 城市
     * @param keyword 关键字
     * @param pageNum 当前页数
     * @param pageCapacity 每页条数
     * @param listener 回调监听
     */
    public void getPOISearchResult(String city, String keyword, int pageNum, int pageCapacity, final OnPoiSearchListener listener) throws BaiduMapSDKException {
        //POI搜索配置，按城市关键字检索
        PoiCitySearchOption option = new PoiCitySearchOption()
                .city(city) //城市名
                .keyword(keyword)//关键字
                .pageNum(pageNum)//页码
                .pageCapacity(pageCapacity)//每页条数
                .cityLimit(false);
        //实例化POI搜索对象
        PoiSearch poiSearch = PoiSearch.newInstance();
        //检索监听
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Handles results the same way as the nearby search: city names lose a trailing 市
                // and the listener receives the whole page. Errors leave the failure report to the
                // timeout.
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> list = result.getAllPoi();
                    for (PoiInfo info : list) {
                        String city = info.getCity();
                        if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        info.setCity(city);
                    }
                    if (listener != null) {
                        listener.onPoiSearched(list);
                        poiSearchTime = -1;
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        //发起检索
        poiSearch.searchInCity(option);
        // Restarts the shared counter. This also happens when the suggestion search falls back
        // here after cancelling its own timeout.
        poiSearchTime = 0;
        poiSearchRunnable = new POISearchRunnable(context, this, listener);
        timeHandler.postDelayed(poiSearchRunnable, 1000);
    }

    /**
     * Requests keyword suggestions and turns each one that has a coordinate into a PoiInfo with
     * name, address, city and location. If none qualify, it cancels its own timeout and falls back
     * to the city POI search with the same arguments, passing cityCode as the city. That search
     * starts a fresh timeout.
     */
    public void getSugestionSearchResult(final String cityCode, final String keword,
                                         final int pageNum, final int pageSize, final OnPoiSearchListener listener) throws BaiduMapSDKException {
        SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                List<PoiInfo> list = new ArrayList<>();
                // A null suggestion list leaves the list empty and so leads to the fallback.
                List<SuggestionResult.SuggestionInfo> infos = suggestionResult.getAllSuggestions();
                if (infos != null && infos.size() > 0) {
                    for (SuggestionResult.SuggestionInfo suggestionInfo : infos) {
                        // Suggestions without a point are dropped, so a result made up only of
                        // such entries also falls back. City names here are passed through without
                        // trimming 市.
                        if (suggestionInfo.getPt() != null) {
                            PoiInfo info = new PoiInfo();
                            info.setName(suggestionInfo.getKey());
                            info.setAddress(suggestionInfo.getAddress());
                            info.setCity(suggestionInfo.getCity());
                            info.setLocation(suggestionInfo.getPt());
                            list.add(info);
                        }
                    }
                }
                if (list.size() > 0) {
                    if (listener != null) {
                        listener.onPoiSearched(list);
                        poiSearchTime = -1;
                    }
                } else {
                    // The fallback posts its own runnable into poiSearchRunnable, so the pending
                    // one is removed first to keep a single poller ticking the shared counter.
                    timeHandler.removeCallbacks(poiSearchRunnable);
                    getPOISearchResult(cityCode, keword, pageNum, pageSize, listener);
                }
            }
        });
        suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(cityCode).keyword(keword).citylimit(false));
        poiSearchTime = 0;
        poiSearchRunnable = new POISearchRunnable(context, this, listener);
        timeHandler.postDelayed(poiSearchRunnable, 1000);
    }

    /**
     * 位置监听,定位结果回调
     * @param bdLocation 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Logger.e("onReceiveLocation", "startLocation 收到定位信息："+bdLocation.getAddrStr());
        // The location callback receives the fix first. The refresh task is rescheduled
        // afterwards, even when the fix was reported as a failure.
        onLocationChanged(bdLocation);
        // Every received location replaces the task that reschedules itself every
        // LOCATION_DELAY_TIME.
        timeHandler.removeCallbacks(timeSpanRunnable);
        timeSpanRunnable = new Runnable() {
            // Handed on once, on the run right after it arrived; later runs only ask for a new fix.
            private BDLocation fix = bdLocation;

            @Override
            public void run() {
                // Clears any other queued copy of this task; together with the repost at the end,
                // at most one copy stays pending.
                timeHandler.removeCallbacks(this);//移除任务
                // The refresh needs either fine or coarse location permission. With neither, no
                // request is made and the toast is shown again on every run.
                if(!TSDKPermission.INSTANCE.isGranted(TApplication.context,Manifest.permission.ACCESS_FINE_LOCATION)
                        && !TSDKPermission.INSTANCE.isGranted(TApplication.context,Manifest.permission.ACCESS_COARSE_LOCATION)){
                    Logger.e("onReceiveLocation", "自动签退发起位置请求发现用户未授权定位，显示Toast提示...");
                    TUniversalToast.INSTANCE.showShort("您位置权限未打开，会导致拜访签退失败，请及时开启");
                } else {
                    int value = requestLocation();//开启定位
                    // requestLocation returns -1 when throttled. The callback receives the fix that
                    // posted this task, not the result of the request just made.
                    if (onTimeSpanLocationCallback != null && fix != null && value != 6 && value != -1) {
                        Logger.e("onReceiveLocation", "onTimeSpanLocationSuccess");
                        onTimeSpanLocationCallback.onTimeSpanLocationSuccess(getLocationInfo(fix));
                    }
                }
                fix = null;
                // Later runs follow every LOCATION_DELAY_TIME until stopLocation or the next fix
                // removes the task.
                timeHandler.postDelayed(this, LOCATION_DELAY_TIME);
            }
        };
        // The first run happens immediately. The fix reaches onTimeSpanLocationSuccess only if
        // that run's requestLocation returns neither -1 nor 6.
        timeHandler.post(timeSpanRunnable);
    }

    /**
     * Reports to the location callback. A null fix becomes failure code -1. A fix counts as
     * success only when latitude and longitude both exceed 0.1; any other fix fails with the SDK
     * location type and description. For example, 30.2, 120.1 succeeds while 0.0, 0.0 fails.
     */
    private void onLocationChanged(BDLocation bdLocation) {
        if (null == bdLocation) {
            Logger.e("POISearch", "location Error, ErrCode:" + " amapLocation is null");
            if (onLocationCallback != null) {
                onLocationCallback.onLocationFail(-1, "amapLocation is null");
            }
        } else {
            Logger.e("POISearch", "location finish, city:" + bdLocation.getCity() + ", Latitude:"
                    + bdLocation.getLatitude() + ", Longitude:" + bdLocation.getLongitude());
            if (bdLocation.getLatitude() > 0.1 && bdLocation.getLongitude() > 0.1) {
                if (onLocationCallback != null) {
                    onLocationCallback.onLocationSuccess(getLocationInfo(bdLocation));
                }
            } else {
                Logger.e("POISearch", "location Error, ErrCode:"
                        + bdLocation.getLocType() + ", errInfo:"
                        + bdLocation.getLocTypeDescription() + ", getIMEI:" + TApplication.context.getIMEI());
                if (onLocationCallback != null) {
                    onLocationCallback.onLocationFail(bdLocation.getLocType(), bdLocation.getLocTypeDescription());
                }
            }
        }
    }

    /**
     * 将定位信息返回
     * @param bdLocation 定位结果
     * @return 定位信息
     */
    private LocationInfo getLocationInfo(BDLocation bdLocation) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLatitude(bdLocation.getLatitude());
        locationInfo.setLongitude(bdLocation.getLongitude());
        locationInfo.setCountry(bdLocation.getCountry());
        locationInfo.setProvince(bdLocation.getProvince());//省
        locationInfo.setCity(bdLocation.getCity());//城市
        locationInfo.setDistrict(bdLocation.getDistrict());//地区
        locationInfo.setStreet(bdLocation.getStreet());//街道
        locationInfo.setFloor(bdLocation.getFloor());//楼层
        locationInfo.setCityCode(bdLocation.getCityCode());//城市编码
        locationInfo.setAdCode(bdLocation.getAdCode());//区域编码
        locationInfo.setStreetNum(bdLocation.getStreetNumber());
        // Only the first nearby POI's name is kept; a null or empty list leaves poiName unset.
        List<Poi> list = bdLocation.getPoiList();
        if (list != null && list.size() > 0) {
            locationInfo.setPoiName(list.get(0).getName());
        }
        // The address text is copied only when the SDK supplies an address object.
        if (bdLocation.getAddress() != null) {
            locationInfo.setAddress(bdLocation.getAddress().address);
        }
        return locationInfo;
    }

    /**
     * Replaces any earlier callback; passing null stops success and failure reports.
     */
    public void setOnLocationCallback(OnLocationCallback onLocationCallback) {
        this.onLocationCallback = onLocationCallback;
    }

    public void setOnTimeSpanLocationCallback(OnTimeSpanLocationCallback onTimeSpanLocationCallback) {
        this.onTimeSpanLocationCallback = onTimeSpanLocationCallback;
    }

    public void onDestroy() {
    }

    /**
     * Removes the refresh task before stopping the SDK, so no queued run issues a request
     * afterwards. Search timeouts stay queued.
     */
    public void stopLocation() {
        Logger.e("TSDKLocationClient"," stopLocation ");
        timeHandler.removeCallbacks(timeSpanRunnable);
        client.stop();
    }

    /**
     * Only starts the SDK. The refresh task is created when the first fix arrives.
     */
    public void startLocation() {
        Logger.e("TSDKLocationClient","开始定位 startLocation ");
        client.start();
    }

    /**
     * The throttle survives restarts because the timestamp is kept in shared preferences. Within
     * 180000 ms of the last stored time, -1 is returned without asking the SDK. The default 0 lets
     * the first call through. Only a return value of 0 (request issued) records a new timestamp.
     */
    public int requestLocation() {
        //距上次成功请求定位不足3分钟时不再请求
        long lastRequestLocationTime = TSDKSPUtils.getInstance().getLong("lastRequestLocationTime", 0);
        // Example: with a stored time of 1000000 and a current time of 1150000, the difference is
        // 150000, below 180000, so -1 is returned. At 1180000 the difference equals the window and
        // the SDK is asked.
        if (System.currentTimeMillis() - lastRequestLocationTime < LOCATION_DELAY_TIME) return -1;
        int value = client.requestLocation();
        // A non-zero SDK code is returned as is and leaves the stored time untouched, so the next
        // call can ask again without waiting.
        if (value == 0) {
            TSDKSPUtils.getInstance().putLong("lastRequestLocationTime", System.currentTimeMillis());
            Logger.e("TSDKLocationClient"," requestLocation currentTime = "+ TSDKTimeUtils.getNowString());
        } else {
            Logger.e("TSDKLocationClient"," requestLocation currentTime = "+ TSDKTimeUtils.getNowString());
        }
        return value;
    }

    /**
     * Runs once per polling tick. Above 5 it reports failure, resetting the counter to -1 only
     * when a listener exists. At -1 it stops reposting because a result already arrived. Otherwise
     * it posts the stored runnable again. The increment happens in every case, so a search started
     * at 0 fails on the seventh tick, about 7 s in.
     */
    private void handlePOISearchRunnable(OnPoiSearchListener listener) {
        if (poiSearchTime > 5) {
            if (listener != null) {
                poiSearchTime = -1;
                listener.onPoiSearchFail();
            }
        } else if (poiSearchTime != -1) {
            timeHandler.postDelayed(poiSearchRunnable, 1000);
        }
        poiSearchTime++;
    }

    /**
     * Same tick logic as handlePOISearchRunnable, applied to the reverse geocoding counter and
     * runnable.
     */
    private void handleReverseLocationRunnable(OnReverseLocationCallback callback) {
        if (reverseLocationTime > 5) {
            if (callback != null) {
                reverseLocationTime = -1;
                callback.onReverseLocationFail();
            }
        } else if (reverseLocationTime != -1) {
            timeHandler.postDelayed(reverseLocationRunnable, 1000);
        }
        reverseLocationTime++;
    }

    /**
     * Holds the client and context weakly, so a queued tick does not keep them alive. If either
     * has been collected, the tick does nothing and polling ends. The listener is held strongly.
     */
    private static class POISearchRunnable implements Runnable {

        private WeakReference<Context> contextReference;
        private WeakReference<TSDKLocationClient> clientReference;
        private OnPoiSearchListener listener;

        public POISearchRunnable(Context context, TSDKLocationClient client, OnPoiSearchListener listener) {
            contextReference = new WeakReference<>(context);
            clientReference = new WeakReference<>(client);
            this.listener = listener;
        }

        @Override
        public void run() {
            Context context = contextReference.get();
            if (context != null) {
                TSDKLocationClient client = clientReference.get();
                if (client != null) {
                    client.handlePOISearchRunnable(listener);
                }
            }
        }
    }

    /**
     * Same weak-reference pattern as POISearchRunnable, forwarding ticks to
     * handleReverseLocationRunnable.
     */
    private static class ReverseLocationRunnable implements Runnable {

        private WeakReference<Context> contextReference;
        private WeakReference<TSDKLocationClient> clientReference;
        private OnReverseLocationCallback callback;

        public ReverseLocationRunnable(Context context, TSDKLocationClient client,
                                       OnReverseLocationCallback callback) {
            contextReference = new WeakReference<>(context);
            clientReference = new WeakReference<>(client);
            this.callback = callback;
        }

        @Override
        public void run() {
            Context context = contextReference.get();
            if (context != null) {
                TSDKLocationClient client = clientReference.get();
                if (client != null) {
                    client.handleReverseLocationRunnable(callback);
                }
            }
        }
    }
}
