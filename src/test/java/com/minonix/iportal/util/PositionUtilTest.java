/*
 * Pins down what PositionUtil sends to its callback. Fixes are fed through Robolectric's shadow
 * LocationManager: network-provider fixes arrive as AMap fixes through LocationManagerProxy, and
 * the address goes in the "desc" extra. Every Result is collected in sent. A network fix with an
 * address sends that address alone, a GPS fix sends once with an address an earlier network fix
 * left, and a network fix without one is reverse-geocoded on another thread through ShadowLookup.
 * Each case also checks that the requests are removed once a result is out.
 */
package com.minonix.iportal.util;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.service.js.JsCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {
    /**
     * Used either as a fix's "desc" extra, which AMapLocation.getAddress reads, or as the line the
     * shadowed Geocoder returns.
     */
    private static final String ADDRESS = "上海市浦东新区世纪大道100号";

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = context.getSystemService(LocationManager.class);
    /**
     * Every Result handed to the callback, in order; start passes sent::add as the callback.
     */
    private final List<JsCall.Result> sent = new ArrayList<>();

    /** Android's Geocoder, answering what the test sets: null throws as a failed lookup does. */
    @Implements(Geocoder.class)
    public static class ShadowLookup {
        /**
         * Latitudes of every lookup made, so a test can tell which fixes were looked up; it is
         * static, so the test clears it first.
         */
        static final List<Double> asked = new ArrayList<>();
        /**
         * Static, so it keeps its value across tests; only the lookup test sets it.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            asked.add(latitude);
            if (answer == null) {
                throw new IOException("no service");
            }
            return answer;
        }
    }

    @Before
    public void setUp() {
        // PositionUtil can show toasts, such as the "无结果" the lookup test checks, and ToastUtil
        // needs its context set first.
        ToastUtil.init(context);
    }

    private PositionUtil start() {
        // Each call makes a fresh PositionUtil, whose requests already exist when the tests check
        // them right after.
        return new PositionUtil(context, sent::add);
    }

    /**
     * Every fix has longitude 121.5, accuracy 5 and the current elapsed time, so only the
     * provider, latitude and address vary between calls.
     */
    private void feed(String provider, double latitude, String desc) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(121.5);
        fix.setAccuracy(5);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (desc != null) {
            Bundle extras = new Bundle();
            extras.putString("desc", desc);
            fix.setExtras(extras);
        }
        shadowOf(locationManager).simulateLocation(fix);
        // Delivers the fix to the listeners on the main looper before the test looks at sent.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the lookup's thread to post its answer, and runs it. */
    private void awaitLookup() throws InterruptedException {
        // At most 500 waits of 10 ms, about five seconds, while the main looper has nothing
        // queued; the loop ends as soon as the lookup thread posts its answer.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs the posted answer, which calls PositionUtil's search listener.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fails unless exactly one Result with code 1 was sent, and returns its data.
     */
    private JSONObject onlyData() {
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).code);
        return (JSONObject) sent.get(0).data;
    }

    @Test
    public void gpsFixSendsOneResultWithTheAddressAMapStored() {
        start();
        // The first PositionUtil takes a network fix with an address, and its own result is then
        // cleared.
        feed(NETWORK_PROVIDER, 31.2, ADDRESS);
        sent.clear();

        start();
        feed(GPS_PROVIDER, 31.2, null);
        // The second PositionUtil's GPS fix carries no address, yet its result holds ADDRESS, so
        // the address outlives the instance that received it.
        JSONObject data = onlyData();
        // Numbers are six-decimal strings, such as "5.000000" for accuracy 5. Altitude is left out
        // for a fix without one, while altitudeAccuracy and heading are "0".
        assertEquals("31.200000", data.get("latitude"));
        assertEquals("121.500000", data.get("longitude"));
        assertEquals("5.000000", data.get("accuracy"));
        assertFalse(data.containsKey("altitude"));
        assertEquals("0", data.get("altitudeAccuracy"));
        assertEquals("0", data.get("heading"));
        assertEquals(ADDRESS, data.get("address"));

        // After the GPS result, a later network fix sends nothing and the network request is gone,
        // so one result ends all listening.
        feed(NETWORK_PROVIDER, 31.2, ADDRESS + "附近");
        assertEquals(1, sent.size());
        assertTrue(shadowOf(locationManager).getLocationRequests(NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void aMapAddressSendsAddressOnlyAndStopsAMap() {
        start();
        feed(NETWORK_PROVIDER, 31.2, ADDRESS);
        JSONObject data = onlyData();
        assertEquals(ADDRESS, data.get("address"));
        for (String key : new String[]{"latitude", "longitude", "accuracy", "altitude", "speed"}) {
            // Only the address is real; every number is sent as "0.000000".
            assertEquals("0.000000", data.get(key));
        }
        assertTrue(shadowOf(locationManager).getLocationRequests(NETWORK_PROVIDER).isEmpty());

        // The GPS request was removed as well, so this GPS fix adds nothing.
        feed(GPS_PROVIDER, 31.2, null);
        assertEquals(1, sent.size());
        assertTrue(shadowOf(locationManager).getLocationRequests(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationSwitchedOffStillStartsAMap() {
        shadowOf(locationManager).setLocationEnabled(false);
        start();
        // Exactly one network request is made even with location switched off.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(NETWORK_PROVIDER).size());
    }

    @Test
    @Config(shadows = ShadowLookup.class)
    public void aMapFixWithoutAddressIsLookedUpNorthOfTheEquator() throws Exception {
        ShadowLookup.asked.clear();
        start();
        ShadowLookup.answer = null;
        // The lookup throws, yet no toast follows and nothing is sent. The desc "上海" does not
        // count as an address here, since asked later shows that 31.2 was looked up.
        feed(NETWORK_PROVIDER, 31.2, "上海");
        awaitLookup();
        assertNull(ShadowToast.getTextOfLatestToast());

        ShadowLookup.answer = new ArrayList<>();
        // The 11 seconds pass on Robolectric's clock, and feed stamps each fix from it, so every
        // later fix is 11 s newer than the one before.
        SystemClock.sleep(11000);
        feed(NETWORK_PROVIDER, 31.3, null);
        awaitLookup();
        // An empty answer list gives GeocodeSearch a null address, which ends in this toast with
        // nothing sent.
        assertEquals("无结果", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        SystemClock.sleep(11000);
        // Latitude 0 is never looked up: asked ends up with only 31.2, 31.3 and 31.4, so no
        // awaitLookup is needed here.
        feed(NETWORK_PROVIDER, 0, null);

        Address found = new Address(Locale.CHINA);
        found.setAddressLine(0, ADDRESS);
        // The shared answer list now holds one address, whose first line GeocodeSearch passes on.
        ShadowLookup.answer.add(found);
        SystemClock.sleep(11000);
        feed(NETWORK_PROVIDER, 31.4, null);
        awaitLookup();
        // A looked-up address is sent with "附近" appended.
        assertEquals(ADDRESS + "附近", onlyData().get("address"));
        assertEquals(List.of(31.2, 31.3, 31.4), ShadowLookup.asked);
    }

    @Test
    public void isGpsEnableFollowsTheGpsProvider() {
        PositionUtil positionUtil = start();
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false);
        // isGpsEnable reads the GPS provider at each call, not once at construction, as the
        // toggling after start shows.
        assertFalse(positionUtil.isGpsEnable());
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        assertTrue(positionUtil.isGpsEnable());
    }

    @Test
    public void stopLocationKeepsAMapFixesAway() {
        PositionUtil positionUtil = start();
        positionUtil.stopLocation();
        // A second stopLocation must not fail, and a fix fed afterwards sends nothing.
        positionUtil.stopLocation();
        feed(NETWORK_PROVIDER, 31.2, ADDRESS);
        assertTrue(sent.isEmpty());
    }
}
