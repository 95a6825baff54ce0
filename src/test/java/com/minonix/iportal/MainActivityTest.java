/*
 * Runs the whole path end to end under Robolectric. The activity is set up, the bridge is called
 * off the main thread as the page would call it, a GPS fix is simulated, and the script the
 * WebView last evaluated is parsed back into a Result.
 */
package com.minonix.iportal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.service.js.JsCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does and asks for the location as the page's button does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pageReceivesTheLocationAfterAGpsFix() throws Exception {
        // Granted up front, since nothing in the test answers the request that onCreate makes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hands the WebView straight to setContentView, so it is the first child of
        // the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());

        // The shadow returns the object registered under the same name that MainActivity used.
        JsCall bridge = (JsCall) shadowOf(webView).getJavascriptInterface("JsCall");
        // Calling from another thread makes runOnUiThread post the work rather than run it at
        // once, as happens when the page calls.
        Thread page = new Thread(() -> bridge.getLocation("onLocation"));
        page.start();
        page.join();
        // Runs the posted task, which creates the PositionUtil and its listeners; without this,
        // the fix below would reach no listener.
        shadowOf(getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The shadow delivers the fix to the registered listeners, and idling the looper then runs
        // their callbacks.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Stripping "onLocation(" and the closing parenthesis leaves the Result's JSON.
        assertTrue(script, script.startsWith("onLocation(") && script.endsWith(")"));
        JSONObject result = JSON.parseObject(script.substring("onLocation(".length(), script.length() - 1));
        assertEquals(1, result.getIntValue("code"));
        // Coordinates come back as six-decimal strings: 31.2 is sent as "31.200000".
        assertEquals("31.200000", result.getJSONObject("data").getString("latitude"));
    }
}
