/*
 * Thin wrappers over Android's Log at error level; the exception form logs the full stack trace
 * under the tag "SeuLogUtil".
 */
package com.minonix.iportal.util;

import android.util.Log;

public class SeuLogUtil {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Exception e) {
        Log.e("SeuLogUtil", Log.getStackTraceString(e));
    }
}
