/*
 * Builds the app's only screen: a WebView with JavaScript on, showing the bundled index.html, with
 * a JsCall bridge exposed to the page as "JsCall". ToastUtil gets its context first, and location
 * permission is requested without waiting for the answer.
 */
package com.minonix.iportal;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.util.ToastUtil;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsCall(this, webView), "JsCall");
        webView.loadUrl("file:///android_asset/index.html");
        setContentView(webView);
    }
}
