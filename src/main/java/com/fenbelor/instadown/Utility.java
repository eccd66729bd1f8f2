/*
 * Wraps one private SharedPreferences file named "instadown" with typed put and get helpers, plus
 * a check for a connected active network and a helper that makes a text view bold. Writes use
 * apply, so they show in memory at once and reach the disk later.
 */
package com.fenbelor.instadown;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

/**
 * Preferences in one file for the whole app, keyed as the callers give them, and small helpers
 * for the network state and the title's typeface.
 */
public class Utility {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("instadown", Context.MODE_PRIVATE);
    }

    public static void addToPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void addToPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void addToPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanFromPref(Context context, String key) {
        // A key never written reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * An absent key reads as "".
     */
    public static String getStringFromPref(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The view has to be a TextView, or the cast throws ClassCastException.
     */
    public static void setFont(Context context, View view) {
        ((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
    }
}
