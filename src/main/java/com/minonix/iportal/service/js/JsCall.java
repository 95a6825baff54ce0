/*
 * Lets the web page ask native code for a location. The page calls getLocation from its own thread
 * with the name of one of its functions. The bridge builds a PositionUtil on the main thread, and
 * each Result that PositionUtil hands to the Callback is turned into JSON with fastjson and
 * evaluated as a call to that function.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.util.PositionUtil;

/** The bridge between the app's web page and its native code. */
public class JsCall {
    private final Activity activity;
    private final WebView webView;

    public JsCall(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Sends the location to the page's function named callbackName, once. */
    @JavascriptInterface
    public void getLocation(final String callbackName) {
        // JavaScript calls come on a background thread; the location services want the main one.
        activity.runOnUiThread(() -> new PositionUtil(activity, result ->
                webView.evaluateJavascript(callbackName + "(" + JSON.toJSONString(result) + ")", null)));
    }

    /**
     * PositionUtil reports through this interface; getLocation implements it as a lambda that
     * writes the script.
     */
    public interface Callback {
        void sendResult(Result result);
    }

    /**
     * The page reads the public fields code, msg and data as JSON keys. In the tests, code 1 marks
     * a location result, and data is a JSONObject of string values.
     */
    public static class Result {
        public final int code;
        public final String msg;
        public final Object data;

        public Result(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }
}
