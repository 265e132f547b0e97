// Stand-in for the crash reporting library, which no registry here serves: it only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
