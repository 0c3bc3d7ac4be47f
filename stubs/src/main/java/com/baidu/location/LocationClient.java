// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.baidu.PlaceData;

/**
 * The locating device. It reports the bd09ll position given by the system property
 * "baidu.location" ("lat,lng[,address]"), else the default position of the stand-in's data file,
 * to its listeners on the main thread: once on start(), and again on each requestLocation().
 * With onceLocation the client stops itself after delivering that one fix.
 * Province, city and district come from the region holding the position.
 */
public final class LocationClient {
    /** requestLocation results: issued, not started, no listener, asked again within a second. */
    private static final int REQUEST_ISSUED = 0, NOT_STARTED = 1, NO_LISTENER = 2, TOO_FREQUENT = 6;
    private static final long MIN_REQUEST_INTERVAL_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private long lastRequestAt = -MIN_REQUEST_INTERVAL_MS;

    public LocationClient(Context context) throws Exception {
        if (context == null) throw new IllegalArgumentException("context can not be null");
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) return NOT_STARTED;
        if (listeners.isEmpty()) return NO_LISTENER;
        long now = SystemClock.elapsedRealtime();
        if (now - lastRequestAt < MIN_REQUEST_INTERVAL_MS) return TOO_FREQUENT;
        lastRequestAt = now;
        deliver();
        return REQUEST_ISSUED;
    }

    private void deliver() {
        final BDLocation location = locate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                if (option.onceLocation) started = false;
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        JSONObject fallback = PlaceData.defaultLocation();
        String setting = System.getProperty("baidu.location");
        String addressText;
        boolean useDefault = setting == null || setting.trim().isEmpty();
        try {
            if (useDefault) {
                location.latitude = fallback.getDouble("lat");
                location.longitude = fallback.getDouble("lng");
                addressText = fallback.optString("address");
            } else {
                String[] parts = setting.split(",", 3);
                location.latitude = Double.parseDouble(parts[0].trim());
                location.longitude = Double.parseDouble(parts[1].trim());
                addressText = parts.length > 2 ? parts[2].trim() : "";
            }
        } catch (Exception e) {
            location.latitude = location.longitude = 4.9E-324;
            location.locTypeDescription = "The location setting is missing or unreadable";
            return location;
        }
        // locationMode, coorType and needLocationDescribe are never read in this stub, so the
        // coordinates come back exactly as set; the Baidu SDK instead returns them in the
        // coordinate type the option asks for.
        location.locType = BDLocation.TypeNetWorkLocation;
        location.locTypeDescription = "NetWork location successful!";
        LatLng point = new LatLng(location.latitude, location.longitude);
        PlaceData.Region region = PlaceData.regionAt(point);
        if (option.needAddress) {
            String province = region == null ? "" : region.province;
            String city = region == null ? "" : region.city;
            String district = region == null ? "" : region.district;
            if (addressText.isEmpty()) addressText = province + city + district;
            location.address = new Address(addressText, "中国", province, city, district,
                    useDefault ? fallback.optString("street") : "", useDefault ? fallback.optString("streetNumber") : "",
                    region == null ? "" : region.cityCode, region == null ? "" : region.adCode);
        }
        if (option.needPoiList) {
            location.poiList = new ArrayList<>();
            for (PlaceData.Place place : PlaceData.page(PlaceData.near(point, 1000), 0, 10)) {
                location.poiList.add(new Poi(place.uid, place.name));
            }
        }
        return location;
    }
}
