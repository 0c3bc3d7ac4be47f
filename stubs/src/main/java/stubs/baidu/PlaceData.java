// Stand-in support for the Baidu Map / Location SDKs: the place and district data that Baidu's
// servers would answer from, read from com/baidu/mapapi/places.json on the class path.
package stubs.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {

    public static final class Place {
        public final String uid, name, address, province, city, district, tag;
        public final LatLng location;

        Place(JSONObject o) {
            uid = o.optString("uid");
            name = o.optString("name");
            address = o.optString("address");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            tag = o.optString("tag");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }
    }

    /** A city (empty district) or a district of it, with its outline as one or more rings. */
    public static final class Region {
        public final String province, city, district, cityCode, adCode;
        public final List<List<LatLng>> polylines = new ArrayList<>();

        Region(JSONObject o) {
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            cityCode = o.optString("cityCode");
            adCode = o.optString("adCode");
            JSONArray rings = o.optJSONArray("polylines");
            for (int i = 0; rings != null && i < rings.length(); i++) {
                JSONArray ring = rings.optJSONArray(i);
                List<LatLng> points = new ArrayList<>();
                for (int j = 0; j < ring.length(); j++) {
                    JSONArray p = ring.optJSONArray(j);
                    points.add(new LatLng(p.optDouble(0), p.optDouble(1)));
                }
                polylines.add(points);
            }
        }

        /** Even-odd ray casting over every ring. */
        public boolean contains(LatLng point) {
            boolean inside = false;
            for (List<LatLng> ring : polylines) {
                for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                    LatLng a = ring.get(i), b = ring.get(j);
                    if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                            && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                            / (b.latitude - a.latitude) + a.longitude) {
                        inside = !inside;
                    }
                }
            }
            return inside;
        }
    }

    private static JSONObject data;
    private static List<Place> places;
    private static List<Region> regions;

    private static synchronized void load() {
        if (data != null) return;
        try (InputStream in = PlaceData.class.getClassLoader().getResourceAsStream("com/baidu/mapapi/places.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Baidu stand-in data com/baidu/mapapi/places.json unreadable", e);
        }
        places = new ArrayList<>();
        JSONArray p = data.optJSONArray("places");
        for (int i = 0; p != null && i < p.length(); i++) places.add(new Place(p.optJSONObject(i)));
        regions = new ArrayList<>();
        JSONArray r = data.optJSONArray("regions");
        for (int i = 0; r != null && i < r.length(); i++) regions.add(new Region(r.optJSONObject(i)));
    }

    public static List<Place> places() {
        load();
        return places;
    }

    /** The device position used when no "baidu.location" system property is set. */
    public static JSONObject defaultLocation() {
        load();
        return data.optJSONObject("defaultLocation");
    }

    /** A city given by name ("深圳" or "深圳市") or by Baidu city code. */
    public static boolean isCity(String query, String city, String cityCode) {
        if (query == null || query.isEmpty()) return false;
        return stripCity(query).equals(stripCity(city)) || query.equals(cityCode);
    }

    private static String stripCity(String name) {
        return name != null && name.endsWith("市") ? name.substring(0, name.length() - 1) : String.valueOf(name);
    }

    public static boolean inCity(Place place, String city) {
        Region region = regionOf(place.city, "");
        return isCity(city, place.city, region == null ? null : region.cityCode);
    }

    /** Keyword found (case-insensitively) in the name, address or category of the place. */
    public static boolean matches(Place place, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return false;
        String k = keyword.trim().toLowerCase();
        return place.name.toLowerCase().contains(k) || place.address.toLowerCase().contains(k) || place.tag.contains(k);
    }

    /** The city's own outline for an empty district name. */
    public static Region regionOf(String city, String district) {
        load();
        for (Region region : regions) {
            if (isCity(city, region.city, region.cityCode)
                    && stripDistrict(region.district).equals(stripDistrict(district == null ? "" : district))) {
                return region;
            }
        }
        return null;
    }

    private static String stripDistrict(String name) {
        return name.length() > 2 && (name.endsWith("区") || name.endsWith("县")) ? name.substring(0, name.length() - 1) : name;
    }

    /** The most specific region holding the point: a district before its city. */
    public static Region regionAt(LatLng point) {
        load();
        Region city = null;
        for (Region region : regions) {
            if (!region.contains(point)) continue;
            if (!region.district.isEmpty()) return region;
            city = region;
        }
        return city;
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> near(final LatLng point, double radius) {
        List<Place> result = new ArrayList<>();
        for (Place place : places()) {
            if (DistanceUtil.getDistance(point, place.location) <= radius) result.add(place);
        }
        Collections.sort(result, (a, b) -> Double.compare(
                DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location)));
        return result;
    }

    /** Page pageNum (from 0) of pageCapacity items; empty past the end. */
    public static <T> List<T> page(List<T> all, int pageNum, int pageCapacity) {
        int from = Math.max(0, pageNum) * Math.max(1, pageCapacity);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, pageCapacity))));
    }

    /** Server answers reach the listeners on the main thread, after the call returns. */
    public static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
