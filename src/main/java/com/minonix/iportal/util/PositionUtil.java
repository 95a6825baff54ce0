/*
 * Obtains the device position once for a JavaScript caller by starting the platform
 * LocationManager and the AMap location service side by side as soon as an instance is built. A
 * native fix is sent as JSON with six-decimal coordinates plus whatever AMap address is cached. An
 * AMap fix is sent as an address-only result with zeroed coordinates, taken either from the fix's
 * "desc" extra or from asynchronous reverse geocoding. The per-instance isAlreadyBack flag lets
 * just the first result through, and later callbacks only unregister listeners. The address and
 * the last native JSON are static, so all instances share them.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.minonix.iportal.service.js.JsCall;

import java.text.DecimalFormat;

import org.json.JSONException;

public class PositionUtil {
    private Context context;
    private JsCall.Callback callback;
    /**
     * Counts native callbacks, including null ones; it is used only in log messages.
     */
    private int count = 0;
    /**
     * Flipped to true after the first successful sendResult; both delivery paths check it before
     * sending.
     */
    private boolean isAlreadyBack = false;
    // 位置管理器
    private LocationManager locationManager;
    // Location Provider
    private String provider;
    // 经纬度
    private Location location;

    /**
     * Static, so it holds the last native fix JSON from any instance and is overwritten by each
     * new instance that gets a fix.
     */
    private static String locationStr;
    private GeocodeSearch geocoderSearch;
    /**
     * Static and starting empty, so a new instance can start with an address left by an earlier
     * one, and locationToString or the null-fix branch may reuse it.
     */
    private static String gdAdress = "";

    public PositionUtil(Context context, JsCall.Callback callback) {
        this.context = context;
        this.callback = callback;
        isAlreadyBack = false;
        // Location requests begin inside the constructor, so the callback must be usable before
        // construction returns.
        setLatitudeAndLongitude();
    }


    // 设置经纬度等信息
    @SuppressLint("MissingPermission")
    public void setLatitudeAndLongitude() {
        // Must be assigned before getProvider, which queries it.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 根据地理位置的多种多样方式返回最有方式
        getProvider();

        //开启高德
        startLocation();
        //开启原生
        if (provider != null) {
            // Asks for native updates every 10000 ms or after 0.1 m of movement; skipped when
            // getBestProvider found no enabled provider.
            locationManager.requestLocationUpdates(provider, 10000, 0.1f,
                    locationListener);
        }

        SeuLogUtil.error("位置定位", "开始原生定位1");
    }

    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            //原生定位回调
            Log.e("jyang", "onLocationChanged1: " + location);
            count++;
            SeuLogUtil.error("位置定位", "原生定位位置变化回调次数：" + count);
            Log.e("jyang", "原生定位位置变化回调次数：" + count);
            if (location != null) {
                updateWithNewLocation(location);
            } else {
                // A null native fix falls back to the cached AMap address, but only when it has
                // more than five characters.
                if (gdAdress != null && gdAdress.length() > 5) {
                    callBackAdress(gdAdress);
                }
                SeuLogUtil.error("位置定位", "原生定位位置变化回调location为null" + " 次数" + count);
                Log.e("jyang", "原生定位位置变化回调location为null" + " 次数" + count);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * 将原生定位结果回传给调用方，只回传一次
     *
     * @param location 原生定位结果
     */
    private void updateWithNewLocation(final Location location) {

        // Once a result has gone out, any later native fix just unregisters this listener.
        if (isAlreadyBack) {
            locationManager.removeUpdates(locationListener);
            return;
        }
        locationStr = locationToString(location);

        // The org.json string is reparsed into a fastjson object because JsCall.Result is built
        // from that type.
        JSONObject callResult = JSON.parseObject(locationStr);
        JsCall.Result result = new JsCall.Result(1, null, callResult);
        callback.sendResult(result);
        isAlreadyBack = true;

        DecimalFormat df = new DecimalFormat("##0.000000");

        // Unregisters only when both coordinates are non-zero at six decimals. For example,
        // latitude 0.0000004 formats as "0.000000", so the listener stays registered, and the next
        // callback removes it through the isAlreadyBack branch.
        if (!df.format(location.getLatitude()).equals("0.000000") && !df.format(location.getLongitude()).equals("0.000000")) {
            locationManager.removeUpdates(locationListener);
        }

        Log.e("jyang", "onLocationChanged2: " + "callback" + locationStr);

    }

    public boolean isGpsEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Fine accuracy with low power; passing true to getBestProvider limits the choice to enabled
     * providers, so provider may end up null.
     */
    private void getProvider() {
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否查询海拨：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 返回最合适的符合条件的provider，第2个参数为true说明 , 如果只有一个provider是有效的,则返回当前provider
        provider = locationManager.getBestProvider(criteria, true);
    }

    /**
     * Returns an empty string for a null location or a JSONException. Values are six-decimal
     * strings, so 31.2 becomes "31.200000". Accuracy, altitude and speed are added only when the
     * fix has them, while altitudeAccuracy and heading are always "0".
     */
    private String locationToString(Location location) {

        if (location == null) {
            return "";
        }
        org.json.JSONObject json = new org.json.JSONObject();
        DecimalFormat df = new DecimalFormat("##0.000000");
        try {
            if (location.hasAccuracy()) {
                json.put("accuracy",
                        df.format(location.getAccuracy()));
            }
            if (location.hasAltitude()) {
                json.put("altitude", df.format(location.getAltitude()));
            }
            if (location.hasSpeed()) {
                json.put("speed", df.format(location.getSpeed()));
            }
            // May still be empty if AMap has not produced an address yet.
            json.put("address", gdAdress);
            json.put("latitude", df.format(location.getLatitude()));
            json.put("longitude", df.format(location.getLongitude()));
            json.put("altitudeAccuracy", "0");
            json.put("heading", "0");

            Log.e("jyang", "经纬度 location: " + json.toString());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return "";
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        PositionUtil.locationStr = locationStr;
    }

    /**
     * 高德定位
     */
    private LocationManagerProxy aMapLocManager = null;
    /**
     * Of its callbacks, only the AMapLocation overload of onLocationChanged acts.
     */
    private AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {

                // An address longer than five characters is sent directly. Otherwise reverse
                // geocoding runs, but only for a latitude above zero, so fixes at or south of the
                // equator get no address from this path.
                gdAdress = getAdress(location);

                Log.e("jyang", "onLocationChanged: location gdAdress:" + gdAdress + "   更多数据：" + location.toString());
                if (gdAdress != null && gdAdress.length() > 5) {
                    callBackAdress(gdAdress);
                } else {
                    if (location.getLatitude() > 0) {
                        getLatLonPointAddress(location.getLatitude(), location.getLongitude());
                    }
                }
            }
        }
    };

    /**
     * Creates the proxy only once; both branches register the same listener with a 10000 ms
     * interval and a 1 m distance.
     */
    private void startLocation() {
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(context);
            aMapLocManager.requestLocationData("lbs", 10000, 1, listener);
        } else {
            aMapLocManager.requestLocationData("lbs", 10000, 1, listener);
        }
    }

    /**
     * Resetting the proxy to null lets a later startLocation create a fresh one.
     */
    public void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(listener);
            aMapLocManager.destroy();
            aMapLocManager = null;
        }
    }

    private String getAdress(AMapLocation location) {
        if (location == null) {
            return "";
        }
        String str = "";
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            // Returns null if the bundle lacks "desc", which is why callers check for null before
            // measuring length.
            str = bundle.getString("desc");
        }
        SeuLogUtil.error("位置定位", "高德定位 location：" + location.getAddress() + "高德定位 Longitude: " + location.getLongitude() + "高德定位 Latitude: " + location.getLatitude());
        SeuLogUtil.error("位置定位", "高德定位 location：" + location.toString());
        Log.e("jyang", "高德定位 location: " + location.toString());
        return str;
    }

    /**
     * Sends coordinates as zeros because only the address is known on this path. If a result
     * already went out, it just shuts AMap down.
     */
    private void callBackAdress(String gdAdress) {
        if (isAlreadyBack) {
            stopLocation();
            return;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("accuracy", "0.000000");
            json.put("altitude", "0.000000");
            json.put("speed", "0.000000");
            json.put("address", gdAdress);
            json.put("latitude", "0.000000");
            json.put("longitude", "0.000000");
            json.put("altitudeAccuracy", "0");
            json.put("heading", "0");

            Log.e("jyang", "经纬度 location: " + json.toString());
            JSONObject callResult = JSON.parseObject(json.toString());
            JsCall.Result result = new JsCall.Result(1, null, callResult);
            callback.sendResult(result);
            // Set only when sendResult completes without a JSONException, so a failure here leaves
            // the other path free to answer.
            isAlreadyBack = true;
            //取消高德定位信息
            stopLocation();

        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        SeuLogUtil.error("位置定位", "原生定位位置变化回调location为null Adress有值" + " 次数" + count);
        Log.e("jyang", "原生定位位置变化回调location为null Adress有值" + " 次数" + count);
    }

    /**
     * This initial point is replaced with the real coordinates before every query.
     */
    private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);//默认转化失败的经纬度

    private void getLatLonPointAddress(double latitude, double longitude) {
        // A new search object and listener are created on each call, and the answer arrives later
        // through onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 0 is handled; any other code produces no callback. A found
                // address gets the suffix 附近 (nearby) and is cached statically before being sent.
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        gdAdress = result.getRegeocodeAddress().getFormatAddress() + "附近";
                        callBackAdress(gdAdress);
                        Log.e("jyang", "逆地理编码数据: " + gdAdress);
                    } else {
                        // An empty result only shows a toast, so the caller receives nothing from
                        // this path.
                        ToastUtil.show("无结果");
                    }
                }
            }
        });
        lp = new LatLonPoint(latitude, longitude);
        // Searches within a 200 m radius of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(lp, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
}
