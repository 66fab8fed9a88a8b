/*
 * Stateless static helpers: a connectivity check, the screen width in pixels, and the reformatting
 * of web service dates.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network, and also when a network exists but is not yet
        // connected.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Largeur de l'écran en pixels
     */
    public static int getWidth(Activity activity) {
        // Filled from the default display, so the result is in physical pixels, not dp.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * "2026-12-01 09:30:00" as sent by the web service becomes "01/12/2026"; a date in another
     * form is shown as it is.
     */
    public static String formatDate(String date) {
        try {
            // The formatters are created on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            // Parsing is lenient and reads from the start of the text, so "2026-13-01 00:00:00"
            // rolls over to 01/01/2027, and trailing text after the seconds is ignored.
            return out.format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
