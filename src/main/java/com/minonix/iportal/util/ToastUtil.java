/*
 * Shows short toasts from anywhere through a static application context, rather than the caller's
 * own, so init must run before the first show.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context context;

    // 应用启动时传入
    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }

    public static void show(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
